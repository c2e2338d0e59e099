/* Stand-in for Tencent's YSDK (sign-in and billing service, not served by any registry): only the members this app calls. */
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}
