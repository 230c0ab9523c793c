/*
 * The shared base of the app's screens. onCreate runs in a fixed order: it sets the layout from
 * setLayout(), binds the views, registers with MyActivityManager and then calls init(), so
 * subclasses can use bound views inside init(). The same class also handles three cross-screen
 * jobs: an edge swipe that closes the screen, one reusable progress dialog, and a permission check
 * whose outcome goes to a RequestPer callback. onDestroy undoes the dialog and the registration.
 */
package com.alvatix.jinglingu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alvatix.jinglingu.utils.MyActivityManager;
import com.alvatix.jinglingu.utils.RequestPer;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the layout, binds the views, registers with MyActivityManager and
 * then calls init(). Screens that leave isCanSlideClose true close on a swipe from the left edge.
 */
public abstract class AActivity extends FragmentActivity {
    /**
     * Request code that onRequestPermissionsResult matches, so results from requests made with
     * other codes are ignored.
     */
    private static final int REQUEST_PERMISSION = 9000;

    /**
     * Read only in dispatchTouchEvent, on every touch, so a subclass may clear it at any time.
     */
    protected boolean isCanSlideClose = true;
    /**
     * Holds the same object as this, for use inside anonymous callbacks in subclasses.
     */
    protected Activity activity;
    private ProgressDialog progressDialog;
    private RequestPer requestPer;
    /**
     * X of an ACTION_DOWN that started at the left edge, or -1 when the current touch did not
     * start there.
     */
    private float downX = -1;
    private float downY;

    public abstract int setLayout();

    public abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before ButterKnife.bind, which looks up the bound views in
        // it.
        setContentView(setLayout());
        ButterKnife.bind(this);
        activity = this;
        MyActivityManager.getInstance().addActivity(this);
        // Runs last, so the views are bound and the screen is registered by the time subclass
        // setup code runs.
        init();
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog before the window goes away avoids a leaked-window error.
        dismissProgressDialog();
        MyActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** The back arrow of the title bar (android:onClick="Onclick"). */
    public void Onclick(View view) {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isCanSlideClose) {
            int width = getWindow().getDecorView().getWidth();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The edge strip is 1/20 of the width: on a 1080 px wide window only downs
                    // with x below 54 are recorded, and any other down resets downX to -1.
                    downX = ev.getX() < width / 20f ? ev.getX() : -1;
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - downX;
                    // Closes only if the touch started at the edge, moved right by more than a
                    // third of the width, and moved more sideways than vertically. For example,
                    // with width 1080, down at (20, 500) and up at (420, 600): dx is 400, which is
                    // more than 360 and more than 100, so the screen finishes.
                    if (downX >= 0 && dx > width / 3f && dx > Math.abs(ev.getY() - downY)) {
                        downX = -1;
                        finish();
                        // Returning true consumes the up event, so no child view treats the swipe
                        // as a click.
                        return true;
                    }
                    // Resets the sentinel so the next gesture must start at the edge again.
                    downX = -1;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog() {
        showProgressDialog("加载中······");
    }

    public void showProgressDialog(String msg) {
        // The dialog is created once and reused, and touches outside it do not close it; each call
        // only replaces the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        // A finishing activity cannot safely show a new window.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setRequestPer(RequestPer requestPer) {
        this.requestPer = requestPer;
    }

    /** Asks for the permissions that are not granted yet; calls RequestPer.isPermission with the outcome. */
    public void RequestPermission(String[] permissions) {
        // At the first permission that is not granted, the whole array is requested and the method
        // returns; the outcome then arrives in onRequestPermissionsResult.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
                return;
            }
        }
        // All permissions were already held, so success is reported at once without a system
        // prompt. If no RequestPer is set, nothing is reported.
        if (requestPer != null) {
            requestPer.isPermission(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION || requestPer == null) {
            return;
        }
        // An empty result array, which Android returns when the request was interrupted, counts as
        // not granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // One denial makes the result false: for example, [GRANTED, DENIED] gives false.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        requestPer.isPermission(granted);
    }
}
