/*
 * Shows the signed-in user's identity check state, name, ID number and three ID photos, all
 * fetched from /user/get with the saved token. getLoginPersonData runs from onResume, so the page
 * reloads each time it returns to the foreground. The response is parsed into PersonDataBean and
 * stored in dataBean, and its status code picks one of three icon, text and colour sets. The
 * submit button is made visible only for the failed status; tapping it opens RealAuthActivity and
 * closes this screen.
 */
package com.alvatix.jinglingu.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.member.RealAuthActivity;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AuthDetailActivity extends AActivity {

    private static final String TAG = "AuthDetailActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_state)
    ImageView ivState;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_id)
    TextView tvId;
    @BindView(R.id.iv_top)
    ImageView ivTop;
    @BindView(R.id.iv_center)
    ImageView ivCenter;
    @BindView(R.id.iv_bottom)
    ImageView ivBottom;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    /**
     * idCardStatus holds the server's status code as text, compared below against "2", "3" and
     * "4".
     */
    private String idCardStatus = "", name = "", idCard = "";
    /**
     * The last parsed user record, replaced on each successful load.
     */
    private PersonDataBean.DataBean dataBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("个人认证");
    }

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_auth_detail;
    }

    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        // Navigation happens only when isFastDoubleClick returns false for this tap.
        if(!ButtonUtils.isFastDoubleClick(this)) {
            Intent intent = new Intent(this, RealAuthActivity.class);
            startActivity(intent);
            // Because this screen finishes, going back from RealAuthActivity does not return here.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes the shown state every time the page
        // comes back into view.
        getLoginPersonData();
    }

    private void getLoginPersonData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(this));
        MyHttpUtils.post(activity, "/user/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("用户信息获取失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);
                dataBean = PersonDataBean.objectFromData(result).getData();

                // Concatenating with "" turns the value into text, e.g. 3 becomes "3", so the
                // checks below are string comparisons.
                idCardStatus = "" + dataBean.getIdcardStatus();
                // Any status other than 2, 3 or 4 leaves ivState, tvState and btnSubmit as the
                // layout or an earlier load set them.
                if (idCardStatus.equals("2")) {
                    ivState.setImageResource(R.mipmap.icon_shen_he_zhong);
                    tvState.setText("审核中");
                    tvState.setTextColor(ContextCompat.getColor(activity, R.color.orange));
                } else if (idCardStatus.equals("3")) {
                    ivState.setImageResource(R.mipmap.icon_shen_he_tongguo);
                    tvState.setText("您已通过个人认证");
                    tvState.setTextColor(ContextCompat.getColor(activity, R.color.bg_normal));
                } else if (idCardStatus.equals("4")) {
                    ivState.setImageResource(R.mipmap.icon_shen_he_shibai);
                    tvState.setText("认证失败");
                    tvState.setTextColor(ContextCompat.getColor(activity, R.color.orange));
                    // Only the failed case makes the resubmit button visible.
                    btnSubmit.setVisibility(View.VISIBLE);
                }

                tvName.setText(dataBean.getName());
                tvId.setText(dataBean.getIdCard());

                // Each photo has its own placeholder, shown through error() when its load fails;
                // crossFade animates the image as it appears.
                Glide.with(activity)
                        .load(dataBean.getFrontPic())
                        .crossFade()
                        .error(R.mipmap.img_id_zm)
                        .into(ivTop);

                Glide.with(activity)
                        .load(dataBean.getBackPic())
                        .crossFade()
                        .error(R.mipmap.img_id_fm)
                        .into(ivCenter);

                Glide.with(activity)
                        .load(dataBean.getHandPic())
                        .crossFade()
                        .error(R.mipmap.img_id_sc)
                        .into(ivBottom);
            }
        });
    }

}
