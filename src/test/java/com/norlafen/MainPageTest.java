/*
 * Exercises MainActivity on Robolectric: page progress and app type, link routing by host, the
 * back key, full-screen video, and the bridge calls for version, scanning, downloads and push
 * start. Each test builds a fresh activity through startMain. It then drives the WebView's clients
 * or the JSImpl bridge taken from TestSupport. Finally it waits, with TestSupport.awaitJs, for the
 * script the activity sends to the page.
 */
package com.norlafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.norlafen.ui.GuideAcctivity;
import com.norlafen.ui.MainActivity;
import com.norlafen.utils.DownloadUtils;
import com.norlafen.utils.GuideUtils;
import com.norlafen.utils.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import zxing.CaptureActivity;

/** MainActivity and the page's bridge calls that need no server answer. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    private MainActivity startMain() throws Exception {
        TestSupport.server();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void loadedPageGetsTheAppTypeAndLinksStayOnTheAppsHost() throws Exception {
        MainActivity main = startMain();
        WebView webView = TestSupport.webView(main);
        // Reporting 100 percent progress is what makes the activity hide its progress bar and send
        // setAppType('fornew') to the page, as the next two checks show.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        TestSupport.awaitJs(main, "setAppType('fornew')");
        assertEquals(View.GONE, main.findViewById(R.id.yk_main_progressbar).getVisibility());

        // The URL shares only the host name with UrlUtils.HOST, with a different port and path,
        // yet still counts as inside: shouldOverrideUrlLoading returns true, the WebView loads it
        // and no activity is started.
        String inside = "http://" + android.net.Uri.parse(UrlUtils.HOST).getHost() + ":9/Yunk/other.html";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, inside));
        assertEquals(inside, shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Any other host is handed out as an ACTION_VIEW intent carrying the URL unchanged.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/a");
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/a", outside.getDataString());
    }

    @Test
    public void backGoesBackInThePageOnceLoadedElseNeedsTwoPresses() throws Exception {
        MainActivity main = startMain();
        // Before the page has loaded, the first back press only shows the exit_app toast and the
        // second one finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        MainActivity loaded = startMain();
        WebView webView = TestSupport.webView(loaded);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        TestSupport.awaitJs(loaded, "setAppType('fornew')");
        // Once loaded, back is passed to the page as backToPrepage() and the activity stays. When
        // the page answers with the bridge's back(), GuideAcctivity opens and MainActivity
        // finishes.
        loaded.onBackPressed();
        TestSupport.awaitJs(loaded, "backToPrepage()");
        assertFalse(loaded.isFinishing());

        TestSupport.bridge(loaded).back();
        assertEquals(GuideAcctivity.class.getName(), shadowOf(loaded).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loaded.isFinishing());
    }

    @Test
    public void fullScreenVideoIsHandedBackToItsOwnCallbackEachTime() throws Exception {
        MainActivity main = startMain();
        WebView webView = TestSupport.webView(main);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Runs twice, so a second show and hide must also reach its own callback. The WebView is
        // detached while the custom view shows, and the video view is detached again after hiding.
        for (int i = 0; i < 2; i++) {
            View video = new View(main);
            boolean[] hidden = {false};
            chrome.onShowCustomView(video, () -> hidden[0] = true);
            assertNull(webView.getParent());
            chrome.onHideCustomView();
            assertTrue(hidden[0]);
            assertNull(video.getParent());
        }
    }

    @Test
    public void pageGetsTheCurrentVersion() throws Exception {
        MainActivity main = startMain();
        TestSupport.bridge(main).getCurrentVersion();
        TestSupport.awaitJs(main, "fillBackCurVersion('1.0')");
    }

    @Test
    public void scannedCodeReachesThePageEscaped() throws Exception {
        MainActivity main = startMain();
        TestSupport.bridge(main).scanCode();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // The capture screen is built from the very intent the bridge started, then filled and
        // confirmed. Its result intent is handed to MainActivity through receiveResult.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        ((EditText) capture.findViewById(android.R.id.input)).setText("it's 42");
        ((Button) capture.findViewById(android.R.id.button1)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        // The apostrophe in it's 42 must reach the page backslash-escaped, so the quoted argument
        // in the script stays intact.
        TestSupport.awaitJs(main, "getscanCode('it\\'s 42')");
    }

    /**
     * Robolectric checks the download folder as for apps that target Q or later; this app targets
     * 22 and keeps legacy storage, where the folder is simply made.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // mkdirs() creates the public folder for dirType before setDestinationFromBase points
            // the request under it, and the real Request is returned for chaining.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void downloadsAreQueuedAndTheRecordedOneIsReported() throws Exception {
        MainActivity main = startMain();
        // The first argument lists entries separated by semicolons, each a server path and a file
        // name separated by a comma. Each entry becomes one request for UrlUtils.HOST plus its
        // path.
        TestSupport.bridge(main).download("/Yunk/a.pdf,a.pdf;/Yunk/b.doc,b.doc", "s7", "2");
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(manager).getRequestCount());
        // DownloadUtils keeps a single record shaped id,s7,2. The id it holds is the second
        // request's, and the first request sits at id - 1, as the two URI checks show.
        String[] record = DownloadUtils.getDownloadInfo(main).split(",");
        long id = Long.parseLong(record[0]);
        assertEquals("s7,2", record[1] + "," + record[2]);
        assertEquals(UrlUtils.HOST + "/Yunk/a.pdf", shadowOf(shadowOf(manager).getRequest(id - 1)).getUri().toString());
        assertEquals(UrlUtils.HOST + "/Yunk/b.doc", shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());

        // A completion broadcast for the recorded id sends downloadNoAdd with the two saved values
        // to the page and clears the record to an empty string.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestSupport.awaitJs(main, "downloadNoAdd('s7', '2')");
        assertEquals("", DownloadUtils.getDownloadInfo(main));
    }

    @Test
    public void baiduPushStartsWithTheManifestKeyOnlyWhenNotDoctorSpecial() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        startMain();
        // In doctor-special mode no api_key is written to bdpush_stub. After the mode is switched
        // off, a new MainActivity stores the key the manifest carries.
        assertFalse(app.getSharedPreferences("bdpush_stub", 0).contains("api_key"));
        GuideUtils.setDoctorSpecial(app, false);
        startMain();
        assertEquals("fornew-push-api-key", app.getSharedPreferences("bdpush_stub", 0).getString("api_key", null));
    }
}
