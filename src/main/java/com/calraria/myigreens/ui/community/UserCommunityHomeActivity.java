/*
 * Shows a community user's home page: a list header with profile, counts and a subscribe button,
 * above a paged list of that user's posts. onCreate needs EXTRA_USER_ID. It draws a blank header
 * with fillUserInfo(null), then starts the profile request and the first post page side by side. A
 * profile response refills the header. Posts load through DataLoadControler, whose holder pages
 * requests with PageLoadRecord. The subscribe button sends modifySubscribe and then updates the
 * held CommunityUserDetail's flag and follower count locally. The watch and follower counts open
 * SubscribeManagerActivity once login is not needed.
 */
package com.calraria.myigreens.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.json.community.CommunityUserJsonResult;
import com.calraria.myigreens.json.community.SimplePostJsonResult;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.CommunityUserDetail;
import com.calraria.myigreens.model.ImageUrl;
import com.calraria.myigreens.model.community.ArticalSummary;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.common.ImagesPreviewActivity;
import com.calraria.myigreens.ui.community.adapter.UserCenterPostAdapter;
import com.calraria.myigreens.utils.StringUtils;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.UserIconView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserCommunityHomeActivity extends BaseNavActivity implements
		View.OnClickListener {
	/** 用户id EXTRA_USER_ID long*/
	public static final String EXTRA_USER_ID = "EXTRA_USER_ID";

	private UserIconView mImgUserIcon;

	private TextView mTvUserNickname;
	private TextView mTvUserMood;
	private TextView mTvUserAddress;

	private TextView mTvUserWatch;
	private TextView mTvUserFollow;
	private Button mBtnUserSubscribe;

	/**
	 * Count format strings, loaded in initHeaderView; fillUserInfo and updateSubscribeButtonState
	 * format counts with them, so they must be loaded first.
	 */
	private String fmtSubscribedCount;
	private String fmtFollwersCount;

	private PullToRefreshListView mPullRefreshView;
	private ListView mListView;

	private DataStateBox mDataStateBox;
	private DataLoadControler<ArticalSummary, ListView> mDataLoadControler;

	private View mHeaderView;
	private RemoteImageView mImgUserHomeHeaderBg;

	private long userId;
	/**
	 * Last profile received, null until the profile request succeeds; the click handlers check it
	 * before use.
	 */
	private CommunityUserDetail mUserData;
	/**
	 * Nickname handed to SubscribeManagerActivity; null until a profile has been filled.
	 */
	private String userName;

	private ArrayList<ArticalSummary> mPostData = new ArrayList<ArticalSummary>();
	private UserCenterPostAdapter mPostAdapter = new UserCenterPostAdapter(
			mPostData);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// Without the user id, nothing is set up and the screen closes.
		if (!intent.getExtras().containsKey(EXTRA_USER_ID)) {
			finish();
		} else {
			userId = intent.getLongExtra(EXTRA_USER_ID, -1);
			setContentView(R.layout.activity_community_user_home);
			initView();
			// Needs initView first. A null user gives empty texts, zero counts, the default
			// background and an unsubscribed button until loadUserInfo answers.
			fillUserInfo(null);
			loadUserInfo();
			// The first post page is requested at once, without waiting for the profile response.
			mDataLoadControler.startLoadData();
		}
	}

	private void initView() {
		mPullRefreshView = (PullToRefreshListView) findViewById(R.id.listview_pull_to_refresh);
		mListView = mPullRefreshView.getRefreshableView();
		// Inflating with the ListView as parent but not attaching gives the header list-suited
		// layout params before addHeaderView adds it.
		mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.activity_community_user_home_header, mListView, false);
		initHeaderView();
		mListView.addHeaderView(mHeaderView);
		mDataStateBox = new DataStateBox(this);
		// Headers appear in the order they are added, so the load-state box sits below the profile
		// header and above the posts.
		mListView.addHeaderView(mDataStateBox);
		mListView.setAdapter(mPostAdapter);
		mPostAdapter.setOnItemClickListener(onItemClickListener);

		mDataLoadControler = new DataLoadControler.Builder<ArticalSummary, ListView>(
				mPostAdapter, mPostData).refreshView(mPullRefreshView)
				.stateView(mDataStateBox).controlerHolder(controlerHolder)
				.build();
	}

	private void initHeaderView() {
		fmtSubscribedCount = getResources().getString(
				R.string.fmt_subscribed_count);
		fmtFollwersCount = getResources()
				.getString(R.string.fmt_followers_count);
		mImgUserHomeHeaderBg = (RemoteImageView) mHeaderView
				.findViewById(R.id.user_home_header_bg);

		mImgUserIcon = findAndSetClick(mHeaderView, R.id.img_user_icon, this);
		mTvUserNickname = (TextView) mHeaderView
				.findViewById(R.id.tv_user_nickname);
		mTvUserMood = (TextView) mHeaderView.findViewById(R.id.tv_user_mood);
		mTvUserAddress = (TextView) mHeaderView
				.findViewById(R.id.tv_user_address);

		mTvUserWatch = findAndSetClick(mHeaderView,
				R.id.tv_user_watch, this);
		mTvUserFollow = findAndSetClick(mHeaderView,
				R.id.tv_user_follow, this);

		mBtnUserSubscribe = findAndSetClick(mHeaderView,
				R.id.btn_user_subscribe, this);
	}

	private void fillUserInfo(CommunityUserDetail user) {
		String userNickname = null;
		String userMood = null;
		String userAddress = null;
		int userWatch = 0;
		int userFollowers = 0;
		boolean wasSubscribed = false;

		String imgUserHomeHeaderBgUrl = null;

		mUserData = user;
		if (user != null) {
			userNickname = user.getNickName();
			userMood = user.getSignature();
			// Joins province and city with a space for the address line.
			userAddress = StringUtils.linkString(" ", false,
					user.getProvince(), user.getCity());

			userWatch = user.getSubscribeCount();
			userFollowers = user.getBySubscribeCount();
			wasSubscribed = user.isSubscribed();

			imgUserHomeHeaderBgUrl = user.getHomeZoneTopImageUrl();
		}
		// Kept so the subscribe-manager screens receive the current nickname.
		userName = userNickname;
		getNavigationBar().setTitle(userNickname);

		// A null URL leaves the default background drawable in place.
		ImageLoader.getInstance().loadImage(mImgUserHomeHeaderBg,
				imgUserHomeHeaderBgUrl, R.drawable.bg_picture_profile);

		mImgUserIcon.setUserData(user);
		mTvUserNickname.setText(userNickname);
		mTvUserMood.setText(userMood);
		mTvUserAddress.setText(userAddress);
		mTvUserWatch.setText(String.format(fmtSubscribedCount, userWatch));
		mTvUserFollow.setText(String.format(fmtFollwersCount, userFollowers));
		updateSubscribeButtonState(wasSubscribed);
	}

	/**
	 * The boolean only chooses the button's text, background and colour. The follower count is
	 * re-read from mUserData because a subscribe toggle changes it.
	 */
	private void updateSubscribeButtonState(boolean wasSubscribed) {
		if (mUserData != null) {
			mTvUserFollow.setText(String.format(fmtFollwersCount,
					mUserData.getBySubscribeCount()));
		}
		if (wasSubscribed) {
			mBtnUserSubscribe.setText(R.string.subscribed);
			mBtnUserSubscribe
					.setBackgroundResource(R.drawable.btn_gradient_green_selected);
			mBtnUserSubscribe.setTextColor(getResources().getColor(
					R.color.btn_gradient_green_selected_text));
		} else {
			mBtnUserSubscribe.setText(R.string.subscribe);
			mBtnUserSubscribe
					.setBackgroundResource(R.drawable.btn_gradient_green);
			mBtnUserSubscribe.setTextColor(getResources().getColor(
					R.color.btn_gradient_green_text));
		}
	}

	private void loadUserInfo() {
		// The profile request shows the pull-to-refresh indicator, and onRequestFinish hides it
		// again on any outcome.
		mPullRefreshView.setRefreshing();
		API.getPostUserInfo(getLoginUserId(), userId).enqueue(
				new ResultCallback<CommunityUserJsonResult>() {
					@Override
					protected void onRequestFinish(
							CommunityUserJsonResult result, Object reqId) {
						mPullRefreshView.onRefreshComplete();
					}

					@Override
					public void onResult(CommunityUserJsonResult result,
							Object reqId) {
						// On an error result, the header keeps whatever it showed before.
						if (result != null && result.isSuccess()) {
							fillUserInfo(result.getUser());
						} else {
							toastInvalideResult(UserCommunityHomeActivity.this
									.getBaseActivity());
						}
					}

					@Override
					public void onFailure(IOException e, Object reqId) {
						toastInvalideResult(UserCommunityHomeActivity.this
								.getBaseActivity());
					}
				});
	}

	private final InnerBaseAdapter.OnItemClickListener onItemClickListener = new InnerBaseAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(InnerBaseAdapter<?> adapter, View v,
				int position, int actionCode) {
			// adapter.getData may return null for a position, so nothing opens in that case.
			ArticalSummary data = (ArticalSummary) adapter.getData(position);
			if (data != null) {
				ArticalDetailActivity.start(UserCommunityHomeActivity.this,
						data.getPostId());
			}
		}
	};

	/**
	 * Paging state for the post list, separate from the profile request.
	 */
	private PageLoadRecord mPageLoadRecord = new PageLoadRecord();

	private DataLoadControler.ControlerHolder<ArticalSummary> controlerHolder = new DataLoadControler.ControlerHolder<ArticalSummary>() {
		@Override
		public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength,
				DataLoadControler.RequestType requestType) {
			// Requests posts of the viewed user, not the logged-in one, at the page chosen for
			// this request type.
			return API.getMemberPost(userId,
					mPageLoadRecord.getPageByRequestType(requestType));
		}

		@Override
		public Object handlerParseData(List<ArticalSummary> out,
				String rawResp, DataLoadControler.RequestType requestType)
				throws DataLoadControler.BadStateCodeException {
			SimplePostJsonResult result = Json.parse(rawResp,
					SimplePostJsonResult.class);
			// A null or failed result adds no posts, but onLoadFinish still receives it.
			if (result != null && result.isSuccess()) {
				List<ArticalSummary> list = result.getList();
				if (list != null && !list.isEmpty()) {
					out.addAll(list);
				}
			}
			return mPageLoadRecord.onLoadFinish(result, requestType);
		}
	};

	private boolean checkLogin() {
		// A true result makes every caller in onClick skip its action. After a successful login
		// the callback reloads the profile, so the header and subscribed flag are fetched again
		// for the new login.
		return UserSessionManager.checkIfNeedLogin(getBaseActivity(),
				new UserSessionManager.LoginCallback() {
					@Override
					public void onLoginFinish(int resultCode) {
						if (resultCode == UserSessionManager.LOGIN_RESULT_SUCCESS) {
							loadUserInfo();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_user_icon:
			if (mUserData != null) {
				// The avatar preview uses the normal-size URL; if the URL is missing or empty, the
				// tap does nothing.
				ImageUrl iconImageUrl = mUserData.getHeadUrl();
				String iconImageUrlStr = null;
				if (iconImageUrl != null) {
					iconImageUrlStr = iconImageUrl.getNormalUrl();
				}
				if (!TextUtils.isEmpty(iconImageUrlStr)) {
					ImagesPreviewActivity.start(this, iconImageUrlStr);
				}
			}
			break;
		// user watchs
		case R.id.tv_user_watch:
			if (!checkLogin()) {
				SubscribeManagerActivity.start(this, SubscribeManagerActivity.SubscribeManagerType.SUBSCRIBED, userId, userName);
			}
			break;
		// user followers
		case R.id.tv_user_follow:
			if (!checkLogin()) {
				SubscribeManagerActivity.start(this, SubscribeManagerActivity.SubscribeManagerType.FOLLOWER, userId, userName);
			}
			break;
		// user subscribe
		case R.id.btn_user_subscribe:
			if (!checkLogin()) {
				handlerChangedSubscribeStatus(mUserData);
			}
			break;
		}
	}

	protected void handlerChangedSubscribeStatus(final CommunityUserDetail data) {
		// The login is checked again here without a callback, and the method returns silently if a
		// login is needed.
		if (UserSessionManager.checkIfNeedLogin(this)) {
			return;
		}
		if (data == null) {
			return;
		}
		getDialogHelper().showProgressDialog();
		// The operation comes from the current flag: a subscribed user gets DELETE, otherwise ADD.
		API.SubscribeOperate operate = data.isSubscribed() ? API.SubscribeOperate.DELETE
				: API.SubscribeOperate.ADD;

		API.modifySubscribe(getLoginUserId(), operate, data.getMemberId())
				.enqueue(data, new ResultCallback<BaseResult>() {
					@Override
					protected void onRequestFinish(BaseResult result,
							Object reqId) {
						UserCommunityHomeActivity.this.getDialogHelper().dismissProgressDialog();
					}

					@Override
					public void onResult(BaseResult result, Object reqId) {
						if (result != null && result.isSuccess()) {
							final CommunityUserDetail user = (CommunityUserDetail) reqId;
							// The branch reads the old flag before it is flipped. Example: with 10
							// followers and subscribed, DELETE succeeds, the count becomes 9 and
							// the flag false. If not subscribed, the count becomes 11 and the flag
							// true.
							if (user.isSubscribed()) {
								UserCommunityHomeActivity.this.toast("取消成功");
								user.setBySubscribeCount(user.getBySubscribeCount() - 1);
							} else {
								UserCommunityHomeActivity.this.toast("订阅成功");
								user.setBySubscribeCount(user.getBySubscribeCount() + 1);
							}
							user.setSubscribed(!user.isSubscribed());
							// When data was mUserData, this also redraws the follower count from
							// the updated object.
							updateSubscribeButtonState(user.isSubscribed());
						} else {
							toastInvalideResult(UserCommunityHomeActivity.this
									.getBaseActivity());
						}
					}

					@Override
					public void onFailure(IOException e, Object reqId) {
						toastInvalideResult(UserCommunityHomeActivity.this
								.getBaseActivity());
					}
				});
	}

	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.addFromLeft(NavItems.back);
	}

	@Override
	public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if (item.getId() == NavItems.back.getId()) {
			finish();
		}
	}

	/**
	 * The user id extra that onCreate requires is always put here.
	 */
	public static void start(Context context, long userId) {
		final Intent intent = new Intent(context,
				UserCommunityHomeActivity.class);
		intent.putExtra(EXTRA_USER_ID, userId);
		context.startActivity(intent);
	}
}
