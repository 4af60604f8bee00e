/*
 * Runs a paged goods search, shown in a two-column list, with a search bar laid over the
 * navigation bar. The keyword and an optional category id come either from the launching intent,
 * written by start, or from the search bar's search action. A first load starts on its own only
 * when the intent carries a keyword. Each load builds its request in makeLoadReqeust from the
 * current keyword, the category and the page that pageLoadRecord picks for the request type.
 * handlerParseData appends the parsed goods to mData, the list the adapter shows, and advances
 * pageLoadRecord.
 */
package com.calraria.myigreens.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.shop.GoodsListJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.shop.GoodsSummary;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.ui.shop.adapter.GoodsTowColumnAdapter;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

public class GoodsSearchActivity extends CommonRefreshListActivity<GoodsSummary> {

	private SearchBar mSearchBar;
	private String mSearchKeyword;
    private Long mGoodsSearchCategory;
    
	private final List<GoodsSummary> mData = new ArrayList<GoodsSummary>();
	private final GoodsTowColumnAdapter mAdapter = new GoodsTowColumnAdapter(mData);
	
    /**
     * Closing the bar ends the screen. A search stores the keyword before checking it, then
     * rejects it with a toast if it is empty or longer than 50 characters. For example, a
     * 51-character keyword loads nothing, but mSearchKeyword still holds it.
     */
    private SearchBar.SearchBarListener mSearchBarListener = new SearchBar.SearchBarListener() {
        @Override
        public void onRequestHideSearchBar(SearchBar bar) {
            finish();
        }

        @Override
        public void onRequestDoSearch(SearchBar bar, String keyword) {
        	mSearchKeyword = keyword;
        	if(TextUtils.isEmpty(mSearchKeyword)){
        		toast("请输入关键字");
        	}else{
        		if(mSearchKeyword.length() > 50){
        			toast("关键太长");
        			return;
        		}
        		// The page record and the controller are both cleared before the refresh, so the
        		// new keyword starts from a reset paging state.
        		pageLoadRecord.clear();
        		getDataLoadControler().clear();
        		getDataLoadControler().startRefresh();
        	}
        }
    };

	/**
	 * Returns false. The first load is started explicitly by onViewCreated when the intent has a
	 * keyword, and later loads by a search from the bar.
	 */
	@Override
	protected boolean initFinishAutoLoadData() {
		return false;
	}
	
    @Override
    protected void initNavigation(NavigationBar nav) {
    	// mSearchBar is created only here, and onViewCreated calls setKeyword on it, so this
    	// method has to run before that one.
    	mSearchBar = new SearchBar(this);
    	mSearchBar.setSearchHint("搜索商品");
    	mSearchBar.setSearchBarListener(mSearchBarListener);
    	mSearchBar.setActionButtonVisiblity(true);
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.listview_horizontal_space);
        lp.rightMargin = lp.leftMargin;
        mSearchBar.setLayoutParams(lp);
        nav.addTopLayer(mSearchBar);
    	mSearchBar.forceLayout();
    	mSearchBar.invalidate();
    }
    
    @Override
    protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
    	// Both extras come from start. start writes extra_arg_2 only for a non-null category, so
    	// without it mGoodsSearchCategory stays null and is passed to the search request as null.
    	mSearchKeyword = getIntent().getStringExtra("extra_arg_1");
        if (getIntent().getExtras().containsKey("extra_arg_2")) {
            try {
            	mGoodsSearchCategory = getIntent().getLongExtra("extra_arg_2", 0);
            } catch (Exception e) {
                /* Do Nothing */
            }
        }
        mSearchBar.setKeyword(mSearchKeyword);
        // With an empty keyword the list stays empty until the user searches.
        if(!TextUtils.isEmpty(mSearchKeyword)){
    		getDataLoadControler().startRefresh();
    	}
    }
    
    @Override
    protected List<GoodsSummary> onBindAdapter(ListView listView) {
    	listView.setAdapter(mAdapter);
    	return mData;
    }
    
    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item,
    		NavigationBar nav) {

    }
    
    /**
     * Gives the page to request for each request type, and is cleared on every new search from the
     * bar.
     */
    private PageLoadRecord pageLoadRecord = new PageLoadRecord();
    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag,
    		int reqLength, DataLoadControler.RequestType type) {
    	return API.searchGoods(mSearchKeyword, mGoodsSearchCategory,
                pageLoadRecord.getPageByRequestType(type));
    }

	@Override
	public Object handlerParseData(List<GoodsSummary> out, String result,
			DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
		GoodsListJsonResult data = Json.parse(result, GoodsListJsonResult.class);
		if (data != null && data.isSuccess()) {
			final List<GoodsSummary> list = data.getList();
			if (list != null && !list.isEmpty()) {
				out.addAll(list);
			}
		}
		// This runs even when parsing failed or the result was not a success, in which case data
		// may be null. The method then returns the record's current page.
		pageLoadRecord.onLoadFinish(data, type);
		return pageLoadRecord.getCurrentPage();
	}
	
	public static void start(Context context, String keyword, Long goodsCategoryId) {
		Intent it = new Intent(context, GoodsSearchActivity.class);
		it.putExtra("extra_arg_1", keyword);
		if(goodsCategoryId != null){
			it.putExtra("extra_arg_2", goodsCategoryId);
		}
		context.startActivity(it);
	}
	
}
