/*
 * Shows posts from the user's subscriptions in one pull-to-refresh list, and only for a logged-in
 * user. The fragment is the load controller's holder: it builds SUBSCRIBE requests with no id and
 * parses replies into mData, with one PageLoadRecord for paging. The login state decides whether
 * the first load runs, which empty message is shown and whether pull-to-refresh is enabled. A
 * profile watcher on the login key and the state box's reload filter react when that state
 * changes. The watcher is registered in onContentView and unregistered in onDestroy.
 */
package com.calraria.myigreens.ui.community.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.common.SafeSharedPreferences;
import com.calraria.myigreens.event.user.CommunitPostEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.community.PostJsonResult;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.community.ArticalDetail;
import com.calraria.myigreens.ui.base.BaseFragment;
import com.calraria.myigreens.ui.base.EventBus;
import com.calraria.myigreens.ui.community.ArticalDetailActivity;
import com.calraria.myigreens.ui.community.helper.CommunityActionTools;
import com.calraria.myigreens.ui.community.helper.CommunityItemClickListener;
import com.calraria.myigreens.ui.community.item.CommunityHolders;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EventBus
public class CommunitySubscribeFragment extends BaseFragment implements
        DataLoadControler.ControlerHolder<ArticalDetail>,
        SafeSharedPreferences.ProfileWathor,
        DataStateBox.DataReloadFilter {//关注

    private DataLoadControler<ArticalDetail, ListView> mDataLoadControler;
    /**
     * Backing list for the controller's adapter; it is cleared when the user logs out.
     */
    private List<ArticalDetail> mData = new ArrayList<>();
    private final int req_code_start = 10086;

    private PullToRefreshBase<ListView> mPullToRefreshView;
    private ListView mListView;
    private DataStateBox mDataStateBox;

    private CommunityItemClickListener mCommunityClickListener;

    private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();

    @Override
    protected void onContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fmt_common_refresh_listview);
        mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);
        mDataStateBox.setDataReloadFilter(this);
        mPullToRefreshView = (PullToRefreshBase) findViewById(R.id.listview_pull_to_refresh);
        mListView = mPullToRefreshView.getRefreshableView();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View hv = inflater.inflate(R.layout.page_content_top_offsert_divider, mListView, false);
        mListView.addHeaderView(hv);
        // The fragment itself is passed as the controller holder, so makeLoadReqeust and
        // handlerParseData below serve this controller.
        mDataLoadControler = new DataLoadControler.
                Builder<ArticalDetail, ListView>(CommunityHolders.Subscriber.class, null, mData)
                .refreshView(mPullToRefreshView)
                .stateView(mDataStateBox)
                .controlerHolder(this)
                .build();
        mCommunityClickListener = new CommunityItemClickImpl(req_code_start);
        ((InnerBaseAdapter) mDataLoadControler.getAdapter()).setOnItemClickListener(mCommunityClickListener);
        // Called before the first load, so the empty message and refresh mode already match the
        // login state.
        syncStatusBoxConfig();
        // When logged out no request is sent; the state box shows the login prompt set by
        // syncStatusBoxConfig.
        if (UserSessionManager.getInstance(getContext()).isLogin()) {
            mDataLoadControler.startLoadData();
        } else {
            mDataStateBox.setState(DataStateBox.State.EMPTY_DATA);
        }
        // Paired with the unregister call in onDestroy.
        AppProfileManager.getInstance(getContext()).registerProfileWathor(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommunitPostEvent event) {
        // Refreshes only when logged in and the controller has been built.
        if (AppProfileManager.getInstance(getContext()).isUserLogin() && mDataLoadControler != null){
            mDataLoadControler.startRefresh(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppProfileManager.getInstance(getContext()).unregisterProfileWathor(this);
    }

    @Override
    public void onProfileChanged(String key, SafeSharedPreferences sp) {
        // Only the login key matters; any other profile change is ignored.
        if (AppProfileManager.USER_IS_LOGIN.equals(key)) {
            boolean isLogin = AppProfileManager.getInstance(getContext()).isUserLogin();
            if (isLogin) {
                mDataLoadControler.startRefresh();
            } else {
                // On logout the loaded posts are dropped and the empty state is shown.
                mData.clear();
                mDataStateBox.setState(DataStateBox.State.EMPTY_DATA);
            }
            syncStatusBoxConfig();
        }
    }

    @Override
    public boolean onRequestReload(DataStateBox stateView) {
        // Returns true only when the user is logged out and a login is requested; when already
        // logged in it returns false.
        boolean result = false;
        boolean isLogin = UserSessionManager.getInstance(getContext()).isLogin();
        if (!isLogin) {
            result = true;
            UserSessionManager.getInstance(getContext()).requestLogin(getActivity(), new UserSessionManager.LoginCallback() {
                @Override
                public void onLoginFinish(int resultCode) {
                    // The status box config is resynced whatever the login result, but the list is
                    // refreshed only on success.
                    syncStatusBoxConfig();
                    if (resultCode == UserSessionManager.LOGIN_RESULT_SUCCESS) {
                        mDataLoadControler.startRefresh();
                    }
                }
            });
        }
        return result;
    }

    private void syncStatusBoxConfig() {
        boolean isLogin = UserSessionManager.getInstance(getContext()).isLogin();
        // When logged in, the empty message asks the user to tap to refresh and pulling works in
        // both directions; when logged out, it asks the user to log in and pulling is disabled.
        if (isLogin) {
            mDataStateBox.setMsgEmptyDataResult("没有数据,点击刷新");
            mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mDataStateBox.setMsgEmptyDataResult("登录后才能查看关注的内容哦");
            mPullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCommunityClickListener != null) {
            mCommunityClickListener.onShareActivityPause(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCommunityClickListener != null) {
            mCommunityClickListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
        // Subscription posts take no category id, unlike the circle list.
        return API.getPost(optLoginUserId(), API.PostSourceType.SUBSCRIBE, null, mPageLoadRecord.getPageByRequestType(type));
    }


    @Override
    public Object handlerParseData(List<ArticalDetail> out, String rawResp, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
        PostJsonResult result = Json.parse(rawResp, PostJsonResult.class);
        if (result != null && result.isSuccess()) {
            List<ArticalDetail> list = result.getList();
            if (list != null && !list.isEmpty()) {
                out.addAll(list);
            }
        }
        // The page record turns the parsed result, which may be null, and the request type into
        // the controller's load-more flag.
        return mPageLoadRecord.onLoadFinish(result, type);
    }

    private class CommunityItemClickImpl extends CommunityItemClickListener {

        public CommunityItemClickImpl(int requestCodeStart) {
            super(CommunitySubscribeFragment.this.getActivity(), CommunitySubscribeFragment.this.getDialogHelper(), requestCodeStart);
        }

        @Override
        protected void onItemClick(InnerBaseAdapter<?> adapter, View v, int position) {
            ArticalDetailActivity.start(CommunitySubscribeFragment.this.getActivity(), (ArticalDetail) adapter.getData(position));
        }

        @Override
        public void onDeleteArticalFinish(boolean success, ArticalDetail artical) {

        }

        @Override
        public void onAdmireFinish(boolean success, CommunityActionTools.AdmireType type, ArticalDetail artical) {
            if (success) {
                // An admire only changes what the list shows, so it is redrawn; a comment reloads
                // the list from the server.
                mDataLoadControler.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onCommentFinish(boolean success, ArticalDetail artical) {
            if (success) {
                mDataLoadControler.startRefresh();
            }
        }

    }
}
