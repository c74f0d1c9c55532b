package com.norlafen.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject helpers that never throw.
 */
public class JsonUtils {

    /**
     * Parses text as a JSON object; null or bad text gives an empty object, never null.
     */
    public static JSONObject toJson(String text) {
        if (text == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Puts the value, ignoring a JSONException (such as a NaN number).
     */
    public static void optPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
