/*
 * Adapter for the green energy log. It inflates item_energy rows and fills each with the energy
 * amount and the formatted time of a log entry; paging and the footer come from
 * BaseRecyclerAdapter.
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.energyLogBean;
import com.alvatix.jinglingu.utils.DateUtils;

/**
 * Rows of the green energy log: the energy gained and when.
 */
public class EnergyAdapter extends BaseRecyclerAdapter<energyLogBean, EnergyAdapter.EnergyHolder> {
    /**
     * Created once from the activity and reused for every row.
     */
    private LayoutInflater mInflater;

    public EnergyAdapter(Activity activity) {
        super(activity);
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public EnergyHolder onCreateHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the row itself while the parent's layout
        // params still apply.
        View view = mInflater.inflate(R.layout.item_energy, parent, false);
        return new EnergyHolder(view);
    }

    @Override
    public void onBind(EnergyHolder viewHolder, int realPosition, energyLogBean data) {
        // e.g. "+5g" and "2020.01.05 09:30"
        viewHolder.tvNum.setText("+" + (data.getEnergyNum() == null ? "" : data.getEnergyNum()) + "g");
        // createTime goes through DateUtils with the same pattern the message screens use.
        viewHolder.tvTime.setText(DateUtils.getDateToString(data.getCreateTime(), "yyyy.MM.dd HH:mm"));
    }

    class EnergyHolder extends RecyclerView.ViewHolder {
        TextView tvNum;
        TextView tvTime;

        public EnergyHolder(View itemView) {
            super(itemView);
            tvNum = itemView.findViewById(R.id.tv_num);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
