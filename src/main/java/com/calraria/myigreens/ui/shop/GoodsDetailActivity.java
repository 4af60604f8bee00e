/*
 * Shows one shop item's detail page in a WebView and lets the user buy it or add it to the cart,
 * either as a normal purchase or as a points exchange chosen by launch extras. onCreate reads the
 * extras and builds the views, then quietly loads the detail, which sets mGoodsDetail, the page
 * URL, title and button states. A button press records mLastConfirmType and opens the spec dialog.
 * If the detail is still missing, it first reloads it with a progress dialog and reopens the
 * dialog on success. The dialog's confirm callback uses mLastConfirmType to choose between an
 * add-to-cart request and an order-confirm request.
 */
package com.calraria.myigreens.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.dialog.ConfirmGoodsSelectDialog;
import com.calraria.myigreens.event.shop.ShopCartEvent;
import com.calraria.myigreens.helper.ShareHelper;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.json.shop.GoodsDetailJsonResult;
import com.calraria.myigreens.json.shop.OrderConfirmResult;
import com.calraria.myigreens.json.shop.ShopCartCountJsonResult;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.model.shop.ConfirmOrderData;
import com.calraria.myigreens.model.shop.GoodsDetail;
import com.calraria.myigreens.model.shop.GoodsSpec;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.IOException;

public class GoodsDetailActivity extends BaseNavActivity implements View.OnClickListener{

    /**
     * Records which button opened the spec dialog, so that the dialog's confirm callback can pick
     * the matching request.
     */
    private enum ConfirmType{
        buy,add_to_shop_cart
    }

    public TextView mTvShopCartCount;

    public Button mBtnAddToShopCart;

    public WebView mWebview;

    private ProgressBar progressBar;

    public Button mBtnBuyNow;

    /**
     * Item id from "extra_arg_1", sent with both detail requests.
     */
    private long mGoodsId;

    /**
     * Only sent with the exchange-mode detail request; it defaults to 0 when the extra is absent.
     */
    private long mScoreGoodsId;

    private ConfirmGoodsSelectDialog mConfirmGoodsSelectDialog;

    /**
     * Null until a detail request succeeds; sharing and the spec dialog both check it before use.
     */
    private GoodsDetail mGoodsDetail;

    /**
     * Never reassigned here, so every detail request sends 0.
     */
    private int mCityId = 0;//请求参数

    public TextView mTvScoreValue;

    /**
     * Exchange mode shows the points value, hides the cart controls, and is passed to the dialog,
     * the order data and the add-product request.
     */
    private boolean isScoreExchange;

