/*
 * A static About page; it only sets its title and turns off the edge-swipe close.
 */
package com.alvatix.jinglingu.activity.mine.set;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;

/**
 * About us: a static page on the app and its version.
 */
public class AboutUsActivity extends AActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * The page has nothing to load.
     */
    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This screen does not close on a left-edge swipe.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("关于我们");
    }
}
