/*
 * Robolectric tests that drive the community screens of the app against the backend held in
 * `server`, one test per user job. Helpers find the shown fragment by walking the activity's
 * fragment managers. They read list rows by asking each list's adapter to render a row past its
 * header views. They click, then idle the main looper so posted work runs. Asynchronous loads are
 * awaited with `waitFor` conditions that are polled. Tests read the backend's shared `Store`, and
 * change it, under its monitor. The `@After` method clears static picker and share settings and
 * the login, so no test sees another's state.
 */
package com.calraria.myigreens.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.dialog.ConfirmReportDialog;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.ui.common.ImagesPreviewActivity;
import com.calraria.myigreens.ui.community.adapter.ArticleCommentAdapter;
import com.calraria.myigreens.ui.community.fmt.CommunityChoiceFragment;
import com.calraria.myigreens.ui.community.fmt.CommunityCircleFragment;
import com.calraria.myigreens.ui.community.fmt.CommunitySubscribeFragment;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.ui.home.fmt.CommunityFragment;
import com.calraria.myigreens.ui.user.LoginActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;
import cn.finalteam.rxgalleryfinal.RxGalleryFinal;

public class CommunityJobsTest extends JobTestBase {

    /**
     * Runs after every test: `RxGalleryFinal` and `ShareAction` are set through static setters, so
     * a picked list or platform left here would reach the next test's gallery tap or share tap.
     */
    @After
    public void resetStandIns() {
        RxGalleryFinal.setPickedImages(null);
        ShareAction.setNextPlatform(null);
        // the session managers outlive the test's application
        UserSessionManager.getInstance(app()).logout();
    }

    // ---- helpers

    private MainActivity openCommunityTab() {
        // Index 1 of the main `TabHost` is the community tab; tests also visit 0 and 3 only to
        // leave it and come back.
        MainActivity main = launch(MainActivity.class);
        tab(main, 1);
        return main;
    }

    /** Switches the main tabs; a tab left is detached and its views are built anew on return. */
    private static void tab(MainActivity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // After switching tabs the helper calls `settle()`, so callers look for the fragment only
        // after the switch has been handled.
        settle();
    }

