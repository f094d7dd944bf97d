/*
 * Lists text background choices from TextColorBean and frames the selected one with rl_bg_select.
 * Each swatch comes from a drawable resource id, or from the Drawable returned by getBd when that
 * id is 0. A tap updates selectposition, notifies OnItemClick and rebinds every row. Tapping the
 * first row clears the selection instead of marking it.
 */
package com.obrivia.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.bean.TextColorBean;

import java.util.List;

//字体背景列表
public class TextbgAdapter extends RecyclerView.Adapter<TextbgAdapter.ViewHolder> {
    private Context mContext;
    private List<TextColorBean> mDataList;
    private int selectposition = -1;
    private OnItemClick onItemClick;

    public TextbgAdapter(Context context, List<TextColorBean> mDataList, OnItemClick onItemClick) {
        this.mDataList = mDataList;
        this.mContext = context;
        this.onItemClick = onItemClick;
    }

    @Override
    public TextbgAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_textbg, parent, false);
        return new TextbgAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextbgAdapter.ViewHolder holder, int position) {
        final TextColorBean data = mDataList.get(position);
        // Android never uses 0 as a resource id, so a 0 here marks beans that carry a ready
        // Drawable instead of a resource.
        if (data.getTextcolor_bg() == 0) {
            holder.iv_logo.setBackground(data.getBd());
        } else {
            holder.iv_logo.setBackground(mContext.getResources().getDrawable(data.getTextcolor_bg()));
        }
        // selectposition starts at -1, which matches no row, so nothing is framed until a row
        // other than the first is tapped.
        if (selectposition == position) {
            holder.rl_all.setBackground(mContext.getResources().getDrawable(R.drawable.rl_bg_select));
        } else {
            holder.rl_all.setBackground(mContext.getResources().getDrawable(R.color.transparent));
        }
        holder.rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping row 0 resets the selection to -1, so no row is framed afterwards, yet
                // the callback still receives row 0's bean. Tapping row 2 instead sets 2, and the
                // rebind frames that row.
                if(position==0) {
                    selectposition=-1;
                }else{
                    selectposition = position;
                }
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
        RelativeLayout rl_all;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_logo = itemView.findViewById(R.id.iv_logo);
            rl_all = itemView.findViewById(R.id.rl_all);
        }
    }

    public interface OnItemClick {
        public void OnClick(TextColorBean recordsBean);
    }
}
