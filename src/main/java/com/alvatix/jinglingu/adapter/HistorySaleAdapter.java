/*
 * Shows HistorySaleBean rows from item_history_sale with a buy or sell label, a price formatted by
 * Tools.FloatToString and the remaining quantity, on alternating white and light grey stripes.
 * Unlike the trade-history rows, the label keeps one color whatever the type, and the quantity has
 * no unit suffix.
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
import com.alvatix.jinglingu.entity.HistorySaleBean;
import com.alvatix.jinglingu.utils.Tools;

public class HistorySaleAdapter extends BaseRecyclerAdapter<HistorySaleBean, HistorySaleAdapter.SaleHolder> {


    private Activity activity;
    private LayoutInflater mInflater;

    public HistorySaleAdapter(Activity context) {
        super(context);
        this.activity = context;
        mInflater = LayoutInflater.from(activity);
    }


    @Override
    public SaleHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_history_sale, parent, false);
        return new SaleHolder(view);
    }

    @Override
    public void onBind(SaleHolder viewHolder, int realPosition, HistorySaleBean data) {
        // Only type 1 is labelled buy; anything else, including unknown values, is labelled sell.
        if (data.getType() == 1) {
            viewHolder.tvType.setText("买入");
        } else {
            viewHolder.tvType.setText("卖出");
        }
        viewHolder.tvPrice.setText(Tools.FloatToString(data.getPrice()));
        // getLeftNum is passed straight to setText with no suffix added.
        viewHolder.tvNumber.setText(data.getLeftNum());

        // Stripes follow position parity: even rows are white, odd rows #F5F5F5. Both branches set
        // a color, so a recycled row cannot keep the wrong one.
        if (realPosition % 2 == 0) {
            viewHolder.ll.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            viewHolder.ll.setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
    }


    // 内部类
    class SaleHolder extends RecyclerView.ViewHolder {
        TextView tvType;
        TextView tvPrice;
        TextView tvNumber;
        LinearLayout ll;

        public SaleHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvNumber = itemView.findViewById(R.id.tv_number);
            ll = itemView.findViewById(R.id.ll);
        }
    }


}
