/*
 * A bank-card top-up form that shows the amount of the row passed in as "rowsBean" and loads banks
 * from "/bank/list" into infoBean. The user picks one bank in a full-screen popup and types the
 * payer name and account. Next validates those three inputs and forwards them with the row to
 * SureBuyActivity under request code 1000. When that screen returns OK, this one sets OK and
 * finishes, which lets RechargeActivity close in turn. The popup is built lazily from infoBean on
 * first open, so the bank list must have arrived first; chooseBean is set only by the popup's
 * confirm button.
 */
package com.alvatix.jinglingu.activity.mine.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.alvatix.jinglingu.entity.RechargeBean;
import com.alvatix.jinglingu.utils.ButtonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RechargeInfoActivity extends AActivity implements View.OnClickListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_recharge_num)
    TextView tvRechargeNum;
    @BindView(R.id.ll_bank)
    LinearLayout mLlBank;
    @BindView(R.id.tv_bank)
    TextView tvBank;
    @BindView(R.id.et_person)
    EditText etPerson;
    @BindView(R.id.et_account)
    EditText etAccount;
    private RechargeBean.RowsBean rowsBean;
    private PopupWindow mWindow;
    private RecyclerView popRv;
    private BankAdapter adapter;
    /**
     * Null until the bank list response arrives; opening the popup is refused while it is null or
     * reports a total of 0.
     */
    private BankBean infoBean;
    private static final String TAG = "RechargeInfoActivity";
    /**
     * Null until the popup is confirmed with a row marked. Once set, it is never reset to null.
     */
    private BankBean.RowsBean chooseBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        // Read before super.onCreate, ahead of its use in init().
        rowsBean = (RechargeBean.RowsBean) getIntent().getSerializableExtra("rowsBean");
        super.onCreate(savedInstanceState);
        tvTitle.setText("充值信息");
    }

    @Override
    public void init() {
        bankBindList();
        // For example, a cost of 100 is shown as "100元".
        tvRechargeNum.setText(rowsBean.getCost() + "元");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_recharge_info;
    }

    @OnClick({R.id.btn_next, R.id.ll_bank})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                if (!ButtonUtils.isFastDoubleClick(activity)) {
                    if (chooseBean == null) {
                        showToast("请选择银行");
                        return;
                    }
                    // Only an exactly empty field is rejected; the text is not trimmed.
                    if (etPerson.getText().toString().equals("")) {
                        showToast("请输入付款人姓名");
                        return;
                    }
                    if (etAccount.getText().toString().equals("")) {
                        showToast("请输入账号");
                        return;
                    }
                    Intent intent = new Intent(this, SureBuyActivity.class);
                    intent.putExtra("recharge", rowsBean);
                    intent.putExtra("bankInfo", chooseBean);
                    intent.putExtra("account", etAccount.getText().toString());
                    intent.putExtra("name", etPerson.getText().toString());
                    // The request code 1000 is matched in onActivityResult.
                    startActivityForResult(intent, 1000);
                }
                break;
            case R.id.ll_bank:
                // Refuses to open while the list has not arrived yet, and also when the server
                // reports no banks.
                if (infoBean == null || infoBean.getTotal() == 0) {
                    showToast("无银行信息");
                    return;
                }
                // The popup is built once and reused, so the rows and their marks persist between
                // openings.
                if (mWindow == null) {
                    initPopWindow();
                }
                mWindow.showAtLocation(mLlBank, Gravity.CENTER, 0, 0);
                break;
        }
    }

    private void initPopWindow() {
        View view = getLayoutInflater().inflate(R.layout.pop_choose_bank, null);
        // It covers the whole screen. Being focusable and outside-touchable, with a background
        // drawable set, lets it take input while shown.
        mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setOutsideTouchable(true);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setBackgroundDrawable(new ColorDrawable(25000000));
        // Reads infoBean's rows, which is why it is reached only after the check in onViewClicked.
        initPopView(view);
    }

    /**
     * 开户银行
     */
    private void bankBindList() {
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", 1 + "");
        // Only the first 20 banks are requested.
        params.put("pageSize", 20 + "");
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
            public void onResponse(String data) throws JSONException {
                Log.e(TAG, "onResponse: " + data);
                infoBean = BankBean.objectFromData(data);

            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void initPopView(View view) {
        popRv = view.findViewById(R.id.rv);
        popRv.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new BankAdapter(activity);
        popRv.setAdapter(adapter);
        // The selection is kept on the row objects themselves through their choose flag, not in
        // the adapter.
        adapter.setDatas(infoBean.getRows());

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // chooseBean is not cleared first, so confirming with no row marked keeps any
                // earlier choice.
                for (int i = 0; i < adapter.getAllData().size(); i++) {
                    if (adapter.getAllData().get(i).isChoose()) {
                        chooseBean = adapter.getAllData().get(i);
                        break;
                    }
                }
                if (chooseBean == null) {
                    // Only the hint changes here; any bank name shown earlier stays.
                    tvBank.setHint("请选择");
                } else {
                    tvBank.setText(chooseBean.getName());
                }
                mWindow.dismiss();
                break;
            case R.id.tv_cancel:
                // Cancel only hides the popup. Marks made inside it remain on the rows and are
                // picked up by the next confirm.
                mWindow.dismiss();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (requestCode == 1000){
                // Passes the OK result back to RechargeActivity, which is waiting on request 1001
                // and then closes too.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * A single-choice bank list in which each row shows its name and a chosen or unchosen icon
     * taken from the row's choose flag.
     */
    public class BankAdapter extends BaseRecyclerAdapter<BankBean.RowsBean, BankAdapter.BankHolder> {

        public BankAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public BankAdapter.BankHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_bank_info, parent, false);
            return new BankHolder(view);
        }

        @Override
        public void onBind(BankAdapter.BankHolder viewHolder, int realPosition, final BankBean.RowsBean data) {
            viewHolder.tvBank.setText(data.getName());
            if (data.isChoose()) {
                viewHolder.iv.setImageResource(R.mipmap.icon_choose_s);
            } else {
                viewHolder.iv.setImageResource(R.mipmap.icon_choose_n);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every row's flag before marking the tapped one, so at most one row is
                    // chosen. The whole list is then redrawn to update the icons.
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
}
