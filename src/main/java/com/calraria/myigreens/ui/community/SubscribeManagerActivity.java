/*
 * Shows a paged, pull-to-refresh list of community users in one of three modes taken from the
 * launch extra: users to subscribe to, a user's subscribers, or the users a user subscribes to.
 * DataLoadControler runs the loading and calls back here to build each request and parse each
 * response, while mPageLoadRecord tracks the page number across those calls. The mode also sets
 * the title, the header and whether entries can be edited, and onEvent applies subscribe changes
 * received as UserSubscribeEvent.
 */
package com.calraria.myigreens.ui.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.event.user.UserSubscribeEvent;
import com.calraria.myigreens.helper.ShareHelper;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.community.SubscribeListJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.CommunityUser;
import com.calraria.myigreens.ui.base.EventBus;
import com.calraria.myigreens.ui.community.adapter.AddSubscribeAdapter;
import com.calraria.myigreens.ui.community.base.BaseSubscribeListActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Automatic event-bus registration is turned off; the only registration here is
 * tryRegisterEventBus before search opens.
 */
@EventBus(autoRegister = false)
public class SubscribeManagerActivity extends BaseSubscribeListActivity
        implements View.OnClickListener, DataLoadControler.ControlerHolder<CommunityUser> {
    private PullToRefreshListView mPullRefreshView;
    private DataLoadControler<CommunityUser, ListView> mDataLoadControler;
    private DataStateBox mDataStateBox;
    private SubscribeManagerType managerType;

    private long mViewTargetUserID;
    private String mViewTargetUserName;
    private final List<CommunityUser> mData = new ArrayList<CommunityUser>();
    private final AddSubscribeAdapter mAdapter = new AddSubscribeAdapter(mData);
    private boolean isWaittingShareReturn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a valid type extra the activity finishes at once, before any layout is set.
        Serializable obj = getIntent().getSerializableExtra(EXTRA_ARG_1);
        if (obj instanceof SubscribeManagerType) {
            managerType = (SubscribeManagerType) obj;
        }
        if (managerType == null) {
            finish();
            return;
        }

        // hasExtra is checked because getLongExtra's default of 0 would hide a missing id. Without
        // the extra, the logged-in user's own list is shown, or id 0 when no one is logged in.
        if (getIntent().hasExtra(EXTRA_ARG_2)) {
            mViewTargetUserID = getIntent().getLongExtra(EXTRA_ARG_2, 0);
        } else {
            mViewTargetUserID = getLoginUserId() != null ? getLoginUserId() : 0L;
        }
        mViewTargetUserName = getIntent().getStringExtra(EXTRA_ARG_3);

        setContentView(R.layout.activity_common_refresh_listview);
        initView();
        // The first load starts right after initView, because the controller is built there.
        mDataLoadControler.startLoadData();
    }

    private void initView() {
        mPullRefreshView = (PullToRefreshListView) findViewById(R.id.listview_pull_to_refresh);
        final ListView topListView = mPullRefreshView.getRefreshableView();
        // Header views are added before setAdapter, because older Android ListView versions
        // reject addHeaderView after an adapter is set.
        addOffsetTopHeader(topListView);
        bindAdapterClick(mAdapter);
        // The mode sets the header and editing: ADD_OR_REMOVE adds a share header, FOLLOWER is
        // read-only, and SUBSCRIBED can be edited only when the target is the logged-in user.
        switch (managerType) {
            case ADD_OR_REMOVE: {
                //add share header
                View shareHeaderView = LayoutInflater.from(this)
                        .inflate(R.layout.item_subscribe_share_header, topListView, false);
                shareHeaderView.findViewById(R.id.btn_share).setOnClickListener(this);
                topListView.addHeaderView(shareHeaderView);
                break;
            }
            case FOLLOWER:
                mAdapter.setEditable(false);
                break;
            case SUBSCRIBED:
                mAdapter.setEditable(getLoginUserId() != null &&
                        getLoginUserId() == mViewTargetUserID);
                break;
        }

        topListView.setAdapter(mAdapter);
        mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);
        // The controller shares mData and mAdapter with this activity and calls makeLoadReqeust
        // and handlerParseData through the holder.
        mDataLoadControler = new DataLoadControler.Builder<CommunityUser, ListView>(mAdapter, mData)
                .refreshView(mPullRefreshView)
                .stateView(mDataStateBox)
                .controlerHolder(this)
                .build();
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
        switch (managerType) {
            case ADD_OR_REMOVE:
                nav.setTitle("添加订阅");
                nav.addFromRight(NavItems.search);
                break;
            case FOLLOWER:
                nav.setTitle("订阅者");
                break;
            case SUBSCRIBED:
                // The title shows the own-list wording when the target is the logged-in user,
                // otherwise uses the target's name, and falls back to a generic title when no name
                // was passed.
                if (getLoginUserId() != null && mViewTargetUserID == getLoginUserId()) {
                    nav.setTitle("我的订阅列表");
                } else if (TextUtils.isEmpty(mViewTargetUserName)) {
                    nav.setTitle("Ta的订阅列表");
                } else {
                    nav.setTitle(mViewTargetUserName + "的订阅列表");
                }
                break;
        }
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        if (item.getId() == NavItems.back.getId()) {
            finish();
        } else if (item.getId() == NavItems.search.getId()) {
            // Registers before search opens so that subscribe changes made there update this list.
            tryRegisterEventBus();
            SubscribeSearchActivity.start(getBaseActivity());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                String url = getString(R.string.cf_official_share_url);
                String title = getString(R.string.cf_official_share_url_title);
                String desc = getString(R.string.cf_official_share_url_desc);
                // Opens the share flow for the official URL, title and description taken from
                // string resources.
                isWaittingShareReturn = true;
                ShareHelper.getInstance().shareUrl(this, url, title, desc);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ShareHelper gets the pause and any activity result forwarded so it can complete the
        // share flow.
        ShareHelper.getInstance().onShareActivityPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Changes only the first user whose member id matches and whose state differs; the adapter
     * refreshes even when nothing matched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserSubscribeEvent event) {
        for (CommunityUser user : mData) {
            if (user.getMemberId() == event.userId
                    && user.isSubscribed() != event.subscribed) {
                user.setSubscribed(event.subscribed);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSubscribeStatusChanged(CommunityUser user) {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * ADD_OR_REMOVE asks for users the logged-in user can subscribe to, while the other two modes
     * ask for the target user's subscriber or subscribed list. The page number comes from
     * mPageLoadRecord by request type, so it depends on whether this is a refresh or a load-more.
     */
    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
        RequestEntity requestEntity;
        switch (managerType) {
            case ADD_OR_REMOVE:
                requestEntity = API.getSubscribeUser(
                        getLoginUserId(), getNextPageByType(type));
                break;
            case FOLLOWER:
                requestEntity = API.getSubscribe(
                        getLoginUserId(), mViewTargetUserID, getNextPageByType(type), API.SubscribeType.FOLLOWER);
                break;
            case SUBSCRIBED:
                requestEntity = API.getSubscribe(
                        getLoginUserId(), mViewTargetUserID, getNextPageByType(type), API.SubscribeType.SUBSCRIBED);
                break;
            default:
                requestEntity = API.getSubscribeUser(
                        getLoginUserId(), getNextPageByType(type));
                break;
        }
        return requestEntity;
    }

    /**
     * Users are added only on a successful, non-empty response, but the page record is updated in
     * every case, even with a null result, and its return value goes back to the controller.
     */
    @Override
    public Object handlerParseData(List<CommunityUser> out, String rawResp, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
        SubscribeListJsonResult result = Json.parse(rawResp, SubscribeListJsonResult.class);
        if (result != null && result.isSuccess()) {
            List<CommunityUser> list = result.getList();
            if (list != null && !list.isEmpty()) {
                out.addAll(list);
            }
        }
        return mPageLoadRecord.onLoadFinish(result, type);
    }

    private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();

    private int getNextPageByType(DataLoadControler.RequestType type) {
        return mPageLoadRecord.getPageByRequestType(type);
    }

    public static void start(Context context, SubscribeManagerType type) {
        start(context, type, null, null);
    }

    /**
     * The id and name extras are set only when non-null, so onCreate's hasExtra check can tell a
     * missing id from id 0.
     */
    public static void start(Context context, SubscribeManagerType type, Long targetUserID, String targetUserName) {
        Intent intent = new Intent(context, SubscribeManagerActivity.class);
        intent.putExtra(EXTRA_ARG_1, type);
        if (targetUserID != null) {
            intent.putExtra(EXTRA_ARG_2, targetUserID);
        }
        if (targetUserName != null) {
            intent.putExtra(EXTRA_ARG_3, targetUserName);
        }
        context.startActivity(intent);
    }

    public enum SubscribeManagerType {
        ADD_OR_REMOVE, SUBSCRIBED, FOLLOWER
    }
}
