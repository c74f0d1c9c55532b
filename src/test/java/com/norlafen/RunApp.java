package com.norlafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.YunkServer;

/**
 * Starts the app the way Android does, on Robolectric: the application class comes from the
 * manifest and the launcher activity from its LAUNCHER filter. The server stand-in starts first and
 * its address is typed into the launch screen's host field. Prints what the screens show.
 * Run with: mvn -q test-compile exec:exec@run-app
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        YunkServer server = YunkServer.start(0, null);
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity host = start(launch);
        EditText field = host.findViewById(R.id.hostedit_edittext);
        System.out.println(host.getClass().getSimpleName() + " host field: " + field.getText());
        field.setText(server.url());
        System.out.println("typed: " + field.getText());
        host.findViewById(R.id.hostedit_btn).performClick();
        Activity main = start(shadowOf(host).getNextStartedActivity());
        WebView webView = main.findViewById(R.id.yk_main_webview);
        System.out.println(main.getClass().getSimpleName() + " loads: " + shadowOf(webView).getLastLoadedUrl());
        server.stop();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
