/*
 * Base for list row holders, plus a reflection-based adapter built on them. fetch either recovers
 * a holder from a recycled view's tag or asks the adapter to create one, then runs onCreate, where
 * the subclass calls setContentView. fillData then stores the adapter, position and item, and
 * calls onDataChanged and afterDataChanged on each bind. The click helpers forward to the adapter
 * stored by the latest fillData, so they only work once the row has been bound.
 */
package com.calraria.myigreens.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Holds the views of one row. The holder is the plain tag of its root view, so fetch finds it
 * again from a recycled view.
 */
public abstract class BaseViewHolder<D> {

	protected Context context;
	protected View rootView;
	/**
	 * Updated on every bind, so a recycled holder reports the row it shows now, not the one it was
	 * created for.
	 */
	protected int position;

	/**
	 * Set by fetch before onCreate; setContentView(int) inflates against it.
	 */
	private ViewGroup mParent;
	private D mData;
	/**
	 * Null until the first fillData; the bindClick helpers need it to be set.
	 */
	private InnerBaseAdapter<?> mAdapter;

	public interface ViewHolderCreator {
		BaseViewHolder<?> createViewHolder(int position);
	}

	public BaseViewHolder() {
	}

	protected abstract void onCreate(Context context, ViewGroup parent);

	protected abstract void onDataChanged(int position, D data);

	/**
	 * Runs after onDataChanged on every bind.
	 */
	protected void afterDataChanged(int position, D data) {
	}

	/**
	 * Inflated against the row's parent without attaching.
	 */
	protected void setContentView(int layoutId) {
		// Passing the parent keeps the layout's root layout params; false leaves attaching the
		// view to the list.
		setContentView(LayoutInflater.from(context).inflate(layoutId, mParent, false));
	}

	protected void setContentView(View root) {
		rootView = root;
		root.setTag(this);
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	public View getView() {
		return rootView;
	}

	public D getData() {
		return mData;
	}

	public int getPosition() {
		return position;
	}

	public Context getContext() {
		return context;
	}

	public Resources getResources() {
		return context.getResources();
	}

	protected void bindClick(View v, int position) {
		mAdapter.bindClick(v, position);
	}

	protected void bindClick(View v, int position, int action) {
		mAdapter.bindClick(v, position, action);
	}

	protected void justBindClickData(View v, int position, int action) {
		mAdapter.justBindClickData(v, position, action);
	}

	/**
	 * Binds the row and returns its root view.
	 */
	public View fillData(InnerBaseAdapter<?> adapter, int position, D data) {
		mAdapter = adapter;
		this.position = position;
		mData = data;
		onDataChanged(position, data);
		afterDataChanged(position, data);
		return rootView;
	}

	/**
	 * The view's plain tag when it is a holder, else null.
	 */
	public static BaseViewHolder<?> fetch(View v) {
		Object tag = v.getTag();
		return tag instanceof BaseViewHolder ? (BaseViewHolder<?>) tag : null;
	}

	/**
	 * Reuses the holder of convertView, or creates one for the position.
	 */
	@SuppressWarnings("rawtypes")
	public static BaseViewHolder fetch(View convertView, ViewGroup parent, int position, BaseHolderAdapter<?> adapter) {
		// A view whose tag is not a holder, such as one from another adapter, is treated as if
		// there were no view at all.
		BaseViewHolder<?> holder = convertView == null ? null : fetch(convertView);
		if (holder == null) {
			holder = adapter.createViewHolder(position);
			// context and mParent are set before onCreate because setContentView inside it needs
			// both.
			holder.context = parent.getContext();
			holder.mParent = parent;
			holder.onCreate(holder.context, parent);
		}
		return holder;
	}

	/**
	 * clzParent is the outer instance when clz is an inner class, else null.
	 */
	public static <T> InnerBaseAdapter<T> adapter(Class<? extends BaseViewHolder> clz, Object clzParent, List<T> data) {
		return new SimpleAdapter<T>(clz, clzParent, data);
	}

	/**
	 * Creates one holder per row by reflection: the one-argument constructor taking clzParent
	 * (inner classes), else the no-argument one. Private classes are allowed.
	 */
	public static class SimpleAdapter<T> extends BaseHolderAdapter<T> {

		private final Class<? extends BaseViewHolder> mClz;
		private final Object mClzParent;

		public SimpleAdapter(Class<? extends BaseViewHolder> clz, Object clzParent, List<T> data) {
			super(data);
			mClz = clz;
			mClzParent = clzParent;
		}

		@Override
		public BaseViewHolder<?> createViewHolder(int position) {
			try {
				for (Constructor<?> c : mClz.getDeclaredConstructors()) {
					Class<?>[] types = c.getParameterTypes();
					// isInstance(null) is false, so with clzParent null no one-argument
					// constructor matches and the no-argument one is used.
					if (types.length == 1 && types[0].isInstance(mClzParent)) {
						c.setAccessible(true);
						return (BaseViewHolder<?>) c.newInstance(mClzParent);
					}
				}
				Constructor<? extends BaseViewHolder> c = mClz.getDeclaredConstructor();
				c.setAccessible(true);
				return c.newInstance();
			} catch (Exception e) {
				// Reached when the holder has neither a matching one-argument constructor nor a
				// no-argument one, or when the constructor itself throws.
				throw new RuntimeException("can not create " + mClz.getName(), e);
			}
		}
	}
}
