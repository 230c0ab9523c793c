/*
 * Renders Exchange3bean items from item_exchange_3 with an image, a name, a description behind
 * fixed prefix text, integral, time and a colored status. Taps on the detail text go to the
 * ViewDetail registered with setViewDetail. The status text and color come from the bean's type
 * through a chain of five cases, with colors resolved by ContextCompat against the stored
 * activity. The detail listener is replaced on each bind, so it always carries the bean shown in
 * that row.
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
import com.alvatix.jinglingu.entity.Exchange3bean;

public class Exchange3Adapter extends BaseRecyclerAdapter<Exchange3bean, Exchange3Adapter.Holder> {

    private Activity activity;
    private LayoutInflater inflater;
    private ViewDetail viewDetail;

    public Exchange3Adapter(Activity context) {
        super(context);
        this.activity = context;
        inflater = LayoutInflater.from(activity);
    }

    public void setViewDetail(ViewDetail viewDetail) {
        this.viewDetail = viewDetail;
    }

    @Override
    public Holder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_exchange_3, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBind(Holder viewHolder, int realPosition, final Exchange3bean data) {
        // getImg is handed to setImageResource, so it has to be a drawable resource id.
        viewHolder.ivImg.setImageResource(data.getImg());
        viewHolder.tvName.setText(data.getName());
        // The brief is appended after a fixed prefix about maturing time, so getBrief supplies
        // only the trailing part of the sentence.
        viewHolder.tvDescribe.setText("土鸡简介，成熟需要" + data.getBrief());
        viewHolder.tvIntegral.setText(data.getIntegral());
        viewHolder.tvTime.setText(data.getTime());

        // Types 1 to 5 set both text and color: 1 uses bg_normal, 2 and 3 use orange, 4 and 5 use
        // tv_6. Any other value leaves tvType as it was, so a recycled holder keeps the text and
        // color from its last bind.
        int type = data.getType();
        if (type == 1) {
            viewHolder.tvType.setText("未成熟");
            viewHolder.tvType.setTextColor(ContextCompat.getColor(activity,R.color.bg_normal));
        } else if (type == 2) {
            viewHolder.tvType.setText("待处理");
            viewHolder.tvType.setTextColor(ContextCompat.getColor(activity,R.color.orange));
        } else if (type == 3) {
            viewHolder.tvType.setText("已成熟");
            viewHolder.tvType.setTextColor(ContextCompat.getColor(activity,R.color.orange));
        } else if (type == 4) {
            viewHolder.tvType.setText("已邮寄");
            viewHolder.tvType.setTextColor(ContextCompat.getColor(activity,R.color.tv_6));
        } else if (type == 5) {
            viewHolder.tvType.setText("已售出");
            viewHolder.tvType.setTextColor(ContextCompat.getColor(activity,R.color.tv_6));
        }

        // viewDetail is read when the click happens, not when the row is bound, so a later
        // setViewDetail call still reaches rows already on screen.
        viewHolder.tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDetail.lookDetail(data);
            }
        });

    }




    class Holder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvName;
        TextView tvType;
        TextView tvDescribe;
        TextView tvIntegral;
        TextView tvTime;
        TextView tvDetail;

        public Holder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvName = itemView.findViewById(R.id.tv_name);
            tvType = itemView.findViewById(R.id.tv_type);
            tvDescribe = itemView.findViewById(R.id.tv_describe);
            tvIntegral = itemView.findViewById(R.id.tv_integral);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDetail = itemView.findViewById(R.id.tv_detail);
        }
    }

    /**
     * Receives the bean whose detail text was tapped.
     */
    public interface ViewDetail {
        void lookDetail(Exchange3bean data);
    }

}
