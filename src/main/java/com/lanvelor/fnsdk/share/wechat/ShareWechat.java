/*
 * getInstance gives one shared object whose WeChat handle is null until init; before that, both
 * checks answer false and send returns false without sending. The share methods only build
 * requests, each with its own transaction, and ShareWechatCallback matches WeChat's answers by
 * that transaction.
 */
package com.lanvelor.fnsdk.share.wechat;

import android.app.Activity;

import com.lanvelor.fnsdk.core.LogUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's handle on WeChat's SDK, and the share requests it sends.
 */
public class ShareWechat {

    private static ShareWechat mInstance;
    /**
     * Package-private so ShareWechatCallback can hand WeChat's intents to the same handle.
     */
    IWXAPI mApi;

    private ShareWechat() {
    }

    public static synchronized ShareWechat getInstance() {
        if (mInstance == null) {
            mInstance = new ShareWechat();
        }
        return mInstance;
    }

    public void init(Activity activity, String appId) {
        // Built on the application context, so the handle does not hold the Activity; calling init
        // again replaces it.
        mApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, false);
        // The registration result is only logged; a false result does not stop init.
        LogUtil.i("wx registerApp: " + mApi.registerApp(appId));
    }

    public boolean checkWxInstalled() {
        return mApi != null && mApi.isWXAppInstalled();
    }

    public boolean checkIsSupportMoments() {
        return mApi != null && mApi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    public boolean send(BaseReq req) {
        try {
            // An exception from sendReq is logged and reported as false, the same as an unsent
            // request.
            return mApi != null && mApi.sendReq(req);
        } catch (Exception e) {
            LogUtil.e("wx sendReq: " + e);
            return false;
        }
    }

    private SendMessageToWX.Req request(String type, WXMediaMessage.IMediaObject object, String title, String desc, byte[] thumb) {
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumb;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Type prefix, milliseconds, an underscore and nanoseconds, so two requests made in the
        // same millisecond still get different keys.
        req.transaction = type + System.currentTimeMillis() + "_" + System.nanoTime();
        req.message = msg;
        return req;
    }

    public SendMessageToWX.Req shareLink(String url, String title, String desc, byte[] thumb) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        return request("webpage", page, title, desc, thumb);
    }

    /** An image on the web: WeChat opens its address, showing the thumbnail. */
    public SendMessageToWX.Req shareImgUrl(String url, byte[] thumb) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        // Title and description stay null; only the address and the thumbnail are sent.
        return request("imgurl", page, null, null, thumb);
    }

    public SendMessageToWX.Req shareImgPath(String path, byte[] thumb) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(path);
        return request("img", image, null, null, thumb);
    }

    public SendMessageToWX.Req shareText(String text) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        // The text doubles as the description, and no thumbnail is attached.
        return request("text", textObject, null, text, null);
    }
}
