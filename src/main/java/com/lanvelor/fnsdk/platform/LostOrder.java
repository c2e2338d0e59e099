package com.lanvelor.fnsdk.platform;

import java.io.Serializable;

/**
 * An order waiting for its recharge result; saved to files by FNYybUtils.
 */
public class LostOrder implements Serializable {
    /**
     * Keep this value while the fields stay compatible, or saved orders no longer read back.
     */
    private static final long serialVersionUID = 1L;

    public String orderId;
    public String roleId;
    public String money;
    public String serverId;
    public String callbackInfo;
    public String uid;
    public long time;
}
