/*
 * Shows community posts by category: a horizontal category strip, filled from the "community"
 * system dictionary query, sits above a pull-to-refresh post list. Each category gets its own
 * DataLoadEntityImp, cached by category value, with its own page record and loaded posts. Picking
 * a category detaches the shown entity, attaches the chosen one and refreshes it. A pull refresh
 * also re-queries the categories, except on a category's first load. When the query returns, the
 * dictionary callback reselects the last shown category by value. A CommunitPostEvent marks every
 * cached entity dirty and refreshes the shown one.
 */
package com.calraria.myigreens.ui.community.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseRecyclerAdapter;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.event.user.CommunitPostEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.community.PostJsonResult;
import com.calraria.myigreens.manager.SystemDictManager;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataLoadEntity;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.SystemDictItem;
import com.calraria.myigreens.model.community.ArticalDetail;
import com.calraria.myigreens.ui.base.BaseFragment;
import com.calraria.myigreens.ui.base.EventBus;
import com.calraria.myigreens.ui.community.ArticalDetailActivity;
import com.calraria.myigreens.ui.community.adapter.CommunityCircleCategoryAdapter;
import com.calraria.myigreens.ui.community.helper.CommunityActionTools;
import com.calraria.myigreens.ui.community.helper.CommunityItemClickListener;
import com.calraria.myigreens.ui.community.item.CommunityHolders;
import com.calraria.myigreens.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EventBus
public class CommunityCircleFragment extends BaseFragment {//圈子

    private RecyclerView mCategoryRecyclerView;
    private final List<SystemDictItem> mCategoryData = new ArrayList<>();
    private final CommunityCircleCategoryAdapter mCategoryAdapter = new CommunityCircleCategoryAdapter(mCategoryData);
    /**
     * First request code handed to CommunityItemClickImpl; onActivityResult passes every result on
     * to that listener.
     */
    private final int req_code_item_start = 10086;
    private PullToRefreshBase<ListView> mPullToRefreshView;
    private DataStateBox mDataStateBox;
    private ListView mListView;

    private DataStateBox mDataStateBoxRoot;
    /**
     * Survives onContentView, unlike mLastShowEntitiy, so a rebuilt view can reselect the same
     * category once the dictionary query returns.
     */
    private SystemDictItem mLastSystemDictItem;
    private DataLoadEntityImp mLastShowEntitiy;

