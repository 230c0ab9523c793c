/*
 * Shows a success screen after a recharge, payment or sale, chosen by the "type" intent extra, and
 * then sends the user onward. For recharge and pay, init starts a one-second countdown through
 * handler and runnable that leaves the screen after three ticks, while the button and the back key
 * leave at once. Recharge returns RESULT_OK to its caller; pay and sale open EntrustActivity and
 * finish. Every exit on a counting type removes the pending runnable, so no tick fires after the
 * screen has left.
 */
package com.alvatix.jinglingu.activity.mine.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.deal.EntrustActivity;

public class RechargeSuccessActivity extends AActivity {

    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_tv_back)
    TextView tvTvBack;
    @BindView(R.id.btn_back)
    Button btn_back;
    /**
     * Seconds left on the countdown; it starts at 3 to match the text set in init.
     */
    private int sec = 3;
    /**
     * Selects one of three flows, recharge, pay or sale; any other value leaves the default texts
     * and gives the button and back key no action.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        // Read before super.onCreate so type is already set for anything run during the base
        // creation step.
        type = getIntent().getStringExtra("type");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        if (type.equals("recharge")) {
            tvTitle.setText("充值成功");
            tvContent.setText("您已充值成功");
            tvTvBack.setText("3秒后返回我的钱包");
            btn_back.setText("我的钱包");
            // The first tick runs one second later; sale posts nothing and waits for the button or
            // the back key.
            handler.postDelayed(runnable, 1000);
        } else if (type.equals("pay")) {
            tvTitle.setText("支付成功");
            tvContent.setText("您已支付成功");
            tvTvBack.setText("3秒后查看委托");
            btn_back.setText("委托管理");
            handler.postDelayed(runnable, 1000);
        } else if (type.equals("sale")) {
            tvTitle.setText("出售成功");
            tvContent.setText("您已出售成功");
            tvTvBack.setText("可在委托管理中查看");
            btn_back.setText("委托管理");
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_recharge_success;
    }

    @OnClick(R.id.btn_back)
    public void onViewClicked() {
        if (type.equals("recharge")) {
            // The button skips the countdown, so the pending tick is cancelled first; otherwise it
            // could run again after finish.
            handler.removeCallbacks(runnable);
            setResult(RESULT_OK);
            finish();
        } else if (type.equals("pay")) {
            handler.removeCallbacks(runnable);
            Intent intent = new Intent(this, EntrustActivity.class);
            // With CLEAR_TOP, an EntrustActivity already in the task is brought forward and the
            // activities above it are removed, instead of a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (type.equals("sale")) {
            Intent intent = new Intent(this, EntrustActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Created on the thread that builds the activity, which is the UI thread, so runnable may
     * update views directly.
     */
    Handler handler = new Handler();
    // Counts down once per second and leaves the screen when it reaches zero
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The decrement comes before the text update: ticks at 1s, 2s and 3s show 2, 1 and 0,
            // and the third tick leaves the screen.
            sec--;
            if (type.equals("recharge")) {
                tvTvBack.setText(sec+"秒后返回我的钱包");
                if (sec == 0) {
                    setResult(RESULT_OK);
                    finish();
                    // At zero nothing is reposted, so this removal only clears any leftover copy.
                    handler.removeCallbacks(runnable);
                } else {
                    handler.postDelayed(runnable, 1000);
                }
            } else if (type.equals("pay")) {
                tvTvBack.setText(sec+"秒后查看委托");
                if (sec == 0) {
                    handler.removeCallbacks(runnable);
                    Intent intent = new Intent(RechargeSuccessActivity.this, EntrustActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a countdown still pending when the screen is destroyed by some other path.
        handler.removeCallbacks(runnable);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean status;
        // Back is always consumed, for both down and up, so the default back handling never runs
        // here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the first, non-repeating press acts, so holding the key does not start
            // EntrustActivity or finish more than once.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if (type.equals("recharge")) {
                    handler.removeCallbacks(runnable);
                    setResult(RESULT_OK);
                    finish();
                } else if (type.equals("pay")) {
                    handler.removeCallbacks(runnable);
                    Intent intent = new Intent(this, EntrustActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else if (type.equals("sale")) {
                    Intent intent = new Intent(this, EntrustActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
            status = true;
        } else {
            // All other keys take the normal route.
            status = super.dispatchKeyEvent(event);
        }
        return status;
    }
}
