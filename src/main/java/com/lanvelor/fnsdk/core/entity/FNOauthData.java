package com.lanvelor.fnsdk.core.entity;

import org.json.JSONObject;

/**
 * The login data the game hands back (setOauthData): the account's raw uid, whether it is a
 * guest account and whether that guest is bound to a QQ/WeChat login.
 */
public class FNOauthData {

    public String uid;
    public String rawUid;
    private boolean isTemp;
    private boolean isBind;

    public FNOauthData(String json) {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (Exception e) {
            obj = new JSONObject();
        }
        uid = obj.optString("uid", "");
        rawUid = obj.optString("rawUid", "");
        // Only the number 1 counts as true.
        isTemp = obj.optInt("isTemp", 0) == 1;
        isBind = obj.optInt("isBind", 0) == 1;
    }

    public boolean isTempUser() {
        return isTemp;
    }

    public boolean hasBind() {
        return isBind;
    }
}