    /**
     * Set only after the login check passes. It survives the detail reload, so the dialog can be
     * reopened for the same action.
     */
    private ConfirmType mLastConfirmType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoodsId = getIntent().getLongExtra("extra_arg_1",0);
        isScoreExchange = getIntent().getBooleanExtra("extra_arg_2",false);
        mScoreGoodsId = getIntent().getLongExtra("extra_arg_3", 0);
        setContentView(R.layout.activity_goods_detail);
        initView();
        if(!isScoreExchange){
            // The cart badge is only fetched in normal mode because its layout is hidden in
            // exchange mode.
            loadShopCartCount();
        }
        // False means a background load: no progress dialog, no failure toast, and no dialog
        // reopened afterwards.
        loadGoodsDetail(false);
    }

    private void initView(){
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(100);

        mWebview = (WebView) findViewById(R.id.webview);
        mTvShopCartCount = findAndSetClick(R.id.tv_shop_cart_count,this);
        // Kept invisible until a successful count greater than zero arrives.
        mTvShopCartCount.setVisibility(View.INVISIBLE);
        findAndSetClick(R.id.shop_cart_count_layout, this);
        mBtnAddToShopCart = findAndSetClick(R.id.btn_add_to_shop_cart,this);
        mBtnBuyNow = findAndSetClick(R.id.btn_buy_now,this);
        mTvScoreValue = (TextView) findViewById(R.id.score_value);
        if(isScoreExchange){
            mTvScoreValue.setVisibility(View.VISIBLE);
            findViewById(R.id.score_title).setVisibility(View.VISIBLE);
            mBtnAddToShopCart.setVisibility(View.GONE);
            findViewById(R.id.shop_cart_count_layout).setVisibility(View.GONE);
            mBtnBuyNow.setText("兑换商品");
        }else{
            mTvScoreValue.setVisibility(View.GONE);
            findViewById(R.id.score_title).setVisibility(View.GONE);
            findViewById(R.id.shop_cart_count_layout).setVisibility(View.VISIBLE);
        }
        // Runs before any URL is loaded, so the clients and JavaScript settings are in place when
        // updateGoodsDetail calls loadUrl.
        configWebView();
    }

    /**
     * Skipped entirely when the user is not logged in. It is called again after a successful add
     * to refresh the badge.
     */
    private void loadShopCartCount(){
        if(AppProfileManager.getInstance(this).isUserLogin()){
            API.getCartCount(getLoginUserId()).enqueue(new ResultCallback<ShopCartCountJsonResult>() {
                @Override
                public void onResult(ShopCartCountJsonResult result, Object reqId) {
                    //do nothing
                }

                @Override
                public void onFailure(IOException exp, Object reqId) {
                    //do nothing
                }

                @Override
                protected void onRequestFinish(ShopCartCountJsonResult result, Object reqId) {
                    // The badge is hidden first, so a failed or zero result leaves it hidden. The
                    // text is still set for a count of 0, but the badge stays invisible.
                    mTvShopCartCount.setVisibility(View.INVISIBLE);
                    if(result !=null && result.isSuccess()){
                        if(result.getCount() > 0)
                        mTvShopCartCount.setVisibility(View.VISIBLE);
                        mTvShopCartCount.setText(String.valueOf(result.getCount()));
                    }
                }
            });
        }
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
        nav.addFromRight(NavItems.share);
        enableAutoNavBack();
    }

    @Override
    public void onNavigationItemClick(View clickView, NavigationBar.NavItem item, NavigationBar nav) {
        // Sharing needs a loaded detail with a non-empty detail URL. Otherwise a toast is shown
        // and nothing is shared.
        if(NavItems.share.getId() == item.getId()){
            if(mGoodsDetail == null){
                toast("数据加载失败");
            }else{
                String url = mGoodsDetail.getGoodDetailUrl();
                String title = mGoodsDetail.getShareTitle();
                String desc = mGoodsDetail.getShareDescribe();
                if(TextUtils.isEmpty(url)){
                    toast("分享连接错误");
                }else{
                    ShareHelper.getInstance().shareUrl(this,url,title,desc,
                            API.ShareContentType.goods,mGoodsDetail.getGoodsId());
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ShareHelper is a singleton that is told about this activity's pause and activity
        // results, so a share flow started here can finish.
        ShareHelper.getInstance().onShareActivityPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shop_cart_count_layout:
            // The badge and its layout both open the cart, but only when checkIfNeedLogin returns
            // false.
            case R.id.tv_shop_cart_count:
                if(!UserSessionManager.checkIfNeedLogin(this)){
                    ShopCartActivity.start(this);
                }
                break;
            case R.id.btn_add_to_shop_cart:
                showShopConfirmDialog(ConfirmType.add_to_shop_cart);
                break;
            case R.id.btn_buy_now:
                showShopConfirmDialog(ConfirmType.buy);
                break;
        }
    }

    private void showShopConfirmDialog(ConfirmType type){
        // When a login is needed nothing else happens here, and mLastConfirmType keeps its
        // previous value.
        if(!UserSessionManager.checkIfNeedLogin(this)){
            mLastConfirmType = type;
            if(mGoodsDetail == null){
                // Retries the detail load with a progress dialog. On success onResult calls back
                // into this method with mLastConfirmType, which then takes the else branch.
                loadGoodsDetail(true);
            }else{
                // The dialog is created once and reused. setData is called on every show so that
                // it reflects the latest detail and mode.
                if(mConfirmGoodsSelectDialog == null){
                    mConfirmGoodsSelectDialog = new ConfirmGoodsSelectDialog(this);
                    mConfirmGoodsSelectDialog.setConfirmListener(mConfirmListener);
                }
                mConfirmGoodsSelectDialog.setData(mGoodsDetail, isScoreExchange);
                mConfirmGoodsSelectDialog.show();
            }

        }
    }



    private void loadGoodsDetail(final boolean requestForBuy){
        if(requestForBuy){
            getDialogHelper().showProgressDialog();
        }
        // Exchange mode uses a separate endpoint that also takes the score goods id.
        RequestEntity requestEntity = isScoreExchange?
                API.getScoreExchangeGoodsDetail(mGoodsId,mScoreGoodsId,mCityId):
                API.getGoodsDetail(mGoodsId, mCityId);
        requestEntity.enqueue(new ResultCallback<GoodsDetailJsonResult>() {
            @Override
            public void onResult(GoodsDetailJsonResult result, Object reqId) {
                if (result != null && result.isSuccess() &&
                        result.getGoodsDetail() != null) {
                    updateGoodsDetail(result.getGoodsDetail());
                    // Only a load started by a button press reopens the dialog. The startup load
                    // only fills in the page.
                    if(requestForBuy && mLastConfirmType != null){
                        showShopConfirmDialog(mLastConfirmType);
                    }
                } else {
                    if(requestForBuy){
                        toast("获取信息失败");
                    }
                }
            }

            @Override
            public void onFailure(IOException exp, Object reqId) {
                if(requestForBuy){
                    toast("获取信息失败");
                }
            }

            @Override
            protected void onRequestFinish(GoodsDetailJsonResult result, Object reqId) {
                // Called after either outcome. It dismisses the progress dialog even when this
                // load never showed one.
                getDialogHelper().dismissProgressDialog();
            }
        });
    }

    private void updateGoodsDetail(GoodsDetail goods){
        // Loading the URL triggers onPageStarted, which resets and shows the progress bar.
        mWebview.loadUrl(goods.getGoodDetailUrl());
        mGoodsDetail = goods;
        mTvScoreValue.setText(String.valueOf(goods.getPoint()));

        getNavigationBar().setTitle(goods.getGoodsName());
        // A remaining count of zero or less disables both buttons and shows the sold-out label.
        // For example, getRemainCount() of 0 gives sell_out, and 3 gives buy_now with both buttons
        // enabled.
        if(mGoodsDetail != null && mGoodsDetail.getRemainCount() <= 0){
            mBtnBuyNow.setText(R.string.sell_out);
            mBtnBuyNow.setEnabled(false);
            mBtnAddToShopCart.setEnabled(false);
        }else{
            mBtnBuyNow.setEnabled(true);
            mBtnAddToShopCart.setEnabled(true);
            mBtnBuyNow.setText(R.string.buy_now);
        }
        // Applied last, so in exchange mode this label replaces either the sold-out or buy-now
        // text. The enabled state chosen above is kept.
        if(isScoreExchange){
            mBtnBuyNow.setText("兑换商品");
        }
    }


    private void buyNow(GoodsSpec spec, int count){
        getDialogHelper().showProgressDialog();
        // The order data doubles as the request id, so mConfirmOrderResult can cast reqId back and
        // pass it on to OrderConfirmActivity.
        ConfirmOrderData confirmOrderData = new ConfirmOrderData(spec.getId(),count);
        confirmOrderData.setScoreExchange(isScoreExchange);
        confirmOrderData.setMemberId(getLoginUserId());
        API.confirmOrder(confirmOrderData).enqueue(confirmOrderData,mConfirmOrderResult);
    }

    private void addToShopCart(GoodsSpec spec, int count){
        getDialogHelper().showProgressDialog();
        API.addProduct(getLoginUserId(),spec.getId(),count,isScoreExchange).enqueue(
                Integer.valueOf(count),new ResultCallback<BaseResult>() {
            @Override
            public void onResult(BaseResult result, Object reqId) {
                if(result != null && result.isSuccess()){
                    loadShopCartCount();
                    toast("添加成功");
                    // Broadcasts a goods-added ShopCartEvent with an empty id array after the
                    // badge refresh is queued.
                    new ShopCartEvent(new long[]{},ShopCartEvent.COMMAND_GOODS_ADDED).post();
                }else{
                    toastInvalideResult(getBaseActivity());
                }
            }

            @Override
            public void onFailure(IOException exp, Object reqId) {
                toastInvalideResult(getBaseActivity());
            }

            @Override
            protected void onRequestFinish(BaseResult result, Object reqId) {
               getDialogHelper().dismissProgressDialog();
            }
        });
    }

    private ConfirmGoodsSelectDialog.ConfirmListener mConfirmListener  =
            new ConfirmGoodsSelectDialog.ConfirmListener() {
        @Override
        public void onGoodsConfirm(GoodsSpec spec, int count) {
            // A null spec or a count of zero or less is ignored. Any type other than
            // add_to_shop_cart, including null, goes to buyNow.
            if(spec != null && count > 0){
                if(mLastConfirmType == ConfirmType.add_to_shop_cart){
                    addToShopCart(spec,count);
                }else{
                    buyNow(spec,count);
                }
            }
        }
    };

    /**
     * Shared by every buyNow call. The cast to ConfirmOrderData depends on buyNow enqueueing with
     * that object as reqId.
     */
    private final ResultCallback<OrderConfirmResult> mConfirmOrderResult =
            new ResultCallback<OrderConfirmResult>(){

                @Override
                public void onResult(OrderConfirmResult result, Object reqId) {
                    if(result != null && result.isSuccess()){
                        OrderConfirmActivity.start(getBaseActivity(),(ConfirmOrderData)reqId,result);
                    }else{
                        toastInvalideResult(getBaseActivity());
                    }
                }

                @Override
                public void onFailure(IOException exp, Object reqId) {
                    toastInvalideResult(getBaseActivity());
                }

                @Override
                protected void onRequestFinish(OrderConfirmResult result, Object reqId) {
                    // Runs on both success and failure, closing the dialog that buyNow opened.
                    getDialogHelper().dismissProgressDialog();
                }
            };


    private void configWebView(){
        WebSettings wsettings = mWebview.getSettings();
        wsettings.setJavaScriptEnabled(true);
        wsettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // TEXT_AUTOSIZING exists from KitKat on. Older versions fall back to SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wsettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            wsettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        wsettings.setDefaultTextEncodingName("utf-8");
        mWebview.setWebViewClient(mWebViewClient);
        mWebview.setWebChromeClient(mWebChromeClient);
    }

    private final WebChromeClient mWebChromeClient = new WebChromeClient(){
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // The bar is hidden only at 100. onPageStarted makes it visible again for the next
            // navigation.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    private final WebViewClient mWebViewClient = new WebViewClient(){

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page restarts the bar from 0, including link navigations inside the
            // WebView.
            progressBar.setProgress(0);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    /**
     * Opens normal purchase mode, with a score goods id of 0 and exchange turned off.
     */
    public static void start(Context context, long goodsId){
        start(context, goodsId, 0, false);
    }

    /**
     * Extra keys must match those read in onCreate; scoreGoodsId is only used in exchange mode.
     */
    public static void start(Context context, long goodsId,long scoreGoodsId, boolean isScoreExchange) {
        Intent intent = new Intent(context,GoodsDetailActivity.class);
        intent.putExtra("extra_arg_1",goodsId);
        intent.putExtra("extra_arg_2",isScoreExchange);
        intent.putExtra("extra_arg_3",scoreGoodsId);
        context.startActivity(intent);
    }
}
