/*
 * Base activity for screens that have a NavigationBar with the id nav_bar. The first
 * setContentView of any form finds the bar, registers this activity as its listener, and calls
 * initNavigation exactly once. Taps on the bar go to onNavigationItemClick, unless auto-back is
 * enabled and the tapped item is the back item, in which case the activity finishes.
 */
package com.calraria.myigreens.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.calraria.myigreens.R;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;

public abstract class BaseNavActivity extends BaseActivity implements NavigationBar.NavgationListener {
    private NavigationBar mNavigationBar;
    /**
     * When true, the back item finishes the activity instead of reaching onNavigationItemClick.
     */
    private boolean isAutoNavBack = false;

    /**
     * Ensures initNavigation runs only on the first setContentView, whichever of the three
     * overloads is used.
     */
    public boolean navInited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (!navInited) {
            navInited = true;
            initNavigation(getNavigationBar());
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (!navInited) {
            navInited = true;
            initNavigation(getNavigationBar());
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (!navInited) {
            navInited = true;
            initNavigation(getNavigationBar());
        }
    }

    /**
     * Requires a content view that contains R.id.nav_bar. Called before setContentView, or with a
     * layout that lacks the bar, it throws UnsupportedOperationException; otherwise the bar is
     * cached and this activity is set as its listener.
     */
    protected NavigationBar getNavigationBar() {
        if (mNavigationBar == null) {
            mNavigationBar = (NavigationBar)findViewById(R.id.nav_bar);
            if (mNavigationBar == null) {
                throw new UnsupportedOperationException(getClass().getCanonicalName() + " can not found NavigationBar widget from content view,pelese check your layout xml,and this method can't invoke before setContentView(...)");
            }
            mNavigationBar.setNavgationListener(this);
        }
        return mNavigationBar;
    }

    /**
     * Final so the auto-back rule cannot be bypassed; subclasses handle taps in
     * onNavigationItemClick.
     */
    @Override
    public final void onNavigationClick(View v, NavigationBar.NavItem item,
                                        NavigationBar nav) {
        if (isAutoNavBack && item.getId() == NavItems.back.getId()) {
            finish();
        }
        else {
            onNavigationItemClick(v, item, nav);
        }
    }

    public void enableAutoNavBack() {
        enableAutoNavBack(false);
    }

    /**
     * Reads the cached mNavigationBar directly, so with checkAutoAddBackNav true it must be called
     * after setContentView. The back item is added on the left only if it is not already there.
     */
    public void enableAutoNavBack(boolean checkAutoAddBackNav) {
        isAutoNavBack = true;
        if (checkAutoAddBackNav && !mNavigationBar.isHaveNavItem(NavItems.back)) {
            mNavigationBar.addFromLeft(NavItems.back);
        }
    }

    public void disableAutoNavBack() {
        isAutoNavBack = false;
    }

    protected abstract void initNavigation(NavigationBar navigationBar);

    protected abstract void onNavigationItemClick(View v, NavigationBar.NavItem item,
                                                  NavigationBar nav);

}
