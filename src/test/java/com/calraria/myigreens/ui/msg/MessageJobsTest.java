/*
 * Robolectric tests of the message centre, its per-kind lists, the customer-service chat and push
 * handling. Messages are seeded through the backend, such as service replies and system messages,
 * or through API calls made under another login. The UI then reads them, while unread checks the
 * backend's read flags. Helpers find list rows by visible text after forcing a layout, read a
 * property row's unread badge, and drain the starts MainActivity makes on its own, so only the
 * start under test is seen. The push tests use the JPush registration id and open notifications
 * with built extras.
 */
package com.calraria.myigreens.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.ui.community.ArticalDetailActivity;
import com.calraria.myigreens.ui.community.UserCommunityHomeActivity;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.ui.shop.GoodsDetailActivity;
import com.calraria.myigreens.ui.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.Store;
import cn.jpush.android.api.JPushInterface;

public class MessageJobsTest extends JobTestBase {

    /**
     * This phone number logs in as member 1, the member whose messages the tests read.
     */
    private static final String ME = "13800000001";

    /** M1: Me → 消息 opens the centre: each type's unread count, and the service threads. */
    @Test
    public void messageCentre() throws Exception {
        login(ME);
        // A reply on member 1's first order creates a service thread in the centre.
        long orderId = server.orders(1).get(0).orderId;
        server.serviceReply(orderId, "您好，请问有什么可以帮您？");
        MessageCenterActivity centre = openMessageCentre();
        // Waiting for the system count first makes sure the centre has loaded its counts before
        // the others are read.
        waitFor("system count", () -> !count(centre, R.string.property_msg_system).isEmpty());
        assertEquals("1", count(centre, R.string.property_msg_received_comment));
        assertEquals("1", count(centre, R.string.property_msg_received_praise));
        // Member 1 has no new follower here, so the badge is hidden and count returns "".
        assertEquals("", count(centre, R.string.property_msg_new_subscribe));
        // The system badge must equal the backend's unread messages of kind 4, the kind this file
        // uses for system messages.
        assertEquals(String.valueOf(unread(1, 4)), count(centre, R.string.property_msg_system));
        ListView threads = centre.getListviewPullToRefresh().getRefreshableView();
        waitFor("service thread", () -> row(threads, "您好，请问有什么可以帮您？") != null);
        // The reply is unread, so the thread shows its new-message flag.
        assertEquals(View.VISIBLE, row(threads, "您好，请问有什么可以帮您？").findViewById(R.id.v_new_msg_flag).getVisibility());
    }

    /** M2: the system messages show, each unread one is marked read, and the centre's count goes. */
    @Test
    public void systemMessagesMarkedRead() throws Exception {
        login(ME);
        server.systemMessage(1, "活动通知", "本周末全场包邮");
        assertTrue(unread(1, 4) >= 2);
        MessageCenterActivity centre = openMessageCentre();
        click(centre, R.string.property_msg_system);
        SystemMessageActivity list = followStart(centre, SystemMessageActivity.class);
        // Opening the list marks every unread system message read on the backend.
        waitFor("all system messages read", () -> unread(1, 4) == 0);
        assertTrue(row(list.getListviewPullToRefresh().getRefreshableView(), "活动通知") != null);
        // The centre behind it recounts and hides the system badge.
        waitFor("centre recounted", () -> count(centre, R.string.property_msg_system).isEmpty());
    }

    /** M3: the likes received are marked read (the centre's count goes), a row opens the liked post. */
    @Test
    public void likesOpenThePost() throws Exception {
        login(ME);
        MessageCenterActivity centre = openMessageCentre();
        waitFor("praise count", () -> "1".equals(count(centre, R.string.property_msg_received_praise)));
        click(centre, R.string.property_msg_received_praise);
        PariseMessageActivity likes = followStart(centre, PariseMessageActivity.class);
        // Kind 2 holds the likes; opening the list marks them read.
        waitFor("like marked read", () -> unread(1, 2) == 0);
        waitFor("centre recounted", () -> count(centre, R.string.property_msg_received_praise).isEmpty());
        View row = row(likes.getListviewPullToRefresh().getRefreshableView(), "赞了你的帖子");
        // row() returns a laid-out child of the list, so this click goes to that row view.
        row.performClick();
        ArticalDetailActivity post = followStart(likes, ArticalDetailActivity.class);
        // The liked post's id travels in EXTRA_POST_ENTITY_ID.
        assertEquals(504L, post.getIntent().getLongExtra(ArticalDetailActivity.EXTRA_POST_ENTITY_ID, 0));
    }

