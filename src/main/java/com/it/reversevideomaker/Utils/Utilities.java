package com.it.reversevideomaker.Utils;

import android.app.Activity;
import android.content.Context;

/**
 * App-wide helpers bound to the activity that last asked for them.
 */
public class Utilities
{
    private static Utilities m_instance;
    private Context m_context;

    public static Utilities getInstance(Context context)
    {
        if ( m_instance == null )
            m_instance = new Utilities();
        // Each call rebinds the one shared instance to the given context. exit expects that
        // context to be an Activity.
        m_instance.m_context = context;
        return m_instance;
    }

    /**
     * Closes the activity before the app ends.
     */
    public void exit()
    {
        ((Activity) m_context).finish();
    }
}
