/*
 * Caps an EditText at maxLength characters by appending a LengthFilter that also toasts when input
 * gets cut. It can also keep a TextView showing the count through a TextWatcher. The controller
 * keeps no per-field state, so one instance can configure several fields.
 */
package com.calraria.myigreens.manager;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.calraria.myigreens.utils.Utils;

/**
 * 限制输入框的字数：超出时截断并提示，可选地在counter上显示当前字数。
 */
public class InputLengthControler {
	private final int maxLength;
	private final String overLimitFormat;
	private final String counterFormat;

	/**
	 * @param overLimitFormat 超出时的提示，%s为最大字数
	 * @param counterFormat 字数显示，依次为当前字数和最大字数
	 */
	public InputLengthControler(int maxLength, String overLimitFormat, String counterFormat) {
		this.maxLength = maxLength;
		this.overLimitFormat = overLimitFormat;
		this.counterFormat = counterFormat;
	}

	public void config(EditText ed) {
		config(ed, null);
	}

	public void config(final EditText ed, final TextView counter) {
		// Earlier filters are copied and kept, so the cap is added without dropping any filter set
		// before.
		InputFilter[] old = ed.getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter.LengthFilter(maxLength) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				CharSequence result = super.filter(source, start, end, dest, dstart, dend);
				// LengthFilter returns null when the input fits whole. A shorter or empty result
				// means it was cut. For example, pasting 5 characters with room for 3 gives 3, so
				// the toast fires.
				if (result != null && result.length() < end - start) {
					Utils.toast(ed.getContext(), String.format(overLimitFormat, maxLength));
				}
				return result;
			}
		};
		ed.setFilters(filters);
		if (counter != null) {
			// Sets the counter once now, because the watcher only fires on later edits.
			counter.setText(String.format(counterFormat, ed.length(), maxLength));
			ed.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					counter.setText(String.format(counterFormat, s.length(), maxLength));
				}
			});
		}
	}
}
