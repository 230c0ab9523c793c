/*
 * Lists transfer records in a RecyclerView, showing time, direction, amount and counterpart ID for
 * each row. onCreateHolder inflates item_transfer_record into a DealHolder that caches four text
 * views. onBind writes each TransferRecordBean into those views and uses the activity to look up
 * the direction colours.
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
import com.alvatix.jinglingu.entity.TransferRecordBean;
import com.alvatix.jinglingu.utils.DateUtils;

public class TransferRecordAdapter extends BaseRecyclerAdapter<TransferRecordBean, TransferRecordAdapter.DealHolder> {
    private Activity activity;
    private LayoutInflater mInflater;

    public TransferRecordAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
    }

    @Override
    public DealHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_transfer_record, parent, false);
        return new DealHolder(view);
    }

    @Override
    public void onBind(DealHolder viewHolder, final int realPosition, TransferRecordBean data) {
        // DateUtils formats createTime with a pattern that goes down to seconds.
        viewHolder.tvTime.setText(DateUtils.getDateToString(data.getCreateTime(), "yyyy.MM.dd HH:mm:ss"));
        //1 转入 其他 转出
        if(data.getType()==1){
            // Both branches set the text and the colour, so a recycled holder never keeps the
            // colour of the other direction.
            viewHolder.tvType.setText("转入");
            viewHolder.tvType.setTextColor(ContextCompat.getColor(activity,R.color.buy_in));
        }else{
            viewHolder.tvType.setText("转出");
            viewHolder.tvType.setTextColor(ContextCompat.getColor(activity,R.color.buy_out));
        }

        // A unit suffix is added after the amount, so 5 shows as 5份. The counterpart always gets
        // an "ID:" prefix, even when getPhoneOrId holds a phone number.
        viewHolder.tvNumber.setText(data.getRealNum()+"份");
        viewHolder.tvAddressee.setText("ID:"+data.getPhoneOrId());

    }

    class DealHolder extends RecyclerView.ViewHolder {
        TextView tvTime, tvType, tvNumber,tvAddressee ;

        public DealHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvType = itemView.findViewById(R.id.tv_type);
            tvNumber = itemView.findViewById(R.id.tv_number);
            tvAddressee = itemView.findViewById(R.id.tv_addressee);
        }
    }
}
