/*
 * Stacks PropertyItem rows vertically and finds, shows or hides them by the view id they were
 * given when added. Every added row reports clicks through one shared inner listener, which
 * forwards to whatever listener the list holds at click time. A listener set after the rows were
 * added therefore still applies, and with none set, each row opens its configured Activity.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 多个属性配置 视图
 *
 */
public class PropertyListView extends LinearLayout {

    private PropertyItem.OnPropertyClickListener mOnPropertyClickListener;
    private final PropertyItem.OnPropertyClickListener innerOnClickListener = new PropertyItem.OnPropertyClickListener() {

        @Override
        public boolean onPropertyClick(PropertyItem clickedItem) {
            // With no outer listener this returns false, so the clicked row goes on to start the
            // Activity set with activity(...).
            return mOnPropertyClickListener == null ? false : mOnPropertyClickListener.onPropertyClick(clickedItem);
        }
    };
    /**
     * Null means rows use PropertyItem's default layout.
     */
    private Integer mItemLayoutResId;

    public PropertyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public PropertyListView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 设置默认的Item样式
     *
     * @param itemLayoutResId {@link PropertyItem} 使用的布局资源Id
     */
    public void setDefaultItemLayoutStyle(Integer itemLayoutResId) {
        mItemLayoutResId = itemLayoutResId;
    }

    /**
     * 添加属性
     */
    public PropertyItem add(int titleResId) {
        // The title resource id doubles as the row's view id, and no icon is set.
        return add(titleResId, titleResId, 0);
    }

    /**
     * 添加属性
     *
     * @param titleResId
     * @param iconResId
     */
    public PropertyItem add(int titleResId, int iconResId) {
        // The title resource id also serves as the row's view id.
        return add(titleResId, titleResId, iconResId);
    }

    /**
     * 添加属性
     *
     * @param id         属性Item Id 如果未设置则默认 用titleResId
     * @param titleResId
     * @param iconResId
     */
    public PropertyItem add(int id, int titleResId, int iconResId) {
        PropertyItem item;
        if (mItemLayoutResId == null) {
            item = new PropertyItem(getContext());
        } else {
            // Only rows added after setDefaultItemLayoutStyle use the custom layout; rows added
            // earlier keep theirs.
            item = new PropertyItem(getContext(), mItemLayoutResId);
        }
        item.setData(titleResId, iconResId);
        // The view id is what hideItem, showItem and getPropertyItem look up later.
        item.setId(id);
        item.setOnPropertyClickListener(innerOnClickListener);
        addView(item);
        return item;
    }

    /**
     * 隐藏属性
     *
     * @param id
     */
    public void hideItem(int id) {
        // findViewById searches the whole subtree, so a view inside a row with the same id can be
        // matched; an id that matches nothing is ignored.
        View item = findViewById(id);
        if (item != null) {
            item.setVisibility(GONE);
        }
    }

    /**
     * 显示属性
     *
     * @param id
     */
    public void showItem(int id) {
        View item = findViewById(id);
        if (item != null) {
            item.setVisibility(VISIBLE);
        }
    }

    /**
     * 根据Id 获取属性view
     */
    public PropertyItem getPropertyItem(int id) {
        View item = findViewById(id);
        // Returns null when the id matches nothing or matches a view that is not a row.
        if (item instanceof PropertyItem) {
            return (PropertyItem) item;
        }
        return null;
    }

    /**
     * 获取最下的属性
     */
    public PropertyItem getPropertyItemLasted() {
        // Casts the last child directly, so that child must be a PropertyItem; with no children
        // the result is null.
        return getChildCount() <= 0 ? null : (PropertyItem) getChildAt(getChildCount() - 1);
    }

    /**
     * 设置监听器 如果此监听器优先被调用 根据{@link PropertyItem.OnPropertyClickListener#onPropertyClick(PropertyItem)} 的返回值 决定是否执行子View的原有处理 (如果子View 有启动某个Activity的情况)
     *
     * @param l
     */
    public PropertyListView setOnPropertyClickListener(PropertyItem.OnPropertyClickListener l) {
        this.mOnPropertyClickListener = l;
        return this;
    }

    public void removeAll() {
        // Removes every child, including any views that were not added through add(...).
        removeAllViews();
    }

}
