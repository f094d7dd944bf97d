/*
 * Binds each style record to a row that shows its image, loaded rounded through GlideUtil, and an
 * in-use label. The label depends only on outside state, not on the adapter: it appears when the
 * record's sort value equals the int stored under "charge_style_type" in SpUtil and the battery
 * service named below is running. A tap hands the record to the OnItemClick callback and then
 * rebinds every row, so the label is re-evaluated for all of them.
 */
package com.obrivia.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.bean.AssemblyStyleBean;
import com.obrivia.mobile.service.ServiceUtils;
import com.obrivia.mobile.util.GlideUtil;
import com.obrivia.mobile.util.SpUtil;

import java.util.List;

//图片列表
public class AssemblyStyleAdapter extends RecyclerView.Adapter<AssemblyStyleAdapter.ViewHolder> {
    private Context mContext;
    private List<AssemblyStyleBean.RecordsBean> mDataList;
    private int selectposition = -1;
    private OnItemClick onItemClick;

    public AssemblyStyleAdapter(Context context, List<AssemblyStyleBean.RecordsBean> mDataList, OnItemClick onItemClick) {
        this.mDataList = mDataList;
        this.mContext = context;
        this.onItemClick = onItemClick;
    }

    @Override
    public AssemblyStyleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_assemblystyle, parent, false);
        return new AssemblyStyleAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AssemblyStyleAdapter.ViewHolder holder, int position) {
        final AssemblyStyleBean.RecordsBean data = mDataList.get(position);
        GlideUtil.loadRound(mContext, data.getAssemblyStyleUrl(), holder.iv_logo);
        // A matching sort alone is not enough. For example, a stored 2 and a record sort of 2 show
        // the label only while the service runs. Visibility is set in every branch because holders
        // are reused and would otherwise keep an earlier row's label.
        if (SpUtil.getInstance().getIntValue("charge_style_type") == data.getSort()) {
            if (ServiceUtils.isServiceRunning(mContext, "com.obrivia.mobile.service.BatteryService"))
                holder.tv_used.setVisibility(View.VISIBLE);
            else
                holder.tv_used.setVisibility(View.GONE);
        } else {
            holder.tv_used.setVisibility(View.GONE);
        }

        holder.rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectposition = position;
                // The callback runs before the full rebind. If it writes a new style type to
                // SpUtil, the in-use label moves to the tapped row in the same refresh.
                onItemClick.OnClick(data);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never called until a list is
        // supplied.
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logo;
        LinearLayout rl_all;
        TextView tv_used;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_logo = itemView.findViewById(R.id.iv_logo);
            rl_all = itemView.findViewById(R.id.rl_all);
            tv_used = itemView.findViewById(R.id.tv_used);
        }
    }

    public interface OnItemClick {
        public void OnClick(AssemblyStyleBean.RecordsBean recordsBean);
    }
}
