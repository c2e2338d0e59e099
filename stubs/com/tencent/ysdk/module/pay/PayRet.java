/* Stand-in for Tencent's YSDK (sign-in and billing service, not served by any registry): only the members this app calls. */
package com.tencent.ysdk.module.pay;

/** A recharge or purchase result: ret 0 with payState 0 is paid, realSaveNum what was saved. */
public class PayRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int payState;
    public int realSaveNum;
    public int payChannel;
    public int provideState;
    public String extendInfo = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", payState=" + payState
                + ", realSaveNum=" + realSaveNum + "}";
    }
}
