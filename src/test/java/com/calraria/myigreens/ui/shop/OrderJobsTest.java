/*
 * Runs the order screens end to end under Robolectric against the in-process backend held in
 * server: confirming and placing orders, paying, and working with orders in the list and detail
 * screens. Each test logs in, drives real activities through taps, and checks both what the screen
 * shows and what the backend stored. Screens are started from a bare host activity, the next
 * started activity is taken with followStart, and picker results are handed back by hand with
 * returnResult. Network replies and timers arrive on the main looper, so the tests wait with
 * waitFor or idle the looper before they read views or the backend.
 */
package com.calraria.myigreens.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calraria.myigreens.JobTestBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.model.address.ShippingAddress;
import com.calraria.myigreens.model.shop.MakeOrderInfo;
import com.calraria.myigreens.model.shop.ShopOrder;
import com.calraria.myigreens.ui.address.AddressListActivity;
import com.calraria.myigreens.ui.address.ExpressCompanyActivity;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.ui.msg.ChatActivity;
import com.calraria.myigreens.ui.shop.fmt.OrderListFragment;
import com.calraria.myigreens.widget.TimeCountdownTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;
import paystub.PayChannelStub;

public class OrderJobsTest extends JobTestBase {

    /**
     * PayChannelStub's answer is set through a static call, so it lives past a single test;
     * putting it back to unpaid after each test keeps a test that sets it to paid from changing
     * the outcome of later payment tests.
     */
    @After
    public void resetPayment() {
        PayChannelStub.setAnswerPaid(false);
    }

    // ---- order confirmation (O7-O11)

    /** O7: tapping the address opens the list; the picked address is the order's and the quote is redone. */
    @Test
    public void chooseShippingAddress() throws Exception {
        // The logged-in account is the one whose address 801 is the default; the later tests
        // compare against 801 and 802.
        login("13800000001");
        // confirmBuyNow splits the id: 1031 opens goods 103 and taps spec position 0.
        OrderConfirmActivity confirm = confirmBuyNow(1031, 1);
        assertTrue(text(confirm, R.id.tv_receiving_address).contains("漕溪北路"));
        assertEquals("顺丰速运", text(confirm, R.id.tv_express));
        pickAddress(confirm, R.id.aal_goods_accept_address, 802);
        // The new address comes back through a quote request, so the text changes only after that
        // reply and has to be waited for.
        waitFor("requoted", () -> text(confirm, R.id.tv_receiving_address).contains("文三路"));
        click(confirm, R.id.btn_create_order);
        // The order is read from the backend, not the screen, so the assertion checks what was
        // actually sent.
        long orderId = waitNewOrder(1);
        assertEquals(802, server.order(orderId).address.addressId);
    }

