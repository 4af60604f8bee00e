/*
 * Lets the user enter a new phone number, request a verification code for it, and submit both to
 * bind it to the logged-in account. Both actions require a non-empty number that passes
 * Utils.isPhoneNumberValid before any network call. On a successful submit the number is saved to
 * UserProfileManager and handed back to the caller as EXTRA_NEW_PHONE_NUMBER with RESULT_OK, which
 * is why start launches this screen for a result.
 */
package com.calraria.myigreens.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.utils.Utils;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.VerifyCodeButton;

import java.io.IOException;

public class EditBindPhoneActivity extends BaseNavActivity implements View.OnClickListener{

    private EditText mEdPhoneNumber;
    private EditText mEdVerifyCode;
    private VerifyCodeButton mBtnFetchVerifyCode;

    /**
     * Result extra key holding the number that was just bound.
     */
    public static final String EXTRA_NEW_PHONE_NUMBER = "EXTRA_NEW_PHONE_NUMBER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bind_phone);
        initView();
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle("修改手机号");

        enableAutoNavBack(true);
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

    }

    private void initView(){
        mEdPhoneNumber = (EditText) findViewById(R.id.ed_phone_number);
        mEdVerifyCode = (EditText) findViewById(R.id.ed_verify_code);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        mBtnFetchVerifyCode = (VerifyCodeButton) findViewById(R.id.btn_fetch_verify_code);
        mBtnFetchVerifyCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_fetch_verify_code:
                fetchVerifyCode();
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    /**
     * Fetching a code needs only the phone field; on success the button is put into its sent
     * status through setSendedStatus.
     */
    private void fetchVerifyCode() {
        String mobileNo = mEdPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(mobileNo)) {
            toast("请填写手机号");
            return;
        }

        if (!Utils.isPhoneNumberValid(mobileNo)) {
            toast("手机号格式不正确");
            return;
        }

        // The progress dialog opened here is dismissed in the callback's onRequestFinish.
        getDialogHelper().showProgressDialog();
        API.fetchVerifyCode(mobileNo, 86).enqueue(new ResultCallback<BaseResult>() {
            @Override
            protected void onRequestFinish(BaseResult result, Object reqId) {
                getDialogHelper().dismissProgressDialog();
            }

            @Override
            public void onResult(BaseResult result, Object reqId) {
                if (result != null && result.isSuccess()) {
                    toast("发送成功");
                    mBtnFetchVerifyCode.setSendedStatus();
                } else {
                    // A null or unsuccessful result is reported through toastInvalideResult, while
                    // onFailure handles the IOException case with its own toast.
                    toastInvalideResult(getBaseActivity());
                }
            }

            @Override
            public void onFailure(IOException e, Object reqId) {
                toast("发送失败");
            }
        });
    }

    /**
     * Number captured at submit time, so the success callback saves and returns what was sent even
     * if the field is edited while the request is pending.
     */
    private String mLastApplyPhoneNum;
    private void submit() {
        String mobileNo = mEdPhoneNumber.getText().toString();
        if (TextUtils.isEmpty(mobileNo)) {
            toast("请填写手机号");
            return;
        }

        if (!Utils.isPhoneNumberValid(mobileNo)) {
            toast("手机号格式不正确");
            return;
        }

        // Submit also requires a non-empty verification code; its format is not checked here.
        String verifyCode = mEdVerifyCode.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            toast("请填验证码");
            return;
        }

        mLastApplyPhoneNum = mobileNo;
        API.editBindPhone(mobileNo, verifyCode, getLoginUserId()).enqueue(new ResultCallback<BaseResult>() {
            @Override
            protected void onRequestFinish(BaseResult result, Object reqId) {
                getDialogHelper().dismissProgressDialog();
            }

            @Override
            public void onResult(BaseResult result, Object reqId) {
                if (result != null && result.isSuccess()) {
                    toast("修改成功");
                    // Saving locally before finishing lets AccountManagerActivity show the new
                    // number when it reloads on return.
                    UserProfileManager.getInstance(getBaseActivity()).setMobile(mLastApplyPhoneNum);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_NEW_PHONE_NUMBER, mLastApplyPhoneNum);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    toastInvalideResult(getBaseActivity());
                }
            }

            @Override
            public void onFailure(IOException e, Object reqId) {
                toast("修改失败");
            }
        });
    }

    /**
     * Takes an Activity because startActivityForResult is needed; the caller's onActivityResult
     * later receives requestCode.
     */
    public static void start(Activity context, int requestCode){
        Intent intent = new Intent(context, EditBindPhoneActivity.class);
        context.startActivityForResult(intent, requestCode);
    }
}