    /** M4: a new follower shows, is marked read, and a row opens that follower's home. */
    @Test
    public void newFollowerOpensHome() throws Exception {
        // Under another login, a subscribe request is made through API. Logging back in as ME
        // leaves the new-follower message waiting for member 1.
        login("13800000003");
        API.modifySubscribe(3L, API.SubscribeOperate.ADD, 1).execute();
        login(ME);
        MessageCenterActivity centre = openMessageCentre();
        waitFor("follower count", () -> "1".equals(count(centre, R.string.property_msg_new_subscribe)));
        click(centre, R.string.property_msg_new_subscribe);
        SubscribeMessageActivity followers = followStart(centre, SubscribeMessageActivity.class);
        // Kind 3 holds new followers; opening their list marks them read.
        waitFor("follow marked read", () -> unread(1, 3) == 0);
        ListView list = (ListView) ((com.handmark.pulltorefresh.library.PullToRefreshListView) followers
                .findViewById(R.id.listview_pull_to_refresh)).getRefreshableView();
        // The row is found by the follower's nickname as the backend stores it.
        String nick = server.member(3).nickName;
        waitFor("follower row", () -> row(list, nick) != null);
        row(list, nick).performClick();
        UserCommunityHomeActivity home = followStart(followers, UserCommunityHomeActivity.class);
        // The follower's home is opened with that member's id, 3.
        assertEquals(3L, home.getIntent().getLongExtra(UserCommunityHomeActivity.EXTRA_USER_ID, 0));
    }

    /** M5: the comments received show and are marked read (the centre's count goes), a row opens the post. */
    @Test
    public void commentsReceivedOpenThePost() throws Exception {
        login("13800000003");
        // A comment posted under another login on the same post as the like.
        API.postRevert(3L, 504, null, "好漂亮").execute();
        login(ME);
        MessageCenterActivity centre = openMessageCentre();
        // The count is 2: the one comment that messageCentre shows plus the one just posted.
        waitFor("comment count", () -> "2".equals(count(centre, R.string.property_msg_received_comment)));
        click(centre, R.string.property_msg_received_comment);
        CommentMessageActivity comments = followStart(centre, CommentMessageActivity.class);
        ListView list = comments.getListviewPullToRefresh().getRefreshableView();
        waitFor("comment row", () -> row(list, "好漂亮") != null);
        // Kind 1 holds comments; opening their list marks them read.
        waitFor("comments marked read", () -> unread(1, 1) == 0);
        waitFor("centre recounted", () -> count(centre, R.string.property_msg_received_comment).isEmpty());
        row(list, "好漂亮").performClick();
        ArticalDetailActivity post = followStart(comments, ArticalDetailActivity.class);
        assertEquals(504L, post.getIntent().getLongExtra(ArticalDetailActivity.EXTRA_POST_ENTITY_ID, 0));
    }

