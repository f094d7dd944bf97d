/*
 * Shows font style records as rounded images and marks one row as selected with the
 * style_bottom_select background. The selection is the adapter's own selectposition, which starts
 * at 0, so the first row is highlighted before any tap. A tap moves the selection to the tapped
 * row, informs OnItemClick and rebinds all rows so the old highlight is cleared.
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
import com.obrivia.mobile.bean.AssemblyStyleBean;
import com.obrivia.mobile.util.GlideUtil;

import java.util.List;

//字体列表
public class TextStyleAdapter extends RecyclerView.Adapter<TextStyleAdapter.ViewHolder> {
    private Context mContext;
    private List<AssemblyStyleBean.RecordsBean> mDataList;
    private int selectposition = 0;
    private OnItemClick onItemClick;

    public TextStyleAdapter(Context context, List<AssemblyStyleBean.RecordsBean> mDataList, OnItemClick onItemClick) {
        this.mDataList = mDataList;
        this.mContext = context;
        this.onItemClick = onItemClick;
    }

    @Override
    public TextStyleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_textstyle, parent, false);
        return new TextStyleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextStyleAdapter.ViewHolder holder, int position) {
        final AssemblyStyleBean.RecordsBean data = mDataList.get(position);
        GlideUtil.loadRound(mContext, data.getAssemblyStyleUrl(), holder.iv_logo);

        // Both branches set a background, since a reused holder would otherwise keep the highlight
        // of the row it showed before. For example, after a tap on row 3, the rebind gives row 3
        // the select image and rows 0, 1 and 2 a transparent background.
        if (selectposition == position) {
            holder.rl_all.setBackground(mContext.getResources().getDrawable(R.mipmap.style_bottom_select));
        } else {
            holder.rl_all.setBackground(mContext.getResources().getDrawable(R.color.transparent));
        }
        holder.rl_all.setOnClickListener(new View.OnClickListener() {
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
        // A null list counts as zero rows, so the initial selection of 0 has no row to mark.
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
        public void OnClick(AssemblyStyleBean.RecordsBean recordsBean);
    }
}
