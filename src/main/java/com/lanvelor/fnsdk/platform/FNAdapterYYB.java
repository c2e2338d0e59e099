/*
 * Connects the FN SDK adapter calls to Tencent YSDK for QQ and WeChat login, guest login, recharge
 * and anti-addiction notices. Login runs from login() through YSDK auto-login or a chooser dialog
 * to ysdkUserListener, which stores credentials in the static mUser and reports to the game;
 * invokeLoginCount and loginCallback2GameCount keep success callbacks from outnumbering calls.
 * Recharge runs from pay() through an order id and a balance check to YSDK recharge. Its result is
 * matched to the order saved in mLastLostOrder, then the server balance is queried and a deduction
 * notified, with retries. init() must run first, and pay parameters need mUser from a YSDK login.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanvelor.fnsdk.core.FNMsg;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNException;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNTempManager;
import com.lanvelor.fnsdk.core.SsjjFNUtility;
import com.lanvelor.fnsdk.core.entity.FNOauthData;
import com.lanvelor.fnsdk.core.entity.SsjjFNParameters;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps login, pay and dialog state for one adapter. _activity and mUser are static, so every
 * instance shares them and the last activity or login wins.
 */
public class FNAdapterYYB extends SsjjFNAdapter {
	
	/** 登录类型 */
	public int LOGINTYPE_QQ = 1; // qq
	/**
	 * Login type of a WeChat login. doLoginNotify stores it in mUser.loginType for any platform
	 * value other than 1.
	 */
	public int LOGINTYPE_WX = 2; // weixin
	/**
	 * Guest login type. doTempLoginSucc stores it in mLoginType and writes it as loginType into
	 * the guest user's ext JSON.
	 */
	public int LOGINTYPE_TEMP = 3; // temp
	
	/**
	 * Last activity passed to init, login, pay or daojuPay. Dialogs, toasts, timer callbacks and
	 * event sending all use it, so init must run before any of them.
	 */
	private static Activity _activity;
	/** 监听登录回调 */
	private SsjjFNUserListener mUserListener;
	/** 监听充值回调 **/
	private SsjjFNPayListener mPayListener;
	/** 当前SSJJFNProduct */
	private SsjjFNProduct mSsjjFNProduct;
	/** 当前下单返回的订单号 */
	private String mFNSDKOrderId;
	/** 验证登录是否有授权，上边登录触发登录调用接口成功与否 */
	private volatile boolean isAuthority;
	/** QQ授权超时 */
	private int authorityTime = 60 * 1000; // 默认60秒
	/** 充值用 */
	private static FNYybUser mUser;
	
	/**
	 * 登录用户对应的文件名
	 */
	private String fnYybFile = null;
	/**
	 * 自定义UDID
	 */
	private String MID = "";
	
	/** 本地登录态是否失效 */
	public boolean isAccessTokenInvalid = false;

	/** 登录方式 */
	public LoginWay way = LoginWay.LOGIN_FN;
	
	/** 登录渠道，QQ登录：{@link #LOGINTYPE_QQ}；微信登录：{@link #LOGINTYPE_WX} */
	public int mLoginType = LOGINTYPE_QQ;
	
	/** 当前的serverId */
	private String mServerId = null;
	
	/** 游戏调用登录接口的次数 */
	public volatile int invokeLoginCount = 0;
	
	/** login方法回调Game次数 */
	private volatile int loginCallback2GameCount = 0;
	
	/** 上次支付时间 */
	private long lastClickPayTime = 0;
	
	/** 当前支付信息 */
	private LostOrder mLastLostOrder = null;
		
	/** QQ登录计时器 */
	Timer checkLoginTimerQQ = null;
	/** 微信登录计时器 */
	private Timer checkLoginTimerWX = null;
	
	/** QQ 微信 弹出方式 */
	private Dialog mSelectLoginDialog;
	/**
	 * Chooser dialog buttons, found again and rebound on every showSelectLoginDialog call.
	 */
	private View wxLogin;
	private View qqLogin;
	private Timer checkAutoLoginTimer = null;
	
	private View btnTemp;
	/**
	 * Taps counted on the hidden top-left area of the chooser. The count picks which reset the
	 * top-right long-press performs, and clickEnd sets it back to 0.
	 */
	private int cntBtnTempLeft = 0;
	
	/**
	 * Result codes of queryBalanceByUrl. Only STATE_QUERY_ENOUGH_BALANCE reaches onSucceed; every
	 * other value goes to onFailed with a message, and callers treat STATE_QUERY_NET_ERROR apart
	 * from the rest.
	 */
	private static int STATE_QUERY_ENOUGH_BALANCE = 0;
	private static int STATE_QUERY_NOT_ENOUGH_BALANCE = 1;
	private static int STATE_QUERY_PARAM_ERROR = -1;
	private static int STATE_QUERY_FAILED = -2;
	private static int STATE_QUERY_PARSEJSON_ERROR = 2;
	private static int STATE_QUERY_NET_ERROR = 3;
	/**
	 * Result codes of invokePayNotifyByUrl. NET_ERROR is returned as soon as a request throws, and
	 * FAILURE once all tries end without ret 0.
	 */
	private static int STATE_NOTIFY_SUCCESS = 1;
	private static int STATE_NOTIFY_FAILURE = -1;
	private static int STATE_NOTIFY_NET_ERROR = -2;
	/**
	 * Codes that daojuPayCreateOrder passes to CreateOrderListener.onFailed.
	 */
	private static int STATE_DAOJU_ORDER_PARSEJSON_ERROR = -1;
	private static int STATE_DAOJU_ORDER_CODE_ERROR = -2;
	private static int STATE_DAOJU_ORDER_NET_ERROR = -2;
	
	/**
	 * Parsed in setOauthData. getUidForPay uses it to pay with the guest's raw uid once that guest
	 * account is bound.
	 */
	private FNOauthData mFNOauthData = null;
	
	/**
	 * Sent as the type parameter to the server: normal after a YSDK payment, supply when buying
	 * from existing balance, and query for balance checks.
	 */
	private static String NOTIFY_TYPE_NORMAL = "normal";
	private static String NOTIFY_TYPE_SUPPLY = "supply";
	private static String NOTIFY_TYPE_QUERY = "query";
	
	/**
	 * The one loading dialog tracked. showLoadingDialog dismisses the previous one first, so a new
	 * tip replaces the old dialog instead of stacking on it.
	 */
	private ProgressDialog mLoadingDialog = null;
	/**
	 * Shown by showAutoLoginDialog and dismissed at the start of every YSDK login notification,
	 * whatever its flag.
	 */
	private ProgressDialog mAutoLoginDialog = null;
	
	// 下边为SDK回调部分
	
	private UserListener ysdkUserListener = new UserListener(){
	
		@Override
		public void OnWakeupNotify(WakeupRet ret){
			// Every flag other than 0, 3302 and 3303 ends in onLogout when a user listener is set.
			// 3301 takes its own branch but does the same thing as the others.
			if (ret.flag != 0 && ret.flag != 3302 && ret.flag != 3303) {
				if (ret.flag == 3301) {
					if (mUserListener != null) {
						LogUtil.i("回调logout");
						mUserListener.onLogout();
					}
				} else if (mUserListener != null) {
					LogUtil.i("回调logout");
					mUserListener.onLogout();
				}
			}
		}
	
		// Reports the first person of a relation query to the special-API listener as success,
		// with nickname, openId, gender, picture sizes, province and city. A null or empty list
		// reports failure with null data.
		@Override
		public void OnRelationNotify(UserRelationRet ret) {
			if(ret.persons!=null && ret.persons.size()>0){
				PersonInfo receiverInfo = ret.persons.firstElement();
				SsjjFNParams info = new SsjjFNParams();
				info.add("nickname", receiverInfo.nickName);
				info.add("openId", receiverInfo.openId);
				info.add("gender", receiverInfo.gender);
				info.add("pictureSmall", receiverInfo.pictureSmall);
				info.add("pictureMiddle", receiverInfo.pictureMiddle);
				info.add("pictureLarge", receiverInfo.pictureLarge);
				info.add("province", receiverInfo.province);
				info.add("city", receiverInfo.city);
				FNSpecialAdapterYYB.fnListener.onCallback(FNSpecialApiYYB.CODE_YYB_QUERY_MYINFO_SUCCESS, "查询个人信息成功", info);
			}else{
				FNSpecialAdapterYYB.fnListener.onCallback(FNSpecialApiYYB.CODE_YYB_QUERY_MYINFO_FAILED, "查询个人信息失败", null);
			}
		}
	
		@Override
		public void OnLoginNotify(final UserLoginRet ret) {
			// The auto-login dialog is dismissed before anything else, so it cannot stay on screen
			// after any result.
			hideAutoLoginDialog();
			// Before the game has called login(), a result only records whether the stored token
			// works. A later login() then uses YSDK auto-login after flag 0, or the guest or
			// chooser path after any other flag.
			if(invokeLoginCount <= 0){
				LogUtil.i("游戏还没有调用的登录接口，这里不做处理");
				LogUtil.i("登录接口调用次数："+invokeLoginCount);
				if(ret.flag==0){
					isAccessTokenInvalid = false;
				}else{
					isAccessTokenInvalid = true;
				}
				return;
			}
			// Any result here stops both 60-second authorization timers, so they cannot report a
			// timeout for a login that has already answered.
			cancelLoginTimerQQ();
			cancelLoginTimerWX();
			switch(ret.flag) {
			case 0: // 登录成功
				isAccessTokenInvalid = false;
				// doLoginNotify checks ret.ret, stores credentials in mUser and reports success to
				// the game if the callback count allows it.
				doLoginNotify(ret);
				break;
			case 1002: // QQ登录失败
				isAccessTokenInvalid = true;
				if (mUserListener != null) {
					LogUtil.i("回调onLoginFailed：code:"+ret.flag+",msg："+ret.msg);
					mUserListener.onLoginFailed("QQ登录失败，请重试");
				}
				break;
			case 1003: // QQ网络错误
				isAccessTokenInvalid = true;
				if (mUserListener != null) {
					LogUtil.i("回调onLoginFailed：网络错误");
					mUserListener.onLoginFailed("QQ登录网络异常，请重试");
				}
				break;
			case 1004: // 未安装手Q
				isAccessTokenInvalid = true;
				if (mUserListener != null) {
					LogUtil.i("回调onLoginFailed：手机未安装手Q，请安装后重试");
					// Missing or outdated QQ and WeChat apps get a toast as well as onLoginFailed,
					// because the game may not show the message.
					Toast.makeText(_activity, "手机未安装手Q，请安装后重试", Toast.LENGTH_SHORT).show();
					mUserListener.onLoginFailed("手机未安装手Q，请安装后重试");
				}
				break;
			case 1005: // 手Q版本过低
				isAccessTokenInvalid = true;
				if (mUserListener != null) {
					LogUtil.i("回调onLoginFailed：手机手Q版本太低，请升级后重试");
					Toast.makeText(_activity, "手机手Q版本太低，请升级后重试", Toast.LENGTH_SHORT).show();
					mUserListener.onLoginFailed("手机手Q版本太低，请升级后重试");
				}
				break;
			case 2000: // 未安装微信
				isAccessTokenInvalid = true;
				if (mUserListener != null) {
					LogUtil.i("回调onLoginFailed：手机未安装微信，请安装后重试");
					Toast.makeText(_activity, "手机未安装微信，请安装后重试", Toast.LENGTH_SHORT).show();
					mUserListener.onLoginFailed("手机未安装微信，请安装后重试");
				}
				break;
			case 2001: // 微信版本过低
				isAccessTokenInvalid = true;
				if (mUserListener != null) {
					LogUtil.i("回调onLoginFailed：手机微信版本太低，请升级后重试");
					Toast.makeText(_activity, "手机微信版本太低，请升级后重试", Toast.LENGTH_SHORT).show();
					mUserListener.onLoginFailed("手机微信版本太低，请升级后重试");
				}
				break;
			// Both cancel flags map to onLoginCancel rather than onLoginFailed.
			case 2002: // 微信用户取消
			case 1001: // QQ用户取消
				isAccessTokenInvalid = true;
				if (mUserListener != null) {
					LogUtil.i("回调onLoginCancel：用户取消授权，请重试");
					mUserListener.onLoginCancel();
				}
				break;
			case 2003: // 微信用户拒绝授权
				isAccessTokenInvalid = true;
				if (mUserListener != null) {
					LogUtil.i("回调onLoginFailed：用户拒绝了授权，请重试");
					mUserListener.onLoginFailed("用户拒绝了授权，请重试");
				}
				break;
			case 2004: // 微信登录失败
				isAccessTokenInvalid = true;
				if (mUserListener != null) {
					LogUtil.i("回调onLoginFailed：code:"+ret.flag+",msg="+ret.msg);
					mUserListener.onLoginFailed("微信登录失败，请重试");
				}
				break;
				// 全局
			case 3100: // 登录态失效，重新登录
				// An expired login state prompts again in the same way the last login started.
				// login() sets way to LOGIN_FN, so after it the chooser dialog is shown instead of
				// calling QQ or WeChat directly.
				isAccessTokenInvalid = true;
				if(way == LoginWay.LOGIN_FN) {
					showSelectLoginDialog(_activity);
				}else if(way == LoginWay.LOGIN_SPECIAL_QQ) {
					qqLogin();
				}else if(way == LoginWay.LOGIN_SPECIAL_WEIXIN) {
					weixinLogin();
				}
				break;
			// 3105 is reported to the game as a logout, not as a failed login.
			case 3105:
				isAccessTokenInvalid = true;
				LogUtil.i("返回登录并实名认证");
				if (mUserListener != null) {
					mUserListener.onLogout();
				}
				break;
			// 3101 reports a cancel to the game, then shows the real-name notice dialog.
			case 3101: // 未实名认证
				isAccessTokenInvalid = true;
				if (mUserListener != null) {
					LogUtil.i("回调onLoginFailed：code:"+ret.flag+",msg="+ret.msg);
					mUserListener.onLoginCancel();
				}
				showRealNameFailedDialog();
				break;
			// Unlisted flags are passed to the game as 'code:<flag>,msg=<msg>', so the raw YSDK
			// values reach onLoginFailed.
			default:
				isAccessTokenInvalid = true;
				if (mUserListener != null) {
					LogUtil.i("回调onLoginFailed：");
					mUserListener.onLoginFailed("code:" + ret.flag + ",msg=" + ret.msg);
				}
				break;
			}
		}
	};
	
