/*
 * Builds the settings screen as three PropertyListView groups whose rows are keyed by string
 * resource ids. Row taps are dispatched to other screens, web pages, a store listing, cache
 * clearing or the push toggle. The push switch mirrors the push flag in UserProfileManager: a
 * change sends updateMember to the server, and when the request finishes the switch is reset from
 * the stored flag. Cache size is computed on a background thread and posted back to the UI thread,
 * and clearing the cache reuses that path to close its progress dialog. The bottom button logs out
 * after a confirmation dialog and requests a new login.
 */
package com.calraria.myigreens.ui.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.calraria.myigreens.R;
import com.calraria.myigreens.common.CommonParams;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.model.user.UserProfile;
import com.calraria.myigreens.ui.base.BaseNavActivity;
import com.calraria.myigreens.ui.common.FeedbackActivity;
import com.calraria.myigreens.ui.common.WebPageActivity;
import com.calraria.myigreens.ui.home.MainActivity;
import com.calraria.myigreens.ui.user.UserProfileActivity;
import com.calraria.myigreens.utils.FileUtils;
import com.calraria.myigreens.utils.Utils;
import com.calraria.myigreens.widget.NavItems;
import com.calraria.myigreens.widget.NavigationBar;
import com.calraria.myigreens.widget.PropertyItem;
import com.calraria.myigreens.widget.PropertyListView;

import java.io.IOException;

public class SettingsActivity extends BaseNavActivity implements View.OnClickListener{

    public PropertyListView mPropertyListview1;
    public PropertyListView mPropertyListview2;
    public PropertyListView mPropertyListview3;

    public Button mBtnLoginAction;

