/*
 * Shows one message in full. It saves the "id" extra before the base onCreate runs, because init()
 * calls getMessage, which posts the token and that id to /information/get. The progress dialog
 * opens before the request and closes in onFinish. A successful answer's "data" object becomes a
 * MessageBean, whose title, formatted time and content fill three views.
 */
package com.alvatix.jinglingu.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.MessageBean;
import com.alvatix.jinglingu.utils.DateUtils;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one message, fetched from /information/get by the "id" extra that MyMessage puts.
 */
public class MessageDetail extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_msg_title)
    TextView tvMsgTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_content)
    TextView tvContent;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so init() sends the right id.
        id = getIntent().getIntExtra("id", 0);
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, because the views are bound there.
        tvTitle.setText("消息详情");
    }

    @Override
    public void init() {
        getMessage();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_message_detail;
    }

    private void getMessage() {
        showProgressDialog();
        // The request carries the session token and the message id. If the extra was missing, the
        // id is sent as "0".
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        params.put("id", String.valueOf(id));
        MyHttpUtils.post(activity, "/information/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                // onError shows a fixed busy notice, while onFailure shows the text the callback
                // receives.
                showToast("服务器繁忙");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                // Expects a body shaped like {"data": {...}}; a missing "data" key makes
                // getJSONObject throw JSONException.
                JSONObject data = new JSONObject(result).getJSONObject("data");
                MessageBean message = new Gson().fromJson(data.toString(), MessageBean.class);
                tvMsgTitle.setText(message.getTitle());
                // createTime is formatted like "2020.01.05 09:30".
                tvTime.setText(DateUtils.getDateToString(message.getCreateTime(), "yyyy.MM.dd HH:mm"));
                tvContent.setText(message.getContent());
            }

            @Override
            public void onFinish() {
                // Closes the dialog that getMessage opened.
                dismissProgressDialog();
            }
        });
    }
}
