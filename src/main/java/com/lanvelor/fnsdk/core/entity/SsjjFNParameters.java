package com.lanvelor.fnsdk.core.entity;

import java.util.LinkedHashMap;

/**
 * Request parameters, sent in the order they were added.
 */
public class SsjjFNParameters extends LinkedHashMap<String, String> {

    /**
     * Replacing an existing key keeps that key's first position in the send order.
     */
    public void add(String key, String value) {
        put(key, value);
    }
}
