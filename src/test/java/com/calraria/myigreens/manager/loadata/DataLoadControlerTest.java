/*
 * Drives DataLoadControler through the goods search screen against the test backend, which serves
 * pages of 10. addGoods seeds the backend store and search opens the screen for a keyword. until
 * polls a condition while moving the main looper's clock, and pull simulates a gesture and waits
 * for it to finish. names reads the controller's loaded items and box reads the state overlay. The
 * tests cover paging to the end, a failed load with tap-to-retry, and an empty result with
 * tap-to-refresh.
 */
package com.calraria.myigreens.manager.loadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.model.shop.GoodsSummary;
import com.calraria.myigreens.ui.shop.GoodsSearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * DataLoadControler's paging, driven through the goods search screen (pages of 10 from the
 * backend): a pull down refreshes from the first page, a pull up appends the next one.
 */
public class DataLoadControlerTest extends JobTestBase {

    /** Adds goods named 测试盆1..n, found by the keyword 测试盆. */
    private void addGoods(int from, int to) {
        // Holds the store's monitor for the whole loop, so code that synchronizes on the same
        // store sees either none or all of the new goods.
        Store st = server.store();
        synchronized (st) {
            for (int i = from; i <= to; i++) {
                Store.Goods g = new Store.Goods();
                g.goodsId = 9000 + i;
                g.name = "测试盆" + i;
                g.price = 10;
                st.goods.add(g);
            }
        }
    }

    private static GoodsSearchActivity search(String keyword) {
        // Starts the search from a bare host activity, the way a caller does, then builds the
        // activity from the intent the host recorded.
        Activity host = Robolectric.setupActivity(Activity.class);
        GoodsSearchActivity.start(host, keyword, null);
        return followStart(host, GoodsSearchActivity.class);
    }

    /** Waits with the main looper's clock running (the state box and the header hold for a while). */
    private static void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the main looper's clock 100 ms forward, so the delayed hides of the
            // state box and the header run while the condition is retried.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static List<String> names(GoodsSearchActivity a) {
        List<String> l = new ArrayList<>();
        // Reads the controller's adapter data rather than the list's rows, so every loaded item
        // counts whether or not it is laid out.
        for (GoodsSummary g : a.getDataLoadControler().getAdapterData()) {
            l.add(g.getName());
        }
        return l;
    }

    /** The state box's message, or null while it is hidden and the list shows. */
    private static String box(Activity a) {
        return a.findViewById(R.id.data_state_ui_block).getVisibility() == View.VISIBLE
                ? text(a, R.id.data_state_text) : null;
    }

    /** Pulls, then waits until the reply is in and the header is back. */
    private static void pull(GoodsSearchActivity a, boolean fromEnd, int expectedRows) {
        PullToRefreshListView v = a.getListviewPullToRefresh();
        if (fromEnd) {
            v.simulatePullFromEnd();
        } else {
            v.simulatePullFromStart();
        }
        // The pull must start a load at once. The wait then needs both the header gone and the
        // count reached, since either can come first.
        assertTrue(v.isRefreshing());
        until(expectedRows + " rows, header done", () -> !v.isRefreshing() && names(a).size() == expectedRows);
    }

    /** First page, next page appended, past the last page nothing more, a refresh back to page one. */
    @Test
    public void pagesLoadInTurnAndEndAtTheLastPage() {
        // 13 goods with pages of 10: the first page shows 10 rows, one pull up adds the last 3 (10
        // + 3 = 13), and a further pull finds nothing.
        addGoods(1, 13);
        GoodsSearchActivity a = search("测试盆");
        until("first page", () -> names(a).size() == 10 && box(a) == null);
        List<String> first = names(a);
        ListView list = a.getListviewPullToRefresh().getRefreshableView();

        pull(a, true, 13);
        assertEquals(first, names(a).subList(0, 10));
        assertEquals("测试盆13", names(a).get(12));
        assertEquals(7, list.getAdapter().getCount());

        pull(a, true, 13);
        // settle lets any late work from the empty page run before the check that no row and no
        // state box were added.
        settle();
        assertEquals(13, names(a).size());
        assertEquals(null, box(a));

        DataLoadControler<GoodsSummary, ListView> c = a.getDataLoadControler();
        // A pull down replaces the 13 rows with the first page alone.
        pull(a, false, 10);
        assertEquals(first, names(a));
        assertEquals(null, box(a));

        // one load at a time; a refresh over shown rows keeps the list in view
        assertTrue(c.startRefresh());
        // While the refresh runs, a load-more is refused and returns false.
        assertFalse(c.startLoadMore());
        assertEquals(null, box(a));
        until("refresh done", () -> !c.isLoading());
        assertEquals(first, names(a));
    }

    /** A failed load shows the error box over the rows; tapping it loads again once the server answers. */
    @Test
    public void failureShowsErrorAndTapRetries() {
        addGoods(1, 12);
        GoodsSearchActivity a = search("测试盆");
        until("first page", () -> names(a).size() == 10 && box(a) == null);

        // The port is kept so the restarted backend answers where the app already points. The new
        // server starts with an empty store, which is why the goods are added again after it
        // starts.
        int port = server.port();
        server.stop();
        a.getListviewPullToRefresh().simulatePullFromEnd();
        until("error box", () -> "请求失败,点击重试".equals(box(a)) && !a.getListviewPullToRefresh().isRefreshing());
        assertEquals("请求失败", lastToast());
        // The failed page leaves the ten loaded rows in place.
        assertEquals(10, names(a).size());

        server = BackendServer.start(port);
        addGoods(1, 12);
        // The tap reloads from the first page, so 10 rows come back, not 12.
        click(a, R.id.data_state_ui_block);
        until("reloaded", () -> box(a) == null && names(a).size() == 10);
        a.getListviewPullToRefresh().simulatePullFromEnd();
        until("second page", () -> names(a).size() == 12);
    }

    /** No match shows the empty box; tapping it refreshes. */
    @Test
    public void emptyResultShowsEmptyBoxAndTapReloads() {
        // No goods are seeded, so the first page comes back empty.
        GoodsSearchActivity a = search("测试盆");
        until("empty box", () -> "没有数据,点击刷新".equals(box(a)));
        addGoods(1, 3);
        click(a, R.id.data_state_ui_block);
        until("rows", () -> names(a).size() == 3 && box(a) == null);
    }
}
