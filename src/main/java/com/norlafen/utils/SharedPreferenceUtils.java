/*
 * Stores the signed-in user id in the private preferences file yk_sp; saving writes synchronously
 * with commit, and reading returns an empty string when none was saved.
 */
package com.norlafen.utils;

import android.content.Context;

public class SharedPreferenceUtils {

    private static final String SP_NAME = "yk_sp";
    private static final String KEY_USERID = "userId";

    public static void saveUserId(Context c, String userId) {
        c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_USERID, userId).commit();
    }

    public static String getUserId(Context c) {
        return c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_USERID, "");
    }
}
