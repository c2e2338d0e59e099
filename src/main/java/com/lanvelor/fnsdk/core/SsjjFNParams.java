/*
 * Holds call parameters in a HashMap, so iteration and toString order are not fixed. Strings and
 * objects share one map. get renders any value as text, getObj returns it as stored, and parse and
 * toJsonObject convert to and from fastjson.
 */
package com.lanvelor.fnsdk.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value parameters of the SDK's calls: strings, and objects put with putObj.
 */
public class SsjjFNParams {

    private final Map<String, Object> mMap = new HashMap<String, Object>();

    public void add(String key, String value) {
        mMap.put(key, value);
    }

    public void put(String key, String value) {
        mMap.put(key, value);
    }

    public String get(String key) {
        Object value = mMap.get(key);
        // A non-string value comes back as text, e.g. an Integer 5 read by parse gives "5". A
        // missing key gives null.
        return value == null ? null : String.valueOf(value);
    }

    public void putObj(String key, Object value) {
        mMap.put(key, value);
    }

    public Object getObj(String key) {
        return mMap.get(key);
    }

    /** Adds every key of a JSON object; anything else is ignored. */
    public void parse(String json) {
        try {
            JSONObject obj = JSON.parseObject(json);
            if (obj != null) {
                // Existing keys are overwritten by the JSON's values. Invalid or non-object JSON
                // is logged and leaves the map unchanged.
                mMap.putAll(obj);
            }
        } catch (Exception e) {
            LogUtil.e("SsjjFNParams parse: " + e.getMessage());
        }
    }

    public JSONObject toJsonObject() {
        // Copies the map, so later changes to these params do not alter the returned object.
        return new JSONObject(new HashMap<String, Object>(mMap));
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
