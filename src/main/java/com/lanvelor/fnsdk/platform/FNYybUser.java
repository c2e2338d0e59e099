package com.lanvelor.fnsdk.platform;

/**
 * The YSDK login of the signed-in person, kept for pay requests.
 */
public class FNYybUser {
    /**
     * Defaults are null, and 0 for loginType, until set.
     */
    public int loginType;
    public String openId;
    public String pf;
    public String pfKey;
    public String accessToken;
    public String payToken;
    public String refreshToken;
}
