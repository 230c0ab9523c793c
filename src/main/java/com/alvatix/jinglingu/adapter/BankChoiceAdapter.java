/*
 * Binds bank account rows from BankInfoBean to the item_bank layout through BaseRecyclerAdapter's
 * onCreateHolder and onBind hooks, showing each missing field as an empty string.
 */
package com.alvatix.jinglingu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.entity.BankInfoBean;

public class BankChoiceAdapter extends BaseRecyclerAdapter<BankInfoBean.RowsBean, BankChoiceAdapter.BankHolder> {
    private Activity activity;
    private LayoutInflater mInflater;

    public BankChoiceAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        // The inflater is created once here and reused for every row created in onCreateHolder.
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public BankHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_bank, parent, false);
        return new BankHolder(view);
    }

    @Override
    public void onBind(BankHolder viewHolder, int realPosition, final BankInfoBean.RowsBean data) {
        // Every field goes through judge, so each view receives a non-null string.
        viewHolder.tvBankName.setText(judge(data.getBankName()));
        viewHolder.tvBranchName.setText(judge(data.getBankBranch()));
        viewHolder.tvName.setText(judge(data.getName()));
        viewHolder.tvAccount.setText(judge(data.getBankAccount()));
        viewHolder.tvCity.setText(judge(data.getCity()));
    }

    /**
     * Looks up the five TextViews once per inflated row, so rebinding a recycled row needs no
     * findViewById calls.
     */
    class BankHolder extends RecyclerView.ViewHolder {
        TextView tvBankName;
        TextView tvBranchName;
        TextView tvName;
        TextView tvAccount;
        TextView tvCity;

        public BankHolder(View itemView) {
            super(itemView);
            tvBankName = itemView.findViewById(R.id.tv_bank_name);
            tvBranchName = itemView.findViewById(R.id.tv_branch_name);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAccount = itemView.findViewById(R.id.tv_account);
            tvCity = itemView.findViewById(R.id.tv_city);
        }
    }

    /**
     * Maps null to an empty string; any other value, including an empty one, is returned
     * unchanged.
     */
    private String judge(String in) {
        return in == null ? "" : in;
    }
}
