/*
 * Shows the signed-in user's profile screen: avatar, nickname, counts of posts, subscriptions and
 * subscribers, and a list of rows that open message, order, cart, coupon, score and post-history
 * screens. Every redraw goes through filleData, which reads only the values cached in
 * UserProfileManager. syncUserData asks UserSessionManager to refresh that cache and redraws when
 * its callback returns. A sync starts on creation, on pull-to-refresh, when AppProfileManager
 * reports a login, and on two bus events. Any change in the user profile store only redraws, with
 * no network call. The two profile watchers registered at creation are removed in onDestroy.
 */
package com.calraria.myigreens.ui.home.fmt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.common.SafeSharedPreferences;
import com.calraria.myigreens.event.user.CommunitPostEvent;
import com.calraria.myigreens.event.user.UserMessageReadEvent;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.model.user.UserDetailInfo;
import com.calraria.myigreens.ui.base.BaseFragment;
import com.calraria.myigreens.ui.base.EventBus;
import com.calraria.myigreens.ui.common.ImagesPreviewActivity;
import com.calraria.myigreens.ui.community.SubscribeManagerActivity;
import com.calraria.myigreens.ui.community.UserPublishHistoryActivity;
import com.calraria.myigreens.ui.msg.MessageCenterActivity;
import com.calraria.myigreens.ui.settings.SettingsActivity;
import com.calraria.myigreens.ui.shop.OrderManagerActivity;
import com.calraria.myigreens.ui.shop.ScoreExchangeActivity;
import com.calraria.myigreens.ui.shop.ShopCartActivity;
import com.calraria.myigreens.ui.shop.ShopCouponActivity;
import com.calraria.myigreens.widget.PropertyItem;
import com.calraria.myigreens.widget.PropertyListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EventBus
public class UserCenterFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ScrollView> {

	private PullToRefreshScrollView mPullToRefreshView;
	private UserProfileManager mUserProfile;
	private AppProfileManager mAppProfile;

	private RemoteImageView mUserIcon;
	private TextView mLoginName;
	private TextView mTvPublishCount;
	private TextView mTvSubscribedCount;
	private TextView mTvFollower;

	private PropertyListView mPropertys;
	private PropertyItem mPropertyMyPost;
	private PropertyItem mPropertyMessages;
	private PropertyItem mPropertyMyOrder;
	private PropertyItem mPropertyShopCart;
	private PropertyItem mPropertyCoupon;
	private PropertyItem mPropertyScoreExchange;
	private PropertyItem mPropertyMyLevel;

	private boolean isLogin = false;

	@Override
	protected void onContentView(Bundle savedInstanceState) {
		setContentView(R.layout.fmt_user_center);
		mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only a pull from the top triggers a refresh, and the user can keep scrolling while the
		// indicator shows.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshView.setOnRefreshListener(this);
		mPullToRefreshView.setScrollingWhileRefreshingEnabled(true);

		mUserProfile = UserProfileManager.getInstance(getContext());
		// The watcher fields below must be registered here and removed in
		// unregisterProfileWatcher, or the managers keep calling into a dead fragment.
		mUserProfile.registerProfileWathor(profileWathor);

		mAppProfile = AppProfileManager.getInstance(getContext());
		mAppProfile.registerProfileWathor(appProfileWathor);

		// initProperties must run before filleData, because filleData writes to mPropertyMessages,
		// mPropertyShopCart and mPropertyMyLevel, which stay null until the rows are added.
		initView();
		initProperties();
		filleData();
		syncUserData();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		syncUserData();
	}

	private void syncUserData() {
		// Shows the refresh indicator even when the sync was started in code rather than by a
		// pull, so onRefreshComplete in the callback always has an indicator to hide.
		mPullToRefreshView.setRefreshing();
		UserSessionManager.getInstance(getContext())
				.syncUserInfo(new UserSessionManager.SyncUserInfoCallback() {
					@Override
					public void onUserInfoSyncResult(boolean success,
							UserDetailInfo user) {
						// Redraws whatever the success flag, so a failed sync still shows the
						// cached profile values and always stops the indicator.
						filleData();
						mPullToRefreshView.onRefreshComplete();
					}
				});
	}

	/**
	 * Reacts only to the login key: a login fetches fresh data from the server, while a logout
	 * just redraws from the local store.
	 */
	private final SafeSharedPreferences.ProfileWathor appProfileWathor = new SafeSharedPreferences.ProfileWathor() {
		@Override
		public void onProfileChanged(String key, SafeSharedPreferences sp) {

			if (AppProfileManager.USER_IS_LOGIN.equals(key)) {
				if (mAppProfile.isUserLogin())
					syncUserData();
				else
					filleData();

			}
		}
	};

	/**
	 * Any key change in the user profile store redraws the whole header and list, whichever field
	 * changed.
	 */
	private final SafeSharedPreferences.ProfileWathor profileWathor = new SafeSharedPreferences.ProfileWathor() {

		@Override
		public void onProfileChanged(String key, SafeSharedPreferences sp) {
			filleData();
		}
	};

