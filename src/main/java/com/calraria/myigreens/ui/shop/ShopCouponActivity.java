/*
 * Lists the logged-in user's shop coupons in one of two modes, set by the starter used. In browse
 * mode, unclaimed coupons can be claimed. In select mode, a tapped coupon is returned to the
 * caller. The base list class drives loading: onBindAdapter gives it mData, makeLoadReqeust builds
 * each page request and handlerParseData parses the response into rows. mPageLoadRecord turns the
 * request type into a page number and is told of each result. The mode flags read from the intent
 * in onViewCreated decide the endpoint, the status forced on loaded coupons, and what a row tap
 * does.
 */
package com.calraria.myigreens.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.ResultHandler;
import com.calraria.myigreens.json.shop.ShopCouponListResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.manager.loadata.PageLoadRecord;
import com.calraria.myigreens.model.shop.ShopCoupon;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.ui.shop.adapter.ShopCouponAdapter;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;

// 优惠券
public class ShopCouponActivity extends CommonRefreshListActivity<ShopCoupon> {
    /**
     * Key of the picked coupon in the result intent; putExtra with a ShopCoupon compiles only
     * because ShopCoupon is Parcelable or Serializable.
     */
    public static final String EXTRA_SHOP_COUPON = "EXTRA_SHOP_COUPON";
    /**
     * Key of the order price; select mode sends it with each by-order request, and it reads as 0
     * when absent.
     */
    public static final String EXTRA_SHOP_COUPON_PRICE_BASE = "EXTRA_SHOP_COUPON_PRICE_BASE";
    /**
     * Private key; only startForSelect sets it, so start() always opens browse mode.
     */
    private static final String EXTRA_FOR_SELECT_COUPON = "EXTRA_FOR_SELECT_COUPON";
    private final List<ShopCoupon> mData = new ArrayList<>();
    private final ShopCouponAdapter mAdapter = new ShopCouponAdapter(mData);
    /**
     * Shared by makeLoadReqeust, which asks it for the page of each request type, and
     * handlerParseData, which reports every result to it.
     */
    private PageLoadRecord mPageLoadRecord = new PageLoadRecord();

