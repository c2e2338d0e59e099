/* Stand-in for Tencent's YSDK (sign-in and billing service, not served by any registry): only the members this app calls. */
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None(0), QQ(1), WX(2);

    private final int mValue;

    ePlatform(int value) {
        mValue = value;
    }

    public int val() {
        return mValue;
    }
}
