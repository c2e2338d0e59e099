package com.lanvelor.fnsdk.core;

/**
 * Texts the SDK shows to a guest account; a platform adapter may replace them in its init.
 */
public class FNMsg {
    /**
     * These are static and not final, so readers see whatever text was assigned last.
     */
    public static String MSG_BIND_WHEN_PAY = "请先绑定账号再充值";
    public static String MSG_BIND_DELAY = "请尽快绑定账号";
    public static String MSG_OAUTH_HAS_BIND = "该账号已经绑定过其他游客帐号";
}
