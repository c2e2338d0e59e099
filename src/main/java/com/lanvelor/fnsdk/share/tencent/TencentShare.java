/*
 * Hands host-app share requests to the Tencent QQ SDK for QQ and QQ Zone, keeping one share's
 * state at a time in a singleton. A caller runs init to create the Tencent object.
 * openTCEntryActivityAndShare then stores the item and listener and starts FNTencentHandleActivity
 * with the target and style. shareFromTCEntryActivity receives that entry activity and dispatches
 * by style and then by target to a method that builds a Bundle and passes it to the SDK with the
 * shared ShareBaseUIListener. SDK results, including those routed through onActivityResult, are
 * posted to the main thread and end in one of the finishShareOn methods, which close the entry
 * activity and notify the stored listener.
 */
package com.lanvelor.fnsdk.share.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;


/**
 * 此类是在宿主APP里面，用于调用QQ/QQ空间分享的接口<br/>
 * 使用流程：<br/>
 * 1、在宿主APP所使用的Activity的中，调用{@link #init}方法,来初始化APPID,里面包括QQ及QQZone<br/>
 * 2、调用{@link #openTCEntryActivityAndShare}方法即可拉起QQ,QQ空间的分享界面；<br>
 */
public class TencentShare implements IShareManager{
	/**
	 * Created lazily by getInstance and set back to null by unregister, so the next getInstance
	 * after unregister builds a fresh object with no Tencent instance.
	 */
	private static TencentShare mInstance = null;
	private FNShareListener mListener;

	private FNShareItem mFnShareItem;
	/**
	 * Created only by init when it gets a non-null activity; onActivityResult returns early while
	 * this is null.
	 */
	private Tencent mTencent;

	private String mAppId;

	/**
	 * 唯一的入口Activity，外面通过此Activty的action进行调用
	 */
	private Activity mTCEntryActivity;

	/**
	 * Stored so the SDK share calls have an activity to launch from, and so finishShare can close
	 * it when a result arrives.
	 */
	private void setTCEntryActivity(Activity entryActivity) {
		this.mTCEntryActivity = entryActivity;
	}

	private TencentShare() {
	}

	/**
	 * Locks on the class object, the same lock getShareBaseUIListener uses, so concurrent first
	 * calls get one instance.
	 */
	public static TencentShare getInstance() {
		synchronized (TencentShare.class) {
			if (mInstance == null) {
				mInstance = new TencentShare();
			}
			
			return mInstance;
		}
	}

	/**
	 * 用于初始化QQ及QQZone；<br/>
	 * activity不为空时，才会创建Tencent对象
	 *
	 * @param activity
	 * @param appId    在QQ开放平台申请的AppID
	 */
	@Override
   public void init(Activity activity, String appId) {
		// The appId is kept even when activity is null; mTencent then keeps its previous value,
		// which is null on a fresh instance.
		mAppId = appId;

		if (activity != null) {
			mTencent = Tencent.createInstance(mAppId, activity);
		}
	}

