package com.lanvelor.fnsdk.lib.sdk;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FNParam {

    private final Map<String, Object> mMap = new HashMap<String, Object>();

    public void put(String key, String value) {
        mMap.put(key, value);
    }

    public void putObj(String key, Object value) {
        mMap.put(key, value);
    }

    public String get(String key) {
        Object value = mMap.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public JSONObject toJsonObject() {
        return new JSONObject(new HashMap<String, Object>(mMap));
    }
}
