/*
 * Renders IntegralMallBean items from item_integral_mall with an image, a name, a description and
 * an integral cost. Taps on the exchange text are sent, with the tapped bean, to the ViewDetail
 * set by setViewDetail. The holder also looks up iv_line, which onBind never changes.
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
import com.alvatix.jinglingu.entity.IntegralMallBean;

public class IntegralMallAdapter extends BaseRecyclerAdapter<IntegralMallBean, IntegralMallAdapter.Holder> {

    private Activity activity;
    private LayoutInflater inflater;
    private ViewDetail viewDetail;

    public IntegralMallAdapter(Activity context) {
        super(context);
        this.activity = context;
        inflater = LayoutInflater.from(activity);
    }

    public void setViewDetail(ViewDetail viewDetail) {
        this.viewDetail = viewDetail;
    }

    @Override
    public Holder onCreateHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_integral_mall, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBind(Holder viewHolder, int realPosition, final IntegralMallBean data) {
        int type = data.getType();

        if (type == 1) {
            viewHolder.tvName.setText("算力");
        } else if (type == 2) {
            viewHolder.tvName.setText("土鸡");
        }

        // getImg goes to setImageResource, so it has to be a drawable resource id.
        viewHolder.ivImg.setImageResource(data.getImg());
        viewHolder.tvName.setText(data.getName());
        viewHolder.tvDescribe.setText(data.getDescribe());
        viewHolder.tvIntegral.setText(data.getIntegral());

        // A new listener on each bind ties the click to this row's bean. viewDetail is read at
        // click time, so it has to be set before any exchange text is tapped.
        viewHolder.tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewDetail.lookDetail(data);
            }
        });
    }


    class Holder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        TextView tvName;
        TextView tvDescribe;
        TextView tvIntegral;
        TextView tvExchange;
        ImageView ivLine;

        public Holder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvName = itemView.findViewById(R.id.tv_name);
            tvDescribe = itemView.findViewById(R.id.tv_describe);
            tvIntegral = itemView.findViewById(R.id.tv_integral);
            tvExchange = itemView.findViewById(R.id.tv_exchange);
            ivLine = itemView.findViewById(R.id.iv_line);
        }
    }

    /**
     * Receives the bean whose exchange text was tapped; the host decides what exchanging does.
     */
    public interface ViewDetail {
        void lookDetail(IntegralMallBean data);
    }

}
