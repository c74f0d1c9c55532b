/*
 * Covers push and messages on Robolectric. The JSImpl bridge's login and logout calls switch a
 * push state that is read back from the jpush_stub preferences. Push broadcasts carrying JSON
 * extras are stored through MessageListDAO for the saved user, and MessageListActivity and
 * MessageDetailActivity show and mark them. All tests share the one Application, and receive idles
 * the main looper after broadcasting so the receivers run before the next check.
 */
package com.norlafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.norlafen.bean.Message;
import com.norlafen.ui.MainActivity;
import com.norlafen.ui.MessageDetailActivity;
import com.norlafen.ui.MessageListActivity;
import com.norlafen.ui.ShareListActivityNew;
import com.norlafen.ui.js.JSImpl;
import com.norlafen.utils.Constants;
import com.norlafen.utils.MessageListDAO;
import com.norlafen.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

/** Login and logout from the page, push messages, the message list and its detail. */
@RunWith(RobolectricTestRunner.class)
public class PushAndMessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences push = app.getSharedPreferences("jpush_stub", 0);

    private ActivityController<MainActivity> startMain() throws Exception {
        TestSupport.server();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void receive(String extra) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageLoginResumesPushAndOpensTheWorkCircleAndLogoutStopsIt() throws Exception {
        MainActivity main = startMain().get();
        JSImpl bridge = TestSupport.bridge(main);
        // Right after MainActivity starts with nobody logged in, push is marked stopped.
        assertTrue(push.getBoolean("stopped", false));
        // The pairs onLogin/onLogout and jPushLogin/jPushLogout must behave alike, so one loop
        // checks both. Each login must save the user id, resume push, set the alias (awaited, as
        // it may arrive later) and raise YkApplication.isLogin. Each logout must stop push and
        // clear the flag.
        for (String user : new String[] {"u-login", "u-jpush"}) {
            if (user.equals("u-login")) {
                bridge.onLogin(user);
            } else {
                bridge.jPushLogin(user);
            }
            assertEquals(user, SharedPreferenceUtils.getUserId(app));
            assertFalse(push.getBoolean("stopped", true));
            TestSupport.await(() -> user.equals(push.getString("alias", null)));
            assertTrue(YkApplication.isLogin);

            // toWorkCircle opens ShareListActivityNew carrying the current user id in
            // Constants.EXTRA.DATA.
            bridge.toWorkCircle();
            Intent circle = shadowOf(main).getNextStartedActivity();
            assertEquals(ShareListActivityNew.class.getName(), circle.getComponent().getClassName());
            assertEquals(user, circle.getStringExtra(Constants.EXTRA.DATA));

            if (user.equals("u-login")) {
                bridge.onLogout();
            } else {
                bridge.jPushLogout(user);
            }
            assertTrue(push.getBoolean("stopped", false));
            assertFalse(YkApplication.isLogin);
        }
    }

    @Test
    public void pushIsKeptForTheSavedUserAndATappedNotificationOpensTheList() throws Exception {
        // The user is saved and Application.onCreate is rerun with YkApplication.userId cleared,
        // after which incoming pushes are stored under u-push.
        SharedPreferenceUtils.saveUserId(app, "u-push");
        YkApplication.userId = null;
        app.onCreate();
        receive("{\"id\":\"p1\",\"message\":\"会诊提醒\",\"reportTime\":\"1700000000000\"}");
        // An extra without an id is dropped, so only p1 ends up unread.
        receive("{\"message\":\"no id\"}");
        java.util.List<Message> unread = MessageListDAO.getInstance(app).getMessageList("u-push", false);
        assertEquals(1, unread.size());
        assertEquals("会诊提醒", unread.get(0).getMessage());

        ActivityController<MainActivity> controller = startMain();
        TestSupport.bridge(controller.get()).onLogin("u-push");
        // A tapped notification starts MainActivity, and delivering that intent to the running
        // activity through newIntent makes it go on to MessageListActivity.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        controller.newIntent(tapped);
        assertEquals(MessageListActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        TestSupport.bridge(controller.get()).goToMessageList();
        assertEquals(MessageListActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listShowsUnreadFirstFollowsChangesAndOpensTheDetail() {
        // insertMessage takes no user, yet the later lookup under u-list finds these rows, so they
        // are filed under YkApplication.userId.
        YkApplication.userId = "u-list";
        MessageListDAO dao = MessageListDAO.getInstance(app);
        Message first = new Message();
        first.setId("l1");
        first.setMessage("first");
        first.setReportTime("1700000000000");
        dao.insertMessage(first);
        // The same Message object is reused, with only its id changed before each insert. l0 is
        // then marked read.
        first.setId("l0");
        dao.insertMessage(first);
        dao.setRead("l0");

        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView messages = list.findViewById(R.id.messages);
        assertEquals("l1", ((Message) messages.getAdapter().getItem(0)).getId());
        // The list opens on the unread tab, which shows l1 alone.
        assertEquals(1, messages.getAdapter().getCount());
        // l2 is inserted while the list is open, and after idling the unread tab counts two, so
        // the list follows changes in the DAO.
        first.setId("l2");
        dao.insertMessage(first);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.tab_read).performClick();
        assertEquals("l0", ((Message) messages.getAdapter().getItem(0)).getId());
        list.findViewById(R.id.tab_unread).performClick();
        assertEquals(2, messages.getAdapter().getCount());

        // Clicking an unread row marks it read: one unread row remains both in the adapter and in
        // the DAO, and the detail screen is started.
        messages.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals(1, dao.getMessageList("u-list", false).size());
        Intent detail = shadowOf(list).getNextStartedActivity();
        MessageDetailActivity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("first", ((TextView) shown.findViewById(R.id.content)).getText().toString());
        // The expected time uses a full-width colon in its pattern and follows the 时间： label.
        String time = new java.text.SimpleDateFormat("yyyy年MM月dd日 HH：mm").format(1700000000000L);
        assertEquals("时间：" + time, ((TextView) shown.findViewById(R.id.time)).getText().toString());
        shown.findViewById(R.id.back).performClick();
        assertTrue(shown.isFinishing());
    }
}
