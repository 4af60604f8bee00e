/*
 * Shows the goods of one top-level shop category: a list of its sub-categories, and beside it a
 * paged, pull-to-refresh two-column list of goods for the selected sub-category. onCreate reads
 * the top-category id, wires the category adapter's switch listener, builds the views and requests
 * the sub-categories; when they arrive the first one is shown. Each sub-category gets its own
 * lazily created DataLoadEntityImp, cached by id, but all of them share one goods list, adapter,
 * refresh view and state box. That sharing is why showCategoryList detaches the previous entity
 * before attaching the next. The cart badge in the navigation bar is re-synced on every resume and
 * on every pull-down refresh.
 */
package com.calraria.myigreens.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.shop.GoodsCategoryJsonResult;
import com.calraria.myigreens.json.shop.GoodsListJsonResult;
import com.calraria.myigreens.json.shop.ShopCartCountJsonResult;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.DataLoadEntity;
import com.calraria.myigreens.manager.loadata.DataStateBox;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.shop.GoodsCategory;
import com.calraria.myigreens.model.shop.GoodsSummary;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.shop.adapter.GoodsCategoryAdapter;
import com.calraria.myigreens.ui.shop.adapter.GoodsTowColumnAdapter;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.SearchBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品分类商品列表
 */
public class GoodsCategoryActivity extends BaseNavActivity
{
    /**
     * Intent key that start writes and onCreate reads back; the value is the top-category id.
     */
    private static final String EXTRA_GOODS_TOP_CATETORY_ID = "EXTRA_GOODS_TOP_CATETORY_ID";

    /**
     * Read once in onCreate and then sent with every goods request.
     */
    int mCityId; //城市ID

    private SearchBar mSearchBar;
    private TextView mShopCartCount;

    private ListView mListviewCategory;

    private DataStateBox mDataStateBox;

