/*
 * String helpers for the UI: reading TextView text, joining address parts or arbitrary values with
 * dividers, and converting birthdays to and from yyyy-MM-dd text. The address methods all end in
 * linkAddress(String, String, String), which the province, city and district overload and
 * linkMasterAddress call. The filter methods return their input unchanged.
 */
package com.calraria.myigreens.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.calraria.myigreens.model.address.AddressCity;
import com.calraria.myigreens.model.address.AddressDistrict;
import com.calraria.myigreens.model.address.AddressProvince;
import com.calraria.myigreens.model.address.ShippingAddress;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

	private StringUtils() {}

	public static String filterComment(String str) {
		return str;
	}

	public static String safeString(TextView tv, boolean trim) {
		// A null TextView yields an empty string rather than failing.
		return tv == null ? "" : trim ? tv.getText().toString().trim() : tv.getText().toString();
	}

	public static String filter(String str) {
		return str;
	}

	public static String filterAddress(String str) {
		return str;
	}

	public static String filterArtical(String str) {
		return str;
	}

	public static boolean isEmpty(String content) {
		// if have nothing return true
		return TextUtils.isEmpty(content);
	}

	public static boolean isEmptyComment(String content) {
		// if have nothing return true
		return TextUtils.isEmpty(content);
	}

	/**
	 * 连接详细地址
	 */
	public static String linkDetailAddress(ShippingAddress address) {
		// The master part comes first, then a single space, then the detail address.
		return StringUtils.notNull(linkMasterAddress(address)) + " " + address.getAddress();
	}

	/**
	 * 链接主要地址
	 */
	public static String linkMasterAddress(ShippingAddress address) {
		return linkAddress(address.getProvinceName(), address.getCityName(), address.getRegionName());
	}

	/**
	 * 链接城市地址<br>
	 * 组合构成格式 XXX省 XXX市 XXX区
	 */
	public static String linkAddress(AddressProvince province, AddressCity city, AddressDistrict district) {
		return linkAddress(province == null ? null : province.getName(), city == null ? null : city.getName(), district == null ? null
				: district.getName());
	}

	/**
	 * Null parts are skipped and single spaces separate the rest, so ("A", null, "C") gives "A C";
	 * an empty province adds nothing, so the next part gets no leading space.
	 */
	public static String linkAddress(String province, String city, String district) {
		StringBuilder sb = new StringBuilder();
		if (province != null) {
			sb.append(province);
		}
		if (city != null) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(city);
		}
		if (district != null) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(district);
		}
		return sb.toString();
	}

	public static String notNull(String str) {
		return notNull(str, "");
	}

	public static String notNull(String str, String def) {
		return str != null ? str : def;
	}

	/**
	 * Boxes each primitive so that the Object[] overload does the joining; the int[] overload
	 * below works the same way.
	 */
	public static String linkStringArray(String divider, boolean keepNull, long[] values) {
		Object[] objs = new Object[values.length];
		for (int i = 0; i < objs.length; i++) {
			objs[i] = values[i];
		}
		return linkStringArray(divider, keepNull, objs);
	}

	public static String linkStringArray(String divider, boolean keepNull, int[] values) {
		Object[] objs = new Object[values.length];
		for (int i = 0; i < objs.length; i++) {
			objs[i] = values[i];
		}
		return linkStringArray(divider, keepNull, objs);
	}

	/**
	 * 连接字符串数组
	 *
	 * @param divider  分隔符
	 * @param keepNull 是否保留Null元素
	 * @param values   数组
	 */
	public static String linkString(String divider, boolean keepNull, Object... values) {
		return linkStringArray(divider, keepNull, values);
	}

	/**
	 * 连接字符串数组
	 *
	 * @param divider  分隔符
	 * @param keepNull 是否保留Null元素
	 * @param values   数组
	 */
	public static String linkStringArray(String divider, boolean keepNull, Object[] values) {
		// A null or empty array gives an empty string.
		if (values == null || values.length <= 0) {
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (Object str : values) {
				// Nulls are skipped unless keepNull is set, and then String.valueOf writes them as
				// null: with divider ",", ("a", null, "b") gives "a,b", or "a,null,b" when nulls
				// are kept.
				if (str != null || keepNull) {
					// The divider is added only after something has been written, so no divider
					// leads the result, and a null divider joins the values directly.
					if (sb.length() > 0) {
						if (divider != null) {
							sb.append(divider);
						}
					}
					sb.append(String.valueOf(str));
				}
			}
			return sb.toString();
		}
	}

	public static String formatBirthday(long date) {
		// The long is epoch milliseconds, formatted in the default time zone.
		return formatBirthday(new Date(date));
	}

	public static String formatBirthday(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		return fmt.format(date);
	}

	public static Date parseBirthday(String date) throws ParseException {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		// Throws ParseException when the text does not begin with a date in this pattern.
		return fmt.parse(date);
	}

	public static class ToObjectArray<T> {
		/**
		 * Copies the element references into a new Object[] of the same length, which matches the
		 * parameter type of linkStringArray.
		 */
		public Object[] convert(T[] data) {
			Object[] objs = new Object[data.length];
			for (int i = 0; i < objs.length; i++) {
				objs[i] = data[i];
			}
			return objs;
		}
	}
}
