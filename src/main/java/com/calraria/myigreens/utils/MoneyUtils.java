/*
 * Formats prices as locale-grouped numbers, optionally prefixed with the ￥ sign, and writes them
 * into TextViews.
 */
package com.calraria.myigreens.utils;

import android.widget.TextView;

import java.text.NumberFormat;

public class MoneyUtils {
	
	private MoneyUtils() {
	
	}
	
	public static String formatPrice(double price) {
		// Defaults to no currency sign and, through the next overload, to at most two fraction
		// digits.
		return formatPrice(price, false);
	}
	
	public static String formatPrice(double price, boolean appendUnitAhead) {
		return formatPrice(price, appendUnitAhead, 2);
	}
	
	/**
	 * format price
	 *
	 * @param maxFraction 表示价格小数点精确到哪位, 0表示精确到整数，1表示精确到小数点后一位
	 */
	public static String formatPrice(double price, boolean appendUnitAhead, int maxFraction) {
		NumberFormat formatter = NumberFormat.getNumberInstance();
		// Only a maximum is set, so trailing zeros are dropped: 1234.5 gives 1,234.5 in an English
		// locale, and 10.0 gives 10.
		formatter.setMaximumFractionDigits(maxFraction);
		String formatted = formatter.format(price);
		if (appendUnitAhead) {
			formatted = "￥" + formatted;
		}
		return formatted;
	}
	
	public static void fillPrice(double price, TextView tv, boolean appendUnitAhead) {
		tv.setText(formatPrice(price, appendUnitAhead));
	}
	
	public static void fillPrice(double price, TextView tv) {
		tv.setText(formatPrice(price));
	}
}
