/*
 * Shows Exchange12bean records in rows from item_exchange_12, copying describe, time and integral
 * text straight into three TextViews with no formatting or click handling. The holder looks the
 * views up once when it is created. onBind then only writes text, and it writes all three views on
 * each bind, so a recycled row never shows leftovers.
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.Exchange12bean;

public class Exchange12Adapter extends BaseRecyclerAdapter<Exchange12bean, Exchange12Adapter.Holder> {

    private Activity activity;
    private LayoutInflater inflater;

    public Exchange12Adapter(Activity context) {
        super(context);
        this.activity = context;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public Holder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_exchange_12, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBind(Holder viewHolder, int realPosition, Exchange12bean data) {
        viewHolder.tvDescribe.setText(data.getDescribe());
        viewHolder.tvTime.setText(data.getTime());
        viewHolder.tvIntegral.setText(data.getIntegral());
    }


    /**
     * Caches the three views from item_exchange_12 so each bind skips the findViewById lookups.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView tvDescribe;
        TextView tvTime;
        TextView tvIntegral;

        public Holder(View itemView) {
            super(itemView);
            tvDescribe = itemView.findViewById(R.id.tv_describe);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvIntegral = itemView.findViewById(R.id.tv_integral);
        }
    }

}