	@Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent == null) {
			return;
		}

		// 10103: QQ分享请求码，10104: QQ空间分享请求码
		if ((requestCode == 10103 ||
			requestCode == 10104) &&
			resultCode == Activity.RESULT_OK) {
			// The SDK result goes to the shared listener, which posts it to the main thread;
			// getInstance() returns this object unless unregister has reset the singleton.
			Tencent.handleResultData(data, getInstance().getShareBaseUIListener());
		}
	}
	
   /**
    * Intentionally empty: this class does nothing with incoming intents.
    */
   @Override
   public void onHandleIntent(Intent intent) {
   }
   
   /**
    * Cancels the listener first so that results already queued on the main thread are dropped and
    * late SDK callbacks are ignored; all references are then released, and the next getInstance
    * builds an uninitialised object.
    */
   @Override
	public void unregister() {
   	if(mBaseUIListener != null ) {
   		mBaseUIListener.cancel();
   	}
   	
		if (mTencent != null) {
			mTencent = null;
		}

		mTCEntryActivity = null;
		mBaseUIListener = null;
		mFnShareItem = null;
		mListener = null;
		mInstance = null;
	}

	/*
	 * 打开腾讯的TCEntryAcitivity,并且在那个activty中去执行share
	 * 
	 * @param activity 用于启动TCEntryActivity
	 * 
	 * @param target 分享目标 为QQ或者QQZONE
	 * 
	 * @param listener 回调接口
	 */
	public void openTCEntryActivityAndShare(Activity activity, FNShareItem fnShareItem,
			ShareTarget target, ShareStyle style,
			FNShareListener listener) {

		// Only the launching activity is checked here; the Tencent object itself is not checked.
		if(activity == null){
			LogUtil.e("Tencent Share error：you should init first");
			return;
		}
		
		// Stored before the activity starts because the intent carries only target and style;
		// shareFromTCEntryActivity later reads the item and listener back from these fields.
		updateItemAndListener(fnShareItem, listener);

		// 启动这个唯一的Entry activity,再由它去操作分享逻辑
		Intent intent = new Intent(activity, FNTencentHandleActivity.class);

		// 设置Action,固定的字符串
		intent.setAction(FNTencentHandleActivity.ACTION_START_SHARE);
		// ShareTarget and ShareStyle are enums, so they can be put into the intent directly as
		// Serializable extras.
		intent.putExtra(FNTencentHandleActivity.EXTRA_SHARE_TARGET, target);
		intent.putExtra(FNTencentHandleActivity.EXTRA_SHARE_STYLE, style);

		activity.startActivity(intent);
	}

	/**
	 * 从TCEntryActivityActivty中拉起相应的分享界面
	 * @param shareTarget 分享目标QQ或QQZONE
	 * @param shareStyle 分享类型
	 */
	protected void shareFromTCEntryActivity(Activity entryActivity,
			ShareTarget shareTarget, ShareStyle shareStyle) {
		// Only logged: with no listener there is no one to report to, so the method returns
		// without calling finishShare.
		if (mFnShareItem == null || mListener == null) {
			LogUtil.e("shareError：FNShareItem Or FnShareListener must not be null\n please check your input");
			return;
		}
		
		// From here on, failures go through finishShareOnFailed, which closes the entry activity
		// and reports to the stored listener.
		if(entryActivity == null){
			finishShareOnFailed("activity must not be null");
			return;
		}

		if (shareTarget == null || shareStyle == null) {
			finishShareOnFailed("target and share style must not be null：" + null);
			return;
		}

		// Must run before dispatch, because every share method passes mTCEntryActivity to the SDK
		// and finishShare closes it.
		setTCEntryActivity(entryActivity);
		
		// Example: style IMAGE with target QQZONE goes to shareImage and from there to
		// publishImageOrTextToQzone.
		switch (shareStyle) {
		case LINK:
			shareLink(shareTarget, mFnShareItem, mListener);
			break;
		case IMAGEURL:
			shareImageUrl(shareTarget, mFnShareItem, mListener);
			break;
		case IMAGE:
			shareImage(shareTarget, mFnShareItem, mListener);
			break;
		case TEXT:
			shareText(shareTarget, mFnShareItem, mListener);
			break;

		default:
		   finishShareOnFailed("no support this share style：" + shareStyle);
			break;
		}
	}

	/**
	 * 分享链接,包括QQ及QQZONE
	 *
	 * @param target 分享的目标平台，有QQ,QQZONE
	 * @param fnShareItem
	 * @param listener
	 */
	public void shareLink(ShareTarget target, FNShareItem fnShareItem, FNShareListener listener) {

		// Only QQ and QQZONE are handled; any other target ends the share as a failure.
		switch (target) {
		case QQ:
         shareLinkToQQ(fnShareItem, listener);
			break;
		case QQZONE:
         shareLinkToQQZone(fnShareItem, listener);
			break;
		default:
		   finishShareOnFailed("no such target");
         break;
		}
	}

	/**
	 * 分享文本
	 *
	 * @param target   分享的目标平台，有QQ,QQZONE
	 * @param fnShareItem
	 * @param listener
	 */
	public void shareText(ShareTarget target, FNShareItem fnShareItem, FNShareListener listener) {
		switch (target) {
		case QQ:
         // Text to QQ still uses the default image-and-text request, with title, summary, link and
         // an optional picture.
         shareTextToQQ(fnShareItem, listener);
			break;
		case QQZONE:
		   // QQ空间的文本分享走说说发布
		   publishImageOrTextToQzone(fnShareItem,listener);
			break;
		default:
		   finishShareOnFailed("no such target");
			break;
		}

	}

	/**
	 * 分享网络图片
	 *
	 * @param target   分享的目标平台，有QQ,QQZONE
	 * @param fnShareItem  有网络图片链接地址
	 * @param listener
	 */
	public void shareImageUrl(ShareTarget target, FNShareItem fnShareItem, FNShareListener listener) {
		switch (target) {
		case QQ:
         shareImageUrlToQQ(fnShareItem, listener);
			break;
		case QQZONE:
         shareImageUrlToQQZone(fnShareItem, listener);
			break;
		default:
		   finishShareOnFailed("no such target");
			break;
		}
	}

	/**
	 * 分享纯图
	 *
	 * @param target   分享的目标平台，有QQ,QQZONE
	 * @param fnShareItem  有本地图片地址
	 * @param listener
	 */
	public void shareImage(ShareTarget target, FNShareItem fnShareItem, FNShareListener listener) {
		switch (target) {
		case QQ:
         // A local image for QQ uses the pure-image request type; for QQZONE it is published as a
         // talk post rather than sent through shareToQzone.
         shareImageToQQ(fnShareItem, listener);
			break;
		case QQZONE:
		   publishImageOrTextToQzone(fnShareItem,listener);
			break;
		default:
		   finishShareOnFailed("no such target");
			break;
		}
	}
	
	
