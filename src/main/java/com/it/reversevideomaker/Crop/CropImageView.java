package com.it.reversevideomaker.Crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop rectangle over it. Dragging inside the
 * rectangle moves it, dragging one of its corners resizes it; it always stays inside the picture.
 */
public class CropImageView extends View
{
    /**
     * Options for initialize; the app uses the defaults.
     */
    public static class CropParam
    {
    }

    /**
     * How near a corner, in view pixels, a touch grabs it.
     */
    static final float CORNER_TOUCH = 48;
    /**
     * Smallest side of the crop rectangle, in picture pixels.
     */
    static final int MIN_SIZE = 16;

    /**
     * Shared by all drawing; onDraw sets its style and colour before each use, so the order of
     * those settings matters.
     */
    final Paint m_paint = new Paint();
    Bitmap m_bitmap;
    /**
     * The crop rectangle in the picture's pixels.
     */
    final Rect m_crop = new Rect();
    /**
     * What the current touch holds: m_bMove for the whole rectangle, or m_bCorner with m_bLeft and
     * m_bTop naming the corner.
     */
    boolean m_bMove, m_bCorner, m_bLeft, m_bTop;
    /**
     * Last touch point in picture pixels. It advances only by the whole pixels already applied.
     */
    float m_fLastX, m_fLastY;

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Shows the picture with a crop rectangle over its middle three quarters.
     */
    public void initialize(Bitmap bitmap, CropParam param)
    {
        m_bitmap = bitmap;
        int nWidth = bitmap.getWidth(), nHeight = bitmap.getHeight();
        // Margins of one eighth on each side. For example, 1000 x 600 gives 125,75 to 875,525, and
        // the margins stay equal even when the division rounds down.
        m_crop.set(nWidth / 8, nHeight / 8, nWidth - nWidth / 8, nHeight - nHeight / 8);
        invalidate();
    }

    /**
     * The chosen rectangle in the picture's pixels.
     */
    public Rect getCropRect()
    {
        // A copy, so callers cannot move the rectangle that is shown.
        return new Rect(m_crop);
    }

    float getScale()
    {
        // Fit factor. For example, a 2000 x 1000 picture in a 1080 x 720 view gives min(0.54,
        // 0.72) = 0.54.
        return Math.min((float) getWidth() / m_bitmap.getWidth(), (float) getHeight() / m_bitmap.getHeight());
    }

    /**
     * Where the picture is drawn: fitted into the view and centred.
     */
    RectF getShownRect()
    {
        float fScale = getScale();
        // With the numbers above, the picture is 1080 wide and 540 high, leaving 90 pixels above
        // and below.
        float fLeft = (getWidth() - m_bitmap.getWidth() * fScale) / 2;
        float fTop = (getHeight() - m_bitmap.getHeight() * fScale) / 2;
        return new RectF(fLeft, fTop, fLeft + m_bitmap.getWidth() * fScale, fTop + m_bitmap.getHeight() * fScale);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if ( m_bitmap == null )
            return;

        RectF shown = getShownRect();
        float fScale = getScale();
        RectF crop = new RectF(shown.left + m_crop.left * fScale, shown.top + m_crop.top * fScale,
                shown.left + m_crop.right * fScale, shown.top + m_crop.bottom * fScale);

        canvas.drawBitmap(m_bitmap, null, shown, null);

        // Dims the picture outside the crop rectangle
        m_paint.setStyle(Paint.Style.FILL);
        // Black at 0x99 alpha, about 60 percent.
        m_paint.setColor(0x99000000);
        canvas.drawRect(shown.left, shown.top, shown.right, crop.top, m_paint);
        canvas.drawRect(shown.left, crop.bottom, shown.right, shown.bottom, m_paint);
        // The side bands span only between the crop's top and bottom, so no area is dimmed twice.
        canvas.drawRect(shown.left, crop.top, crop.left, crop.bottom, m_paint);
        canvas.drawRect(crop.right, crop.top, shown.right, crop.bottom, m_paint);

        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(3);
        m_paint.setColor(Color.WHITE);
        canvas.drawRect(crop, m_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if ( m_bitmap == null )
            return false;

        // Touch position in the picture's pixels
        RectF shown = getShownRect();
        float fScale = getScale();
        float x = (event.getX() - shown.left) / fScale;
        float y = (event.getY() - shown.top) / fScale;

        if ( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            m_fLastX = x;
            m_fLastY = y;
            // Returning false for a touch that grabs nothing gives up the rest of that gesture.
            // The slop is converted from view pixels to picture pixels.
            return grab(x, y, CORNER_TOUCH / fScale);
        }

        if ( event.getAction() == MotionEvent.ACTION_MOVE && (m_bMove || m_bCorner) )
        {
            // Moves by whole pixels and advances the last point by the same amount, so fractions
            // carry over to the next event. Setting the last point to x instead would drop steady
            // 0.4-pixel moves.
            int dx = Math.round(x - m_fLastX), dy = Math.round(y - m_fLastY);
            drag(dx, dy);
            m_fLastX += dx;
            m_fLastY += dy;
            invalidate();
        }
        return true;
    }

    /**
     * Picks the nearest corner when the touch is within fSlop of it, else the whole rectangle
     * when the touch is inside it.
     */
    boolean grab(float x, float y, float fSlop)
    {
        // The comparison is strict, so a touch exactly midway picks the right and bottom edges.
        m_bLeft = Math.abs(x - m_crop.left) < Math.abs(x - m_crop.right);
        m_bTop = Math.abs(y - m_crop.top) < Math.abs(y - m_crop.bottom);
        float fEdgeX = m_bLeft ? m_crop.left : m_crop.right;
        float fEdgeY = m_bTop ? m_crop.top : m_crop.bottom;

        m_bCorner = Math.abs(x - fEdgeX) < fSlop && Math.abs(y - fEdgeY) < fSlop;
        // Rect.contains includes left and top but not right and bottom. The cast truncates toward
        // zero, so -0.5 counts as 0.
        m_bMove = !m_bCorner && m_crop.contains((int) x, (int) y);
        return m_bCorner || m_bMove;
    }

    void drag(int dx, int dy)
    {
        int nWidth = m_bitmap.getWidth(), nHeight = m_bitmap.getHeight();
        if ( m_bMove )
        {
            // Each offset is limited to the room left. With left 10 and right 990 in a 1000-wide
            // picture, dx stays within -10..10.
            m_crop.offset(clamp(dx, -m_crop.left, nWidth - m_crop.right), clamp(dy, -m_crop.top, nHeight - m_crop.bottom));
            return;
        }

        // Only the grabbed edges move. Each keeps MIN_SIZE from the opposite edge and stays inside
        // the picture.
        if ( m_bLeft )
            m_crop.left = clamp(m_crop.left + dx, 0, m_crop.right - MIN_SIZE);
        else
            m_crop.right = clamp(m_crop.right + dx, m_crop.left + MIN_SIZE, nWidth);

        if ( m_bTop )
            m_crop.top = clamp(m_crop.top + dy, 0, m_crop.bottom - MIN_SIZE);
        else
            m_crop.bottom = clamp(m_crop.bottom + dy, m_crop.top + MIN_SIZE, nHeight);
    }

    static int clamp(int nValue, int nMin, int nMax)
    {
        // When nMin exceeds nMax, the result is nMin.
        return Math.max(nMin, Math.min(nMax, nValue));
    }
}
