/*
 * Runs the shop screens of the app end to end under Robolectric against the test server held by
 * the base class: each test launches a screen, taps views and checks what the user sees or what
 * the server recorded. Tests reach screens through shared helpers. launchMain clears the start-up
 * upgrade offer, openShopTab and openFromMe switch tabs, shopList waits for the four home modules,
 * and rowAt scrolls a row into being. Every view lookup goes through all and collect, a
 * depth-first walk filtered by a predicate. getNextStartedActivity removes the intent it returns,
 * so each tap that starts a screen is followed by exactly one read of that queue.
 */
package com.calraria.myigreens.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.event.shop.ShopCartEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.common.BannerJsonResult;
import com.calraria.myigreens.model.BannerData;
import com.calraria.myigreens.ui.common.AppUpgradeConfirmActivity;
import com.calraria.myigreens.ui.common.WebPageActivity;
import com.calraria.myigreens.ui.community.ArticalDetailActivity;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.ui.home.fmt.ShopFragment;
import com.calraria.myigreens.utils.BannerUtils;
import com.calraria.myigreens.widget.GoodsGridCellView;
import com.calraria.myigreens.widget.LoopShowBannerView;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.SearchBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Tests that read the cart badge, points or coupons call login first; the others browse without a
 * member.
 */
public class ShopBrowseJobsTest extends JobTestBase {