	/**
	 * Set while an anti-addiction dialog or popup is on screen. executeInstruction ignores new
	 * instructions until the user closes the current one.
	 */
	private boolean mAntiAddictExecuteState = false;
	
	/**
	 * Bugly崩溃上报时附加的信息
	 */
	private BuglyListener ysdkBuglyListener = new BuglyListener() {
		
		// No binary data is attached to crash reports.
		@Override
		public byte[] OnCrashExtDataNotify() {
			return null;
		}

		// Builds a fixed text with the current local time in yyyy-MM-dd HH:mm:ss form each time a
		// crash is reported.
		@Override
		public String OnCrashExtMessageNotify() {
			LogUtil.i("crash notify: OnCrashExtMessageNotify called");
	        Date currentTime = new Date();
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String dateString = formatter.format(currentTime);
        	return "new Upload extra crashing message for bugly on " + dateString;
		}
	};
	
	/**
	 * 防沉迷回调
	 */
	private AntiAddictListener ysdkAntiAddictListener = new AntiAddictListener(){

		/**
		 * 时长限制处理回调
		 */
		@Override
		public void onTimeLimitNotify(AntiAddictRet ret) {
			// Only ret 0 carries an instruction to carry out; other values are ignored.
			if(ret.ret == 0) {
				executeInstruction(ret);
			}
		}

		/**
		 * 登陆限制处理回调
		 */
		@Override
		public void onLoginLimitNotify(AntiAddictRet ret) {
			// Same rule as the time-limit notice: only ret 0 is acted on.
			if(ret.ret == 0) {
				executeInstruction(ret);
			}
		}
		
	};
	
	/**
	 * Handles results of the recharge started in doPayNew. Amounts from YSDK are in game currency,
	 * and the order saved before the recharge is used to check and confirm them with the server.
	 */
	private PayListener ysdkNewPayListener = new PayListener() {
		@Override
		public void OnPayNotify(PayRet ret) {
			int resultCode = ret.ret;
			int payState = ret.payState;
			int realSaveNum = ret.realSaveNum;
			int flag = ret.flag;
			String msg = ret.msg;
			LogUtil.i("PayCallBack, resultCode = " + resultCode + " , payState = "
					+ payState + " , flag = " + flag + " , saveNum = " + realSaveNum);

			// The pending order is taken and cleared before any branch. A second callback for the
			// same recharge then finds null, and doPaySucceedNew returns at once.
			final LostOrder lostOrder = mLastLostOrder;
			mLastLostOrder = null;
			// Missing order fields become empty strings, so the event text keeps its @-separated
			// layout: orderId@roleId@money@ret@payState@flag@saveNum.
			String orderId = lostOrder == null || TextUtils.isEmpty(lostOrder.orderId) ? "" : lostOrder.orderId;
			String roleId = lostOrder == null || TextUtils.isEmpty(lostOrder.roleId) ? "" : lostOrder.roleId;
			String money = lostOrder == null || TextUtils.isEmpty(lostOrder.money) ? "" : lostOrder.money;
			sendEvent("PayCallBack", orderId + "@" + roleId + "@" + money + "@" + resultCode + "@" + payState + "@" + flag + "@" + realSaveNum);
			if(lostOrder != null) {
				// saveNum is in game currency, and dividing by the product rate (default 10) gives
				// money. For example, saveNum 60 at rate 10 gives '6'. Integer division drops the
				// remainder, so 65 also gives '6'.
				int rate = 10;
				if(mSsjjFNProduct != null && mSsjjFNProduct.rate > 0) {
					rate = mSsjjFNProduct.rate;
				}
				String money2 = (realSaveNum / rate) + "";
				LogUtil.i("rate: " + rate + " ,money: " + money2);
				// A mismatch with the ordered amount is only sent as an event. The order then
				// carries the amount YSDK reported, which the balance query and notify use from
				// here on.
				if(!money2.equalsIgnoreCase(lostOrder.money)) {
					sendEvent("pay_back_money_not_same", lostOrder.orderId + "@" + lostOrder.money + "->" + money2);
				}else {
					LogUtil.i("pay_back_money_is_same!OK");
				}
				lostOrder.money = money2;
			}
			if (ret.ret == 0) {
				switch(ret.payState){
				case 0: // 支付成功
					LogUtil.i("支付成功，PayRet.PAYSTATE_PAYSUCC");
					doPaySucceedNew(lostOrder, ret.ret, ret.payState);
					break;
				// Unknown state: a zero saveNum means nothing was paid, and the game gets
				// onFailed. Any saved amount is handled as a payment and confirmed with the
				// server.
				case -1: // 支付结果未知
					LogUtil.i("未知状态0，PAYSTATE_PAYUNKOWN");
					if (realSaveNum == 0) {
						if (mPayListener != null) {
							mPayListener.onFailed("充值失败，未支付");
						}
					} else {
						doPaySucceedNew(lostOrder, ret.ret, ret.payState);
					}
					break;
				case 1: // 用户取消
					if (mPayListener != null) {
						LogUtil.i("回调PayListener.onCancel：用户取消支付");
						mPayListener.onCancel();
					}
					break;
				case 2: // 支付异常
					if (mPayListener != null) {
						LogUtil.i("回调PayListener.onFailed：" + msg);
						mPayListener.onFailed(msg);
					}
					break;
				default:
					break;
				}
			} else {
				// A nonzero saveNum is still treated as a payment despite the error ret. A
				// separate event is sent first, and the flag switch below is skipped.
				if (realSaveNum != 0 ){
					LogUtil.i("未知状态1，saveNum != 0");
					sendEvent("PayCallBackUnKnown", orderId + "@" + roleId + "@" + money + "@" + resultCode + "@" + payState + "@" + flag + "@" + realSaveNum);
					doPaySucceedNew(lostOrder, ret.ret, ret.payState);
					return;
				}
				
				switch (flag) {
				case -1:
					if (mPayListener != null) {
						LogUtil.i("回调PayListener.onFailed：" + msg);
						mPayListener.onFailed(msg);
					}
					break;

				// An expired login fails the payment and also logs the game out.
				// isAccessTokenInvalid makes the next login() skip YSDK auto-login.
				case 3100: // 登录态过期
					isAccessTokenInvalid = true;
					if (mPayListener != null) {
						LogUtil.i("回调PayListener.onFailed：本地token过期");
						mPayListener.onFailed("本地token过期");
					}
					if (mUserListener != null) {
						LogUtil.i("回调logout");
						mUserListener.onLogout();
					}
					break;

				case 4001: // 用户取消
					if (mPayListener != null) {
						LogUtil.i("回调PayListener.onCancel：用户取消支付");
						mPayListener.onCancel();
					}
					break;

				case 4002: // 参数错误
					if (mPayListener != null) {
						LogUtil.i("回调PayListener.onFailed：支付参数错误");
						mPayListener.onFailed("支付参数错误");
					}
					break;

				default:
					if (mPayListener != null) {
						LogUtil.i("回调PayListener.onFailed：" + msg);
						mPayListener.onFailed(msg);
					}
					break;
				}
			}

		}
	};
	
