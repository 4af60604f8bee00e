/*
 * Backs the shopping cart list: each row shows a cart item with a selection checkbox, quantity
 * buttons, a delete button and an image. The adapter keeps the selected items in a map keyed by
 * cart id, so the selection outlives view recycling and is redrawn from the map on every bind.
 * Checkbox changes, selectAll, unselectAll and removeItem update that map and then call the
 * registered ItemSelectChangedListener. Plus, reduce and delete clicks are reported through
 * bindClick with the action codes at the end of the class, and tapping the image opens the goods'
 * detail screen; trimSelected brings the selection back in line with reloaded data.
 */
package com.calraria.myigreens.ui.shop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.shop.CartItem;
import com.calraria.myigreens.ui.shop.GoodsDetailActivity;
import com.calraria.myigreens.utils.MoneyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopCartAdapter extends BaseHolderAdapter<CartItem> {
    /**
     * Selected cart items keyed by cart id; getSelected reads its values and trimSelected swaps
     * them for the current instances from the data.
     */
    private HashMap<Long, CartItem> checkedItems = new HashMap<>();
    private ItemSelectChangedListener mItemSelectChangedListener;

    public ShopCartAdapter(List<CartItem> data) {
        super(data);
    }

    class ViewHolder extends BaseViewHolder<CartItem> {

        public CheckBox cbShopCartSelect;
        public TextView tvGoodsName;
        public TextView tvGoodsSpec;
        public TextView tvGoodsCount;
        public TextView tvGoodsPrice;
        public View btnShopCartReduce;
        public View btnShopCartPlus;
        public View btnDelete;

        public RemoteImageView imgIcon;

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            setContentView(R.layout.item_shop_cart);
            cbShopCartSelect = (CheckBox) findViewById(R.id.cb_shop_cart_select);
            // The checkbox's tag holds its holder so the checked-change listener can find the
            // row's item.
            cbShopCartSelect.setOnCheckedChangeListener(onCheckedChangeListener);
            cbShopCartSelect.setTag(this);
            tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
            tvGoodsSpec = (TextView) findViewById(R.id.tv_goods_spec);
            tvGoodsCount = (TextView) findViewById(R.id.tv_goods_count);
            tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
            btnShopCartReduce = findViewById(R.id.btn_shop_cart_reduce);
            btnShopCartPlus = findViewById(R.id.btn_shop_cart_plus);
            btnDelete = findViewById(R.id.btn_delete);
            imgIcon = (RemoteImageView) findViewById(R.id.img_goods_icon);
        }

        @Override
        protected void onDataChanged(int position, CartItem data) {

            // detach the listener so restoring the checked state does not count as a user change
            cbShopCartSelect.setOnCheckedChangeListener(null);
            // The checked state comes from the map, not from the view, so a recycled row shows the
            // selection of the item it now holds.
            cbShopCartSelect.setChecked(checkedItems.containsKey(data.getCartId()));
            cbShopCartSelect.setOnCheckedChangeListener(onCheckedChangeListener);
            tvGoodsName.setText(data.getGoodsName());
            tvGoodsSpec.setText(data.getProductName());
            tvGoodsCount.setText(String.valueOf(data.getQuantity()));
            // At quantity 1 the reduce button is disabled, so it can't take the quantity below 1.
            btnShopCartReduce.setEnabled(data.getQuantity() > 1);

            // The line total, not the unit price: quantity 3 at price 250 is filled as 750.
            MoneyUtils.fillPrice(data.getQuantity() * data.getPrice(), tvGoodsPrice);

            bindClick(btnShopCartPlus, position, action_plus);
            bindClick(btnShopCartReduce, position, action_reduce);
            bindClick(btnDelete, position, action_delete);

            ImageLoader.getInstance().loadImage(imgIcon, data.getUrl());
            // Listener and tag are set on every bind; the listener reads the holder from the tag
            // to get the goods id.
            imgIcon.setOnClickListener(onClickListener);
            imgIcon.setTag(this);
        }
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof ShopCartAdapter.ViewHolder) {
                ShopCartAdapter.ViewHolder vh = (ShopCartAdapter.ViewHolder) obj;
                GoodsDetailActivity.start(v.getContext(), vh.getData().getGoodsId());
            }
        }
    };

    /**
     * Null is ignored; the item leaves both the data and the selection, and the listener is told
     * since the selection may have shrunk.
     */
    public void removeItem(CartItem d) {
        if (d != null) {
            mData.remove(d);
            checkedItems.remove(Long.valueOf(d.getCartId()));
            onSelecteChanged();
        }
    }

    public void selectAll() {
        // getCount is not overridden in this adapter, so this walks every cart item; a duplicate
        // cart id keeps the later item.
        int size = getCount();
        for (int i = 0; i < size; i++) {
            CartItem c = getData(i);
            checkedItems.put(c.getCartId(), c);
        }
        onSelecteChanged();
        // Refreshing makes every visible checkbox redraw from the map.
        notifyDataSetChanged();
    }

    public void unselectAll() {
        checkedItems.clear();
        onSelecteChanged();
        notifyDataSetChanged();
    }

    private void onSelecteChanged() {
        if (mItemSelectChangedListener != null) {
            mItemSelectChangedListener.onItemSelectChanged();
        }
    }

    /**
     * Appends to out without clearing it first; the order follows the map's iteration order.
     */
    public void getSelected(List<CartItem> out) {
        if (!checkedItems.isEmpty()) {
            out.addAll(checkedItems.values());
        }
    }

    // drops selections whose cart items are no longer in the data
    public void trimSelected() {
        if (!checkedItems.isEmpty()) {

            // With no data nothing can stay selected; the loop below then runs over an empty map.
            if (getCount() <= 0) {
                checkedItems.clear();
            }

            Set<Map.Entry<Long, CartItem>> set = checkedItems.entrySet();
            HashMap<Long, CartItem> newResult = new HashMap<>();

            for (Map.Entry<Long, CartItem> e : set) {
                // The item as the data holds it now, so a reload's quantities count.
                CartItem current = isCardItemExist(e.getKey());
                if (current != null) {
                    newResult.put(e.getKey(), current);
                }
            }

            // The survivors are collected in a new map and copied back rather than removed while
            // iterating the entry set.
            checkedItems.clear();
            checkedItems.putAll(newResult);
        }
    }

    /**
     * Linear search of the data for the first item with this cart id; null when none matches.
     */
    private CartItem isCardItemExist(long taretId) {
        CartItem r = null;
        for (CartItem i : mData) {
            if (i.getCartId() == taretId) {
                r = i;
                break;
            }
        }
        return r;
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The holder comes back from the checkbox, whose tag onCreate set; a missing holder or
            // item changes nothing.
            ViewHolder vh = (ViewHolder) ViewHolder.fetch(buttonView);
            if (vh != null) {
                CartItem item = vh.getData();
                if (item != null) {
                    if (isChecked) {
                        checkedItems.put(item.getCartId(), item);
                    } else {
                        // Boxed so the key matches the map's Long keys.
                        checkedItems.remove(Long.valueOf(item.getCartId()));
                    }
                    onSelecteChanged();
                }
            }
        }
    };

    @Override
    public BaseViewHolder<?> createViewHolder(int position) {
        return new ViewHolder();
    }

    public interface ItemSelectChangedListener {
        public void onItemSelectChanged();
    }

    public void setItemSelectChangedListener(ItemSelectChangedListener l) {
        mItemSelectChangedListener = l;
    }

    /**
     * Action codes passed to bindClick for the plus, reduce and delete buttons.
     */
    public static final int action_plus = 1;
    public static final int action_reduce = 2;
    public static final int action_delete = 3;
}
