/*
 * Base view holder that sends a mark-read request while its row is on screen. setContentView
 * registers the holder as an attach listener on the root, and it is final so subclasses cannot
 * skip that step. The read check runs on every attach and on every rebind that happens while the
 * row is attached. Subclasses decide whether a request is needed and build it.
 */
package com.calraria.myigreens.ui.msg.adapter;

import android.view.View;

import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.http.engine.RequestEntity;

public abstract class MessageAutoReadHolder<D> extends BaseViewHolder<D> implements android.view.View.OnAttachStateChangeListener {

	/**
	 * True between the attach and detach callbacks, which keeps rows that are off screen from
	 * sending requests.
	 */
	private boolean isAttached = false;

	@Override
	protected final void setContentView(View root) {
		super.setContentView(root);
		root.addOnAttachStateChangeListener(this);
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		isAttached = true;
		onMessageReaded();
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		isAttached = false;
	}

	@Override
	protected void afterDataChanged(int position, D data) {
		super.afterDataChanged(position, data);
		// A recycled row that is already attached gets new data without a new attach event, so the
		// check is repeated here.
		if (isAttached) {
			onMessageReaded();
		}
	}

	private void onMessageReaded() {
		if (isMessageReaded(getPosition(), getData())) {
			RequestEntity req = makeReadMessageRequest(getPosition(), getData());
			if (req != null) {
				// Enqueued with a null callback, so the result is never handled.
				req.enqueue(null);
			}
		}
	}

	/**
	 * 当前视图是否需要自动调用接口处理未读消息
	 */
	protected abstract boolean isMessageReaded(int position, D data);

	/**
	 * 返回一个标记消息已读的请求
	 */
	protected abstract RequestEntity makeReadMessageRequest(int position, D data);

}
