/*
 * Shows recharge history rows in a RecyclerView. onCreateHolder inflates one item view per
 * RecordHolder, which caches its child views, and onBind, reached through BaseRecyclerAdapter for
 * each row, fills in the status label, pay time and amount.
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.RecordRechargeBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordRechargeAdapter extends BaseRecyclerAdapter<RecordRechargeBean.RowsBean, RecordRechargeAdapter.RecordHolder> {
    private Activity activity;
    private LayoutInflater mInflater;

    public RecordRechargeAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public RecordHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_record_recharge, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBind(RecordHolder viewHolder, final int realPosition, RecordRechargeBean.RowsBean data) {
        int status = data.getPayStatus();
        if (status == 1) {
            viewHolder.tvType.setText("待支付");
        } else if (status == 2) {
            viewHolder.tvType.setText("充值成功");
        } else if (status == 3) {
            viewHolder.tvType.setText("充值失败");
        }else if (status == 4) {
            viewHolder.tvType.setText("审核中");
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA);
        viewHolder.tvDate.setText(df.format(new Date(data.getPayTime())));
        // The cost is turned into a string and given a plus sign, so a cost of 100 shows as +100.
        viewHolder.tvRechargeNum.setText("+" + data.getCost());
    }

    /**
     * Views are looked up once when the holder is created. ivLine is found here but onBind never
     * sets it.
     */
    class RecordHolder extends RecyclerView.ViewHolder {
        TextView tvType, tvDate, tvRechargeNum;
        ImageView ivLine;

        public RecordHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvRechargeNum = itemView.findViewById(R.id.tv_recharge_num);
            ivLine = itemView.findViewById(R.id.iv_line);
        }
    }
}