    /**
     * Searches the activity's top-level fragments and fails with an `AssertionError` naming the
     * tab rather than returning null to the caller.
     */
    private static CommunityFragment community(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommunityFragment) {
                return (CommunityFragment) f;
            }
        }
        throw new AssertionError("no community tab");
    }

    /**
     * The community pages are children of `CommunityFragment`, so they sit in its child fragment
     * manager, not the activity's; `isInstance`/`cast` keep the caller's type without an unchecked
     * cast.
     */
    private static <F extends Fragment> F page(MainActivity main, Class<F> cls) {
        for (Fragment c : community(main).getChildFragmentManager().getFragments()) {
            if (cls.isInstance(c)) {
                return cls.cast(c);
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /**
     * Every feed and the comment list sit inside a pull-to-refresh view with the same id; the
     * inner refreshable view is the `ListView` whose adapter holds the data.
     */
    private static ListView list(View root) {
        return (ListView) ((PullToRefreshBase<?>) root.findViewById(R.id.listview_pull_to_refresh)).getRefreshableView();
    }

    private static int rows(ListView lv) {
        // The adapter count includes header and footer views, so both are subtracted: with one
        // banner header, four posts and one footer, 6 - 1 - 1 = 4 data rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Row i of the list's data, drawn as the list draws it. */
    private static View row(ListView lv, int i) {
        // The header count is added so that i = 0 is the first data row. A null convertView makes
        // the adapter build a fresh view from its current data, so counts re-read after an action
        // show the new values.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    /**
     * Renders the row anew and returns the string of one of its `TextView`s by id.
     */
    private static String rowText(ListView lv, int i, int id) {
        return ((TextView) row(lv, i).findViewById(id)).getText().toString();
    }

    private static void tap(View row, int id) {
        // Clicks a child of a rendered row and then idles the main looper, so that work the click
        // posted has run before the test asserts.
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the bar's view for the given nav item, clicks it and idles the looper, as `tap` does
     * for rows.
     */
    private static void nav(View root, NavigationBar.NavItem item) {
        ((NavigationBar) root.findViewById(R.id.nav_bar)).findViewByNavItem(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView choiceList(MainActivity main) {
        // The featured feed loads asynchronously, so this waits for at least one row before any
        // caller indexes into the list.
        ListView lv = list(page(main, CommunityChoiceFragment.class).getView());
        waitFor("featured posts", () -> rows(lv) > 0);
        return lv;
    }

    private static int rowOf(ListView lv, String content) {
        // Matches the whole `tv_content` text and returns the data row index, which `row` turns
        // back into an adapter position.
        for (int i = 0; i < rows(lv); i++) {
            if (content.equals(rowText(lv, i, R.id.tv_content))) {
                return i;
            }
        }
        throw new AssertionError("no row " + content);
    }

    /** Opens the post's detail from its 精选 row and waits for its comments. */
    private ArticalDetailActivity openPost(MainActivity main, String content) {
        // Goes through the featured feed's row click, so the detail screen is reached the way a
        // user reaches it.
        ListView lv = choiceList(main);
        row(lv, rowOf(lv, content)).performClick();
        // `followStart` picks up the detail activity that the row click started from `main`.
        ArticalDetailActivity detail = followStart(main, ArticalDetailActivity.class);
        // The header is filled in after a load, so this waits until the shown post text equals the
        // tapped row's text; `settle()` then lets the comment load that follows run.
        waitFor("post header", () -> content.equals(text(detail, R.id.tv_content)));
        settle();
        return detail;
    }

    private static ArticleCommentAdapter comments(ArticalDetailActivity detail) {
        // The comment list has header views, so its adapter is a `HeaderViewListAdapter`;
        // unwrapping it gives the comment adapter, whose `getDataSourceSize()` counts only
        // comments.
        return (ArticleCommentAdapter) ((HeaderViewListAdapter) list(detail.getWindow().getDecorView()).getAdapter()).getWrappedAdapter();
    }

    private static int commentRow(ArticalDetailActivity detail, String comment) {
        ListView lv = list(detail.getWindow().getDecorView());
        // Uses `endsWith` because a reply row puts the addressee before the comment text
        // (postWithComments checks a reply row contains a name), so an exact match would miss
        // replies.
        for (int i = 0; i < comments(detail).getDataSourceSize(); i++) {
            if (rowText(lv, i, R.id.tv_comment_content).endsWith(comment)) {
                return i;
            }
        }
        throw new AssertionError("no comment " + comment);
    }

    private static ConfirmReportDialog confirmDialog() {
        // Takes the newest dialog shown; the cast holds only while the last dialog opened was the
        // report/delete confirmation.
        return (ConfirmReportDialog) ShadowDialog.getLatestDialog();
    }

    private static File picture(String name) throws Exception {
        // Writes a 40×30 PNG into the app cache dir with one pixel set, so each picked file is a
        // real, decodable image with non-empty bytes to upload.
        File f = new File(app().getCacheDir(), name);
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        img.setRGB(5, 5, 0x6DA633);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** Opens the publish screen from the community tab and picks the given pictures in the gallery. */
    private PublishArticalActivity openPublish(List<String> pictures) {
        // Publishing is started from the community tab's write button, and the helper waits for
        // the three categories before returning, so `pickCategory` can index them.
        MainActivity main = openCommunityTab();
        community(main).getView().findViewById(R.id.btn_write_content).performClick();
        PublishArticalActivity publish = followStart(main, PublishArticalActivity.class);
        GridView categories = (GridView) publish.findViewById(R.id.gv_category);
        waitFor("categories", () -> categories.getAdapter().getCount() == 3);
        // With an empty list nothing is picked, which leaves the grid holding only its add cell;
        // publishRefusesMissingParts relies on this.
        if (!pictures.isEmpty()) {
            RxGalleryFinal.setPickedImages(pictures);
            GridView grid = (GridView) publish.findViewById(R.id.gv_attachment);
            // The last cell of the attachment grid is the add cell, so tapping its image opens the
            // gallery, which hands back the list set just above.
            tap(grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid), R.id.img);
        }
        return publish;
    }

    private static void pickCategory(PublishArticalActivity publish, int i) {
        GridView categories = (GridView) publish.findViewById(R.id.gv_category);
        // Clicks the category at position i with the same number as its id, through the grid's
        // item click path rather than the cell's own views.
        categories.performItemClick(categories.getAdapter().getView(i, null, categories), i, i);
    }

    private static void addComments(Store st, long postId, int n) {
        // Holds the store's monitor while changing it, the same lock `uploads()` and
        // likeToggleCountsOnDetail take. Ids run from 9000 to 9000 + n - 1; for n = 11 that is
        // 9000..9010.
        synchronized (st) {
            for (int i = 0; i < n; i++) {
                Store.Comment c = new Store.Comment();
                c.postCommentId = 9000 + i;
                c.postId = postId;
                c.memberId = 3;
                c.comment = "第" + i + "条";
                // Each comment is an hour old minus i more seconds, so the order is fixed: 第0条 is
                // the newest added and 第10条 the oldest. commentPaging expects that oldest one as
                // the last row, row 12.
                c.time = System.currentTimeMillis() - 3600000L - i * 1000L;
                st.comments.add(c);
            }
        }
    }

    /** Waits until the pull view has closed its header or footer again. */
    private static void pullDone(PullToRefreshBase<?> pull) {
        // Each poll advances the looper by 200 ms, so the pull view's closing animation can
        // finish; the wait ends once it no longer reports refreshing.
        waitFor("pull finished", () -> {
            idleFor(200);
            return !pull.isRefreshing();
        });
    }

    /** Waits until a request's answer has shown its toast, and lets what follows it run. */
    private static void answered(int shown) {
        // `shown` is the toast count taken before the action; any later toast counts as the
        // answer, whatever its text, which lets the offline test accept an error message.
        waitFor("answer", () -> ShadowToast.shownToastCount() > shown);
        settle();
    }

    private int uploads() {
        // Reads the upload list under the store's monitor, as `addComments` writes under it.
        synchronized (server.store()) {
            return server.store().uploads.size();
        }
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks that come due, for
        // waits tied to delays or animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // ---- jobs

    /** C1: the 精选 page lists the featured posts, newest first, under the community banner. */
    @Test
    public void featuredPostsWithBanner() {
        // Row 0 is the newest featured post, and `btn_admire` shows the like count as its text.
        // The banner check only waits until its pager has at least one page.
        MainActivity main = openCommunityTab();
        ListView lv = choiceList(main);
        assertEquals(4, rows(lv));
        assertEquals("今天给多肉换盆，状态超好！", rowText(lv, 0, R.id.tv_content));
        assertEquals("多肉控阿杰", rowText(lv, 0, R.id.tv_user_nickname));
        assertEquals("2", rowText(lv, 0, R.id.btn_admire));
        assertEquals("分享一下我的浇水日历", rowText(lv, 3, R.id.tv_content));
        View banner = page(main, CommunityChoiceFragment.class).getView().findViewById(R.id.loop_show_banner);
        waitFor("banner", () -> ((android.support.v4.view.ViewPager) banner.findViewById(R.id.pageview)).getAdapter().getCount() > 0);
    }

    /** C2: the 圈子 page shows the categories; each lists its own posts. */
    @Test
    public void postsByCircleCategory() {
        // The circle page first loads its category list and then the posts of the selected
        // category.
        MainActivity main = openCommunityTab();
        View root = page(main, CommunityCircleFragment.class).getView();
        RecyclerView cats = (RecyclerView) root.findViewById(R.id.recycler_view);
        waitFor("categories", () -> cats.getAdapter().getItemCount() == 3);
        ListView lv = list(root);
        // The first category is selected on open, so two posts show before any tap.
        waitFor("多肉 posts", () -> rows(lv) == 2);
        assertEquals("今天给多肉换盆，状态超好！", rowText(lv, 0, R.id.tv_content));
        // `findViewHolderForAdapterPosition` needs the recycler laid out, which the category wait
        // above gives; position 1 is the second category.
        View second = cats.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("阳台花园", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        second.performClick();
        waitFor("阳台花园 posts", () -> rows(lv) == 3);
        assertEquals("阳台的月季开了第一朵", rowText(lv, 0, R.id.tv_content));

        // 社区 → 壁纸 → 社区: the selected category shows again, one opened before loads again
        tab(main, 0);
        tab(main, 1);
        View again = page(main, CommunityCircleFragment.class).getView();
        ListView lv2 = list(again);
        waitFor("阳台花园 posts again", () -> lv2.getAdapter() != null && rows(lv2) == 3);
        ((RecyclerView) again.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("多肉 posts again", () -> rows(lv2) == 2);
    }

    /** C3: logged out the 订阅 page asks for login; logged in it lists the posts of the people followed. */
    @Test
    public void postsOfPeopleIFollow() throws Exception {
        // Nobody is logged in yet: the subscribe page shows its login prompt, and tapping that
        // block must start `LoginActivity`.
        MainActivity main = openCommunityTab();
        View root = page(main, CommunitySubscribeFragment.class).getView();
        assertEquals("登录后才能查看关注的内容哦", ((TextView) root.findViewById(R.id.data_state_text)).getText().toString());
        root.findViewById(R.id.data_state_ui_block).performClick();
        followStart(main, LoginActivity.class);

        // `login` here acts on the same page's views fetched before, so the list fills without
        // reopening the tab.
        login("13800000001");
        ListView lv = list(root);
        waitFor("subscribed posts", () -> rows(lv) == 4);
        for (int i = 0; i < 4; i++) {
            String author = rowText(lv, i, R.id.tv_user_nickname);
            assertTrue(author, author.equals("多肉控阿杰") || author.equals("阳台花园"));
        }
        // Logging out must empty the list, and after a second of looper time the login prompt must
        // show again.
        UserSessionManager.getInstance(app()).logout();
        waitFor("cleared on logout", () -> rows(lv) == 0);
        idleFor(1000);
        assertEquals("登录后才能查看关注的内容哦", ((TextView) root.findViewById(R.id.data_state_text)).getText().toString());
    }

    /** C4: a tapped post opens with its header and its comments, replies marked with the addressee. */
    @Test
    public void postWithComments() {
        // The header's comment count and the two loaded comments come from post 501's data; row 0
        // is a reply, so its text holds its addressee's name.
        MainActivity main = openCommunityTab();
        ArticalDetailActivity detail = openPost(main, "今天给多肉换盆，状态超好！");
        assertEquals("多肉控阿杰", text(detail, R.id.tv_user_nickname));
        assertEquals("2", text(detail, R.id.tv_comment_count));
        waitFor("comments", () -> comments(detail).getDataSourceSize() == 2);
        ListView lv = list(detail.getWindow().getDecorView());
        assertEquals("多肉控阿杰", rowText(lv, 0, R.id.tv_user_nickname));
        assertTrue(rowText(lv, 0, R.id.tv_comment_content).contains("小绿"));
        assertEquals("好羡慕这个状态", rowText(lv, 1, R.id.tv_comment_content));
    }

    /** C5: like and unlike from a feed row: toast, count and the backend follow. */
    @Test
    public void likeAndUnlike() throws Exception {
        // `login` returns the member id; it is checked against the post's `praisedBy` set on the
        // server.
        long me = login("13800000004");
        MainActivity main = openCommunityTab();
        ListView lv = choiceList(main);
        int i = rowOf(lv, "阳台的月季开了第一朵");
        tap(row(lv, i), R.id.btn_admire);
        waitFor("liked", () -> "赞+1".equals(lastToast()));
        // The row is rendered again, so the count comes from the adapter's updated data: 1 before
        // the like, 2 after, and back to 1.
        assertEquals("2", rowText(lv, i, R.id.btn_admire));
        assertTrue(server.store().post(502).praisedBy.contains(me));
        tap(row(lv, i), R.id.btn_admire);
        waitFor("unliked", () -> "取消赞".equals(lastToast()));
        assertEquals("1", rowText(lv, i, R.id.btn_admire));
        assertFalse(server.store().post(502).praisedBy.contains(me));
    }

    /** C6: a comment and a reply to a comment are sent and listed; an empty one is refused. */
    @Test
    public void commentAndReply() throws Exception {
        // Submitting with the editor still empty is refused at once, with no request, so the toast
        // is checked without waiting.
        long me = login("13800000004");
        MainActivity main = openCommunityTab();
        ArticalDetailActivity detail = openPost(main, "阳台的月季开了第一朵");
        EditText ed = (EditText) detail.findViewById(R.id.comment_replay_editor).findViewById(R.id.ed_comment);
        click(detail, R.id.btn_comment_submit);
        assertEquals("内容不能为空", lastToast());

        ed.setText("真好看");
        click(detail, R.id.btn_comment_submit);
        waitFor("sent", () -> "发送成功".equals(lastToast()));
        waitFor("listed", () -> comments(detail).getDataSourceSize() == 1);
        // After a successful send the editor is cleared, so the next text is not sent twice.
        assertEquals("", ed.getText().toString());

        ListView lv = list(detail.getWindow().getDecorView());
        // Tapping reply on a comment turns the editor's hint into `@` and the commenter's name;
        // the next submit is sent as a reply to that comment.
        tap(row(lv, 0), R.id.tv_comment_reply);
        assertEquals("@苔藓先生", ed.getHint().toString());
        ed.setText("谢谢");
        click(detail, R.id.btn_comment_submit);
        waitFor("reply listed", () -> comments(detail).getDataSourceSize() == 2);
        waitFor("comment count", () -> "2".equals(text(detail, R.id.tv_comment_count)));
        List<Store.Comment> stored = server.comments(502);
        assertEquals(2, stored.size());
        // The reply is stored second, and its `parentId` points at the first comment's id, with
        // the sender as member.
        assertEquals(Long.valueOf(stored.get(0).postCommentId), stored.get(1).parentId);
        assertEquals(me, stored.get(1).memberId);
        assertTrue(rowText(lv, 0, R.id.tv_comment_content).contains("苔藓先生"));
    }

    /** C7: reporting someone else's post from the detail screen. */
    @Test
    public void reportPost() throws Exception {
        // The report nav item opens a confirm dialog whose button reads 举报 for another's post;
        // deleteMyPost sees 删除 for one's own.
        long me = login("13800000004");
        MainActivity main = openCommunityTab();
        ArticalDetailActivity detail = openPost(main, "阳台的月季开了第一朵");
        nav(detail.getWindow().getDecorView(), NavItems.report);
        assertEquals("举报", confirmDialog().getReportBtn().getText().toString());
        confirmDialog().getReportBtn().performClick();
        waitFor("reported", () -> "举报成功".equals(lastToast()));
        Store.Report r = server.reports().get(0);
        assertEquals("post", r.what);
        assertEquals(502, r.id);
        assertEquals(me, r.memberId);
        // A report leaves the detail screen open, unlike a delete.
        assertFalse(detail.isFinishing());
    }

    /** C8: the author deletes a post; the detail closes and the 精选 feed drops it, after a tab round trip too. */
    @Test
    public void deleteMyPost() throws Exception {
        // The 3 → 1 tab round trip rebuilds the community views before the post is opened, so the
        // delete must refresh a rebuilt feed.
        login("13800000001");
        MainActivity main = openCommunityTab();
        tab(main, 3);
        tab(main, 1);
        ArticalDetailActivity detail = openPost(main, "龟背竹长出了第一片开背叶");
        nav(detail.getWindow().getDecorView(), NavItems.report);
        assertEquals("删除", confirmDialog().getReportBtn().getText().toString());
        confirmDialog().getReportBtn().performClick();
        waitFor("closed", detail::isFinishing);
        assertEquals("删除成功", lastToast());
        assertNull(server.store().post(504));
        // publishRefusesMissingParts expects one post for member id 1, so post 504 is that
        // member's only post, and none is left after the delete.
        assertTrue(server.posts(1).isEmpty());
        ListView lv = choiceList(main);
        // The featured feed must drop the deleted post: four rows become three.
        waitFor("feed refreshed", () -> rows(lv) == 3);
    }

    /** C9: reporting someone else's comment. */
    @Test
    public void reportComment() throws Exception {
        // Comment 601 is 好羡慕这个状态 on post 501, written by someone other than this member.
        login("13800000004");
        MainActivity main = openCommunityTab();
        ArticalDetailActivity detail = openPost(main, "今天给多肉换盆，状态超好！");
        waitFor("comments", () -> comments(detail).getDataSourceSize() == 2);
        ListView lv = list(detail.getWindow().getDecorView());
        tap(row(lv, commentRow(detail, "好羡慕这个状态")), R.id.btn_report);
        confirmDialog().getReportBtn().performClick();
        waitFor("reported", () -> "举报成功".equals(lastToast()));
        Store.Report r = server.reports().get(0);
        assertEquals("comment", r.what);
        assertEquals(601, r.id);
    }

    /** C10: deleting my own comment removes its row and the backend's comment. */
    @Test
    public void deleteMyComment() throws Exception {
        // Logged in as the author of 好羡慕这个状态, the same button opens 删除, and only comment 602 is
        // left.
        login("13800000001");
        MainActivity main = openCommunityTab();
        ArticalDetailActivity detail = openPost(main, "今天给多肉换盆，状态超好！");
        waitFor("comments", () -> comments(detail).getDataSourceSize() == 2);
        ListView lv = list(detail.getWindow().getDecorView());
        tap(row(lv, commentRow(detail, "好羡慕这个状态")), R.id.btn_report);
        assertEquals("删除", confirmDialog().getReportBtn().getText().toString());
        confirmDialog().getReportBtn().performClick();
        waitFor("removed", () -> comments(detail).getDataSourceSize() == 1);
        assertEquals("删除成功", lastToast());
        assertEquals(1, server.comments(501).size());
        assertEquals(602, server.comments(501).get(0).postCommentId);
    }

    /** C8–C10 off the network: deleting my post, reporting a comment and deleting my own one tell no success; nothing goes. */
    @Test
    public void postAndCommentActionsFailOffline() throws Exception {
        // Both details stay open, the second started from `main` while the first still lives, so
        // each can be driven after the server stops.
        login("13800000001");
        MainActivity main = openCommunityTab();
        ArticalDetailActivity mine = openPost(main, "龟背竹长出了第一片开背叶");
        ArticalDetailActivity detail = openPost(main, "今天给多肉换盆，状态超好！");
        waitFor("comments", () -> comments(detail).getDataSourceSize() == 2);
        // Everything after this point is sent to a stopped server.
        server.stop();

        int shown = ShadowToast.shownToastCount();
        nav(mine.getWindow().getDecorView(), NavItems.report);
        confirmDialog().getReportBtn().performClick();
        // Waits for whatever toast the failed request shows. `showedToast` checks every toast of
        // the test, and no success toast showed before the stop, so any 删除成功 would have to come
        // from this request.
        answered(shown);
        assertFalse(ShadowToast.showedToast("删除成功"));
        assertFalse(mine.isFinishing());

        ListView lv = list(detail.getWindow().getDecorView());
        shown = ShadowToast.shownToastCount();
        tap(row(lv, commentRow(detail, "多晒太阳就行")), R.id.btn_report);
        confirmDialog().getReportBtn().performClick();
        answered(shown);
        assertFalse(ShadowToast.showedToast("举报成功"));
        shown = ShadowToast.shownToastCount();
        tap(row(lv, commentRow(detail, "好羡慕这个状态")), R.id.btn_report);
        confirmDialog().getReportBtn().performClick();
        answered(shown);
        assertFalse(ShadowToast.showedToast("删除成功"));
        // Neither failed action may take a row away: both comments stay listed.
        assertEquals(2, comments(detail).getDataSourceSize());
    }

    /** C11: sharing a post hands its page to the share stand-in and reports the share. */
    @Test
    public void sharePost() throws Exception {
        long me = login("13800000004");
        MainActivity main = openCommunityTab();
        ListView lv = choiceList(main);
        // The platform is set before the tap, so the share sheet completes with it and the app
        // goes on to report the share.
        ShareAction.setNextPlatform(SHARE_MEDIA.WEIXIN);
        tap(row(lv, rowOf(lv, "阳台的月季开了第一朵")), R.id.btn_share);
        // The shared web page URL ends with the post's id, 502.
        assertTrue(ShareAction.getLastOpened().getWeb().getUrl().endsWith("/page/post.html?postId=502"));
        waitFor("share reported", () -> server.shares().size() == 1);
        assertEquals(me, ((Number) server.shares().get(0).get("memberId")).longValue());
        // The share record's values are read as `Number` and compared as longs.
        assertEquals(502L, ((Number) server.shares().get(0).get("typeId")).longValue());
    }

    /** C12: text, a category and two pictures are uploaded and published; the circle feed shows the post, after a tab round trip too. */
    @Test
    public void publishPost() throws Exception {
        long me = login("13800000001");
        MainActivity main = openCommunityTab();
        // As in deleteMyPost, the tab round trip rebuilds the community views before publishing.
        tab(main, 3);
        tab(main, 1);
        community(main).getView().findViewById(R.id.btn_write_content).performClick();
        PublishArticalActivity publish = followStart(main, PublishArticalActivity.class);
        GridView categories = (GridView) publish.findViewById(R.id.gv_category);
        waitFor("categories", () -> categories.getAdapter().getCount() == 3);

        List<String> paths = new ArrayList<>();
        paths.add(picture("a.png").getAbsolutePath());
        paths.add(picture("b.png").getAbsolutePath());
        RxGalleryFinal.setPickedImages(paths);
        GridView pictures = (GridView) publish.findViewById(R.id.gv_attachment);
        // With no pictures yet the add cell is cell 0; after two picks the grid shows three cells,
        // two pictures and the add cell.
        tap(pictures.getAdapter().getView(0, null, pictures), R.id.img);
        assertEquals(3, pictures.getAdapter().getCount());

        ((EditText) publish.findViewById(R.id.ed_content)).setText("新换的多肉盆");
        // Category 0 is stored as type 1, and publishNinePicturesInOrder picks 2 for type 3: the
        // stored type is the position plus one.
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        nav(publish.getWindow().getDecorView(), NavItems.publish_txt);
        waitFor("published", publish::isFinishing);
        assertEquals("发布成功", lastToast());

        List<Store.Post> mine = server.posts(me);
        // The new post is taken as the member's last post on the server.
        Store.Post p = mine.get(mine.size() - 1);
        assertEquals("新换的多肉盆", p.content);
        assertEquals(1, p.type);
        assertEquals(2, p.images.size());
        for (String url : p.images) {
            // Each image URL must point to an upload that holds bytes, so the pictures were sent
            // before the post.
            assertTrue(server.upload(url).data.length > 0);
        }
        ListView circle = list(page(main, CommunityCircleFragment.class).getView());
        // The circle feed, rebuilt after the round trip, now has its two earlier posts plus the
        // new one, and the new one on top.
        waitFor("circle feed", () -> rows(circle) == 3 && "新换的多肉盆".equals(rowText(circle, 0, R.id.tv_content)));
    }

    // ---- rules the jobs rest on

    /** C4: comments come ten a page; loading more appends the next page, a refresh starts again at the first. */
    @Test
    public void commentPaging() {
        // Eleven added comments plus post 501's two give 13. At ten a page, the first page holds
        // 10 and loading more adds the last 3.
        addComments(server.store(), 501, 11);
        MainActivity main = openCommunityTab();
        ArticalDetailActivity detail = openPost(main, "今天给多肉换盆，状态超好！");
        waitFor("first page", () -> comments(detail).getDataSourceSize() == 10);
        PullToRefreshBase<?> pull = (PullToRefreshBase<?>) detail.findViewById(R.id.listview_pull_to_refresh);
        pull.simulatePullFromEnd();
        waitFor("second page", () -> comments(detail).getDataSourceSize() == 13);
        // Waits until the footer has closed, so the next simulated pull starts from a finished
        // load.
        pullDone(pull);
        ListView lv = list(detail.getWindow().getDecorView());
        assertEquals("第10条", rowText(lv, 12, R.id.tv_comment_content));
        // A pull from the start reloads page one and replaces the list, so it drops back to 10
        // rather than staying at 13.
        pull.simulatePullFromStart();
        waitFor("back to the first page", () -> comments(detail).getDataSourceSize() == 10);
        pullDone(pull);
        pull.simulatePullFromEnd();
        waitFor("second page again", () -> comments(detail).getDataSourceSize() == 13);
        // Lets any late answer run. The count must still be 13 and row 12 still the oldest, so the
        // second page was not appended twice.
        settle();
        assertEquals(13, comments(detail).getDataSourceSize());
        assertEquals("第10条", rowText(lv, 12, R.id.tv_comment_content));
    }

    /** C5: on the detail screen a like flips with the viewer's state; a refused request leaves the count alone. */
    @Test
    public void likeToggleCountsOnDetail() throws Exception {
        // Member 1 already likes post 501, so the first click unlikes (2 → 1) and the second likes
        // again (1 → 2).
        login("13800000001");
        MainActivity main = openCommunityTab();
        ArticalDetailActivity detail = openPost(main, "今天给多肉换盆，状态超好！");
        assertEquals("2", text(detail, R.id.tv_parise_count));
        click(detail, R.id.tv_parise_count);
        waitFor("unliked", () -> "取消赞".equals(lastToast()));
        assertEquals("1", text(detail, R.id.tv_parise_count));
        click(detail, R.id.tv_parise_count);
        waitFor("liked", () -> "赞+1".equals(lastToast()));
        assertEquals("2", text(detail, R.id.tv_parise_count));

        synchronized (server.store()) {
            // Removes member 1 from the server's like set while the screen still shows a like, so
            // the next click's request is refused by the server.
            server.store().post(501).praisedBy.remove(1L);
        }
        click(detail, R.id.tv_parise_count);
        // The wait ends on any toast other than the last one; the shown count must stay 2, and the
        // server must still hold one like.
        waitFor("refused", () -> !"赞+1".equals(lastToast()));
        assertEquals("2", text(detail, R.id.tv_parise_count));
        assertEquals(1, server.store().post(501).praisedBy.size());
    }

    /** C12: text, a picture and a category are each required, in that order; nothing is sent without them. */
    @Test
    public void publishRefusesMissingParts() throws Exception {
        login("13800000001");
        // The empty list leaves no pictures, so each submit shows the first missing field's
        // message: text, then picture, then category.
        PublishArticalActivity publish = openPublish(new ArrayList<>());
        nav(publish.getWindow().getDecorView(), NavItems.publish_txt);
        assertEquals("请填写内容", lastToast());
        ((EditText) publish.findViewById(R.id.ed_content)).setText("只有字");
        nav(publish.getWindow().getDecorView(), NavItems.publish_txt);
        assertEquals("请添加图片", lastToast());

        // One picture is picked through cell 0, the add cell while the grid is empty.
        RxGalleryFinal.setPickedImages(java.util.Collections.singletonList(picture("c.png").getAbsolutePath()));
        GridView grid = (GridView) publish.findViewById(R.id.gv_attachment);
        tap(grid.getAdapter().getView(0, null, grid), R.id.img);
        nav(publish.getWindow().getDecorView(), NavItems.publish_txt);
        assertEquals("请选择分类", lastToast());
        settle();
        assertFalse(publish.isFinishing());
        // Nothing was sent: the screen stays, and member 1 still has only one post.
        assertEquals(1, server.posts(1).size());
    }

    /** C12: at most nine pictures are kept, each shown; they are uploaded one after another and posted in the picked order. */
    @Test
    public void publishNinePicturesInOrder() throws Exception {
        long me = login("13800000001");
        List<String> paths = new ArrayList<>();
        // Ten pictures are picked, one more than the grid keeps.
        for (int i = 0; i < 10; i++) {
            paths.add(picture("p" + i + ".png").getAbsolutePath());
        }
        PublishArticalActivity publish = openPublish(paths);
        GridView grid = (GridView) publish.findViewById(R.id.gv_attachment);
        // Nine cells and no add cell: pictures p0..p8 kept, p9 dropped.
        assertEquals(9, grid.getAdapter().getCount());
        // with nine there is no add cell: the ninth cell shows its picture, not the add button
        assertNull(grid.getAdapter().getView(8, null, grid).findViewById(R.id.img).getBackground());
        ((EditText) publish.findViewById(R.id.ed_content)).setText("九宫格");
        pickCategory(publish, 2);
        nav(publish.getWindow().getDecorView(), NavItems.publish_txt);
        waitFor("published", publish::isFinishing);
        List<Store.Post> mine = server.posts(me);
        Store.Post p = mine.get(mine.size() - 1);
        // Category 2 gives type 3, and the nine upload names in post order must be p0..p8, the
        // order they were picked.
        assertEquals(3, p.type);
        assertEquals(9, p.images.size());
        for (int i = 0; i < 9; i++) {
            assertEquals("p" + i + ".png", server.upload(p.images.get(i)).name);
        }
    }

    /** C12: a picture removed in the preview is left out of the post; the others keep their order. */
    @Test
    public void pictureRemovedInPreviewIsNotPosted() throws Exception {
        long me = login("13800000001");
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            paths.add(picture("r" + i + ".png").getAbsolutePath());
        }
        PublishArticalActivity publish = openPublish(paths);
        GridView grid = (GridView) publish.findViewById(R.id.gv_attachment);
        // Cell 1 is the second picture, not the add cell; tapping it starts the preview screen for
        // a result.
        tap(grid.getAdapter().getView(1, null, grid), R.id.img);
        ShadowActivity.IntentForResult asked = shadowOf(publish).getNextStartedActivityForResult();
        // The preview is launched here from the recorded intent, and its result is handed back to
        // `publish` by hand with `receiveResult`.
        ImagesPreviewActivity preview = launch(ImagesPreviewActivity.class, asked.intent);
        nav(preview.getWindow().getDecorView(), NavItems.delete);
        nav(preview.getWindow().getDecorView(), NavItems.back);
        assertTrue(preview.isFinishing());
        shadowOf(publish).receiveResult(asked.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // Two pictures are left plus the add cell, so there are three cells.
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) publish.findViewById(R.id.ed_content)).setText("删掉一张");
        pickCategory(publish, 0);
        nav(publish.getWindow().getDecorView(), NavItems.publish_txt);
        waitFor("published", publish::isFinishing);
        List<Store.Post> mine = server.posts(me);
        Store.Post p = mine.get(mine.size() - 1);
        assertEquals(2, p.images.size());
        assertEquals("r0.png", server.upload(p.images.get(0)).name);
        // Only r0 and r2 are posted, in that order.
        assertEquals("r2.png", server.upload(p.images.get(1)).name);
    }

    /** C12: off Wi-Fi picked pictures wait; a switch to Wi-Fi uploads them one by one; publishing then sends no picture twice. */
    @Test
    public void uploadsStartOnWifi() throws Exception {
        long me = login("13800000001");
        List<String> paths = new ArrayList<>();
        paths.add(picture("w0.png").getAbsolutePath());
        paths.add(picture("w1.png").getAbsolutePath());
        PublishArticalActivity publish = openPublish(paths);
        // With the pictures picked but the connection not Wi-Fi, nothing has been uploaded.
        settle();
        assertEquals(0, uploads());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one. The broadcast that follows tells the app
        // the connection changed, and the two uploads must then happen.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("uploaded on Wi-Fi", () -> uploads() == 2);

        ((EditText) publish.findViewById(R.id.ed_content)).setText("连上无线再传");
        pickCategory(publish, 1);
        nav(publish.getWindow().getDecorView(), NavItems.publish_txt);
        waitFor("published", publish::isFinishing);
        // Publishing after the Wi-Fi uploads adds none: the count stays 2, and the post holds two
        // images.
        assertEquals(2, uploads());
        List<Store.Post> mine = server.posts(me);
        assertEquals(2, mine.get(mine.size() - 1).images.size());
    }

    /** C12: when a picture can't be uploaded the publish stops with a message, the screen stays and no post is made. */
    @Test
    public void publishStopsWhenUploadFails() throws Exception {
        login("13800000001");
        PublishArticalActivity publish = openPublish(java.util.Collections.singletonList(picture("d.png").getAbsolutePath()));
        ((EditText) publish.findViewById(R.id.ed_content)).setText("传不上去");
        pickCategory(publish, 0);
        // The server stops after the text and category are set, so the upload is the first request
        // to fail.
        server.stop();
        nav(publish.getWindow().getDecorView(), NavItems.publish_txt);
        waitFor("upload failed", () -> "图片上传失败".equals(lastToast()));
        // Each poll advances the looper by 200 ms, until the latest dialog (the progress dialog)
        // is no longer showing.
        waitFor("progress closed", () -> {
            idleFor(200);
            return !ShadowDialog.getLatestDialog().isShowing();
        });
        assertFalse(publish.isFinishing());
        // No post was made: member 1 still has one.
        assertEquals(1, server.posts(1).size());
    }
}
