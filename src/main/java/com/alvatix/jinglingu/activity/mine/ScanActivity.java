/*
 * Opens a ZXing capture fragment styled with the my_camera layout and hands the decoded text back
 * to the screen that started it, then finishes. Success and failure both return RESULT_OK, so
 * callers tell them apart by "result_type": 1 with the decoded text, or 2 with a failure message
 * in "result_string".
 */
package com.alvatix.jinglingu.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class ScanActivity extends AActivity {

    private static final String TAG = "ScanActivity";
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    CaptureFragment mFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        mTvTitle.setText("扫码");

        mFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(mFragment, R.layout.my_camera);
        mFragment.setAnalyzeCallback(analyzeCallback);
        // The fragment fills the R.id.fl container from this activity's layout.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl, mFragment).commit();
    }

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_scan;
    }
    /**
     * 二维码解析回调函数
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Log.e(TAG, "onAnalyzeSuccess: "+result);
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", result);
            resultIntent.putExtras(bundle);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            showToast("解析失败");
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            // A failed decode is still reported as RESULT_OK, and only result_type 2 marks it as a
            // failure.
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "解析失败");
            resultIntent.putExtras(bundle);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    };
}
