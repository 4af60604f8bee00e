package com.calraria.myigreens.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Base Button of the app's own button widgets.
 */
public class AppButton extends AppCompatButton {

	public AppButton(Context context) {
		super(context);
	}

	public AppButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
