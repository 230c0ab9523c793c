/*
 * Serves as a menu screen: each of the buy, sell and five row views opens its own activity with an
 * Intent that carries no extras. Every tap first goes through ButtonUtils.isFastDoubleClick, so a
 * quick repeated tap is ignored instead of opening the screen twice. No data is loaded here, which
 * is why init is empty.
 */
package com.alvatix.jinglingu.activity.mine.deal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.utils.ButtonUtils;

public class MineDealActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is in place while the base class's onCreate
        // runs.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("我的交易");
    }

    @Override
    public void init() {
    }

    @Override
    public int setLayout() {
        return R.layout.activity_mine_deal;
    }


    @OnClick({R.id.iv_buy, R.id.iv_sale, R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5})
    public void onViewClicked(View view) {
        // Each case starts its target activity only when isFastDoubleClick returns false, which
        // stops duplicate screens from rapid taps.
        switch (view.getId()) {
            case R.id.iv_buy:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, DealBuyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_sale:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, DealSaleActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_1:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, DealRecordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_2:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    Intent intent = new Intent(this, TransferRecordActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_3:
                if (!ButtonUtils.isFastDoubleClick(this)) {
                    // The third row opens the order list screen, EntrustActivity.
                    Intent intent = new Intent(this, EntrustActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_4:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(this, HistoryDealActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_5:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(this, TransferTreeActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
}
