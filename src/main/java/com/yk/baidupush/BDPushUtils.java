package com.yk.baidupush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the Baidu push settings from the manifest.
 */
public class BDPushUtils {

    /**
     * The value of the application's meta-data named name, or null when there is none.
     */
    public static String getMetaValue(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(name);
            return value != null ? value.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