    /**
     * M6: a service thread opens the chat with the reply (thread read); a sent line joins the
     * thread; a failed reload marks no new reply read.
     */
    @Test
    public void serviceChat() throws Exception {
        login(ME);
        long orderId = server.orders(1).get(0).orderId;
        server.serviceReply(orderId, "您好，请问有什么可以帮您？");
        MessageCenterActivity centre = openMessageCentre();
        ListView threads = centre.getListviewPullToRefresh().getRefreshableView();
        waitFor("service thread", () -> row(threads, "您好，请问有什么可以帮您？") != null);
        row(threads, "您好，请问有什么可以帮您？").performClick();
        ChatActivity chat = followStart(centre, ChatActivity.class);
        ListView lines = chat.getListviewPullToRefresh().getRefreshableView();
        waitFor("reply shown", () -> row(lines, "您好，请问有什么可以帮您？") != null);
        // Opening the chat marks every line of the order's thread read on the backend.
        waitFor("thread read", () -> server.chats(orderId).stream().allMatch(c -> c.read));
        ((EditText) chat.findViewById(R.id.ed_chat_input)).setText("什么时候发货？");
        click(chat, R.id.btn_chat_send);
        // The backend records the sent line as coming from the member.
        waitFor("line sent", () -> server.chats(orderId).stream().anyMatch(c -> c.fromMember && "什么时候发货？".equals(c.content)));
        waitFor("line shown", () -> row(lines, "什么时候发货？") != null);
        // The input is cleared after sending.
        assertEquals("", text(chat, R.id.ed_chat_input));
        // Back in the centre, the thread shows the new line without the new-message flag.
        waitFor("centre thread read", () -> row(threads, "什么时候发货？") != null
                && row(threads, "什么时候发货？").findViewById(R.id.v_new_msg_flag).getVisibility() != View.VISIBLE);

        // Offline, older lines fail and so does the reload tapped on the error box; a reply that
        // comes meanwhile was never shown and stays unread.
        int port = server.port();
        // The login tokens are copied before the stop, so the restarted server still accepts the
        // existing session.
        Map<String, Long> tokens = new HashMap<>(server.store().tokens);
        server.stop();
        // With the server down, pulling for older lines fails and shows the error box.
        chat.getListviewPullToRefresh().simulatePullFromStart();
        waitFor("error box", () -> chat.findViewById(R.id.data_state_ui_block).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.data_state_ui_block).performClick();
        Thread.sleep(500); // the reload's failure is in, waiting on the main looper
        // Restarts on the same port the app is using, then restores the tokens and adds a reply
        // while the chat is in its failed state.
        server = BackendServer.start(port);
        server.store().tokens.putAll(tokens);
        server.serviceReply(orderId, "已经发货了");
        // settle delivers the reload's failure, which shows the 请求失败 toast.
        settle();
        assertEquals("请求失败", lastToast());
        // The reply came after the failed load and was never shown, so it must still be unread.
        assertFalse(server.chats(orderId).stream().anyMatch(c -> "已经发货了".equals(c.content) && c.read));
    }

    /** S7: the push id is uploaded after a login on the login screen, and on a logged-in start. */
    @Test
    public void pushIdRegistered() throws Exception {
        String pushId = JPushInterface.getRegistrationID(app());
        // The test needs a registration id that isn't empty, so there is something to upload.
        assertFalse(pushId.isEmpty());
        MainActivity main = launchMain();
        // Logged out, the Me tab starts LoginActivity.
        meTab(main).performClick();
        LoginActivity login = followStart(main, LoginActivity.class);
        API.fetchVerifyCode(ME, 86).execute();
        ((EditText) login.findViewById(R.id.ed_phone_number)).setText(ME);
        ((EditText) login.findViewById(R.id.ed_verify_code)).setText(server.lastSmsCode(ME));
        click(login, R.id.btn_login);
        // After the login, the backend holds the registration id for member 1.
        waitFor("push id after login", () -> pushId.equals(server.member(1).pushId));

        // Clearing the stored id shows that a fresh start while logged in uploads it again.
        server.member(1).pushId = null;
        launch(MainActivity.class);
        waitFor("push id on start", () -> pushId.equals(server.member(1).pushId));
    }

    /** S8: tapping a goods push starts the app on the goods item. */
    @Test
    public void pushOpensGoods() {
        // Content type 1 with a goods id; opening the notification starts MainActivity from the
        // application.
        JPushInterface.openNotification(app(), push(1, 1031));
        settle();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // MainActivity is launched with the intent the push started, so it sees the push extras.
        MainActivity main = launch(MainActivity.class, started);
        // The start may also open the update screen first, so startedFrom skips other starts until
        // the goods detail.
        Intent goods = startedFrom(main, GoodsDetailActivity.class);
        // The goods id is passed in the extra_arg_1 long extra.
        assertEquals(1031L, goods.getLongExtra("extra_arg_1", 0));
        // Launching the goods screen with that intent checks that it can start from it.
        launch(GoodsDetailActivity.class, goods);
    }

