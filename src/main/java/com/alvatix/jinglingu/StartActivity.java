/*
 * Shows a full-screen splash for three seconds, then opens the login screen when no token is
 * stored or the main screen otherwise, and finishes itself so Back cannot return to it.
 */
package com.alvatix.jinglingu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.alvatix.jinglingu.activity.login.LoginActivity;
import com.alvatix.jinglingu.utils.MySharedPreference;

public class StartActivity extends AActivity {
    /**
     * A Handler built with no Looper binds to the creating thread's looper, so the delayed task
     * runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void init() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                String token = MySharedPreference.get("token", "", getApplicationContext());
                // An empty string, also the default when the key is absent, counts as logged out.
                if (token.equals("")){
                    intent = new Intent(StartActivity.this, LoginActivity.class);
                }else{
                    intent = new Intent(StartActivity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the 3 s pass opens nothing.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_start;
    }
}
