package com.it.reversevideomaker.Utils;

/**
 * Called when an FFmpeg job ends; bReverse tells which kind of job ran.
 */
public interface FFMpegCallback
{
    void FFMpegCompleted(boolean bReverse, String strVideo);
}
