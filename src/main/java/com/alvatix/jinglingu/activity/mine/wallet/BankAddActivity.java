/*
 * Collects bank-card details on a form and binds the card on the server. On start it fills the
 * account-holder name from shared preferences, locks that field, and fetches one page of banks
 * into infoBean. The bank picker popup opens only after that response has arrived, and its confirm
 * button copies the ticked row into chooseBean, which the submit checks require. A successful code
 * request starts a 60-second countdown on the get-code button. A successful bind returns RESULT_OK
 * and finishes, which is the signal ChoiceBankActivity waits for before reloading its card list.
 */
package com.alvatix.jinglingu.activity.mine.wallet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.adapter.BaseRecyclerAdapter;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.BankBean;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.alvatix.jinglingu.utils.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class BankAddActivity extends AActivity implements View.OnClickListener {
    private static final String TAG = "BankAddActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_bank)
    TextView tvBank;
    @BindView(R.id.et_branch_name)
    EditText etBranchName;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_account_again)
    EditText etAccountAgain;
    @BindView(R.id.et_city)
    EditText etCity;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    private PopupWindow mWindow;
    private BankAdapter adapter;
    private BankBean infoBean;
    private BankBean.RowsBean chooseBean = null;
    private MyCount mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate so the value is already in place while the base-class
        // setup runs; tvTitle is only touched after that call returns.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("添加银行卡");
    }

    @Override
    public void init() {
        // The holder name cannot be typed: the field is disabled and unfocusable, so its value
        // comes only from the stored preference below.
        etName.setEnabled(false);
        etName.setFocusable(false);
        etName.setFocusableInTouchMode(false);
        etName.requestFocus();

        // With no stored "name" the field stays empty, and the submit checks then always stop at
        // the holder-name toast.
        etName.setText(MySharedPreference.get("name", "", activity));

        // Loaded once per activity; the picker shows whatever rows this single request returns.
        bankBindList();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_bank_add;
    }

    @OnClick({R.id.ll_choose_bank, R.id.tv_get_code, R.id.btn_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_choose_bank:
                // bank list not loaded yet
                if (infoBean == null) {
                    break;
                }
                // The popup and its adapter are built once and reused, so the tick mark on a bank
                // survives closing and reopening the picker.
                if (mWindow == null) {
                    initPopWindow();
                }
                // mLlChooseBank only supplies the window token here; the popup is full screen and
                // centred.
                mWindow.showAtLocation(mLlChooseBank, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_get_code:
                // Only the length is checked, not the characters: a 10-character entry such as
                // "1380013800" gets the format toast, while any 11 characters pass.
                if (etMobile.getText().toString().equals("")) {
                    showToast("请输入手机号");
                } else if (etMobile.getText().toString().length() != 11) {
                    showToast("手机号格式错误");
                } else {
                    bankBindSendMessage();
                }
                break;
            // Checks run top to bottom and only the first failing field shows a toast. The two
            // card numbers are compared as exact strings, so "6222 01" and "622201" count as
            // different.
            case R.id.btn_sure:
                if (chooseBean == null) {
                    showToast("请选择银行");
                } else if (etBranchName.getText().toString().equals("")) {
                    showToast("请填写开户支行名称");
                } else if (etName.getText().toString().equals("")) {
                    showToast("请填写开户姓名");
                } else if (etAccount.getText().toString().equals("")) {
                    showToast("请填写银行卡号");
                } else if (etAccountAgain.getText().toString().equals("")) {
                    showToast("请填写确认银行卡号");
                } else if (!etAccount.getText().toString().equals(etAccountAgain.getText().toString())) {
                    showToast("银行卡号不一致");
                } else if (etCity.getText().toString().equals("")) {
                    showToast("请填写开户城市");
                } else if (etMobile.getText().toString().equals("")) {
                    showToast("请填写手机号");
                } else if (etMobile.getText().toString().length() != 11) {
                    showToast("手机号格式错误");
                } else if (etCode.getText().toString().equals("")) {
                    showToast("请填写验证码");
                } else {
                    bankBindCreate();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Takes the first row whose choose flag is set; the adapter's click handler keeps
                // at most one flag set.
                for (int i = 0; i < adapter.getAllData().size(); i++) {
                    if (adapter.getAllData().get(i).isChoose()) {
                        chooseBean = adapter.getAllData().get(i);
                        break;
                    }
                }
                // chooseBean is only assigned, never cleared, so if nothing is ticked it keeps any
                // earlier pick.
                if (chooseBean == null) {
                    tvBank.setHint("请选择");
                } else {
                    tvBank.setText(chooseBean.getName());
                }
                mWindow.dismiss();
                break;
            case R.id.tv_cancel:
                mWindow.dismiss();
                break;
        }
    }

    /**
     * 选择银行
     */
    private void initPopWindow() {
        View view = getLayoutInflater().inflate(R.layout.pop_choose_bank, null);
        mWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Touchable and focusable so the list receives taps and the window takes key events while
        // shown.
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable(25000000));
        initPopView(view);
    }

    private void initPopView(View view) {
        RecyclerView popRv = view.findViewById(R.id.rv);
        popRv.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new BankAdapter(activity);
        popRv.setAdapter(adapter);
        // infoBean is non-null here because the click handler returns early until the bank list
        // has loaded; rows are handed to the adapter only this once.
        adapter.setDatas(infoBean.getRows());

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    @BindView(R.id.ll_choose_bank)
    LinearLayout mLlChooseBank;

    /**
     * Single-choice bank list whose selection lives in each RowsBean's choose flag rather than in
     * the adapter, which is why the confirm handler reads it back by scanning the data.
     */
    public class BankAdapter extends BaseRecyclerAdapter<BankBean.RowsBean, BankAdapter.BankHolder> {

        public BankAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public BankHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_bank_info, parent, false);
            return new BankHolder(view);
        }

        @Override
        public void onBind(BankHolder viewHolder, final int realPosition, final BankBean.RowsBean data) {
            viewHolder.tvBank.setText(data.getName());
            if (data.isChoose()) {
                viewHolder.iv.setImageResource(R.mipmap.icon_choose_s);
            } else {
                viewHolder.iv.setImageResource(R.mipmap.icon_choose_n);
            }
            // Re-attached on every bind so a recycled holder acts on the row it currently shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear every flag, then set the tapped one; notifyDataSetChanged rebinds all
                    // rows so exactly one check icon is drawn.
                    for (int i = 0; i < getAllData().size(); i++) {
                        getAllData().get(i).setChoose(false);
                    }
                    data.setChoose(true);
                    notifyDataSetChanged();
                }
            });
        }

        class BankHolder extends RecyclerView.ViewHolder {

            TextView tvBank;
            ImageView iv;

            public BankHolder(View itemView) {
                super(itemView);
                tvBank = itemView.findViewById(R.id.tv_bank);
                iv = itemView.findViewById(R.id.iv);
            }
        }
    }

    // 发送验证码
    private void bankBindSendMessage() {
        // Only the phone number is sent; the code typed later is checked by the server during the
        // bind request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", etMobile.getText().toString());
        MyHttpUtils.post(activity, "/bankBind/sendMessage", params, new MyHttpCallBack() {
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
                // 启动倒计时
                if (mCount != null) mCount.cancel();
                mCount = new MyCount(60000, 1000);
                mCount.start();
                showToast("验证码已发送");
            }

            @Override
            public void onFinish() {
            }
        });
    }

    // 银行列表
    private void bankBindList() {
        Map<String, String> params = new HashMap<String, String>();
        // A fixed first page of 20; this screen never asks for further pages.
        params.put("pageNo", "1");
        params.put("pageSize", "20");
        MyHttpUtils.post(activity, "/bank/list", params, new MyHttpCallBack() {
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
                // Once set, the bank picker becomes usable.
                infoBean = BankBean.objectFromData(result);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    // 银行卡绑定
    private void bankBindCreate() {
        // Dismissed in onFinish; onError also dismisses it directly.
        showProgressDialog("加载中······");
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Tools.getToken(activity));
        // The numeric id is turned into a string because every parameter is a String.
        params.put("bankId", chooseBean.getId() + "");
        params.put("bankBranch", etBranchName.getText().toString());
        params.put("name", etName.getText().toString());
        // Validation has already made this equal to etAccount, so either field gives the same
        // number.
        params.put("bankAccount", etAccountAgain.getText().toString());
        params.put("city", etCity.getText().toString());
        params.put("phone", etMobile.getText().toString());
        params.put("code", etCode.getText().toString());
        MyHttpUtils.post(activity, "/bankBind/create", params, new MyHttpCallBack() {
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
                showToast("绑定成功");
                // RESULT_OK is what makes ChoiceBankActivity reset to page 1 and reload its list.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 定义一个倒计时的内部类
     */
    private class MyCount extends CountDownTimer {
        /**
         * millisInFuture is the total run time and countDownInterval the spacing between onTick
         * calls, both in milliseconds.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the button at the end of the countdown so another code can be requested.
            tvGetCode.setText("重新获取");
            tvGetCode.setEnabled(true);
            tvGetCode.setTextColor(ContextCompat.getColor(BankAddActivity.this, R.color.bg_normal));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division truncates, so 59 990 ms remaining shows "重新获取59s" and 999 ms shows
            // "重新获取0s".
            tvGetCode.setText("重新获取" + millisUntilFinished / 1000 + "s");
            // Disabled while counting so the user cannot send another code request before the
            // timer ends.
            tvGetCode.setEnabled(false);
            tvGetCode.setTextColor(Color.GRAY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no tick tries to update tvGetCode after the activity is gone.
        if (mCount != null) {
            mCount.cancel();
        }
    }
}
