/*
 * Binds order records (EntrustBean) into rows inflated from item_entrust, showing creation time, a
 * buy or sell price label, and the ordered, price, filled and remaining amounts. The adapter-wide
 * type field decides for every row whether its cancel area shows: 0 shows it, any other value
 * hides it. setType does not refresh anything, so rows already on screen keep their old visibility
 * until they are bound again. A tap on a row's cancel text passes that row's bean to the
 * CancelSetOnClick given to setOnClick, which has to be set before the user can tap.
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.EntrustBean;
import com.alvatix.jinglingu.utils.DateUtils;

public class EntrustAdapter extends BaseRecyclerAdapter<EntrustBean, EntrustAdapter.DealHolder> {

    private Activity activity;
    private LayoutInflater mInflater;
    /**
     * Starts at 1, so the cancel area stays hidden until setType(0) is called and the rows are
     * rebound.
     */
    int type = 1;
    private CancelSetOnClick onClick;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnClick(CancelSetOnClick onClick) {
        this.onClick = onClick;
    }


    /**
     * Callback that receives the bean whose cancel text was tapped; the host decides what
     * cancelling does.
     */
    public interface CancelSetOnClick {
        void setOnClick(EntrustBean data);
    }


    public EntrustAdapter(Activity context) {
        super(context);
        this.activity = context;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public DealHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_entrust, parent, false);
        return new DealHolder(view);
    }

    @Override
    public void onBind(DealHolder viewHolder, int realPosition, final EntrustBean data) {
        // createTime goes to DateUtils with a day-to-second pattern that puts dots between the
        // date parts.
        viewHolder.tvTime.setText(DateUtils.getDateToString(data.getCreateTime(), "yyyy.MM.dd HH:mm:ss"));
        if (type == 0) {
            viewHolder.rlCancel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlCancel.setVisibility(View.GONE);
        }
        // Only bean type 1 gets the buy-price label; every other value, including unexpected ones,
        // gets the sell-price label.
        if (data.getType() == 1) {
            viewHolder.tv1.setText("买入价格");
        } else {
            viewHolder.tv1.setText("卖出价格");
        }
        // Quantities get the 份 suffix and the price gets 元, joined by string concatenation, so
        // each getter's value appears with no rounding or formatting.
        viewHolder.tvNumber.setText(data.getNum() + "份");
        viewHolder.tvPrice.setText(data.getPrice() + "元");
        viewHolder.tvDealNumber.setText(data.getRealNum() + "份");
        viewHolder.tvSurplus.setText(data.getLeftNum() + "份");

        // A new listener is attached on every bind, so a recycled holder always reports the bean
        // it currently shows.
        viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.setOnClick(data);
            }
        });

    }


    class DealHolder extends RecyclerView.ViewHolder {
        TextView tv1;
        TextView tvTime;
        TextView tvPrice;
        TextView tvNumber;
        TextView tvDealNumber;
        TextView tvSurplus;
        TextView tvCancel;
        RelativeLayout rlCancel;

        public DealHolder(View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvDealNumber = itemView.findViewById(R.id.tv_deal_number);
            tvSurplus = itemView.findViewById(R.id.tv_surplus);
            tvCancel = itemView.findViewById(R.id.tv_cancel);
            rlCancel = itemView.findViewById(R.id.rl_cancel);
        }
    }

}