    /** B1: the shop tab shows the banner, the category circles, the home modules and the cart badge. */
    @Test
    public void shopHome() throws Exception {
        login("13800000001");
        MainActivity main = launchMain();
        ShopFragment shop = openShopTab(main);
        ListView list = shopList(shop);
        // The badge view is fetched once, so the waiting lambdas below poll the same view
        // instance.
        TextView badge = (TextView) shop.getView().findViewById(R.id.tv_shop_cart_count);
        waitFor("cart badge", () -> badge.getVisibility() == View.VISIBLE);
        // The logged-in member's cart count starts at 2, the value every badge check in this class
        // expects.
        assertEquals("2", badge.getText().toString());
        // a cart change made elsewhere is announced with ShopCartEvent, and the badge follows it
        API.addProduct(1L, 1011, 1, false).execute();
        // The event carries no goods ids, so the badge moving from 2 to 3 shows that the fragment
        // refreshes its count on this event.
        new ShopCartEvent(new long[]{}, 1).post();
        waitFor("badge after the event", () -> "3".equals(badge.getText().toString()));
        // The category circles must appear in this order, read from the name views in the
        // RecyclerView.
        assertEquals(Arrays.asList("绿植", "花盆", "园艺工具"), texts(shop.getView().findViewById(R.id.recycler_view), R.id.tv_name));
        LoopShowBannerView banner = (LoopShowBannerView) shop.getView().findViewById(R.id.loop_show_banner);
        // Banner pages are views with id img tagged with their page index, and distinct tags are
        // counted, so a page view repeated by the loop still counts once; three banners give 3.
        assertEquals(3, all(banner, v -> v.getId() == R.id.img && v.getTag() instanceof Integer).stream()
                .map(View::getTag).distinct().count());
        List<String> titles = new ArrayList<>();
        // A ListView builds views only for visible positions, so each module row is scrolled in
        // with rowAt. Counting starts after the headers so that the banner and circles are
        // skipped.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = rowAt(list, i);
            titles.addAll(texts(row, R.id.shop_model_title));
            // Headers + 1 is the second module, 热卖绿植 in the expected title list.
            if (i == list.getHeaderViewsCount() + 1) {
                // the goods grid of 热卖绿植: four cells with names and prices
                List<String> names = new ArrayList<>();
                for (View cell : all(row, v -> v instanceof GoodsGridCellView)) {
                    names.add(text(cell, R.id.tv_name) + " " + text(cell, R.id.tv_price_now));
                }
                assertEquals(4, names.size());
                // Each entry is the name, a space, then the current price, so the prefix checks
                // the name and contains checks the price.
                assertTrue(names.toString(), names.get(0).startsWith("多肉组合盆栽 ") && names.get(0).contains("39.9"));
            }
        }
        // The title list proves both which modules exist and their order: the banner grid, the
        // goods grid, the simple banner, then the tools grid.
        assertEquals(Arrays.asList("今日推荐", "热卖绿植", "好物推荐", "花盆与工具"), titles);
    }

    /** B2: a tap on the shop banner opens its target, here a goods group with its rich header. */
    @Test
    public void bannerToItsTarget() {
        MainActivity main = launchMain();
        ShopFragment shop = openShopTab(main);
        LoopShowBannerView banner = (LoopShowBannerView) shop.getView().findViewById(R.id.loop_show_banner);
        // Page views appear only once banner data has loaded, so the test waits for a view tagged
        // with page 0 before clicking one.
        waitFor("banner pages", () -> !all(banner, v -> Integer.valueOf(0).equals(v.getTag())).isEmpty());
        all(banner, v -> Integer.valueOf(0).equals(v.getTag())).get(0).performClick();
        // The group opened from a banner gets its title and a rich HTML header from the banner,
        // unlike the tag group in goodsGroupOfTag.
        GoodsGroupActivity group = followStart(main, GoodsGroupActivity.class);
        ListView list = group.getListviewPullToRefresh().getRefreshableView();
        waitFor("group goods", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertEquals("多肉专场", navTitle(group));
        // The header is null when the list holds no WebView, so the next assertion fails with its
        // message instead of throwing on getVisibility.
        WebView header = all(list, v -> v instanceof WebView).isEmpty() ? null
                : (WebView) all(list, v -> v instanceof WebView).get(0);
        assertTrue("rich header", header != null && header.getVisibility() == View.VISIBLE);
        // The header is loaded from an HTML string rather than a URL, so its last loaded data is
        // checked.
        assertTrue(shadowOf(header).getLastLoadData().data.contains("全场包邮"));
        assertEquals(Arrays.asList("多肉组合盆栽", "熊童子"), goodsNames(list));
    }

    /** B2 rule: each banner category opens its own target, from the module holders as from the loop. */
    @Test
    public void bannerDispatchPerCategory() throws Exception {
        MainActivity main = launchMain();
        List<BannerData> banners = new ArrayList<>();
        // Banners of every category are fetched by direct API calls and parsed with the app's own
        // Json, without going through any screen.
        for (API.BannerCategroy c : API.BannerCategroy.values()) {
            banners.addAll(Json.parse(API.getBanner(c).execute(), BannerJsonResult.class).getList());
        }
        // A TreeSet keeps the categories sorted, so the final string check does not depend on the
        // order the banners arrived in.
        java.util.Set<Integer> seen = new java.util.TreeSet<>();
        for (BannerData b : banners) {
            // Each call is expected to start exactly one activity. Popping it here leaves the
            // queue empty for the next banner.
            BannerUtils.bannerDeliver(b, main);
            Intent it = shadowOf(main).getNextStartedActivity();
            // Category 1 opens HTML content, 2 goods detail by bound id, 3 an article, 4 a goods
            // group by banner id with extra_arg_3 set, and 5 a web URL. Any other category asserts
            // nothing here but breaks the seen check below.
            switch (b.getCategory()) {
                case 1:
                    assertEquals(WebPageActivity.class.getName(), it.getComponent().getClassName());
                    assertEquals(b.getContent(), it.getStringExtra(WebPageActivity.EXTRA_HTML));
                    break;
                case 2:
                    assertEquals(GoodsDetailActivity.class.getName(), it.getComponent().getClassName());
                    assertEquals(Long.parseLong(b.getBindContentId()), it.getLongExtra("extra_arg_1", 0));
                    break;
                case 3:
                    assertEquals(ArticalDetailActivity.class.getName(), it.getComponent().getClassName());
                    assertEquals(Long.parseLong(b.getBindContentId()), it.getLongExtra(ArticalDetailActivity.EXTRA_POST_ENTITY_ID, -1));
                    break;
                case 4:
                    assertEquals(GoodsGroupActivity.class.getName(), it.getComponent().getClassName());
                    assertEquals(b.getBannerId(), it.getLongExtra("extra_arg_1", 0));
                    assertTrue(it.getBooleanExtra("extra_arg_3", false));
                    break;
                case 5:
                    assertEquals(WebPageActivity.class.getName(), it.getComponent().getClassName());
                    assertEquals(b.getViewUrl(), it.getStringExtra(WebPageActivity.EXTRA_URL));
                    break;
            }
            seen.add(b.getCategory());
        }
        assertEquals("[1, 2, 3, 4, 5]", seen.toString());
        // a goods banner whose bound id is not a number opens nothing
        BannerData broken = banners.stream().filter(b -> b.getCategory() == 2).findFirst().get();
        broken.setBindContentId("x");
        BannerUtils.bannerDeliver(broken, main);
        assertNull(shadowOf(main).getNextStartedActivity());

        // the banner grid module (今日推荐) and the simple banner module (好物推荐) open their banners too
        ShopFragment shop = openShopTab(main);
        ListView list = shopList(shop);
        // The row at the first non-header position is the banner grid (今日推荐). Its images carry
        // their index as a tag under the key R.id.imageview.
        View grid = rowAt(list, list.getHeaderViewsCount());
        all(grid, v -> Integer.valueOf(0).equals(v.getTag(R.id.imageview))).get(0).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsGroupActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(1, it.getLongExtra("extra_arg_1", 0));
        // Headers + 2 is the simple banner module (好物推荐). The page is chosen by the BannerData
        // bound to it rather than by position, so the pager's page order does not matter.
        View pager = rowAt(list, list.getHeaderViewsCount() + 2);
        View page = all(pager, v -> v.getId() == R.id.imageview && v.getTag(R.id.imageview) instanceof BannerData
                && ((BannerData) v.getTag(R.id.imageview)).getBannerId() == 8).get(0);
        page.performClick();
        it = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(201, it.getLongExtra("extra_arg_1", 0));
    }

    /** B3: a category circle opens its sub-categories with their goods; another sub-category switches the list. */
    @Test
    public void goodsByCategory() throws Exception {
        login("13800000001");
        MainActivity main = launchMain();
        ShopFragment shop = openShopTab(main);
        RecyclerView cats = (RecyclerView) shop.getView().findViewById(R.id.recycler_view);
        // The test waits until all three circles are bound as children before clicking the first
        // one, 绿植.
        waitFor("categories", () -> cats.getChildCount() == 3);
        cats.getChildAt(0).findViewById(R.id.img_icon).performClick();
        GoodsCategoryActivity screen = followStart(main, GoodsCategoryActivity.class);
        ListView subs = (ListView) screen.findViewById(R.id.listview_category);
        ListView goods = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.listview_goods)).getRefreshableView();
        // The first sub-category, 多肉, is selected on opening, so its two goods load without a tap.
        waitFor("goods of 多肉", () -> goodsNames(goods).size() == 2);
        assertEquals(Arrays.asList("多肉", "观叶植物"), texts(subs, R.id.tv_name));
        waitFor("cart badge", () -> screen.findViewById(R.id.tv_shop_cart_count).getVisibility() == View.VISIBLE);
        assertEquals("2", text(screen, R.id.tv_shop_cart_count));
        assertEquals(Arrays.asList("多肉组合盆栽", "熊童子"), goodsNames(goods));
        // Clicking the second sub-category row swaps the goods. The test waits for 龟背竹 because the
        // old names stay until the new page arrives.
        subs.getChildAt(1).performClick();
        waitFor("goods of 观叶植物", () -> goodsNames(goods).contains("龟背竹"));
        assertEquals(Arrays.asList("龟背竹", "绿萝"), goodsNames(goods));
    }

    /** B4: a module's "view all" opens its tag list under the server's title. */
    @Test
    public void goodsGroupOfTag() {
        MainActivity main = launchMain();
        ShopFragment shop = openShopTab(main);
        ListView list = shopList(shop);
        // Headers + 3 is the fourth module. Its title is checked first, so a change in module
        // order fails here rather than at the tap.
        View module = rowAt(list, list.getHeaderViewsCount() + 3);
        assertEquals(Arrays.asList("花盆与工具"), texts(module, R.id.shop_model_title));
        module.findViewById(R.id.shop_model_view_all).performClick();
        GoodsGroupActivity group = followStart(main, GoodsGroupActivity.class);
        ListView goods = group.getListviewPullToRefresh().getRefreshableView();
        waitFor("tag goods", () -> goodsNames(goods).size() == 4);
        assertEquals(Arrays.asList("北欧陶瓷花盆", "加厚塑料育苗盆 10个装", "园艺三件套", "喷壶"), goodsNames(goods));
        assertEquals("花盆与工具", navTitle(group));
        // A group opened by tag has no rich header, while the banner-opened group in
        // bannerToItsTarget has one.
        assertTrue(all(goods, v -> v instanceof WebView).isEmpty());
    }

    /** B5: the shop's search bar opens the search; an empty keyword asks for one, a keyword lists matches. */
    @Test
    public void searchGoods() {
        MainActivity main = launchMain();
        ShopFragment shop = openShopTab(main);
        all(shop.getView(), v -> v instanceof SearchBar).get(0).performClick();
        GoodsSearchActivity search = followStart(main, GoodsSearchActivity.class);
        ListView list = search.getListviewPullToRefresh().getRefreshableView();
        // The search box is the only EditText in the window, found through the decor view because
        // no id is used.
        EditText box = (EditText) all(search.getWindow().getDecorView(), v -> v instanceof EditText).get(0);
        // An empty keyword is rejected at once with a toast, so it is asserted without waiting. A
        // real keyword needs the server, hence the wait below.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", lastToast());
        box.setText("多肉");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("results", () -> goodsNames(list).size() == 1);
        assertEquals(Arrays.asList("多肉组合盆栽"), goodsNames(list));
    }

    /** B6: a goods cell opens the detail: the page body, the name as title, the cart badge, stock. */
    @Test
    public void goodsDetail() throws Exception {
        login("13800000001");
        MainActivity main = launchMain();
        ShopFragment shop = openShopTab(main);
        ListView list = shopList(shop);
        View module = rowAt(list, list.getHeaderViewsCount() + 1);
        // The first cell of 热卖绿植 is 多肉组合盆栽, whose id 101 appears in the page URL loaded into the
        // WebView.
        all(module, v -> v instanceof GoodsGridCellView).get(0).performClick();
        GoodsDetailActivity detail = followStart(main, GoodsDetailActivity.class);
        waitFor("detail", () -> "多肉组合盆栽".equals(navTitle(detail)));
        WebView web = (WebView) detail.findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "/page/goods.html?goodsId=101", shadowOf(web).getLastLoadedUrl());
        waitFor("cart badge", () -> detail.findViewById(R.id.tv_shop_cart_count).getVisibility() == View.VISIBLE);
        assertEquals("2", text(detail, R.id.tv_shop_cart_count));
        // With stock, both buttons are enabled. The sold-out case below reverses both.
        assertTrue(detail.findViewById(R.id.btn_buy_now).isEnabled());
        assertTrue(detail.findViewById(R.id.btn_add_to_shop_cart).isEnabled());

        // 喷壶 has no stock left: both buttons are off and say so
        View tools = rowAt(list, list.getHeaderViewsCount() + 3);
        all(tools, v -> v instanceof GoodsGridCellView).get(3).performClick();
        GoodsDetailActivity soldOut = followStart(main, GoodsDetailActivity.class);
        waitFor("detail", () -> "喷壶".equals(navTitle(soldOut)));
        assertFalse(soldOut.findViewById(R.id.btn_buy_now).isEnabled());
        assertFalse(soldOut.findViewById(R.id.btn_add_to_shop_cart).isEnabled());
        // When sold out, the buy button's label is replaced by the sell_out string.
        assertEquals(app().getString(R.string.sell_out), text(soldOut, R.id.btn_buy_now));
    }

    /** B7: sharing a goods item opens the share with its page and reports the share to the backend. */
    @Test
    public void shareGoods() throws Exception {
        long me = login("13800000001");
        // Points are read before the share so that the reward can be checked as a difference.
        int before = server.member(me).integral;
        // The detail is launched directly with goods id 101 in extra_arg_1, the same extra the
        // banner and cell taps set.
        GoodsDetailActivity detail = launch(GoodsDetailActivity.class,
                new Intent(app(), GoodsDetailActivity.class).putExtra("extra_arg_1", 101L));
        waitFor("detail", () -> "多肉组合盆栽".equals(navTitle(detail)));
        ShareAction.setNextPlatform(SHARE_MEDIA.WEIXIN);
        navBar(detail).findViewByNavItem(NavItems.share).performClick();
        assertEquals(server.baseUrl() + "/page/goods.html?goodsId=101", ShareAction.getLastOpened().getWeb().getUrl());
        // The backend report arrives after the share, so the test waits for it, then requires
        // exactly one record, which excludes a report sent twice.
        waitFor("share reported", () -> !server.shares().isEmpty());
        assertEquals(1, server.shares().size());
        // Both sides go through String.valueOf, so the check holds whatever number type the
        // recorded field has.
        assertEquals(String.valueOf(me), String.valueOf(server.shares().get(0).get("memberId")));
        assertEquals("101", String.valueOf(server.shares().get(0).get("typeId")));
        // One reported share adds 5 points to the member.
        assertEquals(before + 5, server.member(me).integral);
    }

    /** B9: the Me tab's points row shows my points and the points-exchange goods. */
    @Test
    public void pointsAndPointsGoods() throws Exception {
        login("13800000001");
        MainActivity main = launchMain();
        ScoreExchangeActivity score = openFromMe(main, R.string.property_score_exchange, ScoreExchangeActivity.class);
        ListView list = score.getListviewPullToRefresh().getRefreshableView();
        // The value label is read only after the status label reads 当前可用积分.
        waitFor("points synced", () -> "当前可用积分".equals(text(score, R.id.tv_score_status)));
        assertEquals("500", text(score, R.id.tv_user_score));
        waitFor("points goods", () -> goodsNames(list).size() == 2);
        assertEquals(Arrays.asList("绿萝", "加厚塑料育苗盆 10个装"), goodsNames(list));
        // Points goods show their price as points, 积分200, instead of money.
        assertEquals("积分200", text(all(list, v -> v instanceof GoodsGridCellView).get(0), R.id.tv_price_now));
        // a tap on the points syncs them again and says how it went
        click(score, R.id.tv_user_score);
        waitFor("sync toast", () -> "积分同步成功".equals(lastToast()));
    }

    /** B10: a points goods cell opens the detail in exchange mode: points, no cart, "兑换商品". */
    @Test
    public void pointsGoodsDetail() throws Exception {
        login("13800000001");
        ScoreExchangeActivity score = launch(ScoreExchangeActivity.class);
        ListView list = score.getListviewPullToRefresh().getRefreshableView();
        waitFor("points goods", () -> goodsNames(list).size() == 2);
        // The second points cell, 加厚塑料育苗盆 10个装, opens the detail in exchange mode.
        all(list, v -> v instanceof GoodsGridCellView).get(1).performClick();
        GoodsDetailActivity detail = followStart(score, GoodsDetailActivity.class);
        waitFor("detail", () -> "加厚塑料育苗盆 10个装".equals(navTitle(detail)));
        // Exchange mode shows the points cost, turns the buy button into 兑换商品, and hides the cart
        // button and the badge.
        assertEquals("100", text(detail, R.id.score_value));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.score_value).getVisibility());
        assertEquals("兑换商品", text(detail, R.id.btn_buy_now));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_add_to_shop_cart).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.shop_cart_count_layout).getVisibility());
    }

    /** B11: my coupons from the Me tab; claiming one records it, and "go shopping" opens the shop tab. */
    @Test
    public void myCouponsAndClaim() throws Exception {
        long me = login("13800000001");
        MainActivity main = launchMain();
        ShopCouponActivity coupons = openFromMe(main, R.string.property_coupon, ShopCouponActivity.class);
        ListView list = coupons.getListviewPullToRefresh().getRefreshableView();
        waitFor("coupons", () -> texts(list, R.id.tv_coupon_title).size() == 4);
        assertEquals(Arrays.asList("满50减10", "满100减25", "无门槛5元", "春季满30减5"), texts(list, R.id.tv_coupon_title));
        // Visible status views are the claim buttons. Two of the four coupons are unclaimed at the
        // start.
        List<View> claim = all(list, v -> v.getId() == R.id.tv_coupon_status && v.getVisibility() == View.VISIBLE);
        assertEquals(2, claim.size());
        claim.get(0).performClick();
        // The first claim button belongs to coupon 2, the one claimRefused makes expire.
        waitFor("claimed", () -> server.member(me).bonus.containsKey(2L));
        // After a claim, that row loses its button, leaving one.
        waitFor("row updated", () -> all(list, v -> v.getId() == R.id.tv_coupon_status && v.getVisibility() == View.VISIBLE).size() == 1);
        click(coupons, R.id.btn);
        Intent shopTab = shadowOf(coupons).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shopTab.getComponent().getClassName());
        // The "go shopping" button restarts MainActivity on tab index 2, the shop tab openShopTab
        // also selects, and closes the coupon screen.
        assertEquals(2, shopTab.getIntExtra("EXTRA_DEFAULT_TAB_INDEX", -1));
        assertTrue(coupons.isFinishing());
    }

    /** B11 rule: a claim the backend refuses (the coupon ran out meanwhile) leaves the coupon unclaimed on screen. */
    @Test
    public void claimRefused() throws Exception {
        long me = login("13800000001");
        ShopCouponActivity coupons = launch(ShopCouponActivity.class);
        ListView list = coupons.getListviewPullToRefresh().getRefreshableView();
        waitFor("coupons", () -> texts(list, R.id.tv_coupon_title).size() == 4);
        // The coupon's end date is moved into the past on the server after the list has loaded, so
        // the screen still offers the claim but the server refuses it.
        server.store().coupon(2L).endDate = "2000-01-01";
        all(list, v -> v.getId() == R.id.tv_coupon_status && v.getVisibility() == View.VISIBLE).get(0).performClick();
        // The refusal is seen as a toast. settle then lets any remaining work run before both the
        // server record and the row are checked.
        waitFor("refused", () -> lastToast() != null);
        settle();
        assertFalse(server.member(me).bonus.containsKey(2L));
        assertEquals(2, all(list, v -> v.getId() == R.id.tv_coupon_status && v.getVisibility() == View.VISIBLE).size());
    }

    /** B11 rule: a tap on a coupon answers by its status: received, expired, used; unclaimed ones wait for "领取". */
    @Test
    public void couponTapPerStatus() throws Exception {
        long me = login("13800000001");
        // Coupon 3 is written to the member's records before the screen opens, so the list reads
        // it on its first load.
        server.member(me).bonus.put(3L, 4);
        ShopCouponActivity coupons = launch(ShopCouponActivity.class);
        ListView list = coupons.getListviewPullToRefresh().getRefreshableView();
        waitFor("coupons", () -> texts(list, R.id.tv_coupon_title).size() == 4);
        rowOf(list, "满50减10").performClick();
        assertEquals("赶紧去商城逛逛吧", lastToast());
        rowOf(list, "无门槛5元").performClick();
        assertEquals("已使用", lastToast());
        rowOf(list, "春季满30减5").performClick();
        assertEquals("已过期", lastToast());
        // Toasts are reset so that a null below proves this last tap shows no toast at all, rather
        // than matching an earlier one.
        org.robolectric.shadows.ShadowToast.reset();
        rowOf(list, "满100减25").performClick();
        assertNull(lastToast());
    }

    // ---- helpers

    private static MainActivity launchMain() {
        MainActivity main = launch(MainActivity.class);
        // the start offers the newer version (S4) once; the user closes the offer
        waitFor("upgrade offer", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(AppUpgradeConfirmActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    private static ShopFragment openShopTab(MainActivity main) {
        // Robolectric's TabHost keeps no indicator views; a tap on the shop tab calls this.
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // settle lets the tab's fragment transaction run, because before that the fragment cannot
        // be found by its tag.
        settle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TabTag.SHOP.getName());
        assertTrue("shop fragment", f instanceof ShopFragment);
        return (ShopFragment) f;
    }

    /**
     * Switches to tab 3, clicks the given row there and returns the screen it starts. This
     * consumes that start from the queue.
     */
    private static <T extends Activity> T openFromMe(MainActivity main, int row, Class<T> cls) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        settle();
        main.findViewById(row).performClick();
        return followStart(main, cls);
    }

    private static ListView shopList(ShopFragment shop) {
        ListView list = shop.getListviewPullToRefresh().getRefreshableView();
        // The wait guarantees that all four module rows exist before tests index them as headers +
        // 0 to headers + 3.
        waitFor("home modules", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 4);
        return list;
    }

    /** Scrolls the list to the row, as a user's swipe would, and returns its view. */
    private static View rowAt(ListView list, int position) {
        // setSelection followed by settle lays the target row out, because a ListView creates
        // child views only for visible positions.
        list.setSelection(position);
        settle();
        // Children are indexed from the first visible position, so a row at position 5 with 3
        // first visible is child 2. A row not laid out gives null and fails the assertion.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + position, v != null);
        return v;
    }

    /**
     * Only attached children are searched, so a coupon row scrolled off screen is reported as
     * missing and throws an AssertionError naming the title.
     */
    private static View rowOf(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), R.id.tv_coupon_title).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static List<String> goodsNames(ListView list) {
        List<String> out = new ArrayList<>();
        // Only visible cells count, so cells hidden in a partly filled grid row add no names.
        for (View cell : all(list, v -> v instanceof GoodsGridCellView && v.getVisibility() == View.VISIBLE)) {
            out.add(text(cell, R.id.tv_name));
        }
        return out;
    }

    private static NavigationBar navBar(Activity a) {
        // Returns the first NavigationBar in the window's view tree; it throws if the window has
        // none.
        return (NavigationBar) all(a.getWindow().getDecorView(), v -> v instanceof NavigationBar).get(0);
    }

    private static String navTitle(Activity a) {
        // The title is the first child of the second child of the bar's first child. Any change to
        // NavigationBar's layout breaks this path.
        ViewGroup content = (ViewGroup) navBar(a).getChildAt(0);
        return ((TextView) ((ViewGroup) content.getChildAt(1)).getChildAt(0)).getText().toString();
    }

    private static String text(View root, int id) {
        // If no view has the id, findViewById returns null and getText throws a
        // NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Texts come in the depth-first order of collect, so lists of names follow the layout
        // order on screen.
        for (View v : all(root, x -> x.getId() == id && x instanceof TextView)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static List<View> all(View root, Predicate<View> p) {
        List<View> out = new ArrayList<>();
        // The root itself is tested too, so a root matching the predicate is the first entry.
        collect(root, p, out);
        return out;
    }

    private static void collect(View v, Predicate<View> p, List<View> out) {
        // Each parent is tested before its children, and children are visited in index order, so
        // matches come out in pre-order.
        if (p.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), p, out);
            }
        }
    }
}
