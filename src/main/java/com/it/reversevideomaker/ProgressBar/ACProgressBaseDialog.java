/*
 * Base for the progress dialogs. Both constructors set the window background to transparent, and
 * getMinimumSideOfScreen lets subclasses size themselves from the shorter display side.
 */
package com.it.reversevideomaker.ProgressBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.it.reversevideomaker.R;

@SuppressWarnings("WeakerAccess")
public abstract class ACProgressBaseDialog extends Dialog
{
    /**
     * Uses the ACPLDialog style when the caller gives no theme.
     */
    protected ACProgressBaseDialog(Context context)
    {
        super(context, R.style.ACPLDialog);
        // Make the Dialog transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected ACProgressBaseDialog(Context context, int theme)
    {
        super(context, theme);
        // Make the Dialog transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Returns the shorter side of the default display in pixels; a 1080 x 1920 screen gives 1080.
     */
    protected int getMinimumSideOfScreen(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int windowWidth;
        // API 13 and later read the size through a Point; older releases use the width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Point size = new Point();
            display.getSize(size);
            windowWidth = Math.min(size.x, size.y);
        }
        else
        {
            windowWidth = Math.min(display.getWidth(), display.getHeight());
        }
        return windowWidth;
    }
}
