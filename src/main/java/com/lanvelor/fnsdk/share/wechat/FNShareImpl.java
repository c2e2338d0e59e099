/*
 * Shares content to WeChat friends or moments, or launches a WeChat mini program, through the
 * ShareWechat singleton. init fills the list of supported targets with their names and icons.
 * share then checks the target, registers the app with WeChat once and checks that WeChat is
 * installed. It wraps the caller's listener and either launches the mini program or builds a
 * request in doShare from the first non-blank content field. Each request is registered with
 * ShareWechatCallback, together with its item and listener, before it is sent. After a normal
 * share starts, a timer polls the top activity to infer success from WeChat's screens. mActivity
 * is shared state: init and share set it, and icons, toasts, thumbnails and event logging read it.
 */
package com.lanvelor.fnsdk.share.wechat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.share.FNShareApi;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.lanvelor.fnsdk.core.share.ShareUtil;
import com.lanvelor.fnsdk.platform.FNConfigYYB;
import com.lanvelor.fnsdk.platform.YYBShareWrapper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FNShareImpl implements FNShareApi {

	/**
	 * Target keys. isSurport matches list entries case-sensitively, but matches JumpToBiz
	 * case-insensitively.
	 */
	public static String TO_friends = "wechat_friends";
	public static String TO_moments = "wechat_moments";
	public static String JumpToBiz = "wechat_jumpbiz";

	/**
	 * These three collections are filled together by addSurportList and cleared together by reset,
	 * so they always hold the same keys.
	 */
	private final List<String> mSurportList = new ArrayList<String>();
	private final Map<String, String> mNames = new HashMap<String, String>();

	private final Map<String, Bitmap> mIcons = new HashMap<String, Bitmap>();

	@Override
	public boolean isSurport(String shareTo) {

		// JumpToBiz is accepted even though init never adds it, so getSurportList never shows it.
		return mSurportList.contains(shareTo)
				|| JumpToBiz.equalsIgnoreCase(shareTo);
	}

	@Override
	public List<String> getSurportList() {
		// Returns the internal list itself, so a caller that changes it also changes what
		// isSurport accepts.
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

	/**
	 * 复位一些状态
	 */
	private void reset() {
		mIcons.clear();
		mNames.clear();
		mSurportList.clear();
	}

	/**
	 * 增加一个支持列表
	 * 
	 * @param key
	 *            平台标识
	 * @param name
	 *            平台名称
	 */
	private void addSurportList(String key, String name) {

		mSurportList.add(key);
		mNames.put(key, name);
		// Reads mActivity, so init must set it before adding entries.
		mIcons.put(key, ShareUtil.getShareIcon(mActivity, key));
	}

	/**
	 * 初始化支持的分享平台列表
	 * */
	@Override
	public void init(Activity context) {
		// Set first because addSurportList loads icons from it. reset makes a repeated init
		// replace the entries instead of duplicating them.
		mActivity = context;
		// 复位状态
		reset();
		// 普通分享
		addSurportList(TO_friends, "微信好友");
		addSurportList(TO_moments, "微信朋友圈");
	}

	@Override
	public void share(Activity context, String shareTo, FNShareItem item,
			FNShareListener listener) {

		// The list is empty before init, so an unsupported target may mean init was never called;
		// that case is logged, then the call fails.
		if (!isSurport(shareTo)) {
			if (mActivity == null) {
				LogUtil.e("请先调用分享初始化接口 FNShare.getInstance().init(activity);");
			}
			if (listener != null) {
				listener.onFail(item, "不支持分享到 " + shareTo);
			}
			return;
		}

		// The support check runs first, so an unsupported target with a null item reports the
		// target message, not this one.
		if (item == null) {
			if (listener != null) {
				listener.onFail(item, "参数有误 item = " + item);
			}
			return;
		}

		// Later toasts, thumbnail loads and logged events use the activity passed to the most
		// recent share.
		mActivity = context;

		// 向微信注册应用（仅在首次分享时注册）
		if (!hasInit) {
			// Registration runs only once per instance, so a later change to wxAppId has no
			// effect after the first share.
			ShareWechat.getInstance().init(mActivity, FNConfigYYB.wxAppId);
			hasInit = true;
		}

		// 判断是否安装微信
		if (!ShareWechat.getInstance().checkWxInstalled()) {
			if (listener != null) {
				listener.onFail(item, "您未安装微信");
			}
			return;
		}

		// 包装监听类
		WrapShareListener wrapListener = new WrapShareListener(shareTo, listener);

		// 跳转到小程序
		if (JumpToBiz.equalsIgnoreCase(shareTo)) {
			// Jump-to-biz never starts the stay check; WeChat's answer reaches the listener.
			jumpToBiz(item, wrapListener);
		}
		// 普通分享，调起成功后开始检查
		else if (doShare(context, shareTo, item, wrapListener)) {
			// 开始检查是否停留在微信分享的界面,停留到还是回到游戏,然后回调
			startCheckStayInWX(context, item, wrapListener);
		}

	}

	/**
	 * 登记发送信息并发送请求
	 */
	private boolean send(BaseReq req, FNShareItem item,
			FNShareListener listener) {

		// 放入发送信息
		ShareWechatCallback.SendInfo info = new ShareWechatCallback.SendInfo();
		info.item = item;
		info.listener = listener;
		// The request is registered with its item and listener before it is sent. The return value
		// says only whether the send call succeeded.
		ShareWechatCallback.getInstance().onSend(req, info);
		return ShareWechat.getInstance().send(req);
	}

	/**
	 * 进行分享
	 */
	private boolean doShare(Activity activity, String shareTo,
			FNShareItem item, FNShareListener wrapListener) {

		// Stays false if every content field is blank, which leads to the generic failure callback
		// below.
		boolean isSendOk = false;

		ShareWechat instance = ShareWechat.getInstance();

		// 0 for WXSceneSession, 1 for WXSceneTimeline
		int scene = SendMessageToWX.Req.WXSceneSession;

		SendMessageToWX.Req req = null;

		// 非好友即分享到朋友圈
		if (!TO_friends.equalsIgnoreCase(shareTo)) {

			// Any target other than friends (compared case-insensitively) goes to the moments
			// timeline.
			scene = SendMessageToWX.Req.WXSceneTimeline;

			// 检查是否支持分享到朋友圈
			if (!ShareWechat.getInstance().checkIsSupportMoments()) {
				if (wrapListener != null) {
					wrapListener.onFail(item,
							"您的微信版本不支持分享到微信朋友圈");
				}
				// Returns before the start event and the final failure check, because the wrapper
				// has already been told.
				return false;
			}

		}

		// 给用户提示，正在分享给微信
		showSendingMsg();

		// Content priority: link, then imageUrl, then imagePath, then desc, then title. The first
		// non-blank field decides the share type.
		if (isNotEmpty(item.link)) {

			item.shareType = "link";

			String title = item.title;
			if (scene == SendMessageToWX.Req.WXSceneTimeline
					&& isNotEmpty(item.desc)) {
				// On moments, title "A" with desc "B" becomes "A | B", and a blank title gives
				// just "B". Friends keep "A" and pass desc separately.
				title = isNotEmpty(title) ? title + " | " + item.desc : item.desc;
			}

			byte[] bitmapBuf = ShareUtil.getBitmapByteArrayFit32kForShareLink(
					mActivity, item.thumbPath);

			// A missing thumbnail is only logged; shareLink still receives the null buffer.
			if (isNotEmpty(item.thumbPath) && bitmapBuf == null) {
				LogUtil.e("找不到缩略图 thumbPath: " + item.thumbPath);
			}

			req = instance.shareLink(item.link, title, item.desc, bitmapBuf);
			req.scene = scene;

			isSendOk = send(req, item, wrapListener);

		} else if (isNotEmpty(item.imageUrl)) {

			item.shareType = "image";

			/*****************************************************
			 * 有缩略图则直接分享，否则异步加载网络图片后再分享
			 *****************************************************/
			byte[] bitmapBuf = ShareUtil.getBitmapByteArrayFit32k(mActivity,
					item.thumbPath, false);

			// Without a local thumbnail, the image at imageUrl is fetched in the background and
			// used to build one.
			boolean useAsyncLoad = bitmapBuf == null;

			if (useAsyncLoad) {
				// Reported as sent at once, so the stay check starts before the request exists. A
				// later send failure is reported from onPostExecute.
				shareAsync(item, scene, wrapListener);
				// 异步发送，结果在加载完成后处理
				isSendOk = true;
			} else {
				req = instance.shareImgUrl(item.imageUrl, bitmapBuf);
				req.scene = scene;
				isSendOk = send(req, item, wrapListener);
			}

		} else if (isNotEmpty(item.imagePath)) {

			// The YYB path returns false without the start event or the failure callback, so share
			// starts no stay check. The wrapper receives the result instead.
			if (FNConfigYYB.useYYBShare) {
				LogUtil.i("Use yyb share...");
				YYBShareWrapper.shareToWX(activity, shareTo, item, wrapListener);
				return false;
			}

			item.shareType = "image";

			// 先判断有没有缩略图
			byte[] bmpBuf = ShareUtil.getBitmapByteArrayFit32k(mActivity,
					item.thumbPath, false);

			// Falls back to a thumbnail built from the full image.
			if (bmpBuf == null) {
				// 没有缩略图则用原图生成
				bmpBuf = ShareUtil.getBitmapByteArrayFit32k(mActivity,
						item.imagePath, false);
			}

			req = instance.shareImgPath(item.imagePath,
					bmpBuf);
			req.scene = scene;
			isSendOk = send(req, item, wrapListener);

		} else if (isNotEmpty(item.desc)) {
			// Title "T" with desc "D" is sent as "T | D"; without a title only "D" is sent.
			item.shareType = "text";
			String text = item.desc;
			if (isNotEmpty(item.title)) {
				text = item.title + " | " + item.desc;
			}
			req = instance.shareText(text);
			req.scene = scene;
			isSendOk = send(req, item, wrapListener);

		} else if (isNotEmpty(item.title)) {
			// only title
			item.shareType = "text";
			String text = item.title;
			if (isNotEmpty(item.desc)) {
				text = item.title + " | " + item.desc;
			}
			req = instance.shareText(text);
			req.scene = scene;
			isSendOk = send(req, item, wrapListener);
		}

		LogUtil.i("start send \n" + item);
		LogUtil.i("isSendOk " + isSendOk);

		// 发送事件
		SsjjFNLogManager.getInstance().sendEvent(mActivity,
				"share", shareTo,
				(item == null ? "" : item.shareType) + "#start");

		// Failure goes through the wrapper, which also cancels any stay check and logs a fail
		// event.
		if (!isSendOk && wrapListener != null) {
			wrapListener.onFail(item, "调起微信分享失败");
		}

		return isSendOk;
	}

	private void showSendingMsg() {
		// Before init or share has set mActivity, no toast is shown.
		if (mActivity != null) {
			Toast.makeText(mActivity, "正在分享到微信...", Toast.LENGTH_SHORT).show();
		}
	}

	private void shareAsync(final FNShareItem item, final int scene,
			final FNShareListener listener) {
		// 异步加载图片
		if (mLoadImageUrlTask != null) {
			// cancel(true) stops the earlier task's onPostExecute from running, so only the newest
			// image load can send a request.
			mLoadImageUrlTask.hasCancel = true;
			mLoadImageUrlTask.cancel(true);
			mLoadImageUrlTask = null;
		}
		mLoadImageUrlTask = new LoadImageUrlTask() {
			long start = System.currentTimeMillis();

			@Override
			protected void onPostExecute(byte[] result) {
				// result is null when loading failed, and the request is then built without a
				// thumbnail.
				SendMessageToWX.Req req = ShareWechat.getInstance().shareImgUrl(
						item.imageUrl, result);
				req.scene = scene;

				// 发送微信请求
				boolean isSendOk = send(req, item, listener);

				LogUtil.i("size = " + (result == null ? "null" : result.length));
				LogUtil.i("async " + (System.currentTimeMillis() - start)
						+ "ms");
				LogUtil.i("start send \n" + item);
				LogUtil.i("send " + isSendOk);

				if (!isSendOk && listener != null) {
					listener.onFail(item, "调起微信分享失败");
				}

			}
		};
		mLoadImageUrlTask.execute(item.imageUrl);
	}

	/**
	 * Loads the URL image scaled to 240 by 240 and compresses it to fit 32 KB. Any exception
	 * leaves the result null.
	 */
	static class LoadImageUrlTask extends AsyncTask<String, String, byte[]> {

		boolean hasCancel = false;

		@Override
		protected byte[] doInBackground(String... params) {

			byte[] result = null;
			try {
				Bitmap b = ImageUtil.getBitmapFromUrl(params[0], 240, 240);
				result = ImageUtil.getBitmapByteArrayFit32k(b);
				b.recycle();
			} catch (Exception e) {
			}

			return result;
		}

	}

	/**
	 * 包装监听器，防止回调多次
	 */
	private class WrapShareListener implements FNShareListener {

		/**
		 * Callbacks from the stay check, from doShare and from WeChat's reply all go through this
		 * wrapper.
		 */
		private FNShareListener listener;
		private String shareTo;

		WrapShareListener(String shareTo, FNShareListener listener) {
			this.listener = listener;
			this.shareTo = shareTo;
			hasCall = false;
		}

		/**
		 * The first callback wins. Later callbacks still cancel the check and log their event, but
		 * are not forwarded; for example, a fail after a stay-check success never reaches the
		 * caller.
		 */
		boolean hasCall = false;

		@Override
		public void onSucceed(FNShareItem shareItem) {

			// 取消检查
			cancelCheckStayInWX();

			// 发送事件
			SsjjFNLogManager.getInstance().sendEvent(mActivity,
					"share", shareTo,
					(shareItem == null ? "" : shareItem.shareType) + "#succ");

			if (!hasCall && listener != null) {
				listener.onSucceed(shareItem);
			}
			hasCall = true;
		}

		@Override
		public void onFail(FNShareItem shareItem, String msg) {

			// 取消检查
			cancelCheckStayInWX();

			// 发送事件
			SsjjFNLogManager.getInstance().sendEvent(mActivity,
					"share", shareTo,
					(shareItem == null ? "" : shareItem.shareType) + "#fail");

			if (!hasCall && listener != null) {
				listener.onFail(shareItem, msg);
			}
			hasCall = true;
		}

		@Override
		public void onCancel(FNShareItem shareItem) {

			// 取消检查
			cancelCheckStayInWX();

			// 发送事件
			SsjjFNLogManager.getInstance().sendEvent(mActivity,
					"share", shareTo,
					(shareItem == null ? "" : shareItem.shareType) + "#cancel");

			if (!hasCall && listener != null) {
				listener.onCancel(shareItem);
			}
			hasCall = true;
		}
	}

	@Override
	public void release(Activity context) {

	}

	/**
	 * Null until init or share has run.
	 */
	private Activity mActivity = null;
	/**
	 * Set after the first registration with WeChat.
	 */
	private boolean hasInit = false;

	private boolean isNotEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	private LoadImageUrlTask mLoadImageUrlTask = null;

	private Timer mTimer = null;
	private CheckStayInWXTask mTask = null;

	/**
	 * Polling period of the stay check, in milliseconds.
	 */
	private static final int CHECK_INTERVAL = 500;

	/**
	 * 开始检查用的是否停留在微信或原游戏
	 */
	private void startCheckStayInWX(Activity act, FNShareItem item,
			FNShareListener listener) {

		// Stops any previous check so that only one timer runs.
		cancelCheckStayInWX();

		// 如果没有权限，就简单的不做处理，并打印日志
		if (!ShareUtil.hasPermission(act, "android.permission.GET_TASKS")) {
			// Without permission no stay check runs, and the result depends only on the other
			// callbacks.
			LogUtil.i("start check stay cancel, no permission: android.permission.GET_TASKS");
			return;
		}

		LogUtil.i("start check stay");

		mTimer = new Timer();
		mTask = new CheckStayInWXTask(act, item, listener);
		// The first run happens immediately, then one every 500 ms on the timer's own thread.
		mTimer.schedule(mTask, 0, CHECK_INTERVAL);
	}

	/**
	 * 取消检查
	 */
	private void cancelCheckStayInWX() {
		LogUtil.i("cancel check stay");
		if (mTimer != null) {
			// Timer.cancel stops future runs. The flag makes a run that starts after this return
			// immediately.
			mTimer.cancel();
		}
		mTimer = null;
		if (mTask != null) {
			mTask.hasCancel = true;
		}
		mTask = null;
	}

	private class CheckStayInWXTask extends TimerTask {

		ActivityManager am;
		Activity act;
		FNShareItem item;
		FNShareListener listener;
		boolean hasCancel = false;
		boolean hasOpenWXShareUI = false;
		/**
		 * 150 s, about 300 polls at 500 ms.
		 */
		int CHECK_TIME_OUT = 150; // 单位秒
		long startInMills = System.currentTimeMillis();

		CheckStayInWXTask(Activity act, FNShareItem item,
				FNShareListener listener) {
			am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
			this.act = act;
			this.item = item;
			this.listener = listener;
			startInMills = System.currentTimeMillis();
		}

		@Override
		public void run() {
			if (hasCancel) {
				return;
			}
			// 得到现在运行的Activity
			ActivityManager.RunningTaskInfo runInfo = am.getRunningTasks(1).get(0);
			// The top activity of the most recent task.
			ComponentName cn = runInfo.topActivity;

			if ("com.tencent.mm.ui.transmit.SendAppMessageWrapperUI"
					.equalsIgnoreCase(cn.getClassName())) {
				// Seeing WeChat's share screen once arms the success check. Before that, only the
				// timeout stops the polling.
				hasOpenWXShareUI = true;
			}

			if (hasOpenWXShareUI) {
				// 打开过分享界面后回到微信主界面，视为分享成功
				if ("com.tencent.mm.ui.LauncherUI".equalsIgnoreCase(cn
						.getClassName())) {
					// 取消检查线程
					cancelCheckStayInWX();
					// 回调用户结果
					act.runOnUiThread(new Thread() {
						@Override
						public void run() {
							// Runs on the UI thread. The listener is the wrapper, which cancels
							// the check again and logs success.
							if (listener != null) {
								listener.onSucceed(item);
							}
						}
					});
				} else {

					// 如果回到了游戏,就取消检查,说明分享函数返回了
					if (mActivity.getPackageName().equalsIgnoreCase(
							cn.getPackageName())) {
						// Back in the game, the check stops without a callback, leaving the result
						// to WeChat's reply.
						cancelCheckStayInWX();
					}
					// 既不在游戏也不在微信,取消检查;仍在微信内则继续检查
					else if (!"com.tencent.mm".equals(cn.getPackageName())) {
						// Still inside WeChat, polling continues until WeChat's main screen
						// appears or the timeout passes.
						cancelCheckStayInWX();
					}
				}
			}


			// 超过这个时间就停止检查
			if (System.currentTimeMillis() - startInMills > CHECK_TIME_OUT * 1000) {
				// 取消检查线程
				cancelCheckStayInWX();
			}

		}

	}

	private boolean jumpToBiz(FNShareItem item, FNShareListener wrapListener) {
		// The item names the mini program: its original id and the page to open.
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		// The millisecond suffix makes transactions from separate calls differ.
		req.transaction = "jumpbiz" + System.currentTimeMillis();
		req.userName = item.get("userName");
		req.path = item.get("path");
		// Always opens the released version of the mini program.
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		boolean isSendOk = send(req, item, wrapListener);
		if (!isSendOk) {
			// The wrapper reports the failure; on success, only WeChat's reply reaches the caller,
			// since no stay check runs.
			wrapListener.onFail(item, "调起微信小程序失败");
		}
		return isSendOk;
	}

	/**
	 * 打印当前最顶层的Activity，用于调试
	 */
	private void testTopAty(Activity act) {
		// Logs the top activity 20 times at 500 ms intervals, about 10 s, on a new thread.
		final ActivityManager am = (ActivityManager) act
				.getSystemService(Context.ACTIVITY_SERVICE);

		new Thread() {
			@Override
			public void run() {

				int count = 20;
				while (count-- > 0) {
					// 得到现在运行的Activity
					ActivityManager.RunningTaskInfo runInfo = am.getRunningTasks(1).get(0);
					ComponentName cn = runInfo.topActivity;

					LogUtil.i("top pkg: " + cn.getPackageName() + ", cls: "
							+ cn.getClassName());

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public boolean checkShare(final String shareTo) {

		// Needs mActivity from init or share for both the install check and the toast. Unlike
		// share, it checks for the package directly.
		if (!hasInstallApp()) {
			Toast.makeText(mActivity, "您还未安装微信，请选择其它方式分享",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * 检测微信是否安装
	 * 
	 * @return true 有安装; false: 未安装
	 */
	private boolean hasInstallApp() {
		// Any error, including a missing package, counts as not installed.
		PackageManager pm = mActivity.getPackageManager();
		try {
			// 应用列表中是否包含微信
			PackageInfo packageInfo = pm.getPackageInfo("com.tencent.mm",
					PackageManager.GET_PERMISSIONS);
			if (packageInfo != null) {
				return true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

}
