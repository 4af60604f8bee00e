/*
 * Shows the signed-in user's received-praise messages in a refreshable list and marks them read on
 * the server one at a time. makeLoadReqeust builds each page request from mPageLoadRecord.
 * handlerParseData appends the parsed messages and reports the result to that record. Both
 * handlerParseData and onRequestHandlerFinish start makeMsgReaded when messages came back, and it
 * scans mData for the next unread entry. Tapping a row opens the article the praise belongs to.
 */
package com.calraria.myigreens.ui.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.event.user.UserMessageReadEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.ResultHandler;
import com.calraria.myigreens.json.msg.PariseMessageJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.msg.ParisesMessage;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.ui.community.ArticalDetailActivity;
import com.calraria.myigreens.ui.msg.adapter.PariseMessageAdapter;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PariseMessageActivity
 * @Description: 未读点赞消息列表
 */
public class PariseMessageActivity extends CommonRefreshListActivity<ParisesMessage> {
    /**
     * Backing list for the adapter, returned to the base class by onBindAdapter and scanned by
     * makeMsgReaded for unread entries.
     */
    private ArrayList<ParisesMessage> mData = new ArrayList<ParisesMessage>();
    private PariseMessageAdapter mAdapter = new PariseMessageAdapter();
    /**
     * Picks the page number for each request type and is told of every parsed result through
     * onLoadFinish.
     */
    private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();

    @Override
    protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
        this.mAdapter.setOnItemClickListener(new InnerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int id) {
                // Uses the row position to get the message back from the adapter, then opens its
                // article by post id.
                ArticalDetailActivity.start(getBaseActivity(), PariseMessageActivity.this.mAdapter.getData(position).getPostId());
            }
        });
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle(R.string.property_msg_received_praise);
        nav.addFromLeft(NavItems.back);
        enableAutoNavBack();
    }

    /**
     * Left empty because back is the only item added in initNavigation.
     */
    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

    }

    @Override
    protected final List<ParisesMessage> onBindAdapter(ListView listView) {
        // The list returned below is the same instance passed to setData here.
        this.mAdapter.setData(this.mData, false);
        listView.setAdapter(this.mAdapter);
        return this.mData;
    }

    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
        return API.getMsgReceivedPraise(getLoginUserId(), this.mPageLoadRecord.getPageByRequestType(type));
    }

    @Override
    public Object handlerParseData(List<ParisesMessage> list, String json, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
        PariseMessageJsonResult result = Json.parse(json, PariseMessageJsonResult.class);
        // A null or failed result appends nothing but still reaches onLoadFinish below, so the
        // page record hears of every outcome.
        if (result != null && result.isSuccess()) {
            List<ParisesMessage> messages = result.getList();
            if (messages != null && !messages.isEmpty()) {
                list.addAll(messages);
                makeMsgReaded();
            }
        }
        return this.mPageLoadRecord.onLoadFinish(result, type);
    }

    @Override
    public void onRequestHandlerFinish(List<ParisesMessage> dataList, DataLoadControler.RequestType type) {
        if (dataList != null && !dataList.isEmpty()) {
            makeMsgReaded();
        }
    }

    /**
     * @Title: makeMsgReaded
     * @Description: 将所有消息都设置为已读
     */
    private void makeMsgReaded() {
        // Each pass ends by resetting pariseMessage to null, so after the loop it is either the
        // first non-null unread entry or null.
        ParisesMessage pariseMessage = null;
        for (ParisesMessage msg : this.mData) {
            pariseMessage = msg;
            if (pariseMessage != null && !pariseMessage.isReaded()) {
                break;
            }
            pariseMessage = null;
        }
        if (pariseMessage == null) {
            //全部已读
            return;
        }
        //存在未读的消息
        ResultHandler.create(this).requestEntity(API.makeMessageReaded(getLoginUserId(), pariseMessage.getFlowId())).doRequest(pariseMessage, new ResultHandler.Callback() {
            // The message comes back as reqId and is flagged read whatever success says, so the
            // next scan moves past it and only one request is in flight at a time. Example:
            // entries read, A unread, B unread gives a request for A, then one for B, then a scan
            // that finds nothing and returns.
            @Override
            public boolean onResult(boolean success, Object reqId) {
                ((ParisesMessage) reqId).setReadType(true);
                PariseMessageActivity.this.mAdapter.notifyDataSetChanged();
                if (!isFinishing()) {
                    //如果Activity没有关闭，继续递归标记其他未读消息
                    makeMsgReaded();
                }
                UserMessageReadEvent.postEvent(); //发送通知，消息列表更新
                return false;
            }
        });
    }
}
