package com.norlafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.norlafen.ui.MainActivity;
import com.norlafen.ui.js.JSImpl;
import com.norlafen.utils.UrlUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

import server.YunkServer;

/** Waits for what the app hands to timers, HTTP threads and the main looper; reads the bridge. */
public final class TestSupport {

    private static YunkServer server;

    private TestSupport() {
    }

    /**
     * One stand-in server for the whole run, since ShareListActivityNew keeps the host it first
     * sees; its release is version 2 "2.0" with a 3 MB apk. Points the app at it.
     */
    public static YunkServer server() throws IOException {
        if (server == null) {
            File apk = File.createTempFile("release", ".apk");
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                file.setLength(3 * 1024 * 1024);
            }
            server = YunkServer.start(0, new YunkServer.Release(2, "2.0", "修复问题", apk));
        }
        Application app = RuntimeEnvironment.getApplication();
        UrlUtils.setDebugHost(app, server.url());
        UrlUtils.init(app);
        return server;
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static WebView webView(MainActivity main) {
        return main.findViewById(R.id.yk_main_webview);
    }

    /** The bridge MainActivity lends the page as ykyh. */
    public static JSImpl bridge(MainActivity main) {
        return (JSImpl) shadowOf(webView(main)).getJavascriptInterface("ykyh");
    }

    /** Waits until the page is called with the given javascript, e.g. "setAppType('fornew')". */
    public static void awaitJs(MainActivity main, String js) {
        await(() -> ("javascript:" + js).equals(shadowOf(webView(main)).getLastLoadedUrl()));
    }
}
