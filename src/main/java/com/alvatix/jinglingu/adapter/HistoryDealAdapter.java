/*
 * Lists past trades (HistoryDealBean) from item_history_deal. Each row shows a time of day, a red
 * buy or green sell label, a formatted price, a quantity with the 份 suffix and a total price. Row
 * backgrounds alternate between white and light grey by position. The creation time arrives as a
 * string and is parsed to a long before DateUtils formats it.
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.HistoryDealBean;
import com.alvatix.jinglingu.utils.DateUtils;
import com.alvatix.jinglingu.utils.Tools;

public class HistoryDealAdapter extends BaseRecyclerAdapter<HistoryDealBean, HistoryDealAdapter.DealHolder> {


    private Activity activity;
    private LayoutInflater mInflater;

    public HistoryDealAdapter(Activity context) {
        super(context);
        this.activity = context;
        mInflater = LayoutInflater.from(activity);
    }


    @Override
    public DealHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_history_deal, parent, false);
        return new DealHolder(view);
    }

    @Override
    public void onBind(DealHolder viewHolder, int realPosition, HistoryDealBean data) {
        // Cleared first, so a recycled row never keeps the previous trade's time when this trade
        // has none.
        viewHolder.tvTime.setText("");
        if (data.getCreateTime() != null) {
            // Null and empty strings both leave the time blank. Any other text has to parse as a
            // long, or Long.valueOf throws NumberFormatException.
            if (!data.getCreateTime().equals("")) {
                viewHolder.tvTime.setText(DateUtils.getDateToString(Long.valueOf(data.getCreateTime()), "HH:mm:ss"));
            }
        }

        // Only type 1 is shown as buy in red; every other value is shown as sell in green.
        if (data.getType() == 1) {
            viewHolder.tvType.setTextColor(Color.parseColor("#fd1641"));
            viewHolder.tvType.setText("买入");
        } else {
            viewHolder.tvType.setTextColor(Color.parseColor("#5cb999"));
            viewHolder.tvType.setText("卖出");
        }

        // The price goes through Tools.FloatToString rather than string concatenation.
        viewHolder.tvPrice.setText(Tools.FloatToString(data.getPrice()));
        viewHolder.tvNumber.setText(data.getNum() + "份");
        viewHolder.tvAllPrice.setText(data.getTotalPrice());

        // Even positions are white and odd positions #F5F5F5, so positions 0, 1, 2 come out white,
        // grey, white. Both branches set a color, so a recycled row always gets its own stripe.
        if (realPosition % 2 == 0) {
            viewHolder.ll.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            viewHolder.ll.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }


    }

    // 内部类
    class DealHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvType;
        TextView tvPrice;
        TextView tvNumber;
        TextView tvAllPrice;
        LinearLayout ll;

        public DealHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvType = itemView.findViewById(R.id.tv_type);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvAllPrice = itemView.findViewById(R.id.tv_all_price);
            ll = itemView.findViewById(R.id.ll);
        }
    }


}
