/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday, and the status of
 * identity and company verification. Each onResume fetches the profile from "/user/get", fills the
 * views and stores it in dataBean. Each edit goes through changePersonalData, which posts the
 * token plus one key/value pair to "/user/modifyInfo". An avatar change runs camera or gallery,
 * then onActivityResult, then upLoadHeadImg, and finally changePersonalData("headPic", url). The
 * two popups are built on first tap and reused, so the state in them, such as sexId, carries over
 * between openings.
 */
package com.alvatix.jinglingu.activity.mine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.addapp.pickers.picker.DatePicker;

import com.bumptech.glide.Glide;
import com.alvatix.jinglingu.AActivity;
import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.activity.mine.member.Enterprise1Activity;
import com.alvatix.jinglingu.activity.mine.member.Enterprise3Activity;
import com.alvatix.jinglingu.activity.mine.member.RealAuthActivity;
import com.alvatix.jinglingu.config.MyHttpCallBack;
import com.alvatix.jinglingu.config.MyHttpUtils;
import com.alvatix.jinglingu.entity.PersonDataBean;
import com.alvatix.jinglingu.utils.ButtonUtils;
import com.alvatix.jinglingu.utils.RequestPer;
import com.alvatix.jinglingu.utils.Tools;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two click paths exist: views bound in the layout go through the annotated onViewClicked, while
 * rows inside the two popups are wired by hand to onClick through View.OnClickListener.
 */
