/*
 * Two share destinations, QQ and QQZONE, as enum constants.
 */
package com.lanvelor.fnsdk.share.tencent;

public enum ShareTarget {
    QQ, QQZONE
}
