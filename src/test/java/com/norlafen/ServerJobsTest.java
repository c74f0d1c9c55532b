/*
 * Runs MainActivity's server jobs on Robolectric against YunkServer: the update check, photo
 * upload and ID-card upload. main() starts the activity and waits for the update dialog from its
 * start-up check. pick answers the photo chooser with a gallery result, and awaitCall and
 * awaitToast poll until the page call or toast appears. point moves UrlUtils to another server,
 * and the test that does so restores the shared one with TestSupport.server() afterwards.
 */
package com.norlafen;

import static com.norlafen.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.webkit.WebView;
import android.widget.TextView;

import com.norlafen.ui.MainActivity;
import com.norlafen.ui.js.JSImpl;
import com.norlafen.utils.FilePathUtils;
import com.norlafen.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.YunkServer;

/** The jobs MainActivity runs against the server: version check, photo and ID-card upload. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /** Points the app at url, as the host screen does. */
    static void point(String url) {
        // The host is set first and UrlUtils is then initialised again from the application.
        UrlUtils.setDebugHost(RuntimeEnvironment.getApplication(), url);
        UrlUtils.init(RuntimeEnvironment.getApplication());
    }

    /** MainActivity against the stand-in, once its silent version check has shown the update dialog. */
    static MainActivity main() throws IOException {
        TestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        return main;
    }

    /** Picks a fresh JPEG from the gallery in the chooser the activity shows. */
    static void pick(Activity activity) throws IOException {
        File jpeg = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A real 40 by 30 bitmap compressed at quality 90, so the file decodes as a JPEG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(activity, jpeg);
    }

    static void pick(Activity activity, File picked) {
        // Waits until the chooser shows. Item 1 must be 相册, whose ACTION_PICK request is answered
        // with the file's URI.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相册", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for a page call matching regex and returns its groups. */
    private static Matcher awaitCall(MainActivity main, String regex) {
        WebView web = TestSupport.webView(main);
        // matches() checks the whole URL, so the regex must cover all of it after javascript:. It
        // is compiled again to hand back the groups.
        await(() -> shadowOf(web).getLastLoadedUrl().matches("javascript:" + regex));
        Matcher m = Pattern.compile("javascript:" + regex).matcher(shadowOf(web).getLastLoadedUrl());
        assertTrue(m.matches());
        return m;
    }

    private static void awaitToast(int id) {
        String expected = RuntimeEnvironment.getApplication().getString(id);
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void versionCheckOffersNewerShowsNewestAndReportsFailure() throws Exception {
        MainActivity main = main();
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.update_version_confirm_btn).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The confirm button opens the served APK through ACTION_VIEW. Its release name is
        // captured to find the file in the temp folder, whose modified time the dialog must show
        // as the update time.
        Matcher apk = Pattern.compile(TestSupport.server().url() + "/Yunk/files/(release\\d+\\.apk)")
                .matcher(view.getDataString());
        assertTrue(apk.matches());
        // The file is 3 MiB, which the dialog shows as 大小：3M.
        assertEquals(3 * 1024 * 1024, new URL(view.getDataString()).openStream().readAllBytes().length);
        long time = new File(System.getProperty("java.io.tmpdir"), apk.group(1)).lastModified();
        assertEquals("最新版本：2.0", text(update, R.id.update_version_name_txt));
        assertEquals("大小：3M", text(update, R.id.update_version_size_txt));
        assertEquals("更新时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time),
                text(update, R.id.update_version_time_txt));
        assertEquals("更新内容：修复问题", text(update, R.id.update_version_content_txt));

        JSImpl page = TestSupport.bridge(main);
        File current = File.createTempFile("current", ".apk");
        current.deleteOnExit();
        // A second server offers release 1, version 1.0, matching the app, so the check toasts
        // that the version is current. Once that server is stopped, the next check toasts a load
        // error.
        YunkServer same = YunkServer.start(0, new YunkServer.Release(1, "1.0", "", current));
        try {
            point(same.url());
            page.checkVersion();
            awaitToast(R.string.update_version_is_new);
            same.stop();
            page.checkVersion();
            awaitToast(R.string.net_load_data_error);
        } finally {
            same.stop();
            // The second server is stopped again and the shared one restored, so later tests find
            // the usual host.
            TestSupport.server();
        }
    }

    @Test
    public void pagePhotoUploadAnswersTheServedPath() throws Exception {
        MainActivity main = main();
        // The number passed to uploadImg comes back as the page call's second argument, here '5'.
        TestSupport.bridge(main).uploadImg(5);
        pick(main);
        Matcher call = awaitCall(main, "getPhotoPath\\('(/Yunk/files/[^']+\\.jpg)','5'\\)");
        byte[] served = new URL(TestSupport.server().url() + call.group(1)).openStream().readAllBytes();
        // The first two bytes are the JPEG start marker 0xFF 0xD8, so the served file is a JPEG.
        assertEquals(0xFFD8, (served[0] & 0xFF) << 8 | served[1] & 0xFF);

        // A picked file that decodes to no picture is uploaded as it is.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File note = new File(main.getCacheDir(), "note.jpg");
        Files.write(note.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        TestSupport.bridge(main).uploadImg(6);
        pick(main, note);
        call = awaitCall(main, "getPhotoPath\\('(/Yunk/files/\\d+-note\\.jpg)','6'\\)");
        served = new URL(TestSupport.server().url() + call.group(1)).openStream().readAllBytes();
        assertEquals("no picture", new String(served, StandardCharsets.UTF_8));

        // A plain downloads id names no image row, so it gives no path.
        assertEquals("", FilePathUtils.getRealPathFromURI_API19(main,
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "42")));
    }

    @Test
    public void idCardUploadFillsBackTheName() throws Exception {
        MainActivity main = main();
        // before and the clock read after the page call bound the name, which must fall between
        // them.
        long before = System.currentTimeMillis();
        TestSupport.bridge(main).uploadIDCard();
        pick(main);
        // The app names the compressed upload by its time, and the stand-in reads the name from it.
        Matcher call = awaitCall(main, "fillBackInfoByIDCard\\('(\\d+)','0','0'\\)");
        long name = Long.parseLong(call.group(1));
        assertTrue(name >= before && name <= System.currentTimeMillis());
        awaitToast(R.string.img_update_idcard_success);
    }
}
