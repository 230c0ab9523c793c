/*
 * Binds DealBuyBean rows to the shared buy/sell item layout: name, price with a per-unit suffix,
 * quantity and a Glide-loaded image, plus an action control that opens DealDetailActivity.
 * DealSaleAdapter uses the same layout and relabels the control; here the control's text is left
 * as the layout defines it.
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

import com.bumptech.glide.Glide;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.deal.DealDetailActivity;
import com.alvatix.jinglingu.entity.DealBuyBean;
import com.alvatix.jinglingu.utils.ButtonUtils;

public class DealBuyAdapter extends BaseRecyclerAdapter<DealBuyBean, DealBuyAdapter.BuyHolder> {
    private Activity activity;
    private LayoutInflater mInflater;

    public DealBuyAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public BuyHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_deal_buy_sale, parent, false);
        return new BuyHolder(view);
    }

    @Override
    public void onBind(BuyHolder viewHolder, int realPosition, final DealBuyBean data) {
        viewHolder.tvTitle.setText(data.getName());
        // The unit suffix is appended to the raw price, e.g. "30" shows as "30元/棵".
        viewHolder.tvPrice.setText(data.getPrice() + "元/棵");
        viewHolder.tvNumber.setText(data.getNumber());
        // Glide cross-fades the image in and shows icon_xf if the load fails.
        Glide.with(activity).load(data.getImg()).crossFade().error(R.mipmap.icon_xf).into(viewHolder.ivImg);
        // A fresh listener is set on every bind, replacing the one left by the row this holder
        // showed before. The intent carries no extras, and the detail screen is started only when
        // isFastDoubleClick returns false.
        viewHolder.tvBS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(activity, DealDetailActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }

    class BuyHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvTitle;
        TextView tvPrice;
        TextView tvNumber;
        TextView tvBS;
        ImageView ivLine;

        public BuyHolder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvBS = itemView.findViewById(R.id.tv_b_s);
            ivLine = itemView.findViewById(R.id.iv_line);
        }
    }
}
