/*
 * Starts and stops the JPush client and registers the signed-in user id as its alias. initJPush
 * turns on debug logging and initialises the SDK, then stops push straight away. setAlias runs the
 * registration on a new thread and, on result code 6002, schedules another full attempt a minute
 * later.
 */
package com.norlafen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.norlafen.YkApplication;

import java.util.Set;

public class JPushUtils {

    private static BroadcastReceiver receiver;

    public static void initJPush(Context c) {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(c);
        JPushInterface.stopPush(c);
    }

    public static void unInitJPush(Context c) {
        JPushInterface.stopPush(c);
    }
    
    public static void setAlias(final Context c) {
		new Thread() {
			@Override
			public void run() {
				JPushInterface.setAlias(c, YkApplication.userId, new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set<String> tags) {
						// Every other result code is ignored.
						switch (code) {
							// retry after a minute
							case 6002:
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										// Retrying through setAlias starts a fresh thread and
										// reads YkApplication.userId again, so the retry uses the
										// id current at that moment.
										setAlias(c);
									}
								}, 60000);
								break;
						}
					}
				});
			}
		}.start();
	}

}
