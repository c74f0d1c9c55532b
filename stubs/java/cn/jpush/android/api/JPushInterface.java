// Stand-in for the JPush SDK's entry point. There is no push cloud here: it keeps what the app asked
// for in its own SharedPreferences file "jpush_stub" ("stopped" boolean, "alias" string).
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

/** Push switches and the alias, recorded locally; the broadcast names the receiver listens for. */
public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** No logging to switch here. */
    public static void setDebugMode(boolean debug) {
    }

    /** Nothing to connect to here. */
    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    /** Stores the alias and answers gotResult(0, alias, null) on the calling thread. */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).apply();
        callback.gotResult(0, alias, null);
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stub", Context.MODE_PRIVATE);
    }
}
