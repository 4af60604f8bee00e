/*
 * FrameLayout that shows either one content child or an inflated status block, which holds a
 * progress bar and text, according to State. HIDE shows the content; the other states hide it and
 * show the block with a message. setState records the state and its time, and leaving INIT_LOADING
 * sooner than MIN_SHOW_TIME defers the redraw through updateStateRunnable so the loading view does
 * not flash. Taps on the block in EMPTY_DATA or LOAD_ERROR go first to DataReloadFilter, which may
 * consume them, then to DataStateBoxListener.
 */
package com.calraria.myigreens.manager.loadata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.EmptyView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.utils.Utils;

/**
 * 数据状态显示窗口， 一个包装类 <br>
 * <b>可用于XMl，使用的时候，注意该类的childe只能有一个，多于一个时，选取非emptyView的childe</b>
 */
public class DataStateBox extends FrameLayout implements EmptyView {

	/**
	 * Default messages; the setters change them, and the change shows at the next updateStateUI.
	 */
	private String msgInitLoading = "加载中...";
	private String msgEmptyDataResult = "没有数据,点击刷新";
	private String msgLoadError = "请求失败,点击重试";

	public enum State {
		INIT_LOADING, EMPTY_DATA, LOAD_ERROR, HIDE
	}

	public interface DataStateBoxListener {
		void onReqeustReloadData(DataStateBox.State curState,
				DataStateBox v);
	}

	public interface DataReloadFilter {
		boolean onRequestReload(DataStateBox v);
	}

	private DataReloadFilter mDataReloadFilter;
	private DataStateBoxListener mDataSateBoxListener;
	/**
	 * 在加载数据时，最少的显示时间<br>
	 * 因为数据加载完成的时间未知，如果加载很快完成会导致闪屏<br>
	 * 那么需要有个数据加载的最短显示时间
	 */
	private static final long MIN_SHOW_TIME = 600;

	private View statsRootView;
	/**
	 * 手动获取的view
	 */
	private View contentView;
	private View stateBlockView;
	private ProgressBar stateLoadingView;
	private TextView stateTextView;

	/**
	 * 当前的状态
	 */
	private State curState;

	/**
	 * 最后一次状态改变的时间
	 */
	private long lastChangeStateTime;

	/**
	 * 状态改变是否有延时时间
	 */
	private boolean isDelayChangeState;

	/**
	 * The flag is cleared after the redraw. setState calls during the delay only store curState,
	 * and this run then shows the latest one.
	 */
	private final Runnable updateStateRunnable = new Runnable() {

		@Override
		public void run() {
			updateStateUI();
			isDelayChangeState = false;
		}
	};

	public DataStateBox(Context context) {
		super(context);
		curState = State.HIDE;
		isDelayChangeState = false;
		initWidgets();
	}

