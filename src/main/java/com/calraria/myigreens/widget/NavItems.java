/*
 * Builds navigation-bar items from a string resource, a literal title, a drawable or a layout, and
 * keeps shared instances of the common ones. Every item is a BaseItem that records the resource
 * id, the kind of resource and an id, which is the resource id or, for a literal title, the
 * title's hash code. Two items are equal when their class and id match, so a bar can recognise an
 * item by comparing it with one of these constants.
 */
package com.calraria.myigreens.widget;

import com.calraria.myigreens.R;

/**
 * 导航栏的基本按钮组件
 *
 */
public class NavItems {

    /**
     * Holds a title only for literal-text items. Resource-based items leave the title null and
     * carry their resource id instead.
     */
    private static class BaseItem implements NavigationBar.NavItem {

        private String title;
        private int resId;
        private ResType resType;
        private int id;

        public BaseItem(int resId, ResType resType) {
            this.resId = resId;
            this.id = resId;
            this.resType = resType;
        }

        public BaseItem(String title) {
            this.title = title;
            this.resId = 0;
            // No resource backs a literal title, so its hash code serves as the id. Two items with
            // the same text therefore share an id and compare equal.
            this.id = title.hashCode();
            this.resType = ResType.string;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public int getResId() {
            return resId;
        }

        @Override
        public ResType getResType() {
            return resType;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Combines id, resId and resType with the usual multiply-by-31 pattern.
            result = prime * result + id;
            result = prime * result + resId;
            result = prime * result + ((resType == null) ? 0 : resType.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            // Only the id is compared; resId, resType and title do not affect equality.
            BaseItem other = (BaseItem) obj;
            if (id != other.id)
                return false;
            return true;
        }

    }

    /**
     * 生成一个字符按钮
     *
     * @param stringResId 字符资源Id
     */
    public static NavigationBar.NavItem text(int stringResId) {
        return new BaseItem(stringResId, NavigationBar.NavItem.ResType.string);
    }

    /**
     * 生成一个自定义字符按钮
     *
     * @param title 按钮文字
     */
    public static NavigationBar.NavItem text(String title) {
        return new BaseItem(title);
    }

    /**
     * 生成一个图片按钮
     *
     * @param drawableResId 图片资源Id
     */
    public static NavigationBar.NavItem img(int drawableResId) {
        return new BaseItem(drawableResId, NavigationBar.NavItem.ResType.drawable);
    }

    /**
     * 生成一个视图
     *
     * @param layoutResId 布局资源Id
     */
    public static NavigationBar.NavItem view(int layoutResId) {
        return new BaseItem(layoutResId, NavigationBar.NavItem.ResType.layout);
    }

    /**
     * Created once, when the class loads, and shared by every caller.
     */
    public static final NavigationBar.NavItem add = img(R.drawable.nav_add);
    public static final NavigationBar.NavItem top = img(R.drawable.nav_top);
    public static final NavigationBar.NavItem back = img(R.drawable.nav_back);
    public static final NavigationBar.NavItem report = img(R.drawable.nav_report);


    /**
     * Literal-text items: their ids come from the text's hash code.
     */
    public static final NavigationBar.NavItem publish_txt = text("发布");
    public static final NavigationBar.NavItem cancel = text("取消");
    public static final NavigationBar.NavItem save = text("保存");
    public static final NavigationBar.NavItem manager = text("管理");
    public static final NavigationBar.NavItem delete = text("删除");

    public static final NavigationBar.NavItem share = img(R.drawable.nav_share_white);
    public static final NavigationBar.NavItem search = img(R.drawable.nav_icon_search);

    /**
     * Layout items: the bar receives a layout id rather than a drawable or text.
     */
    public static final NavigationBar.NavItem area_select = view(R.layout.nav_item_area_select);
    public static final NavigationBar.NavItem shop_cart = view(R.layout.nav_shop_cart);

}