    private PullToRefreshListView mListviewGoods;
    //商品筛选子分类
    private final List<GoodsCategory> mCategorysData = new ArrayList<>();
    private GoodsCategoryAdapter mCategorysAdapter = new GoodsCategoryAdapter();
    //子分类下商品列表
    private final List<GoodsSummary> mGoodsData = new ArrayList<>();
    /**
     * The adapter is built over the same mGoodsData instance, so every sub-category's controller
     * shows its goods through this one list.
     */
    private final GoodsTowColumnAdapter mGoodsAdapter = new GoodsTowColumnAdapter(mGoodsData);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_category);

        // Falls back to 0 when the extra is absent.
        mGoodsTopCategoryId = getIntent().getLongExtra(EXTRA_GOODS_TOP_CATETORY_ID,0);
        mCityId = getCurrentCityId();

        // Registers the still-empty list; loadGoodsSubCategory later fills this same instance and
        // notifies the adapter.
        mCategorysAdapter.setData(mCategorysData,false);
        mCategorysAdapter.setOnCategorySwitchListener(new GoodsCategoryAdapter.OnCategorySwitchListener() {
            @Override
            public void onCategoryChanged(GoodsCategory category) {
                showCategoryList(category);
            }
        });

        // Must run before any category is shown, because the load controllers bind mListviewGoods
        // and mDataStateBox when they are created.
        initView();
        loadGoodsSubCategory();
    }
    //加载父商品商品分类的子分类
    private void loadGoodsSubCategory()
    {
        API.getGoodsSubCategry(mGoodsTopCategoryId).enqueue(new ResultCallback<GoodsCategoryJsonResult>() {
            @Override
            public void onResult(GoodsCategoryJsonResult result, Object reqId) {
                // On a null or unsuccessful result nothing changes and no goods are loaded;
                // onFailure and onRequestFinish are left empty.
                if (result !=null && result.isSuccess()){
                    List<GoodsCategory> data = result.getCategoryList();
                    // A null list keeps the previous categories, but the first existing one is
                    // still shown below.
                    if (data != null){
                        mCategorysData.clear();
                        mCategorysData.addAll(data);
                        mCategorysAdapter.notifyDataSetChanged();
                    }
                    //默认显示第一个栏目
                    if (!mCategorysData.isEmpty()){
                        showCategoryList(mCategorysData.get(0));
                    }
                }
            }
            @Override
            protected void onRequestFinish(GoodsCategoryJsonResult result, Object reqId) {
            }

            @Override
            public void onFailure(IOException e, Object reqId) {

            }
        });
    }

    //切换显示分类下的商品列表
    private void showCategoryList(GoodsCategory category)
    {
        // Cached by category id, so selecting a category again reuses its entity and its paging
        // record instead of building a new one.
        DataLoadEntity<GoodsSummary, ListView> entity = mCategoryLoadEntity.get(category.getId());

        if (entity == null){
            entity = new DataLoadEntityImp(category);
            mCategoryLoadEntity.put(category.getId(), entity);
        }

        // Detaching first matters because every entity drives the same views and adapter; on the
        // first call there is nothing to detach.
        if (mLastShowEntitiy != null){
            mLastShowEntitiy.detatch();
        }

        // Set before the refresh starts because makeLoadReqeust reads this field rather than the
        // entity's own category.
        mCurrentCategoryId = category.getId();
        entity.attach();
        // Each switch triggers a refresh request, which also re-syncs the cart badge through
        // makeLoadReqeust.
        entity.getDataLoadControler().startRefresh();
        mLastShowEntitiy = entity;
    }


    private void initView()
    {
        mListviewCategory = (ListView)findViewById(R.id.listview_category);
        mListviewCategory.setAdapter(mCategorysAdapter);

        mDataStateBox = (DataStateBox)findViewById(R.id.data_state_box);
        mListviewGoods = (PullToRefreshListView)findViewById(R.id.listview_goods);
    }

    private DataLoadEntity mLastShowEntitiy;
    /**
     * Holds one entry per sub-category shown so far; this code adds entries and does not remove
     * them.
     */
    private HashMap<Long,DataLoadEntity<GoodsSummary,ListView>> mCategoryLoadEntity = new HashMap<Long, DataLoadEntity<GoodsSummary, ListView>>();

    // 商品父分类ID
    private long mGoodsTopCategoryId;
    // 商品子分类ID
    private Long mCurrentCategoryId;

    //初始化title控件
    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
        nav.addFromRight(NavItems.shop_cart);
        // The badge stays hidden until syncShopCartCount gets a positive count.
        mShopCartCount = (TextView)nav.findViewByNavItem(NavItems.shop_cart).findViewById(R.id.tv_shop_cart_count);
        mShopCartCount.setVisibility(View.INVISIBLE);

        enableAutoNavBack();

        mSearchBar = new SearchBar(this);
        mSearchBar.setSearchHint("搜索商品");
        mSearchBar.setEditable(false);
        mSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //跳转到搜索页面
                // Opens search with an empty keyword, scoped to the current top category.
                GoodsSearchActivity.start(GoodsCategoryActivity.this,"",mGoodsTopCategoryId);
            }
        });
        mSearchBar.setActionButtonVisiblity(false);
        mSearchBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        nav.replaceTitleView(mSearchBar);
    }
    //同步购物车数量
    private void syncShopCartCount()
    {
        // A logged-out user gets the badge hidden and reset to 0 without any request.
        if (!AppProfileManager.getInstance(this).isUserLogin()) {
            if (mShopCartCount != null) {
                mShopCartCount.setVisibility(View.INVISIBLE);
                mShopCartCount.setText(String.valueOf(0));
            }
        } else {
            API.getCartCount(getLoginUserId()).enqueue(new ResultCallback<ShopCartCountJsonResult>() {
                @Override
                public void onResult(ShopCartCountJsonResult result, Object reqId) {

                }

                @Override
                protected void onRequestFinish(ShopCartCountJsonResult result, Object reqId) {
                    // The badge is updated in onRequestFinish, not onResult. It is hidden first so
                    // that only a positive count shows: a count of 3 shows "3", a count of 0 stays
                    // hidden, and an unsuccessful or null result shows a toast.
                    mShopCartCount.setVisibility(View.INVISIBLE);
                    if (result != null && result.isSuccess()) {
                        if (result.getCount() > 0) {
                            mShopCartCount.setVisibility(View.VISIBLE);
                            mShopCartCount.setText(String.valueOf(result.getCount()));
                        } else {
                            mShopCartCount.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        toast("刷新购物车失败");
                    }
                }

                @Override
                public void onFailure(IOException e, Object reqId) {

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the badge reflects changes made in the cart or login screens.
        syncShopCartCount();
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        if (NavItems.shop_cart.getId() == item.getId()){
            // The cart opens only when checkIfNeedLogin returns false.
            if (!UserSessionManager.checkIfNeedLogin(this)){
                ShopCartActivity.start(this);
            }
        }
    }

    /**
     * Callers use this to pass the top-category id under the extra key that onCreate reads.
     */
    public static void start(Context context,
                             long goodsBigCategoryId)
    {
        Intent intent = new Intent(context,GoodsCategoryActivity.class);
        intent.putExtra(EXTRA_GOODS_TOP_CATETORY_ID, goodsBigCategoryId);
        context.startActivity(intent);
    }

    /**
     * Load entity for one sub-category; its pageLoadRecord keeps that sub-category's paging
     * separate from the others.
     */
    class DataLoadEntityImp extends DataLoadEntity<GoodsSummary,ListView>{

        /**
         * Stored, but the request is built from mCurrentCategoryId instead of this field.
         */
        GoodsCategory category;
        public DataLoadEntityImp(GoodsCategory category){
            this.category = category;
        }
        private PageLoadRecord pageLoadRecord = new PageLoadRecord();
        @Override
        protected DataLoadControler<GoodsSummary, ListView> createLoadcontroler(List<GoodsSummary> dataSource, DataLoadControler.ControlerHolder holder)
        {
            // Every entity builds its controller over the shared adapter, goods list, refresh view
            // and state box.
            return new DataLoadControler.Builder<GoodsSummary, ListView>(mGoodsAdapter,mGoodsData).
                    refreshView(mListviewGoods)
                    .stateView(mDataStateBox).controlerHolder(holder)
                    .build();
        }

        @Override
        public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
            //此处插入负责下拉刷新购物车
            if (DataLoadControler.RequestType.request_refresh == type){ //下拉刷新的话，刷新购物车
                // A pull-down refresh also refreshes the cart badge.
                syncShopCartCount();
            }
            // The page number comes from pageLoadRecord according to the request type.
            return API.getGoodsByCategory(mCurrentCategoryId,mCityId,pageLoadRecord.getPageByRequestType(type));
        }

        @Override
        public Object handlerParseData(List<GoodsSummary> out, String rawResp, DataLoadControler.RequestType type)
            throws DataLoadControler.BadStateCodeException{
            // The result may be null; it is still handed to pageLoadRecord below.
            GoodsListJsonResult result = Json.parse(rawResp,GoodsListJsonResult.class);
            if (result != null && result.isSuccess()){
                List<GoodsSummary> list = result.getList();
                if (list != null && !list.isEmpty()){
                    out.addAll(list);
                }

            }
            // Called whether or not the parse succeeded, and the current page is then returned to
            // the controller as this method's result.
            pageLoadRecord.onLoadFinish(result,type);
            return pageLoadRecord.getCurrentPage();
        }
    }

}
