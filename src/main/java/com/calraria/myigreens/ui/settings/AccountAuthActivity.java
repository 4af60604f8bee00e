/*
 * Settings screen that links or unlinks QQ and WeChat accounts through switch rows. initView
 * creates the switches, and synAuthUIStatus sets them from UserProfileManager. Turning a switch on
 * starts UMeng platform authorization and then sends a thirdpartyBind request, while turning one
 * off sends removeThirdpartyBind directly. ThirdpartyActionCallback saves the new status on
 * success and resyncs the switches either way, so a failed attempt puts the switch back.
 * isRequestAuth and a one-second check in onResume cover a return from authorization that brings
 * no callback.
 */
package com.calraria.myigreens.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.ResultHandler;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.PropertyListView;

import java.util.Map;

public class AccountAuthActivity extends BaseNavActivity {

	/* ------------------------------ Property ------------------------------- */
	private PropertyListView propertyListview;

	/**
	 * Holds the stored bind status, and the switches are reset from it after every attempt.
	 */
	private UserProfileManager mUserProfile;

	/* ------------------------------ Life Cycle ------------------------------- */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account_auth);

		mUserProfile = UserProfileManager.getInstance(this);

		initView();

		// Must run after initView, because configSwitchButton looks up the switches that
		// createSwitchButton added.
		synAuthUIStatus();
	}

	private void synAuthUIStatus() {
		configSwitchButton(R.string.property_thirdpart_auth_qq,
				mUserProfile.isQQStatus());
		configSwitchButton(R.string.property_thirdpart_auth_wechat,
				mUserProfile.isWechatStatus());
	}

	private void configSwitchButton(int propertyId, boolean checked) {
		SwitchButton btn = (SwitchButton) propertyListview
				.getPropertyItem(propertyId).getEndView();
		// The listener is detached while the state is set, so this programmatic change does not
		// start a bind or unbind request; it is restored afterwards.
		btn.setOnCheckedChangeListener(null);
		btn.setChecked(checked);
		btn.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.setTitle("帐号绑定");
		enableAutoNavBack(true);
	}

	@Override
	public void onNavigationItemClick(View container, NavigationBar.NavItem item,
			NavigationBar navBar) {

	}

	/* ------------------------------ Method ------------------------------- */

	public static void start(Context context) {
		Intent intent = new Intent(context, AccountAuthActivity.class);
		context.startActivity(intent);
	}

	private void initView() {
		propertyListview = (PropertyListView) findViewById(R.id.property_listview);

		createSwitchButton(R.string.property_thirdpart_auth_qq);
		createSwitchButton(R.string.property_thirdpart_auth_wechat);
	}

	private void createSwitchButton(int id) {
		// Inflated with a null parent and then attached as the end view of a new property row
		// keyed by the string resource id.
		SwitchButton btn = (SwitchButton) LayoutInflater.from(this).inflate(
				R.layout.temp_common_switch_btn, null, false);
		propertyListview.add(id).addEndView(btn);
		// The string resource id also serves as the view id, which is how the shared listener
		// tells the switches apart.
		btn.setId(id);
		btn.setOnCheckedChangeListener(mOnCheckedChangeListener);
	}

	private void switchThirdpartyBind(SHARE_MEDIA media, boolean requestBind) {
		if (requestBind) {
			// 绑定
			isRequestAuth = true;
			getDialogHelper().showProgressDialog();
			// The result arrives on umAuthListener, and a successful authorization leads to
			// onThirdpartyAuthSuccess and the bind request.
			UMShareAPI.get(this).getPlatformInfo(this, media, umAuthListener);
		} else {

			RequestEntity requestEntity = null;
			// 解绑
			switch (media) {
			case WEIXIN:
				// wechat
				requestEntity = API.removeThirdpartyBind(getLoginUserId(),
						API.OpenAccountType.WeChat);
				break;
			case QQ:
				// qq
				requestEntity = API.removeThirdpartyBind(getLoginUserId(),
						API.OpenAccountType.QQ);
				break;
			case SINA:
				// weibo
				requestEntity = API.removeThirdpartyBind(getLoginUserId(),
						API.OpenAccountType.WeiBo);
				break;
			default:
				break;
			}

			// requestEntity stays null for a platform outside the three cases, so nothing is sent
			// and the switch is not resynced.
			if (requestEntity != null) {
				// The media value is passed as the request id, which tells the callback which
				// status field to update.
				ResultHandler.create(this, getDialogHelper())
						.requestEntity(requestEntity)
						.doRequest(media, new ThirdpartyActionCallback(false));
			}
		}
	}

	private class ThirdpartyActionCallback implements ResultHandler.Callback {

		/**
		 * True for bind attempts. On success it is the value written into the profile, and it also
		 * picks the toast wording.
		 */
		private boolean requestEnableBind;

		public ThirdpartyActionCallback(boolean requestEnableBind) {
			this.requestEnableBind = requestEnableBind;
		}

		@Override
		public boolean onResult(boolean success, Object reqId) {
			if (success) {
				// The cast holds because both request sites pass a SHARE_MEDIA as the id.
				switch ((SHARE_MEDIA) reqId) {
				case WEIXIN:
					mUserProfile.setWechatStatus(requestEnableBind);
					break;
				case QQ:
					mUserProfile.setQqStatus(requestEnableBind);
					break;
				case SINA:
					mUserProfile.setWeiboStatus(requestEnableBind);
					break;
				default:
					break;
				}
				if (requestEnableBind) {
					toast("绑定成功");
				} else {
					toast("解绑成功");
				}
			} else {
				if (requestEnableBind) {
					toast("绑定失败");
				} else {
					toast("解绑失败");
				}
			}

			// Runs on both success and failure; after a failure it returns the switch to the
			// stored status.
			synAuthUIStatus();
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the UMeng SDK, which needs them to deliver authorization
		// outcomes to umAuthListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True while a platform authorization is in progress; every umAuthListener outcome and the
	 * onResume timeout clear it.
	 */
	private boolean isRequestAuth = false;
	private UMAuthListener umAuthListener = new UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			// Unlike the error and cancel paths, this path does not dismiss the progress dialog
			// here.
			onThirdpartyAuthSuccess(platform, data);
			isRequestAuth = false;
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			toast("授权失败");
			getDialogHelper().dismissProgressDialog();
			synAuthUIStatus();
			isRequestAuth = false;
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			getDialogHelper().dismissProgressDialog();
			synAuthUIStatus();
			isRequestAuth = false;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// If the user returns and no callback clears the flag within 1000 ms, the attempt counts
		// as a failed bind and the switch is reset.
		if (isRequestAuth) {
			propertyListview.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Checked again because a callback may arrive during the delay and has already
					// handled the outcome.
					if (isRequestAuth) {
						isRequestAuth = false;
						getDialogHelper().dismissProgressDialog();
						toast("绑定失败");
						synAuthUIStatus();
					}

				}
			}, 1000);
		}
	}

	private void onThirdpartyAuthSuccess(SHARE_MEDIA platform,
			Map<String, String> authData) {

		// The icon and name keys are read the same way for every platform, and only the id keys
		// differ below.
		final String headImg = authData.get("iconurl");
		final String nickName = authData.get("name");

		String openId = null;
		String unionId = null;
		API.OpenAccountType type = null;

		// WeChat reads both openid and unionid, QQ reads only openid, and Weibo reads its id from
		// "id". unionId stays null for every platform except WeChat.
		switch (platform) {
		case WEIXIN:
			// wechat
			type = API.OpenAccountType.WeChat;
			openId = authData.get("openid");
			unionId = authData.get("unionid");
			break;
		case QQ:
			// qq
			type = API.OpenAccountType.QQ;
			openId = authData.get("openid");
			break;
		case SINA:
			// weibo
			type = API.OpenAccountType.WeiBo;
			openId = authData.get("id");
			break;
		default:
			break;
		}

		ResultHandler
				.create(this, getDialogHelper())
				.requestEntity(
						API.thirdpartyBind(getLoginUserId(), type, headImg,
								nickName, openId, unionId))
				.doRequest(platform, new ThirdpartyActionCallback(true));
	}

	/*---------------------------Listener---------------------------*/

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The view id is the string resource id that createSwitchButton set.
			switch (buttonView.getId()) {
			case R.string.property_thirdpart_auth_wechat:
				// wechat
				switchThirdpartyBind(SHARE_MEDIA.WEIXIN, isChecked);
				break;
			case R.string.property_thirdpart_auth_qq:
				// qq
				switchThirdpartyBind(SHARE_MEDIA.QQ, isChecked);
				break;
			case R.string.property_thirdpart_auth_weibo:
				// weibo
				switchThirdpartyBind(SHARE_MEDIA.SINA, isChecked);
				break;
			default:
				break;
			}
		}
	};

}
