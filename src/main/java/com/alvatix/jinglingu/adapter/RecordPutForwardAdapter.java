/*
 * Lists withdrawal records (RecordPutForwardBean.RowsBean) from item_record_put_forward. Each row
 * shows the destination, a colored status, the update time and the amount with a minus sign. The
 * destination comes from the bean's type code and the status from its status code. The time is
 * formatted by a SimpleDateFormat built on each bind.
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.RecordPutForwardBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordPutForwardAdapter extends BaseRecyclerAdapter<RecordPutForwardBean.RowsBean, RecordPutForwardAdapter.RecordHolder> {

    private Activity activity;
    private LayoutInflater mInflater;

    public RecordPutForwardAdapter(Activity context) {
        super(context);
        this.activity = context;
        mInflater = LayoutInflater.from(activity);
    }


    @Override
    public RecordHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_record_put_forward, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBind(RecordHolder viewHolder, int realPosition, RecordPutForwardBean.RowsBean data) {
        int type = data.getType();
        // Only type 1 is shown as a withdrawal to Alipay; every other value is shown as a
        // withdrawal to a bank card.
        if (type == 1) {
            viewHolder.tvType.setText("提现到支付宝");
        } else {
            viewHolder.tvType.setText("提现到银行卡");
        }

        // Status 1 shows pending review in red and 2 shows success in tv_6. Any other value,
        // including 0 and unknown codes, shows failure in red.
        int status = data.getStatus();
        if (status == 1) {
            viewHolder.tvState.setTextColor(ContextCompat.getColor(activity, R.color.red));
            viewHolder.tvState.setText("审核中");
        } else if (status == 2) {
            viewHolder.tvState.setTextColor(ContextCompat.getColor(activity, R.color.tv_6));
            viewHolder.tvState.setText("提现成功");
        } else {
            viewHolder.tvState.setTextColor(ContextCompat.getColor(activity, R.color.red));
            viewHolder.tvState.setText("提现失败");
        }

        // Built on each bind with Locale.CHINA and a year.month.day hour:minute pattern.
        // updateTime goes to new Date(long), so it is read as milliseconds since the epoch.
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.CHINA);
        viewHolder.tvDate.setText(df.format(new Date(data.getUpdateTime())));
        // The amount gets a leading minus sign by concatenation, so a cashCost of 100 shows as
        // -100.
        viewHolder.tvRechargeNum.setText("-" + data.getCashCost());
    }


    class RecordHolder extends RecyclerView.ViewHolder {
        TextView tvType;
        TextView tvDate;
        TextView tvRechargeNum;
        TextView tvState;
        ImageView ivLine;

        public RecordHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvRechargeNum = itemView.findViewById(R.id.tv_recharge_num);
            tvState = itemView.findViewById(R.id.tv_state);
            ivLine = itemView.findViewById(R.id.iv_line);
        }
    }

}
