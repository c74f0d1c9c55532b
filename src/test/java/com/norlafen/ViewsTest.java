/*
 * Robolectric tests for two views: the emotion panel shared by the work circle's comment editor
 * and the photo-share screen, and the camera's selection frame. checkPanel runs the same sequence
 * on both screens. It opens the panel with its toggle, clicks grid cells on the pager's pages and
 * reads the editor's real string back, then closes the panel by a tap on the toggle and again by a
 * touch outside. The frame test draws the view into a real bitmap and samples pixels inside and
 * around its rect.
 */
package com.norlafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.norlafen.ui.SharePhotoActivity;
import com.norlafen.ui.ShareListActivityNew;
import com.norlafen.ui.camera.SelectionPicView;
import com.norlafen.utils.Constants;
import com.norlafen.view.EmotionEditorView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.rong.imkit.veiw.MentionsEditText;

/** The emotion panels of both editors and the camera's selection frame. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds the page by the index stored in its R.id.bind_data tag rather than by child order,
     * since the pager's children need not sit in page order; a page that has not been created yet
     * fails the test.
     */
    private static GridView page(View bar, int index) {
        ViewPager pager = bar.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag(R.id.bind_data))) {
                return (GridView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** 22 emotions: page 0 holds 20 and a delete cell, page 1 holds [OK], [NO] and a delete cell. */
    private static void checkPanel(Activity activity, View bar, MentionsEditText edit) {
        View panel = bar.findViewById(R.id.inc_emotion_bar);
        View toggle = bar.findViewById(R.id.conversation_message_expression);
        // The click only posts its work, so the looper is idled before the panel's visibility is
        // read.
        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(panel.isShown());

        // The cell clicks trace the panel layout: page 0 cell 0 adds "[微笑]" and page 1 cell 1 adds
        // "[NO]", giving "[微笑][NO]". Page 1 cell 2 is a delete cell and removes the whole "[NO]"
        // token, not one character. Page 0 cell 20 is also a delete cell and empties the text.
        page(bar, 0).performItemClick(null, 0, 0);
        page(bar, 1).performItemClick(null, 1, 1);
        assertEquals("[微笑][NO]", edit.getRealString());
        page(bar, 1).performItemClick(null, 2, 2);
        assertEquals("[微笑]", edit.getRealString());
        page(bar, 0).performItemClick(null, 20, 20);
        assertEquals("", edit.getRealString());

        // Advancing the clock 50 ms lets layout run, so getLocationOnScreen gives the toggle's
        // real place. A down/up pair 5 px inside its corner is then a tap on the toggle that
        // closes the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        int[] at = new int[2];
        toggle.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 5, at[1] + 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShown());
        toggle.performClick();
        // After reopening, a single ACTION_DOWN at (1, 1), away from the toggle, must close the
        // panel as well.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(panel.isShown());
    }

    @Test
    public void emotionPanelsToggleInsertDeleteAndCloseOnATouchOutside() throws Exception {
        // server() must run before the list activity is built, because that activity keeps the
        // first host it reads from UrlUtils.
        TestSupport.server();
        // One intent carrying the user id "u-emo" is reused; setClass retargets it to each
        // activity in turn.
        Intent intent = new Intent().putExtra(Constants.EXTRA.DATA, "u-emo");
        ShareListActivityNew list = Robolectric.buildActivity(ShareListActivityNew.class,
                intent.setClass(app, ShareListActivityNew.class)).setup().visible().get();
        EmotionEditorView editor = list.findViewById(R.id.view_emo);
        // The list's editor is hidden until shown, so it is shown before the panel is checked.
        editor.showEmotionEditorView(false);
        checkPanel(list, editor, list.findViewById(R.id.conversation_message_bar_edit));

        SharePhotoActivity share = Robolectric.buildActivity(SharePhotoActivity.class,
                intent.setClass(app, SharePhotoActivity.class)).setup().visible().get();
        checkPanel(share, share.findViewById(R.id.share_photo_emotion), share.findViewById(R.id.share_photo_edit));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectionFrameGreysAroundItsRectAndDrawsItsBitmapThere() {
        // NATIVE graphics mode makes draw produce real pixels. A 200×200 layout gives the view a
        // size, and the same bitmap is drawn over twice.
        SelectionPicView view = new SelectionPicView(app, null);
        view.layout(0, 0, 200, 200);
        Bitmap out = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        // Before any rect is set, the view leaves the corner pixel (5, 5) transparent.
        assertEquals(Color.TRANSPARENT, out.getPixel(5, 5));

        view.setRect(new Rect(20, 40, 180, 140));
        view.draw(new Canvas(out));
        // With rect (20,40)-(180,140), the sampled points lie above, below, left of and right of
        // it. Each must be translucent at alpha 180 with red equal to blue.
        for (int[] p : new int[][] {{5, 5}, {100, 190}, {10, 100}, {190, 100}}) {
            int pixel = out.getPixel(p[0], p[1]);
            assertEquals(180, Color.alpha(pixel));
            assertEquals(Color.red(pixel), Color.blue(pixel));
        }
        // The pixel 2 px inside the rect's top-left corner must be exactly opaque rgb(240, 140,
        // 20).
        assertEquals(Color.rgb(240, 140, 20), out.getPixel(22, 42));
    }
}
