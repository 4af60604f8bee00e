/*
 * Shows a placeholder screen: a single TextView that displays this fragment's fully qualified
 * class name.
 */
package com.calraria.myigreens.ui.home.fmt;

import android.os.Bundle;
import android.widget.TextView;

import com.calraria.myigreens.ui.base.BaseFragment;

public class SubjectFragment extends BaseFragment {
	@Override
	protected void onContentView(Bundle savedInstanceState) {
		TextView tv = new TextView(getContext());
		tv.setText(getClass().getName());
		setContentView(tv);
	}
}
