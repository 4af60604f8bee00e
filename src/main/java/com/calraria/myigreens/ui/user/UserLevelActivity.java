/*
 * Shows a navigation-framed screen titled with the account-authorization text, using the
 * order-confirmation layout. Navigation item clicks are ignored.
 */
package com.calraria.myigreens.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calraria.myigreens.R;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.widget.NavigationBar;

public class UserLevelActivity extends BaseNavActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
	}

	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.setTitle("帐号授权");
	}

	@Override
	public void onNavigationItemClick(View v, NavigationBar.NavItem navItem, NavigationBar nav) {
	}

	/**
	 * No task flags are added, so callers should pass an Activity context.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, UserLevelActivity.class);
		context.startActivity(intent);
	}
	
}
