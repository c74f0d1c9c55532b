// Stand-in for the Baidu push SDK's entry point. There is no push cloud here: it records the api key
// it was started with in SharedPreferences "bdpush_stub", key "api_key".
package com.baidu.android.pushservice;

import android.content.Context;

/** Start of the push service, recorded locally. */
public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        context.getSharedPreferences("bdpush_stub", Context.MODE_PRIVATE).edit()
                .putString("api_key", apiKey).apply();
    }

    public static void listTags(Context context) {
        // No push cloud here, so there are no tags to list.
    }
}
