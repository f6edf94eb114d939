package com.arthenica.mobileffmpeg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replacement for the Android FFmpeg library, whose native code cannot load on this JVM: it hands
 * the same arguments on to the machine's ffmpeg program (Debian's ffmpeg package).
 */
public class FFmpeg {

    /**
     * Runs ffmpeg with the given arguments (without the program name) and waits for it; returns
     * its exit code, 0 on success, or 1 when the program cannot be started.
     */
    public static int execute(String[] arguments) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-nostdin");
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            return process.waitFor();
        } catch (IOException e) {
            return 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 1;
        }
    }
}
