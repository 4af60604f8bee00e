/*
 * Lists the comments the user has received, page by page, and opens the commented post on tap.
 * Parsed pages are appended to the list the base loader passes in, while makeMsgReaded scans mData
 * for the first unread message and marks it read on the server. Each answer starts the next such
 * request, so messages are marked one at a time until none is left or the screen is closing. Every
 * answer also posts UserMessageReadEvent so the screens showing counts reload.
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
import com.calraria.myigreens.json.msg.CommentMessageJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.msg.CommentsMessage;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.ui.community.ArticalDetailActivity;
import com.calraria.myigreens.ui.msg.adapter.CommentMessageAdapter;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CommentMessageActivity
 * @Description: 收到的评论消息列表
 */
public class CommentMessageActivity extends CommonRefreshListActivity<CommentsMessage> {

    private ArrayList<CommentsMessage> mData = new ArrayList<CommentsMessage>();
    private CommentMessageAdapter mAdapter = new CommentMessageAdapter();
    private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();

    @Override
    protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
        this.mAdapter.setOnItemClickListener(new InnerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int id) {
                // 打开被评论的帖子
                ArticalDetailActivity.start(getBaseActivity(), CommentMessageActivity.this.mAdapter.getData(position).getPostId());
            }
        });
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle(R.string.property_msg_received_comment);
        nav.addFromLeft(NavItems.back);
        enableAutoNavBack();
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

    }

    @Override
    protected final List<CommentsMessage> onBindAdapter(ListView listView) {
        this.mAdapter.setData(this.mData, false);
        listView.setAdapter(this.mAdapter);
        return this.mData;
    }

    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
        return API.getMsgReceivedComments(getLoginUserId(), this.mPageLoadRecord.getPageByRequestType(type));
    }

    @Override
    public Object handlerParseData(List<CommentsMessage> list, String json, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
        CommentMessageJsonResult result = Json.parse(json, CommentMessageJsonResult.class);
        if (result != null && result.isSuccess()) {
            List<CommentsMessage> messages = result.getList();
            if (messages != null && !messages.isEmpty()) {
                // makeMsgReaded scans mData, so here it only sees messages already in mData;
                // onRequestHandlerFinish calls it again once the load has completed.
                list.addAll(messages);
                makeMsgReaded();
            }
        }
        // A failed result still reaches onLoadFinish, so the page record and the base loader see
        // the outcome.
        return this.mPageLoadRecord.onLoadFinish(result, type);
    }

    @Override
    public void onRequestHandlerFinish(List<CommentsMessage> dataList, DataLoadControler.RequestType type) {
        if (dataList != null && !dataList.isEmpty()) {
            makeMsgReaded();
        }
    }

    /**
     * @Title: makeMsgReaded
     * @Description: 将所有消息都设置为已读（逐条请求）
     */
    private void makeMsgReaded() {
        // Each pass resets commentsMessage to null unless it breaks, so after the loop it holds
        // the first non-null unread message, or null.
        CommentsMessage commentsMessage = null;
        for (CommentsMessage msg : this.mData) {
            commentsMessage = msg;
            if (commentsMessage != null && !commentsMessage.isReaded()) {
                break;
            }
            commentsMessage = null;
        }
        if (commentsMessage == null) {
            //全部已读
            return;
        }
        //存在未读的消息
        ResultHandler.create(this).requestEntity(API.makeMessageReaded(getLoginUserId(), commentsMessage.getFlowId())).doRequest(commentsMessage, new ResultHandler.Callback() {
            @Override
            public boolean onResult(boolean success, Object reqId) {
                ((CommentsMessage) reqId).setReadType(true);
                CommentMessageActivity.this.mAdapter.notifyDataSetChanged();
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
