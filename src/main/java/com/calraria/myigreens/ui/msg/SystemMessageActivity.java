/*
 * Shows the signed-in user's system messages in a refreshable list and marks them read on the
 * server. makeLoadReqeust builds each page request from mPageLoadRecord. handlerParseData appends
 * the parsed messages and reports the result back to that record. Both it and
 * onRequestHandlerFinish call makeMsgReaded when messages arrived, and makeMsgReaded repeats after
 * each server reply until no unread entry is left.
 */
package com.calraria.myigreens.ui.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.event.user.UserMessageReadEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.ResultHandler;
import com.calraria.myigreens.json.msg.SystemMessageJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.msg.SystemMessage;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.ui.msg.adapter.SystemMessageAdapter;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SystemMessageActivity
 * @Description: 系统消息列表
 */
public class SystemMessageActivity extends CommonRefreshListActivity<SystemMessage> {
    private SystemMessageAdapter mAdapter = new SystemMessageAdapter();
    private List<SystemMessage> mData = new ArrayList<SystemMessage>();
    private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();

    @Override
    protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
        enableAutoNavBack();
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle(R.string.property_msg_system);
        nav.addFromLeft(NavItems.back);
    }

    /**
     * Left empty because back is the only item added.
     */
    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

    }

    @Override
    protected final List<SystemMessage> onBindAdapter(ListView listView) {
        this.mAdapter.setData(this.mData, false);
        addOffsetTopHeader(listView);
        listView.setAdapter(this.mAdapter);
        // Returns the same instance passed to setData above.
        return this.mData;
    }

    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
        return API.getMsgSystemMessage(getLoginUserId(), this.mPageLoadRecord.getPageByRequestType(type));
    }

    @Override
    public Object handlerParseData(List<SystemMessage> list, String json, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
        SystemMessageJsonResult result = Json.parse(json, SystemMessageJsonResult.class);
        // A null or failed result skips both the append and the read marking, but still reaches
        // onLoadFinish.
        if (result != null && result.isSuccess()) {
            List<SystemMessage> messages = result.getList();
            if (messages != null && !messages.isEmpty()) {
                list.addAll(messages);
                makeMsgReaded();
            }
        }
        return this.mPageLoadRecord.onLoadFinish(result, type);
    }

    @Override
    public void onRequestHandlerFinish(List<SystemMessage> dataList, DataLoadControler.RequestType type) {
        if (dataList != null && !dataList.isEmpty()) {
            makeMsgReaded();
        }
    }

    /**
     * @Title: makeMsgReaded
     * @Description: 将所有消息都设置为已读
     */
    private void makeMsgReaded() {
        // Stays null unless the scan finds a non-null entry that is not yet read. The first such
        // entry is the one picked.
        SystemMessage systemMessage = null;
        for (SystemMessage msg : this.mData) {
            if (msg != null && !msg.isReaded()) {
                systemMessage = msg;
                break;
            }
        }
        if (systemMessage == null) {
            //全部已读
            return;
        }
        //存在未读的消息
        ResultHandler.create(this).requestEntity(API.makeMessageReaded(getLoginUserId(), systemMessage.getFlowId())).doRequest(systemMessage, new ResultHandler.Callback() {
            // The returned message is flagged read regardless of success, so each pass finds a
            // later unread entry. For example, two unread entries give two requests, two adapter
            // refreshes and two events, then a scan that returns early.
            @Override
            public boolean onResult(boolean success, Object reqId) {
                ((SystemMessage) reqId).setReadType(true);
                SystemMessageActivity.this.mAdapter.notifyDataSetChanged();
                // Once the activity is finishing, the chain stops and any remaining entries stay
                // unflagged.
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
