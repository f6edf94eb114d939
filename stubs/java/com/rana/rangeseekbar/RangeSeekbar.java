package com.rana.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for the range seek bar library (not served by any registry): a bar with two thumbs
 * over 0..max. The thumb nearest the touch follows the finger, never past the other one, and the
 * listener is told (view, min, max) on every move.
 */
public class RangeSeekbar extends View {

    private static final float THUMB_RADIUS = 16;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double m_fMax = 100, m_fMin = 0, m_fMaxSelected = 100;
    private boolean m_bDragMin;
    private OnRangeChangeListener m_listener;

    public RangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the end of the scale and selects all of it.
     */
    public void setMaxValue(double max) {
        m_fMax = max;
        m_fMin = 0;
        m_fMaxSelected = max;
        invalidate();
    }

    public void setOnRangeListener(OnRangeChangeListener listener) {
        m_listener = listener;
    }

    private float toX(double value) {
        return (float) (THUMB_RADIUS + value / m_fMax * (getWidth() - 2 * THUMB_RADIUS));
    }

    private double toValue(float x) {
        double value = (x - THUMB_RADIUS) / (getWidth() - 2 * THUMB_RADIUS) * m_fMax;
        return Math.max(0, Math.min(m_fMax, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double value = toValue(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            m_bDragMin = value <= m_fMin || Math.abs(value - m_fMin) < Math.abs(value - m_fMaxSelected);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (m_bDragMin) {
                m_fMin = Math.min(value, m_fMaxSelected);
            } else {
                m_fMaxSelected = Math.max(value, m_fMin);
            }
            invalidate();
            if (m_listener != null) {
                m_listener.setRangeChangeListener(this, m_fMin, m_fMaxSelected);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        m_paint.setStrokeWidth(6);
        m_paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(m_fMax), y, m_paint);
        m_paint.setColor(Color.rgb(21, 101, 192));
        canvas.drawLine(toX(m_fMin), y, toX(m_fMaxSelected), y, m_paint);
        canvas.drawCircle(toX(m_fMin), y, THUMB_RADIUS, m_paint);
        canvas.drawCircle(toX(m_fMaxSelected), y, THUMB_RADIUS, m_paint);
    }
}
