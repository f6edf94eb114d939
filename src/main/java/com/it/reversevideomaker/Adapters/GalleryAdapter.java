/*
 * Backs a gallery list of saved media, where each row shows a ContentInfo's date, duration and
 * thumbnail and offers a popup menu and a tap action. getView inflates cell_gallery for a new row,
 * stores a CellViewHolder as the view's tag and calls SetContent, which fills the views and ties
 * the row's clicks to the given position. The icon click goes through moreOption. Its delete path
 * confirms in a dialog before removing the entry from Utils.m_videos and redrawing, and its share
 * path sends that entry's file to a chooser. Tapping the rest of the row passes the position to a
 * new PlayerFragment through MainActivity.m_instance.
 */
package com.it.reversevideomaker.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.reversevideomaker.Fragment.PlayerFragment;
import com.it.reversevideomaker.MainActivity;
import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.ContentInfo;
import com.it.reversevideomaker.Utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    /**
     * Backing list for getCount and getView; refreshList swaps in whatever list reference the
     * caller passes.
     */
    List<ContentInfo> m_contentList;
    private Activity mContext;
    int m_nFlag;

    public GalleryAdapter(Activity context, List<ContentInfo> contentList) {
        m_contentList = contentList;
        mContext = context;
        m_nFlag = 0;
    }

    /**
     * Takes the caller's list as the new backing list and asks the attached view to redraw every
     * row.
     */
    public void refreshList(List<ContentInfo> contentList) {
        m_contentList = contentList;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag and triggers a redraw of all rows.
     */
    public void refreshListWithFlag(int nFlag) {
        m_nFlag = nFlag;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return m_contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CellViewHolder viewHolder = new CellViewHolder();
        // Only a freshly inflated row gets its views looked up and a holder attached as its tag; a
        // recycled convertView already carries a holder from an earlier call, which is read back
        // just below.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_gallery, parent, false);

            viewHolder.iconImage = convertView.findViewById(R.id.img_icon);
            viewHolder.image = convertView.findViewById(R.id.imgThumb);
            viewHolder.m_time = convertView.findViewById(R.id.txtDate);
            viewHolder.m_length = convertView.findViewById(R.id.txtLength);
            viewHolder.relativeLayout = convertView.findViewById(R.id.top_relative);

            convertView.setTag(viewHolder);
        }

        final CellViewHolder holder = (CellViewHolder) convertView.getTag();

        // Rebinding on every call is needed because a recycled row would otherwise keep showing,
        // and reacting to clicks for, the position it held before.
        holder.SetContent(mContext, m_contentList.get(position), position);
        return convertView;
    }

    /**
     * Inflates popup_menu anchored at the tapped view; nPos is captured so the chosen action works
     * on that row.
     */
    public void moreOption(View v, final int nPos) {
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        Delete(nPos);
                        break;
                    case R.id.action_share:

                        String strVideo = Utils.m_videos.get(nPos).strFile;
                        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.m_instance.getResources().getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_TITLE, MainActivity.m_instance.getResources().getString(R.string.app_name));

                        File media = new File(strVideo);
                        Uri mediaUri = Uri.fromFile(media);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);
                        // createChooser lets the user pick the receiving app, and the chooser is
                        // titled with the tool_share_video string.
                        MainActivity.m_instance.startActivity(Intent.createChooser(shareIntent, MainActivity.m_instance.getResources().getString(R.string.tool_share_video)));
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Nothing is removed until the user presses Ok; Cancel only closes the dialog.
     */
    private void Delete(final int nPos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.m_instance);
        builder.setTitle("Delete");
        builder.setMessage("Are you sure");
        //  Button OK
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which){
                        // Removes entry nPos from Utils.m_videos through Utils.RemoveInfo, then
                        // notifyDataSetChanged makes the list redraw before the toast confirms the
                        // deletion.
                        Utils.RemoveInfo(nPos, Utils.m_videos);
                        notifyDataSetChanged();
                        Toast.makeText(mContext, "Video Deleted", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }});
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Holds a row's views so SetContent can fill them without looking them up again.
     */
    public class CellViewHolder {

        ImageView iconImage;
        ImageView image;
        RelativeLayout relativeLayout;
        TextView m_time;
        TextView m_length;

        public void SetContent(final Context context, ContentInfo contentInfo, final int position) {
            m_time.setText(contentInfo.strDate);
            m_length.setText(contentInfo.strDuration);

            // Thumbnail choice: the literal "audio" shows the sound icon, and a non-empty path to
            // an existing file is loaded by Picasso, scaled to fit the ImageView. An empty string
            // or a missing file falls back to thumb_default, so a strThumb of "/x/a.jpg" that no
            // longer exists shows thumb_default.
            if (contentInfo.strThumb.equals("audio")) {
                image.setImageResource(R.drawable.thumb_sound);
            } else if (!contentInfo.strThumb.equals("")) {

                File file = new File(contentInfo.strThumb);
                if (file.exists()) {
                    Picasso.with(context).load(file).fit().into(image);
                } else {
                    image.setImageResource(R.drawable.thumb_default);
                }
            } else {
                image.setImageResource(R.drawable.thumb_default);
            }

            // Listeners are set again on every bind, so each click reports the position the row
            // currently shows.
            iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreOption(v, position);
                }
            });


            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    // The position reaches PlayerFragment in its arguments under the key
                    // Utils.m_keygalleryIndex.
                    bundle.putInt(Utils.m_keygalleryIndex, position);
                    PlayerFragment fragment = new PlayerFragment();
                    fragment.setArguments(bundle);
                    MainActivity.m_instance.replaceFragment(fragment, 1, false);
                }
            });
        }
    }
}
