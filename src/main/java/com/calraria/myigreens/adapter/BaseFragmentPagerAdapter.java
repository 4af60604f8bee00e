/*
 * Builds a view pager's pages from a list of fragment classes and titles, creating each fragment
 * through its no-argument constructor. instantiateItem and destroyItem keep mFragments in step
 * with the fragments the pager currently holds, and getItem consults that map before creating a
 * new fragment.
 */
package com.calraria.myigreens.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per PageData. getItem returns the fragment the pager shows at that position, and
 * creates a new one only when there is none.
 */
public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private final List<PageData> mPageData;
	/**
	 * Keyed by position, and holds only the fragments that are live between instantiateItem and
	 * destroyItem.
	 */
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public BaseFragmentPagerAdapter(FragmentManager fm, List<PageData> pageData) {
		super(fm);
		mPageData = pageData;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = mFragments.get(position);
		if (f == null) {
			try {
				// The fragment class needs a public no-argument constructor; any reflection
				// failure becomes a RuntimeException.
				f = mPageData.get(position).fragmentClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return f;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, f);
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Dropped so that a later getItem for this position builds a fresh fragment instead of
		// reusing the destroyed one.
		mFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return mPageData.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mPageData.get(position).title;
	}

	public static class PageData {
		private final Class<? extends Fragment> fragmentClass;
		private final String title;

		public PageData(Class<? extends Fragment> fragmentClass, String title) {
			this.fragmentClass = fragmentClass;
			this.title = title;
		}
	}
}
