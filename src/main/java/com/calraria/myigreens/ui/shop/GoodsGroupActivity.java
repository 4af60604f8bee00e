/*
 * Shows a paged two-column list of goods for either a tag or a banner, chosen by the "extra_arg_3"
 * flag that start and startForBanner set. The base refresh-list class calls makeLoadReqeust to
 * build each page request and handlerParseData to parse the raw response. The page number for each
 * request comes from mPageLoadRecord. In banner mode a WebView header above the list shows the
 * response's rich HTML content. The response title, when present, replaces the launch name in the
 * navigation bar.
 */
package com.calraria.myigreens.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ListView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.shop.GoodsGroupDetailJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.shop.GoodsSummary;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.ui.shop.adapter.GoodsTowColumnAdapter;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class GoodsGroupActivity extends CommonRefreshListActivity<GoodsSummary> {

    /**
     * The list the base class fills during parsing. It is the same list instance the adapter
     * shows, which onBindAdapter returns.
     */
    private final List<GoodsSummary> mData = new ArrayList<GoodsSummary>();

    private final GoodsTowColumnAdapter mAdapter = new GoodsTowColumnAdapter(mData);

    /**
     * Holds either a tag id or a banner id, depending on isFromBanner.
     */
    private long mTagId;

    private String mGroupName;

    /**
     * Turns each request type into a page number and records the outcome of each load, so later
     * requests ask for the right page.
     */
    private PageLoadRecord mPageLoadRecord = new PageLoadRecord();

    /**
     * Never assigned here, so requests send 0.
     */
    private int mCityId;

    private boolean isFromBanner;

    /**
     * Only created in banner mode. It stays null otherwise, and handlerParseData uses that to skip
     * the rich-content step.
     */
    private WebView mWebView;


    @Override
    protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
        Intent intent = getIntent();
        mTagId = intent.getLongExtra("extra_arg_1",0);
        mGroupName = intent.getStringExtra("extra_arg_2");
        isFromBanner = intent.getBooleanExtra("extra_arg_3",false);
        getNavigationBar().setTitle(mGroupName);
        // The divider header is inflated with the list as parent but not attached, so the ListView
        // header mechanism adds it.
        View topDivider = LayoutInflater.from(this).inflate(R.layout.page_content_top_offsert_divider,listview,false);
        listview.addHeaderView(topDivider);

        if(isFromBanner){
            mWebView = new WebView(this);
            // ListView headers need AbsListView.LayoutParams. Wrap-content height lets the header
            // grow to fit its HTML.
            AbsListView.LayoutParams lp  = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
           mWebView.setLayoutParams(lp);
           listview.addHeaderView(mWebView);
           mWebView.setWebViewClient(new WebViewClient(){
               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
                   view.loadUrl(url);
                   return true;
               }
           });
        }

    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
        enableAutoNavBack();
        nav.setTitle(mGroupName);
    }

    @Override
    public void onNavigationItemClick(View clickView, NavigationBar.NavItem item, NavigationBar nav) {

    }

    @Override
    protected List<GoodsSummary> onBindAdapter(ListView listView) {
        listView.setAdapter(mAdapter);
        return mData;
    }

    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType requestType) {
        // The page number for this request type comes from mPageLoadRecord. Banner and tag mode
        // call different endpoints with the same arguments.
        return isFromBanner?API.getGoodsByBanner(mTagId,mCityId,mPageLoadRecord.getPageByRequestType(requestType)):
                API.getGoodsByTag(mTagId,mCityId,mPageLoadRecord.getPageByRequestType(requestType));
    }

    @Override
    public Object handlerParseData(List<GoodsSummary> data, String rawData, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
        // A null or unsuccessful result adds nothing but is still passed to onLoadFinish below.
        GoodsGroupDetailJsonResult result = Json.parse(rawData,GoodsGroupDetailJsonResult.class);
        if(result != null && result.isSuccess()){
            if(mWebView != null){
                String content = result.getRichContent();
                if(TextUtils.isEmpty(content)){
                    mWebView.setVisibility(View.GONE);
                }else{
                    mWebView.setVisibility(View.VISIBLE);
                    // A missing or empty rich content hides the header, and content that is
                    // present is loaded as UTF-8 HTML.
                    mWebView.loadData(content,"text/html;charset=UTF-8", "utf-8");
                }
            }
            if(!TextUtils.isEmpty(result.getTitle())){
                getNavigationBar().setTitle(result.getTitle());
            }
            List<GoodsSummary> list = result.getList();
            if(list != null && !list.isEmpty()){
                data.addAll(list);
            }
        }
        // Called for every response, failed ones included, so the page record sees each outcome.
        // The current page it returns becomes the base class's load-more flag.
        mPageLoadRecord.onLoadFinish(result,type);
        return mPageLoadRecord.getCurrentPage();
    }

    public static void start(Context context,long goodsGroupId,String groupName){
        Intent intent = new Intent(context,GoodsGroupActivity.class);
        intent.putExtra("extra_arg_1",goodsGroupId);
        intent.putExtra("extra_arg_2",groupName);
        // Tag mode uses false here so the list loads by tag and no WebView header is built.
        intent.putExtra("extra_arg_3",false);
        context.startActivity(intent);
    }

    public static void startForBanner(Context context,long bannerId,String bannerName){
        Intent intent = new Intent(context,GoodsGroupActivity.class);
        intent.putExtra("extra_arg_1",bannerId);
        intent.putExtra("extra_arg_2",bannerName);
        // Banner mode adds the rich-content header and loads goods through the banner endpoint.
        intent.putExtra("extra_arg_3",true);
        context.startActivity(intent);
    }
}
