package com.rana.rangeseekbar;

import android.view.View;

/**
 * Replacement for the range seek bar library's listener (the library is not served by any
 * registry): told the range whenever a thumb is dragged.
 */
public interface OnRangeChangeListener {
    void setRangeChangeListener(View view, double min, double max);
}
