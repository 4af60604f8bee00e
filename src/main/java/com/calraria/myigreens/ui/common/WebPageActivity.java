/*
 * Shows web content in a pull-to-refresh WebView, loaded from one of three sources: a URL, a raw
 * HTML string, or a WebPageDesc. For a WebPageDesc, its source URL is fetched with the request
 * engine and its convertToHtml result is rendered. Pulling down reruns the same load through
 * loadData. Link clicks pass through checkURLCommand: goods-detail interface URLs open
 * GoodsDetailActivity, and all others load in the same WebView. The title comes from the title
 * extra when given, otherwise from the page or the converted data. The hardware back key walks web
 * history before closing.
 */
package com.calraria.myigreens.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.calraria.myigreens.R;
import com.calraria.myigreens.http.APIUtils;
import com.calraria.myigreens.http.engine.RequestCallback;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.okhttp.RequestEntityImpl;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.shop.GoodsDetailActivity;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.IOException;
import java.io.Serializable;

public class WebPageActivity extends BaseNavActivity {

    private static final String TAG = "WebPageActivity";

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_HTML = "extra_html";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_WEB_DESC = "extra_web_desc";

    protected WebView webView;
    private PullToRefreshWebView mPullToRefreshWebView;
    private ProgressBar progressBar;

    private String mUrl;
    private String mTitle;
    private String mRawHtml;
    private WebPageDesc mWebPageDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mRawHtml = getIntent().getStringExtra(EXTRA_HTML);
        Object webDesc = getIntent().getSerializableExtra(EXTRA_WEB_DESC);
        if (webDesc instanceof WebPageDesc) {
            mWebPageDesc = (WebPageDesc) webDesc;
        }
        // With no source given there is nothing to load, so the activity closes without building
        // its views.
        if (mUrl == null && mRawHtml == null && mWebPageDesc == null) {
            finish();
        } else {
            initView();
            getNavigationBar().setTitle(mTitle);
            loadData();
        }
    }

    /**
     * If several extras are set, the URL wins, then raw HTML, then the description. A refresh
     * reloads the same source.
     */
    protected void loadData() {
        if (mUrl != null) {
            webView.loadUrl(mUrl);
        } else if (mRawHtml != null) {
            loadPageFromHtml(mRawHtml);
        } else if (mWebPageDesc != null) {
            loadHtmlFromWePageDesc();
        }
    }

    private void loadPageFromHtml(String html) {
        // No base URL is given, so relative links in the HTML have no site to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void loadHtmlFromWePageDesc() {
        // During a pull refresh the header already shows progress, so the blocking dialog appears
        // only for the first load.
        if (!mPullToRefreshWebView.isRefreshing()) {
            getDialogHelper().showProgressDialog();
        }
        RequestEntityImpl entity = new RequestEntityImpl();
        entity.setMethod(RequestEntity.Method.GET);
        entity.setAction(mWebPageDesc.getSourceUrl());
        entity.enqueue(new RequestCallback<String>() {
            @Override
            public String onResponseInBackground(String resp, Object callBackTag, boolean success, IOException exception) throws Exception {
                // The raw body is handed to onResult unchanged; conversion happens in onResult
                // through mWebPageDesc.convertToHtml.
                return resp;
            }

            @Override
            public void onResult(String response, Object callBackTag) {
                // A null result or isSuccess false counts as failure. The dialog is dismissed on
                // every path, and a failed refresh closes the pull header.
                WebPageData data = mWebPageDesc.convertToHtml(response);
                if (data == null || !data.isSuccess()) {
                    toast("加载失败");
                    mPullToRefreshWebView.onRefreshComplete();
                } else {
                    // On success the refresh header is closed later, by onPageFinished once this
                    // HTML has rendered.
                    loadPageFromHtml(data.html);
                    String title = data.getTitle();
                    // A title passed by the caller takes priority; the converted title is used
                    // only when none was given.
                    if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title)) {
                        getNavigationBar().setTitle(title);
                    }
                }
                getDialogHelper().dismissProgressDialog();
            }

            @Override
            public void onFailure(IOException reason, Object callBackTag) {
                toast("加载失败");
                getDialogHelper().dismissProgressDialog();
                mPullToRefreshWebView.onRefreshComplete();
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    protected void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        mPullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_to_refresh_webbiew);
        mPullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                checkRefresh();
            }
        });
        webView = mPullToRefreshWebView.getRefreshableView();
        WebSettings settings = webView.getSettings();
        // JavaScript is needed by the loaded pages. Pages loaded from file URLs cannot read other
        // files or other origins.
        settings.setJavaScriptEnabled(true);
        // TEXT_AUTOSIZING exists only from KitKat on, so older versions fall back to
        // SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mWebChromeClient);
    }

    private void checkRefresh() {
        // Shows the refresh header; onPageFinished ends it once the reloaded page is done, or a
        // failed fetch of a WebPageDesc does.
        mPullToRefreshWebView.setRefreshing();
        loadData();
    }

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 如果没有传递title参数，则采用页面上的
            if (TextUtils.isEmpty(mTitle)) {
                NavigationBar nav = getNavigationBar();
                if (nav != null)
                    nav.setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // At 100 the bar is hidden and reset to 0, so the next load starts from an empty bar.
            if (newProgress == 100) {
                hideProgress();
            }
        }

    };

    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!checkURLCommand(url)) {
                view.loadUrl(url);
            }
            // Always returning true stops the WebView's own handling. Ordinary links are then
            // loaded explicitly into this same view, and command URLs open a native screen while
            // the current page stays.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
            // Also ends a pull refresh begun by checkRefresh for a URL or HTML source.
            mPullToRefreshWebView.onRefreshComplete();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideProgress();
        }

    };

    /**
     * Example: a URL ending in getGoodsDetail.intf?goodsId=12&enableExchange=1&settingId=3 starts
     * GoodsDetailActivity with goods id 12, setting id 3 and APIUtils.intToBoolean(1). A missing
     * or non-numeric parameter makes a parse throw. The catch then returns false, and the link
     * loads as a normal page.
     */
    private boolean checkURLCommand(String orgUrl) {
        if (orgUrl == null) return false;
        Uri uri = null;
        try {
            uri = Uri.parse(orgUrl);
        } catch (Exception e) {
        }
        if (uri == null) return false;

        String intfName = uri.getLastPathSegment();
        if ("getGoodsDetail.intf".equals(intfName)) {
            try {
                long goodsId = Long.parseLong(uri.getQueryParameter("goodsId"));
                int exchange = Integer.parseInt(uri.getQueryParameter("enableExchange"));
                long settingId = Long.parseLong(uri.getQueryParameter("settingId"));
                GoodsDetailActivity.start(this, goodsId, settingId, APIUtils.intToBoolean(exchange));
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        if (item.getId() == NavItems.back.getId()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The web history is used up first; the activity closes only when the WebView cannot go
        // back. The navigation bar's back item instead finishes at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void start(Context context, String url) {
        start(context, url, null);
    }

    /**
     * A null url or title leaves that extra out. With neither a URL nor another source, onCreate
     * finishes right away.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebPageActivity.class);
        if (url != null)
            intent.putExtra(EXTRA_URL, url);
        if (title != null)
            intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    public static void startForDesc(Context context, WebPageDesc desc, int titleResId) {
        // The string resource is resolved here, with the caller's context, before the intent is
        // built.
        startForDesc(context, desc, context.getString(titleResId));
    }

    public static void startForDesc(Context context, WebPageDesc desc, String title) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra(EXTRA_WEB_DESC, desc);
        if (title != null)
            intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    public static void startForHtml(Context context, String rawHtml, String title) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra(EXTRA_HTML, rawHtml);
        if (title != null)
            intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Sent inside the intent as a Serializable extra, so implementations and their fields must be
     * serializable. convertToHtml may return null to signal failure.
     */
    public static interface WebPageDesc extends Serializable {
        public String getSourceUrl();

        WebPageData convertToHtml(String content);
    }

    /**
     * Result of convertToHtml. isSuccess defaults to false, so a result must set it to true for
     * its html to be shown.
     */
    public static class WebPageData {
        private String title;
        private String html;
        private boolean isSuccess;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHtml() {
            return html;
        }

        public void setHtml(String html) {
            this.html = html;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

}
