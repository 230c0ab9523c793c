/*
 * Binds DealRecordBean trade records to item_deal_record rows: a formatted time, a buy or sell
 * label with its color, and the price, quantity and total as the bean provides them. Holders are
 * built in onCreateHolder and filled in onBind through the BaseRecyclerAdapter hooks.
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.DealRecordBean;
import com.alvatix.jinglingu.utils.DateUtils;

public class DealRecordAdapter extends BaseRecyclerAdapter<DealRecordBean, DealRecordAdapter.DealHolder> {
    private Activity activity;
    private LayoutInflater mInflater;

    public DealRecordAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public DealHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_deal_record, parent, false);
        return new DealHolder(view);
    }

    @Override
    public void onBind(DealHolder viewHolder, int realPosition, DealRecordBean data) {
        // createTime is handed to DateUtils with a pattern of year.month.day
        // hours:minutes:seconds, with dots between the date parts.
        viewHolder.tvTime.setText(DateUtils.getDateToString(data.getCreateTime(), "yyyy.MM.dd HH:mm:ss"));
        // Type 1 is shown as buy; every other value, 0 and negative ones included, is shown as
        // sell. Both branches set the text and the color, so a recycled row never keeps the color
        // of its previous record.
        if (data.getType()==1) {
            viewHolder.tvType.setText("买入");
            viewHolder.tvType.setTextColor(ContextCompat.getColor(activity,R.color.buy_in));
        } else {
            viewHolder.tvType.setText("卖出");
            viewHolder.tvType.setTextColor(ContextCompat.getColor(activity,R.color.buy_out));
        }
        viewHolder.tvPrice.setText(data.getPrice());
        viewHolder.tvNumber.setText(data.getNum());
        viewHolder.tvAllPrice.setText(data.getTotalPrice());
    }

    class DealHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvType;
        TextView tvPrice;
        TextView tvNumber;
        TextView tvAllPrice;

        public DealHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvType = itemView.findViewById(R.id.tv_type);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvAllPrice = itemView.findViewById(R.id.tv_all_price);
        }
    }
}
