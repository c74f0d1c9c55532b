/*
 * Stores launch-related values in the "yk_guide" preferences: a first-launch flag, a launch type
 * integer and a doctor-special flag. Each has a default for when it was never set.
 */
package com.norlafen.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GuideUtils {

    private static final String GUIDE_NAME = "yk_guide";
    private static final String GUIDE_FIRST_LAUNCH = "first_launch";
    private static final String LAUNCH_TYPE = "launch_type";
    private static final String DOCTOR_SPECIAL = "doctor_special";
    private static final String TAG = "guide utils";

    /**
     * 用来获取SharedPreference实例
     * */
    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(GUIDE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 判断是否为第一次开启app
     * */
    public static boolean isFirst(Context context) {
        SharedPreferences preferences = getPreference(context);
        // Defaults to true when never written. The write below makes every later call return
        // false, so true is returned once until the app data is cleared.
        boolean first = preferences.getBoolean(GUIDE_FIRST_LAUNCH, true);
        // Written on every call, so a caller that needs the answer twice must keep the first
        // result.
        preferences.edit().putBoolean(GUIDE_FIRST_LAUNCH, false).apply();
        return first;
    }

    /**
     * 返回开启方式类型，未设置时返回-1
     * */
    public static int getLaunchType(Context context) {
        // -1 means no type was ever stored; any other value is whatever setLaunchType was given.
        return getPreference(context).getInt(LAUNCH_TYPE, -1);
    }

    /**
     * 存储用户开启方式类型
     * */
    public static void setLaunchType(Context context, int type) {
        SharedPreferences preferences = getPreference(context);
        preferences.edit().putInt(LAUNCH_TYPE, type).apply();
    }

    /**
     * 判断是不是医生特殊来源
     * */
    public static boolean isDoctorSpecial(Context context) {
        // false until setDoctorSpecial(true) has been called.
        return getPreference(context).getBoolean(DOCTOR_SPECIAL, false);
    }

    /**
     * 存储是否为医生特殊来源标志
     * */
    public static void setDoctorSpecial(Context context, boolean isSpecial) {
        getPreference(context).edit().putBoolean(DOCTOR_SPECIAL, isSpecial).apply();
    }

}
