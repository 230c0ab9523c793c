/*
 * Shows the status of a company verification and its stored images, all read from intent extras.
 * init picks the icon, text and color from groupStatus: "2" under review, "3" approved, "4"
 * failed. Only the failed state shows the resubmit button, which reopens the first step and closes
 * this screen.
 */
package com.alvatix.jinglingu.activity.mine.member;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.utils.ButtonUtils;

public class Enterprise3Activity extends AActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_zz)
    ImageView ivZz;
    @BindView(R.id.iv_top)
    ImageView ivTop;
    @BindView(R.id.iv_center)
    ImageView ivCenter;
    @BindView(R.id.iv_bottom)
    ImageView ivBottom;
    @BindView(R.id.iv_state)
    ImageView ivState;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    /**
     * Filled from the "groupStatus" extra in init, which calls equals on it, so the launching
     * intent must carry that extra. Values other than "2" to "4" keep the layout's default state.
     */
    String groupStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("公司认证");
    }

    @Override
    public void init() {
        groupStatus = getIntent().getStringExtra("groupStatus");
        if (groupStatus.equals("2")) {
            ivState.setImageResource(R.mipmap.icon_shen_he_zhong);
            tvState.setText("审核中");
            tvState.setTextColor(ContextCompat.getColor(activity, R.color.orange));
        } else if (groupStatus.equals("3")) {
            ivState.setImageResource(R.mipmap.icon_shen_he_tongguo);
            tvState.setText("您已通过认证");
            tvState.setTextColor(ContextCompat.getColor(activity, R.color.bg_normal));
        } else if (groupStatus.equals("4")) {
            ivState.setImageResource(R.mipmap.icon_shen_he_shibai);
            tvState.setText("认证失败");
            tvState.setTextColor(ContextCompat.getColor(activity, R.color.orange));
            // Only a failed verification shows the button, so resubmitting is offered only from
            // this state.
            btnSubmit.setVisibility(View.VISIBLE);
        }

        // Each of the four images comes from its own extra and falls back to its own default
        // picture if loading fails.
        Glide.with(activity)
                .load(getIntent().getStringExtra("legalFrontPic"))
                .crossFade()
                .error(R.mipmap.img_id_zm)
                .into(ivTop);
        Glide.with(activity)
                .load(getIntent().getStringExtra("legalBackPic"))
                .crossFade()
                .error(R.mipmap.img_id_fm)
                .into(ivCenter);
        Glide.with(activity)
                .load(getIntent().getStringExtra("legalHandPic"))
                .crossFade()
                .error(R.mipmap.img_id_sc)
                .into(ivBottom);
        Glide.with(activity)
                .load(getIntent().getStringExtra("licensePic"))
                .crossFade()
                .error(R.mipmap.img_id_yyzz)
                .into(ivZz);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_enterprise3;
    }

    /**
     * ButtonUtils skips rapid repeat taps, so only one Enterprise1Activity starts, and finish
     * removes this status screen from the back stack.
     */
    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        if (!ButtonUtils.isFastDoubleClick(activity)) {
            Intent intent = new Intent(activity, Enterprise1Activity.class);
            startActivity(intent);
            finish();
        }
    }
}
