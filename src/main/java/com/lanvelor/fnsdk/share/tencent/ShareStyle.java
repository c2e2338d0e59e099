/*
 * Four share content kinds: LINK, IMAGEURL, IMAGE and TEXT.
 */
package com.lanvelor.fnsdk.share.tencent;

public enum ShareStyle {
    LINK, IMAGEURL, IMAGE, TEXT
}
