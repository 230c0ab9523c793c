/*
 * Collects three ID-card photos (front, back, and one holding the card), uploads each one as soon
 * as it is picked, and then submits the three returned values for verification. Tapping one of the
 * three image views records which slot is being filled in type and opens a shared chooser popup.
 * The camera or gallery choice requests a permission, launches the matching system activity, and
 * onActivityResult passes the resulting file path to upLoadHeadImg. The upload response is stored
 * in img1, img2 or img3 according to type and shown in the matching view. Submit sends all three
 * once none is empty, and the success popup ends the activity with RESULT_OK.
 */
package com.alvatix.jinglingu.activity.mine.member;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.utils.RequestPer;
import com.alvatix.jinglingu.utils.Tools;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份认证
 */
public class IdentityAuthActivity extends AActivity implements View.OnClickListener {

    private static final String TAG = "IdentityAuthActivity";
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.iv_top)
    ImageView ivTop;
    @BindView(R.id.iv_center)
    ImageView ivCenter;
    @BindView(R.id.iv_bottom)
    ImageView ivBottom;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    /**
     * Chooser popup with camera, gallery and cancel entries; it is built lazily on the first tap
     * and reused for all three slots.
     */
    private PopupWindow popIdImg;
    /**
     * Success popup shown after submission; initPop creates a new one on each successful response.
     */
    private PopupWindow mPop;

    /**
     * Slot being filled: "1" front, "2" back, "3" holding. It is empty until an image view is
     * tapped and is read again when an upload completes to decide where the result goes.
     */
    private String type = "";
    /**
     * Each img field holds the value the server returned for an upload; an empty string means that
     * slot has not been uploaded yet, which blocks submission.
     */
    private String img1 = ""; //正面
    private String img2 = ""; //反面
    private String img3 = ""; //手持

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("身份认证");
    }

    @Override
    public int setLayout() {
        return R.layout.activity_identity_auth;
    }

    @Override
    public void init() {
    }


    @OnClick({R.id.iv_top, R.id.iv_center, R.id.iv_bottom, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_top:
                type = "1";
                // The popup is built only once; later taps reuse it and change only type and the
                // anchor view.
                if (null == popIdImg) {
                    initDialogIDImg();
                }
                popIdImg.showAtLocation(ivTop, Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_center:
                type = "2";
                if (null == popIdImg) {
                    initDialogIDImg();
                }
                popIdImg.showAtLocation(ivCenter, Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_bottom:
                type = "3";
                if (null == popIdImg) {
                    initDialogIDImg();
                }
                popIdImg.showAtLocation(ivBottom, Gravity.CENTER, 0, 0);
                break;
            case R.id.tv_submit:
                // Checks run in the order front, back, holding, so only the first missing photo is
                // reported; the request is sent only when all three hold an uploaded value.
                if (img1.equals("")) {
                    showToast("请上传身份证正面照");
                } else if (img2.equals("")) {
                    showToast("请上传身份证反面照");
                } else if (img3.equals("")) {
                    showToast("请上传手持身份证照");
                } else {
                    idCardVerify();
                }
                break;
        }
    }

    private void initDialogIDImg() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_head, null);
        popIdImg = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        popIdImg.setFocusable(true);
        popIdImg.setTouchable(true);
        // Semi-transparent backdrop, since the popup covers the whole screen.
        popIdImg.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popIdImg.setOutsideTouchable(true);
        // The activity itself handles the three chooser entries in onClick.
        view.findViewById(R.id.tv_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_choose_pic).setOnClickListener(this);
        view.findViewById(R.id.tv_head_cancel).setOnClickListener(this);
    }

    private void initPop() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_put_forward_submit, null);
        mPop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setTouchable(true);
        mPop.setBackgroundDrawable(new ColorDrawable(0x50888888));
        // Shown immediately, anchored to the submit button but centred on the screen.
        mPop.showAtLocation(tvSubmit, Gravity.CENTER, 0, 0);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("上传成功");
        View btn_sure = view.findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming returns RESULT_OK to the caller, which lets RealAuthActivity close as
                // well when it started this screen with request code 1000.
                mPop.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_photo: //拍照
                initPic();
                break;
            case R.id.tv_choose_pic: //从相册选
                initChoose();
                break;
            case R.id.tv_head_cancel: //取消
                // Cancel only hides the popup; type keeps the last tapped slot.
                popIdImg.dismiss();
                break;
        }
    }

    private String tmpImage = "";

    /**
     * 拍照
     */
    private void initPic() {
        String[] per = new String[]{
                Manifest.permission.CAMERA,
        };
        // The callback is registered before the permission request is made. The camera opens and
        // the chooser hides only when the permission is granted, and nothing happens on denial.
        setRequestPer(new RequestPer() {
            @Override
            public void isPermission(Boolean aBoolean) {
                if (aBoolean) {
                    takePhoto();
                    popIdImg.dismiss();
                }
            }
        });
        RequestPermission(per);
    }

    /**
     * Request code for the camera capture; onActivityResult uses it to tell this result apart from
     * PHOTO_ZOOM.
     */
    public final static int PHOTO_SHOP = 0x04;

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo is written to the app's external cache directory, so capture is only attempted
        // when external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String filePath = getExternalCacheDir(activity);
            // Naming by the current time in milliseconds gives each capture its own file. tmpImage
            // remembers the path because, with EXTRA_OUTPUT set, the camera result does not carry
            // it back.
            String filename = System.currentTimeMillis() + ""; //照片名称
            tmpImage = filePath + File.separator + filename + ".jpg"; //照片路径
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), activity.getPackageName() + ".FileProvider", new File(tmpImage));
            } else {
                uri = Uri.fromFile(new File(tmpImage));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, PHOTO_SHOP);
        } else {
            Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the path of the context's external cache directory, or null when the system reports
     * none.
     */
    public String getExternalCacheDir(Context context) {
        String cacheDir = null;
        File file = context.getExternalCacheDir();
        if (file != null) {
            cacheDir = file.getPath();
        }
        return cacheDir;
    }

    /**
     * 系统相册
     */
    private void initChoose() {
        String[] per = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // Same permission pattern as initPic: the picker launches and the chooser closes only
        // after READ_EXTERNAL_STORAGE is granted.
        setRequestPer(new RequestPer() {
            @Override
            public void isPermission(Boolean aBoolean) {
                if (aBoolean) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");//图片类型
                    startActivityForResult(intent, PHOTO_ZOOM);
                    popIdImg.dismiss();
                }
            }
        });
        RequestPermission(per);
    }

    public final static int PHOTO_ZOOM = 0x02;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the slot as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PHOTO_ZOOM) {
                // For a gallery pick the chosen image comes back as a Uri in data, which
                // Tools.getImageAbsolutePath turns into a file path for the upload.
                if (data != null) {
                    Uri uri = data.getData();
                    tmpImage = Tools.getImageAbsolutePath(activity, uri);
                    upLoadHeadImg(tmpImage);
                }
            } else if (requestCode == PHOTO_SHOP) {
                // For a camera capture, the path saved in tmpImage is passed to
                // Tools.compressImage with a target file named ".jpg" in the cache directory, and
                // the path it returns is uploaded.
                String filePath = getExternalCacheDir(getApplicationContext());
                String filename = ".jpg"; //照片名称
                String compressPath = filePath + File.separator + filename; //照片路径
                tmpImage = Tools.compressImage(tmpImage, compressPath, 100);
                upLoadHeadImg(tmpImage);
            }
        }
    }

    /**
     * 上传图片
     */
    private void upLoadHeadImg(String tmpImage) {
        showProgressDialog("正在上传······");
        // Sends the file to /file/upload; the progress dialog is closed in onFinish, and in
        // onError as well.
        MyHttpUtils.RequestImg("/file/upload", tmpImage, new MyHttpCallBack() {
            @Override
            public void onError(String error) {
                showToast("服务器繁忙");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String failure) {
                showToast(failure);
            }

            @Override
            public void onResponse(String response) throws JSONException {
                Log.e(TAG, "onResponse: " + response);
                JSONObject json = new JSONObject(response);
                // The data field of the JSON reply is kept as the stored image's value; a missing
                // field makes getString throw JSONException.
                String data = json.getString("data");

                // type decides the slot. For example, after tapping iv_center type is "2", so the
                // result goes to img2 and is shown in ivCenter, with the back-side placeholder if
                // loading fails.
                if (type.equals("1")) {
                    img1 = data;
                    Glide.with(activity).load(data).crossFade()
                            .error(R.mipmap.img_id_zm).into(ivTop);
                } else if (type.equals("2")) {
                    img2 = data;
                    Glide.with(activity).load(data).crossFade()
                            .error(R.mipmap.img_id_fm).into(ivCenter);
                } else if (type.equals("3")) {
                    img3 = data;
                    Glide.with(activity).load(data).crossFade()
                            .error(R.mipmap.img_id_sc).into(ivBottom);
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 上传身份证照
     */
    private void idCardVerify() {
        showProgressDialog("正在提交······");
        // Sends the session token together with the three uploaded values to /user/cardPicUp.
        Map<String, String> map = new HashMap<>();
        map.put("token", Tools.getToken(activity));
        map.put("frontPic", img1); //正面
        map.put("backPic", img2); //反面
        map.put("handPic", img3); //手持
        MyHttpUtils.post(activity, "/user/cardPicUp", map, new MyHttpCallBack() {
            @Override
            public void onError(String error) {
                showToast("服务器繁忙");
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String failure) {
                showToast(failure);
            }

            @Override
            public void onResponse(String response) throws JSONException {
                Log.e(TAG, "onResponse: " + response);
                // Any successful response opens the success popup; the body is only logged.
                initPop();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
}
