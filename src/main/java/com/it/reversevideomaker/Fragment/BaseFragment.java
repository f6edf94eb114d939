package com.it.reversevideomaker.Fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

/**
 * Base of every screen that MainActivity shows.
 */
public class BaseFragment extends Fragment
{
    public boolean isNetworkAvailable()
    {
        // Needs the fragment to be attached to an activity.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return ni != null && ni.isConnected();
    }

    /**
     * Called by MainActivity for the back key; a screen that does not override it closes the app.
     */
    public void onBackPressed()
    {
        getActivity().finish();
    }
}
