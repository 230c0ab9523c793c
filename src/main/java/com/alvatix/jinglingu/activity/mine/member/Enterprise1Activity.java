/*
 * Collects a business license image for enterprise verification, uploads it, and passes the
 * returned URL on to the next step. Tapping the image opens a popup offering camera, gallery or
 * cancel, and each choice asks for a permission first, starting the camera or picker only when it
 * is granted. onActivityResult turns the returned image into a file path, and upLoadHeadImg stores
 * the server's URL in zzImg. Submit needs that URL before opening Enterprise2Activity, and when
 * that screen returns RESULT_OK this one finishes too.
 */
package com.alvatix.jinglingu.activity.mine.member;

import android.Manifest;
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
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.RequestPer;
import com.alvatix.jinglingu.utils.Tools;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Enterprise1Activity extends AActivity implements View.OnClickListener {


    @BindView(R.id.tv_submit)
    Button tvSubmit;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_zz)
    ImageView ivZz;


    private PopupWindow popIdImg;
    /**
     * Path of the image to upload. takePhoto replaces it with a fresh cache file before launching
     * the camera, and onActivityResult overwrites it with the picked or compressed file.
     */
    private String tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
    /**
     * Request codes for the gallery pick and the camera capture; 1000 is used separately for
     * Enterprise2Activity.
     */
    public static final int PHOTO_ZOOM = 2;
    public static final int PHOTO_SHOP = 4;


    /**
     * URL from the last successful upload. It stays empty until then, and that empty value is what
     * submit checks for.
     */
    private String zzImg = "";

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
        return R.layout.activity_enterprise_auth;
    }

    @OnClick({R.id.tv_submit, R.id.iv_zz})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_submit:
                // Taps that isFastDoubleClick reports as repeats are ignored.
                if (!ButtonUtils.isFastDoubleClick(activity)){
                    if (zzImg.equals("")) {
                        showToast("请上传营业执照");
                    } else {
                        Intent intent = new Intent(this, Enterprise2Activity.class);
                        intent.putExtra("zzImg",zzImg);
                        startActivityForResult(intent,1000);
                    }
                }
                break;
            case R.id.iv_zz:
                if (popIdImg == null) initDialogIDImg();
                popIdImg.showAtLocation(ivZz, Gravity.CENTER, 0, 0);
                break;
        }
    }

    private void initDialogIDImg() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_head, null);
        popIdImg = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        popIdImg.setFocusable(true);
        popIdImg.setTouchable(true);
        popIdImg.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popIdImg.setOutsideTouchable(true);

        view.findViewById(R.id.tv_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_choose_pic).setOnClickListener(this);
        view.findViewById(R.id.tv_head_cancel).setOnClickListener(this);
    }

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


    private void initPic() {
        final String[] per = {Manifest.permission.CAMERA};
        // On a denial the callback does nothing, so the popup stays open.
        setRequestPer(new RequestPer() {
            @Override
            public void isPermission(Boolean connect) {
                if (connect) {
                    takePhoto();
                    popIdImg.dismiss();
                }

            }
        });
        RequestPermission(per);
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String imgCacheDir = getExternalCacheDir(activity);//存储路径
            // A millisecond timestamp gives each capture its own file in the external cache
            // directory.
            String name = System.currentTimeMillis() + "";//存储文件名称
            tmpImage = imgCacheDir + File.separator + name + ".jpg";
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
     * Returns null when the context has no external cache directory, for example when shared
     * storage is unavailable.
     */
    public String getExternalCacheDir(Context context) {
        String path = null;
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            path = cacheDir.getPath();//获取路径
        }
        return path;
    }

    private void initChoose() {
        final String[] per = {Manifest.permission.READ_EXTERNAL_STORAGE};
        setRequestPer(new RequestPer() {
            @Override
            public void isPermission(Boolean connect) {
                if (connect) {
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

        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_ZOOM) {
                if (data != null) {
                    Uri uri = data.getData();
                    // Tools.getImageAbsolutePath turns the gallery's content URI into a file path
                    // for the upload.
                    tmpImage = Tools.getImageAbsolutePath(activity, uri);
                    upLoadHeadImg(tmpImage);
                }
            } else if (requestCode == PHOTO_SHOP) {
                String imgCacheDir = getExternalCacheDir(getApplicationContext());//存储路径
                // The compressed copy always goes to the same ".jpg" file in the cache directory,
                // so each new capture overwrites the previous one.
                String compressPath = imgCacheDir + File.separator + ".jpg";//存储文件名称
                tmpImage = Tools.compressImage(tmpImage, compressPath, 100);
                upLoadHeadImg(tmpImage);
            } else if (requestCode == 1000) {
                finish();
            }
        }
    }

    private static final String TAG = "Enterprise1Activity";

    private void upLoadHeadImg(String filePath) {
        showProgressDialog("正在上传······");
        // onFinish closes the progress dialog, and onError also closes it directly.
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
                Log.e(TAG, "onResponse: "+result);
                JSONObject jsonObject = new JSONObject(result);
                // getString throws JSONException when the response has no "data" key. Otherwise
                // the value becomes zzImg and is shown in ivZz, with img_id_zm as the error image.
                zzImg = jsonObject.getString("data");
                Glide.with(activity).load(zzImg).crossFade().error(R.mipmap.img_id_zm).into(ivZz);
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }
}