//====================================以下为QQ相关分享=========================
	
	/**
	 * 链接分享给QQ，有缩略图地址时一并传入
	 * 
	 * @param fnShareItem     
	 * @param fnShareListener    
	 */
	private void shareLinkToQQ(FNShareItem fnShareItem, FNShareListener fnShareListener) {
      // 保存此次分享的回调监听对象，用于外界使用
      updateItemAndListener(fnShareItem, fnShareListener);
      
      // The default bundle sets req_type 1 with a truncated title and summary; the link becomes
      // the click target, and a non-empty thumbPath becomes the preview image.
      Bundle params = buildShareQQDefaultBundle(fnShareItem);
      params.putString("targetUrl", fnShareItem.link);
      
      if(!TextUtils.isEmpty(fnShareItem.thumbPath)){
         params.putString("imageUrl", fnShareItem.thumbPath);
      }
      
      mTencent.shareToQQ(mTCEntryActivity, params, getShareBaseUIListener());
   }
	
	/**
    * 网络图片分享给QQ：跳转地址和图片地址都使用网络图片地址
    * 
    */
   private void shareImageUrlToQQ(FNShareItem fnShareItem, FNShareListener fnShareListener) {
      // 保存此次分享的回调监听对象，用于外界使用
      updateItemAndListener(fnShareItem, fnShareListener);
      
      Bundle params = buildShareQQDefaultBundle(fnShareItem);
      // The network image serves as both the click target and the preview picture.
      params.putString("targetUrl", fnShareItem.imageUrl);
      params.putString("imageUrl", fnShareItem.imageUrl);
      
      mTencent.shareToQQ(mTCEntryActivity, params, getShareBaseUIListener());
   }

	/**
	 * 纯图分享给QQ
	 * 
	 * @param fnShareItem
	 * @param fnShareListener
	 */
	private void shareImageToQQ(FNShareItem fnShareItem, FNShareListener fnShareListener) {
      // 保存此次分享的回调监听对象，用于外界使用
      updateItemAndListener(fnShareItem, fnShareListener);
      
      // The req_type 1 set by the default bundle is overwritten with 5 below; title and summary
      // stay in the bundle.
      Bundle params = buildShareQQDefaultBundle(fnShareItem);
      // 5: 纯图分享类型
      params.putInt("req_type", 5);
      params.putString("imageLocalUrl", fnShareItem.imagePath);// 本地图片路径
      
      mTencent.shareToQQ(mTCEntryActivity, params, getShareBaseUIListener());
	}

   /**
    * 文本分享到QQ的社交页面
    *
    * @param fnShareItem
    * @param fnShareListener
    */
	private void shareTextToQQ(FNShareItem fnShareItem, FNShareListener fnShareListener) {
		// 保存此次分享的回调监听对象，用于外界使用
		updateItemAndListener(fnShareItem, fnShareListener);

      Bundle params = buildShareQQDefaultBundle(fnShareItem);
      params.putString("targetUrl", fnShareItem.link);

      /*
       * 当有网络地址的时候使用网络地址，当没有网络地址
		 * 只有本地地址的时候，用本地地址
       */
		if (!TextUtils.isEmpty(fnShareItem.imageUrl)) {
			params.putString("imageUrl", fnShareItem.imageUrl);
		} else {
			// For example, an empty imageUrl with imagePath set puts the local path under the same
			// imageUrl key; if both are empty, no image key is added.
			if (!TextUtils.isEmpty(fnShareItem.imagePath)) {
				params.putString("imageUrl", fnShareItem.imagePath);
			}
		}
      
      mTencent.shareToQQ(mTCEntryActivity, params, getShareBaseUIListener());
	}

	/**
	 * Truncates the item's own title and desc in place, so the listener later receives the
	 * shortened item. Example: a title that is 35 characters after trimming is cut to its first
	 * 30; a title of 30 characters or fewer is left as given, untrimmed. Both fields must be
	 * non-null because they are trimmed.
	 */
	private Bundle buildShareQQDefaultBundle(FNShareItem fnShareItem) {
	   Bundle params = new Bundle();
      // 1: 默认图文分享类型
      params.putInt("req_type", 1);

      // 对标题和描述进行截断
      if (fnShareItem.title.trim().length() > 30) {
         fnShareItem.title = fnShareItem.title.trim().substring(0, 30);
         LogUtil.e("\u5206\u4eab\u6807\u9898title\u8d85\u8fc730\u5b57\u7b26\uff0c\u5df2\u622a\u65ad");
      }
      if (fnShareItem.desc.trim().length() > 40) {
         fnShareItem.desc = fnShareItem.desc.trim().substring(0, 40);
         LogUtil.e("\u5206\u4eab\u63cf\u8ff0desc\u8d85\u8fc740\u5b57\u7b26\uff0c\u5df2\u622a\u65ad");
      }
      
      params.putString("title", fnShareItem.title);
      params.putString("summary", fnShareItem.desc);
      
      return params;
	}

   /**
    * 生成分享到QQ空间的默认Bundle，包含链接、标题、描述及缩略图地址
    *
    * @param fnShareItem
    */
   private Bundle buildShareQQZoneDefaultBundle(FNShareItem fnShareItem) {
      // Follows the QQ builder's pattern with limits of 200 and 600 characters, and stores
      // imageUrl as a list rather than a single string.
      Bundle params = new Bundle();
      // 1: 图文分享类型
      params.putInt("req_type", 1);

      params.putString("targetUrl", fnShareItem.link);
      
      if(fnShareItem.title.trim().length() > 200) {
         fnShareItem.title = fnShareItem.title.trim().substring(0, 200);
         LogUtil.e("\u5206\u4eab\u6807\u9898title\u8d85\u8fc7200\u5b57\u7b26\uff0c\u5df2\u622a\u65ad");
      }
      if(fnShareItem.desc.trim().length() > 600) {
         fnShareItem.desc = fnShareItem.desc.trim().substring(0, 600);
        LogUtil.e("\u5206\u4eab\u63cf\u8ff0desc\u8d85\u8fc7600\u5b57\u7b26\uff0c\u5df2\u622a\u65ad");
      }
      
      params.putString("title", fnShareItem.title);
      params.putString("summary", fnShareItem.desc);
      
      ArrayList<String> imageUrls = new ArrayList<String>();
      if(!TextUtils.isEmpty(fnShareItem.thumbPath)){
         imageUrls.add(fnShareItem.thumbPath);
      }
      // The list is stored even when it is empty, that is, when there is no thumbnail.
      params.putStringArrayList("imageUrl", imageUrls);
      
      return params;
   }
   
   /**
    * 文本分享到QQ空间
    *
    * @param fnShareItem
    * @param fnShareListener
    */
   private void shareTextToQQZone(FNShareItem fnShareItem, FNShareListener fnShareListener) {
      updateItemAndListener(fnShareItem, fnShareListener);
      
      Bundle params = buildShareQQZoneDefaultBundle(fnShareItem);
      
      mTencent.shareToQzone(mTCEntryActivity, params, getShareBaseUIListener());
   }

   /**
    * 链接分享到QQ空间
    *
    * @param fnShareItem
    * @param fnShareListener
    */
   private void shareLinkToQQZone(FNShareItem fnShareItem, FNShareListener fnShareListener) {
      // 保存此次分享的回调监听对象
      updateItemAndListener(fnShareItem, fnShareListener);
      
      // 此处依旧是生成Bundle对象给SDK
      Bundle params = buildShareQQZoneDefaultBundle(fnShareItem);
      
      mTencent.shareToQzone(mTCEntryActivity, params, getShareBaseUIListener());
   }

   /**
    * 分享网络图片到QQ空间
    *
    * @param fnShareItem
    * @param fnShareListener
    */
   private void shareImageUrlToQQZone(FNShareItem fnShareItem, FNShareListener fnShareListener) {
      // 保存此次分享的回调监听对象
      updateItemAndListener(fnShareItem, fnShareListener);
      
      Bundle params = buildShareQQZoneDefaultBundle(fnShareItem);

      // 图片地址列表：缩略图（如有）及网络图片地址
      ArrayList<String> imageUrlList = new ArrayList<String>();
      if (!TextUtils.isEmpty(fnShareItem.thumbPath)) {
         imageUrlList.add(fnShareItem.thumbPath);
      }
      // Example: thumbPath "t.jpg" and imageUrl "u" give the list [t.jpg, u]; imageUrl is added
      // without an emptiness check.
      imageUrlList.add(fnShareItem.imageUrl);
      
      // Replaces the targetUrl the default bundle took from link, and the list set next replaces
      // the default list that held only the thumbnail.
      params.putString("targetUrl", fnShareItem.imageUrl);
      params.putStringArrayList("imageUrl", imageUrlList);
      
      mTencent.shareToQzone(mTCEntryActivity, params, getShareBaseUIListener());
   }

   /**
    * 分享纯图到QQ空间
    *
    * @param fnShareItem
    * @param fnShareListener
    */
   private void shareImageToQQZone(FNShareItem fnShareItem, FNShareListener fnShareListener) {
      // 保存此次分享的回调监听对象
      updateItemAndListener(fnShareItem, fnShareListener);
      
      Bundle params = buildShareQQZoneDefaultBundle(fnShareItem);
      
      // 图片地址列表：缩略图（如有）及本地图片地址
      ArrayList<String> imageUrlList = new ArrayList<String>();
      if(!TextUtils.isEmpty(fnShareItem.thumbPath)){
         imageUrlList.add(fnShareItem.thumbPath);
      }
      imageUrlList.add(fnShareItem.imagePath);
      
      params.putStringArrayList("imageUrl", imageUrlList);
      
      mTencent.shareToQzone(mTCEntryActivity, params, getShareBaseUIListener());
   }
   
   /**
	 * 以说说的形式发布文本或图片到QQ空间
	 *
	 * @param fnShareItem
	 * @param fnShareListener
	 */
	private void publishImageOrTextToQzone(FNShareItem fnShareItem, FNShareListener fnShareListener) {
		// 保存此次分享的回调监听对象
		updateItemAndListener(fnShareItem, fnShareListener);

		// 此处依旧是生成Bundle对象给SDK
      Bundle params = buildPublishQQZoneDefaultBundle(fnShareItem);
      
      // 3: 说说发布类型
      params.putInt("req_type", 3);
      
		// Calls publishToQzone, unlike the QQ Zone link and image-URL paths, which call
		// shareToQzone.
		mTencent.publishToQzone(mTCEntryActivity, params, getShareBaseUIListener());
	}

	/**
	 * Unlike the share builders, this adds only non-empty fields and truncates nothing; the image
	 * list holds only the local imagePath, and no imageUrl key is set when that path is empty.
	 */
	private Bundle buildPublishQQZoneDefaultBundle(FNShareItem fnShareItem) {
	   Bundle params = new Bundle();

      if (isNotEmpty(fnShareItem.link)) {
         params.putString("targetUrl", fnShareItem.link);
      }
      if (isNotEmpty(fnShareItem.title)) {
         params.putString("title", fnShareItem.title);
      }
      if (isNotEmpty(fnShareItem.desc)) {
         params.putString("summary", fnShareItem.desc);
      }

      if (isNotEmpty(fnShareItem.imagePath)) {
         // 图片地址列表：本地图片地址
         ArrayList<String> imageUrlList = new ArrayList<String>();
         imageUrlList.add(fnShareItem.imagePath);

         params.putStringArrayList("imageUrl", imageUrlList);
      }
      
      return params;
	}

	/**
	 * Matches the TextUtils.isEmpty checks used elsewhere: false for null or a zero-length string.
	 */
	private boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * Shared by all shares; unregister cancels it and drops it, so the next share gets a new
	 * listener that is not cancelled.
	 */
	private ShareBaseUIListener mBaseUIListener;
	/**
	 * 自定义实现的分享监听器，用于监听QQ的回调结果,所有分享共用同一个对象
	 */
	private  ShareBaseUIListener getShareBaseUIListener() {
		// Uses the same class lock as getInstance, so racing callers receive one listener.
		synchronized (TencentShare.class) {
			if(mBaseUIListener == null){
				mBaseUIListener = new ShareBaseUIListener();
			}
			
			return mBaseUIListener;
      }
	}

	/**
	 * Static nested, so it holds no reference to a TencentShare; it reaches the current one
	 * through getInstance each time a result is handled.
	 */
	public static class ShareBaseUIListener implements IUiListener {
		private static final int ON_COMPLETE = 0;
		private static final int ON_ERROR = 1;
		private static final int ON_CANCEL = 2;
		
		/**
		 * Set once by cancel and never reset, so a cancelled listener ignores every later SDK
		 * callback.
		 */
		private boolean mIsCanceled;
		
		/**
		 * Bound to the main looper so that the finish methods and activity.finish() run on the UI
		 * thread, whichever thread the SDK calls back on.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case ON_COMPLETE:
						// 回调成功后的方法
						TencentShare.getInstance().finishShareOnSuccess();
						break;
					case ON_ERROR:
						UiError error = (UiError) msg.obj;
						// errorDetail is appended after a comma only when non-null: message "m"
						// with detail "d" gives "m, d", and with a null detail gives "m".
						TencentShare.getInstance().finishShareOnFailed(""+error.errorMessage + (error.errorDetail != null ? ", " + error.errorDetail : ""));
						break;
					case ON_CANCEL:
						// 取消发送的方法
						TencentShare.getInstance().finishShareOnCancel();
						break;
					default:
						break;
				}
			}
		};
		
		/**
		 * Passing a null token removes every pending message, so results queued before unregister
		 * are never delivered.
		 */
		public void cancel() {
			mIsCanceled = true;
			
			mHandler.removeCallbacksAndMessages(null);
		}

		@Override
		public void onComplete(Object response) {
			if(mIsCanceled){
				return;
			}
			
			Message msg = mHandler.obtainMessage();
			msg.what = ON_COMPLETE;
			// The response is attached to the message, but the ON_COMPLETE branch does not read
			// it.
			msg.obj = response;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onError(UiError error) {
			if(mIsCanceled){
				return;
			}
			
			Message msg = mHandler.obtainMessage();
			msg.what = ON_ERROR;
			msg.obj = error;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onCancel() {
			if(mIsCanceled){
				return;
			}
			
			Message msg = mHandler.obtainMessage();
			msg.what = ON_CANCEL;
			mHandler.sendMessage(msg);
		}
		
		/**
		 * Warnings are ignored: they neither finish the share nor reach the listener.
		 */
		@Override
      public void onWarning(int code)
      {
	      
      }

		

	}
	
	/**
	 * Public, and also called again by each share method with the item and listener passed down
	 * from shareFromTCEntryActivity.
	 */
	public void updateItemAndListener(FNShareItem fnShareItem, FNShareListener fnShareListener) {
		mFnShareItem = fnShareItem;
		mListener = fnShareListener;
	}
	
	/** 以下是操作分享结果的结论 */
	private void finishShare() {
		// The entry activity is closed before the listener is called, in every finish method.
		if(mTCEntryActivity != null){
			mTCEntryActivity.finish();
		}
	}
	
	/**
	 * Passes back the stored item, which the bundle builders may have truncated; nothing is
	 * cleared, so the item and listener stay until the next share or unregister.
	 */
	public void finishShareOnSuccess() {
		finishShare();
		
		if(mListener != null){
			mListener.onSucceed(mFnShareItem);
		}
	}
	
	/**
	 * Also used for validation failures inside this class, so failInfo may be this class's own
	 * message rather than an SDK error.
	 */
	public void finishShareOnFailed(String failInfo) {
		finishShare();
		
		if(mListener != null){
			mListener.onFail(mFnShareItem, failInfo);
		}
	}
	
	public void finishShareOnCancel() {
		finishShare();
		
		if(mListener != null){
			mListener.onCancel(mFnShareItem);
		}
	}

}
