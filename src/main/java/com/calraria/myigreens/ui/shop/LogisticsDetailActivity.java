/*
 * Shows the tracking history of one order's shipment as a list, under a header with the order
 * number, status name and carrier name. The order id comes from the intent. loadOrderInfo fetches
 * the order, and on success onOrderLoaded keeps its carrier code and tracking number, which every
 * tracking request then uses. If the order fails to load or lacks either code, the screen shows a
 * toast and closes. handlerParseData fills the rows and the header from each tracking result, and
 * onResume repeats the tracking load once a tracking number is known.
 */
package com.calraria.myigreens.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.shop.ExpressStatusResult;
import com.calraria.myigreens.json.shop.OrderDetailResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.model.shop.ExpressStatusInfo;
import com.calraria.myigreens.model.shop.LogisticsStatus;
import com.calraria.myigreens.model.shop.ShopOrderDetail;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogisticsDetailActivity extends
		CommonRefreshListActivity<LogisticsStatus> {

	private final List<LogisticsStatus> mData = new ArrayList<LogisticsStatus>();
	/**
	 * The adapter wraps mData, the same list that onBindAdapter returns to the base class, and
	 * uses ViewHolder for each row.
	 */
	private final BaseAdapter mAdapter = BaseViewHolder.adapter(
			ViewHolder.class, this, mData);

	private View headerView;
	private long mOrderId;
	
	private TextView mOrderNo;
	private TextView mLogisticsStatusName;
	private TextView mLogisticsSource;
	
	/**
	 * mOrder, shipperCode and logisticCode stay null until onOrderLoaded runs. makeLoadReqeust and
	 * onResume read them.
	 */
	private ShopOrderDetail mOrder;
	private String shipperCode;
	private String logisticCode;
	
	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.addFromLeft(NavItems.back);
		enableAutoNavBack();
		nav.setTitle("物流信息");
	}

	@Override
	protected void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		
	}

	@Override
	protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
		// Pull to refresh is limited to pulling down from the top.
		getDataLoadControler().getRefreshView().setMode(
				PullToRefreshBase.Mode.PULL_FROM_START);

		// Falls back to 0 when the extra is missing; start always writes it.
		mOrderId = getIntent().getLongExtra("extra_arg_1", 0);
		initHeaderView(listview);
		loadOrderInfo();
	}

	/**
	 * The null check means the header is inflated only once, whether onViewCreated or
	 * onBindAdapter calls this first. The three TextViews have to exist before fillHeaderInfo
	 * writes to them.
	 */
	private void initHeaderView(ListView listview) {
		if (headerView == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			headerView = inflater.inflate(R.layout.header_logistics_status,
					listview, false);
			
			mOrderNo = (TextView) headerView.findViewById(R.id.tv_order_no);
			mLogisticsStatusName = (TextView) headerView.findViewById(R.id.tv_logistics_status_name);
			mLogisticsSource = (TextView) headerView.findViewById(R.id.tv_logistics_source);
		}
	}

	/**
	 * Returns false because tracking can be requested only after the order's codes are known;
	 * onOrderLoaded starts the first load.
	 */
	@Override
	protected boolean initFinishAutoLoadData() {
		return false;
	}

	private void loadOrderInfo() {
		// The progress dialog shown here is dismissed in the callback's onRequestFinish.
		getDialogHelper().showProgressDialog();
		API.getOrderInfo(getLoginUserId(), mOrderId).enqueue(
				new ResultCallback<OrderDetailResult>() {

					@Override
					protected void onRequestFinish(OrderDetailResult result,
							Object reqId) {
						getDialogHelper().dismissProgressDialog();
					}

					@Override
					public void onResult(OrderDetailResult result, Object reqId) {
						// A success result that carries no order is handled like a failed request:
						// a toast, then the screen closes.
						if (result != null && result.isSuccess()) {
							final ShopOrderDetail order = result.getOrder();
							if (order != null) {
								onOrderLoaded(order);
								return;
							}
						}
						toast("订单加载失败");
						finish();
					}
					
					@Override
					public void onFailure(IOException e, Object reqId) {
						toast("订单加载失败");
						finish();
					}

				});
	}
	
	private void onOrderLoaded(final ShopOrderDetail order) {
		mOrder = order;
		shipperCode = mOrder.getExpressCode();
		logisticCode = mOrder.getExpressNo();
		// The tracking request needs both the carrier code and the tracking number. If either is
		// empty, the screen closes instead of loading.
		if(!TextUtils.isEmpty(shipperCode) && !TextUtils.isEmpty(logisticCode)){
			getDataLoadControler().startLoadData();
		}else{
			toast("还未生成单号");
			finish();
		}
	}

	@Override
	protected List<LogisticsStatus> onBindAdapter(ListView listView) {
		addOffsetTopHeader(listView);
		initHeaderView(listView);
		// The header is added before setAdapter is called on the list.
		listView.addHeaderView(headerView);
		listView.setAdapter(mAdapter);
		return mData;
	}

	@Override
	public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength,
			DataLoadControler.RequestType type) {
		// Only the stored codes are used; loadMoreFlag, reqLength and type are ignored, so every
		// load sends the same request.
		return API.getExpressStatus(shipperCode, logisticCode);
	}

	@Override
	public Object handlerParseData(List<LogisticsStatus> out, String result,
			DataLoadControler.RequestType reqType) throws DataLoadControler.BadStateCodeException {
		ExpressStatusResult data = Json.parse(result,
				ExpressStatusResult.class);
		if (data != null && data.isSuccess()) {
			final ExpressStatusInfo expressData = data.getData();
			if(expressData != null){
				final List<LogisticsStatus> list = expressData.getTracesList();
				if (list != null && !list.isEmpty()) {
					out.addAll(list);
					
				}
				// When a successful result leaves out empty, one placeholder row with an empty
				// time is added, so the list shows a status line instead of nothing.
				if(out.isEmpty()){
					LogisticsStatus l = new LogisticsStatus();
					l.setAcceptStation("暂无状态");
					l.setAcceptTime("");
					out.add(l);
				}
			}
			// Runs for every successful result, even when getData returned null. In that case the
			// status and carrier labels show their unknown fallback text.
			fillHeaderInfo(expressData);
		}
		return null;
	}

	private void fillHeaderInfo(ExpressStatusInfo data){
		// Each label falls back to the same unknown text when its source is null.
		mOrderNo.setText(mOrder==null?"未知":mOrder.getOrderNo());
		mLogisticsStatusName.setText(getLogisticsStatusName(data));
		mLogisticsSource.setText(data==null?"未知":data.getExpressName());
	}
	
	private String getLogisticsStatusName(ExpressStatusInfo data){
		return data==null?"未知":data.getExpressStaticName();
	}
	
	private class ViewHolder extends BaseViewHolder<LogisticsStatus> {

		public View tvLogisticsStatusImg;
		public TextView tvLogisticsStatusDes;
		public TextView tvLogisticsStatusTime;
		
		@Override
		protected void onCreate(Context context, ViewGroup parent) {
			setContentView(R.layout.item_logistics_status);
			tvLogisticsStatusImg = rootView.findViewById(R.id.img_logistics_status_img);
			tvLogisticsStatusDes = (TextView) rootView.findViewById(R.id.tv_logistics_status_des);
			tvLogisticsStatusTime = (TextView) rootView.findViewById(R.id.tv_logistics_status_time);
		}

		@Override
		protected void onDataChanged(int position, LogisticsStatus data) {
			// the newest status is highlighted
			if(position == 0){
				tvLogisticsStatusDes.setTextColor(0xFF6DA633);
				tvLogisticsStatusImg.setBackgroundResource(R.drawable.logistics_status_dot_green);
			}else{
				tvLogisticsStatusDes.setTextColor(0xFFB1B1B1);
				tvLogisticsStatusImg.setBackgroundResource(R.drawable.logistics_status_dot_gray);
			}
			tvLogisticsStatusDes.setText(data.getAcceptStation());
			tvLogisticsStatusTime.setText(data.getAcceptTime());
		}

	}

	@Override
    protected void onResume() {
		super.onResume();
    	// Refreshes every time the screen comes back to the front, so the tracking status stays
    	// current. On the first resume the tracking number is not known yet: onOrderLoaded loads.
    	if (!TextUtils.isEmpty(logisticCode)) {
    		getDataLoadControler().startRefresh();
    	}
    }
	
	/**
	 * Only the order id is passed; everything else shown is fetched from it.
	 */
	public static void start(Context context, long orderId) {
		Intent it = new Intent(context, LogisticsDetailActivity.class);
		it.putExtra("extra_arg_1", orderId);
		context.startActivity(it);
	}

}
