/*
 * Offers sharing to QQ friends and QQ zone behind the FNShareApi interface. init must run first:
 * it stores the activity and fills the supported-target list with a display name and icon for each
 * target, which isSurport, getName, getIcon and checkShare then read. share checks its inputs and
 * initializes TencentShare once with the configured QQ app id. doShare then picks a target, plus a
 * share style from the first filled item field, and hands off to TencentShare. It wraps the
 * listener so that result events are logged and the caller hears at most one outcome per share.
 */
package com.lanvelor.fnsdk.share.tencent;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.share.FNShareApi;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.core.share.ShareUtil;
import com.lanvelor.fnsdk.platform.FNConfigYYB;
import com.lanvelor.fnsdk.platform.YYBShareWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FNShareImpl implements FNShareApi {

    /**
     * Target ids. isSurport matches them exactly, while doShare compares them ignoring case.
     */
    public static String TO_friends = "qq_friends";
    public static String TO_zone = "qq_zone";
    /**
     * Three parallel collections keyed by target id. reset clears all three together so they stay
     * in step.
     */
    private final List<String> mSurportList = new ArrayList<String>();
    private final Map<String, String> mNames = new HashMap<String, String>();
    private final Map<String, Bitmap> mIcons = new HashMap<String, Bitmap>();
    private Activity mActivity = null;
    private boolean isShareInit = false;

    private void reset() {
        mIcons.clear();
        mNames.clear();
        mSurportList.clear();
    }

    private void addSurportList(String shareid, String name) {
        mSurportList.add(shareid);
        mNames.put(shareid, name);
        // The icon is fetched at registration time using mActivity, so mActivity must already be
        // set; init assigns it before calling this.
        mIcons.put(shareid, ShareUtil.getShareIcon(mActivity, shareid));
    }

    @Override
    public boolean isSurport(String shareTo) {
        return mSurportList.contains(shareTo);
    }

    @Override
    public List<String> getSurportList() {
        // Returns the internal list itself, not a copy, so a later init changes what a held
        // reference sees.
        return mSurportList;
    }

    @Override
    public Bitmap getIcon(String shareTo) {
        return mIcons.get(shareTo);
    }

    @Override
    public String getName(String shareTo) {
        return mNames.get(shareTo);
    }

    @Override
    public void init(Activity activity) {
        mActivity = activity;
        // Clearing first keeps repeated init calls from adding duplicate entries.
        reset();

        addSurportList(TO_friends, "QQ好友");
        addSurportList(TO_zone, "QQ空间");

    }

    @Override
    public void release(Activity activity) {
    }

    @Override
    public void share(Activity activity, String shareTo, FNShareItem item, FNShareListener listener) {
        if (activity == null) {
            if (listener != null)
                listener.onFail(item, "activity must not null");
            return;
        }
        mActivity = activity;
        // Support is checked before the item null check, so this failure can report a null item to
        // the listener.
        if (!this.isSurport(shareTo)) {
            if (listener != null) {
                listener.onFail(item, "不支持分享到 " + shareTo);
            }
            return;
        }
        if (item == null) {
            if (listener != null) {
                listener.onFail(item, "参数有误 item = " + item);
            }
            return;
        }

        // TencentShare is initialized only on the first share through this instance, using that
        // call's activity; later shares reuse it.
        if (!isShareInit) {
            TencentShare.getInstance().init(mActivity, FNConfigYYB.qqAppId);
            isShareInit = true;
        }

        doShare(activity, shareTo, item, listener);
    }

    /**
     * The if-chain order sets priority: link, then imageUrl, then imagePath, then desc, then
     * title. For example, an item with both link and imagePath becomes a LINK share with shareType
     * "link". The imageUrl branch leaves shareType as the item already had it.
     */
    private void doShare(Activity activity, String shareTo, FNShareItem item, FNShareListener listener) {
        ShareTarget target = null;

        if (shareTo.equalsIgnoreCase(TO_friends)) {
            target = ShareTarget.QQ;
        } else if (shareTo.equalsIgnoreCase(TO_zone)) {
            target = ShareTarget.QQZONE;
        }

        ShareStyle style = null;

        if (isNotEmpty(item.link)) {
            item.shareType = "link";
            style = ShareStyle.LINK;

            // A thumbPath naming a missing file is reset to "", so the link share goes on without
            // a thumbnail.
            if (isNotEmpty(item.thumbPath) && !new File(item.thumbPath).exists()) {
                LogUtil.e("缩略图thumbPath不存在：" + item.thumbPath + "，已置空");
                item.thumbPath = "";
            }


        } else if (isNotEmpty(item.imageUrl)) {
            style = ShareStyle.IMAGEURL;
        } else if (isNotEmpty(item.imagePath)) {
            // This path hands the caller's listener straight to YYBShareWrapper. No
            // WrapShareListener is created and no start event is logged here.
            if (FNConfigYYB.useYYBShare) {
                LogUtil.i("Use yyb share...");
                YYBShareWrapper.shareToQQ(activity, shareTo, item, listener);
                return;
            }


            item.shareType = "image";
            style = ShareStyle.IMAGE;
        } else if (isNotEmpty(item.desc)) {
            item.shareType = "text";
            style = ShareStyle.TEXT;
        } else if (isNotEmpty(item.title)) {
            item.shareType = "text";
            style = ShareStyle.TEXT;
        } else {
            if (listener != null)
                listener.onFail(item, "参数值不完整：" + item);
            return;
        }

        if (target != null) {
            LogUtil.i("start send \n" + item);
            // A new wrapper is made per share, so each share gets its own hasCall flag. The start
            // event is logged before the hand-off.
            FNShareListener wrapListener = new WrapShareListener(shareTo, listener);
            SsjjFNLogManager.getInstance().sendEvent(mActivity, "share", shareTo, (item == null ? "" : item.shareType) + "#start");
            TencentShare.getInstance().openTCEntryActivityAndShare(activity, item, target, style, wrapListener);
        } else {
            if (listener != null) {
                listener.onFail(item, "不支持分享到：" + shareTo);
            }
        }

    }

    private boolean isNotEmpty(String text) {
        // Whitespace-only text counts as empty; for example, "  " trims to length 0 and returns
        // false.
        return (text != null && text.trim().length() > 0);
    }

    @Override
    public boolean checkShare(String shareTo) {

        // Shows a toast and returns false when QQ is absent. It uses mActivity, so init or share
        // must have run first.
        boolean flag = hasInstallApp();

        if (!flag) {
            Toast.makeText(mActivity, "您未安装QQ，请选择其它方式分享", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private boolean hasInstallApp() {
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo info = null;
        try {
            // getPackageInfo throws when the package is not installed. The catch leaves info null,
            // so the method returns false.
            info = pm.getPackageInfo("com.tencent.mobileqq", PackageManager.GET_PERMISSIONS);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (info != null) {
            return true;
        }
        return false;
    }

    // Reports each share result event and forwards only the first result to the caller's listener
    private class WrapShareListener implements FNShareListener {
        FNShareListener listener;
        String shareTo;
        boolean hasCall = false;

        WrapShareListener(String shareTo, FNShareListener listener) {
            this.listener = listener;
            this.shareTo = shareTo;
            hasCall = false;
        }

        @Override
        public void onSucceed(FNShareItem item) {
            // The event is logged on every callback, even after the first. Only forwarding to the
            // caller is gated by hasCall.
            SsjjFNLogManager.getInstance().sendEvent(mActivity, "share", shareTo, (item == null ? "" : item.shareType) + "#succ");
            if (!hasCall) {
                if (listener != null) {
                    listener.onSucceed(item);
                }
            }
            // Set on the first callback of any kind, so a later success, failure or cancel is
            // never forwarded.
            hasCall = true;
        }

        @Override
        public void onFail(FNShareItem item, String msg) {
            SsjjFNLogManager.getInstance().sendEvent(mActivity, "share", shareTo, (item == null ? "" : item.shareType) + "#fail");
            if (!hasCall) {
                if (listener != null) {
                    listener.onFail(item, msg);
                }
            }
            hasCall = true;
        }

        @Override
        public void onCancel(FNShareItem item) {
            SsjjFNLogManager.getInstance().sendEvent(mActivity, "share", shareTo, (item == null ? "" : item.shareType) + "#cancel");
            if (!hasCall) {
                if (listener != null) {
                    listener.onCancel(item);
                }
            }
            hasCall = true;
        }
    }
}
