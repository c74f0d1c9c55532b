/*
 * End-to-end Robolectric tests of the work circle against a local HTTP server. call() and share()
 * seed and read server data directly, as the app's own requests would. open() logs a user in
 * through MainActivity's JavaScript bridge and builds the ShareListActivityNew it starts. row,
 * item and count address shares inside the pull-to-refresh list, net of its header and footer
 * rows, and pull() drives loads with a synthetic drag. The server lives for the whole run, so each
 * test uses a user id with System.nanoTime() in it, and the shares it expects must be the newest
 * ones.
 */
package com.norlafen;

import static com.norlafen.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norlafen.bean.ShareListBean;
import com.norlafen.ui.ImageSwitchActivity;
import com.norlafen.ui.MainActivity;
import com.norlafen.ui.ShareListActivityNew;
import com.norlafen.ui.SharePhotoActivity;
import com.norlafen.ui.js.JSImpl;
import com.norlafen.utils.CircleHeadLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The work circle against the stand-in: feed paging, comments, praise, photos, links, new shares. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleTest {

    /** Posts a MobileInterface call's params as the app does; returns the answer. */
    private static String call(String method, String params) throws IOException {
        // The method goes in the query string. setDoOutput makes HttpURLConnection send a POST
        // whose body is the form field params holding the URL-encoded JSON.
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.server().url()
                + "/Yunk/MobileInterface/ios.mb?method=" + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("params=" + URLEncoder.encode(params, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Adds a share by user; more is extra JSON members. Returns its id. */
    private static String share(String user, String content, String more) throws Exception {
        // The JSON is built by concatenation, so content is not escaped and more must begin with a
        // comma. For example, share("u", "hi", "") posts {"userId":"u","shareContent":"hi"}; the
        // new share's id comes back in "result".
        return new JSONObject(call("photosToShareV1",
                "{\"userId\":\"" + user + "\",\"shareContent\":\"" + content + "\"" + more + "}")).getString("result");
    }

    /** Page 1 of the feed as the server lists it. */
    private static String listed() throws IOException {
        // An empty userId with page 1 and size 10 returns the ten newest shares from every user on
        // the server.
        return call("getOwShareListV1ForAndroid", "{\"userId\":\"\",\"page\":\"1\",\"pageSize\":\"10\"}");
    }

    private static String praisers(String shareId) throws IOException {
        // Lazily matches from the share's id to the nearest following praiseUsers value, for
        // example "fan、pr123". This relies on praiseUsers appearing after shareId in each share's
        // JSON.
        Matcher m = Pattern.compile("\"shareId\":\"" + shareId + "\".*?\"praiseUsers\":\"([^\"]*)\"").matcher(listed());
        assertTrue(m.find());
        return m.group(1);
    }

    /** The page logs user in and opens the work circle; returns it once page 1 is shown. */
    private static ShareListActivityNew open(String user) throws IOException {
        MainActivity main = ServerJobsTest.main();
        // Calls the bridge as the page would. toWorkCircle only records a started intent, so the
        // activity is built from that intent here.
        JSImpl page = TestSupport.bridge(main);
        page.onLogin(user);
        page.toWorkCircle();
        ShareListActivityNew list = Robolectric.buildActivity(ShareListActivityNew.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The newest dialog right after setup is the list's loading dialog. Its dismissal marks
        // page 1 as loaded, and layout() then lays the rows out.
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        layout();
        return list;
    }

    private static void layout() {
        // Advancing the main looper's clock 50 ms runs delayed posts and the layout pass that
        // create the list's row views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static ListView listView(Activity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.sharelist_pull_refresh_listview)).getRefreshableView();
    }

    /** The shares listed, without the pull-to-refresh header and footer rows. */
    private static int count(Activity list) {
        ListView lv = listView(list);
        // For example, getCount 12 with one header row and one footer row leaves 10 shares.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The shown view of share pos, scrolled to. */
    private static View row(Activity list, int pos) {
        ListView lv = listView(list);
        // Scrolling first makes sure the row exists as a child. Its child index is its adapter
        // position minus the first visible position: with one header, pos 6 and first visible 5,
        // that is child 2.
        lv.setSelection(lv.getHeaderViewsCount() + pos);
        layout();
        return lv.getChildAt(lv.getHeaderViewsCount() + pos - lv.getFirstVisiblePosition());
    }

    private static ShareListBean item(Activity list, int pos) {
        return (ShareListBean) listView(list).getItemAtPosition(listView(list).getHeaderViewsCount() + pos);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger drag on the list in ten moves, from its start (down the screen) or from its end (up). */
    private static void pull(Activity list, boolean fromStart) {
        // Scrolling to the first or last share puts the list at that edge, so the drag is taken as
        // a pull there rather than a scroll.
        row(list, fromStart ? 0 : count(list) - 1);
        View view = list.findViewById(R.id.sharelist_pull_refresh_listview);
        // The drag spans the view less 20 px at each end. For a height of 840, a pull from the
        // start goes 20 → 820 in steps of 80, and one from the end goes 820 → 20 in steps of -80.
        float from = fromStart ? 20 : view.getHeight() - 20, step = (view.getHeight() - 40) / (fromStart ? 10f : -10f);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, from + step * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, from + step * 10, 0));
        layout();
    }

    private static void assertToast(int id) {
        // Compares the latest toast's text with the string resource it should show.
        assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedShowsPageOneAppendsPageTwoAndReloads() throws Exception {
        String u = "feed" + System.nanoTime();
        // Twelve shares make page 1 hold the ten newest, -11 down to -2, with -11 first.
        for (int i = 0; i < 12; i++) {
            share(u, u + "-" + i, "");
        }
        ShareListActivityNew list = open(u);
        assertEquals(10, count(list));
        View first = row(list, 0);
        assertEquals(u, text(first, R.id.photoShareCase_name_tv));
        assertEquals(u + "-11", text(first, R.id.photoShareCase_shareContent_tv));

        // Pulling at the end loads page 2 and appends the two oldest shares after the first ten.
        // The append arrives asynchronously, hence the await.
        pull(list, false);
        await(() -> count(list) > 10);
        assertEquals(u + "-1", item(list, 10).shareContent);
        assertEquals(u + "-0", item(list, 11).shareContent);

        // Pulling at the start reloads page 1 only, so the count drops back to 10 with the new
        // share first.
        share(u, u + "-new", "");
        pull(list, true);
        await(() -> count(list) == 10 && (u + "-new").equals(item(list, 0).shareContent));
        assertEquals(u + "-new", text(row(list, 0), R.id.photoShareCase_shareContent_tv));
    }

    @Test
    public void commentIsAppendedAndAnotherUsersCommentIsRepliedTo() throws Exception {
        String me = "me" + System.nanoTime(), other = "ot" + System.nanoTime();
        // The other user's share, carrying their comment "hi", is the newest, so it is row 0.
        String id = share(other, "talk", "");
        call("shareComments", "{\"userId\":\"" + other + "\",\"shareId\":\"" + id + "\",\"shareComment\":\"hi\"}");
        ShareListActivityNew list = open(me);
        View row = row(list, 0);
        ViewGroup comments = row.findViewById(R.id.ly_comments);
        View editor = list.findViewById(R.id.view_emo);
        EditText edit = editor.findViewById(R.id.conversation_message_bar_edit);
        View send = editor.findViewById(R.id.conversation_message_bar_send_btn);

        row.findViewById(R.id.tv_say).performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());
        // Sending an empty comment must only show the empty-content toast.
        send.performClick();
        assertToast(R.string.sharelist_null_content);
        edit.setText("nice");
        send.performClick();
        await(() -> comments.getChildCount() == 2);
        // Rebinding the rows checks that the new comment survives a fresh bind, not just the view
        // it was first added to.
        listView(list).invalidateViews();
        layout();
        assertEquals(me + ":nice", text(comments.getChildAt(1), R.id.inbox_msg_msg_tv));

        // Tapping another user's comment opens the editor in reply mode with the hint 回复 plus
        // their name. The sent reply is shown as me 回复 other:text, and the server stores both the
        // comment user and the reply user.
        comments.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("回复" + other + ":", edit.getHint().toString());
        edit.setText("thanks");
        send.performClick();
        await(() -> comments.getChildCount() == 3);
        assertEquals(me + "回复" + other + ":thanks", text(comments.getChildAt(2), R.id.inbox_msg_msg_tv));
        assertTrue(listed().contains("\"commentUserId\":\"" + me + "\",\"commentUserName\":\"" + me
                + "\",\"replyUserId\":\"" + other + "\",\"replyUserName\":\"" + other + "\",\"shareComment\":\"thanks\""));

        // Tapping one's own comment hides the editor instead of replying to it.
        comments.getChildAt(1).performClick();
        assertEquals(View.GONE, editor.getVisibility());
    }

    @Test
    public void praiseShowsTheUserAndIsNotSentTwice() throws Exception {
        String me = "pr" + System.nanoTime();
        // Newest first, the rows are liked (0), praised (1) and fresh (2).
        String fresh = share("author", "fresh", "");
        String praised = share("author", "praised", "");
        call("updatePraise", "{\"userId\":\"" + me + "\",\"shareId\":\"" + praised + "\"}");
        String liked = share("author", "liked", "");
        call("updatePraise", "{\"userId\":\"fan\",\"shareId\":\"" + liked + "\"}");
        ShareListActivityNew list = open(me);

        View row = row(list, 2);
        row.findViewById(R.id.ly_praise_bar).performClick();
        // The praiser's name shows before the request completes; the loading dialog then confirms
        // the server recorded it.
        assertEquals(me, text(row, R.id.tv_goodhit));
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        assertEquals(me, praisers(fresh));

        // An already praised share only toasts. No loading dialog appears, and after the looper
        // runs the toast is unchanged and the server still lists the user once.
        row(list, 1).findViewById(R.id.ly_praise_bar).performClick();
        assertToast(R.string.sharelist_praised);
        assertFalse(loading.isShowing());
        layout();
        assertToast(R.string.sharelist_praised);
        assertEquals(me, praisers(praised));

        // Others who praised stay, also once the row is bound again.
        row(list, 0).findViewById(R.id.ly_praise_bar).performClick();
        await(() -> !loading.isShowing());
        listView(list).invalidateViews();
        // Existing praisers are kept, and the new one is appended after 、, both in the rebound row
        // and on the server.
        assertEquals("fan、" + me, text(row(list, 0), R.id.tv_goodhit));
        assertEquals("fan、" + me, praisers(liked));
    }

    @Test
    public void aReusedHeadKeepsItsCachedPictureWhenTheEarlierDownloadEnds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A real 60×60 PNG on disk gives the loader a local URL it can decode.
        File picture = File.createTempFile("head", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = Uri.fromFile(picture).toString();
        CircleHeadLoader loader = CircleHeadLoader.getInstance(app);
        ImageView head = new ImageView(app);
        // With an empty URL the head gets a name-based picture at once, which is read back
        // immediately. The same view is then asked for a file URL and reused for the first name
        // again.
        loader.loadHeadPicture(head, "", "甲");
        Bitmap cached = ((BitmapDrawable) head.getDrawable()).getBitmap();
        loader.loadHeadPicture(head, url, "乙");
        loader.loadHeadPicture(head, "", "甲");
        // Returns once the row's own download of url is done; its answer is then posted at once.
        ImageLoader.getInstance().loadImageSync(url);
        // The sleep and looper run let the download for the second name deliver its result. The
        // view must still hold the very bitmap first cached for the first name.
        Thread.sleep(200);
        layout();
        assertSame(cached, ((BitmapDrawable) head.getDrawable()).getBitmap());
    }

    @Test
    public void photoShareStylesItsNamesSizesEveryCellAndOpensTheTappedPhoto() throws Exception {
        String u = "pv" + System.nanoTime();
        // The remind fields and three relative photo paths make one photo share, and six text
        // shares after it push it to position 6.
        share(u, "photos for @李护士", ",\"remindUserId\":\"n1\",\"remindUserName\":\"李护士\","
                + "\"photoImage\":\"/Yunk/files/a.jpg,/Yunk/files/b.jpg,/Yunk/files/c.jpg\"");
        for (int i = 0; i < 6; i++) {
            share(u, "text", "");
        }
        String host = TestSupport.server().url();
        // The viewer is expected to get each relative photo path prefixed with the server's host.
        String[] urls = {host + "/Yunk/files/a.jpg", host + "/Yunk/files/b.jpg", host + "/Yunk/files/c.jpg"};
        ShareListActivityNew list = open(u);
        ListView lv = listView(list);
        lv.setSelection(lv.getHeaderViewsCount() + 6);
        // One pass, as one frame lays the scrolled-to row out.
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        // The row's child index is computed as in row(), after the single layout pass.
        View row = lv.getChildAt(lv.getHeaderViewsCount() + 6 - lv.getFirstVisiblePosition());
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.photoShareCase_shareContent_tv)).getText();
        // The first colour span and the first style span must both cover exactly "@李护士".
        for (Object span : new Object[] {text.getSpans(0, text.length(), ForegroundColorSpan.class)[0],
                text.getSpans(0, text.length(), StyleSpan.class)[0]}) {
            assertEquals("@李护士", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        GridView grid = row.findViewById(R.id.photoShareCase_gridView);
        // All three photos get a cell, and each must have a nonzero size after layout.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(grid.getChildAt(i).getWidth() > 0 && grid.getChildAt(i).getHeight() > 0);
        }
        grid.getChildAt(1).performClick();

        Intent viewer = shadowOf(list).getNextStartedActivity();
        // Tapping cell 1 passes all three URLs and position 1, under the intent keys exactly as
        // spelled. The viewer's pager must then open on that photo.
        assertArrayEquals(urls, viewer.getStringArrayExtra("extra_image_url"));
        assertEquals(1, viewer.getIntExtra("extra_postion", -1));
        ImageSwitchActivity shown = Robolectric.buildActivity(ImageSwitchActivity.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.image_switch_viewpager)).getCurrentItem());
    }

    @Test
    public void linkShareRowOpensItsLink() throws Exception {
        String u = "ln" + System.nanoTime();
        // The extra shareLink member makes this share a link share.
        share(u, "read this", ",\"shareLink\":\"http://example.org/" + u + "\"");
        ShareListActivityNew list = open(u);
        View link = row(list, 0).findViewById(R.id.ly_link_content);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        // The tap opens the link with a plain ACTION_VIEW intent for the stored URL.
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/" + u, view.getDataString());
    }

    @Test
    public void sharedPhotoIsPostedAndTheListReloadsWithItFirst() throws Exception {
        String u = "sp" + System.nanoTime();
        ShareListActivityNew list = open(u);
        // The top bar's right button starts the photo-share screen for a result, with request code
        // 189.
        list.findViewById(R.id.base_topbar_right).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(189, request.requestCode);
        SharePhotoActivity sp = Robolectric.buildActivity(SharePhotoActivity.class, request.intent).setup().get();

        ((EditText) sp.findViewById(R.id.share_photo_edit)).setText("new " + u);
        GridView grid = sp.findViewById(R.id.share_photo_grid);
        // Clicking the grid's first cell starts picking, and ServerJobsTest.pick supplies the
        // picture. The await lasts until the grid holds two items.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ServerJobsTest.pick(sp);
        await(() -> grid.getCount() == 2);
        sp.findViewById(R.id.share_photo_send).performClick();
        await(sp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sp).getResultCode());
        // The server must list the share with content type 0, an empty link and one uploaded file
        // whose name has the form digits-digits.jpg on 127.0.0.1.
        assertTrue(listed().matches(".*?\"shareUserName\":\"" + u + "\".*?\"shareContent\":\"new " + u
                + "\",\"shareContentType\":\"0\",\"shareLink\":\"\",\"photoImage\":\"http://127\\.0\\.0\\.1:\\d+/Yunk/files/\\d+-\\d+\\.jpg\".*"));

        // Feeding the result back to the list must reload page 1 with the new share first.
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, null);
        await(() -> ("new " + u).equals(item(list, 0).shareContent));
        assertEquals("new " + u, text(row(list, 0), R.id.photoShareCase_shareContent_tv));
    }
}
