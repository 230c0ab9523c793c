/*
 * Shows a name and ID entry form whose submit button stores the preference "again" = "one" and
 * closes the screen, returning RESULT_OK only when it was started with the extra "again" set to
 * "again".
 */
package com.alvatix.jinglingu.activity.mine;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.utils.MySharedPreference;

public class AuthenticationActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_id)
    EditText etId;
    private String again = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        // Read before super.onCreate; getStringExtra gives null when the extra is absent, which
        // the "again".equals(again) check below handles without error.
        again=getIntent().getStringExtra("again");
        super.onCreate(savedInstanceState);
        tvTitle.setText("个人认证");
    }

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_authentication;
    }

    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        // Saved on every submit, whether or not the RESULT_OK branch runs.
        MySharedPreference.save("again","one",getApplicationContext());
        if("again".equals(again)) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
