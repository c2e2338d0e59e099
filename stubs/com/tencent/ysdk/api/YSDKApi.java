/*
 * Stand-in for Tencent's YSDK (sign-in and billing service, not served by any registry): only the
 * members this app calls. A login signs in a stand-in account of the platform, the same on this
 * device; recharge and buyGoods answer unpaid unless a test's own call says otherwise.
 */
package com.tencent.ysdk.api;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Posts login, relation and pay answers to the main thread's queue and shows nothing on screen,
 * while the real YSDK shows QQ or WeChat sign-in and payment screens to the user.
 */
public class YSDKApi {

    private static final String TAG = "YSDK";

    public static UserListener userListener;
    public static AntiAddictListener antiAddictListener;
    public static BuglyListener buglyListener;
    public static IScreenImageCapturer screenCapturer;
    public static boolean antiAddictLogEnable;
    /** The anti-addiction calls, in order. */
    public static final List<String> antiAddictCalls = new ArrayList<String>();

    private static UserLoginRet sRecord;
    private static PayRet sNextPay;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static void init() {
        Log.i(TAG, "init");
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        screenCapturer = capturer;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiAddictLogEnable(boolean enable) {
        antiAddictLogEnable = enable;
    }

    /** Copies the kept login into ret; without one, ret.flag is 3100. */
    public static int getLoginRecord(UserLoginRet ret) {
        if (sRecord != null) {
            ret.copyFrom(sRecord);
        } else {
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "no login record";
        }
        return ret.flag;
    }

    private static void notifyLogin(final UserLoginRet ret) {
        post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    public static void login(ePlatform platform) {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.val();
        ret.open_id = UUID.nameUUIDFromBytes((platform + Build.FINGERPRINT).getBytes()).toString().replace("-", "").toUpperCase();
        ret.pf = "desktop_m_" + platform.name().toLowerCase();
        ret.pf_key = id();
        ret.access_token = id();
        ret.pay_token = id();
        ret.refresh_token = id();
        sRecord = ret;
        Log.i(TAG, "login " + platform + " " + ret.open_id);
        UserLoginRet answer = new UserLoginRet();
        answer.copyFrom(ret);
        notifyLogin(answer);
    }

    public static void autoLogin() {
        UserLoginRet answer = new UserLoginRet();
        getLoginRecord(answer);
        notifyLogin(answer);
    }

    public static void logout() {
        sRecord = null;
    }

    public static void queryUserInfo(ePlatform platform) {
        final UserRelationRet ret = new UserRelationRet();
        if (sRecord != null && sRecord.platform == platform.val()) {
            PersonInfo person = new PersonInfo();
            person.openId = sRecord.open_id;
            person.nickName = platform.name() + "_" + sRecord.open_id.substring(0, 6);
            ret.persons.add(person);
        } else {
            ret.ret = 1;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnRelationNotify(ret);
                }
            }
        });
    }

    /** For a test's own call only: the next recharge or purchase answers this. */
    public static void answerNextPayForTest(PayRet ret) {
        sNextPay = ret;
    }

    private static void answerPay(final PayListener listener) {
        PayRet ret = sNextPay;
        sNextPay = null;
        if (ret == null) {
            ret = new PayRet();
            ret.payState = -1;
            ret.msg = "未支付";
        }
        final PayRet answer = ret;
        post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(answer);
            }
        });
    }

    /**
     * Answers without any payment screen, and ignores isCanChange and ysdkExt. The real call shows
     * a payment screen before it answers.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData, String ysdkExt, PayListener listener) {
        Log.i(TAG, "recharge zone " + zoneId + " value " + saveValue + " icon " + appResData.length + "B");
        answerPay(listener);
    }

    public static void buyGoods(String zoneId, String goodsTokenUrl, byte[] appResData, String ysdkExt, PayListener listener) {
        Log.i(TAG, "buyGoods zone " + zoneId + " " + goodsTokenUrl + " " + ysdkExt);
        answerPay(listener);
    }

    /**
     * Only logs the call. In the real YSDK this call hands QQ or WeChat results back to a pending
     * login, so in this stub no listener ever hears from it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void setAntiAddictGameStart() {
        antiAddictCalls.add("gameStart");
    }

    public static void setAntiAddictGameEnd() {
        antiAddictCalls.add("gameEnd");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        antiAddictCalls.add("execute:" + ret.type);
    }
}
