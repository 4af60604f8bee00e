/*
 * Shows the user's message hub: four rows with the unread count of each message type, each tied to
 * its own message screen, above a paged list of customer-service conversations that opens
 * ChatActivity. The counts come from one summary request; the list comes from the base refresh
 * loader, with pages tracked by mPageLoadRecord. UserMessageReadEvent, posted when messages are
 * marked read, makes both the counts and the conversation list reload.
 */
package com.calraria.myigreens.ui.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.event.user.UserMessageReadEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.msg.CustomerSummaryMessageJsonResult;
import com.calraria.myigreens.json.msg.MessageSummaryJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.msg.CustomerMessageSumary;
import com.calraria.myigreens.model.msg.MessageSummary;
import com.calraria.myigreens.model.msg.UserMessage;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.ui.base.EventBus;
import com.calraria.myigreens.ui.msg.adapter.CustomerSummaryMessageAdapter;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.PropertyItem;
import com.calraria.myigreens.widget.PropertyListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MessageCenterActivity
 * @Description: 我的消息：各类未读消息数，以及客服消息列表
 */
@EventBus
public class MessageCenterActivity extends CommonRefreshListActivity<CustomerMessageSumary> {

    private final CustomerSummaryMessageAdapter mAdapter = new CustomerSummaryMessageAdapter();
    private final List<CustomerMessageSumary> mData = new ArrayList<CustomerMessageSumary>();
    /**
     * Page state for the conversation list only; the summary request is not paged.
     */
    private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();

    /**
     * The four rows are created in onViewCreated, before loadMessageSummary is first called, since
     * its answer writes to them.
     */
    private PropertyListView mPropertys;
    private PropertyItem mPropertyComments;
    private PropertyItem mPropertyPraise;
    private PropertyItem mPropertySubscribe;
    private PropertyItem mPropertySystem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_center;
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle(R.string.property_messages);
        nav.addFromLeft(NavItems.back);
        enableAutoNavBack();
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

    }

    @Override
    protected List<CustomerMessageSumary> onBindAdapter(ListView listView) {
        this.mAdapter.setData(this.mData, false);
        listView.setAdapter(this.mAdapter);
        return this.mData;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
        // Both ends can be pulled here, unlike ChatActivity, which allows only the top.
        getListviewPullToRefresh().setMode(PullToRefreshBase.Mode.BOTH);
        getDataStateBox().setMsgEmptyDataResult("还没有客服消息");

        mPropertys = (PropertyListView) findViewById(R.id.property_listview);
        // The order of the add calls is the order of the rows on screen.
        mPropertyComments = mPropertys.add(R.string.property_msg_received_comment);
        mPropertyComments.activity(CommentMessageActivity.class);
        mPropertyPraise = mPropertys.add(R.string.property_msg_received_praise);
        mPropertyPraise.activity(PariseMessageActivity.class);
        mPropertySubscribe = mPropertys.add(R.string.property_msg_new_subscribe);
        mPropertySubscribe.activity(SubscribeMessageActivity.class);
        mPropertySystem = mPropertys.add(R.string.property_msg_system);
        mPropertySystem.activity(SystemMessageActivity.class);

        // A row opens the customer-service conversation of its order.
        this.mAdapter.setOnItemClickListener(new InnerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int action) {
                CustomerMessageSumary item = MessageCenterActivity.this.mAdapter.getData(position);
                if (item != null) {
                    ChatActivity.start(getBaseActivity(), item.getOrderId());
                }
            }
        });

        // Started apart from the list's own first load; a read event later runs both again.
        loadMessageSummary();
    }

    /**
     * Shows the unread count of each type on its row; a type missing from the answer shows none.
     */
    private void loadMessageSummary() {
        API.getMyMessageSummary(getLoginUserId()).enqueue(new ResultCallback<MessageSummaryJsonResult>() {
            @Override
            protected void onRequestFinish(MessageSummaryJsonResult result, Object reqId) {
            }

            @Override
            public void onResult(MessageSummaryJsonResult result, Object reqId) {
                // A failed or missing answer returns before anything is hidden, so the previous
                // counts stay.
                if (result == null || !result.isSuccess()) {
                    return;
                }
                // Hidden before the list check, so a successful answer whose list is null clears
                // every count.
                mPropertyComments.hideMessageCount();
                mPropertyPraise.hideMessageCount();
                mPropertySubscribe.hideMessageCount();
                mPropertySystem.hideMessageCount();
                List<MessageSummary> list = result.getData();
                if (list == null) {
                    return;
                }
                for (MessageSummary summary : list) {
                    // Types outside the four map to null and are skipped; for example, an entry of
                    // type TYPE_PARISE with count 3 shows 3 on the praise row.
                    PropertyItem item = getPropertyByType(summary.getType());
                    if (item != null) {
                        item.showMessageCount(summary.getCount());
                    }
                }
            }

            @Override
            public void onFailure(IOException e, Object reqId) {
            }
        });
    }

    private PropertyItem getPropertyByType(int type) {
        switch (type) {
            case UserMessage.TYPE_COMMENTS:
                return mPropertyComments;
            case UserMessage.TYPE_PARISE:
                return mPropertyPraise;
            case UserMessage.TYPE_SUBSCRIBE:
                return mPropertySubscribe;
            case UserMessage.TYPE_SYSTEM:
                return mPropertySystem;
        }
        return null;
    }

    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
        return API.getMyCustomerServiceHistory(getLoginUserId(), this.mPageLoadRecord.getPageByRequestType(type));
    }

    @Override
    public Object handlerParseData(List<CustomerMessageSumary> list, String json, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
        CustomerSummaryMessageJsonResult result = Json.parse(json, CustomerSummaryMessageJsonResult.class);
        if (result != null && result.isSuccess()) {
            List<CustomerMessageSumary> summaries = result.getList();
            if (summaries != null && !summaries.isEmpty()) {
                list.addAll(summaries);
            }
        }
        // A failed result still reaches onLoadFinish, so the page record and the base loader see
        // the outcome.
        return this.mPageLoadRecord.onLoadFinish(result, type);
    }

    /**
     * Posted when messages were marked read, here or in the message screens opened from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserMessageReadEvent(UserMessageReadEvent event) {
        // Delivered on the main thread, as the annotation asks, so the rows and the list can be
        // updated directly; the counts and the conversation list both reload.
        loadMessageSummary();
        getDataLoadControler().startRefresh();
    }
}
