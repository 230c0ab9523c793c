/*
 * Collects three identity photos of a company's legal representative, uploads each one, then
 * submits them together with a business licence image passed in by the launching intent. Tapping
 * an image slot records which slot is active in type and shows one shared chooser popup, whose
 * buttons ask for a permission and then start the camera or the gallery for a result.
 * onActivityResult turns the result into a local path in tmpImage and hands it to upLoadHeadImg,
 * which stores the returned URL in img1, img2 or img3 according to type and shows it in that slot.
 * Submit goes ahead only once all three URLs are set, and a successful post shows a confirmation
 * popup that closes the screen with RESULT_OK.
 */
package com.alvatix.jinglingu.activity.mine.member;

import android.Manifest.permission;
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
import android.view.ViewGroup;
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

public class Enterprise2Activity extends AActivity implements View.OnClickListener {
    /**
     * Request codes for startActivityForResult: PHOTO_ZOOM marks a gallery pick and PHOTO_SHOP a
     * camera capture, and onActivityResult branches on them.
     */
    public final static int PHOTO_ZOOM = 2;
    public final static int PHOTO_SHOP = 4;
    @BindView(R.id.iv_top)
    ImageView ivTop;
    @BindView(R.id.iv_center)
    ImageView ivCenter;
    @BindView(R.id.iv_bottom)
    ImageView ivBottom;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    private PopupWindow popIdImg;
    /**
     * Slot that the next upload fills: "1" is the top image, "2" the center one, "3" the bottom
     * one. It is read when the upload response arrives, not when the upload starts.
     */
    private String type = "";
    /**
     * Server URLs of the uploaded photos; an empty string means that slot has not been uploaded
     * yet, and submit checks for exactly that.
     */
    private String img1 = "";
    private String img2 = "";
    private String img3 = "";
    /**
     * Path of the image to upload; takePhoto replaces it with a timestamped file in the app's
     * external cache before the camera writes there, and onActivityResult then overwrites it with
     * the resolved or compressed path.
     */
    private String tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
    private static final String TAG = "Enterprise2Activity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("企业认证");
    }

    @Override
    public void init() {

    }

    @Override
    public int setLayout() {
        return R.layout.activity_enterprise2;
    }

    /**
     * The three slots share one popup, built on first use and reused, and each tap only changes
     * type and the view the popup is centered over.
     */
    @OnClick({R.id.iv_top, R.id.iv_center, R.id.iv_bottom, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_top:
                type = "1";
                if (popIdImg == null) {
                    initDialogIDImg();
                }
                popIdImg.showAtLocation(ivTop, Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_center:
                type = "2";
                if (popIdImg == null) {
                    initDialogIDImg();
                }
                popIdImg.showAtLocation(ivCenter, Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_bottom:
                type = "3";
                if (popIdImg == null) {
                    initDialogIDImg();
                }
                popIdImg.showAtLocation(ivBottom, Gravity.CENTER, 0, 0);
                break;
            // Slots are checked front, back, then hand-held, so one tap shows at most one toast,
            // naming the first photo still missing.
            case R.id.tv_submit:
                if (img1.equals("")) {
                    showToast("请上传法人身份证正面照");
                } else if (img2.equals("")) {
                    showToast("请上传法人身份证反面照");
                } else if (img3.equals("")) {
                    showToast("请上传法人手持身份证照");
                } else {
                    groupVerify();
                }
                break;
        }
    }

    /**
     * The popup fills the screen over a translucent background; its three buttons are routed to
     * this activity's own onClick.
     */
    private void initDialogIDImg() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_head, null);
        popIdImg = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popIdImg.setFocusable(true);
        popIdImg.setTouchable(true);
        popIdImg.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popIdImg.setOutsideTouchable(true);
        view.findViewById(R.id.tv_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_choose_pic).setOnClickListener(this);
        view.findViewById(R.id.tv_head_cancel).setOnClickListener(this);
    }

    /**
     * Built anew for each successful submission; its confirm button closes it, reports RESULT_OK
     * to the caller and finishes this screen.
     */
    private void initPop() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_put_forward_submit, null);
        final PopupWindow mPop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setTouchable(true);
        mPop.setBackgroundDrawable(new ColorDrawable(0x50888888)); //设置背景透明
        mPop.showAtLocation(tvSubmit, Gravity.CENTER, 0, 0);
        TextView tvTarget = view.findViewById(R.id.tv_title);
        tvTarget.setText("上传成功");
        view.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    /**
     * Handles the chooser popup's buttons: camera, gallery or cancel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo:
                initPic();
                break;
            case R.id.tv_choose_pic:
                initChoose();
                break;
            case R.id.tv_head_cancel:
                popIdImg.dismiss();
                break;
        }

    }

    /**
     * The callback is set before RequestPermission is called; capture starts and the chooser
     * closes only when the camera permission is granted, otherwise the popup stays open.
     */
    private void initPic() {
        String[] per = new String[]{permission.CAMERA};
        setRequestPer(new RequestPer() {

            @Override
            public void isPermission(Boolean connect) {
                if (connect) {
                    //拍照
                    takePhoto();
                    popIdImg.dismiss();
                }
            }
        });
        RequestPermission(per);

    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String imgCacheDir = getExternalCacheDir(activity);
            // A millisecond value of 1234 gives the path <external cache dir>/1234.jpg, so each
            // capture writes a fresh file.
            String name = System.currentTimeMillis() + "";
            tmpImage = imgCacheDir + File.separator + name + ".jpg";
            Uri uri = null;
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
     * Returns null when Context.getExternalCacheDir has no directory to give, for example when
     * shared storage is unavailable.
     */
    public String getExternalCacheDir(Context context) {
        String cacheDirPath = null;
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null)
            cacheDirPath = cacheDir.getPath();
        return cacheDirPath;
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE, and only after it is granted opens the gallery picker for
     * any image type and closes the chooser.
     */
    private void initChoose() {
        String[] per = new String[]{permission.READ_EXTERNAL_STORAGE};
        setRequestPer(new RequestPer() {

            @Override
            public void isPermission(Boolean connect) {
                if (connect) {
                    //从相册获取
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_ZOOM);
                    popIdImg.dismiss();
                }

            }
        });
        RequestPermission(per);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving tmpImage, type and every slot
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_ZOOM) {
                // Gallery result: the returned URI is turned into a file path by Tools before it
                // is uploaded.
                if (data != null) {/* 判断返回的数据是否为空 */
                    Uri uri = data.getData();
                    tmpImage = Tools.getImageAbsolutePath(activity, uri);
                    upLoadHeadImg(tmpImage);
                }
            } else if (requestCode == PHOTO_SHOP) {
                // Camera result: the file takePhoto named in tmpImage is compressed into the cache
                // directory, and the path Tools returns is uploaded.
                String imgCacheDir = getExternalCacheDir(getApplicationContext());
                String compressPath = imgCacheDir + File.separator + ".jpg";
                tmpImage = Tools.compressImage(tmpImage, compressPath, 100);
                upLoadHeadImg(tmpImage);
            }
        }
    }

    /**
     * Posts the file to /file/upload under a progress dialog; onError and onFinish close the
     * dialog, and onError and onFailure both show a toast.
     */
    private void upLoadHeadImg(String filePath) {
        showProgressDialog("正在上传·······");
        MyHttpUtils.RequestImg("/file/upload", filePath, new MyHttpCallBack() {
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
                // The response's "data" field is the image URL; if it is missing, a JSONException
                // is thrown and the slot stays empty.
                JSONObject jo = new JSONObject(result);
                String url = jo.getString("data");
                if (type.equals("1")) {
                    img1 = url;
                    // Glide shows the uploaded image and falls back to the slot's default picture
                    // if loading fails.
                    Glide.with(activity)
                            .load(url)
                            .crossFade()
                            .error(R.mipmap.img_id_zm)
                            .into(ivTop);
                } else if (type.equals("2")) {
                    img2 = url;
                    Glide.with(activity)
                            .load(url)
                            .crossFade()
                            .error(R.mipmap.img_id_fm)
                            .into(ivCenter);
                } else if (type.equals("3")) {
                    img3 = url;
                    Glide.with(activity)
                            .load(url)
                            .crossFade()
                            .error(R.mipmap.img_id_sc)
                            .into(ivBottom);
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the session token, the licence image from the "zzImg" intent extra and the three
     * uploaded URLs to /user/groupVerify.
     */
    private void groupVerify() {
        showProgressDialog("正在提交·······");
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        params.put("licensePic", getIntent().getStringExtra("zzImg"));
        params.put("legalFrontPic", img1);
        params.put("legalBackPic", img2);
        params.put("legalHandPic", img3);
        MyHttpUtils.post(activity, "/user/groupVerify", params, new MyHttpCallBack() {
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
                // Reaching onResponse counts as success; the body is only logged before the
                // confirmation popup appears.
                initPop();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });

    }
}
