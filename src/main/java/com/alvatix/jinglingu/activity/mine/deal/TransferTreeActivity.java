/*
 * Lets the user give trees to another account and shows the user's own receiving code. On each
 * resume, price() fetches the unit price, and only when it succeeds does saveLoginPersonData()
 * load the balance, so the balance figures use the fresh price. choose() switches between the
 * outgoing form and the incoming panel, which shows the license ID as text and as a QR code. The
 * amount field is capped at treeNum and priced with TreePrice, and the confirm button checks its
 * inputs, then posts the transfer using those same shared fields.
 */
package com.alvatix.jinglingu.activity.mine.deal;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.ScanActivity;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.alvatix.jinglingu.utils.RequestPer;
import com.alvatix.jinglingu.utils.Tools;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferTreeActivity extends AActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_out_t)
    TextView tvOutT;
    @BindView(R.id.tv_out_b)
    TextView tvOutB;
    @BindView(R.id.ll_out)
    LinearLayout llOut;
    @BindView(R.id.tv_in_t)
    TextView tvInT;
    @BindView(R.id.tv_in_b)
    TextView tvInB;
    @BindView(R.id.ll_in)
    LinearLayout llIn;
    @BindView(R.id.et_input_id)
    EditText etInputId;
    @BindView(R.id.et_input_tree)
    EditText etInputTree;
    @BindView(R.id.tv_cny)
    TextView tvCny;
    @BindView(R.id.tv_actual_account)
    TextView tvActualAccount;
    @BindView(R.id.ll_can_out)
    LinearLayout llCanOut;
    @BindView(R.id.tv_wallet_address)
    TextView tvWalletAddress;
    @BindView(R.id.tv_have_tree)
    TextView tvHaveTree;
    @BindView(R.id.tv_convert_rmb)
    TextView tvConvertRmb;
    @BindView(R.id.iv_qr_code)
    ImageView ivQrCode;
    @BindView(R.id.ll_can_in)
    LinearLayout llCanIn;
    /**
     * Null until the first /user/get response arrives; only that response callback reads it.
     */
    PersonDataBean.DataBean dataBean;
    /**
     * Balance from the last /user/get response, 0 before it arrives. It caps the amount field, and
     * the confirm button refuses to submit while it is 0. Before loading, typing 4 is cut to
     * "0.0".
     */
    double treeNum = 0;
    /**
     * Unit price as text, "0.00" until /now/price succeeds. It is parsed with Float.valueOf for
     * both cost figures and is sent unchanged as the price parameter.
     */
    String TreePrice = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("转赠香槟树");
        // The screen always opens on the outgoing tab.
        choose(1);
    }

    @Override
    public void init() {
        etInputTree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text counts as 0, so clearing the field shows a cost of 0.00. A partial
                // number such as a lone "." leaves the cost as it was.
                double num = 0;
                if (s.toString().equals("")) {
                    num = 0;
                } else {
                    try {
                        num = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                // Clamp to the balance. setText re-enters this watcher, but on that pass num
                // equals treeNum, so it does not loop. With a balance of 5, typing 7 becomes
                // "5.0".
                if (num > treeNum) {
                    num = treeNum;
                    etInputTree.setText(num + "");
                }

                // Always gives at least one integer digit and exactly two decimals. With TreePrice
                // "2.50" and num 3, the float 2.5 is widened to double and the cost shows "7.50".
                // Empty input shows "0.00".
                DecimalFormat df = new DecimalFormat("#####0.00");
                tvCny.setText(df.format(Float.valueOf(TreePrice) * num));
                // num is a double, so whole amounts print with a trailing ".0", such as "3.0份".
                tvActualAccount.setText("实际到账：" + num + "份");
            }
        });

    }


    @Override
    public int setLayout() {
        return R.layout.activity_transfer_tree;
    }

    @OnClick({R.id.ll_out, R.id.ll_in, R.id.iv_scan, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_in:
                // Tapping the tab that is already active does nothing, so choose() runs only on a
                // real switch.
                if (llCanIn.getVisibility() != View.VISIBLE) {
                    choose(2);
                }
                break;
            case R.id.ll_out:
                if (llCanOut.getVisibility() != View.VISIBLE) {
                    choose(1);
                }
                break;
            case R.id.iv_scan:
                // The callback is set before the permission request is made. The scanner opens
                // only when the callback reports the camera as granted, and request code 11 is
                // matched again in onActivityResult.
                String[] per = {
                        Manifest.permission.CAMERA};
                setRequestPer(new RequestPer() {
                    @Override
                    public void isPermission(Boolean connect) {
                        if (connect) {
                            Intent intent = new Intent(activity, ScanActivity.class);
                            startActivityForResult(intent, 11);
                        }
                    }
                });
                RequestPermission(per);
                break;
            case R.id.btn_sure:
                // Checks run in this order: unverified level "0", zero balance, empty recipient.
                // The first one that fails shows its toast and stops, and nothing is sent.
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    if (Tools.getUserLevel(activity).equals("0")) {
                        showToast("当前您还未认证，请先认证");
                        break;
                    }
                    if (treeNum == 0) {
                        showToast("当前您暂无拥有香槟树");
                        break;
                    }
                    if (etInputId.getText().toString().equals("")) {
                        showToast("请输入对方的手机号或用户ID");
                        break;
                    }
                    treeDonationOut();
                }
                break;
        }

    }

    /**
     * type = 1 显示转出 2 显示转入
     *
     * @param type
     */
    private void choose(int type) {
        switch (type) {
            case 1:
                llCanOut.setVisibility(View.VISIBLE);
                llCanIn.setVisibility(View.GONE);
                llOut.setBackgroundResource(R.drawable.btn_login_sure);
                tvOutT.setTextColor(ContextCompat.getColor(activity, R.color.white));
                tvOutB.setTextColor(ContextCompat.getColor(activity, R.color.white));
                llIn.setBackgroundResource(R.drawable.btn_transfer_out);
                tvInT.setTextColor(ContextCompat.getColor(activity, R.color.tv_3));
                tvInB.setTextColor(ContextCompat.getColor(activity, R.color.tv_3));
                break;
            case 2:
                llCanOut.setVisibility(View.GONE);
                llCanIn.setVisibility(View.VISIBLE);
                llIn.setBackgroundResource(R.drawable.btn_login_sure);
                tvInT.setTextColor(ContextCompat.getColor(activity, R.color.white));
                tvInB.setTextColor(ContextCompat.getColor(activity, R.color.white));
                llOut.setBackgroundResource(R.drawable.btn_transfer_out);
                tvOutT.setTextColor(ContextCompat.getColor(activity, R.color.tv_3));
                tvOutB.setTextColor(ContextCompat.getColor(activity, R.color.tv_3));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 11 is handled. A missing result_type falls back to
        // 2, so only an explicit type 1 fills the recipient field with the scanned text.
        if (resultCode == RESULT_OK && requestCode == 11) {
            if (data.getIntExtra("result_type", 2) == 1) {
                etInputId.setText(data.getStringExtra("result_string"));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes price and balance every time the screen returns, for example after the scanner
        // closes.
        price();
    }

    private void price() {
        // The dialog opened here is dismissed in this request's onFinish. The chained user request
        // dismisses it again in its own onFinish without reopening it.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        MyHttpUtils.post(activity, "/now/price", params, new MyHttpCallBack() {

            @Override
            public void onError(String e) {
                showToast("获取价格失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                TreePrice = Tools.FloatToString(json.getString("data"));
                tvInB.setText("现每份" + TreePrice + "元");
                // Chained here so TreePrice is already updated when the balance values are
                // computed. If the price request fails, the user data is not reloaded and the
                // earlier balance stays on screen.
                saveLoginPersonData();
            }


            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    private void saveLoginPersonData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(this));
        MyHttpUtils.post(activity, "/user/get", params, new MyHttpCallBack() {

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
                dataBean = PersonDataBean.objectFromData(result).getData();

                tvOutB.setText("可转出" + dataBean.getTreeNum() + "份");
                tvWalletAddress.setText(dataBean.getLicenseId());

                tvHaveTree.setText("时间树：" + dataBean.getTreeNum() + "份");
                MySharedPreference.save("userLevel", "" + dataBean.getUserLevel(), getApplicationContext());
                // Updates the cap, but text already in the amount field is not checked against the
                // new cap until the field changes again.
                treeNum = Double.valueOf(dataBean.getTreeNum());
                // The balance goes through its string form before becoming a float. With TreePrice
                // "2.00" and treeNum 3.0, "3.0" parses to 3.0, the product is 6.0, and the label
                // shows "6.00".
                float total = Float.valueOf(TreePrice) * Float.valueOf("" + treeNum);
                DecimalFormat df = new DecimalFormat("####0.00");
                tvConvertRmb.setText("折合人民币：" + df.format(total) + "元");

                // Draws a 200 by 200 QR code of the same license ID shown as the wallet address,
                // with the app logo decoded from resources as the overlay.
                Bitmap mBitmap = CodeUtils.createImage(dataBean.getLicenseId(), 200, 200, BitmapFactory.decodeResource(getResources(), R.mipmap.my_logo));
                ivQrCode.setImageBitmap(mBitmap);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the amount field text as realNum after the watcher has capped it. cost is taken from
     * the cost label the watcher last wrote, so the sent cost matches what the user saw. type is
     * fixed at "1".
     */
    private void treeDonationOut() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(this));
        params.put("type", "1");
        params.put("phoneOrId", etInputId.getText().toString());
        params.put("price", TreePrice);
        params.put("realNum", etInputTree.getText().toString());
        params.put("cost", tvCny.getText().toString());


        MyHttpUtils.post(activity, "/treeDonation/out", params, new MyHttpCallBack() {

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
                showToast("转赠成功");
                // The screen closes only after a successful transfer. On failure it stays open
                // with the inputs kept.
                finish();
            }


            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
}
