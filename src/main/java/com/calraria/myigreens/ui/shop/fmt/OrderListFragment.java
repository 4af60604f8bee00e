/*
 * Shows the signed-in user's shop orders as a paged, refreshable list, filtered by the status each
 * subclass returns from getOrderStatus, where 0 or null means every status. The base list fragment
 * calls makeLoadReqeust to request a page and handlerParseData to append the parsed orders to the
 * list that GoodsOrderListAdapter displays. Button taps on a row reach mOnItemClickListener, which
 * starts the matching API call or screen. Successful calls patch the order in place, drop it when
 * it no longer fits the filter, and tell the registered OnOrderStatusChangedListener. Results from
 * the order detail screen come back through onActivityResult and force a refresh.
 */
package com.calraria.myigreens.ui.shop.fmt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.event.shop.OrderStatusChangedEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.ResultHandler;
import com.calraria.myigreens.json.shop.OrderListResult;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.shop.ShopOrder;
import com.calraria.myigreens.ui.base.BaseNavFragment;
import com.calraria.myigreens.ui.base.CommonRefreshListFragment;
import com.calraria.myigreens.ui.base.EventBus;
import com.calraria.myigreens.ui.msg.ChatActivity;
import com.calraria.myigreens.ui.shop.LogisticsDetailActivity;
import com.calraria.myigreens.ui.shop.OrderDetailActivity;
import com.calraria.myigreens.ui.shop.ShopCartActivity;
import com.calraria.myigreens.ui.shop.adapter.GoodsOrderListAdapter;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 订单列表
 */
public abstract class OrderListFragment extends CommonRefreshListFragment<ShopOrder> implements BaseNavFragment.IgnoreNavigationInit {

    /**
     * Callback for a host that holds several order lists: onOrderStatusChanged reports a status
     * returned from the detail screen, and onRequestShowAll asks the host to switch to the
     * all-orders list once an order leaves this list's filter.
     */
    public interface OnOrderStatusChangedListener {
        void onOrderStatusChanged(OrderListFragment sender, ShopOrder changedOrder, int newStatus);
        void onRequestShowAll(OrderListFragment sender);
    }

    private OnOrderStatusChangedListener mOrderStatusChangedListener;

    /**
     * Order whose row was last acted on; handlerOrderDetailResult passes it to the listener,
     * because only the new status is read from the detail screen's result.
     */
    private ShopOrder mLastOpeartOrder;

    /**
     * Shared with the adapter by reference: removeOrder edits this list, and the
     * notifyDataSetChanged call that follows updates the rows.
     */
    private List<ShopOrder> mOrderData = new ArrayList<>();
    private GoodsOrderListAdapter mOrderAdapter = new GoodsOrderListAdapter(mOrderData);

    /**
     * Request code that onActivityResult matches to send detail-screen results to
     * handlerOrderDetailResult.
     */
    private final int req_code_order_detail = 10086;

    /**
     * Tracks paging: makeLoadReqeust asks it for the page number of a refresh or load-more, and
     * handlerParseData reports each parsed result back to it.
     */
    private PageLoadRecord pageLoadRecord = new PageLoadRecord();

    /**
     * Status filter sent with the list request and used by isAcceptOrder; null or 0 keeps orders
     * of any status.
     */
    protected abstract Integer getOrderStatus();

    private GoodsOrderListAdapter.OnOrderTimeoutListener onOrderTimeoutListener = new GoodsOrderListAdapter.OnOrderTimeoutListener() {

        // The row is marked cancelled with status 6 and redrawn before the cancel request is sent,
        // so the change shows at once; the callback then toasts and refreshes the whole list
        // whether or not the request succeeded.
        @Override
        public void onOrderTimeout(int position, final ShopOrder order) {
            order.setOrderStatus(6);
            order.setStatusName("订单取消");
            mOrderAdapter.notifyDataSetChanged();
            request(API.cancelOrder(optLoginUserId(), order.getOrderId())).doRequest(order, new ResultHandler.Callback() {
                @Override
                public boolean onResult(boolean success, Object reqId) {
                    toast("您有一个订单过期了");
                    getDataLoadControler().startRefresh();
                    return true;
                }
            });
        }
    };

