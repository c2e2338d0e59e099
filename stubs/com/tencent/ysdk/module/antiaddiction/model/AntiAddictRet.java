/* Stand-in for Tencent's YSDK (sign-in and billing service, not served by any registry): only the members this app calls. */
package com.tencent.ysdk.module.antiaddiction.model;

/** An anti-addiction instruction: type 1/2 a notice, type 3 a web page at url. */
public class AntiAddictRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int type;
    public int modal;
    public String title = "";
    public String content = "";
    public String url = "";
}
