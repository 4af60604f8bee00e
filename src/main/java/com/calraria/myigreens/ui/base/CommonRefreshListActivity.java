/*
 * Builds a pull-to-refresh list screen. onCreate inflates the layout and asks the subclass,
 * through onBindAdapter, for the data list after it has set an adapter on the list view. It reads
 * that adapter back and hands the adapter, list, refresh view and state view to a
 * DataLoadControler, with this activity as its holder. The controller exists before onViewCreated
 * runs, and the first load starts automatically unless initFinishAutoLoadData returns false.
 */
package com.calraria.myigreens.ui.base;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataStateBox;

import java.util.List;

public abstract class CommonRefreshListActivity<Data> extends BaseNavActivity implements DataLoadControler.ControlerHolder2<Data> {

    private DataStateBox mDataStateBox;
    private PullToRefreshListView mListviewPullToRefresh;
    private List<Data> mDataSource;
    private BaseAdapter mAdapter;
    private DataLoadControler<Data, ListView> mDataLoadControler;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        mListviewPullToRefresh = (PullToRefreshListView) findViewById(R.id.listview_pull_to_refresh);
        mDataStateBox = (DataStateBox) findViewById(R.id.data_state_box);

        ListView listView = mListviewPullToRefresh.getRefreshableView();

        // The subclass must set its adapter on actualListView here, because the very next step
        // reads it back from the list view.
        mDataSource = onBindAdapter(listView);

        ListAdapter la = listView.getAdapter();
        // When header or footer views were added, ListView.getAdapter returns a
        // HeaderViewListAdapter wrapper, so the real adapter is unwrapped. In either branch the
        // adapter must be a BaseAdapter, or the cast throws ClassCastException.
        if(la instanceof HeaderViewListAdapter){
            HeaderViewListAdapter ha = (HeaderViewListAdapter) la;
            mAdapter = (BaseAdapter) ha.getWrappedAdapter();
        }else{
            mAdapter = (BaseAdapter) listView.getAdapter();
        }

        mDataLoadControler = new DataLoadControler.Builder<Data, ListView>(mAdapter, mDataSource)
                .refreshView(mListviewPullToRefresh)
                .stateView(mDataStateBox)
                .controlerHolder(this)
                .build();

        // Runs after the controller is built, so getDataLoadControler already returns it inside
        // the subclass's onViewCreated.
        onViewCreated(savedInstanceState, listView);

        // A subclass that overrides this to return false must call startLoadData on the controller
        // itself, or the list never loads.
        if(initFinishAutoLoadData()){
            mDataLoadControler.startLoadData();
        }
    }

    protected boolean initFinishAutoLoadData(){
        return true;
    }

    protected int getLayoutId(){
        return R.layout.activity_common_refresh_listview;
    }

    protected abstract List<Data> onBindAdapter(ListView actualListView);
    protected abstract void onViewCreated(Bundle savedInstanceState, ListView actualListView);

    public PullToRefreshListView getListviewPullToRefresh() {
        return mListviewPullToRefresh;
    }

    public DataStateBox getDataStateBox() {
        return mDataStateBox;
    }

    public DataLoadControler<Data, ListView> getDataLoadControler() {
        return mDataLoadControler;
    }

    /**
     * Empty by default, so subclasses override it only when they need to react to each finished
     * request.
     */
    @Override
    public void onRequestHandlerFinish(List<Data> newData, DataLoadControler.RequestType type) {

    }

    public static <T> InnerBaseAdapter<T> simpleHolderAdapter(Class<? extends BaseViewHolder> clz, List<T> data){
        return simpleHolderAdapter(clz, null, data);
    }
    /**
     * The two-argument form passes a null clzParent, so BaseViewHolder.SimpleAdapter must accept
     * null there.
     */
    public static <T> InnerBaseAdapter<T> simpleHolderAdapter(Class<? extends BaseViewHolder> clz, Object clzParent, List<T> data){
        return new BaseViewHolder.SimpleAdapter<T>(clz, clzParent, data);
    }
}
