package com.norlafen;

import android.app.Application;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norlafen.utils.SharedPreferenceUtils;
import com.norlafen.utils.UrlUtils;

/**
 * Sets the host and the shared image loader, and holds the logged-in user.
 */
public class YkApplication extends Application {

    /**
     * The logged-in user's id; null when nobody has logged in.
     */
    public static String userId;

    public static boolean isLogin;

    @Override
    public void onCreate() {
        super.onCreate();
        UrlUtils.init(this);
        // The user saved at the last login, so pushes that arrive before the page logs in again
        // are stored under that user.
        String savedUserId = SharedPreferenceUtils.getUserId(this);
        if (!TextUtils.isEmpty(savedUserId)) {
            userId = savedUserId;
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
