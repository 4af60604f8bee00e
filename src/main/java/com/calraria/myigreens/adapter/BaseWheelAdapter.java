/*
 * Keeps the wheel's items in a replaceable list; each setData makes the wheel redraw, and
 * getItemsCount and getData treat a null list as empty.
 */
package com.calraria.myigreens.adapter;

import android.content.Context;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel adapter over a list; subclasses give each item's text.
 */
public abstract class BaseWheelAdapter<T> extends AbstractWheelTextAdapter {

	private List<T> mData;

	protected BaseWheelAdapter(Context context) {
		super(context);
	}

	/**
	 * Null is allowed and shows an empty wheel.
	 */
	public void setData(List<T> data) {
		mData = data;
		// Tells the attached wheel views to read the item count and texts again.
		notifyDataChangedEvent();
	}

	/**
	 * Null outside the list.
	 */
	public T getData(int index) {
		return mData != null && index >= 0 && index < mData.size() ? mData.get(index) : null;
	}

	@Override
	public int getItemsCount() {
		return mData == null ? 0 : mData.size();
	}
}
