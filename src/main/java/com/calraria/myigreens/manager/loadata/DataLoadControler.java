/*
 * Drives paged list loading for a pull-to-refresh view. A pull gesture or a direct call asks the
 * ControlerHolder for a RequestEntity, enqueues it on HttpEngine, and the shared callback rc
 * parses the response into a buffer, merges it into the adapter list and sets the DataStateBox
 * state. The isLoading flag links the start methods and the callback: it is set when a request is
 * enqueued and cleared in afterResult, so no new request starts while one is pending. curMaxId,
 * returned by the parser, is fed into the next makeLoadReqeust call. detatchView and attachView
 * let the UI drop the adapter and later re-bind it, keeping data, state and refresh status in
 * between.
 */
package com.calraria.myigreens.manager.loadata;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.adapter.SimpleHolderAdapter;
import com.calraria.myigreens.http.engine.HttpEngine;
import com.calraria.myigreens.http.engine.RequestCallback2;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataLoadControler<T, RefreshView extends View> implements DataStateBox.DataStateBoxListener {
	/**
	 * Minimum time in milliseconds the pull header stays up after a pull starts; onRefreshComplete
	 * postpones completion until this much time has passed.
	 */
	private static long MIN_REFRESH_UI_SHOW = 800;

	enum RefreshType {
		PULL_TO_REFRESH, RELEASE_TO_REFRESH
	}

	public enum RequestType {
		request_refresh, request_loadmore
	}

	public interface ControlerHolder<T> {
		/**
		 * 产生一个请求
		 * 
		 * @param firstOrLastId
		 * @param perReqeustLenght
		 * @param reqId
		 */
		public RequestEntity makeLoadReqeust(Object firstOrLastId,
				int perReqeustLenght, RequestType reqId);

		/**
		 * 请求返回之后数据解析
		 * 
		 * @param out
		 * @param response
		 * @param reqType
		 * @return 返回curMaxId
		 * */
		public Object handlerParseData(List<T> out, String response,
				RequestType reqType) throws BadStateCodeException;

	}

	public interface ControlerHolder2<T> extends ControlerHolder<T> {

		/**
		 * 当请求数据解析返回后,调用该方法通知观察者
		 */
		public void onRequestHandlerFinish(List<T> newData, RequestType reqType);
	}

	/**
	 * 需要实现该接口来适配数据的个数<br>
	 * 该接口主要目的在于去检测Adapter的个数是不是为空
	 */
	public interface DataLoadControlerSource {
		/**
		 * 数据源大小
		 */
		public int getDataSourceSize();
	}

	/**
	 * A constructor taking a BaseAdapter uses that adapter as it is. A constructor taking a
	 * view-holder class or creator builds the adapter over adapterData and sets needSetAdapter, so
	 * build binds it to the refreshable view.
	 */
	public static class Builder<T, RefreshView extends View> {

		/**
		 * Default page size passed to every makeLoadReqeust call.
		 */
		private int perReqeustLenght = 20;

		private ControlerHolder<T> holder;
		private PullToRefreshBase<RefreshView> refreshView;
		private DataStateBox stateView;
		private BaseAdapter adapter;
		private List<T> adapterData;
		private boolean needSetAdapter;

		public Builder(BaseAdapter adapter) {
			this(adapter, new ArrayList<T>());
		}

		public Builder(BaseAdapter adapter, List<T> data) {
			this.adapter = adapter;
			this.adapterData = data;
		}

		public Builder(Class<? extends BaseViewHolder> clz) {
			this(clz, null);
		}

		public Builder(Class<? extends BaseViewHolder> clz, Object clzParent) {
			this(clz, clzParent, new ArrayList<T>());
		}

		/**
		 * The adapter is built over this same list instance, so the controller's changes to
		 * adapterData are what the adapter shows.
		 */
		public Builder(Class<? extends BaseViewHolder> clz, Object clzParent,
				List<T> data) {
			needSetAdapter = true;
			this.adapterData = data;
			this.adapter = BaseViewHolder.adapter(clz, clzParent,
					adapterData);
		}

		public Builder(BaseViewHolder.ViewHolderCreator holderCreator) {
			needSetAdapter = true;
			adapterData = new ArrayList<T>();
			adapter = new SimpleHolderAdapter<T>(holderCreator, adapterData);
		}

		public Builder<T, RefreshView> refreshView(View rootView,
				int refreshViewId) {
			// Unchecked cast: the view with this id must be a PullToRefreshBase.
			this.refreshView = (PullToRefreshBase<RefreshView>) rootView
					.findViewById(refreshViewId);
			return this;
		}

		public Builder<T, RefreshView> refreshView(
				PullToRefreshBase<RefreshView> refreshView) {
			this.refreshView = refreshView;
			return this;
		}

		public Builder<T, RefreshView> stateView(View rootView,
				int stateViewId) {
			this.stateView = (DataStateBox) rootView
					.findViewById(stateViewId);
			return this;
		}

		public Builder<T, RefreshView> stateView(DataStateBox stateView) {
			this.stateView = stateView;
			return this;
		}

		public Builder<T, RefreshView> controlerHolder(
				ControlerHolder<T> holder) {
			this.holder = holder;
			return this;
		}

		public Builder<T, RefreshView> perReqeustLenght(int perReqeustLenght) {
			this.perReqeustLenght = perReqeustLenght;
			return this;
		}

		/**
		 * The constructor dereferences both refreshView and stateView, so both must be set before
		 * build. Only an AdapterView receives the adapter here.
		 */
		public DataLoadControler<T, RefreshView> build() {
			if (needSetAdapter) {
				RefreshView v = refreshView.getRefreshableView();
				if (v instanceof AdapterView<?>) {
					((AdapterView<ListAdapter>) v).setAdapter(adapter);
				}
			}
			return new DataLoadControler<T, RefreshView>(refreshView,
					stateView, adapter, adapterData, holder, perReqeustLenght);
		}
	}

	/**
	 * 最近一次开始显示加载的时间，用于保证刷新UI的最短显示时间
	 */
	private long lastShowLoadTime;

	/**
	 * 当前的状态
	 */
	private DataStateBox.State mStatus;
	/**
	 * 最后一条的标志
	 */
	private Object curMaxId;

	/**
	 * 为false时，表示UI已经脱离了该对象
	 */
	private boolean isAttached = true;
	/***
	 * 为true时,表示刷新操作正在执行<br>
	 * 当attach时， 发现该标志为true,那么刷新界面
	 */
	private boolean isRefresh;
	/**
	 * 刷新类型
	 */
	private RefreshType mRefreshType;

	private BaseAdapter mAdapter;
	private List<T> mAdapterData;
	private Context mContext;

	private DataStateBox mStateView;
	private PullToRefreshBase<RefreshView> mRefreshView;
	private ControlerHolder<T> mControlerHolder;

	private int mPerReqLenght;

	/**
	 * 是否正在执行请求中
	 */
	private boolean isLoading;

	/**
	 * 刷新未达到最短显示时间时，延时结束刷新
	 */
	private final Runnable refreshCompleteDelay = new Runnable() {

		@Override
		public void run() {
			onRefreshComplete();
		}
	};

	private PullToRefreshBase.OnRefreshListener2<RefreshView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<RefreshView> refreshView) {
			// With PULL_DOWN, pulling down loads more and pulling up refreshes. With the default
			// PULL_UP the mapping is reversed.
			if (loadMoreOrientation == LoadMoreOrientation.PULL_DOWN) {
				loadData(true);
			} else {
				loadData(false);
			}
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<RefreshView> refreshView) {
			if (loadMoreOrientation == LoadMoreOrientation.PULL_DOWN) {
				loadData(false);
			} else {
				loadData(true);
			}
		}
	};
	/**
	 * PULL_UP appends new items at the end of the list; PULL_DOWN inserts them at index 0 (see
	 * onResult).
	 */
	private LoadMoreOrientation loadMoreOrientation = LoadMoreOrientation.PULL_UP;

	/**
	 * 上拉或下拉加载顺序 添加到mAdapterData的顺序如下 <br>
	 * 下拉： 在index以前插入 <br>
	 * 上拉： 在index以后插入<br>
	 */
	public enum LoadMoreOrientation {
		PULL_DOWN, PULL_UP
	}

	/**
	 * Registers itself as listener on both views; the Context for toasts comes from the state box.
	 */
	private DataLoadControler(PullToRefreshBase<RefreshView> refreshView,
			DataStateBox stateView, BaseAdapter adapter, List<T> adapterData,
			ControlerHolder<T> holder, int perReqeustLenght) {

		this.mRefreshView = refreshView;
		this.mRefreshView.setOnRefreshListener(mOnRefreshListener);

		this.mStateView = stateView;

		this.mAdapter = adapter;
		this.mAdapterData = adapterData;

		this.mControlerHolder = holder;
		this.mContext = this.mStateView.getContext();
		this.mPerReqLenght = perReqeustLenght;

		// 初始化
		this.mStateView.setDataSateBoxListener(this);
	}

	/**
	 * make <code>DataLoadControler</code> release the adapter of the View
	 */
	public void detatchView() {
		// With isAttached false, onRefreshComplete skips the header call. Clearing the adapter
		// releases it from the view.
		this.isAttached = false;
		final RefreshView v = this.mRefreshView.getRefreshableView();
		if (v instanceof AdapterView<?>) {
			((AdapterView<?>) v).setAdapter(null);
		}
	}

	public void attachView() {
		this.isAttached = true;

		// make sure it is setted
		this.mRefreshView.setOnRefreshListener(mOnRefreshListener);

		// reset Adapter
		final RefreshView v = this.mRefreshView.getRefreshableView();
		if (v instanceof AdapterView<?>) {
			((AdapterView<ListAdapter>) v).setAdapter(mAdapter);
		}

		// Resets the header first; if a refresh was running while detached, setRefreshing below
		// shows it again. mRefreshType is set to PULL_TO_REFRESH just before the switch.
		this.mRefreshView.onRefreshComplete();

		// restore state
		this.mStateView.setState(this.mStatus);

		// ------ restore refresh------
		if (this.isRefresh) {
			this.mRefreshType = RefreshType.PULL_TO_REFRESH;
			switch (mRefreshType) {
			case PULL_TO_REFRESH:
				this.mRefreshView.setRefreshing();
				break;
			case RELEASE_TO_REFRESH:
				this.mRefreshView.setRefreshing();
				break;
			}
		}
	}

	private void changeStateBoxStatus(DataStateBox.State state) {
		// Kept in mStatus so attachView can restore the same state.
		this.mStatus = state;
		this.mStateView.setState(this.mStatus);
	}

	private void onRefresh(RefreshType type) {
		this.mRefreshType = type;
		// Records whether the view is showing its header at the moment of the pull, so attachView
		// can re-show it.
		this.isRefresh = mRefreshView.isRefreshing();
	}

	/**
	 * Example: a pull at t=1000 finishes at t=1300, so refreshTime is 300, below 800. The method
	 * re-posts itself after 500 ms, then finds at least 800 ms have passed and completes.
	 * lastShowLoadTime is set only by loadData, so for loads started directly the time counts from
	 * the last pull, or from zero if there was none.
	 */
	private void onRefreshComplete() {
		long refreshTime = System.currentTimeMillis() - lastShowLoadTime;
		if (refreshTime < MIN_REFRESH_UI_SHOW) {
			this.mRefreshView.postDelayed(refreshCompleteDelay,
					MIN_REFRESH_UI_SHOW - refreshTime);
		} else {
			this.isRefresh = false;
			if (isAttached) {
				this.mRefreshView.onRefreshComplete();
			}
		}
	}

	// ================== get info =================

	public PullToRefreshBase<RefreshView> getRefreshView() {
		return mRefreshView;
	}

	public DataStateBox getStateView() {
		return this.mStateView;
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Empties the items only; curMaxId and the state box keep their values.
	 */
	public void clear() {
		mAdapterData.clear();
		mAdapter.notifyDataSetChanged();
	}

	public List<T> getAdapterData() {
		return this.mAdapterData;
	}

	public int getPerReqLenght() {
		return mPerReqLenght;
	}

	public Object getCurMaxId() {
		return curMaxId;
	}

	// ======================= 业务代码 ======================

	private void loadData(boolean loadMore) {
		// Stamped before the request starts, so the minimum display time counts from this pull.
		lastShowLoadTime = System.currentTimeMillis();
		if (loadMore) {
			onRefresh(RefreshType.RELEASE_TO_REFRESH);
			startLoadMore();
		} else {
			onRefresh(RefreshType.PULL_TO_REFRESH);
			startRefresh();
		}
	}

	public void setLoadMoreOrientation(LoadMoreOrientation orientation) {
		this.loadMoreOrientation = orientation;
	}

	/**
	 * Same as startRefresh(true): old items stay until a successful response replaces them.
	 */
	public boolean startLoadData() {
		return startRefresh();
	}

	public boolean isLoading() {
		return this.isLoading;
	}

	/**
	 * 继续加载更多的数据 <br>
	 * 注：正在加载数据时不执行, <code>isLoading</code> 返回false时才会开始<br>
	 */
	public boolean startLoadMore() {
		// Returns true only if a request was enqueued. It returns false while loading or when the
		// holder returns null.
		boolean needRequest = false;
		if (!isLoading) {
			// curMaxId is null until the first successful parse.
			RequestEntity re = mControlerHolder.makeLoadReqeust(curMaxId, mPerReqLenght, RequestType.request_loadmore);
			if (re != null) {
				isLoading = true;
				needRequest = true;
				HttpEngine.getInstance().enqueue(re, RequestType.request_loadmore, rc);
			} else {
				// No request, so no afterResult: a header shown by a pull is ended here.
				onRefreshComplete();
			}
		}
		return needRequest;
	}

	public boolean startRefresh() {
		return startRefresh(true);
	}

	/**
	 * Prefers DataLoadControlerSource's size when the adapter implements it, otherwise getCount.
	 * This decides both the loading and empty states.
	 */
	private int getRealCount() {
		return mAdapter instanceof DataLoadControlerSource ? ((DataLoadControlerSource) mAdapter)
				.getDataSourceSize() : mAdapter.getCount();
	}

	/**
	 * 加载最新数据 <br>
	 * 注：正在加载数据时不执行, <code>isLoading</code> 返回false时才会开始<br>
	 * 
	 * @param keepOldOnLoadFinish
	 *            如果为true,则数据保持加载前状态
	 * 
	 */
	public boolean startRefresh(boolean keepOldOnLoadFinish) {
		boolean needEnqueueReqeust = false;
		if (!isLoading) {
			// With false, the list and the display are emptied before the request is made.
			if (!keepOldOnLoadFinish) {
				mAdapterData.clear();
				mAdapter.notifyDataSetChanged();
			}
			// Refresh also passes curMaxId; the holder decides how the id is used for each
			// RequestType.
			RequestEntity re = mControlerHolder.makeLoadReqeust(curMaxId, mPerReqLenght, RequestType.request_refresh);
			if (re != null) {
				isLoading = true;
				// The full loading box appears only when nothing is shown; otherwise existing
				// items stay visible.
				if (getRealCount() == 0) {
					changeStateBoxStatus(DataStateBox.State.INIT_LOADING);
				}
				HttpEngine.getInstance().enqueue(re, RequestType.request_refresh, rc);
				needEnqueueReqeust = true;
			} else {
				// No request, so no afterResult: a header shown by a pull is ended here.
				onRefreshComplete();
			}
		}
		return needEnqueueReqeust;
	}

	/**
	 * Called when the empty or error box is tapped; it reloads while keeping old items.
	 */
	@Override
	public void onReqeustReloadData(DataStateBox.State curState,
			DataStateBox v) {
		startRefresh();
	}

	////////////////////// 数据的加载和解析///////////////////////

	private final RequestCallback2<String> rc = new RequestCallback2<String>() {
		final List<T> dList = new ArrayList<T>();

		@Override
		public void beforeResult(String result, Object reqId) {
		}

		@Override
		public void onResult(String result, Object reqId) {
			// reqId is the RequestType that was passed to enqueue.
			RequestType reqType = (RequestType) reqId;
			boolean haveSateCodeError = false;

			// 解析
			dList.clear();
			try {
				// curMaxId changes only when the parser returns normally; after an exception the
				// previous id is kept.
				curMaxId = mControlerHolder.handlerParseData(dList, result, reqType);
			} catch (BadStateCodeException e) {
				e.printStackTrace();
				haveSateCodeError = true;
			} catch (Exception e) {
				e.printStackTrace();
				haveSateCodeError = true;
				// Items the parser added before it failed are dropped.
				dList.clear();
			}

			// 刷新成功时清空旧数据
			switch (reqType) {
			case request_refresh:
				// A refresh with an error keeps the old items. Without an error, 5 parsed items
				// replace the whole list.
				if (!haveSateCodeError) {
					mAdapterData.clear();
				}
				break;
			}

			if (dList != null && dList.size() > 0) {
				// Example with PULL_DOWN: list [c,d] plus new [a,b] gives [a,b,c,d]. This applies
				// to both refresh and load-more.
				if (loadMoreOrientation == LoadMoreOrientation.PULL_DOWN) {
					mAdapterData.addAll(0, dList);
				} else {
					mAdapterData.addAll(dList);
				}
			}

			mAdapter.notifyDataSetChanged();
			// Chosen from the real count, even after a parse error: HIDE when items exist,
			// EMPTY_DATA otherwise.
			if (getRealCount() > 0) {
				changeStateBoxStatus(DataStateBox.State.HIDE);
			} else {
				changeStateBoxStatus(DataStateBox.State.EMPTY_DATA);
			}

		}

		@Override
		public String onResponseInBackground(String resp, Object reqId,
				boolean success, IOException error) throws Exception {
			// No background parsing: the raw string is passed on to onResult.
			return resp;
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			Utils.toastReqeustBad(mContext);
			// No new items: observers are not handed the previous response's ones.
			dList.clear();
			// Set whether or not items are already shown; the retry text is set after the state
			// change.
			changeStateBoxStatus(DataStateBox.State.LOAD_ERROR);
			mStateView.setMsgLoadError("请求失败,点击重试");
		}

		@Override
		public void afterResult(String result, Object reqId) {
			// isLoading is cleared before the observer runs, so onRequestHandlerFinish can start
			// the next request. Both types end the header, with the same minimum display time.
			isLoading = false;

			RequestType reqType = (RequestType) reqId;
			switch (reqType) {
			case request_refresh:
				onRefreshComplete();
				break;
			case request_loadmore:
				onRefreshComplete();
				break;
			}
			tryNotifyReqeustHandlerFinish(dList, reqType);

		}
	};

	/**
	 * Only a ControlerHolder2 is notified. newData is the shared dList, which is cleared on the
	 * next response, so an observer must copy it to keep it.
	 */
	@SuppressWarnings("unchecked")
	private void tryNotifyReqeustHandlerFinish(List<T> newData,
			RequestType type) {
		if (mControlerHolder instanceof ControlerHolder2<?>) {
			((ControlerHolder2<T>) mControlerHolder).onRequestHandlerFinish(
					newData, type);
		}
	}

	/**
	 * An unchecked exception carrying a StateCode; the no-arg form uses UNKONW. The controller
	 * catches it only to mark the response as failed and does not read the code.
	 */
	public static class BadStateCodeException extends RuntimeException {

		private static final long serialVersionUID = 3306127002240330803L;
		private StateCode stateCode;

		public BadStateCodeException() {
			this(StateCode.UNKONW);
		}

		public BadStateCodeException(StateCode stateCode) {
			super();
			this.stateCode = stateCode;
		}

		public StateCode getStateCode() {
			return stateCode;
		}

		public enum StateCode {
			/**
			 * 服务器返回错误
			 */
			HTTP_SERVER_ERROR,
			/**
			 * 客户端请求错误
			 */
			HTTP_INVALIDE_REQEUST, UNKONW
		}

	}
}