    /**
     * Inflated from its own layout rather than found in the activity layout, then attached to the
     * push row as an end view.
     */
    private SwitchButton mPushSwitchBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        syncPushStatus();
        syncCacheFolderSize();
    }

    private void initViews(){
        mPropertyListview1 = (PropertyListView) findViewById(R.id.property_listview_1);
        mPropertyListview2 = (PropertyListView) findViewById(R.id.property_listview_2);
        mPropertyListview3 = (PropertyListView) findViewById(R.id.property_listview_3);

        mBtnLoginAction = (Button) findViewById(R.id.btn_login_action);
        mBtnLoginAction.setOnClickListener(this);

        // Each row is added by string resource id; the same id is later matched against
        // item.getId() in mPropertyListener and passed to getPropertyItem, so a new row needs a
        // matching case there.
        mPropertyListview1.add(R.string.property_user_profile);
        mPropertyListview1.add(R.string.property_acount_manager);
        mPropertyListview1.add(R.string.property_bind_acount);
        mPropertyListview1.add(R.string.property_score_rule);
        mPropertyListview1.add(R.string.property_identificate_rule);

        mPropertyListview2.add(R.string.property_about_us);
        mPropertyListview2.add(R.string.property_business_cooperation);
        mPropertyListview2.add(R.string.property_feedback);
        mPropertyListview2.add(R.string.property_score_us);


        mPropertyListview3.add(R.string.property_clean_cache);

        // Inflating with a null parent yields a standalone view; the cast expects the layout's
        // root to be a SwitchButton.
        mPushSwitchBtn = (SwitchButton) LayoutInflater.from(this).inflate(R.layout.temp_common_switch_btn, null, false);
        mPushSwitchBtn.setOnCheckedChangeListener(mChangePushStatusListener);
        // add returns the created PropertyItem, which is what lets the switch be placed at the end
        // of the push row.
        PropertyItem pushItem = mPropertyListview3.add(R.string.property_open_push);
        pushItem.addEndView(mPushSwitchBtn);

        mPropertyListview1.setOnPropertyClickListener(mPropertyListener);
        mPropertyListview2.setOnPropertyClickListener(mPropertyListener);
        mPropertyListview3.setOnPropertyClickListener(mPropertyListener);

    }

    /**
     * Shared by all three lists; every row added in initViews has a case here.
     */
    private PropertyItem.OnPropertyClickListener mPropertyListener = new PropertyItem.OnPropertyClickListener() {
        @Override
        public boolean onPropertyClick(PropertyItem item) {
            switch (item.getId()) {
                case R.string.property_user_profile:
                    UserProfileActivity.start(getBaseActivity());
                    break;
                case R.string.property_score_rule:
                    WebPageActivity.startForDesc(getBaseActivity(), API.webpage(API.WebPage.integral_rule), R.string.property_score_rule);
                    break;
                case R.string.property_identificate_rule:
                    WebPageActivity.startForDesc(getBaseActivity(), API.webpage(API.WebPage.auth_rule), R.string.property_identificate_rule);
                    break;
                case R.string.property_clean_cache:
                    clearCache();
                    break;
                case R.string.property_business_cooperation:
                    WebPageActivity.startForDesc(getBaseActivity(), API.webpage(API.WebPage.business_cooperation), R.string.property_business_cooperation);
                    break;
                case R.string.property_feedback:
                    FeedbackActivity.start(getBaseActivity());
                    break;
                case R.string.property_score_us:
                    // Opening a store app fails with ActivityNotFoundException when none can
                    // handle the request, which gets its own message; any other exception gets a
                    // generic failure toast.
                    try {
                        Utils.startOtherAppMarket(getBaseActivity());
                    } catch (ActivityNotFoundException ee) {
                        ee.printStackTrace();
                        toast("未找到支持评分的AppStore");
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast("评分失败");
                    }
                    break;
                case R.string.property_about_us:
                    WebPageActivity.startForDesc(getBaseActivity(), API.webpage(API.WebPage.about_us), R.string.property_about_us);
                    break;
                case R.string.property_bind_acount:
                    AccountAuthActivity.start(getBaseActivity());
                    break;
                case R.string.property_open_push:
                    // Tapping the row only toggles the switch; the server update is left to the
                    // checked-change listener.
                    switchPush();
                    break;
                case R.string.property_acount_manager:
                    AccountManagerActivity.start(getBaseActivity());
                    break;
            }
            return true;
        }
    };

    // Updates the switch without triggering the change listener
    private void syncPushStatus(){
        mPushSwitchBtn.setOnCheckedChangeListener(null);
        // Called from onCreate and from onRequestFinish after each push update, so the switch
        // shows the stored flag rather than the last tap.
        mPushSwitchBtn.setChecked(UserProfileManager.getInstance(SettingsActivity.this).isPushStatus());
        mPushSwitchBtn.setOnCheckedChangeListener(mChangePushStatusListener);
    }

    private void switchPush(){
        mPushSwitchBtn.toggle();
    }

    private final CompoundButton.OnCheckedChangeListener mChangePushStatusListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getDialogHelper().showProgressDialog();
            UserProfile userProfile = new UserProfile();
            // The new value is the negation of the stored flag, not isChecked; for example a
            // stored true sends pushStatus 0 whichever way the switch was moved.
            boolean newPushOpenStatus = !UserProfileManager.getInstance(getBaseActivity()).isPushStatus();
            userProfile.setPushStatus(newPushOpenStatus ? 1 : 0);
            API.updateMember(getLoginUserId(), userProfile).enqueue(new ResultCallback<BaseResult>() {
                @Override
                public void onResult(BaseResult baseResult, Object reqId) {
                    if (baseResult != null && baseResult.isSuccess()) {
                        // Flips the stored flag from the same source used to build the request,
                        // keeping local state in step with what was sent.
                        boolean newStatus = !UserProfileManager.getInstance(getBaseActivity()).isPushStatus();
                        UserProfileManager.getInstance(getBaseActivity()).setPushStatus(newStatus);
                    }
                }

                @Override
                public void onFailure(IOException e, Object reqId) {

                }

                @Override
                protected void onRequestFinish(BaseResult result, Object reqId) {
                    // The switch is reset to whatever UserProfileManager holds at this point, so a
                    // request that did not succeed leaves it at the stored value.
                    getDialogHelper().dismissProgressDialog();
                    syncPushStatus();
                }
            });

        }
    };

    /**
     * Set only by clearCache, so the size refresh started from onCreate never dismisses a dialog
     * it did not open; the UI-thread post resets it to false.
     */
    private boolean dismissDialogAfterSyncCache = false;
    private void clearCache() {
        getDialogHelper().showProgressDialog();
        // Deletion and loader clearing run off the UI thread; the progress dialog stays up until
        // the size refresh started afterwards posts its result.
        new Thread() {
            @Override
            public void run() {
                FileUtils.deleteFolderFile(CommonParams.DIR_CACHE_IMAGE, false);
                ImageLoader.getInstance().clear();
                dismissDialogAfterSyncCache = true;
                syncCacheFolderSize();
            }
        }.start();
    }

    private void syncCacheFolderSize() {
        new Thread() {
            @Override
            public void run() {
                // Folder size is measured and formatted on the worker thread, so only the view
                // update runs on the UI thread.
                final long size = FileUtils.getFolderSize(CommonParams.DIR_CACHE_IMAGE);
                final String sizeStr = FileUtils.getFormatSize(size);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCacheSize(sizeStr);
                        if (dismissDialogAfterSyncCache) {
                            dismissDialogAfterSyncCache = false;
                            getDialogHelper().dismissProgressDialog();
                        }
                    }
                });
            }
        }.start();
    }

    private void setCacheSize(String size) {
        // Looks the row up by the string resource id it was added with and shows the formatted
        // size as its footer text.
        PropertyItem item = mPropertyListview3.getPropertyItem(R.string.property_clean_cache);
        item.footInfo(size);
    }

    @Override
    protected void initNavigation(NavigationBar nav) {
        nav.setTitle("设置");
        // Unlike the other settings screens, which call enableAutoNavBack, the back item is added
        // by hand here, so onNavigationItemClick has to finish the activity for it.
        nav.addFromLeft(NavItems.back);
    }

    @Override
    public void onNavigationItemClick(View v, NavigationBar.NavItem item, NavigationBar nav) {
        if (item.getId() == NavItems.back.getId()){
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_action:
                new AlertDialog.Builder(this)
                        .setMessage("确定要退出吗？")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The local session is cleared before login is requested; finish
                                // runs right after requestLogin, and the callback later opens
                                // MainActivity through startForLogout with the default page index.
                                UserSessionManager usm = UserSessionManager.getInstance(SettingsActivity.this);
                                usm.logout();
                                toast("退出成功");
                                usm.requestLogin(SettingsActivity.this, new UserSessionManager.LoginCallback() {
                                    @Override
                                    public void onLoginFinish(int resultCode) {
                                        MainActivity.startForLogout(SettingsActivity.this, MainActivity.LOGOUT_DEFAULT_SHOW_PAGE_INDEX);
                                    }
                                });
                                finish();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Plain launch with no extras and no result expected.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

}
