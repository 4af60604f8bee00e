/*
 * Abstract base that owns a data list and its DataLoadControler and serves as that controller's
 * ControlerHolder. Subclasses build the controller in createLoadcontroler and supply the request
 * and parse methods. attach and detatch forward to the controller, so the entity and its data can
 * outlive the views it is shown in.
 */
package com.calraria.myigreens.manager.loadata;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 当实体类的数据由 {@link DataLoadControler} 返回时 用于保存数据的Entity 可以继承这个<br>
 * 继承者需要自己实现的是创建{@link DataLoadControler}<br>
 */
abstract public class DataLoadEntity<T, RefreshView extends View> implements
		DataLoadControler.ControlerHolder<T> {

	private final ArrayList<T> data;
	private DataLoadControler<T, RefreshView> mDataLoadControler;

	public DataLoadEntity() {
		data = new ArrayList<T>();
		// Called from the constructor, so subclass field initialisers have not run yet when
		// createLoadcontroler executes. It receives the owned list and this as holder.
		mDataLoadControler = createLoadcontroler(data, this);
	}

	/**
	 * 继承类，必须实现这个方法,返回一个<code>DataLoadControler
	 * </code>对象
	 * 
	 * @param adapterData
	 *            适配器里面的数据
	 * @param controlerHolder
	 *            {@link DataLoadControler.ControlerHolder}
	 */
	abstract protected DataLoadControler<T, RefreshView> createLoadcontroler(
			List<T> adapterData, DataLoadControler.ControlerHolder controlerHolder);

	public DataLoadControler<T, RefreshView> getDataLoadControler() {
		return mDataLoadControler;
	}

	public ArrayList<T> getData() {
		return data;
	}

	public void attach() {
		mDataLoadControler.attachView();
	}

	public void detatch() {
		mDataLoadControler.detatchView();
	}

	/**
	 * Size of the owned list. This equals the adapter's items only when createLoadcontroler passed
	 * this list to the builder.
	 */
	public int getDataCount() {
		return data.size();
	}
}
