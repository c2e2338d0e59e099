/*
 * Sends a share request to WeChat or QQ through the ysdk ShareApi, always with a bitmap decoded
 * from the item's imagePath. shareToWX and shareToQQ match toWhere case-insensitively against the
 * constants below and pick one of four senders; each sender loads the image, calls ShareApi and
 * reports to the listener. Success is reported as soon as the ShareApi call returns without
 * throwing, while a missing or undecodable image, or any other exception, goes to onFail with its
 * message.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.share.wechat.ShareWechat;
import com.tencent.ysdk.module.share.ShareApi;

import java.io.File;

public class YYBShareWrapper {

	private static final String TO_QQ_FRIEND = "qq_friends";
	private static final String TO_QQ_MOMENT = "qq_zone";
	private static final String TO_WX_FRIEND = "wechat_friends";
	private static final String TO_WX_MOMENT = "wechat_moments";

	public static void shareToWX(Activity context, String toWhere, FNShareItem item, FNShareListener listener) {

		// Only an exact moments target is checked for support; any toWhere other than
		// wechat_friends still falls through to the timeline below without this check.
		if (TO_WX_MOMENT.equalsIgnoreCase(toWhere)) {
			if (!ShareWechat.getInstance().checkIsSupportMoments()) {
				if (listener != null) {
					listener.onFail(item, "您的微信版本不支持分享到微信朋友圈");
				}
				return;
			}
		}

		String imagePath = item.imagePath;
		if (TO_WX_FRIEND.equalsIgnoreCase(toWhere)) {// 分享给微信朋友
			shareToWXFriend(imagePath, item, listener);
		} else {// 分享到微信朋友圈
			shareToWXTimeline(imagePath, item, listener);
		}
	}

	public static void shareToWXFriend(String imagePath, FNShareItem item, FNShareListener listener) {
		try {
			Bitmap bitmap = getBitmap(imagePath);
			if (bitmap == null) {
				// Turning a null bitmap into an exception sends it through the same catch, so the
				// listener sees a single failure path.
				throw new IllegalArgumentException("Couldn't find image file: " + imagePath);
			}

			String extInfo = item.get("extInfo");
			ShareApi.getInstance().shareToWXFriend(bitmap, item.title, item.desc, extInfo);
			if (listener != null) {
				listener.onSucceed(item);
			}
		} catch (Exception e) {
			LogUtil.e("Share fail: " + e.getMessage());
			if (listener != null) {
				listener.onFail(item, "Share fail: " + e.getMessage());
			}
		}
	}

	public static void shareToWXTimeline(String imagePath, FNShareItem item, FNShareListener listener) {
		try {
			Bitmap bitmap = getBitmap(imagePath);
			if (bitmap == null) {
				throw new IllegalArgumentException("Couldn't find image file: " + imagePath);
			}

			String extInfo = item.get("extInfo");
			ShareApi.getInstance().shareToWXTimeline(bitmap, item.title, item.desc, extInfo);
			if (listener != null) {
				listener.onSucceed(item);
			}
		} catch (Exception e) {
			LogUtil.e("Share fail: " + e.getMessage());
			if (listener != null) {
				listener.onFail(item, "Share fail: " + e.getMessage());
			}
		}
	}

	public static void shareToQQ(Activity context, String toWhere, FNShareItem item, FNShareListener listener) {
		String imagePath = item.imagePath;
		// Stores the app label on the item before routing, so the QQ senders can fall back to it
		// when the title is empty; calling those senders directly skips this step and leaves the
		// fallback to whatever the item already holds under appName.
		item.put("appName", getAppName(context));

		// Anything other than qq_friends, including null or a misspelt target, goes to QZone.
		if (TO_QQ_FRIEND.equalsIgnoreCase(toWhere)) {// 分享给QQ朋友
			shareToQQFriend(imagePath, item, listener);
		} else {// 分享到qq空间
			shareToQZone(imagePath, item, listener);
		}
	}

	public static void shareToQQFriend(String imagePath, FNShareItem item, FNShareListener listener) {
		try {
			Bitmap bitmap = getBitmap(imagePath);
			if (bitmap == null) {
				throw new IllegalArgumentException("Couldn't find image file: " + imagePath);
			}

			if (TextUtils.isEmpty(item.title)) {
				// For example, an item with an empty title is shared under the app's own label, as
				// set by shareToQQ.
				item.title = item.get("appName");
			}

			String extInfo = item.get("extInfo");
			ShareApi.getInstance().shareToQQFriend(bitmap, item.title, item.desc, extInfo);
			if (listener != null) {
				listener.onSucceed(item);
			}
		} catch (Exception e) {
			LogUtil.e("Share fail: " + e.getMessage());
			if (listener != null) {
				listener.onFail(item, "Share fail: " + e.getMessage());
			}
		}
	}

	public static void shareToQZone(String imagePath, FNShareItem item, FNShareListener listener) {
		try {
			Bitmap bitmap = getBitmap(imagePath);
			if (bitmap == null) {
				throw new IllegalArgumentException("Couldn't find image file: " + imagePath);
			}

			if (TextUtils.isEmpty(item.title)) {
				item.title = item.get("appName");
			}

			String extInfo = item.get("extInfo");
			ShareApi.getInstance().shareToQZone(bitmap, item.title, item.desc, extInfo);
			if (listener != null) {
				listener.onSucceed(item);
			}
		} catch (Exception e) {
			LogUtil.e("Share fail: " + e.getMessage());
			if (listener != null) {
				listener.onFail(item, "Share fail: " + e.getMessage());
			}
		}
	}

	/**
	 * Returns null for an empty path, a file that does not exist, or content BitmapFactory cannot
	 * decode; callers treat all three as a missing image.
	 */
	private static Bitmap getBitmap(String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			return null;
		}
		Bitmap result = null;
		try {
			if (!new File(imagePath).exists()) {
				return null;
			}
			result = BitmapFactory.decodeFile(imagePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String getAppName(Context context) {
		// Default label used when the package manager lookup fails.
		String appName = "游戏";
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			appName = info.loadLabel(pm).toString();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return appName;
	}
}
