/*
 * Lists travel products with an image, name, label and price, and opens TravelDetailActivity when
 * the reserve text is tapped. The activity passed to the constructor inflates item_travel, feeds
 * the double-click check and starts the detail screen. onCreateHolder creates TravelHolder objects
 * that cache their views once, and onBind fills them row by row.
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
import com.alvatix.jinglingu.activity.travel.TravelDetailActivity;
import com.alvatix.jinglingu.entity.TravelBean;
import com.alvatix.jinglingu.utils.ButtonUtils;

public class TravelAdapter extends BaseRecyclerAdapter<TravelBean, TravelAdapter.TravelHolder> {
    private Activity activity;
    private LayoutInflater inflater;

    public TravelAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public TravelHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_travel, parent, false);
        return new TravelHolder(view);
    }

    @Override
    public void onBind(TravelHolder viewHolder, final int realPosition, final TravelBean data) {
        // getImg has to be a drawable resource id, since setImageResource reads it as one.
        viewHolder.ivImg.setImageResource(data.getImg());
        viewHolder.tvName.setText(data.getName());
        viewHolder.tvLabel.setText(data.getLabel());
        viewHolder.tvPrice.setText(data.getPrice());
        // The listener is replaced on every bind, so a recycled holder captures only its current
        // row's data. isFastDoubleClick keeps a rapid double tap from opening two detail screens.
        viewHolder.tvReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(activity, TravelDetailActivity.class);
                    // TravelDetailActivity receives the whole bean under the key "data" and must
                    // use the same key to read it.
                    intent.putExtra("data", data);
                    activity.startActivity(intent);
                }
            }
        });
    }

    class TravelHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvName, tvLabel, tvPrice, tvReserve;

        public TravelHolder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLabel = itemView.findViewById(R.id.tv_label);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvReserve = itemView.findViewById(R.id.tv_reserve);
        }
    }
}
