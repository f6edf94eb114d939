package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view, which is not served here: an empty view that loads
 * and shows no ad.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads nothing; there is no ad service behind this stand-in.
     */
    public void loadAd(AdRequest request) {
    }
}