	/**
	 * Copies the game id, platform id and platform tag from FNConfigYYB into FNConfig, which the
	 * login ext JSON and pay parameters later read.
	 */
	FNAdapterYYB() {
		// 增值服务-初始化-配置文件设置
		FNConfig.fn_gameId = FNConfigYYB.fn_gameId;
		FNConfig.fn_platformId = FNConfigYYB.fn_platformId;
		FNConfig.fn_platformTag = FNConfigYYB.fn_platformTag;
	}
	
	
	/**
	 * Decides support by passing func and FUNC_logout to isIn.
	 */
	@Override
	public boolean isSurportFunc(String func) {
		// 不支持子账号管理
		return isIn(func,
				SsjjFNTag.FUNC_logout);
	}

	/**
	 * Runs setup on the UI thread: it stores the activity and listener, resets the login counters,
	 * sets message texts, logs the app open, starts YSDK and registers the user, crash,
	 * screen-capture and anti-addiction listeners.
	 */
	@Override
	public void init(final Activity activity, final SsjjFNInitListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_activity = activity;
				FNContracts.initListener = listener;
				// With both counters at zero, a login result that arrives before the game's
				// login() only updates isAccessTokenInvalid.
				invokeLoginCount = 0;
				loginCallback2GameCount = 0;
				// Replaces three shared FNMsg texts with QQ/WeChat binding prompts for guest
				// accounts.
				FNMsg.MSG_BIND_WHEN_PAY = "您当前为游客账号，为防止账号丢失，请先绑定微信/QQ再充值";
				FNMsg.MSG_BIND_DELAY = "您当前为游客账号，为防止账号丢失，请先绑定微信/QQ，绑定后更有等级大礼等你拿";
				FNMsg.MSG_OAUTH_HAS_BIND = "您的微信/QQ号已经绑定过其他游客帐号，请登录别的微信/QQ号绑定";
				SsjjFNLogManager.getInstance().logAppOpen(activity);
				//初始化用户信息监听
				YSDKApi.init();
				YSDKApi.setUserListener(ysdkUserListener);
				//初始化日志监听
                YSDKApi.setBuglyListener(ysdkBuglyListener);
				//初始化截屏分享功能
                YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
                	@Override
                	public Bitmap caputureImage() {
                		 // No screenshot is given to YSDK sharing.
                		 return null;
                	}
                });
                //初始化防沉迷监听
                YSDKApi.setAntiAddictListener(ysdkAntiAddictListener);
                //设置防沉迷日志开关
                YSDKApi.setAntiAddictLogEnable(FNConfigYYB.AntiAddictLogEnable);
                //初始化登录信息
                UserLoginRet ret = new UserLoginRet();
                // The filled record is not read afterwards in this method.
                YSDKApi.getLoginRecord(ret);
			}
		});
	}

	@Override
	public void login(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_activity = activity;
				// Clears authorization and sets way to LOGIN_FN, so a later 3100 result re-prompts
				// with the chooser.
				isAuthority = false;
				way = LoginWay.LOGIN_FN;
				// Each call adds one expected login callback. doLoginNotify drops successes once
				// loginCallback2GameCount reaches this count.
				invokeLoginCount++;
				LogUtil.i("登录接口调用次数："+invokeLoginCount);
				SsjjFNLogManager.getInstance().logBeforeLogin();
				// isAccessTokenInvalid starts false, so the first login() tries YSDK auto-login.
				// After a failed or expired result it is true, and the guest auto-login or the
				// chooser is used instead.
				if(isAccessTokenInvalid){

					// 临时用户-自动登录验证，无则显示对话框
					if(SsjjFNTempManager.getInstance().checkAuto(activity)) {
						LogUtil.i("temp login auto");
						tempLogin(activity, true);
					}else {
						showSelectLoginDialog(activity);
					}
				}else{
					YSDKApi.autoLogin();
				}
			}
		});
	}

	@Override
	public void logout(Activity activity) {
		//注销接口
		YSDKApi.logout();
		// The game is told of the logout right after YSDK logout, without waiting for a YSDK
		// notification.
		if (mUserListener != null) {
			LogUtil.i("回调onLogout");
			mUserListener.onLogout();
		}
	}

	@Override
	public void setUserListener(SsjjFNUserListener listener) {
		mUserListener = listener;
	}
	
	
	@Override
	public void pay(final Activity activity, final SsjjFNProduct product, final SsjjFNPayListener listener) {
		// 防止连续点击充值
		long lastTime = lastClickPayTime;
		lastClickPayTime = System.currentTimeMillis();
		
		long interval = lastClickPayTime - lastTime;
		if(interval < 8 * 1000) {
			Toast.makeText(activity, "充值操作过于频繁，请稍后...", Toast.LENGTH_LONG).show();
			return;
		}
		// The item direct-purchase path skips the product copy, the balance check and the YSDK
		// recharge below.
		if (FNConfigYYB.isDaojuPay == true) {
			daojuPay(activity, product, listener);
		}else {
			
			// This local copy hides the field of the same name. Only its uid differs from the
			// game's product, because getUidForPay replaces it. The field itself is assigned
			// later, on the UI thread.
			final SsjjFNProduct mSsjjFNProduct = new SsjjFNProduct();
			mSsjjFNProduct.uid = getUidForPay(product.uid);
			mSsjjFNProduct.callbackInfo = product.callbackInfo;
			mSsjjFNProduct.coinName = product.coinName;
			mSsjjFNProduct.gameName = product.gameName;
			mSsjjFNProduct.level = product.level;
			mSsjjFNProduct.payWay = product.payWay;
			mSsjjFNProduct.price = product.price;
			mSsjjFNProduct.productCount = product.productCount;
			mSsjjFNProduct.productDesc = product.productDesc;
			mSsjjFNProduct.productId = product.productId;
			mSsjjFNProduct.productName = product.productName;
			mSsjjFNProduct.rate = product.rate;
			mSsjjFNProduct.roleId = product.roleId;
			mSsjjFNProduct.roleName = product.roleName;
			mSsjjFNProduct.serverId = product.serverId;
			this.mServerId = product.serverId;
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null or empty price fails before any adapter state changes.
					if (mSsjjFNProduct.price == null || "".equals(mSsjjFNProduct.price)) {
						if (null != listener) {
							listener.onFailed("传入金额有误！");
						}
						return;
					}
					_activity = activity;
					mPayListener = listener;
					FNAdapterYYB.this.mSsjjFNProduct = mSsjjFNProduct;
					// Joins tagged parts into the callback text. For example, callbackInfo 'x',
					// serverId '5' and uid 'u1' give 'c__xs__5u__u1', which is then wrapped as the
					// callback value of a JSON object.
					String callbackInfo = "c__" + mSsjjFNProduct.callbackInfo + "s__" + mSsjjFNProduct.serverId
							+ "u__" + mSsjjFNProduct.uid;
					JSONObject callbackObject = new JSONObject();
					try {
						callbackObject.put("callback", callbackInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String callbackStr  = callbackObject.toString();
					final long clickTime = System.currentTimeMillis();
					// With isDoPayAfterOrderSuc set, the balance check waits for order creation to
					// complete and a loading dialog is shown. Otherwise the check starts right
					// after getOrderId returns.
					if (FNConfigYYB.isDoPayAfterOrderSuc) {
						showLoadingDialog(activity, "正在生成订单... ");
						mFNSDKOrderId = SsjjFNLogManager.getInstance().getOrderId(mSsjjFNProduct, callbackStr,
								new SsjjFNOrderListener() {
							@Override
							public void onException(SsjjFNException exception) {
								Log.d("mFNSDKOrderId", exception.getMessage());
								// The part of the order id before the first underscore is used as
								// the order number in events and order records.
								sendEvent("order_fail", mFNSDKOrderId.split("_")[0] + "@"
										+ mSsjjFNProduct.price + "@" + callbackInfo + "##" + exception.getMessage());
								if (listener != null) {
									listener.onFailed("下单失败！\n" + exception.getMessage());
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										hideLoadingDialog();
									}
								});
							}

							@Override
							public void onCompleted(Bundle values) {
								sendEvent("order_succ",
										mFNSDKOrderId.split("_")[0] + "->" + (System.currentTimeMillis() - clickTime));
								// beforePay runs on the UI thread because its result may open
								// dialogs.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 充值前-平台支持
										beforePay(activity, mSsjjFNProduct, callbackInfo);
									}
								});
							}
						});
					}else {
						mFNSDKOrderId = SsjjFNLogManager.getInstance().getOrderId(mSsjjFNProduct, callbackStr, null);
						// 充值前-平台支持
						beforePay(activity, mSsjjFNProduct, callbackInfo);
					}
				}
			});
		}
	}
	
	/**
	 * Logs the event locally, then sends it with the current activity and the raw platform id.
	 */
	private void sendEvent(String eventId, String param) {
		LogUtil.i("send " + eventId + " -> " + param);
		SsjjFNLogManager.getInstance().sendEvent(_activity, SsjjFNLogManager.fnPlatId, eventId, param);
	}
	
	/**
	 * Confirms a paid recharge with the server. It queries the balance until it covers the order,
	 * then sends a normal-type deduction notice with 2 tries 2 s apart. Network errors open retry
	 * dialogs, and other failures open notice dialogs.
	 */
	private void doPaySucceedNew(final LostOrder lostorder, final int ret, final int payState) {
		// A result with no pending order was already matched to its order; there is nothing to check.
		if (lostorder == null) {
			return;
		}
		// An order amount of '0' or an empty amount fails without contacting the server.
		if (TextUtils.equals(lostorder.money, "0") || TextUtils.isEmpty(lostorder.money)) {
			if (mPayListener != null) {
				mPayListener.onFailed("充值失败，充值金额为0");
			}
			return;
		}
		
		final QueryBalanceListener notifyListener = new QueryBalanceListener() {
			
			@Override
			public void onSucceed(final String balance) {
				LogUtil.i("查询余额成功");
					invokePayNotify(lostorder, 2, 2000, NOTIFY_TYPE_NORMAL, new SsjjFNLogManager.PayNotifyUrlListener() {

						@Override
						public void onSucceed() {
							LogUtil.i("扣费成功");
							sendEvent("doPaySucceed", "paySucceed@" + lostorder.orderId + "@" + balance);
							hideLoadingDialog();
							if (mPayListener != null) {
								mPayListener.onSucceed();
							}
						}

						@Override
						public void onFailed(int state, String msg) {
							LogUtil.i("扣费失败： " + msg + " " + state);
							sendEvent("doPaySucceed", "payFailed@" + lostorder.orderId + "@" + balance + "@" + msg + "@" + state);
							hideLoadingDialog();
							if (state == STATE_NOTIFY_NET_ERROR) {
								showNotifyNetErrorDialog(lostorder, ret, payState);
							}else {
								showNotifyFailedDialog(state, msg);
							}
						}
					});
			}
			
			@Override
			public void onFailed(int state, String msg) {
				LogUtil.i("查询余额失败： " + msg + " " + state);
				sendEvent("doPaySucceed", "queryFailed@" + lostorder.orderId + "@" + msg + "@" + state);
				hideLoadingDialog();
				if(state == STATE_QUERY_NET_ERROR) {
					showQueryNetErrorDialog(lostorder, ret, payState);
				}else {
					showQueryFailedDialog(state, msg);
				}
			}
		};
		
		// The loading dialog stays up until the query or notify outcome hides it.
		showLoadingDialog(_activity, "正在处理订单 " + lostorder.orderId + "\n请稍候...");
		// Only a clean success (ret 0, payState 0) gets 6 queries 5 s apart, which is about 25 s
		// of waiting for the balance to appear. Every other combination gets 3 queries.
		if (ret == 0) {
			if (payState == 0) {
				queryBalance(lostorder, 6, 5 * 1000, notifyListener);
			}else if (payState == -1) {
				queryBalance(lostorder, 3, 5 * 1000, notifyListener);
			}else {
				queryBalance(lostorder, 3, 5 * 1000, notifyListener);
			}
		}else {
			if (payState == 0) {
				queryBalance(lostorder, 3, 5 * 1000, notifyListener);
			}else if (payState == -1) {
				queryBalance(lostorder, 3, 5 * 1000, notifyListener);
			}else {
				queryBalance(lostorder, 3, 5 * 1000, notifyListener);
			}
		}
	}

	/**
	 * The game's onFailed is sent only when the user confirms. The dialog cannot be closed any
	 * other way.
	 */
	private void showQueryFailedDialog(int state, String msg) {
		AlertDialog.Builder builder = getAlertDialogBuilder(_activity);
		AlertDialog dialog = builder.create();
		String info = "失败信息： " + msg + " " + state;
		String message = "查询余额失败，您的商品将无法发货。\n" + info + "\n如果您确定已付款，可以在游戏中，再次点击上次的商品恢复发货！";
		dialog.setTitle("查询余额失败");
		dialog.setMessage(message);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (mPayListener != null) {
					mPayListener.onFailed("查询余额失败: " + msg + " " + state);
				}
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Retry reruns the whole confirm step, balance query then notify, for the same order and
	 * result values.
	 */
	private void showQueryNetErrorDialog(final LostOrder lostorder, final int ret, final int payState) {
		AlertDialog.Builder builder = getAlertDialogBuilder(_activity);
		AlertDialog dialog = builder.create();
		dialog.setTitle("网络异常");
		dialog.setMessage("您的网络环境异常，无法查询余额，您的商品将无法发货。请在网络环境良好下重试。");
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "重试", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				doPaySucceedNew(lostorder, ret, payState);
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Retry here also starts again from the balance query, not from the notify.
	 */
	private void showNotifyNetErrorDialog(final LostOrder lostorder, final int ret, final int payState) {
		AlertDialog.Builder builder = getAlertDialogBuilder(_activity);
		AlertDialog dialog = builder.create();
		dialog.setTitle("网络异常");
		dialog.setMessage("您的网络环境异常，无法扣除余额，您的商品将无法发货。请在网络环境良好下重试。");
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "重试", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				doPaySucceedNew(lostorder, ret, payState);
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * As with the query failure, the game hears of the failure only after the user confirms.
	 */
	private void showNotifyFailedDialog(int state, String msg) {
		AlertDialog.Builder builder = getAlertDialogBuilder(_activity);
		AlertDialog dialog = builder.create();
		String info = "失败信息： " + msg + " " + state;
		String message = "发货失败，您的商品将无法发货。\n" + info + "\n如果您确定已付款，可以在游戏中，再次点击上次的商品恢复发货！";
		dialog.setTitle("发货失败");
		dialog.setMessage(message);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (mPayListener != null) {
					mPayListener.onFailed("发货失败: " + msg + " " + state);
				}
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Offers to pay from the existing server balance. Yes sends a supply notice for this order,
	 * and No starts a normal YSDK recharge.
	 */
	private void showBalanceEnoughDialog(final String balance, final Activity activity, final SsjjFNProduct productInfo, final String callbackInfo) {
		AlertDialog.Builder builder = getAlertDialogBuilder(_activity);
		AlertDialog dialog = builder.create();
		String tip = "您的帐号还有充值余额 " + balance + " 元，可以用于本次购买";
		String message = tip + "\n" + "是否使用充值余额购买呢？";
		dialog.setTitle("温馨提醒");
		dialog.setMessage(message);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Builds the same order record as beforePay, then asks the server to deliver from
				// the balance with type supply, 2 tries 2 s apart.
				final LostOrder lostOrder = new LostOrder();
				lostOrder.roleId = productInfo.roleId;
				lostOrder.money = productInfo.price;
				lostOrder.orderId = mFNSDKOrderId.split("_")[0];
				lostOrder.serverId = productInfo.serverId;
				lostOrder.callbackInfo = mFNSDKOrderId + "SSJJ" + productInfo.callbackInfo;
				lostOrder.time = System.currentTimeMillis();
				lostOrder.uid = productInfo.uid;
				showLoadingDialog(activity, "正在使用充值余额购买...");
				invokePayNotify(lostOrder, 2, 2000, NOTIFY_TYPE_SUPPLY, new SsjjFNLogManager.PayNotifyUrlListener() {

					@Override
					public void onSucceed() {
						hideLoadingDialog();
						sendEvent("beforePay", "payBalanceSucceed@" + mFNSDKOrderId.split("_")[0] + "@" + balance);
						LogUtil.i("使用充值余额购买成功！ " + mFNSDKOrderId.split("_")[0]);
						if (mPayListener != null) {
							mPayListener.onSucceed();
						}
					}

					@Override
					public void onFailed(int state, String msg) {
						hideLoadingDialog();
						sendEvent("beforePay", "payBalanceFailed@" + mFNSDKOrderId.split("_")[0] + "@" + balance + "@" + msg + "@" + state);
						LogUtil.i("使用充值余额购买失败... " + msg + " " + state);
						if (mPayListener != null) {
							mPayListener.onFailed("发货失败2: " + msg + " " + state);
						}
					}
				});
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				doPayNew(activity, productInfo, callbackInfo);
			}
		});
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Builds the parameters it shares with queryBalance: login credentials from mUser, order
	 * fields, and fixed SDK fields. It then sends the notice to notifyUrl with the given retries.
	 */
	private void invokePayNotify(LostOrder lostOrder, int retryCount, int retryPeriod, String notifyType, final SsjjFNLogManager.PayNotifyUrlListener notifyListener) {
		SsjjFNParameters params = new SsjjFNParameters();
		// The credential block is left out when no YSDK login has filled mUser, such as during a
		// guest session.
		if (mUser != null) {
			params.add("openid", mUser.openId);
			// QQ logins send the pay token as openkey, and WeChat logins send the access token.
			// session_id and session_type follow the same choice.
			params.add("openkey", mUser.loginType == LOGINTYPE_QQ ? mUser.payToken : mUser.accessToken);
			params.add("session_id", mUser.loginType == LOGINTYPE_QQ ? "openid" : "hy_gameid");
			params.add("session_type", mUser.loginType == LOGINTYPE_QQ ? "kp_actoken" : "wc_actoken");
			params.add("pay_token", "");
			params.add("pf", mUser.pf);
			params.add("pfkey", mUser.pfKey);
		}
		
		if (lostOrder != null) {
			params.add("zoneid", "1");
			params.add("rmbCount", lostOrder.money);
			params.add("callback_info", lostOrder.callbackInfo);
			params.add("orderId", lostOrder.orderId);
			params.add("serverId",  lostOrder.serverId);
			params.add("roleId", lostOrder.roleId);
			params.add("o_uid",  lostOrder.uid);
		}

		params.add("sdkName", "YSDK");
		// uid comes from the last product paid, not from the order record.
		params.add("uid", mSsjjFNProduct != null ? mSsjjFNProduct.uid : "");
		params.add("version", "2");
		params.add("fnpid", FNConfig.fn_platformId);
		params.add("fnpidraw", SsjjFNLogManager.fnPlatId);
		params.add("env", FNConfigYYB.env);
		params.add("type", notifyType);
		invokePayNotifyByUrl(_activity, retryCount, retryPeriod, FNConfigYYB.notifyUrl, params, notifyListener);
	}
	
	/**
	 * Sends the pay notice with GET on a background task and reports the result to the listener in
	 * onPostExecute.
	 */
	public static void invokePayNotifyByUrl(final Context context, final int retryCount, final int retryPeriod, final String urlSupport, 
			final SsjjFNParameters params, final SsjjFNLogManager.PayNotifyUrlListener notifyListener) {
		AsyncTask<String, String, Integer> task = new AsyncTask<String, String, Integer>() {
			
			String errorMsg = "";

			@Override
			protected Integer doInBackground(String... tmpParams) {
				// At least one try is made, even for a retryCount of 0 or less.
				int goRetry = retryCount;
				if (goRetry < 1) {
					goRetry = 1;
				}
				
				int curTry = 0;
				while (curTry < goRetry) {
					++curTry;
					LogUtil.i("第 " + curTry + " 次通知服务器扣费");
					try {
						// A reply without ret, with a non-zero ret, or that is not JSON counts as
						// a failed try. The loop waits retryPeriod and tries again.
						String resultPost = SsjjFNUtility.openUrl(context, urlSupport, "GET", params);
						try {
							JSONObject jsonObj = new JSONObject(resultPost);
							int resultCode = -99;
							if (jsonObj.has("ret")) {
								resultCode = jsonObj.getInt("ret");
							}
							if (resultCode == 0) {
								return STATE_NOTIFY_SUCCESS;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (retryPeriod > 0) {
							try {
								Thread.sleep(retryPeriod);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} catch (SsjjFNException e) {
						e.printStackTrace();
						errorMsg = e.getMessage();
						return STATE_NOTIFY_NET_ERROR;
					}
				}
				// errorMsg stays empty on this path, so onFailed gets FAILURE with an empty
				// message.
				return STATE_NOTIFY_FAILURE;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				if (result == STATE_NOTIFY_SUCCESS) {
					if (notifyListener != null) {
						notifyListener.onSucceed();
					}
				}else {
					if (notifyListener != null) {
						notifyListener.onFailed(result, errorMsg);
					}
				}
			}
			
		};
		
	    SsjjFNLogManager.execAsyncTask(task, new String[0]);
	}
	
	/**
	 * Checks whether the player's server balance covers the order amount, using the same parameter
	 * set as invokePayNotify with type query.
	 */
	private void queryBalance(LostOrder lostOrder, int retryCount, int retryPeriod, QueryBalanceListener queryListener) {
		LogUtil.i("queryBalance retryCount: " + retryCount + " ,retryPeriod: " + retryPeriod);
		SsjjFNParameters params = new SsjjFNParameters();
		if (mUser != null) {
			params.add("openid", mUser.openId);
			params.add("openkey", mUser.loginType == LOGINTYPE_QQ ? mUser.payToken : mUser.accessToken);
			params.add("session_id", mUser.loginType == LOGINTYPE_QQ ? "openid" : "hy_gameid");
			params.add("session_type", mUser.loginType == LOGINTYPE_QQ ? "kp_actoken" : "wc_actoken");
			params.add("pay_token", "");
			params.add("pf", mUser.pf);
			params.add("pfkey", mUser.pfKey);
		}
		
		if (lostOrder != null) {
			params.add("zoneid", "1");
			params.add("rmbCount", lostOrder.money);
			params.add("callback_info", lostOrder.callbackInfo);
			params.add("orderId", lostOrder.orderId);
			params.add("serverId",  lostOrder.serverId);
			params.add("roleId", lostOrder.roleId);
			params.add("o_uid",  lostOrder.uid);
		}

		params.add("sdkName", "YSDK");
		params.add("uid", mSsjjFNProduct != null ? mSsjjFNProduct.uid : "");
		params.add("version", "2");
		params.add("fnpid", FNConfig.fn_platformId);
		params.add("fnpidraw", SsjjFNLogManager.fnPlatId);
		params.add("env", FNConfigYYB.env);
		params.add("type", NOTIFY_TYPE_QUERY);
		// The query URL is the notify URL with every 'fnsdk' replaced by 'fnapi'.
		String queryUrl = FNConfigYYB.notifyUrl.replace("fnsdk", "fnapi");
		// money must parse as an integer string, such as '6'. It is the amount the balance has to
		// cover.
		int money = Integer.valueOf(lostOrder.money);
		queryBalanceByUrl(_activity, retryCount, retryPeriod, queryUrl, money, params, queryListener);
	}
	
	/**
	 * Polls the balance on a background task until it covers money, a hard error occurs, or the
	 * tries run out.
	 */
	public static void queryBalanceByUrl(final Context context, final int retryCount, final int retryPeriod, final String urlSupport, final int money,
			final SsjjFNParameters params, final QueryBalanceListener queryListener) {
		AsyncTask<String, String, Integer> task = new AsyncTask<String, String, Integer>() {
			
			private String balance = "";
			private String errorMsg = "";

			@Override
			protected Integer doInBackground(String... tmpParams) {
				int curTry = 0;
				// A period of 0 or less becomes 2 s, and a retryCount below 1 becomes 1.
				int period = retryPeriod;
				if (period <= 0) {
					period = 2 * 1000;
				}
				int goTry = retryCount;
				if (goTry < 1) {
					goTry = 1;
				}
				
				while (curTry < goTry) {
					++curTry;
					LogUtil.i("第 " + curTry + " 次查询余额");
					try {
						String result = SsjjFNUtility.openUrl(context, urlSupport, "GET", params);
						JSONObject resultObj = new JSONObject(result);
						if (resultObj.has("ret")) {
							int ret = resultObj.getInt("ret");
							if (ret == 0) {
								try {
									if (resultObj.has("data")) {
										JSONObject dataObj = resultObj.getJSONObject("data");
										if (dataObj.has("balance")) {
											Double balanceNum = Double.parseDouble(dataObj.getString("balance"));
											// A zero balance is never enough; otherwise the
											// balance must be at least money. For example, with
											// money 6, balance '6.0' succeeds, while '5.5' waits
											// and retries and returns NOT_ENOUGH on the last try.
											if (balanceNum != 0 && (balanceNum >= money)) {
												balance = dataObj.getString("balance");
												return STATE_QUERY_ENOUGH_BALANCE;
											}else {
												if (curTry >= goTry) {
													LogUtil.i("余额不足，返回");
													errorMsg = "余额不足";
													return STATE_QUERY_NOT_ENOUGH_BALANCE;
												}
												LogUtil.i("余额不足，继续查询");
												try {
													Thread.sleep(period);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												
											}
										}else {
											// A ret-0 reply that lacks data or balance, or whose
											// balance does not parse, ends the loop as a parse
											// error without retrying.
											errorMsg = "没有余额返回";
											return STATE_QUERY_PARSEJSON_ERROR;
										}
									}else {
										errorMsg = "没有data返回";
										return STATE_QUERY_PARSEJSON_ERROR;
									}
								} catch (Exception e) {
									e.printStackTrace();
									errorMsg = "解析数据失败： " + e.getMessage();
									return STATE_QUERY_PARSEJSON_ERROR;
								}
							}else if (ret == -1) {
								errorMsg = "参数错误";
								return STATE_QUERY_PARAM_ERROR;
							}else if (ret == -2) {
								if (curTry >= goTry) {
									errorMsg = "余额不足";
									return STATE_QUERY_FAILED;
								}
								try {
									Thread.sleep(period);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}else {
								errorMsg = "未知code： " + ret;
								return STATE_QUERY_PARSEJSON_ERROR;
							}
						}else {
							errorMsg = "没有ret返回";
							return STATE_QUERY_PARSEJSON_ERROR;
						}
					} catch (Exception e) {
						e.printStackTrace();
						errorMsg = "网络异常： " + e.getMessage();
						return STATE_QUERY_NET_ERROR;
					}
					
				}
				errorMsg = "余额不足";
				return STATE_QUERY_NOT_ENOUGH_BALANCE;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				if (result == STATE_QUERY_ENOUGH_BALANCE) {
					if (queryListener != null) {
						queryListener.onSucceed(balance);
					}
				}else {
					if (queryListener != null) {
						queryListener.onFailed(result, errorMsg);
					}
				}
			}
			
		};
	    SsjjFNLogManager.execAsyncTask(task, new String[0]);
	}
	
	/**
	 * Requests a server order for an item purchase on a background task, then parses the reply in
	 * onPostExecute for the YSDK buyGoods parameters.
	 */
	public static void daojuPayCreateOrder(final Context context, 
			final String url, final SsjjFNParameters params, final CreateOrderListener orderListener) {
		AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

			@Override
			protected String doInBackground(String... tmpParams) {
				String result = "";
				try {
					// Any exception leaves result empty, which onPostExecute reports as
					// STATE_DAOJU_ORDER_NET_ERROR.
					result = SsjjFNUtility.openUrl(context, url, "GET", params);
					LogUtil.i("道具直购服务端下单结果：\n" + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (TextUtils.isEmpty(result)) {
					if (orderListener != null) {
						orderListener.onFailed(STATE_DAOJU_ORDER_NET_ERROR, "result为空");
					}
				}else {
					try {
						JSONObject resultObj = new JSONObject(result);
						if(resultObj.has("ret")){
							// ret is read as a string and compared with '0'.
							String retStr = resultObj.getString("ret");
							if("0".equals(retStr)){
								// url_params is required. token and attach are optional and
								// default to empty.
								if(resultObj.has("url_params")){
									String urlParams = resultObj.getString("url_params");
									String mobileToken = "";
									String mobileAttach = "";
									if(resultObj.has("token")){
										mobileToken = resultObj.getString("token");
									}
									if(resultObj.has("attach")){
										mobileAttach = resultObj.getString("attach");
									}
									if (orderListener != null) {
										orderListener.onSucceed(urlParams, mobileToken, mobileAttach);
									}
								}else{
									if (orderListener != null) {
										orderListener.onFailed(STATE_DAOJU_ORDER_PARSEJSON_ERROR, "url_params为空");
									}
								}
							}else{
								String errMsg = "";
								if(resultObj.has("msg")){
									errMsg = resultObj.getString("msg");
								}
								if (orderListener != null) {
									// A non-zero ret passes the server's code and msg to the
									// listener in one message.
									orderListener.onFailed(STATE_DAOJU_ORDER_CODE_ERROR, "下单失败 " + retStr + " ，错误信息： " + errMsg);
								}
							}
						}else{
							if (orderListener != null) {
								orderListener.onFailed(STATE_DAOJU_ORDER_PARSEJSON_ERROR, "ret为空");
							}
						}
					}catch (JSONException e) {
						e.printStackTrace();
						if (orderListener != null) {
							orderListener.onFailed(STATE_DAOJU_ORDER_PARSEJSON_ERROR, "未知错误");
						}
					}
				}
			}
		};
		
	    SsjjFNLogManager.execAsyncTask(task, new String[0]);
		
	}
	
	/**
	 * Result of server order creation for an item purchase. onSucceed gets the url_params passed
	 * to YSDK buyGoods.
	 */
	interface CreateOrderListener {
		public void onSucceed(String urlParams, String mobileToken, String mobileAttach);
		
		public void onFailed(int code, String msg);
		
	}
	
	/**
	 * Result of a balance query. onSucceed gets the balance text from the server, and onFailed
	 * gets one of the STATE_QUERY codes.
	 */
	interface QueryBalanceListener {
		public void onSucceed(String balance);
		
		public void onFailed(int code, String msg);
		
	}
	
	public static boolean isNumeric(String str){ 
		 // Matches the whole string against [0-9]*, so it is true only when every character is an
		 // ASCII digit.
		 Pattern pattern = Pattern.compile("[0-9]*"); 
	     return pattern.matcher(str).matches();    
	}
	
	/****
	 * 记录登录完成
	 * @param uid 开发者账号{@link SsjjFNUser#uid}
	 */
	@Override
	public void logLoginFinish(String uid) {
		// mUid is passed to the later select-server, create-role and role-level logs.
		this.mUid = uid;
		SsjjFNLogManager.getInstance().logLoginFinish(uid);
	}

	/**
	 * Set by logLoginFinish and by each YSDK or guest login success. It is null until one of these
	 * runs.
	 */
	private String mUid;
	@Override
	public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
		// Starts YSDK anti-addiction timing for this session. The role data is not forwarded; only
		// serverId is kept.
		this.mServerId = serverId;
		YSDKApi.setAntiAddictGameStart();
	}
	
	/****
	 * 记录选服
	 * @param roleId 开发者角色roleId
	 * @param serverName 开发者角色serverName
	 * @param serverId 开发者角色的serverId
	 */
	@Override
	public void logSelectServer(String roleId, String serverName, String serverId) {
		this.mServerId = serverId;
		SsjjFNLogManager.getInstance().logSelectServer(roleId, mUid, serverName, serverId);
	}

	@Override
	public void logCreateRole(String roleName, String roleId, String serverId, String extra) {
		this.mServerId = serverId;
		// The role name and extra text are not logged.
		SsjjFNLogManager.getInstance().logCreateRole(roleId, mUid, serverId);
	}
	
	/****
	 * 记录角色等级
	 * @param roleId 开发者角色roleId
	 * @param roleLevel 开发者角色roleLevel
	 */
	@Override
	public void logRoleLevel(String roleId, String roleLevel) {
		SsjjFNLogManager.getInstance().logRoleLevel(roleId, mUid, roleLevel);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to YSDK unchanged.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
	
    @Override
	public void exit(SsjjFNExitListener exitListener) {
    	if(exitListener!=null) {
    		// Completes at once, with no exit dialog.
    		exitListener.onCompleted();
    	}
	}
	
    
	private void showRealNameFailedDialog(){
		AlertDialog.Builder builder = getAlertDialogBuilder(_activity);
		// A plain notice whose only button closes it. The back key cannot close it.
		builder.setMessage("您的账号没有进行实名认证，请实名认证后重试");
		builder.setTitle("温馨提示");
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private AlertDialog.Builder getAlertDialogBuilder(Context context) {
		AlertDialog.Builder b = null;
		// Tries to build an AlertDialog.Builder with the device default light theme by reflection.
		// If that fails or finds no Builder, a plain Builder is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Class<?>[] classes = AlertDialog.class.getDeclaredClasses();
		        for (Class<?> c : classes) {
		            if (c.getName().endsWith("Builder")) {
		            	// Takes the first nested class whose name ends with Builder and calls its
		            	// (Context, int theme) constructor.
		            	Constructor<?> constructor = c.getConstructor(Context.class, int.class);
		                b = (AlertDialog.Builder) constructor.newInstance(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		                break;
		            }
		        }
			} catch (Exception e) {
			}
        }
		if(b==null) {
			b = new AlertDialog.Builder(context);
		}
		return b;
	}
	
	/**
	 * Chooses how OnLoginNotify re-prompts after an expired-login result.
	 */
	public enum LoginWay {
		/** 显示登录选择界面 */
		LOGIN_FN, 
		/** QQ登录 */
		LOGIN_SPECIAL_QQ, 
		/** 微信登录 */
		LOGIN_SPECIAL_WEIXIN,
		}
	
	/**
	 * 防沉迷指令执行逻辑
	 * @param ret
	 */
	public void executeInstruction(AntiAddictRet ret){
		// Types 1 and 2 show a dialog, type 3 shows a web page, and other types are ignored. Each
		// instruction shown is reported back to YSDK with the current time.
		int modal = ret.modal;
		switch(ret.type){
			case 1:
			case 2:
			// The guard keeps a second instruction from opening while one is shown. It resets only
			// when the user closes the current one.
			if (!mAntiAddictExecuteState) {
				mAntiAddictExecuteState = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setTitle(ret.title);
				builder.setMessage(ret.content);
				builder.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
						// The logout runs only for a modal notice with a user listener set. The
						// state flag is reset either way.
						if(modal == 1 && mUserListener != null){
							LogUtil.i("onLogout：code:" + ret.flag + ",msg=" + ret.msg);
							YSDKApi.setAntiAddictGameEnd();
                            YSDKApi.logout();
							mUserListener.onLogout();
						}
						mAntiAddictExecuteState = false;
					}
				});
				builder.setCancelable(false);
				builder.show();
				YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
			}
			break;
			case 3:
			if(!mAntiAddictExecuteState){
				// 状态防重入
				mAntiAddictExecuteState = true;
				// 使用WebView打开ret.url
				LayoutInflater layoutInflater = (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The layout and view ids are looked up by name in the app package, so
				// pop_window_web_layout, pop_window_webview and pop_window_close must exist there.
				View popUpView = layoutInflater.inflate(_activity.getResources().getIdentifier("pop_window_web_layout", "layout", _activity.getPackageName()), null);
				WebView webView = (WebView) popUpView.findViewById(_activity.getResources().getIdentifier("pop_window_webview", "id", _activity.getPackageName()));
				Button closeButton = (Button) popUpView.findViewById(_activity.getResources().getIdentifier("pop_window_close", "id", _activity.getPackageName()));
				// 支持Javascript
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient());
				webView.loadUrl(ret.url);
				// A fixed 1000 x 1000 popup is centred on screen. Outside touches do not close it;
				// only the close button does.
				final PopupWindow popupWindow = new PopupWindow(popUpView, 1000, 1000);
				popupWindow.setTouchable(true);
				popupWindow.setOutsideTouchable(false);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the dialog path, closing here ends game timing and notifies the
						// game but does not call YSDKApi.logout.
						if(modal == 1 && mUserListener != null){
							LogUtil.i("onLogout：code:" + ret.flag + ",msg=" + ret.msg);
							YSDKApi.setAntiAddictGameEnd();
							mUserListener.onLogout();
						}
						popupWindow.dismiss();
						mAntiAddictExecuteState = false;
					}
				});
				popupWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
                YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
			}
			break;
		}
	}
	
	/**
	 * 功能描述：QQ登录
	 */
	public void qqLogin() {
		Log.d("TEST", "QQ LOGIN");
		hideSelectLoginDialog();
		// The result arrives in ysdkUserListener.OnLoginNotify, which cancels this timer.
		YSDKApi.login(ePlatform.QQ);
		
		// isAuthority turns true only in doLoginNotify. If it is still false after authorityTime
		// (60 s), the game gets onLoginFailed.
		isAuthority = false;
		cancelLoginTimerQQ();
		checkLoginTimerQQ = new Timer();
		checkLoginTimerQQ.schedule(new TimerTask() {

			@Override
			public void run() {
				// The timer runs on its own thread, so the check is posted to the UI thread. A
				// null timer there means a login result already cancelled it.
				_activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(checkLoginTimerQQ == null) {
							return;
						}
						cancelLoginTimerQQ();
						if(!isAuthority) {
							Log.d("TEST", "isAuthority = " + isAuthority);
							if (mUserListener != null) {
								LogUtil.i("回调onLoginFailed：授权时间超过限定，请重新授权");
								mUserListener.onLoginFailed("授权时间超过限定，请重新授权");
							}else{
								Log.e("fnsdk", "mUserListener is null");
							}
						}
					}
				});
			}
		}, authorityTime);
	}
	
	/**
	 * 功能描述：取消QQ登录计时
	 */
	private void cancelLoginTimerQQ() {
		// runOnUiThread runs the action at once on the UI thread and posts it from other threads.
		// A cancel from OnLoginNotify off the UI thread therefore takes effect on the next UI
		// pass.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(checkLoginTimerQQ != null) {
					checkLoginTimerQQ.cancel();
					checkLoginTimerQQ = null;
				}
			}
		});
	}
	
	
	/**
	 * 功能描述：微信登录
	 */
	public void weixinLogin() {
		Log.d("TEST", "WeiXin LOGIN");
		hideSelectLoginDialog();
		// Starts the same 60 s authorization guard as qqLogin, using checkLoginTimerWX.
		YSDKApi.login(ePlatform.WX);
		
		isAuthority = false;
		cancelLoginTimerWX();
		checkLoginTimerWX = new Timer();
		checkLoginTimerWX.schedule(new TimerTask() {

			@Override
			public void run() {
				_activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(checkLoginTimerWX == null) {
							return;
						}
						cancelLoginTimerWX();
						if(!isAuthority) {
							LogUtil.i("回调onLoginFailed：授权时间超过限定，请重新授权");
							mUserListener.onLoginFailed("授权时间超过限定，请重新授权");
						}
					}
				});
			}
		}, authorityTime);
	}
	
	/**
	 * 功能描述：取消微信登录计时
	 */
	private void cancelLoginTimerWX() {
		// Unlike the QQ timer, this cancel runs directly on the calling thread.
		if(checkLoginTimerWX != null) {
			checkLoginTimerWX.cancel();
			checkLoginTimerWX = null;
		}
	}
	
	/**
	 * 正常登录成功统一管理处理
	 */
	private void doNormalLoginSucceed(SsjjFNUser mFNUser){
		// 1、登录成功后设置临时用户已经绑定
		if(SsjjFNTempManager.getInstance().hasTempLogin()) {
			// The binding type is saved as text, '1' for QQ or '2' for WeChat, from the mLoginType
			// that doLoginNotify sets.
			SsjjFNTempManager.getInstance().setBindLoginType("" + mLoginType);
		}
		// 2、正常登录成功，标记为非临时用户登录成功
		SsjjFNTempManager.getInstance().checkAndSaveNormalLoginFlag(_activity);
		// 3、回调普通登录
		if (mUserListener != null) {
			// Counted only when a listener exists. doLoginNotify compares this count with
			// invokeLoginCount before calling here.
			loginCallback2GameCount++;
			LogUtil.i("回调onLoginSucceed,uid="+mFNUser.uid+" ,name="+mFNUser.name);
			LogUtil.i("回调UserListener.onLoginSucceed次数："+loginCallback2GameCount);
			mUserListener.onLoginSucceed(mFNUser);
		}
	}
	
	/** 第一次登录显示 -- QQ、微信  或者  (临时用户)游客选项 */
	private void showSelectLoginDialog(final Activity activity) {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 根据临时用户状态展示不同布局。一种只有 QQ/微信 ，另一种包含三个选项，多了 游客选项
		String layoutName = "fn_login_select2";
		// fn_login_select_temp adds a guest button when the guest manager asks for it; otherwise
		// fn_login_select2 is shown.
		if(SsjjFNTempManager.getInstance().needShowTempLoginButton(activity)) {
			layoutName = "fn_login_select_temp";
		}
		View popupView  = inflater.inflate(activity.getResources().getIdentifier(layoutName, "layout", activity.getPackageName()), null);
		Dialog dialog = SsjjFNUtility.getDialog(activity);
		dialog.setCancelable(true);
		dialog.setContentView(popupView);
		dialog.setCanceledOnTouchOutside(false); 
		// Back or cancel reports onLoginCancel. Taps outside the dialog are ignored.
		DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mUserListener != null) {
					LogUtil.i("回调onLoginCancel：取消登录对话框");
					mUserListener.onLoginCancel();
				}else{
					Log.e("fnsdk", "mUserListener is null");
				}
			}
		};
		dialog.setOnCancelListener(listener);
		dialog.show();
		// Kept so the QQ, WeChat and guest paths can dismiss it through hideSelectLoginDialog.
		mSelectLoginDialog = dialog;

		qqLogin = popupView.findViewById(activity.getResources().getIdentifier("fn_qq_login", "id", activity.getPackageName()));
		qqLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qqLogin();
			}
		});
		wxLogin = popupView.findViewById(activity.getResources().getIdentifier("fn_weixin_login", "id", activity.getPackageName()));
		wxLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinLogin();
			}
		});

		// 临时用户-按钮的状态显示和登录
		btnTemp = popupView.findViewById(activity.getResources().getIdentifier("fn_btn_temp_login", "id", activity.getPackageName()));
		// Only the guest layout has this button, so it may be missing.
		if(btnTemp != null) {
			btnTemp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tempLogin(_activity);
				}
			});
		}
		// Hidden reset gesture: tap the empty top-left area, then long-press top-right. 1 tap
		// clears the flag, 3 taps clear the flag and binding, and 5 taps clear the flag and guest
		// data; 2, 4 or 6 or more taps remove the long-press. For example, 3 taps then a
		// long-press clear flag and binding, show 'ok' and start the count again at 0.
		cntBtnTempLeft = 0;
		final View emptyTopLeft = popupView.findViewById(activity.getResources().getIdentifier("fn_btn_empty_top_left", "id", activity.getPackageName()));
		if(emptyTopLeft != null) {
			final View btnTempRight = popupView.findViewById(activity.getResources().getIdentifier("fn_btn_empty_top_right", "id", activity.getPackageName()));
			emptyTopLeft.setOnClickListener(new View.OnClickListener() {
				private void clickEnd() {
					Toast.makeText(_activity, "ok", Toast.LENGTH_SHORT).show();
					btnTempRight.setOnLongClickListener(null);
					cntBtnTempLeft = 0;
				}
				@Override
				public void onClick(View v) {
					cntBtnTempLeft++;
					if(cntBtnTempLeft == 1) {
						btnTempRight.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								SsjjFNTempManager.getInstance().clearFlag(_activity);
								clickEnd();
								return true;
							}
						});
					}else if(cntBtnTempLeft == 3) {
						btnTempRight.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								SsjjFNTempManager.getInstance().clearFlag(_activity);
								SsjjFNTempManager.getInstance().clearBind(_activity);
								clickEnd();
								return true;
							}
						});
					}else if(cntBtnTempLeft == 5) {
						btnTempRight.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								SsjjFNTempManager.getInstance().clearFlag(_activity);
								SsjjFNTempManager.getInstance().clearTemp(_activity);
								clickEnd();
								return true;
							}
						});
					}else {
						btnTempRight.setOnLongClickListener(null);
					}
				}
			});
		}
	}
	/**
	 * Does nothing when no chooser is tracked. Otherwise it dismisses a showing dialog and always
	 * drops the reference.
	 */
	private void hideSelectLoginDialog() {
		if(mSelectLoginDialog != null) {
			if(mSelectLoginDialog.isShowing()) {
				mSelectLoginDialog.dismiss();
			}
			mSelectLoginDialog = null;
		}
	}
	
	/**
	 * Manual guest login, started from the chooser's guest button.
	 */
	private void tempLogin(final Activity activity) {
		tempLogin(activity, false);
	}
	private void tempLogin(final Activity activity, final boolean autoLogin) {
		LogUtil.i("tempLogin");
		hideSelectLoginDialog();
		// 临时用户
		SsjjFNTempManager.getInstance().tempLogin(activity, autoLogin, new SsjjFNListener() {
			@Override
			public void onCallback(final int code, String msg, SsjjFNParams data) {
				// Success needs code 0 and data. A failure toasts the message and reopens the
				// chooser so the user can pick again.
				boolean isSucc = false;
				if (code == 0 && data != null) {
					isSucc = doTempLoginSucc(data);
				} else if (code == 0) {
					msg += "\ndata为空";
				}
				if(!isSucc) {
					Toast.makeText(activity, "" + msg, Toast.LENGTH_SHORT).show();
					// 失败后重新显示登录选项
					showSelectLoginDialog(activity);
				}
			}
		});
	}

	/**
	 * Builds the guest user for the game. uid and name come from the guest data, and ext is JSON
	 * with loginType 3, device id, channel, time in seconds, and an MD5 sign of
	 * tempUid+did+channel+time.
	 */
	private boolean doTempLoginSucc(SsjjFNParams data) {
		String tAccount = data.get("temp_uid");
		String tName = data.get("temp_name");
		
		JSONObject noticeInfo = new JSONObject();
		try {
			String tDid = SsjjFNLogManager.getInstance().getmDid();
			String tChannel = SsjjFNLogManager.getInstance().getChannel();
			String tTime = "" + System.currentTimeMillis()/1000;
			noticeInfo.put("loginType", LOGINTYPE_TEMP);
			noticeInfo.put("tempUid", tAccount);
			noticeInfo.put("did", tDid);
			noticeInfo.put("channel", tChannel);
			noticeInfo.put("time", tTime);
			noticeInfo.put("sign", SsjjFNUtility.md5(tAccount + tDid + tChannel + tTime));
			noticeInfo.put("fnpid", FNConfig.fn_platformId);
			noticeInfo.put("fngid", FNConfig.fn_gameId);
			// The raw platform id and tag are added only when they differ from the configured
			// platform id.
			if (!FNConfig.fn_platformId.equals(SsjjFNLogManager.fnPlatId)) {
				noticeInfo.put("fnpidraw", SsjjFNLogManager.fnPlatId);
				noticeInfo.put("fntagraw", SsjjFNLogManager.fnPlatTag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SsjjFNUser tFNUser = new SsjjFNUser();
		tFNUser.uid = tAccount;
		tFNUser.name = tName;
		tFNUser.ext = noticeInfo.toString();
		mUid = tAccount;
		// A guest success does not add to loginCallback2GameCount.
		mLoginType = LOGINTYPE_TEMP;
		if (mUserListener != null) {
			LogUtil.i("回调onLoginSucceed,uid="+tFNUser.uid+" ,name="+tFNUser.name+" ,ext="+tFNUser.ext);
			mUserListener.onLoginSucceed(tFNUser);
		}
		// Once data is present this returns true, so the caller does not reopen the chooser.
		return true;
	}

    
	/** 支付时获取支付时的uid，临时用户绑定用户时要使用游客uid */
	private String getUidForPay(String uid) {
		// Order of preference: a non-blank YSDK openId, then the guest's raw uid if that guest
		// account is bound, else the uid the game passed.
		if (mUser != null && mUser.openId != null && mUser.openId.trim().length()>0) {
			return mUser.openId;
		}else {
			if(mFNOauthData != null && mFNOauthData.isTempUser() && mFNOauthData.hasBind()) {
				return mFNOauthData.rawUid;
			}
			return uid;
		}
	}
    
    /** 显示自动登录，屏蔽界面操作 */
	public void showAutoLoginDialog(Activity activity) {
		// Replaces any earlier auto-login dialog, so only one is tracked.
		hideAutoLoginDialog();
		mAutoLoginDialog = new ProgressDialog(activity);
		mAutoLoginDialog.setMessage("自动登录中...");
		mAutoLoginDialog.show();
		mAutoLoginDialog.setCancelable(false);
	}
	
	private void hideAutoLoginDialog() {
		// Works when nothing is shown, and the field is cleared either way.
		if(mAutoLoginDialog != null && mAutoLoginDialog.isShowing()) {
			mAutoLoginDialog.dismiss();
		}
		mAutoLoginDialog = null;
	}
	
	/**
	 * Checks before a recharge whether the server balance already covers the price. Enough balance
	 * offers to use it, a network error fails the pay, and any other result starts a normal
	 * recharge.
	 */
	private void beforePay(final Activity activity, final SsjjFNProduct productInfo, final String callbackInfo) {
		QueryBalanceListener queryListener = new QueryBalanceListener() {
			@Override
			public void onSucceed(String balance) {
				LogUtil.i("充值前，有足够的余额");
				sendEvent("beforePay", "queryEnoughBalance@" + mFNSDKOrderId.split("_")[0] + "@" + balance);
				hideLoadingDialog();
				showBalanceEnoughDialog(balance, activity, productInfo, callbackInfo);
			}
			
			@Override
			public void onFailed(int code, String msg) {
				hideLoadingDialog();
				if(code == STATE_QUERY_NET_ERROR) {
					sendEvent("beforePay", "queryNetError@" + mFNSDKOrderId.split("_")[0]);
					LogUtil.i("充值前，余额查询网路异常");
					if (mPayListener != null) {
						mPayListener.onFailed("充值失败，请在网络良好下重试");
					}
				}else {
					sendEvent("beforePay", "queryNotEnough@" + mFNSDKOrderId.split("_")[0] + "@" + msg + "@" + code);
					LogUtil.i("充值前，余额不足，开始正常充值");
					doPayNew(activity, productInfo, callbackInfo);
				}
			}
		};
		
		LostOrder lostOrder = new LostOrder();
		lostOrder.roleId = productInfo.roleId;
		lostOrder.money = productInfo.price;
		lostOrder.orderId = mFNSDKOrderId.split("_")[0];
		lostOrder.serverId = productInfo.serverId;
		lostOrder.callbackInfo = mFNSDKOrderId + "SSJJ" + productInfo.callbackInfo;
		lostOrder.time = System.currentTimeMillis();
		lostOrder.uid = productInfo.uid;
		
		// One query with no retry, so a low balance falls straight through to doPayNew.
		queryBalance(lostOrder, 1, 1 * 1000, queryListener);
	}
	
	/**
	 * Starts a YSDK recharge of price times rate in game currency and saves the order record for
	 * ysdkNewPayListener.
	 */
	private void doPayNew(Activity activity ,SsjjFNProduct productInfo, String callbackInfo) {
		boolean isCanChange = FNConfigYYB.isCanChange;
		int rate = 10;
		if(productInfo.rate > 0) {
			rate = productInfo.rate;
		}
		// totalFee is price times rate in game currency: price '6' at rate 10 gives '60'. price
		// must be an integer string.
		String totalFee = "" + Integer.valueOf(productInfo.price).intValue() * rate;
        String pfKey = "";
        
        // The fn_pay_yuanbao drawable is encoded as PNG and passed to YSDK as the recharge icon.
        int resId = activity.getResources().getIdentifier("fn_pay_yuanbao", "drawable", activity.getPackageName());
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), resId);
        //调用Bitmap对象的compress方法压缩。
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        
        sendEvent("pay_click", mFNSDKOrderId.split("_")[0] + "@" + productInfo.price + "@" + callbackInfo);
        final LostOrder lostOrder = new LostOrder();
        lostOrder.roleId = productInfo.roleId;
        lostOrder.money = productInfo.price;
        lostOrder.orderId = mFNSDKOrderId.split("_")[0];
        lostOrder.serverId = productInfo.serverId;
        lostOrder.callbackInfo = mFNSDKOrderId + "SSJJ" + productInfo.callbackInfo;
        lostOrder.time = System.currentTimeMillis();
        lostOrder.uid = productInfo.uid;
        // 保存当前订单，供支付回调使用
        mLastLostOrder = lostOrder;
        LogUtil.i("before recharge, orderId: " + lostOrder.orderId + " ,uid: " + lostOrder.uid + " ,money: " + lostOrder.money);
        // Zone '1' and an empty pfKey are sent. The result comes to ysdkNewPayListener.
        YSDKApi.recharge("1", totalFee, isCanChange, bytes, pfKey, ysdkNewPayListener);
	}
	
	private void showLoadingDialog(Activity activity, String tip) {
		showLoadingDialog(activity, tip, null);
	}
	
	private void showLoadingDialog(Activity activity, String tip, DialogInterface.OnCancelListener listener) {
		// Any earlier loading dialog is closed first, so the field always points at the one on
		// screen.
		hideLoadingDialog();
		mLoadingDialog = new ProgressDialog(activity);
		mLoadingDialog.setMessage(tip);
		mLoadingDialog.show();
		// Without a cancel listener, neither back nor an outside tap can close the dialog.
		if(listener == null) {
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}else {
			// cancel支持
			mLoadingDialog.setCancelable(true);
			mLoadingDialog.setOnCancelListener(listener);
		}
	}
	
	private void hideLoadingDialog() {
		// Works when nothing is tracked, and the field is cleared after dismissing.
		if(mLoadingDialog != null) {
			if(mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			mLoadingDialog = null;
		}
	}
	
	/**
	 * Item direct-purchase path. It validates the price, creates an order id, then asks the server
	 * for item purchase parameters before calling YSDK buyGoods.
	 */
	private void daojuPay(final Activity activity, final SsjjFNProduct mSsjjFNProduct, 
			final SsjjFNPayListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mSsjjFNProduct.price == null || "".equals(mSsjjFNProduct.price)) {
					if (null != listener) {
						listener.onFailed("传入金额有误！");
					}
					return;
				}
				_activity = activity;
				mPayListener = listener;
				String callbackInfo = "c__" + mSsjjFNProduct.callbackInfo + "s__" + mSsjjFNProduct.serverId
						+ "u__" + mSsjjFNProduct.uid;
				JSONObject callbackObject = new JSONObject();
				try {
					callbackObject.put("callback", callbackInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final String callbackJson  = callbackObject.toString();
				showLoadingDialog(activity, "正在生成订单... ");
				// Order creation must succeed before the server order for the item is requested.
				// Either outcome hides the loading dialog.
				mFNSDKOrderId = SsjjFNLogManager.getInstance().getOrderId(mSsjjFNProduct, callbackJson, new SsjjFNOrderListener() {
					@Override
					public void onException(SsjjFNException exception) {
						listener.onFailed("下单失败！\n" + exception.getMessage());
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
							}
						});
					}

					@Override
					public void onCompleted(Bundle values) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingDialog();
								startDaojuPay(activity, mSsjjFNProduct, callbackInfo);
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Requests the server order for the item with the login credentials and a payitem built from
	 * the product.
	 */
	private void startDaojuPay(final Activity activity, final SsjjFNProduct mSsjjFNProduct, final String callbackInfo) {
		final SsjjFNParameters params = new SsjjFNParameters();
		// An unparseable price leaves money at 0.
		int money = 0;
		try {
			money = Integer.valueOf(mSsjjFNProduct.price);
		}catch(NumberFormatException e) {
			e.printStackTrace();
		}
		// When no YSDK user is logged in, nothing is sent and no callback is made.
		if (mUser != null) {
			params.add("openid", mUser.openId);
			params.add("openkey", mUser.loginType == LOGINTYPE_QQ ? mUser.payToken : mUser.accessToken);
			params.add("appid", FNConfigYYB.qqAppId);
			params.add("session_id", mUser.loginType == LOGINTYPE_QQ ? "openid" : "hy_gameid");
			params.add("session_type", mUser.loginType == LOGINTYPE_QQ ? "kp_actoken" : "wc_actoken");
			// payitem is productId*amount*count, with amount equal to price times a fixed factor
			// of 10. For example, productId 'p1' and price '6' give 'p1*60*1' and amt '60'.
			params.add("payitem", mSsjjFNProduct.productId + "*" + (money * 10) + "*1");
			// URLEncoder.encode without a charset uses the platform default encoding.
			params.add("goodsmeta", URLEncoder.encode(mSsjjFNProduct.productName + "*" + mSsjjFNProduct.productDesc));
			params.add("goodsurl", "");
			params.add("pf", mUser.pf);
			params.add("pfkey", mUser.pfKey);
			params.add("zoneid", "1");
			params.add("amt", "" + (money * 10));
			params.add("max_num", "1");
			params.add("appmode", "1");
			params.add("type", "buy");
			params.add("sdkName", "YSDK");
			params.add("fnpid", FNConfig.fn_platformId);
			params.add("fnpidraw", SsjjFNLogManager.fnPlatId);
			params.add("env", FNConfigYYB.env);
			String createOrderUrl = FNConfigYYB.notifyUrl.replace("fnsdk", "fnapi");
			daojuPayCreateOrder(activity, createOrderUrl, params, new CreateOrderListener() {

				@Override
				public void onSucceed(String urlParams, String mobileToken, String mobileAttach) {
					daojuPayInternal(activity, urlParams, callbackInfo);
				}

				@Override
				public void onFailed(int code, String msg) {
					LogUtil.i("应用宝道具直购，服务端下单失败，state: " + code + " msg: " + msg);
					sendEvent("daojuPay", "serverOrder@" + mFNSDKOrderId.split("_")[0] + "@" + code + "@" + msg);
					if (mPayListener != null) {
						mPayListener.onFailed(code + " " + msg);
					}
				}
			});
		}

	}
	
	/**
	 * Opens the YSDK item purchase with the server's url_params and the fn_pay_yuanbao icon, then
	 * reports the result straight to the game.
	 */
	private void daojuPayInternal(Activity activity, String urlParams,
			String callbackInfo) {
		String offerId = "1";
		int resId = activity.getResources().getIdentifier("fn_pay_yuanbao", "drawable", activity.getPackageName());
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), resId);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
        YSDKApi.buyGoods(offerId, urlParams, bytes, callbackInfo, new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {
            	// Results go straight to the game's pay listener. Unlike the recharge path, there
            	// is no balance query or server notify.
            	if (ret.ret == 0) {
            		switch (ret.payState) {
					case 0: // 支付成功
						LogUtil.i("用户支付成功，支付金额" + ret.realSaveNum + ";使用渠道：" + ret.payChannel + ";发货状态："
								+ ret.provideState + ";业务类型：" + ret.extendInfo + ";建议查询余额：" + ret.toString());
						if (mPayListener != null) {
							mPayListener.onSucceed();
						}
						break;
					case -1: // 支付结果未知
						LogUtil.i("回调PayListener.onFailed：" + ret.toString());
						if (mPayListener != null) {
							mPayListener.onFailed("用户支付结果未知，建议查询余额：" + ret.toString());
						}
						break;
					case 1: // 用户取消
						LogUtil.i("回调PayListener.onCancel：用户取消支付");
						if (mPayListener != null) {
							mPayListener.onCancel();
						}
						break;
					case 2: // 支付异常
						LogUtil.i("回调PayListener.onFailed：" + ret.toString());
						if (mPayListener != null) {
							mPayListener.onFailed("支付异常" + ret.toString());
						}
						break;
					default:
						break;
					}
            	}else {
            		switch (ret.flag) {
            		case 3100: // 登录态过期
						LogUtil.i("登陆态过期，请重新登陆：" + ret.toString());
						if (mPayListener != null) {
							mPayListener.onFailed("登陆态过期，请重新登陆：" + ret.toString());
						}
            			break;
            		case 4001: // 用户取消
						LogUtil.i("用户取消支付：" + ret.toString());
						if (mPayListener != null) {
							mPayListener.onCancel();
						}
            			break;
            		case 4002: // 参数错误
						LogUtil.i("支付失败，参数错误" + ret.toString());
						if (mPayListener != null) {
							mPayListener.onFailed("支付失败，参数错误" + ret.toString());
						}
            			break;
            		default:
						LogUtil.i("支付异常" + ret.toString());
						if (mPayListener != null) {
							mPayListener.onFailed("支付异常" + ret.toString());
						}
            			break;
            		}
            	}
            }
        });
        

	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void setOauthData(Activity activity, String data) {
		// Replaces any earlier parsed data, which getUidForPay reads at the next pay.
		mFNOauthData = new FNOauthData(data);
	}

	@Override
	public SsjjFNUserListener getUserListener() {
		return mUserListener;
	}

	@Override
	public void showUserCenter(Activity activity) {
	}

	@Override
	public void showGameCenter(Activity activity) {
	}
	
	/**登录接口返回信息处理**/
	private void doLoginNotify(UserLoginRet ret){
		// A non-zero ret.ret fails the login even though the flag was 0.
		if (ret.ret != 0) {
			if (mUserListener != null) {
				LogUtil.i("回调onLoginFailed：UserLogin error!!!");
				mUserListener.onLoginFailed("UserLogin error!!!");
			}
			return;
		}
		// Marking authorization as done makes any pending 60 s timer report nothing.
		isAuthority = true;
		isAccessTokenInvalid = false;
		// Refills ret from the stored login record before the credentials are read.
		YSDKApi.getLoginRecord(ret);
		if (mUser == null) {
			mUser = new FNYybUser();
		}
		// 保存登录凭证，platform为1表示QQ登录
		mUser.loginType = ret.platform == 1 ? LOGINTYPE_QQ : LOGINTYPE_WX;
		mUser.openId = ret.open_id;
		mUser.pf = ret.pf;
		mUser.pfKey = ret.pf_key;
		mUser.accessToken = ret.getAccessToken();
		mUser.payToken = ret.getPayToken();
		mUser.refreshToken = ret.getRefreshToken();
		
		// 拼接json字符串
		JSONObject noticeInfo = new JSONObject();
		// The ext JSON carries the credentials and ids for the game's server. fnpidraw and
		// fntagraw are added only when the raw platform id differs.
		try {
			noticeInfo.put("sdkName", "YSDK");
			noticeInfo.put("loginType", mUser.loginType);
			noticeInfo.put("openId", mUser.openId);
			noticeInfo.put("pf", mUser.pf);
			noticeInfo.put("pfKey", mUser.pfKey);
			noticeInfo.put("accessToken", mUser.accessToken);
			noticeInfo.put("payToken", mUser.payToken);
			noticeInfo.put("refreshToken", mUser.refreshToken);
			noticeInfo.put("mid", MID);
			noticeInfo.put("fnpid", FNConfig.fn_platformId);
			noticeInfo.put("fngid", FNConfig.fn_gameId);
			if (!FNConfig.fn_platformId.equals(SsjjFNLogManager.fnPlatId)) {
				noticeInfo.put("fnpidraw", SsjjFNLogManager.fnPlatId);
				noticeInfo.put("fntagraw", SsjjFNLogManager.fnPlatTag);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SsjjFNUser mFNUser = new SsjjFNUser();
		mFNUser.uid = mUser.openId;
		mFNUser.name = "";
		mFNUser.ext = noticeInfo.toString();// 使用Json传递数据
		mUid = mUser.openId;
		mLoginType = mUser.loginType;

		// 回调次数已达到登录调用次数时不再回调
		if(loginCallback2GameCount >= invokeLoginCount){
			// For example, if login() was called twice and two successes were already delivered, 2
			// >= 2 and this result is dropped. The credentials stored above are still updated.
			LogUtil.i("登录回调给游戏的次数>=游戏内调用登录接口的次数");
			LogUtil.i("登录回调给游戏的次数："+loginCallback2GameCount);
			LogUtil.i("登录接口调用次数："+invokeLoginCount);
			return;
		}
		// The file name is the MD5 of the game id, platform id, openId and the text 'lost',
		// followed by '.0'.
		fnYybFile = SsjjFNUtility.md5(FNConfig.fn_gameId + FNConfig.fn_platformId + mUser.openId + "lost") + ".0";
		doNormalLoginSucceed(mFNUser);
	}
	


}
