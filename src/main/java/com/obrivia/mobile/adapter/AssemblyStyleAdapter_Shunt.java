/*
 * Binds each style record to a row with its rounded image and its name text, taken from
 * getAssemblyStyleUrl and getAssemblyStyleName. Rows carry no selection state. A tap passes the
 * record to OnItemClick and then asks the list to rebind every row.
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
import com.obrivia.mobile.bean.AssemblyStyleBean;
import com.obrivia.mobile.util.GlideUtil;

import java.util.List;

//图片列表
public class AssemblyStyleAdapter_Shunt extends RecyclerView.Adapter<AssemblyStyleAdapter_Shunt.ViewHolder> {
    private Context mContext;
    private List<AssemblyStyleBean.RecordsBean> mDataList;
    private int selectposition = -1;
    private OnItemClick onItemClick;

    public AssemblyStyleAdapter_Shunt(Context context, List<AssemblyStyleBean.RecordsBean> mDataList, OnItemClick onItemClick) {
        this.mDataList = mDataList;
        this.mContext = context;
        this.onItemClick = onItemClick;
    }

    @Override
    public AssemblyStyleAdapter_Shunt.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_assemblystyle_shunt, parent, false);
        return new AssemblyStyleAdapter_Shunt.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AssemblyStyleAdapter_Shunt.ViewHolder holder, int position) {
        final AssemblyStyleBean.RecordsBean data = mDataList.get(position);
        GlideUtil.loadRound(mContext, data.getAssemblyStyleUrl(), holder.iv_logo);
        // The name is set on every bind, so a recycled row never keeps another record's text.
        holder.tv_name.setText(data.getAssemblyStyleName());
        holder.rl_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectposition = position;
                // The constructor stores the caller's list reference as is. If the callback
                // changes that list, the notifyDataSetChanged that follows redraws the rows from
                // the new contents.
                onItemClick.OnClick(data);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never starts without data.
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logo;
        TextView tv_name;
        RelativeLayout rl_all;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_logo = itemView.findViewById(R.id.iv_logo);
            rl_all = itemView.findViewById(R.id.rl_all);
            // The item_assemblystyle_shunt layout needs a TextView with id tv_name, alongside
            // iv_logo and a RelativeLayout rl_all.
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnItemClick {
        public void OnClick(AssemblyStyleBean.RecordsBean recordsBean);
    }
}
