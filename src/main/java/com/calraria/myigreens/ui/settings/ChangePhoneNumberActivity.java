/*
 * Shows the bind/edit phone layout with a title chosen from whether a mobile number is stored; it
 * attaches no listeners to the layout's views.
 */
package com.calraria.myigreens.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calraria.myigreens.R;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.widget.NavigationBar;

public class ChangePhoneNumberActivity extends BaseNavActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bind_phone);


    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        // An empty or null stored number gives the bind title, and any other value gives the
        // change title.
        String phoneNumber = UserProfileManager.getInstance(this).getMobile();
        if (TextUtils.isEmpty(phoneNumber)) {
            nav.setTitle("绑定手机号");
        } else {
            nav.setTitle("修改手机号");
        }

    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

    }

    /**
     * Starts without a request code, so no result returns to the caller.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, ChangePhoneNumberActivity.class);
        context.startActivity(intent);
    }
}
