/*
 * Shows a single ranked list of community users, fetched in one request with no paging. Each row
 * shows its 1-based position, and the first three ranks get their own badge and text colour.
 * DataLoadControler drives loading through makeLoadReqeust and handlerParseData, and only pulling
 * from the top is allowed. Tapping a row opens that user's community home.
 */
package com.calraria.myigreens.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.community.SubscribeListJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.model.CommunityUser;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.UserIconView;

import java.util.List;

public class UserTopActivity extends BaseNavActivity implements DataLoadControler.ControlerHolder<CommunityUser>, View.OnClickListener {

	private DataLoadControler<CommunityUser, ListView> mDataLoadControler;
	private DataStateBox mDataStateBox ;

	private PullToRefreshBase<ListView> mPullToRefreshView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_user_top);
		intView();
	}

	private void intView() {
		mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);
		mPullToRefreshView = (PullToRefreshBase<ListView>) findViewById(R.id.listview_pull_to_refresh);
		// Only pull-from-top is allowed, so the list can be refreshed but never asked to load
		// more.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mDataLoadControler = new DataLoadControler.Builder<CommunityUser, ListView>(ViewHolder.class, this)
												  .refreshView(mPullToRefreshView)
											  	  .stateView(mDataStateBox)
											  	  .controlerHolder(this)
											  	  .build();
		
		mDataLoadControler.startLoadData();
	}

	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.addFromLeft(NavItems.back);
		nav.setTitle("本周排行TOP10");
	}
	
	@Override
	public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		if(item.getId() == NavItems.back.getId()){
			finish();
		}
	}
	
	@Override
	public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
		// Takes none of its arguments into account, so every refresh sends the same request.
		return API.getSubscribableUserTop10();
	}

	@Override
	public Object handlerParseData(List<CommunityUser> out, String rawResp, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
		SubscribeListJsonResult result = Json.parse(rawResp, SubscribeListJsonResult.class);
		
		if(result != null && result.isSuccess()){
			List<CommunityUser> list = result.getList();
			if(list != null && !list.isEmpty()){
				out.addAll(list);
			}
		}
		// Nothing is tracked between loads, so the returned object carries no page state;
		// makeLoadReqeust never reads it.
		return "";
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to the activity; onClick uses
	 * that reference as the Context for the next screen.
	 */
	class ViewHolder extends BaseViewHolder<CommunityUser> implements View.OnClickListener{
		
		UserIconView icon ;
		TextView nickname ;
		TextView number;
		
		@Override
		protected void onCreate(Context context, ViewGroup parent) {
			setContentView(R.layout.item_community_user_top);
			icon = (UserIconView) findViewById(R.id.img_user_icon);
			nickname = (TextView) findViewById(R.id.tv_user_nickname);
			number = (TextView) findViewById(R.id.tv_user_top_number);
			getView().setOnClickListener(this);
		}

		@Override
		protected void onDataChanged(int position, CommunityUser data) {
			icon.setUserData(data);
			nickname.setText(data.getNickName());
			// Rank is shown 1-based: position 0 shows "1", position 9 shows "10".
			number.setText(String.valueOf(position+1));
			
			// Every branch sets both the text colour and the background, so a holder bound again
			// at another position keeps no styling from its previous rank. Positions 0 to 2 get
			// badges number1 to number3; every later position shares number4 and the other colour.
			switch(position){
			case 0:
				number.setTextColor(getResources().getColor(R.color.community_top_3_text));
				number.setBackgroundResource(R.drawable.number1);
				break;
			case 1:
				number.setTextColor(getResources().getColor(R.color.community_top_3_text));
				number.setBackgroundResource(R.drawable.number2);
				break;
			case 2:
				number.setTextColor(getResources().getColor(R.color.community_top_3_text));
				number.setBackgroundResource(R.drawable.number3);
				break;
			default:
				number.setTextColor(getResources().getColor(R.color.community_top_3_after_text));
				number.setBackgroundResource(R.drawable.number4);
				break;
			}
			
		}

		@Override
		public void onClick(View v) {
			// Uses the user currently bound to this row, not the one it showed when the listener
			// was set.
			UserCommunityHomeActivity.start(UserTopActivity.this, getData().getMemberId());
		}
		
	}
	
	/**
	 * Needs no extras, since the ranking request takes no parameters.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, UserTopActivity.class);
		context.startActivity(intent);
	}
	
}
