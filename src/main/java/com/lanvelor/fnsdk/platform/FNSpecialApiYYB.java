/*
 * Holds only constants: string identifiers for platform-specific calls and for keys in their
 * parameter or result maps, plus integer result codes, grouped by feature (login, info query,
 * payment, forum and image capture, password-free login). No code here reads them, so other code
 * matches on each string's value, not on its Java name; changing a value changes the identifier
 * that is sent or looked up.
 */
package com.lanvelor.fnsdk.platform;

public class FNSpecialApiYYB {
    // 登录
    public static final String API_yybLoginWeiXin = "login_weixin";
    public static final String API_yybLoginQQ = "login_qq";

    /** 查询黄钻信息。返回的成功、错误码1560X */
    public static final String API_yybQueryMyInfo = "yybQueryMyInfo";
    /**
     * The success and failure codes for the info query sit one apart, with failure being success
     * plus one; keep them distinct from every other code a listener may compare against.
     */
    public static final int CODE_YYB_QUERY_MYINFO_SUCCESS = 15600;
    public static final int CODE_YYB_QUERY_MYINFO_FAILED = 15601;
    /**
     * Keys of the fields in the info query result; the last four carry the VIP flags and level.
     */
    public static final String KEY_OPENID = "openId";
    public static final String KEY_USERID = "userId";
    public static final String KEY_NICKNAME = "nickname";    
    public static final String KEY_PICTURE_LARGE = "pictureLarge";
    public static final String KEY_PICTURE_MIDDLE = "pictureMiddle";
    public static final String KEY_PICTURE_SMALL = "pictureSmall";
    public static final String KEY_GENDER = "gender"; //性别
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_CITY = "city";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_IS_YELLOW_VIP = "is_yellow_vip";
    public static final String KEY_IS_YELLOW_YEAR_VIP = "is_yellow_year_vip";
    public static final String KEY_IS_YELLOW_HIGH_VIP = "is_yellow_high_vip";
    public static final String KEY_YELLOW_VIP_LEVEL = "yellow_vip_level";

    /** 支付前需要购买物品的信息描述 */
    public static final String KEY_PRODUCT_INFO = "param_pay_productinfo";

    /** 记录支付完成 */
    public static final String API_LOG_PAY_FINISH = "func_logPayFinish";
    
    public static final String API_openBBS = "yybdj_api_openbbs";
    
    public static final String API_captureImage = "yyb_api_captureImage";
    
    public static final String API_setBbsCaptureListener = "yyb_api_setBbsCaptureListener";

    /** captureImage接口需要的Bitmap，类型为Bitmap */
    public static final String PARAM_captureImage_bitmap = "yyb_param_captureImage_bitmap";
    /**
     * 设置免密码登录码
     */
    public static final String API_setFreePwdLogin = "set_free_password_login";
    /**
     * Keys that go with API_setFreePwdLogin; their values mix casings (pcVerifyCode, serverid,
     * roleid), so they must be copied exactly and not normalised.
     */
    public static final String KEY_SET_FREE_PWD_LOGIN_PC_VERIFY_CODE = "pcVerifyCode";
    public static final String KEY_SET_FREE_PWD_LOGIN_PC_USERNAME = "pcUsername";
    public static final String KEY_SET_FREE_PWD_LOGIN_SERVER_ID = "serverid";
    public static final String KEY_SET_FREE_PWD_LOGIN_NAME = "name";
    public static final String KEY_SET_FREE_PWD_LOGIN_UID = "uid";
    public static final String KEY_SET_FREE_PWD_LOGIN_DEVICE_TYPE = "deviceType";
    public static final String KEY_SET_FREE_PWD_LOGIN_ROLE_ID = "roleid";
    public static final String KEY_SET_FREE_PWD_LOGIN_ROLE_NAME = "rolename";
    public static final int CODE_SET_FREE_PWD_LOGIN_SUCCESS = 30001;
    public static final int CODE_SET_FREE_PWD_LOGIN_FAILED = 30002;
    
}