	public DataStateBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		curState = State.HIDE;
		isDelayChangeState = false;
		initWidgets();
	}

	private void initWidgets() {
		// Inflated without attaching, then added. It is created in the constructor, so it becomes
		// child 0, ahead of any XML children.
		statsRootView = LayoutInflater.from(getContext()).inflate(
				R.layout.data_state, this, false);
		this.addView(statsRootView);

		// 设置点中事件
		stateBlockView = this.findViewById(R.id.data_state_ui_block);
		stateBlockView.setOnClickListener(innerOnClickListener);

		stateLoadingView = (ProgressBar) findViewById(R.id.data_state_progress);
		stateTextView = (TextView) findViewById(R.id.data_state_text);

		setState(State.HIDE);
		updateStateUI();
	}

	private OnClickListener innerOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the empty and error states react; taps during INIT_LOADING or HIDE do nothing.
			switch (curState) {
			case EMPTY_DATA:
			case LOAD_ERROR:
				// 优先对filter 回调， 为true时，认为破坏了不执行onDataReloadRequest了
				if (mDataReloadFilter != null
						&& mDataReloadFilter.onRequestReload(DataStateBox.this)) {

				} else if (mDataSateBoxListener != null) {
					mDataSateBoxListener.onReqeustReloadData(curState,
							DataStateBox.this);
				}
				break;
			default:
				break;
			}
		}
	};

	// ==========重要方法==============

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With no XML child, contentView stays null. Otherwise the first of the first two children
		// that is not the status block, normally index 1, becomes the content.
		if (this.getChildCount() <= 1) {
			return;
		}

		View v;
		for (int i = 0; i < 2; i++) {
			v = this.getChildAt(i);
			if (v != statsRootView) {
				contentView = v;
				break;
			}
		}
	}

	public View getContentView() {
		return contentView;
	}

	public void setMsgInitLoading(String msgInitLoading) {
		this.msgInitLoading = msgInitLoading;
	}

	public void setMsgEmptyDataResult(String msgEmptyDataResult) {
		this.msgEmptyDataResult = msgEmptyDataResult;
	}

	public void setMsgLoadError(String msgLoadError) {
		this.msgLoadError = msgLoadError;
	}

	/**
	 * 修改状态
	 * 
	 * @param state
	 *            当该state <b>不为空</b>值时，更新UI
	 */
	public void setState(State state) {
		// Example: INIT_LOADING set at t=0, then HIDE at t=200. d is 200, below 600, so the redraw
		// is posted after 400 ms. curState and lastChangeStateTime update at once, so taps see the
		// new state before it is drawn.
		if (state == null)
			return;
		
		long oldTime = lastChangeStateTime;
		State oldState = curState;
		
		this.curState = state;
		lastChangeStateTime = System.currentTimeMillis();

		// not change state when delay
		if (isDelayChangeState)
			return;

		if (State.INIT_LOADING == oldState) {
			long d = System.currentTimeMillis() - oldTime;
			if (d < MIN_SHOW_TIME) {
				// Drops any pending redraw, so only one deferred run remains.
				removeCallbacks(updateStateRunnable);

				isDelayChangeState = true;
				postDelayed(updateStateRunnable, MIN_SHOW_TIME - d);
				return;
			}
		}

		// Goes through the runnable, so the immediate path and the delayed path share the same
		// redraw and flag reset.
		updateStateRunnable.run();
	}

	private void updateStateUI() {
		if (curState == null)
			curState = State.HIDE;

		switch (curState) {
		case HIDE:
			Utils.checkVisibility(stateBlockView, View.GONE);
			Utils.checkVisibility(contentView, View.VISIBLE);
			break;
		case EMPTY_DATA:
			Utils.checkVisibility(contentView,
					View.INVISIBLE);
			Utils.checkVisibility(stateBlockView,
					View.VISIBLE);
			Utils.checkVisibility(stateLoadingView,
					View.GONE);
			stateTextView.setText(msgEmptyDataResult);
			break;
		case LOAD_ERROR:
			Utils.checkVisibility(contentView,
					View.INVISIBLE);
			Utils.checkVisibility(stateBlockView,
					View.VISIBLE);
			Utils.checkVisibility(stateLoadingView,
					View.GONE);
			stateTextView.setText(msgLoadError);
			break;
		case INIT_LOADING:
			Utils.checkVisibility(contentView,
					View.INVISIBLE);
			Utils.checkVisibility(stateBlockView,
					View.VISIBLE);
			Utils.checkVisibility(stateLoadingView,
					View.VISIBLE);
			stateTextView.setText(msgInitLoading);
			break;
		}

	}

	// ===============================================
	public void setDataSateBoxListener(DataStateBoxListener l) {
		this.mDataSateBoxListener = l;
	}

	/**
	 * 当点击执行重新加载数据请求时
	 * 
	 * @param l
	 */
	public void setDataReloadFilter(DataReloadFilter l) {
		mDataReloadFilter = l;
	}

}
