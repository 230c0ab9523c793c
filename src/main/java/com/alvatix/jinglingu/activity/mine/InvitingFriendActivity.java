/*
 * Builds the invite-a-friend screen. init calls config(), which fills tv1 with the reward text
 * from /config/ratio. Each onResume posts /user/get, shows the invite counts, builds shareUrl from
 * the user's referral and agent ids and renders it as a QR code. The two share icons send
 * shareUrl, with tv1's text as the description, to either a WeChat chat or the timeline, so both
 * depend on those two requests having answered.
 */
package com.alvatix.jinglingu.activity.mine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.config.RequestApi;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.Tools;
import com.alvatix.jinglingu.wxapi.func.HYWXShareFunc;
import com.alvatix.jinglingu.wxapi.func.ShareBean;
import com.alvatix.jinglingu.wxapi.func.ShareType;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitingFriendActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.iv_code)
    ImageView ivCode;
    /**
     * Filled from each /user/get response by PersonDataBean.objectFromData.
     */
    private PersonDataBean.DataBean dataBean;
    /**
     * Defaults to 1 until /user/get answers; the value 3 selects a different set of agent ids in
     * shareUrl.
     */
    int userLevel = 1;
    /**
     * Empty until /user/get answers; shared by the QR code and both share buttons.
     */
    String shareUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate is called, so the flag is already false while the base
        // class creates the screen.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);


        tvTitle.setText("邀请好友");
    }

    @Override
    public void init() {

        config();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_inviting_friend;
    }

    @OnClick({R.id.iv1, R.id.iv2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv1:
                // The description is whatever tv1 currently shows, which is the reward sentence
                // only after config() has answered.
                HYWXShareFunc.shareWX(activity, ShareType.shareWechat, new ShareBean(shareUrl, R.mipmap.my_logo, "净林谷", tv1.getText().toString(), null));

                break;
            case R.id.iv2:
                HYWXShareFunc.shareWX(activity, ShareType.shareTimeLine, new ShareBean(shareUrl, R.mipmap.my_logo, "净林谷", tv1.getText().toString(), null));

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        saveLoginPersonData();
    }

    private void saveLoginPersonData() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));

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
            public void onResponse(String result) throws JSONException {
                // The same response is parsed twice: once into dataBean and once as raw JSON for
                // the fields used below.
                dataBean = PersonDataBean.objectFromData(result).getData();
                JSONObject json = new JSONObject(result);

                JSONObject data = json.getJSONObject("data");
                userLevel = data.getInt("userLevel");
                String shareTreeNum = data.getString("shareTreeNum");//分享树权益
                String shareTotal = data.getString("shareTotal");//分享人数
                tv2.setText("您已邀请" + shareTotal + "人，累计获得" + shareTreeNum + "份树权！");
                String id = data.getString("id");
                // Its value is not kept, but getString still throws JSONException if the key is
                // absent.
                data.getString("twoUserId");
                String oneUserId = data.getString("oneUserId");
                String twoAgentId = data.getString("twoAgentId");
                String oneAgentId = data.getString("oneAgentId");


                // For level 3 the user's own id fills both oneUserId and oneAgentId, and its
                // oneAgentId moves to twoAgentId. For example, id 7, oneAgentId 3 and twoAgentId 2
                // give twoAgentId=3&oneAgentId=7; at any other level they give
                // twoAgentId=2&oneAgentId=3.
                if (userLevel == 3) {
                    shareUrl = RequestApi.BaseH5Url + "reg.html?twoUserId=" + oneUserId + "&oneUserId=" + id + "&twoAgentId=" + oneAgentId + "&oneAgentId=" + id + "";
                } else {
                    shareUrl = RequestApi.BaseH5Url + "reg.html?twoUserId=" + oneUserId + "&oneUserId=" + id + "&twoAgentId=" + twoAgentId + "&oneAgentId=" + oneAgentId + "";
                }

                Log.d("zww", "shareUrl: " + shareUrl);
                // Encodes shareUrl as a 200×200 QR bitmap with the app logo drawn in the centre.
                Bitmap mBitmap = CodeUtils.createImage(shareUrl, 200, 200, BitmapFactory.decodeResource(getResources(), R.mipmap.my_logo));
                ivCode.setImageBitmap(mBitmap);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }


    void config() {
        Map<String, String> params = new HashMap<>();
        // Sent with no parameters and no token; only the "rewardTree" field of the response is
        // used.
        MyHttpUtils.post(activity, "/config/ratio", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("信息获取失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                JSONObject data = json.getJSONObject("data");

                tv1.setText("邀请好友注册净林谷APP，注册会员并经审核后奖励" + data.getString("rewardTree") + "份树权。");
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
