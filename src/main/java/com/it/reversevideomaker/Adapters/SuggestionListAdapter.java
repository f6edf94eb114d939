/*
 * Shows SubjectDto suggestions in a RecyclerView, with each row holding a logo fetched by URL, a
 * name, and an open or install button. onCreateViewHolder inflates list_item_suggestion, and the
 * ViewHolder caches the row's views. onBindViewHolder then fills them from the item at that
 * position. Clicks on the button and on the whole row both go to the single OnClickCallback, told
 * apart by the ITEM and ITEM_VIEW constants from AppConstants.
 */
package com.it.reversevideomaker.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.reversevideomaker.R;
import com.it.reversevideomaker.Utils.AppConstants;
import com.it.reversevideomaker.Utils.OnClickListener;
import com.it.reversevideomaker.dto.SubjectDto;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SuggestionListAdapter extends RecyclerView.Adapter<SuggestionListAdapter.ViewHolder> implements AppConstants {

    private Context context;
    private List<SubjectDto> subjectDtoList;
    private OnClickListener.OnClickCallback onClickCallback;

    public SuggestionListAdapter(Context context, List<SubjectDto> subjectDtoList, OnClickListener.OnClickCallback onClickCallback) {
        this.context = context;
        this.subjectDtoList = subjectDtoList;
        this.onClickCallback = onClickCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_suggestion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SubjectDto classDTO = subjectDtoList.get(position);
        if (holder instanceof ViewHolder) {

            // The logo URL is the image_link_url string resource followed by the item's logo
            // string, and Picasso fetches that URL into ivClass.
            Picasso.with(context).load(context.getResources().getString(R.string.image_link_url) + classDTO.getClassLogoString()).into(holder.ivClass);

            // An installed app gets the open label with padding 20 left and right and no icon.
            // Otherwise the button shows the install label with padding 10 and the download icon
            // on the left. Both branches set text, size, padding and drawable, so a recycled
            // holder never keeps the other state.
            if (classDTO.isAppInstall()) {
                holder.tvButton.setText(context.getString(R.string.open));
                holder.tvButton.setTextSize(14);
                holder.tvButton.setPadding(20, 5, 20, 5);
                holder.tvButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tvButton.setText(context.getString(R.string.install));
                holder.tvButton.setTextSize(14);
                holder.tvButton.setPadding(10, 5, 10, 5);
                holder.tvButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_white, 0, 0, 0);
            }

            holder.tvClassName.setText(classDTO.getClassName());
        }

        // New listeners are created on each bind so the position they carry matches the item now
        // bound. Both report to the same callback, with ITEM for the button and ITEM_VIEW for the
        // row.
        holder.tvButton.setOnClickListener(new OnClickListener(position, onClickCallback, ITEM));
        holder.itemView.setOnClickListener(new OnClickListener(position, onClickCallback, ITEM_VIEW));
    }

    /**
     * Every row uses the same layout, so there is one view type, 0.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return subjectDtoList.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvButton, tvClassName, tvTitle, tvMedium, tvMoreApps, tvBottom;
        RelativeLayout rlData, rlBottom;
        ImageView ivClass;
        View view;

        public ViewHolder(View v) {
            super(v);

            view = v.findViewById(R.id.view);
            rlData = v.findViewById(R.id.rl_data);
            tvButton = v.findViewById(R.id.tv_button);
            tvClassName = v.findViewById(R.id.tv_class_name);
            ivClass = v.findViewById(R.id.iv_class);
        }
    }
}
