/*
 * Shows the user agreement screen: it supplies the agreement layout, sets the title, and clears
 * the base class's isCanSlideClose flag before super.onCreate runs, so the flag is already false
 * while the base class sets itself up.
 */
package com.alvatix.jinglingu.activity.login;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;

public class AgreementActivity extends AActivity {

    private static final String TAG = "AgreementActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("用户协议");
    }
}
