/*
 * Binds DealSaleBean rows to the same buy/sell item layout as DealBuyAdapter, relabels its action
 * control for selling, and hands the tapped row's bean to a listener set through setOnItemClick.
 * After the listener returns, every row is rebound with notifyDataSetChanged, so any change the
 * listener made to the beans is redrawn.
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.DealSaleBean;

public class DealSaleAdapter extends BaseRecyclerAdapter<DealSaleBean, DealSaleAdapter.BuyHolder> {
    private Activity activity;
    private LayoutInflater mInflater;

    public DealSaleAdapter(Activity activity) {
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
    public void onBind(BuyHolder viewHolder, int realPosition, final DealSaleBean data) {
        viewHolder.tvTitle.setText(data.getName());
        viewHolder.tvPrice.setText(data.getPrice() + "元/棵");
        viewHolder.tvNumber.setText(data.getNumber());
        // The label is set on every bind because the layout is shared with the buy list, which
        // keeps the layout's own text.
        viewHolder.tvBS.setText("出售");
        Glide.with(activity).load(data.getImg()).crossFade().error(R.mipmap.icon_xf).into(viewHolder.ivImg);
        viewHolder.tvBS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setOnItemClick must have been called before any tap, since onItemClick is used
                // here without a null check; data is the bean captured for this row at bind time.
                onItemClick.OnClicked(data);
                notifyDataSetChanged();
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

    //回调方法
    private setOnItemClick onItemClick;

    /**
     * Replaces any earlier listener; one listener serves all rows.
     */
    public void setOnItemClick(setOnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    //数据回调接口
    public interface setOnItemClick {
        /**
         * Receives the bean of the row whose sell control was tapped.
         */
        void OnClicked(DealSaleBean data);
    }
}
