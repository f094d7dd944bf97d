/*
 * Shows text colour swatches from TextColorBean, where each bean supplies two drawable resource
 * ids: getTextcolor_bg for the normal look and getTextcolor_bg_sel for the selected look. The
 * selection lives in selectposition and starts at -1, so every swatch begins unselected. A tap
 * sets it, notifies OnItemClick and rebinds all rows, so only the tapped swatch shows its selected
 * drawable.
 */
package com.obrivia.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.bean.TextColorBean;

import java.util.List;

//字体颜色列表
public class TextcolorAdapter extends RecyclerView.Adapter<TextcolorAdapter.ViewHolder> {
    private Context mContext;
    private List<TextColorBean> mDataList;
    private int selectposition = -1;
    private OnItemClick onItemClick;

    public TextcolorAdapter(Context context, List<TextColorBean> mDataList, OnItemClick onItemClick) {
        this.mDataList = mDataList;
        this.mContext = context;
        this.onItemClick = onItemClick;
    }

    @Override
    public TextcolorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_textcolor, parent, false);
        return new TextcolorAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextcolorAdapter.ViewHolder holder, int position) {
        final TextColorBean data = mDataList.get(position);
        // Both ids go straight to getDrawable with no fallback, so every bean must hold valid
        // drawable resources for both states.
        if (selectposition == position) {
            holder.iv_logo.setBackground(mContext.getResources().getDrawable(data.getTextcolor_bg_sel()));
        } else {
            holder.iv_logo.setBackground(mContext.getResources().getDrawable(data.getTextcolor_bg()));
        }
        // The listener sits on the image itself because the holder keeps only that view.
        holder.iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectposition = position;
                onItemClick.OnClick(data);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logo;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_logo = itemView.findViewById(R.id.iv_logo);
        }
    }

    public interface OnItemClick {
        public void OnClick(TextColorBean recordsBean);
    }
}
