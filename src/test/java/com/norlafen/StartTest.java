/*
 * Checks where MainActivity's WebView lands after the two start screens. Each of the guide's three
 * layouts must open the host plus its own page. A host typed on the edit screen must be trimmed,
 * saved and still used after the application is created again. loadedUrl builds MainActivity from
 * a given intent and returns the last URL its WebView loaded.
 */
package com.norlafen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.norlafen.ui.GuideAcctivity;
import com.norlafen.ui.HostEditActivity;
import com.norlafen.ui.MainActivity;
import com.norlafen.utils.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch screen's host setting and the guide's choice of page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String loadedUrl(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return shadowOf(TestSupport.webView(main)).getLastLoadedUrl();
    }

    @Test
    public void guideOpensTheChosenTypesPage() throws Exception {
        // Every page is expected under the URL TestSupport.server() reports, so the app's host has
        // been set to it by this point.
        String host = TestSupport.server().url();
        int[] layouts = {R.id.guide_doctor_layout, R.id.guide_nurse_layout, R.id.guide_icbc_layout};
        String[] pages = {UrlUtils.URL_DOCTOR, UrlUtils.URL_NURSE, UrlUtils.URL_ICBC};
        for (int i = 0; i < layouts.length; i++) {
            GuideAcctivity guide = Robolectric.buildActivity(GuideAcctivity.class).setup().get();
            guide.findViewById(layouts[i]).performClick();
            assertEquals(host + pages[i], loadedUrl(shadowOf(guide).getNextStartedActivity()));
        }
    }

    @Test
    public void savedHostIsLoadedAfterTheButtonAndAfterARestart() {
        HostEditActivity edit = Robolectric.buildActivity(HostEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.hostedit_edittext)).setText(" http://localhost:1 ");
        edit.findViewById(R.id.hostedit_btn).performClick();
        assertEquals("http://localhost:1" + UrlUtils.URL_DOCTOR, loadedUrl(shadowOf(edit).getNextStartedActivity()));

        // HOST is overwritten and Application.onCreate rerun, so the saved host must be read back
        // on start and win over the overwritten value.
        UrlUtils.HOST = "http://other.example";
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        assertEquals("http://localhost:1" + UrlUtils.URL_DOCTOR, loadedUrl(new Intent(app, MainActivity.class)));
    }
}