    private boolean isSelectCoupon = false;
    private double selectCouponBasePrice = 0;

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
        nav.setTitle("优惠券");
        enableAutoNavBack();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_coupon;
    }


    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
        // With no extras, as after start(), this yields browse mode and a base price of 0.
        isSelectCoupon = getIntent().getBooleanExtra(EXTRA_FOR_SELECT_COUPON, false);
        selectCouponBasePrice = getIntent().getDoubleExtra(EXTRA_SHOP_COUPON_PRICE_BASE, 0);
        mAdapter.setOnItemClickListener(new InnerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InnerBaseAdapter<?> innerAdapter, View v, int position, int action) {
                // The instanceof check skips any item that is not a ShopCoupon, so the cast below
                // cannot fail.
                Object obj = innerAdapter.getItem(position);
                if (obj instanceof ShopCoupon) {
                    ShopCoupon coupon = (ShopCoupon) obj;
                    // The status label receives the coupon; a tap on the row handles it. Other
                    // action values are ignored.
                    switch (action) {
                        case ShopCouponAdapter.ACTION_ACCEPT_COUPON:
                            acceptCoupon(coupon);
                            break;
                        case ShopCouponAdapter.ACTION_ITEM:
                            handlerCouponClick(coupon);
                            break;
                    }
                }
            }
        });
        // Select mode hides this bottom layout.
        if (isSelectCoupon) {
            findViewById(R.id.select_shop_coupon_bottom_layout).setVisibility(View.GONE);
        }

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen closes first, then MainActivity opens on the shop page.
                finish();
                MainActivity.start(getBaseActivity(), MainActivity.PAGE_SHOP_INDEX);
            }
        });
    }

    /**
     * The coupon is passed as the request id, so the callback gets the same object back and marks
     * that row received in place. A failed request leaves the coupon and the list unchanged.
     */
    private void acceptCoupon(final ShopCoupon coupon) {
        ResultHandler.create(this, getDialogHelper())
                .requestEntity(API.receiveShopCoupon(getLoginUserId(), coupon.getId()))
                .doRequest(coupon, new ResultHandler.Callback() {
                    @Override
                    public boolean onResult(boolean success, Object reqId) {
                        if (success) {
                            ((ShopCoupon) reqId).setBonusStatus(ShopCoupon.STATUS_RECEIVED);
                            mAdapter.notifyDataSetChanged();
                        }
                        return false;
                    }
                });
    }

    /**
     * 点击优惠券
     */
    private void handlerCouponClick(ShopCoupon coupon) {
        // Received coupons are returned in select mode or answered with a toast otherwise;
        // expired, used and unknown statuses each get their own toast.
        switch (coupon.getBonusStatus()) {
            case ShopCoupon.STATUS_RECEIVED: {
                if (isSelectCoupon) {
                    makeSelectResult(coupon);
                } else {
                    toast("赶紧去商城逛逛吧");
                }
                break;
            }

            // A row tap on an unclaimed coupon does nothing; claiming goes through
            // ACTION_ACCEPT_COUPON.
            case ShopCoupon.STATUS_UNRECEIVE:
                break;

            case ShopCoupon.STATUS_EXPIRED: {
                toast("已过期");
                break;
            }

            case ShopCoupon.STATUS_BEEN_USED:
                toast("已使用");
                break;

            default:
                toast("不可用");
                break;
        }
    }

    /**
     * A null coupon gives RESULT_CANCELED and a non-null one gives RESULT_OK with the coupon; the
     * screen closes in both cases.
     */
    private void makeSelectResult(ShopCoupon shopCoupon) {
        Intent intent = new Intent();
        if (shopCoupon != null) {
            intent.putExtra(EXTRA_SHOP_COUPON, shopCoupon);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    protected List<ShopCoupon> onBindAdapter(ListView listView) {
        addOffsetTopHeader(listView);
        listView.setAdapter(mAdapter);
        // The base class gets the same list the adapter shows, so rows it adds appear once the
        // adapter is notified.
        return mData;
    }

    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType requestType) {
        // Select mode asks for coupons matching the order's base price; browse mode asks for the
        // plain coupon list. Both use the page the record gives for this request type.
        return isSelectCoupon
                ? API.getShopCouponByOrder(getLoginUserId(), selectCouponBasePrice, mPageLoadRecord.getPageByRequestType(requestType))
                : API.getShopCoupon(getLoginUserId(), mPageLoadRecord.getPageByRequestType(requestType));
    }

    @Override
    public Object handlerParseData(List<ShopCoupon> out, String rawResp, DataLoadControler.RequestType requestType) throws DataLoadControler.BadStateCodeException {
        ShopCouponListResult result = Json.parse(rawResp, ShopCouponListResult.class);
        if (result != null && result.isSuccess()) {
            List<ShopCoupon> coupons = result.getList();
            // A missing or empty list adds no rows.
            if (coupons != null && coupons.isEmpty() == false) {
                // Every coupon loaded in select mode is marked received, so a row tap always
                // reaches makeSelectResult.
                if (isSelectCoupon) {
                    for (ShopCoupon shopCoupon : coupons) {
                        shopCoupon.setBonusStatus(ShopCoupon.STATUS_RECEIVED);
                    }
                }
                out.addAll(coupons);
            }
        }

        // Runs for a null or failed result too, so the page record sees every response.
        mPageLoadRecord.onLoadFinish(result, requestType);
        return null;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ShopCouponActivity.class);
        context.startActivity(intent);
    }

    /**
     * The caller gets the picked coupon under EXTRA_SHOP_COUPON in onActivityResult for
     * requestCode, or RESULT_CANCELED.
     */
    public static void startForSelect(Activity context, double priceBase, int requestCode) {
        Intent intent = new Intent(context, ShopCouponActivity.class);
        intent.putExtra(EXTRA_FOR_SELECT_COUPON, true);
        intent.putExtra(EXTRA_SHOP_COUPON_PRICE_BASE, priceBase);
        context.startActivityForResult(intent, requestCode);
    }
}
