/*
 * Job-type codes that are static but not final, so they can be reassigned at run time.
 */
package com.it.reversevideomaker.Utils;

public class ComType
{
    public static int TYPE_THUMB = 0;
    public static int TYPE_REVERSE0 = 2;
    public static int TYPE_REVERSE1 = 3;
    public static int TYPE_RESIZE = 5;
    public static int TYPE_CROP = 7;
}
