/*
 * Shows one order's conversation with customer service and sends new questions for it. The base
 * list activity drives loading: makeLoadReqeust asks for the page mPageLoadRecord picks,
 * handlerParseData sorts and appends the parsed messages and records the outcome, and
 * onRequestHandlerFinish scrolls and marks read after a refresh. Sending posts the text and then
 * refreshes, so the new message appears at the bottom.
 */
package com.calraria.myigreens.ui.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.event.user.UserMessageReadEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.ResultHandler;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.json.msg.ChatMessageJsonResult;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.msg.ChatMessage;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.ui.msg.adapter.ChatMessageAdapter;
import com.calraria.myigreens.utils.MessageTimeLineList;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @ClassName: ChatActivity
 * @Description: 与客服的对话（一个订单一个对话）
 * Page 1 holds the newest messages; pulling down loads older pages above them. Time lines between
 * messages come from MessageTimeLineList.
 */
public class ChatActivity extends CommonRefreshListActivity<ChatMessage> implements View.OnClickListener {

    /**
     * With the extra missing, the order id defaults to 0, and that 0 is still sent in every
     * request.
     */
    private static final String KEY_ORDER_ID = "extra_order_id";

    private final ChatMessageAdapter mAdapter = new ChatMessageAdapter();
    /**
     * Given to both the adapter and the base class in onBindAdapter, so both work on one list.
     */
    private MessageTimeLineList mData;
    /**
     * Read when a request is built and updated when its answer is parsed, so its page counting
     * follows each request type.
     */
    private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();
    private long mOrderId;

    private ListView mListView;
    private EditText mEdChatInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle("客服");
        nav.addFromLeft(NavItems.back);
        enableAutoNavBack();
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {

    }

    @Override
    protected List<ChatMessage> onBindAdapter(ListView listView) {
        // makeLoadReqeust uses mOrderId, so it has to be set here, before the first request.
        mOrderId = getIntent().getLongExtra(KEY_ORDER_ID, 0);
        mData = new MessageTimeLineList(this);
        mListView = listView;
        this.mAdapter.setData(mData, false);
        this.mAdapter.setSelfUserIcon(UserProfileManager.getInstance(this).getHeadUrlSmall());
        listView.setAdapter(this.mAdapter);
        return mData;
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
        // Older pages go in front of the list, and only the pull from the top loads them.
        getDataLoadControler().setLoadMoreOrientation(DataLoadControler.LoadMoreOrientation.PULL_DOWN);
        getListviewPullToRefresh().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        getDataStateBox().setMsgEmptyDataResult("还没有消息");

        mEdChatInput = (EditText) findViewById(R.id.ed_chat_input);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
    }

    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
        // The page comes from mPageLoadRecord for this request type; the order id keeps every page
        // within this one conversation.
        return API.getMyCustomerServiceDetail(getLoginUserId(), mOrderId, this.mPageLoadRecord.getPageByRequestType(type));
    }

    @Override
    public Object handlerParseData(List<ChatMessage> list, String json, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
        // A null or failed result adds nothing, but it still goes to onLoadFinish, whose return
        // value is handed back to the base class.
        ChatMessageJsonResult result = Json.parse(json, ChatMessageJsonResult.class);
        if (result != null && result.isSuccess()) {
            List<ChatMessage> messages = result.getList();
            if (messages != null && !messages.isEmpty()) {
                // Oldest first on screen, whatever order the page came in.
                Collections.sort(messages, new Comparator<ChatMessage>() {
                    @Override
                    public int compare(ChatMessage m1, ChatMessage m2) {
                        // Ascending by createtime, compared without subtraction so large long
                        // values cannot overflow an int result; equal times keep their page order,
                        // since Collections.sort is stable.
                        return m1.getCreatetime() < m2.getCreatetime() ? -1 : (m1.getCreatetime() == m2.getCreatetime() ? 0 : 1);
                    }
                });
                list.addAll(messages);
            }
        }
        return this.mPageLoadRecord.onLoadFinish(result, type);
    }

    @Override
    public void onRequestHandlerFinish(List<ChatMessage> newData, DataLoadControler.RequestType type) {
        // Only a refresh that brought messages scrolls and marks read; loading older pages leaves
        // the scroll position where the user is.
        if (type == DataLoadControler.RequestType.request_refresh && newData != null && !newData.isEmpty()) {
            // The newest message is at the bottom.
            mListView.setSelection(mAdapter.getCount() - 1);
            makeMsgReaded();
        }
    }

    /**
     * Marks this order's conversation read; the message list and the user centre reload on the
     * event.
     */
    private void makeMsgReaded() {
        API.makeMyCustomerServiceReaded(getLoginUserId(), mOrderId).enqueue(new ResultCallback<BaseResult>() {
            @Override
            protected void onRequestFinish(BaseResult result, Object reqId) {
            }

            @Override
            public void onResult(BaseResult result, Object reqId) {
                if (result != null && result.isSuccess()) {
                    // A failed or rejected request posts nothing, so other screens keep their
                    // unread counts.
                    UserMessageReadEvent.postEvent();
                }
            }

            @Override
            public void onFailure(IOException e, Object reqId) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chat_send:
                send();
                break;
        }
    }

    private void send() {
        // Trimmed, so text made only of spaces is refused as empty.
        String content = mEdChatInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("内容不能为空");
            return;
        }
        ResultHandler.create(this, getDialogHelper()).requestEntity(API.createOrderAsk(getLoginUserId(), mOrderId, content)).doRequest(new ResultHandler.Callback() {
            @Override
            public boolean onResult(boolean success, Object reqId) {
                if (success) {
                    // The input is cleared only on success, so text that failed to send stays in
                    // the box to retry.
                    mEdChatInput.setText(null);
                    // Page 1 again, which now ends with the sent message.
                    getDataLoadControler().startRefresh();
                }
                return false;
            }
        });
    }

    /**
     * The order id picks the conversation; every later request for this screen uses it.
     */
    public static void start(Context context, long orderId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(KEY_ORDER_ID, orderId);
        context.startActivity(intent);
    }
}
