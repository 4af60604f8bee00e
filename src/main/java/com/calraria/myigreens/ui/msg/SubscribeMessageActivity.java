/*
 * Lists users who newly subscribed to the signed-in user and marks each such message read on the
 * server. onCreate builds the views and wires a DataLoadControler with the adapter, the shared
 * mData list, the pull-to-refresh view and a state box. This activity is registered as the holder
 * whose makeLoadReqeust, handlerParseData and onRequestHandlerFinish drive each load. initView
 * must run before startLoadData because it creates the controler. After a load that returns rows,
 * makeMsgReaded flags unread entries one request at a time, and any subscribe change reloads the
 * list.
 */
package com.calraria.myigreens.ui.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.event.user.UserMessageReadEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.ResultHandler;
import com.calraria.myigreens.json.msg.SubscribeMessageJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.CommunityUser;
import com.calraria.myigreens.model.msg.SubscribeMessage;
import com.calraria.myigreens.ui.community.UserCommunityHomeActivity;
import com.calraria.myigreens.ui.community.adapter.AddSubscribeAdapter;
import com.calraria.myigreens.ui.community.base.BaseSubscribeListActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SubscribeMessageActivity
 * @Description: 新增关注列表
 */
public class SubscribeMessageActivity extends BaseSubscribeListActivity implements DataLoadControler.ControlerHolder2<CommunityUser> {
    private PullToRefreshListView mPullRefreshView;
    private ListView mListView;
    private DataStateBox mDataStateBox;
    /**
     * Created in initView and null before it, so every startLoadData call must come after
     * initView.
     */
    private DataLoadControler<CommunityUser, ListView> mDataLoadControler;

    private AddSubscribeAdapter mAdapter = new AddSubscribeAdapter();
    /**
     * Shared by the adapter and the controler. Every entry must be a SubscribeMessage, because
     * makeMsgReaded casts each one.
     */
    private List<CommunityUser> mData = new ArrayList<CommunityUser>();
    private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_refresh_listview);
        initView();
        mDataLoadControler.startLoadData();
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle(R.string.property_msg_new_subscribe);
        nav.addFromLeft(NavItems.back);
        enableAutoNavBack();
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

    }

    private void initView() {
        this.mPullRefreshView = (PullToRefreshListView) findViewById(R.id.listview_pull_to_refresh);
        this.mListView = mPullRefreshView.getRefreshableView();
        addOffsetTopHeader(mListView);
        this.mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);

        this.mAdapter.setData(this.mData, false);
        this.mAdapter.setEditable(false);
        bindAdapterClick(this.mAdapter);
        this.mListView.setAdapter(mAdapter);

        // The controler gets the same adapter and list that were bound above, plus this activity
        // as the holder of the load callbacks.
        this.mDataLoadControler = new DataLoadControler.Builder<CommunityUser, ListView>(this.mAdapter, this.mData).refreshView(this.mPullRefreshView)
                .stateView(this.mDataStateBox).controlerHolder(this).build();
    }

    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
        // The page number comes from mPageLoadRecord according to the request type.
        return API.getMsgNewSubscriptions(getLoginUserId(), this.mPageLoadRecord.getPageByRequestType(type));
    }

    @Override
    public Object handlerParseData(List<CommunityUser> list, String json, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
        SubscribeMessageJsonResult result = Json.parse(json, SubscribeMessageJsonResult.class);
        if (result != null && result.isSuccess()) {
            List<SubscribeMessage> messages = result.getList();
            // SubscribeMessage must be a CommunityUser subtype for this addAll to compile. Read
            // marking here is left to onRequestHandlerFinish.
            if (messages != null && !messages.isEmpty()) {
                list.addAll(messages);
            }
        }
        return this.mPageLoadRecord.onLoadFinish(result, type);
    }

    @Override
    public void onRequestHandlerFinish(List<CommunityUser> dataList, DataLoadControler.RequestType type) {
        if (dataList != null && !dataList.isEmpty()) {
            makeMsgReaded();
        }
    }

    @Override
    protected void onSubscribeStatusChanged(CommunityUser user) {
        // A change in subscription status reloads the whole list through the controler, so the
        // rows show the new state.
        mDataLoadControler.startLoadData();
    }

    /**
     * @Title: makeMsgReaded
     * @Description: 将所有消息都设置为已读
     */
    private void makeMsgReaded() {
        // Each entry is cast to SubscribeMessage, so a CommunityUser of any other type throws
        // ClassCastException. The reset at the end of each pass leaves null when no unread entry
        // exists.
        SubscribeMessage subscribeMessage = null;
        for (CommunityUser msg : this.mData) {
            subscribeMessage = (SubscribeMessage) msg;
            if (subscribeMessage != null && !subscribeMessage.isReaded()) {
                break;
            }
            subscribeMessage = null;
        }
        if (subscribeMessage == null) {
            //全部已读
            return;
        }
        //存在未读的消息
        ResultHandler.create(this).requestEntity(API.makeMessageReaded(getLoginUserId(), subscribeMessage.getFlowId())).doRequest(subscribeMessage, new ResultHandler.Callback() {
            // The message comes back as reqId and is flagged read whatever success says, so each
            // scan moves past it. The chain ends when no entry is unread or the activity is
            // finishing.
            @Override
            public boolean onResult(boolean success, Object reqId) {
                ((SubscribeMessage) reqId).setReadType(true);
                SubscribeMessageActivity.this.mAdapter.notifyDataSetChanged();
                if (!isFinishing()) {
                    //如果Activity没有关闭，继续递归标记其他未读消息
                    makeMsgReaded();
                }
                // Posted after every callback, so marking three unread entries sends three events.
                UserMessageReadEvent.postEvent(); //发送通知，消息列表更新
                return false;
            }
        });
    }

    @Override
    protected void onOpenUserHome(CommunityUser user) {
        // Only SubscribeMessage rows open a home page, keyed by getByMemberId. Any other user is
        // ignored here.
        if (user instanceof SubscribeMessage) {
            SubscribeMessage sm = (SubscribeMessage) user;
            UserCommunityHomeActivity.start(this, sm.getByMemberId());
        }
    }

}
