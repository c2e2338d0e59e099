/*
 * Requests are recorded here with onSend, keyed by transaction, and handleWeixin passes WeChat's
 * returning intent to the SDK, which calls onResp. onResp removes the entry and calls its listener
 * once; answers that have no entry are ignored.
 */
package com.lanvelor.fnsdk.share.wechat;

import android.content.Intent;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches WeChat's answers to the requests sent, by transaction, and tells each request's
 * listener its result.
 */
public class ShareWechatCallback implements IWXAPIEventHandler {

    public static class SendInfo {
        public FNShareItem item;
        public FNShareListener listener;
    }

    private static ShareWechatCallback mInstance;
    /**
     * An entry stays until its answer arrives; a second onSend with the same transaction replaces
     * the first.
     */
    private final Map<String, SendInfo> mSent = new HashMap<String, SendInfo>();

    public static synchronized ShareWechatCallback getInstance() {
        if (mInstance == null) {
            mInstance = new ShareWechatCallback();
        }
        return mInstance;
    }

    public void onSend(BaseReq req, SendInfo info) {
        mSent.put(req.transaction, info);
    }

    /** Whether the intent is WeChat's answer; its answer goes to the kept listener. */
    public boolean handleWeixin(Intent intent) {
        // Returns false before ShareWechat.init, since there is no handle to parse the intent.
        if (intent == null || ShareWechat.getInstance().mApi == null) {
            return false;
        }
        return ShareWechat.getInstance().mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.i("wx onResp: " + resp.errCode + " " + resp.transaction);
        // Removing the entry on the first answer means a repeated answer for the same transaction
        // finds nothing.
        SendInfo info = mSent.remove(resp.transaction);
        if (info == null || info.listener == null) {
            return;
        }
        // OK maps to success, user cancel to cancel, and any other code to failure with the code
        // and WeChat's error text.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            info.listener.onSucceed(info.item);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            info.listener.onCancel(info.item);
        } else {
            info.listener.onFail(info.item, "微信分享失败: " + resp.errCode + " " + resp.errStr);
        }
    }
}