public class PersonalDataActivity extends AActivity implements View.OnClickListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_head)
    RelativeLayout mRlHead;
    @BindView(R.id.rl_sex)
    RelativeLayout mRlSex;
    private static final String TAG = "PersonalDataActivity";
    @BindView(R.id.iv_head)
    CircleImageView ivHead;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;
    @BindView(R.id.tv_auth)
    TextView tvAuth;
    @BindView(R.id.tv_company)
    TextView tvCompany;
    @BindView(R.id.et_nick)
    EditText etNick;
    @BindView(R.id.rl_company)
    RelativeLayout mRlCompany;
    private PopupWindow popHead;
    private PopupWindow popSex;
    private ImageView ivSexBoy, ivSexGirl;
    private String sexId = "";
    /**
     * Null until the first "/user/get" response arrives, and replaced on every later one. The auth
     * and company rows do nothing while it is null.
     */
    private PersonDataBean.DataBean dataBean;

    /**
     * Request codes that onActivityResult matches: PHOTO_ZOOM for a gallery pick and PHOTO_SHOP
     * for a camera capture.
     */
    public static final int PHOTO_ZOOM = 2;
    public static final int PHOTO_SHOP = 4;
    /**
     * takePhoto replaces this default with a file in the app's external cache named by the current
     * millis. onActivityResult then replaces it with the resolved or compressed file that gets
     * uploaded.
     */
    private String tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        isCanSlideClose = false;
        super.onCreate(savedInstanceState);
        tvTitle.setText("个人信息");
        // The camera's file survives the system recreating this screen while the camera is in front.
        if (savedInstanceState != null) tmpImage = savedInstanceState.getString("tmpImage", tmpImage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tmpImage", tmpImage);
    }

    @Override
    public void init() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the camera or gallery opens, and sends the nickname
        // even if unchanged. An empty field is never sent, so the nickname cannot be cleared from
        // this screen. Nickname saves show no success toast.
        if (!etNick.getText().toString().equals("")) {
            changePersonalData("nickName", etNick.getText().toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume shows fresh verification status after returning from the auth,
        // company or phone screens. It also runs after an avatar result, alongside the upload.
        getLoginPersonData();
    }

    @Override
    public int setLayout() {
        return R.layout.activity_personal_data;
    }

    @OnClick({R.id.iv_head, R.id.rl_auth, R.id.rl_company, R.id.rl_sex, R.id.rl_birthday, R.id.rl_phone})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_head:
                // The popup is built on first tap and reused afterwards.
                if (popHead == null) {
                    initDialogHead();
                }
                popHead.showAtLocation(mRlHead, Gravity.CENTER, 0, 0);
                break;
            case R.id.rl_auth:
                    // Nothing happens until the profile has loaded, and repeated fast taps are
                    // filtered out.
                    if (dataBean != null && !ButtonUtils.isFastDoubleClick(this)) {
                        // Status 0 or 1 counts as not started and opens RealAuthActivity. Any
                        // other status (2 under review, 3 verified, 4 failed, going by the labels
                        // set in getLoginPersonData) opens the detail screen with the stored data,
                        // passing the status as a string.
                        if (dataBean.getIdcardStatus() != 0 && dataBean.getIdcardStatus() != 1) {
                            Intent intent=new Intent(this,AuthDetailActivity.class);
                            intent.putExtra("idCardStatus",""+dataBean.getIdcardStatus());
                            intent.putExtra("name",dataBean.getName());
                            intent.putExtra("idCard",dataBean.getIdCard());
                            intent.putExtra("frontPic",""+dataBean.getFrontPic());
                            intent.putExtra("backPic",dataBean.getBackPic());
                            intent.putExtra("handPic",dataBean.getHandPic());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, RealAuthActivity.class);
                            startActivity(intent);
                        }
                    }

                break;
            case R.id.rl_company:
                    if (dataBean != null && !ButtonUtils.isFastDoubleClick(activity)) {
                        // Same split as the identity row: group status 0 or 1 starts enterprise
                        // verification, and any other value opens Enterprise3Activity with the
                        // stored licence and legal-person images.
                        if (dataBean.getGroupStatus() != 0 && dataBean.getGroupStatus() != 1) {
                            Intent intent=new Intent(this,Enterprise3Activity.class);
                            intent.putExtra("groupStatus",""+dataBean.getGroupStatus());
                            intent.putExtra("licensePic",dataBean.getLicensePic());
                            intent.putExtra("legalFrontPic",dataBean.getLegalFrontPic());
                            intent.putExtra("legalBackPic",dataBean.getLegalBackPic());
                            intent.putExtra("legalHandPic",dataBean.getLegalHandPic());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, Enterprise1Activity.class);
                            startActivity(intent);
                        }
                    }

                break;
            case R.id.rl_sex:
                if (popSex == null) {
                    initDialogSex();
                }
                popSex.showAtLocation(mRlSex, Gravity.CENTER, 0, 0);
                break;
            case R.id.rl_birthday:
                // A new picker is built on every tap, so it always opens on today's date.
                initSelectTime();
                break;
            case R.id.rl_phone:
                Intent intent = new Intent(this, ChangePhoneOne.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取用户数据
     */
    private void getLoginPersonData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(this));
        MyHttpUtils.post(activity, "/user/get", params, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                showToast("用户信息获取失败");
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);
                // The whole profile is replaced. If the response has no data object, the lines
                // below will fail on dataBean.
                dataBean = PersonDataBean.objectFromData(result).getData();
                Glide.with(activity).load(dataBean.getHeadPic()).error(R.mipmap.icon_load_fail).into(ivHead);
                // An empty nickname only sets the hint and leaves the text empty, so onPause will
                // not send it back.
                if (dataBean.getNickName() == null || dataBean.getNickName().equals("")) {
                    etNick.setHint("未设置");
                } else {
                    etNick.setText(dataBean.getNickName());
                }
                // 0 means not set and shows empty text. 1 shows male and any other value shows
                // female. sexId is only written for a non-zero value, so a value of 0 keeps
                // whatever sexId already held.
                if (dataBean.getSex() == 0) {
                    tvSex.setText("");
                } else {
                    tvSex.setText(dataBean.getSex()==1?"男":"女");
                    sexId = "" + dataBean.getSex();
                }
                // birth is in epoch milliseconds, with 0 meaning unset. It is formatted in the
                // device time zone: 946684800000L, midnight UTC on the first day of 2000, shows as
                // "2000/01/01" at UTC+8.
                if (dataBean.getBirth()==0L){
                    tvBirthday.setText("未设置");
                }else {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
                    tvBirthday.setText(df.format(new Date(dataBean.getBirth())));
                }
                int idCardStatus = dataBean.getIdcardStatus();
                // 0 and 1 share the not-verified label. A status outside 0 to 4 leaves the
                // previous text and colour in place.
                if (idCardStatus == 1 || idCardStatus == 0) {
                    tvAuth.setText("未认证");
                    tvAuth.setTextColor(ContextCompat.getColor(activity, R.color.tv_9));
                } else if (idCardStatus == 2){
                    tvAuth.setText("审核中");
                    tvAuth.setTextColor(ContextCompat.getColor(activity, R.color.orange));
                } else if (idCardStatus == 3) {
                    tvAuth.setText("已认证");
                    tvAuth.setTextColor(ContextCompat.getColor(activity, R.color.bg_normal));
                } else if (idCardStatus == 4) {
                    tvAuth.setText("认证失败");
                    tvAuth.setTextColor(ContextCompat.getColor(activity, R.color.orange));
                }
                int groupStatus = dataBean.getGroupStatus();
                // Same mapping as the identity status, applied to company verification.
                if (groupStatus == 1 || groupStatus == 0) {
                    tvCompany.setText("未认证");
                    tvCompany.setTextColor(ContextCompat.getColor(activity, R.color.tv_9));
                } else if (groupStatus == 2){
                    tvCompany.setText("审核中");
                    tvCompany.setTextColor(ContextCompat.getColor(activity, R.color.orange));
                } else if (groupStatus == 3) {
                    tvCompany.setText("已认证");
                    tvCompany.setTextColor(ContextCompat.getColor(activity, R.color.bg_normal));
                } else if (groupStatus == 4) {
                    tvCompany.setText("认证失败");
                    tvCompany.setTextColor(ContextCompat.getColor(activity, R.color.orange));
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 选择头像
     */
    private void initDialogHead() {
        // The popup fills the screen over a translucent black backdrop (ARGB alpha 0x30). It takes
        // focus and closes on an outside touch, and its three items route to onClick.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_head, null);
        popHead = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        popHead.setFocusable(true);
        popHead.setTouchable(true);
        popHead.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popHead.setOutsideTouchable(true);
        view.findViewById(R.id.tv_photo).setOnClickListener(this);
        view.findViewById(R.id.tv_choose_pic).setOnClickListener(this);
        view.findViewById(R.id.tv_head_cancel).setOnClickListener(this);
    }

    /**
     * 选择性别
     */
    private void initDialogSex() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_sex, null);
        popSex = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        popSex.setFocusable(true);
        popSex.setTouchable(true);
        popSex.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popSex.setOutsideTouchable(true);
        // These two icons exist only after this runs. They are touched only from rows inside this
        // popup, so they are always set by then.
        ivSexBoy = view.findViewById(R.id.iv_boy);
        ivSexGirl = view.findViewById(R.id.iv_girl);
        view.findViewById(R.id.rl_boy).setOnClickListener(this);
        view.findViewById(R.id.rl_girl).setOnClickListener(this);
        view.findViewById(R.id.tv_sex_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    /**
     * 更改生日
     */
    private void initSelectTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Today's date is split into year, month and day to preselect the wheel. Integer.valueOf
        // drops zero padding, so "05" becomes 5.
        String[] times = df.format(new Date()).split("-");
        DatePicker picker = new DatePicker(this);
        picker.setCanLoop(false);       //禁用循环
        picker.setWheelModeEnable(true);
        picker.setTopPadding(15);
        picker.setRangeStart(1979, 1, 1);//区间
        picker.setRangeEnd(2099, 12, 30);
        picker.setSelectedItem(Integer.valueOf(times[0]), Integer.valueOf(times[1]), Integer.valueOf(times[2]));
        picker.setWeightEnable(true);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The label is updated before the request is sent, using slashes to match the
                // loaded format, while the server gets the dash form. A failed request leaves the
                // new label showing.
                String birthday=year + "/" + month + "/" + day;
                tvBirthday.setText(birthday);
                String time=year + "-" + month + "-" + day;
                changePersonalData("birth", time);
            }
        });
        picker.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The sex popup is not closed here. Only a successful "sex" update closes it, so with
            // no choice made, or on a failed request, it stays open.
            case R.id.tv_sure:          //设置性别
                // sexId is the stored sex, or "" while none is stored or chosen; a choice makes it
                // "1" or "2". It survives dismissal because the popup is reused, so a later open
                // keeps the previous choice.
                tvSex.setText(sexId.equals("") ? "未填写" : (sexId.equals("1") ? "男" : "女"));
                if (!sexId.equals("")) {
                    changePersonalData("sex", sexId);
                }

                break;
            //相机
            case R.id.tv_photo:
                initPic();
                break;
            //相册
            case R.id.tv_choose_pic:
                initChoose();
                break;
            case R.id.tv_head_cancel:
                popHead.dismiss();
                break;
            case R.id.rl_boy:
                sexId = "1";
                ivSexBoy.setImageResource(R.mipmap.icon_choose_s);
                ivSexGirl.setImageResource(R.mipmap.icon_price_n);
                break;
            case R.id.rl_girl:
                sexId = "2";
                ivSexBoy.setImageResource(R.mipmap.icon_price_n);
                ivSexGirl.setImageResource(R.mipmap.icon_choose_s);
                break;
            case R.id.tv_sex_cancel:
                popSex.dismiss();
                break;
        }
    }

    /**
     * 修改用户信息
     */
    private void changePersonalData(final String key, final String value) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Tools.getToken(activity));
        params.put(key, value);
        MyHttpUtils.post(activity, "/user/modifyInfo", params, new MyHttpCallBack() {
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
                if (key.equals("sex")) {
                    popSex.dismiss();
                }else if (key.equals("headPic")){
                    Glide.with(activity).load(value).error(R.mipmap.icon_load_fail).into(ivHead);
                }
                if (!key.contains("nickName")) {
                    showToast("设置成功");
                }
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 上传头像
     */
    private void upLoadHeadImg(String filePath) {
        // The dialog stays up through the upload and the follow-up modifyInfo call. It is closed
        // by that call's onFinish, or here in onError and onFailure.
        showProgressDialog("正在修改······");
        // The "data" string of the upload response is taken as the image URL and passed straight
        // to changePersonalData. A response without it throws JSONException out of onResponse.
        MyHttpUtils.RequestImg("/file/upload", filePath, new MyHttpCallBack() {
            @Override
            public void onError(String e) {
                dismissProgressDialog();
            }

            @Override
            public void onFailure(String e) {
                showToast(e);
                dismissProgressDialog();
            }

            @Override
            public void onResponse(String result) throws JSONException {
                Log.e(TAG, "onResponse: " + result);
                String url=new JSONObject(result).getString("data");
                changePersonalData("headPic", url);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 获取缓存目录
     */
    public String getExternalCacheDir(Context context) {
        // Returns the app's external cache path, or null when Context.getExternalCacheDir returns
        // null, for example when shared storage is unavailable.
        String cacheDir=null;
        File file=context.getExternalCacheDir();
        if (file!=null){
            cacheDir=file.getPath();
        }
        return cacheDir;
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String cachePath = getExternalCacheDir(activity);
            // Naming the file after the current millis gives each capture its own file.
            String imgName = System.currentTimeMillis() + "";
            tmpImage = cachePath + File.separator + imgName + ".jpg";
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getApplicationContext(), activity.getPackageName() + ".FileProvider", new File(tmpImage));
            } else {
                uri = Uri.fromFile(new File(tmpImage));
            }
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // With EXTRA_OUTPUT set, the camera writes to that file and its result intent may
            // carry no data. onActivityResult therefore relies on tmpImage, which is why
            // onSaveInstanceState keeps it.
            startActivityForResult(camera, PHOTO_SHOP);
        } else {
            Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 动态申请拍照权限
     */
    private void initPic() {
        String[] per = new String[] {Manifest.permission.CAMERA};
        // The callback must be registered before RequestPermission is called, and each call
        // replaces the previous one. The camera opens and the popup closes only when the grant
        // result is true. On denial the popup stays open.
        setRequestPer(new RequestPer() {
            @Override
            public void isPermission(Boolean connect) {
                if (connect) {
                    takePhoto();
                    popHead.dismiss();
                }
            }
        });
        RequestPermission(per);
    }

    /**
     * 动态申请读取存储权限
     */
    private void initChoose() {
        String[] per = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Same pattern as initPic, with read-storage permission gating the gallery picker.
        setRequestPer(new RequestPer() {
            @Override
            public void isPermission(Boolean connect) {
                if (connect) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_ZOOM);
                    popHead.dismiss();
                }
            }
        });
        RequestPermission(per);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the avatar stays as it was.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case PHOTO_ZOOM:
                    if (data!=null){
                        Uri uri=data.getData();
                        String cachePath=getExternalCacheDir(getApplicationContext());
                        // The target name is just ".jpg" in the cache directory, so every pick and
                        // every capture writes over the same file.
                        String corpImage=cachePath+File.separator+".jpg";
                        // The path returned by Tools.getImageAbsolutePath for the picked URI
                        // becomes tmpImage and is what gets uploaded.
                        tmpImage= Tools.getImageAbsolutePath(activity,uri,corpImage);
                        upLoadHeadImg(tmpImage);
                    }
                    break;
                case PHOTO_SHOP:
                    String cachePath=getExternalCacheDir(getApplicationContext());
                    String corpImage=cachePath+File.separator+".jpg";
                    // The camera file is passed through Tools.compressImage with corpImage as the
                    // target and 100 as the last argument. The returned path is then uploaded.
                    tmpImage=Tools.compressImage(tmpImage,corpImage,100);
                    upLoadHeadImg(tmpImage);
                    break;
            }
        }
    }
}
