/*
 * Shows the user's management summary: on init it sends one request for the user's sharer and four
 * share-list requests, one per type value, and each response fills its own label. The sharer name
 * label also works as a gate, because the first row opens the sharer detail screen with the loaded
 * parentBean only when the name is not "无". The other four rows open PersonData with type 1 to 4.
 * The requests do not depend on each other, so the labels fill in whatever order the responses
 * arrive.
 */
package com.alvatix.jinglingu.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.UserParentBean;
import com.alvatix.jinglingu.entity.UserShareBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 用户管理
 */
public class UserManagement extends AActivity {

    private static final String TAG = "UserManagement";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_num2)
    TextView tvNum2;
    @BindView(R.id.tv_num3)
    TextView tvNum3;
    @BindView(R.id.tv_num4)
    TextView tvNum4;
    @BindView(R.id.tv_num5)
    TextView tvNum5;
    /**
     * Set by the /user/parentUser response and handed to MineSharePerson; it stays null until that
     * response arrives.
     */
    private UserParentBean.DataBean parentBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tvTitle is used straight after super.onCreate, so the views must already be bound by
        // that point.
        tvTitle.setText("用户管理");
    }

    @Override
    public void init() {
        // The four calls differ only in type: "" fills tvNum2, "1" fills tvNum3, "2" fills tvNum4
        // and "3" fills tvNum5.
        userParentUser();
        userShareList("");
        userShareList("1");
        userShareList("2");
        userShareList("3");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_user_management;
    }


    @OnClick({R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_1://分享人信息
                // Both checks must pass: a fast repeat tap is ignored, and when the sharer lookup
                // gave a null or empty nickname the label reads "无" and the row does nothing.
                if (!ButtonUtils.isFastDoubleClick(activity) && !tvName.getText().toString().equals("无")) {
                    Intent intent = new Intent(activity, MineSharePerson.class);
                    intent.putExtra("parentBean", parentBean);
                    startActivity(intent);
                }
                break;
            // Rows 2 to 5 differ only in the type extra they pass, 1 to 4 in order.
            case R.id.ll_2:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(activity, PersonData.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.ll_3:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(activity, PersonData.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
                break;
            case R.id.ll_4:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(activity, PersonData.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
                break;
            case R.id.ll_5:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    Intent intent = new Intent(activity, PersonData.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 查询分享人
     */
    private void userParentUser() {
        // The dialog is closed in onError and onFinish; onFailure itself only shows the message.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        MyHttpUtils.post(activity, "/user/parentUser", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("服务器繁忙");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);
                parentBean = UserParentBean.objectFromData(result).getData();
                // A null or empty nickname shows "无", which the first row's click handler treats
                // as no sharer to open.
                tvName.setText((parentBean.getNickName() != null && !parentBean.getNickName().equals("")) ? parentBean.getNickName() : "无");
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 获取用户分享列表
     */
    private void userShareList(String type) {

        // Only the first page of 50 is asked for, but just the response's total is read, so the
        // list items go unused here.
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        params.put("type", type);
        params.put("pageNo", "1");
        params.put("pageSize", "50");
        MyHttpUtils.post(activity, "/user/shareList", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("服务器繁忙");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);

                UserShareBean userShareBean = UserShareBean.objectFromData(result);
                int total = userShareBean.getTotal();
                // type is the method argument captured by the callback; a value other than the
                // four listed updates no label.
                if (type.equals("")) {
                    tvNum2.setText(String.valueOf(total));
                } else if (type.equals("1")) {
                    tvNum3.setText(String.valueOf(total));
                } else if (type.equals("2")) {
                    tvNum4.setText(String.valueOf(total));
                } else if (type.equals("3")) {
                    tvNum5.setText(String.valueOf(total));
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

}
