/*
 * Robolectric tests that drive the community screens against the JobTestBase backend: an author's
 * home, following and unfollowing, the following and follower lists, finding and searching users,
 * the weekly ranking and one's own posts. Each test opens MainActivity on a tab and walks the UI
 * with taps, following each activity that a tap starts. It checks both the text on screen and the
 * backend's following lists. The list helpers count and build rows past the ListView's header and
 * footer views, so a row index always means a data position. Login state and the queued share
 * platform outlive a test and are reset after each one.
 */
package com.calraria.myigreens.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.dialog.ConfirmReportDialog;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.ui.community.fmt.CommunityChoiceFragment;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.ui.home.fmt.CommunityFragment;
import com.calraria.myigreens.ui.home.fmt.UserCenterFragment;
import com.calraria.myigreens.ui.user.LoginActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.PropertyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CommunityUserJobsTest extends JobTestBase {

    /**
     * Runs after every test, so the next one starts logged out and with no share platform queued.
     */
    @After
    public void resetStandIns() {
        // Clears the platform that discoverUsersAndInvite queues, so a later share can't pick it
        // up.
        ShareAction.setNextPlatform(null);
        // the session managers outlive the test's application
        UserSessionManager.getInstance(app()).logout();
    }

    // ---- helpers

    private MainActivity openTab(int index) {
        // Launches MainActivity and switches its TabHost to the given index. The settle lets that
        // tab's fragment load before callers look it up with fragment().
        MainActivity main = launch(MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        settle();
        return main;
    }

    /**
     * Searches the top-level fragments and, one level down, each one's child fragments, and
     * returns the first instance of cls. Deeper nesting is never searched, and no match fails the
     * test with the class's simple name.
     */
    private static <F extends Fragment> F fragment(MainActivity main, Class<F> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            // A parent is checked before its own children, so a top-level fragment of the type
            // wins over a nested one that comes after it.
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (cls.isInstance(c)) {
                    return cls.cast(c);
                }
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static View root(Activity a) {
        // The decor view spans the whole window, so findViewById from it reaches any view the
        // activity has set.
        return a.getWindow().getDecorView();
    }

    private static ListView list(View root) {
        // The list lives inside a pull-to-refresh wrapper; the ListView itself is that wrapper's
        // refreshable view.
        return (ListView) ((PullToRefreshBase<?>) root.findViewById(R.id.listview_pull_to_refresh)).getRefreshableView();
    }

    private static int rows(ListView lv) {
        // Adapter count minus header and footer views gives the data rows. For example, 1 header,
        // 4 posts and no footer give 5 - 1 - 0 = 4.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int i) {
        // Builds a fresh view from the adapter instead of reading a laid-out child, offset past
        // the headers so i = 0 is the first data row. Each call reflects the adapter's state at
        // that moment.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static String rowText(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

    private static ListView loaded(Activity a, int n) {
        ListView lv = list(root(a));
        // Polls until the count is exactly n, so a list that keeps growing past n also fails the
        // wait.
        waitFor(n + " rows", () -> rows(lv) == n);
        return lv;
    }

    private static void tap(View v) {
        v.performClick();
        // Idling the main looper runs the work the click posted, such as starting an activity or
        // updating views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void nav(View root, NavigationBar.NavItem item) {
        // Looks up the bar's view for the item and taps it; the bar must be inside the given root.
        tap(((NavigationBar) root.findViewById(R.id.nav_bar)).findViewByNavItem(item));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none. It reaches the search field built inside the navigation bar.
     */
    private static EditText firstEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** The home of the author of the first 精选 post (多肉控阿杰), opened by tapping the author's icon. */
    private UserCommunityHomeActivity openAuthorHome(MainActivity main) {
        // Reads the featured list from CommunityChoiceFragment's view, so the community tab must
        // already be showing. The wait expects exactly four featured posts before it taps the
        // first one's author icon.
        ListView lv = list(fragment(main, CommunityChoiceFragment.class).getView());
        waitFor("featured posts", () -> rows(lv) == 4);
        tap(row(lv, 0).findViewById(R.id.img_user_icon));
        UserCommunityHomeActivity home = followStart(main, UserCommunityHomeActivity.class);
        // Waiting for the nickname means the profile request has answered before callers read the
        // other profile fields.
        waitFor("profile", () -> "多肉控阿杰".equals(text(home, R.id.tv_user_nickname)));
        return home;
    }

    // ---- jobs

    /** C13: an author's home shows the profile, the counts and the author's posts, which open. */
    @Test
    public void userCommunityHome() {
        // No login here: the home is viewed as a guest.
        MainActivity main = openTab(1);
        UserCommunityHomeActivity home = openAuthorHome(main);
        assertEquals("玩多肉第五年", text(home, R.id.tv_user_mood));
        assertEquals("浙江省 杭州市", text(home, R.id.tv_user_address));
        assertEquals("1 订阅", text(home, R.id.tv_user_watch));
        assertEquals("2 订阅者", text(home, R.id.tv_user_follow));
        assertEquals("订阅", text(home, R.id.btn_user_subscribe));
        ListView lv = loaded(home, 1);
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.img1).getVisibility());
        // The second image slot is expected INVISIBLE, not GONE, so it still takes its space in
        // the row.
        assertEquals(View.INVISIBLE, row(lv, 0).findViewById(R.id.img2).getVisibility());
        tap(row(lv, 0).findViewById(R.id.img1));
        ArticalDetailActivity detail = followStart(home, ArticalDetailActivity.class);
        waitFor("post", () -> "今天给多肉换盆，状态超好！".equals(text(detail, R.id.tv_content)));

        // following needs a login
        click(home, R.id.btn_user_subscribe);
        // followStart fails unless LoginActivity is the next activity the home started, so the tap
        // must not follow anything.
        followStart(home, LoginActivity.class);
    }

    /** C14: follow and unfollow from a home: toast, button, follower count and the backend. */
    @Test
    public void followAndUnfollow() throws Exception {
        // This number logs in as member 4, whose following list is read from the backend below;
        // the author opened here is member 2.
        login("13800000004");
        MainActivity main = openTab(1);
        UserCommunityHomeActivity home = openAuthorHome(main);
        click(home, R.id.btn_user_subscribe);
        // The toast comes only after the backend answers, so waiting for it puts the button and
        // count checks after the request.
        waitFor("followed", () -> "订阅成功".equals(lastToast()));
        assertEquals("已订阅", text(home, R.id.btn_user_subscribe));
        // The follower count moves from the 2 shown to a guest up to 3.
        assertEquals("3 订阅者", text(home, R.id.tv_user_follow));
        assertTrue(server.following(4).contains(2L));
        // A second tap on the same button undoes the follow, and the count returns to 2.
        click(home, R.id.btn_user_subscribe);
        waitFor("unfollowed", () -> "取消成功".equals(lastToast()));
        assertEquals("订阅", text(home, R.id.btn_user_subscribe));
        assertEquals("2 订阅者", text(home, R.id.tv_user_follow));
        assertFalse(server.following(4).contains(2L));
    }

    /** C15: someone's following and follower lists are read-only; my own following list lets me unfollow. */
    @Test
    public void followingAndFollowerLists() throws Exception {
        // Member 1 already follows the author, as the 已订阅 label below asserts.
        login("13800000001");
        MainActivity main = openTab(1);
        UserCommunityHomeActivity home = openAuthorHome(main);
        assertEquals("已订阅", text(home, R.id.btn_user_subscribe));
        // Tapping the author's 订阅 count opens the list of users the author follows.
        click(home, R.id.tv_user_watch);
        SubscribeManagerActivity following = followStart(home, SubscribeManagerActivity.class);
        ListView lv = loaded(following, 1);
        assertEquals("小绿", rowText(lv, 0, R.id.tv_user_nickname));
        // On someone else's list the row's subscribe button is GONE, so nothing there can be
        // changed.
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btn_user_subscribe).getVisibility());

        // The home is still there behind the first list, so its follower count can be tapped next.
        click(home, R.id.tv_user_follow);
        SubscribeManagerActivity followers = followStart(home, SubscribeManagerActivity.class);
        ListView fl = loaded(followers, 2);
        assertEquals(View.GONE, row(fl, 0).findViewById(R.id.btn_user_subscribe).getVisibility());

        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        settle();
        // On the Me tab (index 3) the subscribed count opens member 1's own following list.
        tap(fragment(main, UserCenterFragment.class).getView().findViewById(R.id.tv_subscribed_count));
        SubscribeManagerActivity mine = followStart(main, SubscribeManagerActivity.class);
        ListView ml = loaded(mine, 2);
        assertEquals("多肉控阿杰", rowText(ml, 0, R.id.tv_user_nickname));
        assertEquals("已订阅", rowText(ml, 0, R.id.btn_user_subscribe));
        // Unlike the read-only lists, my own list keeps the button, and tapping it unfollows.
        tap(row(ml, 0).findViewById(R.id.btn_user_subscribe));
        waitFor("unfollowed", () -> "取消成功".equals(lastToast()));
        // row() builds a new view, so this reads the adapter's state after the unfollow.
        assertEquals("订阅", rowText(ml, 0, R.id.btn_user_subscribe));
        assertFalse(server.following(1).contains(2L));
    }

    /** C16: 添加订阅 lists the users I don't follow yet, follows one, and shares the official page. */
    @Test
    public void discoverUsersAndInvite() throws Exception {
        login("13800000001");
        MainActivity main = openTab(1);
        // The add item of the community bar opens the list of users to follow.
        nav(fragment(main, CommunityFragment.class).getView(), NavItems.add);
        SubscribeManagerActivity discover = followStart(main, SubscribeManagerActivity.class);
        // Member 1 follows all but one user here.
        ListView lv = loaded(discover, 1);
        assertEquals("苔藓先生", rowText(lv, 0, R.id.tv_user_nickname));
        tap(row(lv, 0).findViewById(R.id.btn_user_subscribe));
        waitFor("followed", () -> "订阅成功".equals(lastToast()));
        assertEquals("已订阅", rowText(lv, 0, R.id.btn_user_subscribe));
        // The user followed from this row is member 4 on the backend.
        assertTrue(server.following(1).contains(4L));

        // Queues WEIXIN as the platform the next share goes to.
        ShareAction.setNextPlatform(SHARE_MEDIA.WEIXIN);
        View share = null;
        // The share button sits in one of the list's header views, so header positions are built
        // one by one until one holds btn_share. If none does, share stays null and the tap below
        // throws.
        for (int i = 0; i < lv.getHeaderViewsCount() && share == null; i++) {
            share = lv.getAdapter().getView(i, null, lv).findViewById(R.id.btn_share);
        }
        tap(share);
        assertEquals("http://shop.example/", ShareAction.getLastOpened().getWeb().getUrl());
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.getLastOpened().getPlatform());
        settle();
        // After the share settles, the backend has no share recorded, so this share sends nothing
        // to it.
        assertTrue(server.shares().isEmpty());
    }

    /** C17: searching users by keyword; an empty keyword is refused; a follow there shows in 添加订阅. */
    @Test
    public void searchUsers() throws Exception {
        // Member 4 follows fewer users than member 1, so the discover list has three rows.
        login("13800000004");
        MainActivity main = openTab(1);
        nav(fragment(main, CommunityFragment.class).getView(), NavItems.add);
        SubscribeManagerActivity discover = followStart(main, SubscribeManagerActivity.class);
        // The discover list is kept, to check later that the follow made in search shows there
        // too.
        ListView dl = loaded(discover, 3);
        nav(root(discover), NavItems.search);
        SubscribeSearchActivity search = followStart(discover, SubscribeSearchActivity.class);
        EditText keyword = firstEditText(search.findViewById(R.id.nav_bar));
        // With the field still empty, the search action must be refused with a toast.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", lastToast());

        keyword.setText("阳台");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView lv = loaded(search, 1);
        assertEquals("阳台花园", rowText(lv, 0, R.id.tv_user_nickname));
        tap(row(lv, 0).findViewById(R.id.btn_user_subscribe));
        waitFor("followed", () -> "订阅成功".equals(lastToast()));
        // The user found by the keyword is member 3 on the backend.
        assertTrue(server.following(4).contains(3L));
        // The discover screen is still open behind search. Rebuilding its rows from the adapter
        // shows whether it has taken in the follow; a hit returns, and running out of rows fails.
        for (int i = 0; i < 3; i++) {
            if ("阳台花园".equals(rowText(dl, i, R.id.tv_user_nickname))) {
                assertEquals("已订阅", rowText(dl, i, R.id.btn_user_subscribe));
                return;
            }
        }
        throw new AssertionError("阳台花园 not in 添加订阅");
    }

    /** C18: the weekly top 10 ranks users by followers; a row opens that user's home; the bar works after a tab round trip. */
    @Test
    public void weeklyTop10() {
        // Starts on tab 0 and then goes 1, 0, 1, so the community bar is used only after a round
        // trip between tabs.
        MainActivity main = openTab(0);
        for (int index : new int[]{1, 0, 1}) {
            ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
            settle();
        }
        nav(fragment(main, CommunityFragment.class).getView(), NavItems.top);
        UserTopActivity top = followStart(main, UserTopActivity.class);
        ListView lv = loaded(top, 4);
        assertEquals("多肉控阿杰", rowText(lv, 0, R.id.tv_user_nickname));
        // The rank column shows 1-based positions, so row 0 reads "1" and row 3 reads "4".
        assertEquals("1", rowText(lv, 0, R.id.tv_user_top_number));
        assertEquals("苔藓先生", rowText(lv, 3, R.id.tv_user_nickname));
        assertEquals("4", rowText(lv, 3, R.id.tv_user_top_number));
        // row() builds a detached view, so this click reaches only a listener set on the row view
        // itself, not the ListView's item-click listener.
        tap(row(lv, 3));
        UserCommunityHomeActivity home = followStart(top, UserCommunityHomeActivity.class);
        waitFor("profile", () -> "苔藓先生".equals(text(home, R.id.tv_user_nickname)));
    }

    /** C19: 我的发布 shows my profile and my posts; a post opens; after a tab round trip the Me tab counts a deletion. */
    @Test
    public void myOwnPosts() throws Exception {
        login("13800000001");
        MainActivity main = openTab(3);
        // Goes from the Me tab to the community tab and back, so the Me tab is checked after a
        // round trip.
        for (int index : new int[]{1, 3}) {
            ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
            settle();
        }
        PropertyListView props = (PropertyListView) fragment(main, UserCenterFragment.class).getView().findViewById(R.id.property_listview);
        // The property list's item for R.string.property_my_post opens the user's post history.
        tap(props.getPropertyItem(R.string.property_my_post));
        UserPublishHistoryActivity mine = followStart(main, UserPublishHistoryActivity.class);
        assertEquals("小绿", text(mine, R.id.tv_user_nickname));
        assertEquals("一盆绿萝也是森林", text(mine, R.id.tv_user_mood));
        // Member 1 has one post here.
        ListView lv = loaded(mine, 1);
        tap(row(lv, 0));
        ArticalDetailActivity detail = followStart(mine, ArticalDetailActivity.class);
        waitFor("post", () -> "龟背竹长出了第一片开背叶".equals(text(detail, R.id.tv_content)));
        // The report item opens a ConfirmReportDialog. After its button is pressed, the wait below
        // expects the Me tab's post count to read 0发布.
        nav(root(detail), NavItems.report);
        ((ConfirmReportDialog) ShadowDialog.getLatestDialog()).getReportBtn().performClick();
        waitFor("Me tab count", () -> "0发布".equals(text(main, R.id.tv_publish_count)));
    }
}
