/*
 * Shows the logged-in user's own published posts in a pull-to-refresh list, under a header with
 * the user's icon, nickname and signature. DataLoadControler owns the list, its adapter and the
 * state box. It calls back into makeLoadReqeust to build each page request and into
 * handlerParseData to fill the rows. mPageLoadRecord keeps track of which page to ask for. The
 * header is drawn from the cached profile first and redrawn once a session sync answers. A
 * successful return from the publish screen, or a CommunitPostEvent, refreshes the list.
 */
package com.calraria.myigreens.ui.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LeftScrollbarListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.event.user.CommunitPostEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.community.SimplePostJsonResult;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.community.ArticalSummary;
import com.calraria.myigreens.model.user.UserDetailInfo;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.base.EventBus;
import com.calraria.myigreens.ui.community.item.SelfArticalHolders;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.UserIconView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EventBus
public class UserPublishHistoryActivity extends BaseNavActivity implements DataLoadControler.ControlerHolder<ArticalSummary>, View.OnClickListener, InnerBaseAdapter.OnItemClickListener {
	
	/**
	 * A final int with a constant initializer is a compile-time constant, which is what lets
	 * onActivityResult use it as a switch case label.
	 */
	private final int req_publish_artical = 10086;
	
	/**
	 * Shared paging state: makeLoadReqeust reads the page for each request type from it, and
	 * handlerParseData reports every parsed result back to it.
	 */
	private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();
	private DataLoadControler<ArticalSummary, ListView> mDataLoadControler;
	private InnerBaseAdapter<?> mAdater;
	private DataStateBox mDataStateBox ;

	private PullToRefreshBase<ListView> mPullToRefreshView;

	private UserIconView mImgUserIcon;
	private TextView mTvUserNickname;
	private TextView mTvUserMood;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_publish_history);
		// Must run before refreshUserInfoUI, which writes into the views found here.
		intView();
		// Shows the cached profile at once, so the header is filled before the network sync below
		// returns.
		refreshUserInfoUI();
		syncUserInfo();
	}

	private void intView() {
		
		mImgUserIcon = (UserIconView) findViewById(R.id.img_user_icon);
		mTvUserNickname = (TextView) findViewById(R.id.tv_user_nickname);
		mTvUserMood = (TextView) findViewById(R.id.tv_user_mood);
		
		mImgUserIcon.setOnClickListener(this);
		mTvUserNickname.setOnClickListener(this);
		mTvUserMood.setOnClickListener(this);
		findViewById(R.id.btn_write_content).setOnClickListener(this);
		
		mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);
		mPullToRefreshView = (PullToRefreshBase<ListView>) findViewById(R.id.listview_pull_to_refresh);
		mPullToRefreshView.setHeaderLayoutBackground(null);
		mPullToRefreshView.setFooterLayoutBackground(null);

		mDataLoadControler = new DataLoadControler.Builder<ArticalSummary, ListView>(SelfArticalHolders.class)
												  .refreshView(mPullToRefreshView)
											  	  .stateView(mDataStateBox)
											  	  .controlerHolder(this)
											  	  .build();
		
		// The controller builds the adapter from SelfArticalHolders; the cast is needed to attach
		// the item click listener.
		mAdater = (InnerBaseAdapter<?>) mDataLoadControler.getAdapter();
		mAdater.setOnItemClickListener(this);

		// Relies on the layout's refreshable view being a LeftScrollbarListView; any other list
		// class would throw ClassCastException here.
		LeftScrollbarListView lv = (LeftScrollbarListView) mDataLoadControler.getRefreshView().getRefreshableView();
		lv.setLeftScrollbar(true, getResources().getDimensionPixelSize(R.dimen.community_publish_history_scrollbar_size));
		
		// Loading starts only after the adapter's click listener is in place.
		mDataLoadControler.startLoadData();
	}

	private void syncUserInfo() {
		UserSessionManager.getInstance(this).syncUserInfo(new UserSessionManager.SyncUserInfoCallback() {
			
			@Override
			public void onUserInfoSyncResult(boolean success, UserDetailInfo user) {
				// Ignores both success and user and always redraws from the profile cache, so a
				// failed sync leaves the previously cached values on screen.
				refreshUserInfoUI();
			}
		});
	}
	
	private void refreshUserInfoUI() {
		UserProfileManager sp = UserProfileManager.getInstance(this);
		mImgUserIcon.setUserData(sp.getHeadUrlSmall());
		mTvUserNickname.setText(sp.getNickName());
		mTvUserMood.setText(sp.getSignature());
	}
	
	
	
	@Override
	public void onItemClick(InnerBaseAdapter<?> adapter, View view, int position, int id) {
		// Any exception from the row lookup or the screen launch is printed and swallowed, so a
		// tap cannot crash this activity.
		try{
			@SuppressWarnings("unchecked")
			ArticalSummary articalSummary = ((InnerBaseAdapter<ArticalSummary>) adapter).getData(position);
			ArticalDetailActivity.start(this, articalSummary.getPostId());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.addFromLeft(NavItems.back);
		nav.setTitle("我的发布");
	}
	
	@Override
	public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if(item.getId() == NavItems.back.getId()){
			finish();
		}
	}
	
	
	@Override
	public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
		// loadMoreFlag and reqLength are ignored; only the request type matters, and
		// mPageLoadRecord maps it to a page number.
		return API.getMemberPost(getLoginUserId(), mPageLoadRecord.getPageByRequestType(type));
	}

	@Override
	public Object handlerParseData(List<ArticalSummary> out, String rawResp, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
		SimplePostJsonResult result = Json.parse(rawResp, SimplePostJsonResult.class);
		
		// A null parse or an unsuccessful result adds no rows, but it still reaches onLoadFinish
		// below so the page record sees every outcome.
		if(result != null && result.isSuccess()){
			List<ArticalSummary> list = result.getList();
			if(list != null && !list.isEmpty()){
				out.addAll(list);
			}
		}
		
		// Whatever onLoadFinish returns is handed back to the controller as this load's result.
		return mPageLoadRecord.onLoadFinish(result, type);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_user_icon:
		case R.id.tv_user_nickname:
		case R.id.tv_user_mood:
			UserCommunityHomeActivity.start(this, getLoginUserId());
			break;
		case R.id.btn_write_content:
			PublishArticalActivity.startForResult(this, req_publish_artical);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed returns from the publish screen leave the list untouched.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case req_publish_artical:
				mDataLoadControler.startRefresh();
				break;
			}
		}
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode=ThreadMode.MAIN)
	public void onEvent(CommunitPostEvent event){
		// Delivered on the main thread, so the refresh touches the list views from the UI thread.
		mDataLoadControler.startRefresh();
	}
	
	public static void start(Context context) {
		Intent intent = new Intent(context, UserPublishHistoryActivity.class);
		context.startActivity(intent);
	}
	
}