    private InnerBaseAdapter.OnItemClickListener mOnItemClickListener = new InnerBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(InnerBaseAdapter<?> sender, View view, final int position, int action) {

            // When the login check returns true, the tap is dropped and no action runs.
            if (UserSessionManager.checkIfNeedLogin(getActivity())) {
                return;
            }

            // The item is read from the sending adapter and type-checked, so a non-order item is
            // ignored.
            Object oItem = sender.getItem(position);
            if (oItem instanceof ShopOrder) {
                ShopOrder item = (ShopOrder) oItem;
                // Saved before any action so that a later detail-screen result can be tied back to
                // this order.
                mLastOpeartOrder = item;
                // Action -1 (a tap on the row) and ACTION_PAY_NOW both open the detail screen.
                switch (action) {
                    case -1:
                        OrderDetailActivity.startForResult(OrderListFragment.this, item, req_code_order_detail);
                        break;

                    case GoodsOrderListAdapter.ACTION_BUY_AGAIN:
                        buyAgain(item);
                        break;

                    case GoodsOrderListAdapter.ACTION_DELETE_ORDER:
                        deleteOrder(item);
                        break;

                    case GoodsOrderListAdapter.ACTION_CANCEL_ORDER:
                        cancelOrder(item);
                        break;

                    case GoodsOrderListAdapter.ACTION_PAY_NOW:
                        OrderDetailActivity.startForResult(OrderListFragment.this, item, req_code_order_detail);
                        break;

                    case GoodsOrderListAdapter.ACTION_NOTIFY_SEND_GOODS:
                        notifySendGoods(item);
                        break;

                    case GoodsOrderListAdapter.ACTION_CONFIRM_RECEIVED:
                        confirmReceivedOrder(item);
                        break;

                    case GoodsOrderListAdapter.ACTION_CONTACT_CUSTOMER_SERVICE:
                        ChatActivity.start(getContext(), item.getOrderId());
                        break;

                    case GoodsOrderListAdapter.ACTION_VIEW_LOGISTICS:
                        LogisticsDetailActivity.start(getActivity(), item.getOrderId());
                        break;
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fmt_common_refresh_listview;
    }

    @Override
    protected void onViewCreated(Bundle savedState, ListView listView) {
        addOffsetTopHeader(listView);

        mOrderAdapter.setOnItemClickListener(mOnItemClickListener);
        mOrderAdapter.setOnOrderTimeoutListener(onOrderTimeoutListener);
    }

    @Override
    protected void initNavigation(NavigationBar navigationBar) {

    }

    @Override
    public void onNavigationClick(View sender, NavigationBar.NavItem item, NavigationBar navBar) {

    }

    /**
     * Builds a ResultHandler bound to this fragment's context and dialog helper for the given
     * request; the action methods chain doRequest onto it.
     */
    private ResultHandler request(RequestEntity req) {
        return ResultHandler.create(getContext(), getDialogHelper()).requestEntity(req);
    }

    /**
     * 再次购买
     * @param order
     */
    private void buyAgain(ShopOrder order) {
        // The cart screen opens only on success; on failure nothing more happens here.
        request(API.buyAgain(optLoginUserId(), order.getOrderId())).doRequest(new ResultHandler.Callback() {
            @Override
            public boolean onResult(boolean success, Object reqId) {
                if (success) {
                    ShopCartActivity.start(getActivity());
                }
                return false;
            }
        });
    }

    /**
     * 提醒发货
     * @param order
     */
    private void notifySendGoods(ShopOrder order) {
        request(API.remindShipment(optLoginUserId(), order.getOrderId())).doRequest(new ResultHandler.Callback() {
            @Override
            public boolean onResult(boolean success, Object reqId) {
                if (success) {
                    toast("提醒成功");
                }
                return false;
            }
        });
    }

    /**
     * The order is handed to doRequest and read back as reqId in the callback; the instanceof
     * check skips the update if anything else comes back. On success the row is always removed,
     * whatever the filter.
     */
    private void deleteOrder(final ShopOrder order) {
        ResultHandler.create(getContext(), getDialogHelper())
                .requestEntity(API.delOrder(optLoginUserId(), order.getOrderId()))
                .doRequest(order, new ResultHandler.Callback() {
                    @Override
                    public boolean onResult(boolean success, Object reqId) {
                        if (success) {
                            if (reqId instanceof ShopOrder) {
                                ShopOrder reqOrder = (ShopOrder) reqId;
                                removeOrder(reqOrder);
                                mOrderAdapter.notifyDataSetChanged();
                                toast("删除成功");
                            }
                        }
                        return false;
                    }
                });
    }

    private void cancelOrder(final ShopOrder order) {
        ResultHandler.create(getContext(), getDialogHelper())
                .requestEntity(API.cancelOrder(optLoginUserId(), order.getOrderId()))
                .doRequest(order, new ResultHandler.Callback() {
                    @Override
                    public boolean onResult(boolean success, Object reqId) {
                        if (success) {
                            if (reqId instanceof ShopOrder) {
                                ShopOrder reqOrder = (ShopOrder) reqId;
                                // The cancelled order is patched in place to status 6. If this
                                // list's filter no longer accepts it (for example, filter 1
                                // against status 6), it is removed and the host is asked to show
                                // all orders. The all-orders list, with filter 0, keeps the row
                                // with its new status.
                                reqOrder.setStatusName("已取消");
                                reqOrder.setOrderStatus(6);
                                if (!isAcceptOrder(reqOrder)) {
                                    removeOrder(reqOrder);
                                    notifyShowAll();
                                }
                                mOrderAdapter.notifyDataSetChanged();
                                toast("取消成功");
                            }
                        }
                        return false;
                    }
                });
    }

    private void confirmReceivedOrder(final ShopOrder order) {
        ResultHandler.create(getContext(), getDialogHelper())
                .requestEntity(API.confirmOrderRecieved(optLoginUserId(), order.getOrderId()))
                .doRequest(order, new ResultHandler.Callback() {
                    @Override
                    public boolean onResult(boolean success, Object reqId) {
                        if (success) {
                            if (reqId instanceof ShopOrder) {
                                ShopOrder reqOrder = (ShopOrder) reqId;
                                // Same flow as cancelOrder, but with status 5. On a status-2 list
                                // the order fails the filter, so the host is asked to show all
                                // orders and the row is removed; on the all-orders list the row
                                // stays, marked complete.
                                reqOrder.setStatusName("完成");
                                reqOrder.setOrderStatus(5);

                                if (!isAcceptOrder(reqOrder)) {
                                    notifyShowAll();
                                    removeOrder(reqOrder);
                                }
                                mOrderAdapter.notifyDataSetChanged();
                                toast("确认成功");
                            }
                        }
                        return false;
                    }
                });
    }

    /**
     * Decides whether an order belongs in this list. For example, filter 3 with order status 5
     * gives false, while filter 0 or null gives true for any status.
     */
    private boolean isAcceptOrder(ShopOrder order) {

        Integer filterStatus = getOrderStatus();
        boolean accept = false;

        if (null == filterStatus || filterStatus.equals(0)) {
            accept = true;
        } else {
            if (filterStatus.equals(order.getOrderStatus())) {
                accept = true;
            }
        }

        return accept;
    }

    /**
     * Removes only the first entry with a matching order id, then stops; the break also keeps the
     * loop from reading past the shortened list. With no match the list is left unchanged.
     */
    private void removeOrder(ShopOrder order) {
        int size = mOrderData.size();
        for (int i=0; i<size; i++) {
            ShopOrder s = mOrderData.get(i);
            if (s.getOrderId() == order.getOrderId()) {
                mOrderData.remove(i);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        switch (requestCode) {
            case req_code_order_detail:
                handlerOrderDetailResult(resultCode, data);
                break;
        }
    }

    private void handlerOrderDetailResult(int resultCode, Intent data) {
        // Only RESULT_OK with a non-null status from the detail screen counts; the list is then
        // force-refreshed and the listener gets the last operated order together with that status.
        if (resultCode == Activity.RESULT_OK) {
            Integer status = OrderDetailActivity.getOrderResultStatus(data);
            if (status != null) {
                getDataLoadControler().startRefresh(true);
                if (mOrderStatusChangedListener != null) {
                    mOrderStatusChangedListener.onOrderStatusChanged(this, mLastOpeartOrder, status);
                }
            }
        }
    }

    /**
     * 订单不再属于当前列表时，请求监听方切换到全部订单
     */
    private void notifyShowAll() {

        if (mOrderStatusChangedListener != null) {
            mOrderStatusChangedListener.onRequestShowAll(this);
        }
    }

    /**
     * Only one listener is held: setting another replaces it, and null turns the notifications
     * off.
     */
    public void setOrderStatusChangedListener(OnOrderStatusChangedListener l) {
        mOrderStatusChangedListener = l;
    }

    //刷新
    public void doRefresh() {
        getDataLoadControler().startRefresh(true);
    }

    @Override
    protected List<ShopOrder> onBindAdapter(ListView listView) {
        // The adapter is attached here, and mOrderData is returned as the list the base class
        // binds.
        listView.setAdapter(mOrderAdapter);
        return mOrderData;
    }

    @Override
    public RequestEntity makeLoadReqeust(Object reqFlag, int page, DataLoadControler.RequestType type) {

        UserSessionManager.checkIfNeedLogin(getActivity());

        // The page number comes from pageLoadRecord for this request type, and getOrderStatus
        // narrows the server query to this list's filter.
        return API.getOrder(optLoginUserId(),
                getOrderStatus(),
                pageLoadRecord.getPageByRequestType(type));
    }

    @Override
    public Object handlerParseData(List<ShopOrder> listData, String raw, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {

        // A failed parse or an unsuccessful result adds nothing to the list, but the result,
        // possibly null, still goes to pageLoadRecord so the paging state follows every load.
        OrderListResult result = Json.parse(raw, OrderListResult.class);

        if (result != null && result.isSuccess()) {
            List<ShopOrder> data = result.getList();
            if (data != null && !data.isEmpty()) {
                listData.addAll(data);
            }
        }

        pageLoadRecord.onLoadFinish(result, type);

        // Returns null; parsed rows reach the list only through listData.
        return null;
    }

    /**
     * The all-orders list: filter 0 accepts every status, and it reloads on each
     * OrderStatusChangedEvent, which greenrobot EventBus delivers on the main thread.
     */
    @EventBus
    public static class OrderAllFragment extends OrderListFragment {

        @Override
        protected Integer getOrderStatus() {
            return 0;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(OrderStatusChangedEvent event) {
            getDataLoadControler().startRefresh();
        }
    }

    /**
     * Lists filtered by statuses 1, 2 and 3; an order that an action here moves to another status
     * leaves the list through isAcceptOrder.
     */
    public static class OrderUnpayFragment extends OrderListFragment {

        @Override
        protected Integer getOrderStatus() {
            return 1;
        }
    }

    public static class OrderWaitDeliverFragment extends OrderListFragment {

        @Override
        protected Integer getOrderStatus() {
            return 2;
        }
    }

    public static class OrderWaitReceiptFragment extends OrderListFragment {

        @Override
        protected Integer getOrderStatus() {
            return 3;
        }
    }
}
