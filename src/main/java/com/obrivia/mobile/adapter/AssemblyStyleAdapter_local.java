/*
 * Lists local media entries from LocalPathBean but draws only those whose mime value is 1. Those
 * rows show a rounded thumbnail loaded from the file path and a duration text produced by
 * TimeUtils.secondToTime. Entries with any other mime value still hold a position and count toward
 * getItemCount, but their row content is hidden. Tapping a shown row hands its bean to OnItemClick
 * and rebinds every row.
 */
package com.obrivia.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.bean.LocalPathBean;
import com.obrivia.mobile.util.GlideUtil;
import com.obrivia.mobile.util.TimeUtils;

import java.util.List;

//本地文件列表
public class AssemblyStyleAdapter_local extends RecyclerView.Adapter<AssemblyStyleAdapter_local.ViewHolder> {
    private Context mContext;
    private List<LocalPathBean> mDataList;
    private int selectposition = -1;
    private OnItemClick onItemClick;

    public AssemblyStyleAdapter_local(Context context, List<LocalPathBean> mDataList, OnItemClick onItemClick) {
        this.mDataList = mDataList;
        this.mContext = context;
        this.onItemClick = onItemClick;
    }

    @Override
    public AssemblyStyleAdapter_local.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_assemblystyle_local, parent, false);
        return new AssemblyStyleAdapter_local.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AssemblyStyleAdapter_local.ViewHolder holder, int position) {
        final LocalPathBean data = mDataList.get(position);
        // Visibility is set in both branches because holders are recycled. A row hidden for one
        // entry has to be made visible again when it is reused for a mime-1 entry. The hidden
        // branch attaches no new listener, but the view is GONE and cannot receive taps.
        if (data.getMime() == 1) {
            holder.rl_all.setVisibility(View.VISIBLE);
            GlideUtil.loadRound(mContext, data.getPath(), holder.iv_logo);
            holder.tv_date.setText(TimeUtils.secondToTime(data.getDuration()));
            holder.rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectposition = position;
                    onItemClick.OnClick(data);
                    notifyDataSetChanged();
                }
            });

        } else {
            holder.rl_all.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the mime check never runs without data.
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logo;
        RelativeLayout rl_all;
        TextView tv_date;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_logo = itemView.findViewById(R.id.iv_logo);
            rl_all = itemView.findViewById(R.id.rl_all);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }

    public interface OnItemClick {
        public void OnClick(LocalPathBean recordsBean);
    }
}
