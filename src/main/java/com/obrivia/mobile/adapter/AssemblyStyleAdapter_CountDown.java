/*
 * Binds each style record to a row showing only its image, loaded rounded through GlideUtil, with
 * no selection or in-use marking. A tap passes the record to the OnItemClick callback and then
 * rebinds every row. Binding here depends only on the record, so the rebind redraws the same
 * images unless the host changed the list it passed in.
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

//图片列表
public class AssemblyStyleAdapter_CountDown extends RecyclerView.Adapter<AssemblyStyleAdapter_CountDown.ViewHolder> {
    private Context mContext;
    private List<AssemblyStyleBean.RecordsBean> mDataList;
    private int selectposition = -1;
    private OnItemClick onItemClick;

    public AssemblyStyleAdapter_CountDown(Context context, List<AssemblyStyleBean.RecordsBean> mDataList, OnItemClick onItemClick) {
        this.mDataList = mDataList;
        this.mContext = context;
        this.onItemClick = onItemClick;
    }

    @Override
    public AssemblyStyleAdapter_CountDown.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_assemblystyle_countdown, parent, false);
        return new AssemblyStyleAdapter_CountDown.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AssemblyStyleAdapter_CountDown.ViewHolder holder, int position) {
        // The listener captures this record and position at bind time. A recycled holder gets a
        // fresh listener on each bind, so a tap reports the record last bound to that row.
        final AssemblyStyleBean.RecordsBean data = mDataList.get(position);
        GlideUtil.loadRound(mContext, data.getAssemblyStyleUrl(), holder.iv_logo);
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
        // A null list counts as zero rows, so no bind happens until a list is supplied.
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
            // The item_assemblystyle_countdown layout must hold views with ids iv_logo and rl_all,
            // and rl_all must be a RelativeLayout to match the field type.
            rl_all = itemView.findViewById(R.id.rl_all);
        }
    }

    public interface OnItemClick {
        public void OnClick(AssemblyStyleBean.RecordsBean recordsBean);
    }
}
