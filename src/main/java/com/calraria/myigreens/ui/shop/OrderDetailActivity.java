/*
 * Shows one shop order and offers the actions its status allows. onCreate reads the order id from
 * the launch intent and hides the content behind a progress dialog while refreshData loads the
 * order. On success, fillData fills the address, goods, prices and property lists, then
 * configOrderStatusButton relabels up to three option buttons and tags each with an action code.
 * onClick reads that tag and hands it to handlerActionButtonClick, which sends server requests
 * through ResultHandler; delete, cancel and confirm hand a new status back to the caller through
 * setResult. Payment uses a PayHelper created on first use, which is forwarded onActivityResult
 * and onResume and released in finish.
 */
package com.calraria.myigreens.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.ResultHandler;
import com.calraria.myigreens.json.shop.OrderDetailResult;
import com.calraria.myigreens.model.shop.OrderConfirmAddress;
import com.calraria.myigreens.model.shop.ShopOrder;
import com.calraria.myigreens.model.shop.ShopOrderDetail;
import com.calraria.myigreens.pay.PayHelper;
import com.calraria.myigreens.pay.PaymentManager;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.msg.ChatActivity;
import com.calraria.myigreens.ui.shop.adapter.OrderConfirmGoodsAdaper;
import com.calraria.myigreens.utils.MoneyUtils;
import com.calraria.myigreens.utils.Utils;
import com.calraria.myigreens.widget.AcceptAddressLayout;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.PropertyItem;
import com.calraria.myigreens.widget.PropertyListView;
import com.calraria.myigreens.widget.RigidListView;
import com.calraria.myigreens.widget.TimeCountdownTextView;

import java.io.IOException;

