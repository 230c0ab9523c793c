package com.alvatix.jinglingu.wxapi.func;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.alvatix.jinglingu.R;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to a WeChat chat or to Moments through the WeChat app.
 */
public class HYWXShareFunc {
    /** WeChat refuses thumbnails over 32 KB, so the picture is scaled down to this size */
    private static final int THUMB_SIZE = 100;

    public static void shareWX(Activity activity, ShareType shareType, ShareBean shareBean) {
        // The id the server gave with a WeChat payment, else the app's own.
        String appId = MySharedPreference.get("WXAppId", "", activity);
        if (TextUtils.isEmpty(appId)) {
            appId = activity.getString(R.string.wx_app_id);
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        api.registerApp(appId);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "您尚未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareBean.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareBean.getTitle();
        msg.description = shareBean.getDescription();
        Bitmap thumb = shareBean.getThumb();
        if (thumb == null) {
            thumb = BitmapFactory.decodeResource(activity.getResources(), shareBean.getThumbResId());
        }
        if (thumb != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A unique transaction tags this request, so its answer can be matched to it.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = shareType == ShareType.shareTimeLine
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}
