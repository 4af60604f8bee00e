/*
 * Runs a login screen with two ways in: a phone number plus an SMS verification code, or
 * authorization through WeChat, QQ or Weibo via the Umeng SDK. Both paths end in the shared
 * loginCallback. On success it stores the server result, registers the JPush registration ID for
 * the user and closes the screen. The overridden finish always builds a LoginResult from that
 * stored state and hands it to UserSessionManager, so the session manager learns the outcome
 * whether the user logged in or left. The two tabs only swap which blocks are visible.
 */
package com.calraria.myigreens.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.LoginJsonResult;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.ui.base.BaseActivity;
import com.calraria.myigreens.utils.Utils;
import com.calraria.myigreens.widget.OrignalScaleImageView;
import com.calraria.myigreens.widget.VerifyCodeButton;

import java.io.IOException;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used both as TabWidget indices and as switch case labels in selectTab, so both must keep
	 * constant initializers.
	 */
	private final int tab_login_id = 0;
	private final int tab_register_id = 1;
	private OrignalScaleImageView mLoginTopBg;
	private TabWidget mTabWidget;
	private LinearLayout mLoginOtherTypesBlock;
	private LinearLayout mLoginInfoBlock;
	private TextView mRegisterTipsMsg;
	private EditText mEdPhoneNumber;
	private EditText mEdVerifyCode;
	private VerifyCodeButton mBtnFetchVerifyCode;

	private ScrollView mRootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		// selectTab is not called here, so block visibility at start is whatever the layout
		// declares.
		mTabWidget.setCurrentTab(tab_login_id);
	}

	private void initView() {
		mLoginTopBg = (OrignalScaleImageView) findViewById(R.id.login_top_bg);
		findViewById(R.id.login_tab_login).setOnClickListener(this);
		findViewById(R.id.login_tab_register).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_wechat).setOnClickListener(this);
		findViewById(R.id.btn_qq).setOnClickListener(this);
		findViewById(R.id.btn_weibo).setOnClickListener(this);
		mRegisterTipsMsg = (TextView) findViewById(R.id.register_tips_msg);
		mLoginOtherTypesBlock = (LinearLayout) findViewById(R.id.login_other_types_block);
		mLoginInfoBlock = (LinearLayout) findViewById(R.id.login_info_block);
		mRootLayout = (ScrollView) findViewById(R.id.root_layout);

		mTabWidget = (TabWidget) findViewById(R.id.tab_widget);
		mEdPhoneNumber = (EditText) findViewById(R.id.ed_phone_number);
		mEdVerifyCode = (EditText) findViewById(R.id.ed_verify_code);
		mBtnFetchVerifyCode = (VerifyCodeButton) findViewById(R.id.btn_fetch_verify_code);
		mBtnFetchVerifyCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_fetch_verify_code:
			fetchVerifyCode();
			break;
		case R.id.login_tab_login:
			selectTab(tab_login_id);
			break;
		case R.id.login_tab_register:
			selectTab(tab_register_id);
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.btn_wechat:
			login(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.btn_qq:
			login(SHARE_MEDIA.QQ);
			break;
		case R.id.btn_weibo:
			login(SHARE_MEDIA.SINA);
			break;
		default:
			break;
		}
	}

	/**
	 * An invalid phone or an empty code shows a toast and returns before the progress dialog is
	 * shown.
	 */
	private void doLogin() {
		String phoneNumber = checkPhoneNumber();
		if (TextUtils.isEmpty(phoneNumber))
			return;
		String verifyCode = safeGetString(mEdVerifyCode);
		if (verifyCode != null) {
			verifyCode = verifyCode.trim();
		}
		if (TextUtils.isEmpty(verifyCode)) {
			toast("请填写验证码");
			return;
		}
		// Stored before the request so that finish can report the account the user typed once
		// login succeeds.
		lastLoginAcount = phoneNumber;
		getDialogHelper().showProgressDialog();
		API.login(phoneNumber, verifyCode).enqueue(loginCallback);
	}

	/**
	 * Shared by phone login and third-party login, so changing its handling changes both paths.
	 */
	final ResultCallback<LoginJsonResult> loginCallback = new ResultCallback<LoginJsonResult>() {

		@Override
		protected void onRequestFinish(LoginJsonResult result, Object reqId) {
			// Closes the progress dialog opened by doLogin or by umAuthListener.onStart.
			getDialogHelper().dismissProgressDialog();
		}

		@Override
		public void onResult(LoginJsonResult result, Object reqId) {
			// A null body or an unsuccessful result counts as rejected, and loginResult keeps its
			// cancelled default.
			if (result == null || !result.isSuccess()) {
				toastInvalideResult(getBaseActivity());
				return;
			}
			toast("登录成功");
			onLoginSuccess(result);
		}

		@Override
		public void onFailure(IOException e, Object reqId) {
			toast("登录失败");
		}
	};

	private String userPwd;// 用户输入的原始密码(未加密)

	/**
	 * Returns the trimmed number. Returns null after a toast when the field is empty or
	 * Utils.isPhoneNumberValid rejects it.
	 */
	private String checkPhoneNumber() {
		String phoneNumber = safeGetString(mEdPhoneNumber);
		if (TextUtils.isEmpty(phoneNumber)) {
			toast("手机号不能为空");
			return null;
		}
		boolean valide = Utils.isPhoneNumberValid(phoneNumber);
		if (!valide) {
			toast("手机号码格式不正确");
			return null;
		}
		return phoneNumber;
	}

	private void fetchVerifyCode() {
		String phoneNumber = checkPhoneNumber();
		if (TextUtils.isEmpty(phoneNumber)) {
			return;
		}
		getDialogHelper().showProgressDialog();
		API.fetchVerifyCode(phoneNumber, 86).enqueue(new ResultCallback<BaseResult>() {

			@Override
			protected void onRequestFinish(BaseResult result, Object reqId) {
				getDialogHelper().dismissProgressDialog();
			}

			@Override
			public void onResult(BaseResult result, Object reqId) {
				if (result == null || !result.isSuccess()) {
					toastInvalideResult(getBaseActivity());
					return;
				}
				toast("发送成功");
				// The button switches to its sent state only after the server confirms sending.
				mBtnFetchVerifyCode.setSendedStatus();
			}

			@Override
			public void onFailure(IOException e, Object reqId) {
				toastInvalideResult(getBaseActivity());
			}
		});
	}

	/**
	 * Returns null for a null view or empty text. Whitespace-only input comes back as an empty
	 * string, which TextUtils.isEmpty also rejects.
	 */
	private String safeGetString(TextView textView) {
		String result = null;
		if (textView != null) {
			CharSequence text = textView.getText();
			if (text != null && text.length() > 0) {
				result = text.toString().trim();
			}
		}
		return result;
	}

	/**
	 * Only toggles visibility. The login tab shows the third-party block and hides the register
	 * hint, and the register tab does the reverse. The fields and the login button behave the same
	 * on both tabs.
	 */
	private void selectTab(int tabId) {
		mTabWidget.setCurrentTab(tabId);
		switch (tabId) {
		case tab_login_id:
			mLoginOtherTypesBlock.setVisibility(View.VISIBLE);
			mRegisterTipsMsg.setVisibility(View.GONE);
			break;
		case tab_register_id:
			mLoginOtherTypesBlock.setVisibility(View.GONE);
			mRegisterTipsMsg.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private LoginJsonResult lastLoginResult;
	private String lastLoginAcount;
	private int loginResult = UserSessionManager.LOGIN_RESULT_CACNLED;// 登录的结果code，-1 表登录失败，1为登录成功，-2为未登录

	/**
	 * finish reads lastLoginResult and loginResult, so both must be set before finish is called.
	 */
	private void onLoginSuccess(LoginJsonResult result) {
		lastLoginResult = result;
		loginResult = UserSessionManager.LOGIN_RESULT_SUCCESS;
		Utils.toast(this, "登录成功");
		// Enqueued with no callback, so its outcome is not checked and finish runs right away.
		API.updatePushId(lastLoginResult.getUid(), JPushInterface.getRegistrationID(this)).enqueue(null);
		finish();
	}

	/**
	 * Example: after a successful login, loginResult is SUCCESS and lastLoginResult is set, so the
	 * result carries uid, token, account, user info and the code. If the user leaves without
	 * logging in, only the cancelled code is sent.
	 */
	@Override
	public void finish() {
		UserSessionManager.LoginResult result = new UserSessionManager.LoginResult();
		if (loginResult == UserSessionManager.LOGIN_RESULT_SUCCESS) {// 登录成功
			if (lastLoginResult != null) {
				String pwdEncoded = null;
				try {
					pwdEncoded = Utils.encodePassword(userPwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
				result.setUid(lastLoginResult.getUid());
				result.setToken(lastLoginResult.getToken());
				result.setLoginAccount(lastLoginAcount);
				result.setPwdEncoded(pwdEncoded);
				result.setUserInfo(lastLoginResult.getUser());
				result.setLoginResultCode(loginResult);
			} else {
				// A SUCCESS code with no stored result is reported as FAILED.
				result.setLoginResultCode(UserSessionManager.LOGIN_RESULT_FAILED);
			}
		} else {// 登录失败或未登录
			result.setLoginResultCode(UserSessionManager.LOGIN_RESULT_CACNLED);
		}
		UserSessionManager.getInstance(this).onLoginFinish(result);
		super.finish();
	}

	private UMAuthListener umAuthListener = new UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {
			// Dismissed on error or cancel. On completion it stays open until loginCallback ends
			// the server login.
			getDialogHelper().showProgressDialog();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
			toast("授权失败");
			getDialogHelper().dismissProgressDialog();
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int type, Map<String, String> data) {
			onThirdpartyAuthSuccess(platform, data);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			getDialogHelper().dismissProgressDialog();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the Umeng SDK, so the authorization started in login can
		// report back to umAuthListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private void login(SHARE_MEDIA platform) {
		UMShareAPI.get(this).getPlatformInfo(this, platform, umAuthListener);
	}

	/**
	 * WeChat supplies openid and unionid, QQ supplies openid only, and Weibo supplies its id under
	 * "id". Avatar and nickname use the same keys on every platform. lastLoginAcount is not set on
	 * this path.
	 */
	private void onThirdpartyAuthSuccess(SHARE_MEDIA platform, Map<String, String> data) {
		String headimgurl = data.get("iconurl");
		String nickname = data.get("name");
		String openid = null;
		String unionid = null;
		API.OpenAccountType openAccountType = null;
		switch (platform) {
		case WEIXIN:
			openAccountType = API.OpenAccountType.WeChat;
			openid = data.get("openid");
			unionid = data.get("unionid");
			break;
		case QQ:
			openAccountType = API.OpenAccountType.QQ;
			openid = data.get("openid");
			break;
		case SINA:
			openAccountType = API.OpenAccountType.WeiBo;
			openid = data.get("id");
			break;
		default:
			break;
		}
		API.thirdpartyLogin(openAccountType, headimgurl, nickname, openid, unionid).enqueue(loginCallback);
	}

}