    private SystemDictManager.DictQueryCallback mDictQueryCallback = new SystemDictManager.DictQueryCallback() {

        @Override
        public void onDictQueryResult(List<SystemDictItem> result, boolean success) {
            // Categories are replaced only on a successful, non-empty result, so a failed re-query
            // keeps the strip that is already shown.
            if (success && result != null && !result.isEmpty()) {
                mCategoryData.clear();
                mCategoryData.addAll(result);
                mCategoryAdapter.notifyDataSetChanged();
            }
            // This tests the adapter's item count, not the success flag, so a failed query with
            // categories already loaded still reselects and hides the root state box.
            if (mCategoryAdapter.getItemCount() > 0) {
                // The selection runs later through the view's message queue, after the current
                // data change has been handed to the adapter.
                mCategoryRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // reselect the previously shown category, falling back to the first one
                        int selectedPosition = 0;
                        if (mLastSystemDictItem != null) {
                            int size = mCategoryData.size();
                            for (int i = 0; i < size; i++) {
                                SystemDictItem item = mCategoryData.get(i);
                                // Matching is by value, not by object, because a re-query fills
                                // the list with new items; every item value must be non-null here.
                                if (item.getValue().equals(mLastSystemDictItem.getValue())) {
                                    selectedPosition = i;
                                    break;
                                }
                            }
                        }
                        CommunityCircleFragment.this.mCategoryAdapter.setCurrentSelectCategoryPosition(selectedPosition, true);
                        // If this category equals the one already shown, showCategoryList returns
                        // without starting another refresh, so the re-query fired by a pull
                        // refresh does not reload the list a second time.
                        CommunityCircleFragment.this.showCategoryList(mCategoryAdapter.getData(selectedPosition));
                    }
                });
                mDataStateBoxRoot.setState(DataStateBox.State.HIDE);
            } else {
                toast("分类加载失败");
                mDataStateBoxRoot.setState(DataStateBox.State.LOAD_ERROR);
            }
        }
    };

    private CommunityItemClickListener mCommunityClickListener;

    private final BaseRecyclerAdapter.OnItemClickListener mCategoryItemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            showCategoryList(mCategoryAdapter.getData(position));
        }
    };

    /**
     * Loader for one category's posts; all of them share the one list view and state box, so only
     * the attached entity may drive them.
     */
    class DataLoadEntityImp extends DataLoadEntity<ArticalDetail, ListView> {

        /**
         * Set true for every cached entity by CommunitPostEvent and cleared when the entity is
         * shown again.
         */
        private boolean isDirty = false;
        /**
         * Each category keeps its own paging, so switching back continues from that category's own
         * pages.
         */
        private final PageLoadRecord mPageLoadRecord = new PageLoadRecord();
        SystemDictItem mCategory;

        public DataLoadEntityImp(SystemDictItem category){
            mCategory = category;
        }

        public void setDirty(boolean dirty) {
            isDirty = dirty;
        }

        @Override
        protected DataLoadControler<ArticalDetail, ListView> createLoadcontroler(List<ArticalDetail> dataSource, DataLoadControler.ControlerHolder holder) {
            // The controller binds the fragment's shared refresh view and state box, and registers
            // this entity as the holder that builds requests and parses replies.
            DataLoadControler result = new DataLoadControler.
                    Builder<ArticalDetail, ListView>(CommunityHolders.Circle.class, null, dataSource)
                    .refreshView(mPullToRefreshView)
                    .stateView(mDataStateBox)
                    .controlerHolder(DataLoadEntityImp.this)
                    .build();

            ((InnerBaseAdapter) result.getAdapter()).setOnItemClickListener(mCommunityClickListener);
            return result;
        }

        @Override
        public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
            // The dictionary value is parsed as the category id, with 0 passed as the fallback.
            int id = Utils.stringToInt(mCategory.getValue(), 0);
            // A refresh that is not the category's first load also re-queries categories without
            // cache. The first load skips this so that showing a category does not re-query the
            // list it was just picked from.
            if (DataLoadControler.RequestType.request_refresh == type && !isInitLoadCategtoryPosts){
                syncCircleCategroys(false);
            }
            // The page number comes from this entity's page record according to the request type.
            return API.getPost(optLoginUserId(), API.PostSourceType.CIRCLE, id, mPageLoadRecord.getPageByRequestType(type));
        }

        @Override
        public Object handlerParseData(List<ArticalDetail> out, String rawResp, DataLoadControler.RequestType type) throws DataLoadControler.BadStateCodeException {
            // Cleared after any reply, so every later refresh of any category re-syncs the
            // categories.
            isInitLoadCategtoryPosts = false;
            PostJsonResult result = Json.parse(rawResp, PostJsonResult.class);
            if (result != null && result.isSuccess()) {
                List<ArticalDetail> list = result.getList();
                if (list != null && !list.isEmpty()) {
                    out.addAll(list);
                }
            }
            // The page record decides the load-more flag from the parsed result, which is null
            // when parsing fails.
            return mPageLoadRecord.onLoadFinish(result, type);
        }
    }

    /**
     * Keyed by category value. Entries are removed only when the view is rebuilt.
     */
    private HashMap<String, DataLoadEntityImp> mCategoryLoadEntity = new HashMap<>();
    /**
     * One flag for all entities, set in showCategoryList from the attached entity's item count and
     * read by the next refresh request.
     */
    private boolean isInitLoadCategtoryPosts = false;

    @Override
    protected void onContentView(Bundle savedInstanceState) {
        setContentView(R.layout.fmt_community_circle);
        // A rebuilt view gets new load entities; the last category is kept to reselect it.
        mLastShowEntitiy = null;
        mCategoryLoadEntity.clear();
        mDataStateBoxRoot = (DataStateBox) findViewById(R.id.data_state_box_root);
        // Tapping reload on the root state box re-queries the category dictionary.
        mDataStateBoxRoot.setDataReloadFilter(new DataStateBox.DataReloadFilter() {
            @Override
            public boolean onRequestReload(DataStateBox stateView) {
                syncCircleCategroys(false);
                return true;
            }
        });
        mCommunityClickListener = new CommunityItemClickImpl(req_code_item_start);
        mCategoryRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mCategoryRecyclerView.setLayoutManager(layoutManager);
        mCategoryRecyclerView.setAdapter(mCategoryAdapter);
        mCategoryAdapter.setOnItemClickListener(mCategoryItemClickListener);
        mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);
        mPullToRefreshView = (PullToRefreshBase) findViewById(R.id.listview_pull_to_refresh);
        mListView = mPullToRefreshView.getRefreshableView();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The header divider gets its layout params from the list but is not attached at
        // inflation; addHeaderView attaches it.
        View hv = inflater.inflate(R.layout.page_content_top_offsert_divider, mListView, false);
        mListView.addHeaderView(hv);
        // The first query skips the cache; its result arrives in mDictQueryCallback, which then
        // shows a category.
        syncCircleCategroys(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommunitPostEvent event) {
        // Entities that are not shown are only marked dirty; only the attached one is refreshed,
        // with startRefresh(true).
        if (mCategoryLoadEntity != null && !mCategoryLoadEntity.isEmpty()){
            Collection<DataLoadEntityImp> values = mCategoryLoadEntity.values();
            for (DataLoadEntityImp v : values){
                if (v != null) v.setDirty(true);
            }
        }
        if (mLastShowEntitiy != null){
            mLastShowEntitiy.getDataLoadControler().startRefresh(true);
        }
    }

    private void syncCircleCategroys(boolean useCahce) {
        if (mCategoryData.isEmpty()) {
            // Full-screen loading is shown only while no categories exist; a re-sync with
            // categories present leaves the strip visible.
            mDataStateBoxRoot.setState(DataStateBox.State.INIT_LOADING);
        }
        SystemDictManager.getInstance(getContext()).query("community", mDictQueryCallback, useCahce);
    }

    private void showCategoryList(SystemDictItem category) {
        // Goes on for the first show or a different category; mLastSystemDictItem is always set
        // whenever mLastShowEntitiy is, because both are set together below.
        if (mLastShowEntitiy == null || !mLastSystemDictItem.equals(category)) {
            mLastSystemDictItem = category;
            // A cached entity is reused, so going back to a category keeps its loaded posts and
            // page record.
            DataLoadEntityImp entity = mCategoryLoadEntity.get(category.getValue());
            if (entity == null){
                entity = new DataLoadEntityImp(category);
                mCategoryLoadEntity.put(category.getValue(), entity);
            }

            // A new entity with 0 posts sets the flag true, so its first refresh does not re-query
            // categories; a cached entity with posts sets it false.
            isInitLoadCategtoryPosts = entity.getDataCount() <= 0;

            // The old entity must release the shared views before the new one attaches.
            if (mLastShowEntitiy != null){
                mLastShowEntitiy.detatch();
            }
            entity.attach();
            entity.setDirty(false);
            // Every shown category is refreshed, cached or not.
            entity.getDataLoadControler().startRefresh();
            mLastShowEntitiy = entity;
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

    private class CommunityItemClickImpl extends CommunityItemClickListener {

        public CommunityItemClickImpl(int requestCodeStart) {
            super(CommunityCircleFragment.this.getActivity(), CommunityCircleFragment.this.getDialogHelper(), requestCodeStart);
        }

        @Override
        public void onDeleteArticalFinish(boolean success, ArticalDetail artical) {

        }

        @Override
        protected void onItemClick(InnerBaseAdapter<?> adapter, View v, int position) {
            ArticalDetailActivity.start(CommunityCircleFragment.this.getActivity(), (ArticalDetail) adapter.getData(position));
        }

        @Override
        public void onAdmireFinish(boolean success, CommunityActionTools.AdmireType type, ArticalDetail artical) {
            if (success && mLastShowEntitiy != null){
                // Admire results only redraw the shown list; comment results below reload it.
                mLastShowEntitiy.getDataLoadControler().getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onCommentFinish(boolean success, ArticalDetail artical) {
            if (success && mLastShowEntitiy != null) {
                mLastShowEntitiy.getDataLoadControler().startRefresh();
            }
        }

    }
}
