/*
 * Plain data for one purchase. SsjjFNLogManager.getOrderId sends its uid, product id, name, price,
 * server id and role id.
 */
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNProduct {
    public String uid;
    public String productId;
    public String productName;
    public String productDesc;
    public String price;
    public String productCount;
    public String coinName;
    public String callbackInfo;
    public String serverId;
    public String roleName;
    public String roleId;
    public String level;
    public String gameName;
    public String payWay;
    public int rate;
}
