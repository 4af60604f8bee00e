/*
 * Lists goods that can be exchanged for points, in a paged pull-to-refresh list with a header
 * showing the user's points. The header shows the locally held integral value at once. It then
 * runs a user-info sync, whose callback updates the status text, its colour and the value. Each
 * list request is built from the current city id and a page number taken from a PageLoadRecord,
 * and every refresh request also re-syncs the points. Tapping the points or the status re-syncs
 * and toasts the result. The rule button opens a web page.
 */
package com.calraria.myigreens.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.shop.ScoreGoodsListJsonResult;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.shop.GoodsSummary;
import com.calraria.myigreens.model.user.UserDetailInfo;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.ui.common.WebPageActivity;
import com.calraria.myigreens.ui.shop.adapter.ScoreGoodsTowColumnAdapter;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class ScoreExchangeActivity extends CommonRefreshListActivity<GoodsSummary>
        implements View.OnClickListener {
    private TextView tvScoreStatus;
    private TextView tvScore;
    private ProgressBar mScoreLoadProgressBar;
    private UserProfileManager mUserProfileManager;

    private final List<GoodsSummary> mData = new ArrayList<>();
    /**
     * The adapter wraps mData, and onBindAdapter returns that same list, so whatever the list
     * loader puts into it is what the adapter shows.
     */
    private final ScoreGoodsTowColumnAdapter mAdapter = new ScoreGoodsTowColumnAdapter(mData);
    /**
     * Keeps the page position across loads: makeLoadReqeust asks it for the page to request, and
     * handlerParseData reports each result to it.
     */
    private PageLoadRecord mPageLoadRecord = new PageLoadRecord();

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle("积分兑换");
        nav.addFromLeft(NavItems.back);
        enableAutoNavBack();
    }

    @Override
    protected void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        switch (item.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
        mUserProfileManager = UserProfileManager.getInstance(this);
        // The header is inflated with the list as parent but not attached, so it gets list layout
        // params. It is added as a header only after loadScore has started.
        View v = LayoutInflater.from(this).inflate(R.layout.header_score_exchange, listview, false);
        v.findViewById(R.id.btn_score_exchange_rule).setOnClickListener(this);
        mScoreLoadProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        tvScore = (TextView) v.findViewById(R.id.tv_user_score);
        tvScoreStatus = (TextView) v.findViewById(R.id.tv_score_status);
        tvScore.setOnClickListener(this);
        tvScoreStatus.setOnClickListener(this);
        // loadScore writes to the header views, so it must run after they are looked up above.
        loadScore();
        listview.addHeaderView(v);
    }

    private void loadScore() {
        // The cached value is shown first so the header is not empty while the sync is in flight.
        tvScore.setText(String.valueOf(mUserProfileManager.getIntegral()));
        mScoreLoadProgressBar.setVisibility(View.VISIBLE);
        tvScoreStatus.setText("同步可用积分...");
        UserSessionManager.getInstance(this).syncUserInfo(new UserSessionManager.SyncUserInfoCallback() {
            @Override
            public void onUserInfoSyncResult(boolean success, UserDetailInfo detailUser) {
                // Success shows grey status text. Failure shows a red tone with a prompt to tap,
                // and the tap listeners in onClick act on that prompt.
                if (success) {
                    tvScoreStatus.setText("当前可用积分");
                    tvScoreStatus.setTextColor(0xffafafaf);
                } else {
                    tvScoreStatus.setText("同步积分失败,点击刷新");
                    tvScoreStatus.setTextColor(0xfffe4a67);
                }

                // Only a tap in onClick sets the flag, so the initial sync and the syncs started
                // by refresh stay silent. The flag is cleared after one toast.
                if (tipsScoreSyncResult) {
                    toast(success ? "积分同步成功" : "积分同步失败");
                    tipsScoreSyncResult = false;
                }
                // The value is read back from the profile manager rather than from detailUser, and
                // it is written whether or not the sync succeeded.
                tvScore.setText(String.valueOf(mUserProfileManager.getIntegral()));
                mScoreLoadProgressBar.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected List<GoodsSummary> onBindAdapter(ListView listView) {
        listView.setAdapter(mAdapter);
        return mData;
    }

    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
        if (DataLoadControler.RequestType.request_refresh == type) {
            loadScore();   //刷新的时候，也刷新积分
        }
        // The page number comes from the record according to the request type, so refreshes and
        // load-more requests are told apart there.
        return API.getScoreExchangeGoods(getCurrentCityId(), mPageLoadRecord.getPageByRequestType(type));
    }

    @Override
    public Object handlerParseData(List<GoodsSummary> out, String rawResp, DataLoadControler.RequestType type)
            throws DataLoadControler.BadStateCodeException {
        ScoreGoodsListJsonResult r = Json.parse(rawResp, ScoreGoodsListJsonResult.class);
        // A null or unsuccessful result adds nothing to out, but it is still passed to
        // onLoadFinish below so the record can update its page state.
        if (r != null && r.isSuccess()) {
            List<GoodsSummary> list = r.getList();
            if (list != null && !list.isEmpty()) {
                out.addAll(list);
            }
        }
        mPageLoadRecord.onLoadFinish(r, type);
        // The record's current page, updated just above, is returned to the loader as this load's
        // result.
        return mPageLoadRecord.getCurrentPage();
    }

    /**
     * This flag marks a user-requested sync. loadScore's callback reads it and clears it.
     */
    private boolean tipsScoreSyncResult = false;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_score:
            case R.id.tv_score_status:
                // Both header text views trigger the same silent-to-visible sync, with a result
                // toast because the flag is set.
                tipsScoreSyncResult = true;
                loadScore();
                break;
            case R.id.btn_score_exchange_rule:
                WebPageActivity.startForDesc(getBaseActivity(),
                        API.webpage(API.WebPage.integral_rule), R.string.property_score_rule);
                break;
            default:
                break;
        }
    }
}
