/*
 * Base fragment for fragments that may contain a NavigationBar with the id nav_bar. Each time a
 * view is created, it looks the bar up in the new root view, registers itself as the bar's
 * listener, and passes the bar to initNavigation, unless the class implements
 * IgnoreNavigationInit.
 */
package com.calraria.myigreens.ui.base;

import android.os.Bundle;
import android.view.View;

import com.calraria.myigreens.R;
import com.calraria.myigreens.widget.NavigationBar;

public abstract class BaseNavFragment extends BaseFragment implements NavigationBar.NavgationListener {

    /**
     * Fragments implementing this marker skip the initNavigation call in onViewCreated.
     */
    public static interface IgnoreNavigationInit {
    }
    private NavigationBar mNavigationBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated view has its own bar, so the one cached from the old view is dropped.
        mNavigationBar = null;
        if (!(this instanceof IgnoreNavigationInit)) {
            initNavigation(getNavigationBar());
        }
    }

    /**
     * Looks up the bar lazily in the root view; it returns null when there is none, so
     * initNavigation may receive null.
     */
    protected NavigationBar getNavigationBar() {
        if (mNavigationBar == null) {
            mNavigationBar = (NavigationBar)getRootView().findViewById(R.id.nav_bar);
            // 有可能当前非导航Fragment
            if (mNavigationBar != null) {
                mNavigationBar.setNavgationListener(this);
            }
        }
        return mNavigationBar;
    }

    protected abstract void initNavigation(NavigationBar navigationBar);

}
