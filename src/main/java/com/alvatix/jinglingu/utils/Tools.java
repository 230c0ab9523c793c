package com.alvatix.jinglingu.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

public class Tools {

    public static String getToken(Context context) {
        return MySharedPreference.get("token", "", context);
    }

    public static String getUserLevel(Context context) {
        return MySharedPreference.get("userLevel", "", context);
    }

    /** A number as plain digits with two decimals, such as "12.50"; text that is no number stays as it is. */
    public static String FloatToString(String number) {
        try {
            return new BigDecimal(number.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return number;
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The file path of a picked image; content that has no file is copied into the cache first. */
    public static String getImageAbsolutePath(Activity context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return getImageAbsolutePath(context, uri, new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg").getPath());
    }

    /** Copies a picked image to targetPath and answers that path, or null when it can't be read. */
    public static String getImageAbsolutePath(Activity context, Uri uri, String targetPath) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(targetPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return targetPath;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes srcPath as a JPEG of the given quality to destPath and answers destPath; srcPath when it is no image. */
    public static String compressImage(String srcPath, String destPath, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return srcPath;
        }
        try (OutputStream out = new FileOutputStream(destPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            return destPath;
        } catch (IOException e) {
            e.printStackTrace();
            return srcPath;
        }
    }

    /**
     * Hands the server's WeChat pay parameters to the WeChat app; its answer reaches WXPayEntryActivity.
     * Without the WeChat app nothing is paid, and WXPay says so ("1").
     */
    public static void app_wxpay(String payParams, Activity activity) {
        try {
            JSONObject json = new JSONObject(payParams);
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.packageValue = json.getString("package");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.sign = json.getString("sign");
            MySharedPreference.save("WXAppId", req.appId, activity);
            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
            api.registerApp(req.appId);
            if (!api.isWXAppInstalled()) {
                Toast.makeText(activity, "您尚未安装微信！！", Toast.LENGTH_SHORT).show();
                MySharedPreference.save("WXPay", "1", activity);
                return;
            }
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
