/*
 * Int codes for rotation direction (the 100s) and pie dialog update mode (the 200s), kept in
 * separate ranges.
 */
package com.it.reversevideomaker.ProgressBar;

public final class ACProgressConstant
{
    // Rotation direction
    public static final int DIRECT_CLOCKWISE = 100;
    public static final int DIRECT_ANTI_CLOCKWISE = 101;
    // PieView Dialog mode
    public static final int PIE_AUTO_UPDATE = 200;
    public static final int PIE_MANUAL_UPDATE = 201;
}
