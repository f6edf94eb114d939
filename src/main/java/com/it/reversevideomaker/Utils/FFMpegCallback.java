package com.it.reversevideomaker.Utils;

/**
 * Called when an FFmpeg job ends; bComplete tells whether it succeeded.
 */
public interface FFMpegCallback
{
    void FFMpegCompleted(boolean bComplete, String strVideo);
}