    /** O7: with an invoice, its address is picked on its own and leaves the shipping address as it was. */
    @Test
    public void chooseInvoiceAddress() throws Exception {
        login("13800000001");
        OrderConfirmActivity confirm = confirmBuyNow(1031, 1);
        ((CheckBox) confirm.findViewById(R.id.cb_invoice_must)).setChecked(true);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.invoice_root).getVisibility());
        pickAddress(confirm, R.id.aal_invoice_accept_address, 802);
        // Picking the invoice address is handled asynchronously, so pending work is run before the
        // two address blocks are read.
        settle();
        View invoice = confirm.findViewById(R.id.aal_invoice_accept_address);
        View shipping = confirm.findViewById(R.id.aal_goods_accept_address);
        assertTrue(text(invoice, R.id.tv_receiving_address).contains("文三路"));
        assertTrue(text(shipping, R.id.tv_receiving_address).contains("漕溪北路"));
        ((EditText) confirm.findViewById(R.id.ed_invoice_company)).setText("某某园艺有限公司");
        click(confirm, R.id.btn_create_order);
        long orderId = waitNewOrder(1);
        // The order still carries the default shipping address 801, which shows that the invoice
        // pick went to its own block only.
        assertEquals(801, server.order(orderId).address.addressId);
    }

    /** O8: 配送方式 opens the couriers for the address; the picked one and its fee are shown and ordered. */
    @Test
    public void chooseCourier() throws Exception {
        login("13800000001");
        OrderConfirmActivity confirm = confirmBuyNow(1021, 1);
        click(confirm, R.id.btn_express_item);
        ExpressCompanyActivity couriers = followStart(confirm, ExpressCompanyActivity.class);
        // The courier list for the default address has three entries; row 1 is the second data
        // item, because row() indexes past any header views.
        waitFor("couriers", () -> couriers.getDataLoadControler().getAdapterData().size() == 3);
        row(couriers.getListviewPullToRefresh().getRefreshableView(), 1).performClick();
        // The picker has already set its result and finished after the tap; returnResult gives
        // that result to the confirm screen's onActivityResult.
        returnResult(confirm, couriers);
        waitFor("requoted", () -> "中通快递".equals(text(confirm, R.id.tv_express)));
        // The fee text doubles as the failure message, so a mismatch prints what was shown.
        assertTrue(summary(confirm, R.id.tv_express_fee), summary(confirm, R.id.tv_express_fee).contains("6"));
        click(confirm, R.id.btn_create_order);
        long orderId = waitNewOrder(1);
        assertEquals(Long.valueOf(2), server.order(orderId).expressId);
    }

    /** O9: 优惠券 lists the usable coupons; the picked one gives the discount and the lower total. */
    @Test
    public void applyCoupon() throws Exception {
        login("13800000001");
        OrderConfirmActivity confirm = confirmBuyNow(1012, 1);
        click(confirm, R.id.btn_coupon_item);
        ShopCouponActivity coupons = followStart(confirm, ShopCouponActivity.class);
        waitFor("coupons", () -> coupons.getDataLoadControler().getAdapterData().size() == 1);
        // The tap sets the coupon result and finishes the picker; settle lets that complete before
        // returnResult asserts isFinishing.
        row(coupons.getListviewPullToRefresh().getRefreshableView(), 0).performClick();
        settle();
        returnResult(confirm, coupons);
        waitFor("requoted", () -> "满50减10".equals(text(confirm, R.id.tv_coupon)));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_order_discount_price).getVisibility());
        assertTrue(summary(confirm, R.id.tv_order_total_pay_money), summary(confirm, R.id.tv_order_total_pay_money).contains("71.9"));
        click(confirm, R.id.btn_create_order);
        long orderId = waitNewOrder(1);
        // The backend total must match the screen's total, so the discount is applied on both
        // sides and not only shown.
        assertEquals(71.9, server.order(orderId).totalPrice, 0.001);
        assertEquals(Integer.valueOf(4), server.member(1).bonus.get(1L));
    }

    /** O10: remark, anonymous and the invoice title go with the order; the form locks and payment starts. */
    @Test
    public void placeOrder() throws Exception {
        long me = login("13800000001");
        // A cart line is added straight through the API before the cart opens, so confirmCart has
        // something to select.
        API.addProduct(me, 3011L, 1, false).execute();
        OrderConfirmActivity confirm = confirmCart();
        ((EditText) confirm.findViewById(R.id.ed_remarks)).setText("请下午送");
        ((CheckBox) confirm.findViewById(R.id.cb_anonymous_buy)).setChecked(true);
        ((CheckBox) confirm.findViewById(R.id.cb_invoice_must)).setChecked(true);
        ((EditText) confirm.findViewById(R.id.ed_invoice_company)).setText("某某园艺有限公司");
        click(confirm, R.id.btn_create_order);
        long orderId = waitNewOrder(1);
        Store.Order o = server.order(orderId);
        assertEquals("请下午送", o.remark);
        assertTrue(o.anonymous);
        assertEquals("某某园艺有限公司", o.receiptName);
        assertEquals(1, o.status);
        assertEquals(3, o.quantity);
        // Placing an order from the cart clears the member's cart lines in the backend.
        assertTrue(server.cartLines(me).isEmpty());
        // Several dialogs can appear, so the pay dialog is recognised by its confirm button
        // btn_ensuer and by being shown.
        waitFor("pay dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensuer) != null);
        // A disabled remark field is the sign that the form is locked after the order was placed.
        assertFalse(confirm.findViewById(R.id.ed_remarks).isEnabled());
    }

    /** O10: an invoice ticked, filled in and unticked again does not go with the order. */
    @Test
    public void invoiceUntickedNotOrdered() throws Exception {
        login("13800000001");
        OrderConfirmActivity confirm = confirmBuyNow(1021, 1);
        CheckBox invoice = (CheckBox) confirm.findViewById(R.id.cb_invoice_must);
        invoice.setChecked(true);
        ((EditText) confirm.findViewById(R.id.ed_invoice_company)).setText("某某园艺有限公司");
        // The company name stays typed in but the box is unticked, so only the checkbox decides
        // whether invoice data is sent.
        invoice.setChecked(false);
        click(confirm, R.id.btn_create_order);
        long orderId = waitNewOrder(1);
        assertEquals(null, server.order(orderId).receiptName);
    }

    /** O11: Alipay through the stand-in answers unpaid: the user is told, the order stays unpaid. */
    @Test
    public void payUnpaid() throws Exception {
        login("13800000001");
        OrderConfirmActivity confirm = confirmBuyNow(1021, 1);
        click(confirm, R.id.btn_create_order);
        long orderId = waitNewOrder(1);
        // payDialog waits for the dialog that has btn_ensuer, because the order is created before
        // the dialog appears.
        Dialog pay = payDialog();
        click(pay, R.id.pay_type_alipay);
        click(pay, R.id.btn_ensuer);
        // PayChannelStub answers unpaid here, which is its value after the @After reset, so the
        // failure toast is expected.
        waitFor("told", () -> "支付失败".equals(lastToast()));
        assertEquals(1, server.order(orderId).status);
        assertFalse(server.order(orderId).payStatus);
    }

    /** O11: an unpaid order's 立即付款 with WeChat Pay answering paid: the order is paid, my orders open. */
    @Test
    public void payFromDetail() throws Exception {
        long me = login("13800000001");
        long orderId = unpaidOrder(me);
        // The paid answer must be set before the payment is made; @After puts it back.
        PayChannelStub.setAnswerPaid(true);
        OrderDetailActivity detail = openDetail(orderId);
        assertEquals("立即付款", text(detail, R.id.btn_order_opt_3));
        click(detail, R.id.btn_order_opt_3);
        Dialog pay = payDialog();
        click(pay, R.id.pay_type_wechat);
        click(pay, R.id.btn_ensuer);
        waitFor("paid", () -> "支付成功".equals(lastToast()));
        assertEquals(2, server.order(orderId).status);
        assertEquals("微信支付", server.order(orderId).payTypeName);
        // On success the detail screen finishes and starts the order manager, which is then
        // followed to check the new status in the list.
        assertTrue(detail.isFinishing());
        OrderManagerActivity manager = followStart(detail, OrderManagerActivity.class);
        OrderListFragment all = page(manager, 0);
        assertEquals("待发货", text(row(list(all), indexOf(all, orderId)), R.id.tv_order_status_name));
    }

    /** O11: closing the pay choice and confirming 取消支付 leaves the order unpaid and opens my orders. */
    @Test
    public void cancelPayment() throws Exception {
        login("13800000001");
        OrderConfirmActivity confirm = confirmBuyNow(1021, 1);
        click(confirm, R.id.btn_create_order);
        long orderId = waitNewOrder(1);
        // cancel() fires the dialog's cancel path rather than a button, and that path puts up a
        // confirmation AlertDialog.
        payDialog().cancel();
        // Idling lets the confirmation dialog be created before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that gives up paying; the following idle runs the finish
        // and the start of the order list.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.isFinishing());
        followStart(confirm, OrderManagerActivity.class);
        assertEquals(1, server.order(orderId).status);
    }

    /** O10: a points exchange costs nothing to pay: placing it takes the points and it is paid at once. */
    @Test
    public void exchangeOrderPaidAtOnce() throws Exception {
        login("13800000001");
        Activity host = host();
        // Goods 104 is opened with the extra arguments of the exchange path; confirmBuyNow is not
        // used because this path takes no spec position.
        GoodsDetailActivity.start(host, 104, 9001, true);
        GoodsDetailActivity detail = followStart(host, GoodsDetailActivity.class);
        waitFor("detail", () -> detail.mBtnBuyNow.isEnabled());
        click(detail, R.id.btn_buy_now);
        // The spec dialog is confirmed straight away without a spec tap, as the exchange flow
        // allows.
        click(ShadowDialog.getLatestDialog(), R.id.btn_ok);
        waitFor("confirm started", () -> shadowOf(detail).peekNextStartedActivity() != null);
        OrderConfirmActivity confirm = followStart(detail, OrderConfirmActivity.class);
        click(confirm, R.id.btn_create_order);
        // The success toast comes without any pay dialog, which shows no payment step was needed;
        // the order is looked up after that.
        waitFor("paid", () -> "支付成功".equals(lastToast()));
        long orderId = waitNewOrder(1);
        assertEquals(2, server.order(orderId).status);
        assertEquals(300, server.member(1).integral);
        followStart(confirm, OrderManagerActivity.class);
    }

    // ---- my orders (O12-O22)

    /** O12: Me → 我的订单 lists all orders; the 待发货 tab only the one waiting to ship. */
    @Test
    public void myOrdersByTab() throws Exception {
        login("13800000001");
        MainActivity main = launch(MainActivity.class);
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The Me tab is reached by clicking the indicator view of the tab spec tagged USER_CENTER,
        // as a user tap would.
        shadowOf(shadowOf(tabs).getSpecByTag("USER_CENTER")).getIndicatorAsView().performClick();
        // The tab index must be 3, and the 我的订单 entry has to exist, looked up by the id
        // R.string.property_my_order, before it can be clicked.
        waitFor("Me tab", () -> tabs.getCurrentTab() == 3 && main.findViewById(R.string.property_my_order) != null);
        click(main, R.string.property_my_order);
        OrderManagerActivity manager = followStart(main, OrderManagerActivity.class);
        OrderListFragment all = page(manager, 0);
        // The member starts with three orders, so the 全部 page lists three.
        waitFor("all orders", () -> orders(all).size() == 3);
        ((TabLayout) manager.findViewById(R.id.tab_layout)).getTabAt(2).select();
        settle();
        OrderListFragment waiting = page(manager, 2);
        waitFor("waiting to ship", () -> orders(waiting).size() == 1);
        assertEquals("待发货", text(row(list(waiting), 0), R.id.tv_order_status_name));
    }

    /** O13: a row tap opens the order's detail: number, address, totals and the status's actions. */
    @Test
    public void orderDetail() throws Exception {
        login("13800000001");
        // seeded(3) is the starting order whose detail offers 查看物流 and 确认收货.
        Store.Order o = seeded(3);
        OrderManagerActivity manager = openOrders();
        OrderListFragment all = page(manager, 0);
        row(list(all), indexOf(all, o.orderId)).performClick();
        OrderDetailActivity detail = followStart(manager, OrderDetailActivity.class);
        // The detail screen shows its scroll view only once the order has loaded; before that its
        // texts are empty.
        waitFor("detail", () -> detail.findViewById(R.id.pull_refresh_scrollview).getVisibility() == View.VISIBLE);
        assertEquals("订单号: " + o.orderNo, text(detail, R.id.tv_order_number));
        assertTrue(text(detail, R.id.tv_receiving_address).contains("漕溪北路"));
        assertEquals("查看物流", text(detail, R.id.btn_order_opt_2));
        assertEquals("确认收货", text(detail, R.id.btn_order_opt_3));
        // The texts of every view under that list are gathered, so the courier and payment names
        // can be found wherever they sit.
        List<String> paid = texts(detail.findViewById(R.id.property_listview_2));
        assertTrue(paid.toString(), paid.contains("顺丰速运") && paid.contains("支付宝"));
    }

    /** O14: 取消订单 on an unpaid order: it is cancelled in the backend and the user is told. */
    @Test
    public void cancelUnpaid() throws Exception {
        long me = login("13800000001");
        long orderId = unpaidOrder(me);
        OrderManagerActivity manager = openOrders();
        OrderListFragment all = page(manager, 0);
        View row = row(list(all), indexOf(all, orderId));
        assertEquals("取消订单", text(row, R.id.btn_order_opt_2));
        row.findViewById(R.id.btn_order_opt_2).performClick();
        waitFor("cancelled", () -> "取消成功".equals(lastToast()));
        // Status 6 is what the backend stores after a cancel, as the other cancel tests also
        // check.
        assertEquals(6, server.order(orderId).status);
    }

    /** O14: 取消订单 on the detail screen: cancelled; back in my orders the list shows it cancelled. */
    @Test
    public void cancelFromDetail() throws Exception {
        long me = login("13800000001");
        long orderId = unpaidOrder(me);
        OrderManagerActivity manager = openOrders();
        OrderListFragment all = page(manager, 0);
        // The row's position is taken before the detail opens, so the same row is clicked.
        int at = indexOf(all, orderId);
        row(list(all), at).performClick();
        OrderDetailActivity detail = followStart(manager, OrderDetailActivity.class);
        waitFor("detail", () -> detail.findViewById(R.id.pull_refresh_scrollview).getVisibility() == View.VISIBLE);
        assertEquals("取消订单", text(detail, R.id.btn_order_opt_2));
        click(detail, R.id.btn_order_opt_2);
        waitFor("closed", detail::isFinishing);
        assertEquals(6, server.order(orderId).status);
        // The detail's result goes back to the manager, which reloads the list; without it the
        // list would keep showing the old status.
        returnResult(manager, detail);
        // Both conditions are needed: a row read during loading could still show the old data.
        waitFor("list shows it cancelled", () -> !all.getDataLoadControler().isLoading()
                && "已取消".equals(text(row(list(all), indexOf(all, orderId)), R.id.tv_order_status_name)));
    }

    /** O15: when an unpaid order's countdown ends in the list, it is cancelled and the user is told. */
    @Test
    @Config(instrumentedPackages = { "com.calraria.myigreens.widget", "com.calraria.myigreens.model.shop" })
    public void autoCancelOnTimeout() throws Exception {
        long me = login("13800000001");
        long orderId = unpaidOrder(me);
        openWithCountdown(orderId);
        // The deadline was set 60 seconds ahead, so 61 seconds of looper time puts the countdown
        // past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("told", () -> "您有一个订单过期了".equals(lastToast()));
        assertEquals(6, server.order(orderId).status);
    }

    /** O15: an unpaid order paid meanwhile: after a pull its row, reused on 全部 or set aside on 待付款, counts no more and the order is not taken as expired. */
    @Test
    @Config(instrumentedPackages = { "com.calraria.myigreens.widget", "com.calraria.myigreens.model.shop" })
    public void paidRowStopsCountdown() throws Exception {
        long me = login("13800000001");
        long orderId = unpaidOrder(me);
        OrderManagerActivity manager = openWithCountdown(orderId);
        OrderListFragment all = page(manager, 0);
        int at = indexOf(all, orderId);
        // paid on another device
        server.order(orderId).status = 2;
        server.order(orderId).payStatus = true;
        all.getListviewPullToRefresh().simulatePullFromStart();
        // The index taken before the pull must still point at this order; the wait ends when the
        // reloaded item there shows status 2.
        waitFor("reloaded", () -> !all.getDataLoadControler().isLoading()
                && ((ShopOrder) orders(all).get(at)).getOrderStatus() == 2);
        // The reloaded item is kept so that after the countdown time passes its status can be
        // checked to be unchanged.
        ShopOrder paid = (ShopOrder) orders(all).get(at);
        // 待付款 no longer lists it: its row is set aside, not shown again
        OrderListFragment unpaid = page(manager, 1);
        // A pull on 待付款 empties that page, so its row view is no longer used for this order.
        unpaid.getListviewPullToRefresh().simulatePullFromStart();
        waitFor("unpaid reloaded", () -> !unpaid.getDataLoadControler().isLoading() && orders(unpaid).isEmpty());
        settle();
        // 61 seconds would pass the old deadline; no expiry toast and an unchanged status show
        // that no countdown still runs for the paid order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
        assertEquals(2, paid.getOrderStatus());
        assertFalse(ShadowToast.showedToast("您有一个订单过期了"));
    }

    /** O15: on the detail screen the countdown's end cancels the order once, after a pull too, tells the user and closes. */
    @Test
    @Config(instrumentedPackages = { "com.calraria.myigreens.widget", "com.calraria.myigreens.model.shop" })
    public void autoCancelOnDetail() throws Exception {
        long me = login("13800000001");
        long orderId = unpaidOrder(me);
        // The deadline is set before the detail loads, so the loaded order carries a 60-second
        // countdown.
        server.order(orderId).payDeadline = System.currentTimeMillis() + 60000;
        OrderDetailActivity detail = openDetail(orderId);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_order_time_countdown).getVisibility());
        // a pull reloads the order and restarts its countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((PullToRefreshBase<?>) detail.findViewById(R.id.pull_refresh_scrollview)).simulatePullFromStart();
        settle();
        // 61 more seconds passes both deadlines, which lets both countdowns fire if the first one
        // had not been stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor("closed", detail::isFinishing);
        assertEquals("订单过期", lastToast());
        assertEquals(6, server.order(orderId).status);
        // one cancel request: a second one would be refused with 订单状态已改变
        settle();
        assertFalse(ShadowToast.showedToast("订单状态已改变"));
    }

    /** O16: 提醒发货 on an order waiting to ship. */
    @Test
    public void remindToShip() throws Exception {
        login("13800000001");
        Store.Order o = seeded(2);
        OrderManagerActivity manager = openOrders();
        OrderListFragment all = page(manager, 0);
        View row = row(list(all), indexOf(all, o.orderId));
        assertEquals("提醒发货", text(row, R.id.btn_order_opt_1));
        row.findViewById(R.id.btn_order_opt_1).performClick();
        waitFor("reminded", () -> "提醒成功".equals(lastToast()));
        // One tap gives exactly one reminder in the backend.
        assertEquals(1, server.order(o.orderId).remindCount);
    }

    /** O17: 确认收货 on a shipped order: completed in the backend, the row shows it. */
    @Test
    public void confirmReceipt() throws Exception {
        login("13800000001");
        Store.Order o = seeded(3);
        OrderManagerActivity manager = openOrders();
        OrderListFragment all = page(manager, 0);
        int at = indexOf(all, o.orderId);
        row(list(all), at).findViewById(R.id.btn_order_opt_3).performClick();
        waitFor("confirmed", () -> "确认成功".equals(lastToast()));
        assertEquals(5, server.order(o.orderId).status);
        // row() builds a fresh view from the updated list data, so the same position now shows the
        // completed order's first action.
        assertEquals("删除订单", text(row(list(all), at), R.id.btn_order_opt_1));
    }

    /** O18: 删除订单 on a completed order: gone from the backend's list and from the screen. */
    @Test
    public void deleteFinished() throws Exception {
        login("13800000001");
        Store.Order o = seeded(5);
        OrderManagerActivity manager = openOrders();
        OrderListFragment all = page(manager, 0);
        row(list(all), indexOf(all, o.orderId)).findViewById(R.id.btn_order_opt_1).performClick();
        waitFor("deleted", () -> "删除成功".equals(lastToast()));
        assertTrue(server.order(o.orderId).deleted);
        // The member's three starting orders minus the deleted one leave two in the list.
        assertEquals(2, orders(all).size());
    }

    /** O19: 再来一单 puts the order's goods back in the cart and opens the cart. */
    @Test
    public void buyAgain() throws Exception {
        long me = login("13800000001");
        Store.Order o = seeded(5);
        OrderManagerActivity manager = openOrders();
        OrderListFragment all = page(manager, 0);
        row(list(all), indexOf(all, o.orderId)).findViewById(R.id.btn_order_opt_2).performClick();
        // The cart is opened only after the reorder request returns, so the test waits for a
        // started activity.
        waitFor("cart opened", () -> shadowOf(manager).peekNextStartedActivity() != null);
        ShopCartActivity cart = followStart(manager, ShopCartActivity.class);
        waitFor("cart lines", () -> cart.getDataLoadControler().getAdapterData().size() == 2);
        boolean found = false;
        // Any cart line with product 2011 and quantity 2 is enough; the cart may hold other lines
        // too.
        for (Store.CartLine l : server.cartLines(me)) {
            found |= l.productId == 2011 && l.quantity == 2;
        }
        assertTrue(found);
    }

    /** O20: 查看物流 shows the order's courier status and its trace, newest first. */
    @Test
    public void logisticsTrace() throws Exception {
        login("13800000001");
        Store.Order o = seeded(3);
        server.addTrace(o.orderId, "【上海】已签收，签收人：门卫");
        OrderManagerActivity manager = openOrders();
        OrderListFragment all = page(manager, 0);
        row(list(all), indexOf(all, o.orderId)).findViewById(R.id.btn_order_opt_2).performClick();
        // 查看物流 shares button slot 2 with 联系客服 and 再来一单; the order's status decides which one is
        // shown.
        LogisticsDetailActivity trace = followStart(manager, LogisticsDetailActivity.class);
        waitFor("trace", () -> trace.getDataLoadControler().getAdapterData().size() == 4);
        assertEquals(o.orderNo, text(trace, R.id.tv_order_no));
        assertEquals("顺丰速运", text(trace, R.id.tv_logistics_source));
        ListView lv = trace.getListviewPullToRefresh().getRefreshableView();
        // Trace rows come newest first, so the line added just now is row 0.
        assertEquals("【上海】已签收，签收人：门卫", text(row(lv, 0), R.id.tv_logistics_status_des));
    }

    /** O21: 联系客服 opens the order's service chat; a sent message reaches the order's thread. */
    @Test
    public void contactService() throws Exception {
        login("13800000001");
        Store.Order o = seeded(2);
        OrderManagerActivity manager = openOrders();
        OrderListFragment all = page(manager, 0);
        View row = row(list(all), indexOf(all, o.orderId));
        assertEquals("联系客服", text(row, R.id.btn_order_opt_2));
        row.findViewById(R.id.btn_order_opt_2).performClick();
        ChatActivity chat = followStart(manager, ChatActivity.class);
        ((EditText) chat.findViewById(R.id.ed_chat_input)).setText("什么时候发货？");
        click(chat, R.id.btn_chat_send);
        // The message goes to the backend asynchronously; the thread is keyed by the order's id.
        waitFor("sent", () -> !server.chats(o.orderId).isEmpty());
        assertEquals("什么时候发货？", server.chats(o.orderId).get(0).content);
    }

    /** O22: on the detail, 客服电话 dials the hotline and 复制 puts the order number on the clipboard. */
    @Test
    public void hotlineAndCopy() throws Exception {
        login("13800000001");
        Store.Order o = seeded(5);
        OrderDetailActivity detail = openDetail(o.orderId);
        click(detail, R.id.btn_tel_service);
        // getNextStartedActivity also removes the intent from the queue, so it is read only once.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getData().toString());
        click(detail, R.id.btn_copy_order_number);
        assertEquals("复制成功", lastToast());
        // The order number is read back from the app's clipboard service, which shows the copy
        // reached the system clipboard.
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(o.orderNo, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** O16, O17, O19 on the detail screen: remind, confirm receipt (reported back), buy again (opens the cart). */
    @Test
    public void detailActions() throws Exception {
        long me = login("13800000001");
        OrderDetailActivity detail = openDetail(seeded(2).orderId);
        click(detail, R.id.btn_order_opt_3);
        waitFor("reminded", () -> "提醒成功".equals(lastToast()));
        // seeded(2) looks up the same starting order again, so its reminder count is read from the
        // backend after the tap.
        assertEquals(1, seeded(2).remindCount);
        long shipped = seeded(3).orderId;
        OrderDetailActivity received = openDetail(shipped);
        click(received, R.id.btn_order_opt_3);
        waitFor("closed", received::isFinishing);
        assertEquals(5, server.order(shipped).status);
        // The finished detail's result intent carries the new status 5, which the list screen can
        // use without a reload.
        assertEquals(Integer.valueOf(5), OrderDetailActivity.getOrderResultStatus(shadowOf(received).getResultIntent()));
        // A fresh detail screen for the now-completed order shows the completed actions.
        OrderDetailActivity done = openDetail(shipped);
        assertEquals("再来一单", text(done, R.id.btn_order_opt_2));
        click(done, R.id.btn_order_opt_2);
        waitFor("cart opened", () -> shadowOf(done).peekNextStartedActivity() != null);
        followStart(done, ShopCartActivity.class);
        boolean found = false;
        for (Store.CartLine l : server.cartLines(me)) {
            // Product 1031 was in that starting order, so it appearing in the cart shows the
            // reorder worked.
            found |= l.productId == 1031;
        }
        assertTrue(found);
    }

    // ---- rules

    /** Each status gets its own actions in the list and on the detail screen. */
    @Test
    public void statusDecidesActions() throws Exception {
        long me = login("13800000001");
        long unpaid = unpaidOrder(me);
        OrderManagerActivity manager = openOrders();
        OrderListFragment all = page(manager, 0);
        // Three starting orders plus the unpaid one make four.
        waitFor("orders", () -> orders(all).size() == 4);
        // actions lists the shown buttons in slot order 1, 2, 3, so these strings also pin which
        // slot each action uses.
        assertEquals("联系客服|取消订单|立即付款", actions(row(list(all), indexOf(all, unpaid))));
        assertEquals("提醒发货|联系客服", actions(row(list(all), indexOf(all, seeded(2).orderId))));
        assertEquals("联系客服|查看物流|确认收货", actions(row(list(all), indexOf(all, seeded(3).orderId))));
        assertEquals("删除订单|再来一单", actions(row(list(all), indexOf(all, seeded(5).orderId))));
        OrderDetailActivity detail = openDetail(seeded(2).orderId);
        // On the detail screen the buttons are searched from the whole window, since they are not
        // inside a list row.
        assertEquals("提醒发货", actions(detail.getWindow().getDecorView()));
        detail = openDetail(seeded(5).orderId);
        assertEquals("删除订单|再来一单", actions(detail.getWindow().getDecorView()));
    }

    /** A cancelled order shows 交易关闭 and only 删除订单, and can be deleted. */
    @Test
    public void cancelledOrderActions() throws Exception {
        long me = login("13800000001");
        long orderId = unpaidOrder(me);
        // The order is cancelled through the API, not the screen, so the detail opens already in
        // the cancelled state.
        API.cancelOrder(me, orderId).execute();
        OrderDetailActivity detail = openDetail(orderId);
        assertEquals("删除订单", actions(detail.getWindow().getDecorView()));
        assertEquals("交易结束", text(detail, R.id.tv_order_status_desc));
        // With only one action shown, slot 3 holds 删除订单 here; after the delete the detail closes.
        click(detail, R.id.btn_order_opt_3);
        waitFor("closed", detail::isFinishing);
        assertTrue(server.order(orderId).deleted);
    }

    /** The countdown shows minutes:seconds left from when the order was read, and calls back once at zero. */
    @Test
    @Config(instrumentedPackages = { "com.calraria.myigreens.widget", "com.calraria.myigreens.model.shop" })
    public void countdownTicks() throws Exception {
        Activity host = host();
        // The widget is built alone in a bare activity, so only its own timer and callback are
        // involved.
        TimeCountdownTextView tv = new TimeCountdownTextView(host);
        host.setContentView(tv);
        final int[] done = {0};
        tv.setTimerCallback(v -> done[0]++);
        ShopOrder read = new ShopOrder();
        // Three seconds of looper time pass between reading the order and starting the countdown;
        // the instrumented packages read a clock that idleFor moves forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 125 seconds counted from the time the order was read, minus the 3 seconds already gone,
        // leaves 122 seconds, shown as 02:02.
        tv.setTime(125, read.getTimeLeftReferSystemNanoTime());
        assertEquals("02:02", tv.getText().toString());
        // 122 − 62 = 60 seconds, shown as 01:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("01:00", tv.getText().toString());
        // 70 more seconds goes past zero; the text stops at 00:00 and the callback has run exactly
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertEquals("00:00", tv.getText().toString());
        assertEquals(1, done[0]);
    }

    // ---- helpers

    private static Activity host() {
        // setup() takes the activity through create, start and resume, so it can start other
        // screens like a real caller.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Store.Order seeded(int status) {
        // Searches member 1's orders and returns the first one with the status; missing starting
        // data fails the test at once with the status named.
        for (Store.Order o : server.orders(1)) {
            if (o.status == status) {
                return o;
            }
        }
        throw new AssertionError("no order in status " + status);
    }

    /** An unpaid order of 熊童子, made through the backend's API as a checkout would. */
    private long unpaidOrder(long me) throws Exception {
        // The order is built as the confirm screen would build it: default address 801, courier 1,
        // product 1021, quantity 1, payment id 0.
        MakeOrderInfo info = new MakeOrderInfo();
        info.setMemberId(me);
        info.setAddressId(801L);
        info.setShippingId(1L);
        info.setProductId(1021L);
        info.setQuantity(1);
        info.setPaymentId(0);
        API.createOrder(me, info).execute();
        // The order is found by count, not from the reply, so it has to be the first order added
        // after the three starting orders.
        return waitNewOrder(1);
    }

    /** The newest order of a member made after the seed. */
    private long waitNewOrder(long me) {
        // Done once the member has more than its three starting orders; the newest one is taken as
        // the last in the list.
        waitFor("order created", () -> server.orders(me).size() > 3);
        List<Store.Order> l = server.orders(me);
        return l.get(l.size() - 1).orderId;
    }

    private static OrderConfirmActivity confirmBuyNow(long productId, int quantity) {
        Activity host = host();
        // productId / 10 is the goods id and productId % 10 − 1 is the spec position: 1021 gives
        // goods 102 and position 1.
        GoodsDetailActivity.start(host, productId / 10);
        GoodsDetailActivity detail = followStart(host, GoodsDetailActivity.class);
        waitFor("detail", () -> detail.mBtnBuyNow.isEnabled());
        click(detail, R.id.btn_buy_now);
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = (RecyclerView) d.findViewById(R.id.recycler_view);
        // The spec grid must be measured and laid out by hand, because
        // findViewHolderForAdapterPosition returns a holder only for laid-out children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 200);
        int spec = (int) (productId % 10) - 1;
        rv.findViewHolderForAdapterPosition(spec).itemView.findViewById(R.id.btn_goods_spec).performClick();
        // The dialog's count is raised by tapping plus quantity − 1 times, so a quantity of 1
        // makes no taps.
        for (int i = 1; i < quantity; i++) {
            d.findViewById(R.id.btn_shop_cart_plus).performClick();
        }
        d.findViewById(R.id.btn_ok).performClick();
        // The confirm screen starts only after the buy request returns, so the test waits for the
        // started intent before following it.
        waitFor("confirm started", () -> shadowOf(detail).peekNextStartedActivity() != null);
        return followStart(detail, OrderConfirmActivity.class);
    }

    /** Cart → select all → 结算. */
    private static OrderConfirmActivity confirmCart() {
        Activity host = host();
        ShopCartActivity.start(host);
        ShopCartActivity cart = followStart(host, ShopCartActivity.class);
        // Select all acts on loaded lines only, so the cart has to load first.
        waitFor("cart", () -> !cart.getDataLoadControler().getAdapterData().isEmpty());
        ((CheckBox) cart.findViewById(R.id.cb_shop_cart_select_all)).setChecked(true);
        click(cart, R.id.tv_is_shop_cart_payment);
        OrderConfirmActivity confirm = followStart(cart, OrderConfirmActivity.class);
        // A non-empty courier name shows that the confirm screen's quote has arrived.
        waitFor("confirm loaded", () -> text(confirm, R.id.tv_express).length() > 0);
        return confirm;
    }

    /** Taps an address row of the confirm screen, picks an address in the list, hands the result back. */
    private static void pickAddress(OrderConfirmActivity confirm, int layoutId, long addressId) {
        confirm.findViewById(layoutId).performClick();
        AddressListActivity list = followStart(confirm, AddressListActivity.class);
        // The address list holds the member's two addresses once loaded.
        waitFor("addresses", () -> list.getDataLoadControler().getAdapterData().size() == 2);
        ListView lv = list.getListviewPullToRefresh().getRefreshableView();
        // ListView.getAdapter may return a header wrapper whose getItem gives header data at
        // header positions; only ShippingAddress items are matched, and the index found counts the
        // headers, which is what performItemClick expects.
        int at = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof ShippingAddress
                    && ((ShippingAddress) item).getAddressId(null) == addressId) {
                at = i;
            }
        }
        // If the id is not found, at stays −1 and the click goes to no item.
        lv.performItemClick(null, at, 0);
        returnResult(confirm, list);
    }

    /** Hands a finished picker's result to the screen that started it for a result. */
    private static void returnResult(Activity to, Activity picker) {
        // The picker must already have finished with its result set; the caller's start-for-result
        // intent is taken from its queue so the result matches that request.
        assertTrue(picker.isFinishing());
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Idling runs the work onActivityResult posts, such as a new quote request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog payDialog() {
        // Only a dialog that has btn_ensuer counts, so a toast or earlier dialog is not taken for
        // the pay dialog.
        waitFor("pay dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensuer) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static OrderDetailActivity openDetail(long orderId) {
        Activity host = host();
        // Only the id is set; the detail screen loads everything else from the backend.
        ShopOrder o = new ShopOrder();
        o.setOrderId(orderId);
        OrderDetailActivity.start(host, o);
        OrderDetailActivity detail = followStart(host, OrderDetailActivity.class);
        waitFor("detail", () -> detail.findViewById(R.id.pull_refresh_scrollview).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static OrderManagerActivity openOrders() {
        Activity host = host();
        OrderManagerActivity.start(host);
        OrderManagerActivity manager = followStart(host, OrderManagerActivity.class);
        OrderListFragment all = page(manager, 0);
        // Waiting for at least one order makes sure the 全部 page has loaded before callers search
        // it.
        waitFor("orders", () -> !orders(all).isEmpty());
        return manager;
    }

    /** Opens 我的订单 with the order's row laid out on 全部, its payment due in a minute. */
    private OrderManagerActivity openWithCountdown(long orderId) {
        // The deadline is set before the list loads, so the loaded order carries a countdown
        // ending in a minute.
        server.order(orderId).payDeadline = System.currentTimeMillis() + 60000;
        OrderManagerActivity manager = openOrders();
        OrderListFragment all = page(manager, 0);
        // Only the wait inside indexOf is wanted: it returns once the order is in the list data.
        indexOf(all, orderId);
        // A real child beyond the headers means row views, and their countdowns, are attached to
        // the list.
        waitFor("rows laid out", () -> list(all).getChildCount() > list(all).getHeaderViewsCount());
        return manager;
    }

    private static OrderListFragment page(OrderManagerActivity manager, int index) {
        // Pages 0 to 3 are the all, unpaid, wait-deliver and wait-receipt fragments, in tab order;
        // other indexes throw.
        Class<?> cls = new Class<?>[] { OrderListFragment.OrderAllFragment.class, OrderListFragment.OrderUnpayFragment.class,
                OrderListFragment.OrderWaitDeliverFragment.class, OrderListFragment.OrderWaitReceiptFragment.class }[index];
        // A fragment counts only once its view exists, because the tests read its list view next.
        waitFor("page " + index, () -> {
            for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : manager.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (OrderListFragment) f;
            }
        }
        // Unreachable after the wait succeeds; it satisfies the compiler.
        throw new AssertionError();
    }

    private static List<?> orders(OrderListFragment f) {
        // The adapter's data list, which the tests read rather than the list's child views.
        return f.getDataLoadControler().getAdapterData();
    }

    private static int indexOf(OrderListFragment f, long orderId) {
        // Waits until the order is present, then returns its position in the adapter data, with no
        // header offset.
        waitFor("order " + orderId, () -> {
            for (Object o : orders(f)) {
                if (((ShopOrder) o).getOrderId() == orderId) {
                    return true;
                }
            }
            return false;
        });
        List<?> l = orders(f);
        for (int i = 0; i < l.size(); i++) {
            if (((ShopOrder) l.get(i)).getOrderId() == orderId) {
                return i;
            }
        }
        return -1;
    }

    private static ListView list(OrderListFragment f) {
        return f.getListviewPullToRefresh().getRefreshableView();
    }

    /** The view the list's adapter makes for an item, as the list would show it. */
    private static View row(ListView lv, int position) {
        // Unwrapping the header adapter makes position a data index, matching what indexOf
        // returns.
        ListAdapter a = lv.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        // A null convertView makes the adapter build a fresh row from the current data, whether or
        // not the list has laid that row out.
        return a.getView(position, null, lv);
    }

    /** The shown action buttons' texts, joined by |. */
    private static String actions(View root) {
        // Slot order 1, 2, 3 decides the order in the joined string; hidden buttons are skipped;
        // all three ids must exist under root, or the cast or visibility call fails.
        StringBuilder sb = new StringBuilder();
        for (int id : new int[] { R.id.btn_order_opt_1, R.id.btn_order_opt_2, R.id.btn_order_opt_3 }) {
            Button b = (Button) root.findViewById(id);
            if (b.getVisibility() == View.VISIBLE) {
                sb.append(sb.length() > 0 ? "|" : "").append(b.getText());
            }
        }
        return sb.toString();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Buttons are TextViews too, so their texts are gathered along with labels.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // Walks depth first, so texts come in child order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static String text(View root, int id) {
        // The view must exist under root and be a TextView; otherwise the cast or the call fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String summary(Activity a, int id) {
        // Uses the same money-text reading as the cart tests, so both compare totals the same way.
        return CartJobsTest.summary(a, id);
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idling after the tap runs the work the click handler posted before the caller reads its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
