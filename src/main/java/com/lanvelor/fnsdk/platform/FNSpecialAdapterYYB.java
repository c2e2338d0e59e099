/*
 * Adds platform-specific actions on top of the main adapter: QQ and WeChat login, a user-info
 * query, setting a PC login code, opening the forum, and supplying a bitmap for screen-capture
 * sharing. invoke dispatches on the action name, and the names it handles are the ones
 * isSurportApi reports. init must run first, because it keeps the activity and the FNAdapterYYB
 * that the login and query methods use. init also decides, from config and a saved preference,
 * whether to fetch and show the real-name notice before it reports success to the shared init
 * listener.
 */
package com.lanvelor.fnsdk.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSpecialAdapter;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class FNSpecialAdapterYYB extends SsjjFNSpecialAdapter {

    private static final String FN_YSDK_SHARENAME = "fn_ysdk_share";
    /**
     * Set to true when the user picks 不再显示, after which init skips the notice on later launches.
     */
    private static final String IS_NO_SHOW_REAL_NAME_TIPS_FOREVER = "is_no_show_real_name_tips_forever";

    private Activity mActivity = null;
    private FNAdapterYYB mAdapter = null;

    public static SsjjFNListener fnListener = null;
    /**
     * Stored by captureImage and returned by the capturer that setBbsCaptureListener installs; it
     * stays null until a bitmap is passed in.
     */
    private Bitmap shareBitmap;
    /**
     * Account and code of the last successful PC login-code request. The success callback writes
     * them on the request's timer thread, and setFreePwdLogin reads them on the UI thread.
     */
    private volatile String pcUsername = "";
    private volatile String pcVerifyCode = "";

    @Override
    public void init(Activity activity, SsjjFNAdapter fnAdapter) {
        mActivity = activity;
        // Throws ClassCastException if any adapter other than FNAdapterYYB is passed.
        mAdapter = (FNAdapterYYB) fnAdapter;

        // The notice path runs only when the config flag is on and the user hasn't opted out; in
        // that case the init listener is told of success later, from showRealNameAntiAddictTips.
        if (FNConfigYYB.isNeedShowRealNameTips && !getBooleanParam(mActivity, FN_YSDK_SHARENAME, IS_NO_SHOW_REAL_NAME_TIPS_FOREVER, false)) {
            showRealNameAntiAddictTips(FNContracts.initListener);
        } else {
            if (FNContracts.initListener != null) {
                FNContracts.initListener.onSucceed();
            }
        }
    }

    @Override
    public boolean isSurportApi(String api) {
        return isIn(api,
                "login_qq", "login_weixin",
                "yybQueryMyInfo",
                "set_free_password_login",
                "yybdj_api_openbbs",
                "yyb_api_setBbsCaptureListener",
                "yyb_api_captureImage"
        );
    }

    @Override
    public void invoke(Activity activity, String action, SsjjFNParams params, SsjjFNListener listener) {
        // Stored statically, so each call replaces the listener seen by any other code that reads
        // fnListener.
        FNSpecialAdapterYYB.fnListener = listener;
        if ("login_qq".equals(action)) {
            loginQQ(activity, params, listener);
        } else if ("login_weixin".equals(action)) {
            loginWeiXin(activity, params, listener);
        } else if ("yybQueryMyInfo".equals(action)) {
            queryMyInfo(listener);
        } else if ("set_free_password_login".equals(action)) {
            setFreePwdLogin(activity, params, listener);
        } else if ("yybdj_api_openbbs".equals(action)) {
            openBBS(activity, params, listener);
        } else if ("yyb_api_setBbsCaptureListener".equals(action)) {
            setBbsCaptureListener(activity, params, listener);
        } else if ("yyb_api_captureImage".equals(action)) {
            // An unknown action falls through with no callback.
            captureImage(activity, params, listener);
        }
    }

    /**
     * Chooses the platform from the adapter's current login type; any other type does nothing, and
     * the listener isn't used here.
     */
    private void queryMyInfo(SsjjFNListener listener) {
        if (mAdapter.mLoginType == mAdapter.LOGINTYPE_QQ) {
            YSDKApi.queryUserInfo(ePlatform.QQ);
        } else if (mAdapter.mLoginType == mAdapter.LOGINTYPE_WX) {
            YSDKApi.queryUserInfo(ePlatform.WX);
        }
    }

    private void loginQQ(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        LogUtil.i("fnsdk: loginQQ");
        // Marks the login as coming from this API and counts the attempt. If the access token was
        // flagged invalid it uses the adapter's own qqLogin; otherwise it shows the auto-login
        // dialog and asks YSDK to log in with QQ.
        mAdapter.way = FNAdapterYYB.LoginWay.LOGIN_SPECIAL_QQ;
        mAdapter.invokeLoginCount = mAdapter.invokeLoginCount + 1;
        SsjjFNLogManager.getInstance().logBeforeLogin();
        boolean isNeedReLogin = mAdapter.isAccessTokenInvalid;
        if (isNeedReLogin) {
            mAdapter.qqLogin();
        } else {
            mAdapter.showAutoLoginDialog(activity);
            YSDKApi.login(ePlatform.QQ);
        }
    }

    private void loginWeiXin(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        LogUtil.i("fnsdk: loginWeiXin");
        // Same flow as loginQQ, but for WeChat.
        mAdapter.way = FNAdapterYYB.LoginWay.LOGIN_SPECIAL_WEIXIN;
        mAdapter.invokeLoginCount = mAdapter.invokeLoginCount + 1;
        SsjjFNLogManager.getInstance().logBeforeLogin();
        boolean isNeedReLogin = mAdapter.isAccessTokenInvalid;
        if (isNeedReLogin) {
            mAdapter.weixinLogin();
        } else {
            mAdapter.showAutoLoginDialog(activity);
            YSDKApi.login(ePlatform.WX);
        }
    }

    private void setFreePwdLogin(final Activity activity, final SsjjFNParams params, final SsjjFNListener listener) {
        // Validation runs on the UI thread. The request then moves to a timer thread, so the
        // success and failure callbacks below fire there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String uid = params.get("uid");
                String name = params.get("name");
                // These locals shadow the fields of the same name; the fields are reached through
                // FNSpecialAdapterYYB.this.
                String pcUsername = params.get("pcUsername");
                String pcVerifyCode = params.get("pcVerifyCode");
                String roleid = params.get("roleid");
                String rolename = params.get("rolename");
                String serverid = params.get("serverid");
                String deviceType = params.get("deviceType");

                String outMsg = "";
                // Fields are checked in order, and only the first problem is reported, with code
                // CODE_SET_FREE_PWD_LOGIN_FAILED.
                if (uid == null || "".equals(uid)) {
                    outMsg = "uid为空";
                } else if (pcUsername == null || "".equals(pcUsername)) {
                    outMsg = "设置pc端登录账号为空";
                } else if (pcVerifyCode == null || "".equals(pcVerifyCode)) {
                    outMsg = "设置pc端登录验证码为空";
                } else if (roleid == null || "".equals(roleid)) {
                    outMsg = "roleid为空";
                } else if (rolename == null || "".equals(rolename)) {
                    outMsg = "rolename为空";
                } else if (serverid == null || "".equals(serverid)) {
                    outMsg = "serverid为空";
                } else if (deviceType == null || "".equals(deviceType)) {
                    outMsg = "deviceType为空";
                } else if (FNSpecialAdapterYYB.this.pcUsername.equals(pcUsername) && FNSpecialAdapterYYB.this.pcVerifyCode.equals(pcVerifyCode)) {
                    outMsg = "您已经设置过该验证码，换个验证码试下";
                }
                if (!"".equals(outMsg)) {
                    if (listener != null) listener.onCallback(FNSpecialApiYYB.CODE_SET_FREE_PWD_LOGIN_FAILED, outMsg, null);
                    return;
                }

                FNFreePwdLogin.FNFreePwdLoginListener l = new FNFreePwdLogin.FNFreePwdLoginListener() {
                    @Override
                    public void onSucceed() {
                        if (listener != null) listener.onCallback(FNSpecialApiYYB.CODE_SET_FREE_PWD_LOGIN_SUCCESS, "pc端登录口令设置成功", null);
                        //记录
                        FNSpecialAdapterYYB.this.pcUsername = params.get("pcUsername");
                        FNSpecialAdapterYYB.this.pcVerifyCode = params.get("pcVerifyCode");
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        if (listener != null) listener.onCallback(FNSpecialApiYYB.CODE_SET_FREE_PWD_LOGIN_FAILED, msg, null);
                    }
                };
                // pcUsername goes in the qq slot, so it becomes both part of the sign and the qq
                // parameter.
                FNFreePwdLogin.getInstance().request(uid, name, pcUsername, pcVerifyCode, roleid, rolename, serverid, deviceType, l);
            }
        });
    }

    /**
     * params and listener are unused; the forum opens through YSDK's immersive icon feature.
     */
    private void openBBS(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        LogUtil.i("打开论坛");
        ImmersiveIconApi.getInstance().performFeature("bbs");
    }

    private void setBbsCaptureListener(final Activity activity, final SsjjFNParams params, final SsjjFNListener listener) {
        // When YSDK asks for a screenshot, the game is first told through onCallback with code 0
        // and the original params, and then the stored bitmap is returned. If the game calls
        // captureImage inside that callback, the new bitmap is returned in the same call;
        // otherwise the last one, possibly null, is returned.
        IScreenImageCapturer sc = new IScreenImageCapturer() {
            @Override
            public Bitmap caputureImage() {
                SsjjFNListener l = listener;
                if (l != null) l.onCallback(0, "onCaputureImage", params);
                LogUtil.i("yyb caputureImage, bitmap is null ? " + (shareBitmap == null));
                return shareBitmap;
            }
        };
        YSDKApi.setScreenCapturer(sc);
    }

    private void captureImage(Activity activity, SsjjFNParams params, SsjjFNListener listener) {
        // Null params keep the old bitmap. A value of another type throws ClassCastException
        // before the assignment, so it is logged and the old bitmap is kept.
        if (params == null) return;
        try {
            shareBitmap = (Bitmap) params.getObj("yyb_param_captureImage_bitmap");
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    //获取Boolean
    public static boolean getBooleanParam(Context context, String file, String key, boolean defValue) {
        // Returns defValue without touching storage when the context, file or key is missing;
        // otherwise reads the private preferences file.
        if (context == null || TextUtils.isEmpty(file) || TextUtils.isEmpty(key)) {
            return defValue;
        }
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    //保存boolean
    public static void setBooleanParam(Context context, String file, String key, boolean value) {
        // Skips silently when any argument is missing; apply writes to disk in the background.
        if (context == null || TextUtils.isEmpty(file) || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The init listener is told of success once: either after the dialog is dismissed by either
     * button, or at once when the remote switch is off.
     */
    private void showRealNameAntiAddictTips(final SsjjFNInitListener initListener) {
        FNHttpUtils.getRealNameAntiAddictTipConfig(mActivity, new FNHttpUtils.ConfigCallback() {
            @Override
            public void onCallback(boolean isOpen) {
                if (isOpen) {
                    AlertDialog.Builder builder = getAlertDialogBuilder(mActivity);
                    builder.setView(initWebView("https://notice.example/sdk/api/realname_notice.html"));
                    builder.setTitle("实名制及防沉迷通知");
                    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("不再显示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The opt-out is saved after dismissing, and onDismiss still fires, so
                            // init finishes either way.
                            setBooleanParam(mActivity, FN_YSDK_SHARENAME, IS_NO_SHOW_REAL_NAME_TIPS_FOREVER, true);
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (initListener != null) {
                                initListener.onSucceed();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // Not cancelable, so back presses and outside taps don't close it; only the
                    // two buttons dismiss it, and that triggers onDismiss.
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    if (initListener != null) {
                        initListener.onSucceed();
                    }
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    private WebView initWebView(String url) {
        WebView mWebView = new WebView(mActivity);
        mWebView.setVisibility(View.VISIBLE);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Any failure to start a viewer, such as no app handling the link, is swallowed.
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                } catch (Throwable t) {
                }
            }
        });

        // DOM storage is turned on by reflection; if that fails the error is ignored and the page
        // loads without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {

            try {
                Class<?> settingsCls = webSettings.getClass();
                Method method = settingsCls.getMethod("setDomStorageEnabled", boolean.class);
                if (method != null) {
                    method.invoke(webSettings, true);
                }
            } catch (Exception e) {

            }
        }

        // Removes three named JavaScript interfaces directly; if that throws, it tries again by
        // reflection and ignores any error.
        try {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable tr) {
            try {
                Method method = mWebView.getClass().getMethod("removeJavascriptInterface");
                if (method != null) {
                    method.invoke(mWebView, "searchBoxJavaBridge_");
                    method.invoke(mWebView, "accessibility");
                    method.invoke(mWebView, "accessibilityTraversal");
                }
            } catch (Throwable ignore) {

            }
        }

        mWebView.loadUrl(url);
        return mWebView;
    }

    @SuppressWarnings("deprecation")
    private AlertDialog.Builder getAlertDialogBuilder(Context context) {
        //android 3.0以上通过反射使用主题5创建Builder
        AlertDialog.Builder builder = null;
        // Searches AlertDialog's inner classes for Builder(Context, int) and passes that theme. If
        // that fails, it falls back to the plain builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Class<?>[] innerClasses = AlertDialog.class.getDeclaredClasses();
                Constructor constructor;
                for (Class<?> c : innerClasses) {
                    // Takes the first inner class whose name ends in Builder; a missing (Context,
                    // int) constructor throws, leaving builder null.
                    if (c.getName().endsWith("Builder")) {
                        constructor = c.getConstructor(Context.class, int.class);
                        builder = (AlertDialog.Builder) constructor.newInstance(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Fallback for older systems or a failed reflective lookup, using the default theme.
        if (builder == null) {
            builder = new AlertDialog.Builder(context);
        }
        return builder;
    }

}
