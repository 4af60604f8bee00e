/*
 * Base activity for the app's screens. It pins the font scale to 1.0 before creation, registers
 * with the greenrobot EventBus when the concrete class carries this package's EventBus annotation,
 * and unless the class opts out it applies a tinted, translucent status bar on API 19 and above.
 * It keeps the dialog helper's showable state in step with window attach and detach, reports pause
 * and resume to analytics, and plays one fixed pair of animations for every activity start and for
 * finish. It also offers helpers for lazy profile access, view lookup with a click listener, the
 * soft keyboard, and Serializable intent extras.
 */
package com.calraria.myigreens.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.calraria.myigreens.R;
import com.calraria.myigreens.dialog.DialogHelper;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.utils.Utils;

public class BaseActivity extends FragmentActivity {

	/**
	 * Set by onAttachedToWindow and onDetachedFromWindow; getDialogHelper reads it to give a newly
	 * created helper its initial showable state.
	 */
	public boolean isAttachedToWindow = false;

	/**
	 * Keeps register and unregister from running twice, since finish and onDestroy both try to
	 * unregister.
	 */
	private boolean isEventBusRegisted = false;

	private DialogHelper mDialogHelper;
	private AppProfileManager appProfile;
	/**
	 * The EventBus annotation from this package, not the greenrobot class; it is null when the
	 * concrete class is not annotated.
	 */
	private EventBus autoEventBus;

	/**
	 * 不需要重新配置系统Bar样式的
	 */
	public static interface IgnoreSystemBarStyle {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so text sizes are pinned before any view is inflated.
		configFontScale();

        initEventBus();

		super.onCreate(savedInstanceState);
		if (!(this instanceof IgnoreSystemBarStyle))
		{
			// Makes the volume keys adjust the music stream while this activity is in front.
			getWindow().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// FLAG_TRANSLUCENT_STATUS exists from API 19 onwards, so older devices keep the
			// default bar.
			if (Build.VERSION.SDK_INT >= 19) {
				setTranslucentStatus(true);
				SystemBarTintManager tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setNavigationBarTintEnabled(true);
				tintManager.setStatusBarTintResource(R.color.status_bar);
			}
		}
	}

    public BaseActivity getBaseActivity() {
        return this;
    }

    private void initEventBus() {
        // getClass() reads the annotation from the runtime subclass, so each concrete activity
        // opts in for itself.
        autoEventBus = getClass().getAnnotation(EventBus.class);
        if (autoEventBus != null && autoEventBus.autoRegister()) {
            tryRegisterEventBus();
        }
    }

    protected void tryRegisterEventBus() {
        // A subclass may call this by hand when autoRegister is false, but only if it carries the
        // annotation.
        if (autoEventBus != null && !isEventBusRegisted) {
            try {
                org.greenrobot.eventbus.EventBus.getDefault().register(this);
                isEventBusRegisted = true;
            } catch (Exception e) {
                // greenrobot throws when the subscriber has no @Subscribe methods; the flag then
                // stays false, so a later call can try again.
                e.printStackTrace();
            }
        }
    }

    protected void tryUnregisterEventBus() {
        if (autoEventBus != null && isEventBusRegisted) {
            try {
                org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
                isEventBusRegisted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears just the translucent-status bit and keeps the other window flags.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void configFontScale() {
		Configuration config = getResources().getConfiguration();
		config.fontScale = 1.0f;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// scaledDensity becomes density times 1.0, so sp equals dp. For example, density 3.0 gives
		// scaledDensity 3.0 whatever font size the user has chosen.
		dm.scaledDensity = dm.density * config.fontScale;
	}

	/**
	 * Created lazily and cached; its initial showable state is taken from whether the window is
	 * attached at that moment.
	 */
	public DialogHelper getDialogHelper() {
		if (mDialogHelper == null) {
			mDialogHelper = new DialogHelper(this);
			mDialogHelper.setShowable(isAttachedToWindow);
		}
		return mDialogHelper;
	}

	public void toast(String tips) {
		Utils.toast(this, tips);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttachedToWindow = true;
		if (mDialogHelper != null) {
			mDialogHelper.setShowable(true);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttachedToWindow = false;
		if (mDialogHelper != null) {
			mDialogHelper.setShowable(false);
		}
	}

	@Override
	public void finish() {
        super.finish();
        // Unregisters as soon as finish is called rather than waiting for onDestroy; the flag
        // makes the second attempt in onDestroy a no-op.
        tryUnregisterEventBus();
        // Must follow super.finish() so that the close animation replaces the default one.
        overridePendingTransition(R.anim.activity_finish_enter, R.anim.activity_finish_exit);
        if (mDialogHelper != null) {
            mDialogHelper.onFinish();
        }
	}

    @Override
    protected void onDestroy() {
        tryUnregisterEventBus();
        super.onDestroy();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * The profile manager is fetched once and cached in appProfile.
	 */
	protected Long getLoginUserId() {
        if (appProfile == null) {
            appProfile = AppProfileManager.getInstance(this);
        }
		return appProfile.getUserID();
	}

    protected Integer getCurrentCityId() {
        if (appProfile == null) {
            appProfile = AppProfileManager.getInstance(this);
        }
        return 110;
    }

    /**
     * Searches the whole decor view. The cast to T is unchecked, so asking for the wrong type
     * fails with ClassCastException in the caller, and an id that is not found returns null.
     */
    protected <T> T findAndSetClick(int id,View.OnClickListener listener) {
        return findAndSetClick(getWindow().getDecorView(), id, listener);
    }

    protected <T> T findAndSetClick(View parent,int id,View.OnClickListener listener) {
        View v = parent.findViewById(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return (T) v;
    }

    // ===========================================
    // INPUT METHOD UTILS
    // ===========================================
    public void hideInputMethod(EditText ed) {
        InputMethodManager ipm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ed == null)
            ipm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        else
        {
            ipm.hideSoftInputFromWindow(ed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            ed.clearFocus();
        }
    }

    public void showInputMethod(EditText ed) {
        if (ed != null)
        {
            ed.requestFocus();
            InputMethodManager ipm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.showSoftInput(ed, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static final String EXTRA_ARG_1 = "extra_arg_1";
    public static final String EXTRA_ARG_2 = "extra_arg_2";
    public static final String EXTRA_ARG_3 = "extra_arg_3";

    public static <T> T fetchExtra(Intent intent,String key) {
        // Returns null when the intent or key is null; the cast to T is unchecked, as in
        // findAndSetClick.
        return (intent != null && key != null)?(T)intent.getSerializableExtra(key):null;
    }

    protected void addOffsetTopHeader(ListView listView) {
        // Inflates with the ListView as parent but not attached, so the header gets layout params
        // that suit a ListView.
        View v = LayoutInflater.from(this).inflate(R.layout.page_content_top_offsert_divider, listView, false);
        listView.addHeaderView(v);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity start, including the two below, plays the same enter and exit animation.
        overridePendingTransition(R.anim.activity_start_enter, R.anim.activity_start_exit);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_start_enter, R.anim.activity_start_exit);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityFromFragment(fragment, intent, requestCode, options);
        overridePendingTransition(R.anim.activity_start_enter, R.anim.activity_start_exit);
    }

}
