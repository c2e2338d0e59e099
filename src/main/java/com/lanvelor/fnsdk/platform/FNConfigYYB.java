/*
 * Holds the platform settings as public static, changeable fields: game and platform IDs, QQ and
 * WeChat app IDs, a payment notify URL, and feature switches. The PC login-code request reads
 * fn_platformId, fn_gameId and appKey to build and sign its URL. The special adapter reads
 * isNeedShowRealNameTips during init to decide whether the real-name notice may be shown.
 */
package com.lanvelor.fnsdk.platform;

public class FNConfigYYB {
    public static String VERSION = "2.2.3-20241106";
    /**
     * fn_gameId 发放游戏ID
     * fn_platformId 平台ID
     * fn_platformTag 平台标识
     */
    public static String fn_gameId = "YOUR_FN_GAME_ID";
    public static String fn_platformId = "318";
    public static String fn_platformTag = "yyb_dj";
    public static String qqAppId = "YOUR_QQ_APP_ID";
    public static String wxAppId = "YOUR_WX_APP_ID";
    public static String notifyUrl = "https://platform.example/hdczjh/yyb_dj/pay.php";
    public static boolean isCanChange = false;
    public static boolean isTrusteeship = false;
    public static String env = "release";
    public static boolean isDoPayAfterOrderSuc = true;
    public static boolean isOpenGDTActivate = false;
    public static String gdt_appid = "0";
    public static String gdt_uid = "0";
    public static String gdt_encrypt_key = "0";
    public static String gdt_sign_key = "0";

    public static boolean isOpenGDTActivateNew = false;

    public static String gdtActionSetID = "";
    public static String gdtAppSecretKey = "";

    /**
     * appKey is read only as the last part of the string that is MD5-hashed into the PC login-code
     * request's sign.
     */
    public static String appKey = "";
    public static boolean isDaojuPay = false;
    public static boolean useYYBShare = false;

    public static boolean AntiAddictLogEnable = false;
    public static boolean isNeedShowRealNameTips = false;
}
