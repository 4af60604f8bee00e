/*
 * Base fragment whose subclasses build their view in onContentView by calling setContentView,
 * instead of overriding onCreateView. onCreateView stores the inflater and container, lets the
 * subclass set rootView, then registers with the greenrobot EventBus when the class carries this
 * package's EventBus annotation, and onDestroyView unregisters. Dialogs and toasts are passed to
 * the host activity, which must be a BaseActivity.
 */
package com.calraria.myigreens.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.dialog.DialogHelper;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.manager.UserProfileManager;

public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onAttach and cast to BaseActivity by getDialogHelper and toast, so any other host
	 * activity causes a ClassCastException there.
	 */
	private Context mContext;
	private UserProfileManager userProfile;
    private AppProfileManager appProfile;
    private EventBus autoEventBus;
	/**
	 * Saved in onCreateView so setContentView(int) can inflate; they hold the values from the most
	 * recent view creation.
	 */
	private LayoutInflater mLastInflater;
	private ViewGroup mLastContainer;
	private View rootView;

    private boolean isEventBusRegisted = false;

	/**
	 * 子类中，禁止再使用 onCreateView 方法，而应该使用此方法
	 * 
	 * @param savedInstanceState
	 */
	protected abstract void onContentView(Bundle savedInstanceState);

	public DialogHelper getDialogHelper() {
		return ((BaseActivity) mContext).getDialogHelper();
	}

	public void toast(String tips) {
		((BaseActivity) mContext).toast(tips);
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * Final so that the order stays fixed: store the inflater, let the subclass set rootView, then
	 * register. If onContentView never calls setContentView, null is returned and the fragment has
	 * no view.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLastInflater = inflater;
		mLastContainer = container;
		onContentView(savedInstanceState);
		initEventBus();
		return rootView;
	}

    /**
     * Registration happens in onCreateView and unregistration in onDestroyView, so a fragment whose
     * view is recreated is registered again with it.
     */
    private void initEventBus() {
        autoEventBus = getClass().getAnnotation(EventBus.class);
        if (autoEventBus != null && autoEventBus.autoRegister()) {
            tryRegisterEventBus();
        }
    }

    private void tryRegisterEventBus() {
        if (autoEventBus != null) {
            try {
                org.greenrobot.eventbus.EventBus.getDefault().register(this);
                isEventBusRegisted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void tryUnregisterEventBus() {
        if (autoEventBus != null && isEventBusRegisted) {
            try {
                org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
                isEventBusRegisted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tryUnregisterEventBus();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        tryUnregisterEventBus();
    }

    protected void setContentView(int layoutId) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		setContentView(mLastInflater.inflate(layoutId, mLastContainer, false));
	}

	protected void setContentView(View view) {
		rootView = view;
	}

	/**
	 * Searches only rootView, which is null until setContentView has run.
	 */
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

    protected Long optLoginUserId() {
        if (appProfile == null) {
            // getContext() is null while the fragment is detached, and
            // AppProfileManager.getInstance then receives null.
            appProfile = AppProfileManager.getInstance(getContext());
        }
        return appProfile.getUserID();
    }

    protected void addOffsetTopHeader(ListView listView) {
        View v = LayoutInflater.from(listView.getContext()).inflate(R.layout.page_content_top_offsert_divider, listView, false);
        listView.addHeaderView(v);
    }

}
