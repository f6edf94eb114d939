package com.it.reversevideomaker.Utils;

import android.view.View;

/**
 * A click listener for a list row that tells its callback the row's position and a tag naming
 * the clicked part.
 */
public class OnClickListener implements View.OnClickListener
{
    private final int m_nPosition;
    private final OnClickCallback m_callback;
    private final String m_strTag;

    public OnClickListener(int position, OnClickCallback callback, String tag)
    {
        // The position is fixed here, so a reused row needs a new listener or it reports its old
        // position.
        m_nPosition = position;
        m_callback = callback;
        m_strTag = tag;
    }

    @Override
    public void onClick(View view)
    {
        // The tag names the part clicked, so one callback can serve several views of a row.
        m_callback.onClicked(view, m_nPosition, m_strTag);
    }

    public interface OnClickCallback
    {
        void onClicked(View view, int position, String tag);
    }
}
