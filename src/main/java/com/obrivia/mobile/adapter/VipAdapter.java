/*
 * Shows membership plans from VipBean as selectable cards with the plan name, the current price,
 * an optional memo and the original price struck through. The selection lives in selectposition,
 * which starts at 0, so the first plan is highlighted on first display. A tap moves the selection,
 * passes the plan to OnItemClick and rebinds every card. Selected cards get bg_vip_select with
 * white text, and the others get bg_vip_noselect with white_50 text. Plan id "1" can show a
 * first-purchase price and never shows a memo.
 */
package com.obrivia.mobile.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrivia.mobile.R;
import com.obrivia.mobile.bean.VipBean;

import java.util.List;

//会员列表
public class VipAdapter extends RecyclerView.Adapter<VipAdapter.ViewHolder> {
    private Context mContext;
    private List<VipBean> mDataList;
    private int selectposition = 0;
    private OnItemClick onItemClick;

    public VipAdapter(Context context, List<VipBean> mDataList, OnItemClick onItemClick) {
        this.mDataList = mDataList;
        this.mContext = context;
        this.onItemClick = onItemClick;
    }

    @Override
    public VipAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vip, parent, false);
        return new VipAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VipAdapter.ViewHolder holder, int position) {
        final VipBean data = mDataList.get(position);

        holder.tv_member_type.setText(data.getMember_type());
        // Only the plan with id "1" uses getFirst_price, and only while isIf_first is true. Every
        // other case, including plan 1 with the flag false, shows getDiscount_price.
        if (data.getId().equals("1") && data.isIf_first()) {
            holder.tv_member_price.setText(data.getFirst_price());
        } else {
            holder.tv_member_price.setText(data.getDiscount_price());
        }

        // Memo visibility is set both ways on every bind, so a card recycled from plan 1 shows its
        // memo again when reused for another plan.
        if (data.getId().equals("1")) {
            holder.tv_memo.setVisibility(View.GONE);

        } else {
            holder.tv_memo.setVisibility(View.VISIBLE);
            holder.tv_memo.setText(data.getMemo());
        }

        // setPaintFlags replaces the whole flag set with strike-through alone, which drops
        // anti-aliasing. The line after this one turns anti-aliasing back on for the same Paint.
        holder.tv_discount_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
        // The crossed-out text is the member price with a "￥" prefix, shown beside the first or
        // discount price chosen above.
        holder.tv_discount_price.setText("￥" + data.getMember_price());
        holder.tv_discount_price.getPaint().setAntiAlias(true);// 抗锯齿
        // All five text colours and the background are set in both branches, so a reused card
        // never keeps the look of the card it showed before. tv_fuhao follows the same colours as
        // the price texts.
        if (selectposition == position) {
            holder.rl_all.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_vip_select));

            holder.tv_member_type.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_member_price.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_memo.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_fuhao.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.tv_discount_price.setTextColor(mContext.getResources().getColor(R.color.white));

        } else {
            holder.tv_member_type.setTextColor(mContext.getResources().getColor(R.color.white_50));
            holder.tv_member_price.setTextColor(mContext.getResources().getColor(R.color.white_50));
            holder.tv_memo.setTextColor(mContext.getResources().getColor(R.color.white_50));
            holder.tv_fuhao.setTextColor(mContext.getResources().getColor(R.color.white_50));
            holder.tv_discount_price.setTextColor(mContext.getResources().getColor(R.color.white_50));
            holder.rl_all.setBackground(mContext.getResources().getDrawable(R.mipmap.bg_vip_noselect));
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
        if (mDataList != null) {
            return mDataList.size();
        }
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_member_type;
        TextView tv_member_price;
        TextView tv_memo;
        RelativeLayout rl_all;
        TextView tv_fuhao;
        TextView tv_discount_price;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_member_type = itemView.findViewById(R.id.tv_member_type);
            tv_member_price = itemView.findViewById(R.id.tv_member_price);
            tv_memo = itemView.findViewById(R.id.tv_memo);
            rl_all = itemView.findViewById(R.id.rl_all);
            tv_fuhao = itemView.findViewById(R.id.tv_fuhao);
            tv_discount_price = itemView.findViewById(R.id.tv_discount_price);
        }
    }

    public interface OnItemClick {
        public void OnClick(VipBean recordsBean);
    }
}
