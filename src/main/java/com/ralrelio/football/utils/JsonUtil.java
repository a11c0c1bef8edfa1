/*
 * Turns server JSON text into plain Java collections: objects become HashMap, arrays ArrayList,
 * JSON null becomes Java null, and whole-number doubles become Long. toValue recurses through
 * nested structures, so the result holds no org.json types.
 */
package com.ralrelio.football.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON 解析：对象转 HashMap，数组转 ArrayList，整数不带小数点。
 */
public class JsonUtil {

    /**
     * 解析服务器返回的 JSON，出错时返回空 map（不返回 null）
     */
    public static HashMap<String, Object> parseJsonFinal(String json, Context context) {
        try {
            // nextValue reads only the first value; a top-level array or string falls through to
            // the empty map.
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                return toMap((JSONObject) value);
            }
        } catch (JSONException | NullPointerException e) {
            // Parse errors are printed and, like a top level that is not an object, yield a new
            // empty map.
            e.printStackTrace();
        }
        return new HashMap<String, Object>();
    }

    private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSON null is a sentinel object; mapping it to Java null means callers see null rather
        // than the sentinel.
        if (value == JSONObject.NULL) {
            return null;
        }
        // A double with no fraction, e.g. 3.0, becomes Long 3, while 3.5, NaN and infinities stay
        // Double; whole values beyond the long range saturate in longValue.
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            return ((Double) value).longValue();
        }
        return value;
    }
}
