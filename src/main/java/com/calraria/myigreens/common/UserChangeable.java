/*
 * Lets a component react when the account in use changes; it is given the new account ID, which as
 * a boxed Long can be null.
 */
package com.calraria.myigreens.common;

import android.content.Context;

/**
 * 当前登录用户变化时回调。
 */
public interface UserChangeable {
	void onUserChanged(Context context, Long newAccountID);
}
