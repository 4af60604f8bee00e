/*
 * Shows the signed-in user's bound phone number in masked form and sends the user to
 * EditBindPhoneActivity to bind or change it. Each load first syncs user info through
 * UserSessionManager, then reads the number back from UserProfileManager to fill the views. When a
 * number is already bound, the user must retype it in a check panel before going on to the edit
 * screen. Returning from that screen triggers another sync.
 */
package com.calraria.myigreens.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.model.user.UserDetailInfo;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.widget.NavigationBar;

public class AccountManagerActivity extends BaseNavActivity implements View.OnClickListener {

    private TextView mTvPhoneNumber;
    private EditText mTvPhoneNumberEdit;
    /**
     * Panel where the user retypes the current number; actionBtn shows or hides it, and a
     * successful check hides it again.
     */
    private View checkPhoenLayout;
    private Button actionBtn;
    /**
     * Request code for EditBindPhoneActivity; onActivityResult does not compare it, so any
     * returning result reloads.
     */
    private final int REQ_EDIT_PHONE = 10086;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        initView();

        loadData();
    }

    private void loadData() {
        // On a failed sync the screen shows a toast and closes, so the views are only filled after
        // a successful sync.
        UserSessionManager.getInstance(this).syncUserInfo(new UserSessionManager.SyncUserInfoCallback() {
            @Override
            public void onUserInfoSyncResult(boolean success, UserDetailInfo user) {
                if (success) {
                    refreshUIFromLocalData();
                } else {
                    toast("用户信息获取失败");
                    finish();
                }
            }
        });
    }

    private void refreshUIFromLocalData() {
        String phoneNumber = UserProfileManager.getInstance(this).getMobile();
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = "";
        } else {
            // Mask the 4th to 7th characters of the phone number
            int len = phoneNumber.length();
            // Characters at indexes 3 to 6 become asterisks, so "13812345678" turns into
            // "138****5678" and a 5-character "12345" becomes "123**".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < len; i++) {
                if (i >= 3 && i <= 6) {
                    sb.append('*');
                } else {
                    sb.append(phoneNumber.charAt(i));
                }
            }
            phoneNumber = sb.toString();
        }
        mTvPhoneNumber.setText(phoneNumber);

        // Masking keeps the length, so this branch runs only when no number is stored; the check
        // panel is then hidden and the button offers binding.
        if (TextUtils.isEmpty(phoneNumber)) {
            mTvPhoneNumberEdit.setText("");
            checkPhoenLayout.setVisibility(View.GONE);
            actionBtn.setText("立即绑定");
            mTvPhoneNumber.setHint("还未绑定手机号");
        } else {
            actionBtn.setText("更换手机号");
            mTvPhoneNumber.setHint("");
        }
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle("帐号管理");
        enableAutoNavBack(true);
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AccountManagerActivity.class);
        context.startActivity(intent);
    }


    private void initView() {
        mTvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        mTvPhoneNumberEdit = (EditText) findViewById(R.id.tv_phone_number_fill);
        checkPhoenLayout = findViewById(R.id.check_phone_layout);
        actionBtn = (Button) findViewById(R.id.btn_edit_phone);
        actionBtn.setOnClickListener(this);

        findViewById(R.id.btn_edit_phone_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phoneNumber = UserProfileManager.getInstance(this).getMobile();
        switch (v.getId()) {
            case R.id.btn_edit_phone:
                // With no bound number there is nothing to verify, so the edit screen opens
                // directly; otherwise the button only shows or hides the check panel.
                if (TextUtils.isEmpty(phoneNumber)) {
                    EditBindPhoneActivity.start(this, REQ_EDIT_PHONE);
                    return;
                }

                if (checkPhoenLayout.getVisibility() == View.VISIBLE) {
                    checkPhoenLayout.setVisibility(View.GONE);
                } else {
                    checkPhoenLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_edit_phone_next:
                // The typed text must equal the stored, unmasked number; a null stored number
                // skips the comparison and opens the edit screen.
                if (phoneNumber != null && !phoneNumber.equals(mTvPhoneNumberEdit.getText().toString())) {
                    toast("校验失败");
                } else {
                    EditBindPhoneActivity.start(this, REQ_EDIT_PHONE);
                    // Clearing and hiding the panel means the user must verify again the next
                    // time.
                    mTvPhoneNumberEdit.setText("");
                    checkPhoenLayout.setVisibility(View.GONE);
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any result, including a cancelled edit; on success EditBindPhoneActivity
        // has already written the new number to UserProfileManager.
        loadData();
    }
}
