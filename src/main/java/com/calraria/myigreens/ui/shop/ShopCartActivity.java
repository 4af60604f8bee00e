/*
 * Shows the logged-in user's cart as a pull-to-refresh list where items can be selected, changed
 * in quantity or removed. A footer shows the select-all state, the selected total price and the
 * piece count. Each quantity change or removal shows a progress dialog and sends one request
 * tagged with its action code. On success, the same change is applied locally to the tapped item,
 * the totals are recomputed and a ShopCartEvent is posted. The activity subscribes to
 * ShopCartEvent itself and reloads the cart on it, as it also does on every onResume. Checkout
 * passes the selected items to OrderConfirmActivity.
 */
package com.calraria.myigreens.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.InnerBaseAdapter;
import com.calraria.myigreens.event.shop.ShopCartEvent;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.json.shop.ShopCartJsonResult;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.model.shop.CartItem;
import com.calraria.myigreens.ui.base.CommonRefreshListActivity;
import com.calraria.myigreens.ui.base.EventBus;
import com.calraria.myigreens.ui.shop.adapter.ShopCartAdapter;
import com.calraria.myigreens.utils.MoneyUtils;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EventBus
public class ShopCartActivity extends CommonRefreshListActivity<CartItem>
        implements View.OnClickListener {
    private TextView mTvSelectedTotalPrice;
    private TextView mTvSelectCount;
    private CheckBox mCbSelectAll;
    private TextView mTvIsIncludeExpressFee;

    private final List<CartItem> mData = new ArrayList<>();
    private final ShopCartAdapter mAdapter = new ShopCartAdapter(mData);

    /**
     * The select-all checkbox drives the adapter's selection for every item.
     * syncShopCartTotalState detaches this listener while it sets the box, so this runs only on a
     * user toggle.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mAdapter.selectAll();
            } else {
                mAdapter.unselectAll();
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Any per-item selection change reported by the adapter recomputes the footer totals.
     */
    private ShopCartAdapter.ItemSelectChangedListener mItemSelectChangedListener =
            new ShopCartAdapter.ItemSelectChangedListener() {
                @Override
                public void onItemSelectChanged() {
                    syncShopCartTotalState();
                }
            };

    /**
     * This is a reused buffer; syncShopCartTotalState clears it and refills it from the adapter
     * each time.
     */
    private final ArrayList<CartItem> mTotalSelectedCartItems = new ArrayList<>();

    // action: 1 = increase, 2 = reduce, 3 = delete
    private final InnerBaseAdapter.OnItemClickListener onItemClickListener = new InnerBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(InnerBaseAdapter<?> adapter, View v, int position, int action) {
            // The item is looked up through the adapter's data at the clicked position; a null
            // result makes the click a no-op.
            CartItem ci = (CartItem) adapter.getData(position);
            if (ci != null) {
                // The shared response callback applies its change to whichever item this field
                // holds when the response arrives.
                lastOperatCartItem = ci;
                switch (action) {
                    case ShopCartAdapter.action_plus:
                        getDialogHelper().showProgressDialog();
                        // The action code is passed as the request id so the shared callback knows
                        // which change to apply. The server gets the new quantity, e.g. 3 becomes
                        // 4, and the local item changes only after a successful response.
                        API.shopCartUpdate(getLoginUserId(), ci.getCartId(), ci.getProductId(), ci.getQuantity() + 1).enqueue(action, mShopCartOperatResult);
                        break;
                    case ShopCartAdapter.action_reduce:
                        // Never reduced below 1 here; removing an item goes through action_delete.
                        if (ci.getQuantity() > 1) {
                            getDialogHelper().showProgressDialog();
                            API.shopCartUpdate(getLoginUserId(), ci.getCartId(), ci.getProductId(), ci.getQuantity() - 1).enqueue(action, mShopCartOperatResult);
                        }
                        break;

                    case ShopCartAdapter.action_delete:
                        getDialogHelper().showProgressDialog();
                        // Removal sends cart and product ids only; the item leaves the local list
                        // only after success.
                        API.shopCartRemove(getLoginUserId(), ci.getCartId(), ci.getProductId()).enqueue(action, mShopCartOperatResult);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private CartItem lastOperatCartItem;
    /**
     * One callback serves all three cart operations and tells them apart by the request id.
     */
    private final ResultCallback mShopCartOperatResult = new ResultCallback<BaseResult>() {
        @Override
        protected void onRequestFinish(BaseResult result, Object reqId) {
            // Closes the progress dialog that the click handler opened for this request.
            getDialogHelper().dismissProgressDialog();
        }

        @Override
        public void onResult(BaseResult baseResult, Object reqId) {
            if (baseResult != null && baseResult.isSuccess()) {
                // The request id is the Integer action code given to enqueue in the click
                // listener.
                int action = (Integer) reqId;
                switch (action) {
                    case ShopCartAdapter.action_plus:
                        lastOperatCartItem.quantityIncrease();
                        mAdapter.notifyDataSetChanged();
                        break;
                    case ShopCartAdapter.action_reduce:
                        lastOperatCartItem.quantityReduce();
                        mAdapter.notifyDataSetChanged();
                        break;
                    case ShopCartAdapter.action_delete:
                        mAdapter.removeItem(lastOperatCartItem);
                        mAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                // Totals are recomputed right away from the locally updated items, before the
                // reload below empties the list (an empty list drops the selection).
                syncShopCartTotalState();
                // This activity subscribes to ShopCartEvent, so posting it here reloads the cart
                // from the server through onEvent.
                new ShopCartEvent(new long[0], 1).post();
            } else {
                // A failed or unsuccessful response leaves the local items and totals unchanged
                // and only shows a toast.
                toastInvalideResult(getBaseActivity());
            }
        }

        @Override
        public void onFailure(IOException e, Object reqId) {
            toastInvalideResult(getBaseActivity());
        }
    };

    @Override
    protected void onViewCreated(Bundle savedInstanceState, ListView listview) {
        addOffsetTopHeader(listview);
        mCbSelectAll = (CheckBox) findViewById(R.id.cb_shop_cart_select_all);
        mCbSelectAll.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mTvIsIncludeExpressFee = (TextView) findViewById(R.id.tv_is_include_express_fee);
        mTvSelectedTotalPrice = (TextView) findViewById(R.id.tv_is_shop_cart_selected_price);
        mTvSelectCount = (TextView) findViewById(R.id.tv_is_shop_cart_selected_count);

        findViewById(R.id.tv_is_shop_cart_payment).setOnClickListener(this);

        // makeLoadReqeust ignores the paging arguments and always asks for the whole cart, so only
        // pull-from-start is enabled.
        getDataLoadControler().getRefreshView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter.setOnItemClickListener(onItemClickListener);
        mAdapter.setItemSelectChangedListener(mItemSelectChangedListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_cart;
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.addFromLeft(NavItems.back);
        nav.setTitle("我的购物车");
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        if (NavItems.back.getId() == item.getId()) {
            finish();
        }
    }


    @Override
    protected List<CartItem> onBindAdapter(ListView listView) {
        listView.setAdapter(mAdapter);
        return mData;
    }

    @Override
    public RequestEntity makeLoadReqeust(Object loadMoreFlag, int reqLength, DataLoadControler.RequestType type) {
        // The same full-cart request is built for every request type; loadMoreFlag and reqLength
        // are not used.
        return API.getCartGoods(getLoginUserId());
    }

    @Override
    public Object handlerParseData(List<CartItem> out, String rawResp, DataLoadControler.RequestType type)
            throws DataLoadControler.BadStateCodeException {
        ShopCartJsonResult r = Json.parse(rawResp, ShopCartJsonResult.class);
        if (r != null && r.isSuccess()) {
            List<CartItem> list = r.getList();
            if (list != null && !list.isEmpty()) {
                out.addAll(list);
            }
        }
        // No page state is kept, and makeLoadReqeust never reads the flag returned here.
        return "";
    }

    @Override
    public void onRequestHandlerFinish(List<CartItem> newData, DataLoadControler.RequestType type) {
        super.onRequestHandlerFinish(newData, type);
        // Totals are recomputed only after a refresh has replaced the list contents, so the footer
        // matches the newly loaded items.
        if (DataLoadControler.RequestType.request_refresh == type) {
            syncShopCartTotalState();
        }
    }

    //修改选中的商品项
    private void syncShopCartTotalState() {
        // trimSelected runs on the adapter before the selection is collected into the cleared
        // buffer.
        mTotalSelectedCartItems.clear();
        mAdapter.trimSelected();
        mAdapter.getSelected(mTotalSelectedCartItems);

        // The listener is detached while the box is set, because otherwise setting it would call
        // selectAll or unselectAll and overwrite the user's per-item selection.
        mCbSelectAll.setOnCheckedChangeListener(null);
        // The box is checked only for a non-empty cart with every item selected. For example, 3
        // items with 3 selected is checked, 3 items with 2 selected is not, and an empty cart
        // stays unchecked even though 0 equals 0.
        mCbSelectAll.setChecked(mAdapter.getCount() > 0 && mTotalSelectedCartItems.size() == mAdapter.getCount());
        mCbSelectAll.setOnCheckedChangeListener(mOnCheckedChangeListener);
        float totalPrice = 0f;
        for (CartItem c : mTotalSelectedCartItems) {
            // Each selected line adds unit price times quantity. For example, 12.5 × 2 plus 3.0 ×
            // 1 gives 28.0, accumulated as a float.
            totalPrice += c.getPrice() * c.getQuantity();
        }

        MoneyUtils.fillPrice(totalPrice, mTvSelectedTotalPrice);

        int itemCount = 0;
        // The count is pieces, not lines: two selected lines with quantities 2 and 1 show 3.
        for (CartItem i : mTotalSelectedCartItems) {
            if (i != null) {
                itemCount += i.getQuantity();
            }
        }
        mTvSelectCount.setText(String.format("共%s件", itemCount));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart is reloaded every time the screen returns to the foreground, so changes made
        // elsewhere show up.
        getDataLoadControler().startRefresh(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_is_shop_cart_payment:
                tryMakeBuySelected();
                break;
            default:
                break;
        }
    }

    private ArrayList<CartItem> mSelected = new ArrayList<>();

    /**
     * The selection is collected fresh at tap time into its own list, separate from the buffer the
     * footer uses.
     */
    private void tryMakeBuySelected() {
        mSelected.clear();
        mAdapter.getSelected(mSelected);
        if (mSelected.isEmpty()) {
            toast("请选择商品");
        } else {
            // An empty selection stops at the toast; otherwise the selected items go on to order
            // confirmation.
            OrderConfirmActivity.start(this, mSelected);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShopCartEvent event) {
        // Any ShopCartEvent reloads the cart, including the ones this activity posts after its own
        // cart operations.
        getDataLoadControler().startRefresh(false);
    }

    /**
     * Starts the cart screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ShopCartActivity.class);
        context.startActivity(intent);
    }
}