    /** S8 rules: into a running app an article push opens the article; other types and bad data open nothing. */
    @Test
    public void pushPayloadBranches() {
        // Built and set up directly, so later pushes can reach this running activity through
        // newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        drain(main);

        // Cases that must open nothing: content type 3, an empty ExtraData array, no ExtraData,
        // text that isn't JSON, and null extras.
        for (String extras : new String[]{push(3, 1031), "{\"ExtraData\":\"[]\"}", "{\"other\":1}", "not json", null}) {
            JPushInterface.openNotification(app(), extras);
            settle();
            // Each push is handed to the running activity as a new intent, as when the app is
            // already open.
            controller.newIntent(shadowOf(app()).getNextStartedActivity());
            settle();
            // The extras serve as the failure message, naming the case that started something.
            assertNull(extras, shadowOf(main).getNextStartedActivity());
        }

        // Content type 2 is an article, which does open in the running app.
        JPushInterface.openNotification(app(), push(2, 504));
        settle();
        controller.newIntent(shadowOf(app()).getNextStartedActivity());
        ArticalDetailActivity post = followStart(main, ArticalDetailActivity.class);
        assertEquals(504L, post.getIntent().getLongExtra(ArticalDetailActivity.EXTRA_POST_ENTITY_ID, 0));
    }

    /** The activity of that class among those the given one started (the start also checks for updates). */
    private static Intent startedFrom(Activity from, Class<?> cls) {
        // Consumes started intents in order until one is of cls. The earlier ones are dropped, and
        // running out fails the test.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** A notification's extras as the push server sends them. */
    private static String push(int contentType, long contentId) {
        // ExtraData is a JSON string that holds a JSON array, hence the escaped inner quotes. For
        // example, push(2, 504) gives {"ExtraData":"[{\"contentType\":2,\"contentId\":504}]"}.
        return "{\"ExtraData\":\"[{\\\"contentType\\\":" + contentType + ",\\\"contentId\\\":" + contentId + "}]\"}";
    }

    /** MainActivity as the start leaves it (the start's own prompts, such as an update, dropped). */
    private static MainActivity launchMain() {
        return drain(launch(MainActivity.class));
    }

    /**
     * The loop body is empty; each condition check pops one queued start until none are left.
     */
    private static MainActivity drain(MainActivity main) {
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    private MessageCenterActivity openMessageCentre() {
        // Callers log in first; otherwise the Me tab tap would start LoginActivity instead of
        // showing 消息.
        MainActivity main = launchMain();
        meTab(main).performClick();
        settle();
        click(main, R.string.property_messages);
        return followStart(main, MessageCenterActivity.class);
    }

    /** The Me tab's indicator (Robolectric's TabHost shadow keeps the tabs out of the TabWidget). */
    private static View meTab(MainActivity main) {
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The spec is looked up by the USER_CENTER tag name, the same tag MainActivity gives the
        // tab.
        return shadowOf(shadowOf(tabs).getSpecByTag(MainActivity.TabTag.USER_CENTER.getName())).getIndicatorAsView();
    }

    private int unread(long memberId, int kind) {
        // Counts the backend's messages for the member that have the given kind and a readType of
        // 0.
        int n = 0;
        for (Store.Message m : server.messages(memberId)) {
            if (m.kind == kind && m.readType == 0) {
                n++;
            }
        }
        return n;
    }

    /** The unread count a property row shows, "" when hidden. */
    private static String count(Activity a, int rowId) {
        TextView tv = (TextView) a.findViewById(rowId).findViewById(R.id.tv_item_property_msg_count);
        // A hidden badge reads as "", so an empty result means no unread count is shown.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    /** The list row on screen showing the text, or null. */
    private static View row(ListView list, String text) {
        // Measuring and laying out at 480 by 4000 px makes the ListView create child views. Only
        // rows that fit in that height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search over TextViews that matches on a substring, so part of a longer line is
     * enough.
     */
    private static boolean has(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
