package com.calraria.myigreens.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搜索框: a keyword box with the IME search action, and a "取消" button. When not editable the
 * whole bar takes the touches, so it acts as one button through setOnClickListener.
 */
public class SearchBar extends LinearLayout {

	public interface SearchBarListener {
		void onRequestHideSearchBar(SearchBar bar);

		void onRequestDoSearch(SearchBar bar, String keyword);
	}

	private final EditText mEdKeyword;
	private final TextView mBtnAction;
	private boolean mEditable = true;
	private SearchBarListener mSearchBarListener;

	public SearchBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (8 * density);

		mEdKeyword = new EditText(context);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xFFFFFFFF);
		bg.setCornerRadius(4 * density);
		mEdKeyword.setBackgroundDrawable(bg);
		mEdKeyword.setPadding(padding, 0, padding, 0);
		mEdKeyword.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mEdKeyword.setSingleLine(true);
		mEdKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEdKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId != EditorInfo.IME_ACTION_SEARCH) {
					return false;
				}
				if (mSearchBarListener != null) {
					mSearchBarListener.onRequestDoSearch(SearchBar.this, v.getText().toString());
				}
				return true;
			}
		});
		addView(mEdKeyword, new LayoutParams(0, (int) (32 * density), 1));

		mBtnAction = new TextView(context);
		mBtnAction.setText("取消");
		mBtnAction.setTextColor(0xFFFFFFFF);
		mBtnAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		mBtnAction.setGravity(Gravity.CENTER);
		mBtnAction.setPadding(padding, 0, 0, 0);
		mBtnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSearchBarListener != null) {
					mSearchBarListener.onRequestHideSearchBar(SearchBar.this);
				}
			}
		});
		addView(mBtnAction, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setSearchHint(String hint) {
		mEdKeyword.setHint(hint);
	}

	public void setKeyword(String keyword) {
		mEdKeyword.setText(keyword);
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
		mEdKeyword.setFocusable(editable);
		mEdKeyword.setFocusableInTouchMode(editable);
		mEdKeyword.setCursorVisible(editable);
	}

	public void setActionButtonVisiblity(boolean visible) {
		mBtnAction.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setSearchBarListener(SearchBarListener l) {
		mSearchBarListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mEditable || super.onInterceptTouchEvent(ev);
	}
}
