/*
 * Wraps one shared Gson instance. fromJson first checks with isJson that the text parses as a JSON
 * object, returning null otherwise, then lets Gson map it to the given class or generic Type.
 */
package com.norlafen.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description  {@link Gson Gson工具类 }
 *
 *
 */
public class GsonUtils {
    private static final String TAG = "GsonUtils.fromJson";
    /**
     * Shared by every call; a Gson instance can be used from several threads.
     */
    private static Gson gson = new Gson();

    /**
     * Null or "" returns false without parsing. Only objects pass, so a top-level array such as
     * "[1,2]" fails the JSONObject parse, and fromJson then returns null for it.
     */
    public static boolean isJson(String result) {
        boolean isJson = !TextUtils.isEmpty(result);
        if (isJson) {
            try {
                Log.v(TAG, "json string = " + result);
                new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                isJson = false;
            }
        }
        return isJson;
    }

    /**
     * {@link com.google.gson.Gson#fromJson(java.lang.String, java.lang.Class)}
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T result = null;
        if (!GsonUtils.isJson(json)) {
            return null;
        }
        // Gson can still throw JsonSyntaxException when a field's JSON value does not fit the
        // class's field type.
        result = gson.fromJson(json, clazz);
        if (result != null) {
            Log.v(TAG, "result bean = " + result);
        }
        return result;
    }

    /**
     * {@link com.google.gson.Gson#fromJson(java.lang.String, java.lang.reflect.Type) }
     */
    public static <T> T fromJson(String json, Type type) {
        T result = null;
        if (!GsonUtils.isJson(json)) {
            return null;
        }
        result = gson.fromJson(json, type);
        if (result != null) {
            Log.v(TAG, "result bean = " + result);
        }
        return result;
    }

}
