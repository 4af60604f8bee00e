/*
 * Home tab that lists wallpaper groups and loads them page by page through DataLoadControler. The
 * fragment acts as its holder: the controller calls makeLoadReqeust to build each request and
 * handlerParseData to turn the reply into groups. Those groups are appended to mData, the same
 * list the adapter shows. PageLoadRecord picks the page number for each request type and is told
 * the result after every parse. Tapping a wallpaper opens the gallery with every loaded group and
 * a flat index across them.
 */
package com.calraria.myigreens.ui.home.fmt;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.wallpaper.WallpaperJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.WallpaperGroup;
import com.calraria.myigreens.ui.base.BaseNavFragment;
import com.calraria.myigreens.ui.common.WallPaperGalleryActivity;
import com.calraria.myigreens.ui.home.adapter.HomeWallpaperAdapter;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class WallpaperFragment extends BaseNavFragment implements DataLoadControler.ControlerHolder<WallpaperGroup>{

	private PullToRefreshListView mPullToRefreshView;

	private PullToRefreshListView mListView;
 
	private final ArrayList<WallpaperGroup> mData = new ArrayList<WallpaperGroup>(); 
	private final HomeWallpaperAdapter mAdapter = new HomeWallpaperAdapter(mData);
	private DataStateBox mDataStateBox;
	private DataLoadControler<WallpaperGroup, ListView> mDataLoadControler;
	
	private HomeWallpaperAdapter.WallpaperClickListener wallpaperClickListener = new HomeWallpaperAdapter.WallpaperClickListener() {
		
		@Override
		public void onWallpaperClick(WallpaperGroup group, int groupIndex,
				int groupCellIndex) {
			
			// position of the clicked wallpaper across all groups
			int position = groupCellIndex;
			
			// The cell index is offset by the sizes of all earlier groups. With groups of 4 and 6
			// wallpapers, cell 1 of group 2 gives 1 + 4 + 6 = 11.
			for (int i = 0; i < groupIndex; i++) {
				position += mData.get(i).getWallpapers().size();
			}
			WallPaperGalleryActivity.start(getContext(), mData, position);
		}
	};
	
	@Override
	public void onNavigationClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
		
	}

	
	@Override
	protected void onContentView(Bundle savedInstanceState) {
		setContentView(R.layout.fmt_home_wallpaper);
		
		
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.listview_pull_to_refresh);
		
		ListView listView = mPullToRefreshView.getRefreshableView();
		
		View header = LayoutInflater.from(getContext()).inflate(R.layout.item_wallpaper_group_header, listView, false);
		
		// The header is added before setAdapter, as older ListView versions require. It cannot be
		// selected and carries no data.
		listView.addHeaderView(header, null, false);
 
		listView.setAdapter(mAdapter);

		mAdapter.setWallpaperClickListener(wallpaperClickListener);
		
		mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);
		
		// The controller gets the adapter and its backing list, so it can fill mData and refresh
		// the list through this holder's callbacks.
		mDataLoadControler = new DataLoadControler.Builder<WallpaperGroup, ListView>(mAdapter, mData)
		.refreshView(mPullToRefreshView)
		.stateView(mDataStateBox)
		.controlerHolder(this)
		.build();
		
		mDataLoadControler.startLoadData();
		
	}
	
	@Override
	protected void initNavigation(NavigationBar nav) {
		nav.setTitle("壁纸");
	}

	private PageLoadRecord pageLoadRecord = new PageLoadRecord();
	@Override
	public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
		Log.d("ttt",type.toString());
		
		return API.getWallpaper(pageLoadRecord.getPageByRequestType(type));
	}

	@Override
	public Object handlerParseData(List<WallpaperGroup> out, String rawResp,
			DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
		
		WallpaperJsonResult result = Json.parse(rawResp, WallpaperJsonResult.class);
		
		// A null, failed or empty result adds nothing to out.
		if(result != null && result.isSuccess()){
			List<WallpaperGroup> list = result.getList();
			if(list != null && !list.isEmpty())
				out.addAll(list);
		}
		
		// The record is told the outcome even when parsing failed, so it sees every load.
		pageLoadRecord.onLoadFinish(result, type);
		
		// No load-more flag is returned; makeLoadReqeust never reads one.
		return null;
	}
 
	
}
