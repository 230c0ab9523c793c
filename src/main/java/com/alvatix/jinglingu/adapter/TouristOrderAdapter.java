/*
 * Lists tourist orders with an image, name, number and price, and opens TouristDetailActivity for
 * an order when its detail text is tapped. The constructor's activity serves as the inflater
 * source, the context for the double-click check and the starter of the detail screen.
 * onCreateHolder builds a Holder that caches its views, and onBind fills one per row.
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.tourism.TouristDetailActivity;
import com.alvatix.jinglingu.entity.TouristOrderBean;
import com.alvatix.jinglingu.utils.ButtonUtils;

public class TouristOrderAdapter extends BaseRecyclerAdapter<TouristOrderBean, TouristOrderAdapter.Holder>{
    private Activity activity;
    private LayoutInflater inflater;

    public TouristOrderAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public Holder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_tourism, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBind(Holder viewHolder, final int realPosition, final TouristOrderBean data) {
        // getImg must return a drawable resource id because it goes straight to setImageResource.
        viewHolder.ivImg.setImageResource(data.getImg());
        viewHolder.tvName.setText(data.getName());
        viewHolder.tvNumber.setText(data.getNumber());
        viewHolder.tvPrice.setText(data.getPrice());
        // Each bind sets a new listener, which replaces the one from the holder's earlier row, so
        // a tap opens the order bound most recently. isFastDoubleClick drops quick repeat taps, so
        // one burst of taps starts one screen.
        viewHolder.tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(activity, TouristDetailActivity.class);
                    // The whole order is passed under the key "data", which the detail screen must
                    // read back with the same key.
                    intent.putExtra("data", data);
                    activity.startActivity(intent);
                }
            }
        });
    }

    class Holder extends RecyclerView.ViewHolder{
        ImageView ivImg;
        TextView tvName, tvNumber, tvPrice,tvDetail;

        public Holder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvName = itemView.findViewById(R.id.tv_name);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvDetail = itemView.findViewById(R.id.tv_detail);
        }
    }
}
