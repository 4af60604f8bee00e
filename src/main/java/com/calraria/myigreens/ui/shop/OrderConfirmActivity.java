/*
 * Shows an order confirmation screen for cart items or a request passed in from elsewhere, loads
 * the server-computed prices for the current address, courier and coupon, and then creates and
 * pays for the order. A ConfirmOrderData from the launching Intent is sent to API.confirmOrder,
 * and fillData renders each response. fillData also stores the server's address and courier ids so
 * that later reloads send them again. Picking an address, coupon or courier in another activity
 * comes back through onActivityResult, which updates the matching id and reloads. Submitting
 * validates the form, calls API.createOrder, locks editing and hands the order to PayHelper, while
 * finish decides whether the order manager screen opens next.
 */
package com.calraria.myigreens.ui.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.event.shop.ShopCartEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.shop.CreateOrderResult;
import com.calraria.myigreens.json.shop.OrderConfirmResult;
import com.calraria.myigreens.model.address.ExpressCompany;
import com.calraria.myigreens.model.address.ShippingAddress;
import com.calraria.myigreens.model.shop.CartItem;
import com.calraria.myigreens.model.shop.ConfirmOrderData;
import com.calraria.myigreens.model.shop.MakeOrderInfo;
import com.calraria.myigreens.model.shop.OrderConfirmAddress;
import com.calraria.myigreens.model.shop.OrderConfirmSummary;
import com.calraria.myigreens.model.shop.OrderGoods;
import com.calraria.myigreens.model.shop.ShopCoupon;
import com.calraria.myigreens.pay.PayHelper;
import com.calraria.myigreens.pay.PaymentManager;
import com.calraria.myigreens.ui.address.AddressListActivity;
import com.calraria.myigreens.ui.address.ExpressCompanyActivity;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.shop.adapter.OrderConfirmGoodsAdaper;
import com.calraria.myigreens.utils.MoneyUtils;
import com.calraria.myigreens.utils.StringUtils;
import com.calraria.myigreens.widget.AcceptAddressLayout;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.RigidListView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderConfirmActivity extends BaseNavActivity implements View.OnClickListener {

    /**
     * Intent extra keys. The data extra is required; the result extra is optional and lets the
     * screen render without a first network call.
     */
    private static final String EXTRA_CONFIRM_DATA = "extra_confirm_data";
    private static final String EXTRA_CONFIRM_RESULT = "extra_confirm_result";

    /**
     * One request object is reused for every reload. makeOrderConfirmLoad overwrites its address,
     * courier, coupon and score-exchange fields each time, and submit later reads its cart ids,
     * product id and quantity.
     */
    private ConfirmOrderData mConfirmOrderData;
    private List<OrderGoods> mConfirmGoods;
    /**
     * Copied once from the request in onCreate. It decides whether the points row is shown and is
     * sent with both the reload and the created order.
     */
    private boolean isScoreExchange;

    /**
     * These stay null until a server response or a picker result fills them, and
     * makeOrderConfirmLoad sends them as they stand. mShopCouponId is set only by the coupon
     * picker, never by fillData.
     */
    private Long mShippingAddressId = null;
    private Long mExpressCompanyId = null;
    private Long mShopCouponId = null;

    /**
     * Shared callback for every confirm load. It closes the progress dialog that
     * makeOrderConfirmLoad opened in onRequestFinish, and it offers a retry on any failed or
     * unsuccessful result.
     */
    private final ResultCallback<OrderConfirmResult> mConfirmOrderResult = new ResultCallback<OrderConfirmResult>() {

        @Override
        protected void onRequestFinish(OrderConfirmResult result, Object reqId) {
            getDialogHelper().dismissProgressDialog();
        }

        @Override
        public void onResult(OrderConfirmResult result, Object reqId) {
            // A non-null result that reports failure is handled the same way as a network error.
            if (result != null && result.isSuccess()) {
                fillData(result);
            } else {
                onLoadError();
            }
        }

        @Override
        public void onFailure(IOException e, Object reqId) {
            onLoadError();
        }

    };

    /**
     * Latest server summary. It stays null until the first fillData, and both the coupon button
     * and submit check for that.
     */
    private OrderConfirmSummary mOrder;

    private AcceptAddressLayout mAalGoodsAcceptAddress;
    private RigidListView mRlvOrderProductsListview;

    /**
     * A single adapter instance is reused; fillData swaps its data and sets it on the list again
     * on each reload.
     */
    private OrderConfirmGoodsAdaper mConfirmGoodsAdapter = new OrderConfirmGoodsAdaper();
    private TextView mTvCoupon;
    private TextView mTvExpress;
    private EditText mEdRemarks;
    private CheckBox mCbAnonymousBuy;
    private CheckBox mCbInvoiceMust;
    private EditText mEdInvoiceCompany;
    private AcceptAddressLayout mAalInvoiceAcceptAddress;
    private View mInvoiceRoot;
    private TextView mTvGoodsQuantity;
    private TextView mTvGoodsTotalPrice;
    private TextView mTvExpressFee;
    private TextView mTvOrderTotalMoney;
    private TextView mTvOrderTotalPayMoney;
    private TextView mTvOrderTotalDiscountPrice;
    private View mTvScorePointRoot;
    private TextView mTvScorePoint;
    private Button mBtnCreateOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Both extras are read through instanceof checks, so a missing or wrong-typed extra
        // becomes null instead of throwing a ClassCastException.
        final Object ex = intent.getSerializableExtra(EXTRA_CONFIRM_DATA);
        if (ex instanceof ConfirmOrderData) {
            mConfirmOrderData = (ConfirmOrderData) ex;
        }
        OrderConfirmResult preResult = null;
        final Object cex = intent.getSerializableExtra(EXTRA_CONFIRM_RESULT);
        if (cex instanceof OrderConfirmResult) {
            preResult = (OrderConfirmResult) cex;
        }

        // With no request data there is nothing to confirm, so the activity closes before any
        // layout is set.
        if (mConfirmOrderData == null) {
            finish();
        } else {

            isScoreExchange = mConfirmOrderData.isIsScoreExchange();

            setContentView(R.layout.activity_order_confirm);

            initView();

            // Runs once here so the invoice section matches the checkbox's initial state; the
            // checkbox listener keeps it in sync after that.
            syncInvoiceStatus();

            // The logged-in member id must be on the request before the first confirm load goes
            // out.
            mConfirmOrderData.setMemberId(getLoginUserId());

            // A prefetched result passed through start(context, req, pre) is rendered directly and
            // skips the first network call. Later reloads still go to the network.
            if (preResult == null) {
                makeOrderConfirmLoad();
            } else {
                fillData(preResult);
            }

        }
    }

    @Override
    protected void initNavigation(final NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
        nav.setTitle("确认订单");
    }

    @Override
    public void onNavigationItemClick(final View v, final NavigationBar.NavItem item, final NavigationBar nav) {
        if (item.getId() == NavItems.back.getId()) {
            finish();
        }

    }

    private void initView() {
        this.findViewById(R.id.btn_coupon_item).setOnClickListener(this);
        this.findViewById(R.id.btn_express_item).setOnClickListener(this);
        mAalGoodsAcceptAddress = (AcceptAddressLayout) this
                .findViewById(R.id.aal_goods_accept_address);
        // Both address layouts share one listener. It records which layout asked, so the picked
        // address is applied to that layout.
        mAalGoodsAcceptAddress.setOnSwitchAddressListener(mOnSwitchAddressListener);
        mRlvOrderProductsListview = (RigidListView) this
                .findViewById(R.id.rlv_order_products_listview);
        mRlvOrderProductsListview.setItemSelector(android.R.color.transparent);

        mTvCoupon = (TextView) findViewById(R.id.tv_coupon);
        mTvExpress = (TextView) findViewById(R.id.tv_express);
        mEdRemarks = (EditText) findViewById(R.id.ed_remarks);
        mCbAnonymousBuy = (CheckBox) findViewById(R.id.cb_anonymous_buy);
        mCbInvoiceMust = (CheckBox) findViewById(R.id.cb_invoice_must);
        mCbInvoiceMust.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                syncInvoiceStatus();
            }
        });
        mEdInvoiceCompany = (EditText) findViewById(R.id.ed_invoice_company);
        mAalInvoiceAcceptAddress = (AcceptAddressLayout) this
                .findViewById(R.id.aal_invoice_accept_address);
        mAalInvoiceAcceptAddress.setOnSwitchAddressListener(mOnSwitchAddressListener);

        mInvoiceRoot = this.findViewById(R.id.invoice_root);
        mTvGoodsQuantity = (TextView) findViewById(R.id.tv_goods_quantity);
        mTvGoodsTotalPrice = (TextView) findViewById(R.id.tv_goods_total_price);
        mTvExpressFee = (TextView) findViewById(R.id.tv_express_fee);
        mTvScorePointRoot = this.findViewById(R.id.tv_score_point_root);
        mTvScorePoint = (TextView) findViewById(R.id.tv_score_point);
        mTvOrderTotalMoney = (TextView) findViewById(R.id.tv_order_total_money_1);
        mTvOrderTotalPayMoney = (TextView) findViewById(R.id.tv_order_total_pay_money);
        mTvOrderTotalDiscountPrice = (TextView) findViewById(R.id.tv_order_discount_price);
        mTvOrderTotalDiscountTitle = (TextView) findViewById(R.id.tv_order_discount_price_title);
        mBtnCreateOrder = (Button) findViewById(R.id.btn_create_order);
        mBtnCreateOrder.setOnClickListener(this);
    }

    /**
     * Shows the invoice title and address section only while the invoice checkbox is checked.
     */
    private void syncInvoiceStatus() {
        if (mCbInvoiceMust.isChecked()) {
            mInvoiceRoot.setVisibility(View.VISIBLE);
        } else {
            mInvoiceRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the current selections into the shared request before each call so the server prices
     * the order with them. For example, after the user picks a coupon, mShopCouponId is set first
     * and then sent here. mConfirmOrderResult dismisses the progress dialog shown here.
     */
    private void makeOrderConfirmLoad() {
        getDialogHelper().showProgressDialog();

        mConfirmOrderData.setAddressId(mShippingAddressId);
        mConfirmOrderData.setExpressId(mExpressCompanyId);
        mConfirmOrderData.setCouponId(mShopCouponId);
        mConfirmOrderData.setScoreExchange(isScoreExchange);

        API.confirmOrder(mConfirmOrderData).enqueue(mConfirmOrderResult);
    }

    /**
     * Cancel closes the screen and OK calls makeOrderConfirmLoad again, so the user can retry for
     * as long as loading keeps failing.
     */
    private void onLoadError() {
        new AlertDialog.Builder(getBaseActivity()).setMessage("加载失败，是否要重试?")
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        OrderConfirmActivity.this.finish();
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        makeOrderConfirmLoad();
                    }
                }).show();
    }

    /**
     * Renders one confirm response and keeps the ids it returns. Because the address and courier
     * ids are stored, the next reload still sends them, for example after a coupon change.
     */
    private void fillData(final OrderConfirmResult result) {
        final OrderConfirmSummary order = result.getOrder();
        mOrder = order;
        final OrderConfirmAddress address = result.getReceiptAddress();
        // A response without a receipt address clears the stored shipping id.
        mShippingAddressId = address == null ? null : Long.valueOf(address.getAddressId());
        mExpressCompanyId = order.getExpressId(null);

        mAalGoodsAcceptAddress.setAddress(address);

        mConfirmGoods = result.getGoodsList();
        mConfirmGoodsAdapter.setData(mConfirmGoods, true);
        mRlvOrderProductsListview.setAdapter(mConfirmGoodsAdapter);

        mTvCoupon.setText(order.getCouponTitle());
        mTvExpress.setText(order.getExpressName());

        // The points total is shown only for score-exchange orders.
        if (isScoreExchange) {
            mTvScorePointRoot.setVisibility(View.VISIBLE);
            mTvScorePoint.setText(String.valueOf(order.getTotalPoint()));
        } else {
            mTvScorePointRoot.setVisibility(View.GONE);
        }

        // The invoice address defaults to the shipping address only while the invoice layout has
        // none, so an invoice address the user picked survives reloads.
        if (mAalInvoiceAcceptAddress.getAddressId() == null) {
            mAalInvoiceAcceptAddress.setAddress(address);
        }
        mTvGoodsQuantity.setText(String.format("共%s件商品", order.getQuantity()));
        MoneyUtils.fillPrice(order.getOrderPrice(), mTvGoodsTotalPrice, true);
        MoneyUtils.fillPrice(order.getExpressPrice(), mTvExpressFee, true);
        MoneyUtils.fillPrice(order.getTotalPrice(), mTvOrderTotalMoney, true);
        // The order total and the amount to pay both show the same total price.
        MoneyUtils.fillPrice(order.getTotalPrice(), mTvOrderTotalPayMoney, true);
        // The discount amount and its title are hidden when the discount is zero or negative.
        if (order.getDiscountPrice() > 0) {
            MoneyUtils.fillPrice(order.getDiscountPrice(), mTvOrderTotalDiscountPrice, true);
            mTvOrderTotalDiscountPrice.setVisibility(View.VISIBLE);
            mTvOrderTotalDiscountTitle.setVisibility(View.VISIBLE);
        } else {
            mTvOrderTotalDiscountPrice.setVisibility(View.GONE);
            mTvOrderTotalDiscountTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a cart-based request from cart items and always marks it as not a score exchange. For
     * example, items with cart ids 5 and 9 give the ids {5, 9}, and an empty list gives an empty
     * array.
     */
    public static void start(final Context context, final ArrayList<CartItem> items) {
        final long ids[] = new long[items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = items.get(i).getCartId();
        }
        final ConfirmOrderData req = new ConfirmOrderData(ids);
        req.setScoreExchange(false);
        start(context, req);
    }

    public static void start(final Context context, final ConfirmOrderData req) {
        start(context, req, null);
    }

    /**
     * A non-null pre is added as a second extra, and onCreate renders it instead of loading.
     */
    public static void start(final Context context, final ConfirmOrderData req,
            final OrderConfirmResult pre) {

        final Intent intent = new Intent(context, OrderConfirmActivity.class);
        intent.putExtra(EXTRA_CONFIRM_DATA, req);
        if (pre != null) {
            intent.putExtra(EXTRA_CONFIRM_RESULT, pre);
        }
        context.startActivity(intent);
    }

    /**
     * Distinct request codes that onActivityResult uses to tell the three pickers' results apart.
     */
    private final int req_select_address = 10086;
    private final int req_select_coupon = 10087;
    private final int req_select_express = 10088;

    /**
     * Set just before the address picker opens, to record whether its result belongs to the
     * shipping address layout or the invoice address layout.
     */
    private AcceptAddressLayout mLastAcceptAddressLayout;

    private AcceptAddressLayout.OnSwitchAddressListener mOnSwitchAddressListener = new AcceptAddressLayout.OnSwitchAddressListener() {

        @Override
        public void onRequestSwitchAddress(final AcceptAddressLayout aal) {
            // Once the order exists the address can no longer change, so the picker is not opened.
            if (checkOrderLocked()) {
                return;
            }
            mLastAcceptAddressLayout = aal;
            AddressListActivity.startForResult(getBaseActivity(), req_select_address);
        }
    };

    /**
     * mOrderCreated is set once an order is created and blocks later edits through
     * checkOrderLocked. doPayment creates mPayHelper lazily.
     */
    private boolean mOrderCreated;
    private PayHelper mPayHelper;

    /**
     * Returns true and shows a toast when the order already exists; every caller returns early on
     * true.
     */
    private boolean checkOrderLocked() {
        if (mOrderCreated) {
            toast("订单创建后不能修改");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_coupon_item:
                if (checkOrderLocked()) {
                    return;
                }
                // The coupon picker gets the current goods price, or 0 if the first response has
                // not arrived yet.
                ShopCouponActivity.startForSelect(this, mOrder == null ? 0 : mOrder.getOrderPrice(),
                        req_select_coupon);
                break;
            case R.id.btn_express_item:
                if (checkOrderLocked()) {
                    return;
                }
                // The courier picker requires a shipping address and is given mShippingAddressId,
                // the id stored from the server or from the picker.
                if (mAalGoodsAcceptAddress.getAddressId() == null) {
                    toast("请先选择收货地址");
                    return;
                }
                ExpressCompanyActivity.startForSelect(this, mShippingAddressId, req_select_express);
                break;
            case R.id.btn_create_order:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // PayHelper sees each result first once it exists. When it returns true the result was its
        // own, and the picker cases are skipped.
        if (mPayHelper != null) {
            if (mPayHelper.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }

        switch (requestCode) {
            case req_select_address:
                if (resultCode == RESULT_OK && data != null) {
                    final ShippingAddress targetAddress = fetchExtra(data,
                            AddressListActivity.EXTRA_SHIPPING_ADDRESS);
                    // A missing address in the result keeps the previous id. A shipping address
                    // also triggers a reload so prices reflect it; an invoice address is only shown.
                    final boolean isShipping = mLastAcceptAddressLayout == mAalGoodsAcceptAddress;
                    // Only a shipping pick updates the stored id; an invoice pick or an empty
                    // result keeps the previous id.
                    mShippingAddressId = targetAddress == null || !isShipping ? mShippingAddressId : targetAddress
                            .getAddressId(null);
                    // If mLastAcceptAddressLayout is null, no layout asked for the picker, so the
                    // result is dropped.
                    if (targetAddress != null && mLastAcceptAddressLayout != null) {
                        mLastAcceptAddressLayout.setAddress(targetAddress);
                        if (isShipping) {
                            makeOrderConfirmLoad();
                        }
                    }
                }
                break;
            case req_select_coupon:
                if (resultCode == RESULT_OK && data != null) {
                    final ShopCoupon targetCoupon = fetchExtra(data, ShopCouponActivity.EXTRA_SHOP_COUPON);
                    // A cancelled or empty pick keeps the previous coupon and triggers no reload.
                    if (targetCoupon != null) {
                        mShopCouponId = targetCoupon.getId();
                        makeOrderConfirmLoad();
                    }
                }
                break;
            case req_select_express:
                if (resultCode == RESULT_OK && data != null) {
                    final ExpressCompany company = fetchExtra(data, ExpressCompanyActivity.EXTRA_EXPRESS_COMPANY);
                    if (company != null) {
                        // The new courier id is stored before the reload so the reload sends it.
                        mExpressCompanyId = company.getExpressId(null);
                        makeOrderConfirmLoad();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Disables the free-text inputs and checkboxes once the order exists. Address, coupon and
     * courier changes are blocked separately by checkOrderLocked.
     */
    private void lockEdit() {
        mEdRemarks.setEnabled(false);
        mCbAnonymousBuy.setEnabled(false);
        mCbInvoiceMust.setEnabled(false);
        mEdInvoiceCompany.setEnabled(false);
    }

    /**
     * Once an order exists, the button only retries payment for mOrderId, so a failed payment
     * never creates a second order. Otherwise the form is checked in a fixed order, and the first
     * check that fails shows a toast and stops.
     */
    private void submit() {
        if (mOrderCratedAndWaitPayment) {
            doPayment();
        } else {
            if (mOrder == null) {
                toast("订单信息错误，请刷新");
                return;
            }
            mOrder.getCartIds();
            // The address id is read from the shipping layout, not from mShippingAddressId.
            final Long addressId = mAalGoodsAcceptAddress.getAddressId();
            if (addressId == null) {
                toast("请选择收件地址");
                return;
            }
            if (mExpressCompanyId == null) {
                toast("请选择快递");
                return;
            }
            final boolean isAnonymous = mCbAnonymousBuy.isChecked();
            final boolean isNeedInvoice = mCbInvoiceMust.isChecked();
            final String invoiceTitle = StringUtils.safeString(mEdInvoiceCompany, true);
            final Long invoiceAddressId = mAalInvoiceAcceptAddress.getAddressId();
            final String remark = StringUtils.safeString(mEdRemarks, true);
            // The invoice checks apply only when the invoice box is checked. Under the
            // 200-character limit a 201-character title is rejected and a 200-character one
            // passes.
            if (isNeedInvoice) {
                if (StringUtils.isEmpty(invoiceTitle)) {
                    toast("请填写发票台头");
                    return;
                }
                if (invoiceTitle.length() > 200) {
                    toast("发票台头最长200字符");
                    return;
                }
                if (invoiceAddressId == null) {
                    toast("请选择发票收件地址");
                    return;
                }
            }
            // A null remark skips the length check.
            if (remark != null && remark.length() > 200) {
                toast("备注最长200字符");
                return;
            }
            final MakeOrderInfo order = new MakeOrderInfo();
            order.setScoreExchange(isScoreExchange);
            order.setShippingId(mExpressCompanyId);
            order.setAddressId(addressId);
            order.setRemark(remark);
            order.setPaymentId(0);
            order.setMemberId(getLoginUserId());
            order.setBonusId(mShopCouponId);
            // Cart ids, product id and quantity come from the launching request, not from the
            // server summary.
            order.setCartIds(mConfirmOrderData.getCartIds());
            order.setProductId(mConfirmOrderData.getProductId());
            order.setQuantity(mConfirmOrderData.getQuantity());
            order.setAnonymous(isAnonymous);
            // The invoice title is sent only when an invoice was requested; otherwise the field is
            // null.
            order.setReceiptName(isNeedInvoice ? invoiceTitle : null);

            getDialogHelper().showProgressDialog();
            API.createOrder(getLoginUserId(), order).enqueue(order,
                    new ResultCallback<CreateOrderResult>() {

                        @Override
                        protected void onRequestFinish(final CreateOrderResult result,
                                final Object reqId) {
                            getDialogHelper().dismissProgressDialog();
                        }

                        @Override
                        public void onResult(final CreateOrderResult result, final Object reqId) {
                            if (result != null && result.isSuccess()) {
                                // mOrderCratedAndWaitPayment sends the next submit to doPayment,
                                // and mOrderCreated blocks edits. mViewOrderManagerOnFinish makes
                                // any later finish open the order manager.
                                mOrderCratedAndWaitPayment = true;
                                mOrderId = result.getOrderId();
                                mOrderCreated = true;
                                mViewOrderManagerOnFinish = true;
                                lockEdit();

                                final long[] shopItemIds = mConfirmOrderData.getCartIds();
                                // A request with a null or empty cart id array posts no cart
                                // event.
                                if (shopItemIds != null && shopItemIds.length > 0) {
                                    // 使用购物车创建
                                    new ShopCartEvent(shopItemIds, ShopCartEvent.COMMAND_GOODS_MOVE_TO_ORDER).post();
                                }

                                // The total from the last confirm response decides the next step:
                                // zero or less skips PayHelper and goes straight to onPaySuccess.
                                if (mOrder.getTotalPrice() <= 0) {
                                    onPaySuccess();
                                } else {
                                    doPayment();
                                }

                            } else {
                                toastInvalideResult(getBaseActivity());
                            }
                        }

                        @Override
                        public void onFailure(final IOException e, final Object reqId) {
                            toastInvalideResult(getBaseActivity());
                        }
                    });
        }
    }

    /**
     * Once an order exists, leaving the screen opens the order manager, for example after
     * onPayCancel. The pay helper is released before the activity finishes.
     */
    @Override
    public void finish() {
        if (mViewOrderManagerOnFinish) {
            OrderManagerActivity.start(this);
        }
        if (mPayHelper != null) {
            mPayHelper.release();
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so PayHelper can act when the user comes back to this screen.
        if (mPayHelper != null) {
            mPayHelper.onResume();
        }
    }

    /**
     * One PayHelper and one callback are reused across retries. The amount is the last confirmed
     * total, and mOrderId must already hold the id from a successful create.
     */
    private void doPayment() {
        if (mPayHelper == null) {
            mPayHelper = new PayHelper(this);
        }
        mPayHelper.requestPay(mOrderId, mOrder.getTotalPrice(), mConfirmGoods,
                getPaymentCallback());
    }

    private PaymentManager.PaymentCallback paymentCallback;
    /**
     * Holds the created order's id; it stays 0 until createOrder succeeds.
     */
    private long mOrderId;
    private TextView mTvOrderTotalDiscountTitle;
    private boolean mOrderCratedAndWaitPayment;
    private boolean mViewOrderManagerOnFinish;

    /**
     * Created once and cached, so every payment attempt reports to the same callback.
     */
    private PaymentManager.PaymentCallback getPaymentCallback() {
        if (paymentCallback == null) {
            paymentCallback = new PaymentManager.PaymentCallback() {

                @Override
                public void onPrepareStart(final PaymentManager manager) {
                    // The prepare start and finish callbacks show the progress dialog and then
                    // close it.
                    getDialogHelper().showProgressDialog();
                }

                @Override
                public void onPrepareFinish(final PaymentManager manager) {
                    getDialogHelper().dismissProgressDialog();
                }

                @Override
                public void onPayFinish(final PaymentManager manager, final boolean result,
                        final String tip) {
                    // A failed payment only shows a toast and keeps the screen open, so pressing
                    // the create button retries payment.
                    if (result) {
                        onPaySuccess();
                    } else {
                        toast("支付失败");
                    }
                }

                @Override
                public void onPayCancel() {
                    // Cancelling closes the screen, and because the order already exists, finish
                    // then opens the order manager.
                    finish();
                }
            };
        }
        return paymentCallback;
    }

    /**
     * The flag is cleared before finish so that finish does not open the order manager; the order
     * manager is then started here once, explicitly.
     */
    private void onPaySuccess() {
        toast("支付成功");
        mViewOrderManagerOnFinish = false;
        finish();
        Intent intent = new Intent(this, OrderManagerActivity.class);
        startActivity(intent);
    }
}
