/*
 * Lazy fragment that inflates fragment_travel and only logs when its fetch and configure hooks
 * run.
 */
package com.alvatix.jinglingu.fragment;

import android.util.Log;

import com.alvatix.jinglingu.R;

public class NewsFragment extends BaseLazyFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_travel;
    }

    @Override
    public void fetchData() {
        Log.d(">>>","fetchData");
    }

    @Override
    protected void configViews() {
        Log.d(">>>","configViews");
    }
}
