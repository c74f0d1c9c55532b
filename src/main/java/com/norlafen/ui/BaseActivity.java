/*
 * Base Activity giving subclasses short toasts and delayed work run on the UI thread.
 */
package com.norlafen.ui;

import android.app.Activity;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {
    /**
     * Each call makes a new Timer whose background thread waits time milliseconds and then posts
     * the runnable to the UI thread through runOnUiThread, so the runnable may touch views.
     */
    protected void postDelay(final Runnable runnable, long time) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(runnable);
            }
        }, time);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * msgId is a string resource ID.
     */
    protected void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
