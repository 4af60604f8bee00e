package com.calraria.myigreens.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * Pager adapter whose pages are plain views, reused like list rows: a destroyed page is handed
 * back to getPageView as convertView. notifyDataSetChanged rebinds every page.
 */
public abstract class MultiPageAdapter extends PagerAdapter {

	private final LinkedList<View> mRecycledPages = new LinkedList<View>();

	public abstract View getPageView(int position, View convertView, ViewGroup parent);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = getPageView(position, mRecycledPages.poll(), container);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = (View) object;
		container.removeView(page);
		mRecycledPages.add(page);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
