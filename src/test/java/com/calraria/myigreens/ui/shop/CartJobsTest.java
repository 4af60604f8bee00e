/*
 * Runs the shop flow under Robolectric against the test backend: goods detail, the spec dialog,
 * the cart list and order confirmation. Screens are started from a bare host activity through
 * their static start methods, and the started activity is then followed. Cart rows are made by
 * asking the list's adapter for a view, not taken from laid-out children, so each call gives a new
 * view of the current data. Changing a cart line makes the screen reload from the backend, so
 * tests wait until the loader is idle and the first line has the expected quantity before
 * asserting. Member 1's cart starts with product 1021 at quantity 2, and 3011 is added where a
 * test needs a second line.
 */
package com.calraria.myigreens.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.dialog.ConfirmGoodsSelectDialog;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.model.shop.CartItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

public class CartJobsTest extends JobTestBase {

    /** O1: goods detail → 加入购物车 → spec 大号, quantity 2 → 确定: the line is in the cart, the badge counts it. */
    @Test
    public void addToCart() throws Exception {
        // login returns the member's id, which the backend helpers use to read that member's cart.
        long me = login("13800000001");
        GoodsDetailActivity detail = openGoods(101, 0, false);
        click(detail, R.id.btn_add_to_shop_cart);
        ConfirmGoodsSelectDialog dialog = (ConfirmGoodsSelectDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Spec position 1 is expected to be 大号, with 5 in stock.
        pickSpec(dialog, 1);
        assertEquals("大号", text(dialog, R.id.tv_goods_name));
        assertEquals("库存5", text(dialog, R.id.tv_goods_store_remain));
        click(dialog, R.id.btn_shop_cart_plus);
        assertEquals("2", text(dialog, R.id.tv_buy_count));
        click(dialog, R.id.btn_ok);
        waitFor("added", () -> "添加成功".equals(lastToast()));
        Store.CartLine line = line(me, 1012);
        assertEquals(2, line.quantity);
        // The badge counts pieces, not lines: member 1's 2 of product 1021 plus the 2 just added
        // give 4.
        waitFor("badge", () -> "4".equals(detail.mTvShopCartCount.getText().toString()));
    }

    /** O2: the cart lists the lines; selecting all shows the total and the piece count. */
    @Test
    public void viewCartAndSelect() throws Exception {
        long me = login("13800000001");
        // The line is added straight through the API with execute() before the cart opens, so the
        // first load already lists both lines.
        API.addProduct(me, 3011L, 1, false).execute();
        ShopCartActivity cart = openCart();
        assertEquals(2, rows(cart).size());
        assertEquals("共0件", text(cart, R.id.tv_is_shop_cart_selected_count));
        ((CheckBox) cart.findViewById(R.id.cb_shop_cart_select_all)).setChecked(true);
        // Three pieces are 2 of 1021 and 1 of 3011, and the total of 55 is 2 × 15 + 1 × 25.
        settle();
        assertEquals("共3件", text(cart, R.id.tv_is_shop_cart_selected_count));
        assertTrue(text(cart, R.id.tv_is_shop_cart_selected_price), text(cart, R.id.tv_is_shop_cart_selected_price).contains("55"));
    }

    /** O3: + on a cart line raises its quantity in the backend and on screen. */
    @Test
    public void changeQuantity() throws Exception {
        long me = login("13800000001");
        ShopCartActivity cart = openCart();
        row(cart, 0).findViewById(R.id.btn_shop_cart_plus).performClick();
        // The line starts at 2, so one + should reload with 3.
        waitReloaded(cart, 3);
        assertEquals(3, line(me, 1021).quantity);
        assertEquals("3", ((TextView) row(cart, 0).findViewById(R.id.tv_goods_count)).getText().toString());
        row(cart, 0).findViewById(R.id.btn_shop_cart_reduce).performClick();
        waitReloaded(cart, 2);
        assertEquals(2, line(me, 1021).quantity);
    }

    /** O4: 删除 removes the line from the backend's cart and from the list. */
    @Test
    public void removeLine() throws Exception {
        long me = login("13800000001");
        ShopCartActivity cart = openCart();
        row(cart, 0).findViewById(R.id.btn_delete).performClick();
        // The backend is checked first and the list second, because the list empties only after
        // the reload that follows the delete.
        waitFor("removed", () -> server.cartLines(me).isEmpty());
        waitFor("list empty", () -> rows(cart).isEmpty());
    }

    /** O5: goods detail → 立即购买 → 确定 opens order confirmation for that one product. */
    @Test
    public void buyNow() throws Exception {
        login("13800000001");
        GoodsDetailActivity detail = openGoods(103, 0, false);
        click(detail, R.id.btn_buy_now);
        // The dialog is confirmed with its default choice, which gives quantity 1.
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        // The confirm screen starts only after an asynchronous step, so waitStarted waits for the
        // start before following it.
        OrderConfirmActivity confirm = waitStarted(detail, OrderConfirmActivity.class);
        assertEquals("共1件商品", summary(confirm, R.id.tv_goods_quantity));
        assertTrue(summary(confirm, R.id.tv_goods_total_price), summary(confirm, R.id.tv_goods_total_price).contains("88"));
    }

    /** O5: a points goods → 兑换商品 → 确定 opens order confirmation with the points to pay. */
    @Test
    public void exchangeWithPoints() throws Exception {
        login("13800000001");
        // A points goods id of 9001 and exchange set to true put the detail screen into points
        // mode, shown by the button text.
        GoodsDetailActivity detail = openGoods(104, 9001, true);
        assertEquals("兑换商品", detail.mBtnBuyNow.getText().toString());
        click(detail, R.id.btn_buy_now);
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        OrderConfirmActivity confirm = waitStarted(detail, OrderConfirmActivity.class);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_score_point_root).getVisibility());
        assertEquals("200", text(confirm, R.id.tv_score_point));
    }

    /** O5: an exchange above the member's points re-checks them with the backend, then says they are short. */
    @Test
    public void exchangeNeedsEnoughPoints() throws Exception {
        // Member 4 is the one used to have fewer points than this exchange costs.
        login("13800000004");
        GoodsDetailActivity detail = openGoods(104, 9001, true);
        click(detail, R.id.btn_buy_now);
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        waitFor("told", () -> "您的积分不足".equals(lastToast()));
        // peek is used so that the check does not consume any started intent.
        assertTrue(shadowOf(detail).peekNextStartedActivity() == null);
    }

    /** O6: select lines → 结算 opens order confirmation for the selected lines. */
    @Test
    public void checkOutSelected() throws Exception {
        long me = login("13800000001");
        API.addProduct(me, 3011L, 1, false).execute();
        ShopCartActivity cart = openCart();
        ((CheckBox) row(cart, 1).findViewById(R.id.cb_shop_cart_select)).setChecked(true);
        // Only row 1 is selected, and it is member 1's 1021 line at quantity 2: 2 pieces and 2 ×
        // 15 = 30.
        click(cart, R.id.tv_is_shop_cart_payment);
        OrderConfirmActivity confirm = followStart(cart, OrderConfirmActivity.class);
        // The confirm screen fills its summary after opening, so the test waits for text before
        // reading it.
        waitFor("confirm loaded", () -> summary(confirm, R.id.tv_goods_quantity).length() > 0);
        assertEquals("共2件商品", summary(confirm, R.id.tv_goods_quantity));
        assertTrue(summary(confirm, R.id.tv_goods_total_price), summary(confirm, R.id.tv_goods_total_price).contains("30"));
    }

    // ---- rules

    /** Total and pieces count only the selected lines; unselecting one takes it out. */
    @Test
    public void totalsFollowSelection() throws Exception {
        long me = login("13800000001");
        API.addProduct(me, 3011L, 3, false).execute();
        ShopCartActivity cart = openCart();
        CheckBox first = (CheckBox) row(cart, 0).findViewById(R.id.cb_shop_cart_select);
        CheckBox second = (CheckBox) row(cart, 1).findViewById(R.id.cb_shop_cart_select);
        // Selection updates the totals at once with no idle. Row 0 is the 3011 line at 3 pieces,
        // so selecting it gives 3 and adding row 1's 2 gives 5.
        first.setChecked(true);
        assertEquals("共3件", text(cart, R.id.tv_is_shop_cart_selected_count));
        second.setChecked(true);
        assertEquals("共5件", text(cart, R.id.tv_is_shop_cart_selected_count));
        // Select-all is ticked once every line is selected and cleared again when one is
        // unselected.
        assertTrue(((CheckBox) cart.findViewById(R.id.cb_shop_cart_select_all)).isChecked());
        first.setChecked(false);
        assertEquals("共2件", text(cart, R.id.tv_is_shop_cart_selected_count));
        // With only the 1021 line left selected, the total is 2 × 15 = 30.
        assertTrue(text(cart, R.id.tv_is_shop_cart_selected_price), text(cart, R.id.tv_is_shop_cart_selected_price).contains("30"));
        assertFalse(((CheckBox) cart.findViewById(R.id.cb_shop_cart_select_all)).isChecked());
    }

    /** Each + on a selected line updates the totals to the new quantity; the line stays selected. */
    @Test
    public void totalsFollowQuantityOfSelected() throws Exception {
        long me = login("13800000001");
        ShopCartActivity cart = openCart();
        ((CheckBox) row(cart, 0).findViewById(R.id.cb_shop_cart_select)).setChecked(true);
        row(cart, 0).findViewById(R.id.btn_shop_cart_plus).performClick();
        waitReloaded(cart, 3);
        assertEquals("共3件", text(cart, R.id.tv_is_shop_cart_selected_count));
        row(cart, 0).findViewById(R.id.btn_shop_cart_plus).performClick();
        waitReloaded(cart, 4);
        assertEquals("共4件", text(cart, R.id.tv_is_shop_cart_selected_count));
        // Quantity 4 of 1021 at 15 each gives 60, so the total has followed both + clicks.
        assertTrue(text(cart, R.id.tv_is_shop_cart_selected_price), text(cart, R.id.tv_is_shop_cart_selected_price).contains("60"));
        assertTrue(((CheckBox) row(cart, 0).findViewById(R.id.cb_shop_cart_select)).isChecked());
    }

    /** At quantity 1 the − button is disabled and asks nothing of the backend. */
    @Test
    public void quantityNeverBelowOne() throws Exception {
        long me = login("13800000001");
        ShopCartActivity cart = openCart();
        // Going from 2 to 1 is allowed; the disabled state is only expected after the reload at 1.
        row(cart, 0).findViewById(R.id.btn_shop_cart_reduce).performClick();
        waitReloaded(cart, 1);
        // The view is fetched again after the reload, because row builds a new view from the
        // current data each time.
        View reduce = row(cart, 0).findViewById(R.id.btn_shop_cart_reduce);
        assertFalse(reduce.isEnabled());
        // performClick runs the listener even on a disabled view, so this checks that the handler
        // itself sends nothing at quantity 1.
        reduce.performClick();
        settle();
        assertEquals(1, line(me, 1021).quantity);
        assertEquals("1", ((TextView) row(cart, 0).findViewById(R.id.tv_goods_count)).getText().toString());
    }

    // ---- helpers

    private Store.CartLine line(long me, long productId) {
        // Scans the member's lines on the backend; an absent product fails with its id instead of
        // a null pointer later.
        for (Store.CartLine l : server.cartLines(me)) {
            if (l.productId == productId) {
                return l;
            }
        }
        throw new AssertionError("no cart line for " + productId);
    }

    private static Activity host() {
        // A plain set-up Activity serves only as the caller for the static start methods, so its
        // started intent can be followed.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static GoodsDetailActivity openGoods(long goodsId, long scoreGoodsId, boolean exchange) {
        Activity host = host();
        GoodsDetailActivity.start(host, goodsId, scoreGoodsId, exchange);
        GoodsDetailActivity detail = followStart(host, GoodsDetailActivity.class);
        // An enabled buy button and a filled-in score value are taken as the sign that the detail
        // has finished loading.
        waitFor("detail", () -> detail.mBtnBuyNow.isEnabled() && detail.mTvScoreValue.getText().length() > 0);
        return detail;
    }

    private static ShopCartActivity openCart() {
        Activity host = host();
        ShopCartActivity.start(host);
        ShopCartActivity cart = followStart(host, ShopCartActivity.class);
        // Waits for at least one line, so this helper only suits members whose cart is not empty,
        // such as member 1.
        waitFor("cart", () -> !rows(cart).isEmpty());
        return cart;
    }

    private static <T extends Activity> T waitStarted(Activity from, Class<T> cls) {
        // peek leaves the intent in place so that followStart can still take it.
        waitFor(cls.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        return followStart(from, cls);
    }

    /** Waits for the reload that follows a change, until the first line has that quantity. */
    private static void waitReloaded(ShopCartActivity cart, int quantity) {
        // The loader being idle and the first line's quantity are both checked, because old data
        // is still present while a reload is running.
        waitFor("reloaded with " + quantity, () -> !cart.getDataLoadControler().isLoading() && !rows(cart).isEmpty()
                && ((CartItem) rows(cart).get(0)).getQuantity() == quantity);
    }

    private static List<?> rows(ShopCartActivity cart) {
        // These are the loader's data items, not views.
        return cart.getDataLoadControler().getAdapterData();
    }

    /** The view the list's adapter makes for a line, as the list would show it. */
    private static View row(ShopCartActivity cart, int position) {
        ListView lv = cart.getListviewPullToRefresh().getRefreshableView();
        ListAdapter a = lv.getAdapter();
        // A list with headers wraps its adapter, and the wrapper's positions count the headers;
        // unwrapping makes position 0 the first cart line.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        // A null convertView makes the adapter build a new view each time.
        return a.getView(position, null, lv);
    }

    private static void pickSpec(Dialog dialog, int position) {
        RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        // The RecyclerView in the dialog has not been laid out, so it has no view holders yet;
        // measuring and laying it out at 1080×200 creates them, and the lookup below no longer
        // returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 200);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_goods_spec).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the last view with that id: the summary's, not a goods row's of the same id. */
    static String summary(Activity a, int id) {
        List<TextView> found = new ArrayList<>();
        // The search starts from the window's decor view, so the whole screen is searched, list
        // rows included.
        collect(a.getWindow().getDecorView(), id, found);
        assertTrue("no view " + id, !found.isEmpty());
        // Views are collected in tree order, so the last match is the one placed furthest down the
        // tree, after the goods rows.
        return found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View v, int id, List<TextView> out) {
        // Each view is checked before its children, which keeps the list in on-screen tree order.
        if (v.getId() == id && v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
    }

    private static String text(Dialog d, int id) {
        // A missing id ends in a NullPointerException here, not in an assertion message.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void click(Dialog d, int id) {
        View v = d.findViewById(id);
        // The id is checked first so that a missing view fails with its id, and the looper is
        // idled after the click so its handler's posted work runs.
        assertTrue("no view " + id, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
