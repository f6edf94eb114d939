/*
 * Activity whose onCreate only calls the superclass; it sets no layout.
 */
package com.it.reversevideomaker.ProgressBar;

import android.app.Activity;
import android.os.Bundle;

public class Example extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
