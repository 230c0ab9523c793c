/*
 * Shows recharge amounts (RechargeBean.RowsBean) from item_recharge as selectable chips prefixed
 * with ￥. The selection is held in each bean's choose flag: a bind draws the selected or normal
 * background and text color from that flag. A tap clears the flag on every bean in getAllData,
 * sets it on the tapped bean and redraws the list, so exactly one amount is selected after any
 * tap.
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
import com.alvatix.jinglingu.entity.RechargeBean;

public class RechargeAdapter extends BaseRecyclerAdapter<RechargeBean.RowsBean, RechargeAdapter.RechargeHolder> {

    private Activity activity;
    private LayoutInflater mInflater;

    public RechargeAdapter(Activity context) {
        super(context);
        this.activity = context;
        mInflater = LayoutInflater.from(activity);
    }


    @Override
    public RechargeHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_recharge, parent, false);
        return new RechargeHolder(view);
    }

    @Override
    public void onBind(RechargeHolder viewHolder, int realPosition, final RechargeBean.RowsBean data) {

        viewHolder.tvName.setText("￥" + data.getCost());

        // Both branches set the background and the text color, so a recycled chip never keeps
        // another item's selected look.
        if (data.isChoose()) {
            viewHolder.tvName.setBackgroundResource(R.drawable.recharge_money_s);
            viewHolder.tvName.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }else{
            viewHolder.tvName.setBackgroundResource(R.drawable.recharge_money_n);
            viewHolder.tvName.setTextColor(ContextCompat.getColor(activity, R.color.tv_3));
        }


        viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every bean first keeps the choice single. For example, with three
                // amounts and the second one selected, tapping the first sets the second to false
                // and then the first to true.
                for (int i = 0; i < getAllData().size(); i++) {
                    getAllData().get(i).setChoose(false);
                }
                data.setChoose(true);
                // The whole list is refreshed because the chip that was selected before, which may
                // sit anywhere on screen, also has to redraw.
                notifyDataSetChanged();
            }
        });
    }


    class RechargeHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public RechargeHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);

        }
    }

}
