/*
 * Walks the app's start path on Robolectric. It first checks that the application is
 * YKNewApplication in doctor-special mode. The host screen's field must then show UrlUtils.HOST,
 * and its button must start MainActivity and finish the host screen. The MainActivity built from
 * that captured intent must load the host plus the doctor page, so each step feeds the next.
 */
package com.norlafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.norlafen.fornew.YKNewApplication;
import com.norlafen.ui.HostEditActivity;
import com.norlafen.ui.MainActivity;
import com.norlafen.utils.GuideUtils;
import com.norlafen.utils.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsHostAndOpensTheDoctorPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YKNewApplication);
        assertTrue(GuideUtils.isDoctorSpecial(RuntimeEnvironment.getApplication()));

        // setup() drives the activity through create, start and resume, so the field has already
        // been filled when it is read.
        HostEditActivity host = Robolectric.buildActivity(HostEditActivity.class).setup().get();
        EditText field = host.findViewById(R.id.hostedit_edittext);
        assertEquals(UrlUtils.HOST, field.getText().toString());

        host.findViewById(R.id.hostedit_btn).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(host.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView webView = main.findViewById(R.id.yk_main_webview);
        assertEquals(UrlUtils.HOST + UrlUtils.URL_DOCTOR, shadowOf(webView).getLastLoadedUrl());
    }
}