public class OrderDetailActivity extends BaseNavActivity implements
		View.OnClickListener, TimeCountdownTextView.TimerCallback {
	/**
	 * Only the static start helpers write this key, and onCreate reads it with a default of 0 when
	 * it is absent.
	 */
	private final static String EXTRA_SHOP_ORDER_ID = "EXTRA_SHOP_ORDER_ID";
	/**
	 * Key under which delete, cancel and confirm-received return the order's new status to the
	 * caller; getOrderResultStatus reads it back.
	 */
	public final static String EXTRA_SHOP_ORDER_NEW_STATUS = "EXTRA_SHOP_ORDER_NEW_STATUS";

	/**
	 * Action codes that bindBtn stores as button tags under R.id.btn; onClick treats any Integer
	 * tag as one of these codes and passes it to handlerActionButtonClick.
	 */
	public static final int ACTION_DELETE_ORDER = 2;
	public static final int ACTION_CANCEL_ORDER = 3;
	public static final int ACTION_PAY_NOW = 4;
	public static final int ACTION_CONFIRM_RECEIVED = 5;
	public static final int ACTION_NOTIFY_SEND_GOODS = 6;
	public static final int ACTION_VIEW_LOGISTICS = 7;
	public static final int ACTION_BUY_AGAIN = 8;

	private AcceptAddressLayout mAalGoodsAcceptAddress;
	private OrderConfirmGoodsAdaper mConfirmGoodsAdapter;
	private RigidListView mRlvOrderProductsListview;
	private PropertyListView mPorpert1;
	private PropertyListView mPorperty2;

	private View mVOrderSatusLayout;
	private TextView tvOrderStatusName;

	private Button btnOpt1;
	private Button btnOpt2;
	private Button btnOpt3;

	private TimeCountdownTextView tvOrderTimeCountdown;

	private TextView mTvOrderNumber;
	private TextView mTvGoodsQuantity;
	private TextView mTvGoodsTotalPrice;
	private TextView mTvExpressFee;
	private View mTvScorePointRoot;
	private TextView mTvScorePoint;

	private TextView mTvOrderTotalMoney;

	private PullToRefreshScrollView mPullToRefreshView;
	/**
	 * Null until the first successful load; the phone and copy branches of onClick check for this
	 * before using it.
	 */
	private ShopOrderDetail mOrder;
	private long mOrderId;
	/**
	 * Created by the first pay-now click, so onActivityResult, onResume and finish all null-check
	 * it.
	 */
	private PayHelper mPayHelper;

	/**
	 * Pull-down reload; refreshData's onRequestFinish calls onRefreshComplete, which ends the
	 * indicator whether the request succeeds or fails.
	 */
	private final PullToRefreshBase.OnRefreshListener<ScrollView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			mPullToRefreshView.setRefreshing();
			refreshData();
		}
	};

	public OrderDetailActivity() {
		super();
		// Created once, so each reload refills the same adapter through setData instead of
		// building a new one.
		this.mConfirmGoodsAdapter = new OrderConfirmGoodsAdaper();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra yields id 0, which is still sent to the server; if that load fails, the
		// activity closes.
		mOrderId = getIntent().getLongExtra(EXTRA_SHOP_ORDER_ID, 0);
		setContentView(R.layout.activity_order_detail);
		initView();

		// Kept invisible until onResult has filled every view, so a half-populated screen is never
		// shown.
		mPullToRefreshView.setVisibility(View.INVISIBLE);
		getDialogHelper().showProgressDialog();
		refreshData();
	}

	private void refreshData() {
		// onRequestFinish always clears the dialog and the refresh state. onResult routes a null
		// result, an unsuccessful result or a missing order to onFailure with a null exception.
		// That toasts and finishes, so a failed pull-to-refresh also closes the screen.
		API.getOrderInfo(getLoginUserId(), mOrderId).enqueue(
				new ResultCallback<OrderDetailResult>() {
					@Override
					protected void onRequestFinish(OrderDetailResult result,
							Object reqId) {
						getDialogHelper().dismissProgressDialog();
						mPullToRefreshView.onRefreshComplete();
					}

					@Override
					public void onResult(OrderDetailResult result, Object reqId) {
						if (result != null && result.isSuccess()) {
							ShopOrderDetail order = result.getOrder();
							if (order != null) {
								fillData(result.getOrder());
								// Made visible only after fillData has finished, matching the
								// INVISIBLE set in onCreate.
								mPullToRefreshView.setVisibility(View.VISIBLE);
								return;
							}
						}
						onFailure(null, reqId);
					}

					@Override
					public void onFailure(IOException e, Object reqId) {
						toast("订单加载失败");
						finish();
					}
				});
	}

	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.addFromLeft(NavItems.back);
		nav.setTitle("订单详情");
	}

	@Override
	public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if (item.getId() == NavItems.back.getId()) {
			finish();
		}
	}

	private void initView() {

		mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshView.setOnRefreshListener(mOnRefreshListener);

		btnOpt1 = (Button) findViewById(R.id.btn_order_opt_1);
		btnOpt2 = (Button) findViewById(R.id.btn_order_opt_2);
		btnOpt3 = (Button) findViewById(R.id.btn_order_opt_3);

		btnOpt1.setOnClickListener(this);
		btnOpt2.setOnClickListener(this);
		btnOpt3.setOnClickListener(this);

		findViewById(R.id.btn_online_service).setOnClickListener(this);
		findViewById(R.id.btn_tel_service).setOnClickListener(this);
		findViewById(R.id.btn_copy_order_number).setOnClickListener(this);

		mAalGoodsAcceptAddress = (AcceptAddressLayout) findViewById(R.id.aal_goods_accept_address);
		mAalGoodsAcceptAddress.hideEndArrow();

		mRlvOrderProductsListview = (RigidListView) findViewById(R.id.rlv_order_products_listview);
		mRlvOrderProductsListview
				.setItemSelector(android.R.color.transparent);

		mPorpert1 = (PropertyListView) findViewById(R.id.property_listview_1);
		mPorperty2 = (PropertyListView) findViewById(R.id.property_listview_2);

		tvOrderTimeCountdown = (TimeCountdownTextView) findViewById(R.id.tv_order_time_countdown);
		tvOrderTimeCountdown.setTimerCallback(this);

		mVOrderSatusLayout = findViewById(R.id.order_status_layout);
		tvOrderStatusName = (TextView) findViewById(R.id.tv_order_status_desc);

		mTvOrderNumber = (TextView) findViewById(R.id.tv_order_number);

		mTvGoodsQuantity = (TextView) findViewById(R.id.tv_goods_quantity);
		mTvGoodsTotalPrice = (TextView) findViewById(R.id.tv_goods_total_price);
		mTvExpressFee = (TextView) findViewById(R.id.tv_express_fee);
		mTvScorePointRoot = findViewById(R.id.tv_score_point_root);
		mTvScorePoint = (TextView) findViewById(R.id.tv_score_point);

		mTvOrderTotalMoney = (TextView) findViewById(R.id.tv_order_total_money_1);
	}

	/**
	 * Fires when the countdown shown for status 1 runs out. It cancels the order on the server and
	 * always shows the expired toast. It opens OrderManagerActivity only if the cancel succeeded,
	 * and it finishes either way.
	 */
	@Override
	public void onTimerDone(TimeCountdownTextView v) {
		request(API.cancelOrder(getLoginUserId(), mOrderId)).doRequest(
				new ResultHandler.Callback() {
					@Override
					public boolean onResult(boolean success, Object id) {
						toast("订单过期");
						if (success) {
							OrderManagerActivity.start(getBaseActivity());
						}
						finish();
						return true;
					}
				});
	}

	/**
	 * Runs on every successful load. The views are rebuilt from the order each time, and the
	 * status-dependent buttons are set last.
	 */
	private void fillData(ShopOrderDetail order) {
		mOrder = order;
		mTvOrderNumber.setText("订单号: " + order.getOrderNo());

		OrderConfirmAddress address = order.getReceiptAddress();

		mAalGoodsAcceptAddress.setAddress(address);

		mConfirmGoodsAdapter.setData(order.getGoodsList(), false);
		mRlvOrderProductsListview.setAdapter(mConfirmGoodsAdapter);

		// The quantity is inserted into the format; for example, 3 gives "共3件商品".
		mTvGoodsQuantity.setText(String.format("共%s件商品", order.getQuantity()));

		MoneyUtils.fillPrice(order.getOrderPrice(), mTvGoodsTotalPrice, true);
		MoneyUtils.fillPrice(order.getExpressPrice(), mTvExpressFee, true);

		MoneyUtils.fillPrice(order.getTotalPrice(), mTvOrderTotalMoney, true);

		// The points row is shown only for a positive total; zero or a negative value hides it.
		if (order.getTotalPoint() > 0) {
			mTvScorePointRoot.setVisibility(View.VISIBLE);
			mTvScorePoint.setText(String.valueOf(order.getTotalPoint()));
		} else {
			mTvScorePointRoot.setVisibility(View.GONE);
		}

		// 属性列表
		mPorpert1.setDefaultItemLayoutStyle(R.layout.item_property_order_detail);
		mPorperty2.setDefaultItemLayoutStyle(R.layout.item_property_order_detail);
		
		// Both lists are cleared before rows are added, so a pull-to-refresh does not duplicate
		// them.
		mPorpert1.removeAll();
		mPorperty2.removeAll();

		// mOrder and order are the same object here, because mOrder was assigned at the start of
		// fillData.
		add(mPorpert1, R.string.p_order_coupon).footInfo(
				notNull(mOrder.getCouponTitle())).footInfoColor(
				getResources().getColor(R.color.price));

		add(mPorpert1, R.string.p_order_remarks).footInfo(
				notNull(order.getRemarks()));
		add(mPorpert1, R.string.p_order_is_anonymous).footInfo(
				order.isAnonymous() ? "是" : "否");
		// The invoice row is optional, so the last row is either the invoice or the anonymity row;
		// the next line turns off the divider on whichever one is last.
		if (order.isNeedInvoice()) {
			add(mPorpert1, R.string.p_order_invoice_title).footInfo(
					notNull(order.getInvoiceTitle()));
		}
		mPorpert1.getPropertyItemLasted().divider(false);

		// The second list gets its logistics and pay-type rows only when isPayStatus is true;
		// otherwise it stays empty after removeAll.
		if (mOrder.isPayStatus()) {
			add(mPorperty2, R.string.p_order_logistics_company).footInfo(
					notNull(order.getExpressName()));
			add(mPorperty2, R.string.p_order_pay_type).footInfo(
					notNull(order.getPayTypeName()));
			mPorperty2.getPropertyItemLasted().divider(false);
		}

		configOrderStatusButton(mOrder);
	}

	private void configOrderStatusButton(ShopOrderDetail order) {
		// Both are hidden first and only status 1 shows them again, so a reload that changes the
		// status clears a countdown that was running.
		tvOrderTimeCountdown.setVisibility(View.GONE);
		mVOrderSatusLayout.setVisibility(View.GONE);
		switch (order.getOrderStatus()) {
		case 1:
			hideBtn(btnOpt1);
			bindBtn(btnOpt2, "取消订单", ACTION_CANCEL_ORDER);
			bindBtn(btnOpt3, "立即付款", ACTION_PAY_NOW);

			// The remaining time is paired with a System.nanoTime reference taken with it, so the
			// countdown can allow for time passed since the data arrived.
			tvOrderTimeCountdown.setTime(order.getTimeLeft(),
					order.getTimeLeftReferSystemNanoTime());
			tvOrderStatusName.setText("订单超时将自动取消,请尽快下单");
			tvOrderTimeCountdown.setVisibility(View.VISIBLE);
			mVOrderSatusLayout.setVisibility(View.VISIBLE);

			break;
		case 2:
			hideBtn(btnOpt1);
			hideBtn(btnOpt2);
			bindBtn(btnOpt3, "提醒发货", ACTION_NOTIFY_SEND_GOODS);
			tvOrderStatusName.setText("待发货");
			break;
		case 3:
			hideBtn(btnOpt1);
			bindBtn(btnOpt2, "查看物流", ACTION_VIEW_LOGISTICS);
			bindBtn(btnOpt3, "确认收货", ACTION_CONFIRM_RECEIVED);
			tvOrderStatusName.setText("待收货");
			break;
		case 5:
			bindBtn(btnOpt1, "删除订单", ACTION_DELETE_ORDER);
			bindBtn(btnOpt2, "再来一单", ACTION_BUY_AGAIN);
			hideBtn(btnOpt3);
			tvOrderStatusName.setText("订单完成");
			break;
		case 6:
			tvOrderStatusName.setText("交易结束");
			hideBtn(btnOpt1);
			hideBtn(btnOpt2);
			bindBtn(btnOpt3, "删除订单", ACTION_DELETE_ORDER);
			break;
		// Any other status, including 4, gets an error label and no option buttons.
		default:
			tvOrderStatusName.setText("订单状态错误");
			hideBtn(btnOpt1);
			hideBtn(btnOpt2);
			hideBtn(btnOpt3);
			break;
		}
	}

	/**
	 * The tag is what makes a button an action button in onClick; hideBtn leaves the old tag on
	 * the button but makes it gone.
	 */
	private void bindBtn(Button btn, String name, int action) {
		btn.setVisibility(View.VISIBLE);
		btn.setText(name);
		btn.setTag(R.id.btn, action);
	}

	private void hideBtn(Button btn) {
		btn.setVisibility(View.GONE);
	}

	private PropertyItem add(PropertyListView p, int titleResId) {
		return p.add(titleResId).arrowFlag(false);
	}

	private String notNull(String content) {
		// Null or empty text becomes "无", so every property row shows a value.
		return TextUtils.isEmpty(content) ? "无" : content;
	}

	private final static String EXTRA_ORDER_NEW_STATUS = "order_new_status";

	/**
	 * Started from the fragment, so the result comes back to the fragment's onActivityResult.
	 */
	public static void startForResult(Fragment fmt, ShopOrder order,
			int requestCode) {
		Intent intent = new Intent(fmt.getActivity(), OrderDetailActivity.class);
		// Only the id is passed; the detail screen always fetches the full order itself.
		intent.putExtra(EXTRA_SHOP_ORDER_ID, order.getOrderId());
		fmt.startActivityForResult(intent, requestCode);
	}

	public static void start(Activity act, ShopOrder order) {
		Intent intent = new Intent(act, OrderDetailActivity.class);
		intent.putExtra(EXTRA_SHOP_ORDER_ID, order.getOrderId());
		act.startActivity(intent);
	}

	/**
	 * Returns null when there is no data or no status extra; otherwise the stored int, for example
	 * 6 after a cancel, 5 after confirm-received or -30 after a delete.
	 */
	public static Integer getOrderResultStatus(Intent data) {
		return data != null && data.hasExtra(EXTRA_SHOP_ORDER_NEW_STATUS) ? Integer
				.valueOf(data.getIntExtra(EXTRA_SHOP_ORDER_NEW_STATUS, 0)) : null;
	}

	/**
	 * Each server action shows the dialog through ResultHandler. Only a successful result changes
	 * screens or the result; on failure the user stays here.
	 */
	public void handlerActionButtonClick(View btn, final int action) {
		switch (action) {
		case ACTION_BUY_AGAIN:
			request(API.buyAgain(getLoginUserId(), mOrderId)).doRequest(
					new ResultHandler.Callback() {
						@Override
						public boolean onResult(boolean success, Object id) {
							if (success) {
								ShopCartActivity
										.start(getBaseActivity());
								finish();
							}
							return false;
						}
					});
			break;
		case ACTION_PAY_NOW:
			doPayment();
			break;
		case ACTION_DELETE_ORDER:
			request(API.delOrder(getLoginUserId(), mOrderId)).doRequest(
					new ResultHandler.Callback() {
						@Override
						public boolean onResult(boolean success, Object id) {
							if (success) {
								// The status goes into this activity's own launch intent, which is
								// returned as the result, so the caller also gets back the order
								// id it sent.
								getIntent().putExtra(
										EXTRA_SHOP_ORDER_NEW_STATUS,
										-30);
								setResult(Activity.RESULT_OK, getIntent());
								finish();
							}
							return false;
						}
					});
			break;

		case ACTION_CANCEL_ORDER:
			request(API.cancelOrder(getLoginUserId(), mOrderId)).doRequest(
					new ResultHandler.Callback() {
						@Override
						public boolean onResult(boolean success, Object id) {
							if (success) {
								getIntent().putExtra(
										EXTRA_SHOP_ORDER_NEW_STATUS,
										6);
								setResult(Activity.RESULT_OK, getIntent());
								finish();
							}
							return false;
						}
					});
			break;

		case ACTION_CONFIRM_RECEIVED:
			request(API.confirmOrderRecieved(getLoginUserId(), mOrderId)).doRequest(
					new ResultHandler.Callback() {
						@Override
						public boolean onResult(boolean success, Object id) {
							if (success) {
								getIntent().putExtra(
										EXTRA_SHOP_ORDER_NEW_STATUS,
										5);
								setResult(Activity.RESULT_OK, getIntent());
								finish();
							}
							return false;
						}
					});
			break;

		case ACTION_NOTIFY_SEND_GOODS:
			request(API.remindShipment(getLoginUserId(), mOrderId))
					.doRequest(new ResultHandler.Callback() {
						@Override
						public boolean onResult(boolean success, Object id) {
							if (success) {
								toast("提醒成功");
							}
							return false;
						}
					});
			break;

		case ACTION_VIEW_LOGISTICS:
			// Viewing logistics needs no request; it opens the logistics screen with the order id.
			LogisticsDetailActivity.start(getBaseActivity(), mOrderId);
			break;

		}
	}

	/**
	 * Each action builds a new ResultHandler tied to this activity and its dialog helper.
	 */
	private ResultHandler request(RequestEntity req) {
		return ResultHandler.create(getBaseActivity(), getDialogHelper())
				.requestEntity(req);
	}

	@Override
	public void onClick(View v) {
		// The three option buttons carry an Integer tag from bindBtn; the fixed service and copy
		// buttons have none and are dispatched by view id.
		Object actionTag = v.getTag(R.id.btn);
		if (actionTag instanceof Integer) {
			handlerActionButtonClick(v, (Integer) actionTag);
		} else {
			switch (v.getId()) {
			case R.id.btn_tel_service:
				if (mOrder == null) {
					toast("订单信息加载失败");
				} else {
					String hotLine = mOrder.getHotLine();
					if (TextUtils.isEmpty(hotLine)) {
						toast("暂无热线");
					} else {
						// Errors from placing the call are only printed, so the user sees no
						// message when the call fails.
						try {
							Utils.callPhone(getBaseActivity(), hotLine);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case R.id.btn_online_service:
				// Uses mOrderId rather than mOrder, so chat works even before the order has
				// loaded.
				ChatActivity.start(getBaseActivity(), mOrderId);
				break;
			case R.id.btn_copy_order_number:
				if (mOrder == null) {
					toast("订单信息加载失败");
				} else {
					Utils.copyToClipbord(this, mOrder.getOrderNo());
					toast("复制成功");
				}
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes are passed to PayHelper so it can finish a payment flow that was started
		// from here.
		if (mPayHelper != null) {
			if (mPayHelper.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPayHelper != null) {
			mPayHelper.onResume();
		}
	}

	/**
	 * The pay-now button is bound only after fillData, for status 1, so mOrder is already loaded
	 * when this runs from that button.
	 */
	private void doPayment() {
		if (mPayHelper == null) {
			mPayHelper = new PayHelper(this);
		}

		// The amount and goods list come from the loaded order, so a refresh before paying uses
		// the latest values.
		mPayHelper.requestPay(mOrderId, mOrder.getTotalPrice(), mOrder.getGoodsList(),
				getPaymentCallback());
	}

	@Override
	public void finish() {
		super.finish();
		if (mPayHelper != null) {
			mPayHelper.release();
		}
	}

	private PaymentManager.PaymentCallback paymentCallback;

	/**
	 * Built once and cached, so repeated pay attempts reuse the same callback object.
	 */
	private PaymentManager.PaymentCallback getPaymentCallback() {
		if (paymentCallback == null) {
			paymentCallback = new PaymentManager.PaymentCallback() {

				@Override
				public void onPrepareStart(PaymentManager manager) {
					// Dialog shown while the payment is being prepared and dismissed in
					// onPrepareFinish.
					getDialogHelper().showProgressDialog();
				}

				@Override
				public void onPrepareFinish(PaymentManager manager) {
					getDialogHelper().dismissProgressDialog();
				}

				@Override
				public void onPayFinish(PaymentManager manager,
						boolean isSuccess, String msg) {
					// A failure only shows a toast and keeps the screen open for another try;
					// onPayCancel does nothing.
					if (isSuccess) {
						onPaySuccess();
					} else {
						toast("支付失败");
					}
				}

				@Override
				public void onPayCancel() {
				}

			};
		}

		return paymentCallback;
	}

	/**
	 * On success this opens the order manager and closes without setResult, so a fragment caller
	 * gets no status extra.
	 */
	private void onPaySuccess() {
		toast("支付成功");
		Intent intent = new Intent(this, OrderManagerActivity.class);
		startActivity(intent);
		finish();
	}
}
