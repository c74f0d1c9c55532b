/*
 * Builds the server addresses the app talks to. HOST starts as the product host; init sets it from
 * the private environment value and then replaces it with any host saved through setDebugHost.
 * getHostUrl appends to HOST the start page chosen by the launch type. The path constants all
 * begin with a slash, so they follow HOST directly.
 */
package com.norlafen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UrlUtils {
    private static final String TAG = "url utils";
    private static final String HOST_PRODUCT = "http://product.example";
    private static final String HOST_TEST = "http://203.0.113.82:8100";
    private static final String HOST_INTERNAL = "http://192.168.101.186:8100";
    /**
     * Public and mutable; init overwrites it from environment and the saved host.
     */
    public static String HOST = HOST_PRODUCT;

    public static final String URL_DOCTOR = "/Yunk/yunkApp/yunkComm/login.html";
    public static final String URL_NURSE = "/Yunk/yunkDemo/yunkAppNurse/index.html";
    public static final String URL_ICBC = "/Yunk/yunkDemo/yunkAppInsurance/index.html";

    public static final String URL_UPLOAD_IDCARD = "/Yunk/YhCustPersonInfo.mob?method=paseImage";
    public static final String URL_UPLOAD_IMG = "/Yunk/PtFjk.mob?method=upload";
    
    public static final String URL_PINGLUN = "/Yunk/MobileInterface/ios.mb?method=shareComments";
    public static final String URL_PRAISE = "/Yunk/MobileInterface/ios.mb?method=updatePraise";
    public static final String URL_SHARE_LIST = "/Yunk/MobileInterface/ios.mb?method=getOwShareListV1ForAndroid";
    public static final String URL_SHARE = "/Yunk/MobileInterface/ios.mb?method=photosToShareV1";
    
    public static final String URL_CHECK_VER = "/Yunk/AppVersionInf.mob?method=checkNewVersion";

    public static final boolean DEBUG = false;
    private static final String URL_NAME = "yk_url";
    private static final String DEBUG_HOST = "debug_host";
    /**
     * Picks the default HOST in init; a host saved with setDebugHost takes its place.
     */
    private static ENVIRONMENT environment = ENVIRONMENT.PRODUCT;

    /**
     * setDebugHost does not touch HOST, so a newly saved host only takes effect when init runs
     * again.
     */
    public static void init(Context context) {
        switch (environment) {
            case PRODUCT:
                HOST = HOST_PRODUCT;
                break;
            case TEST:
                HOST = HOST_TEST;
                break;
            case INTERNAL:
                HOST = HOST_INTERNAL;
                break;
            default:
                HOST = HOST_PRODUCT;
                break;
        }
        // getDebugHost reads HOST as its default after the switch, so the environment host
        // survives only when nothing was saved.
        HOST = getDebugHost(context);
    }
    
    private static SharedPreferences getPreference(Context context) {
    	return context.getSharedPreferences(URL_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * Returns the saved debug host, or the current HOST if none was saved. init copies it into
     * HOST, which getHostUrl reads.
     */
    public static String getDebugHost(Context context) {
    	SharedPreferences mPref = getPreference(context);
    	// The default is read at call time, so before init it is whatever HOST currently holds.
    	return mPref.getString(DEBUG_HOST, UrlUtils.HOST);
    }
    
    public static void setDebugHost(Context context, String url) {
    	SharedPreferences mPref = getPreference(context);
    	// apply updates the in-memory preferences at once and writes to disk in the background.
    	mPref.edit().putString(DEBUG_HOST, url).apply();
    }

    public static String getHostUrl(Context context) {
        StringBuffer url = new StringBuffer();
        url.append(HOST);
        // Example: type 3 yields HOST followed by /Yunk/yunkDemo/yunkAppInsurance/index.html.
        int type = GuideUtils.getLaunchType(context);

        // launch type: 2 nurse, 3 insurance, otherwise doctor
        switch (type) {
            case 2:
                url.append(URL_NURSE);
                break;
            case 3:
                url.append(URL_ICBC);
                break;
            default:
                url.append(URL_DOCTOR);
                break;
        }
        Log.d(TAG, "host url = " + url.toString());
        return url.toString();
    }

    /**
     * The enum is private, so the environment can only be picked by changing the initializer of
     * environment.
     */
    private enum ENVIRONMENT{
        PRODUCT, INTERNAL, TEST
    }
}