	/**
	 * Runs from both onDestroy and finalize, so it may run twice. The null checks cover a fragment
	 * whose onContentView never ran, and any exception is printed and swallowed.
	 */
	private void unregisterProfileWatcher() {
		try {
			if (mUserProfile != null)
				mUserProfile.unregisterProfileWathor(profileWathor);
			if (mAppProfile != null)
				mAppProfile.unregisterProfileWathor(appProfileWathor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterProfileWatcher();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		unregisterProfileWatcher();
	}

	private void initView() {
		findViewById(R.id.btn_settings).setOnClickListener(this);
		mUserIcon = (RemoteImageView) findViewById(R.id.user_icon);
		mUserIcon.setOnClickListener(this);
		mLoginName = (TextView) findViewById(R.id.login_name);
		mTvPublishCount = (TextView) findViewById(R.id.tv_publish_count);
		mTvSubscribedCount = (TextView) findViewById(R.id.tv_subscribed_count);
		mTvFollower = (TextView) findViewById(R.id.tv_follower);
		mPropertys = (PropertyListView) findViewById(R.id.property_listview);
	}

	private void filleData() {
		// The small avatar URL is preferred for the header. The normal one is used only when the
		// small one is empty.
		String urlIcon = mUserProfile.getHeadUrlSmall();
		if (TextUtils.isEmpty(urlIcon))
			urlIcon = mUserProfile.getHeadUrlNromal();
		ImageLoader.getInstance().loadImage(mUserIcon, urlIcon);
		mLoginName.setText(mUserProfile.getNickName());
		// Each count is followed directly by its label; a release count of 3 shows as "3发布". The
		// listeners are attached again on every redraw, which only replaces the same listener.
		mTvPublishCount.setText(mUserProfile.getReleaseCount() + "发布");
		mTvSubscribedCount.setText(mUserProfile.getSubscribeCount() + "订阅");
		mTvFollower.setText(mUserProfile.getBySubscribeCount() + "订阅者");
		mTvPublishCount.setOnClickListener(this);
		mTvSubscribedCount.setOnClickListener(this);
		mTvFollower.setOnClickListener(this);

		mPropertyMessages.showMessageCount(mUserProfile.getMessageCount());
		mPropertyShopCart.showMessageCount(mUserProfile.getGoodsCount());

		// A level of 5 shows as "Level5" at the end of the level row.
		mPropertyMyLevel.footInfo("Level" + mUserProfile.getLevel());

	}

	/**
	 * Rows appear in the order they are added. Every row except the last opens its activity. The
	 * level row has no activity and no arrow, and is handled by the click listener below.
	 */
	private void initProperties() {

		mPropertyMyPost = mPropertys.add(R.string.property_my_post,
				R.drawable.user_center_my_publish);
		mPropertyMyPost.activity(UserPublishHistoryActivity.class);

		mPropertyMessages = mPropertys.add(R.string.property_messages,
				R.drawable.user_center_message);
		mPropertyMessages.activity(MessageCenterActivity.class);

		mPropertyMyOrder = mPropertys.add(R.string.property_my_order,
				R.drawable.user_center_orders);
		mPropertyMyOrder.activity(OrderManagerActivity.class);

		mPropertyShopCart = mPropertys.add(R.string.property_shop_cart,
				R.drawable.user_center_shop_cart);
		mPropertyShopCart.activity(ShopCartActivity.class);

		mPropertyCoupon = mPropertys.add(R.string.property_coupon,
				R.drawable.user_center_coupon);
		mPropertyCoupon.activity(ShopCouponActivity.class);

		mPropertyScoreExchange = mPropertys.add(
				R.string.property_score_exchange, R.drawable.user_center_score);
		mPropertyScoreExchange.activity(ScoreExchangeActivity.class);

		mPropertyMyLevel = mPropertys.add(R.string.property_my_level,
				R.drawable.user_center_user_level);
		mPropertyMyLevel.arrowFlag(false);

		mPropertys
				.setOnPropertyClickListener(new PropertyItem.OnPropertyClickListener() {

					@Override
					public boolean onPropertyClick(PropertyItem item) {
						// The level row is matched by the title string resource given to add.
						// Tapping it shows a toast with the row's end info; all other rows fall
						// through.
						if (item.getId() == R.string.property_my_level) {
							toast(item.getEndInfoValue());
						}
						return false;
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_settings:
			SettingsActivity.start(getContext());
			break;
		case R.id.user_icon:
			// The order is the reverse of filleData: the preview wants the normal-size image and
			// falls back to the small one. No preview opens when both are empty.
			String url = mUserProfile.getHeadUrlNromal();
			if (TextUtils.isEmpty(url))
				url = mUserProfile.getHeadUrlSmall();
			if (!TextUtils.isEmpty(url))
				ImagesPreviewActivity.start(getContext(), url);
			break;
		case R.id.tv_publish_count:
			UserPublishHistoryActivity.start(getContext());
			break;
		case R.id.tv_subscribed_count:
			// The subscribed and follower counts open the same screen, and only the list type
			// differs.
			SubscribeManagerActivity.start(getContext(),
					SubscribeManagerActivity.SubscribeManagerType.SUBSCRIBED);
			break;
		case R.id.tv_follower:
			SubscribeManagerActivity.start(getContext(),
					SubscribeManagerActivity.SubscribeManagerType.FOLLOWER);
			break;
		}

	}

	/**
	 * Posting to the community changes the release count, so the profile is synced again. This
	 * runs on the main thread because it touches the views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCommunitPostEvent(CommunitPostEvent event) {
		syncUserData();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserMessageReadEvent(UserMessageReadEvent event) {
		syncUserData();
	}

}
