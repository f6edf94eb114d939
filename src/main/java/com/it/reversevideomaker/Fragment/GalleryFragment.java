/*
 * Shows the saved videos from Utils.m_videos in a grid and decides where back leads. onCreateView
 * only inflates the layout; onViewCreated then wires the back button and fills the grid. The
 * on-screen back button and the back key, which MainActivity forwards here, both run
 * onBackPressed. That method goes to ToolFragment when the static m_bShow is set, else to
 * MainFragment, with direction 2 and no back stack entry.
 */
package com.it.reversevideomaker.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.it.reversevideomaker.Adapters.GalleryAdapter;
import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.Utils;

/**
 * Grid of the saved videos in Utils.m_videos.
 */
public class GalleryFragment extends BaseFragment
{
    /**
     * Set when the gallery is opened from the tool screen, so that back returns there.
     */
    public static boolean m_bShow = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Going through onBackPressed keeps the button and the back key on the same path.
                onBackPressed();
            }
        });

        GridView grid = view.findViewById(R.id.grid_gallery);
        grid.setAdapter(new GalleryAdapter(getActivity(), Utils.m_videos));
    }

    @Override
    public void onBackPressed()
    {
        // Nothing here clears m_bShow, so its value carries over to later visits until other code
        // sets it again.
        MainActivity.m_instance.replaceFragment(m_bShow ? new ToolFragment() : new MainFragment(), 2, false);
    }
}
