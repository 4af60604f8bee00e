/*
 * Hosts the app's main screen: a tab host whose four tabs, in the order of TAB_DATA_ARRAY, are
 * backed by fragments, and whose user-center tab needs a login before it opens. onCreate sends a
 * first launch to the guide screen; otherwise it builds the tabs and, once every permission in
 * permistions is granted, handles the starting intent, checks for an update, looks up the city by
 * location, syncs the user and reports the push ID. Intents carry a tab index, push data that
 * opens a goods or article screen, or both, and later intents arrive through onNewIntent. Update
 * checks run again after each pause unless a flag-1 answer turned them off.
 */
package com.calraria.myigreens.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.calraria.myigreens.R;
import com.calraria.myigreens.event.CurrentCityChangedEvent;
import com.calraria.myigreens.helper.CheckClientUpdateHelper;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.lbs.LocationService;
import com.calraria.myigreens.manager.AppProfileManager;
import com.calraria.myigreens.manager.UserProfileManager;
import com.calraria.myigreens.manager.UserSessionManager;
import com.calraria.myigreens.model.ClientVersionCheckInfo;
import com.calraria.myigreens.ui.base.BaseActivity;
import com.calraria.myigreens.ui.common.AppUpgradeConfirmActivity;
import com.calraria.myigreens.ui.common.LaunchGuideActiivty;
import com.calraria.myigreens.ui.community.ArticalDetailActivity;
import com.calraria.myigreens.ui.home.fmt.CommunityFragment;
import com.calraria.myigreens.ui.home.fmt.ShopFragment;
import com.calraria.myigreens.ui.home.fmt.UserCenterFragment;
import com.calraria.myigreens.ui.home.fmt.WallpaperFragment;
import com.calraria.myigreens.ui.shop.GoodsDetailActivity;
import com.calraria.myigreens.utils.PermissionUtil;
import com.calraria.myigreens.widget.FragmentTabHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {


    private static final String EXTRA_START_FOR_LOGOUT = "EXTRA_START_FOR_LOGOUT";

    public static final String EXTRA_PUSH_JSON_DATA = "EXTRA_PUSH_JSON_DATA";

    public static final String EXTRA_START_FROM_PUSH = "EXTRA_START_FROM_PUSH";

    private static final String EXTRA_DEFAULT_TAB_INDEX = "EXTRA_DEFAULT_TAB_INDEX";

    /**
     * Tab index opened after logout; index 0 is the wallpaper tab, the first entry of
     * TAB_DATA_ARRAY.
     */
    public static final int LOGOUT_DEFAULT_SHOW_PAGE_INDEX = 0;

    /**
     * Matches the position of the shop entry in TAB_DATA_ARRAY (wallpaper 0, community 1, shop 2,
     * user center 3), so reordering that array changes which tab this opens.
     */
    public static final int PAGE_SHOP_INDEX = 2;

    /**
     * Tab tags; only WALLPAPER, COMMUNITY, SHOP and USER_CENTER are given to tabs here.
     */
    public enum TabTag {
        SUBJECT("SUBJECT"),
        WALLPAPER("WALLPAPER"),
        COMMUNITY("COMMUNITY"),
        SHOP("SHOP"),
        USER_CENTER("USER_CENTER");

        private String name;

        TabTag(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

    }


    /**
     * Describes one tab: the fragment class to show, title and icon resources, the tag used to
     * find the tab, and whether the title text is hidden.
     */
    static class TabData {
        final Class<? extends Fragment> fragment;
        final int titleRes;
        final int iconRes;
        final String tag;
        final boolean justShowImg;

        public TabData(Class<? extends Fragment> fragment, int title, int icon, String tag) {
            this(fragment, title, icon, tag, false);
        }

        public TabData(Class<? extends Fragment> fragment, int title, int icon, String tag, boolean justShowImg) {
            this.fragment = fragment;
            this.titleRes = title;
            this.iconRes = icon;
            this.tag = tag;
            this.justShowImg = justShowImg;
        }
    }

    /**
     * Array order is the tab order, and tab indexes passed in EXTRA_DEFAULT_TAB_INDEX refer to
     * positions in this array.
     */
    private static final TabData[] TAB_DATA_ARRAY = {
            new TabData(WallpaperFragment.class, R.string.home_tab_title_wallpaper, R.drawable.home_tab_wallpaper, TabTag.WALLPAPER.getName()),
            new TabData(CommunityFragment.class, R.string.home_tab_title_community, R.drawable.home_tab_community, TabTag.COMMUNITY.getName(), false),
            new TabData(ShopFragment.class, R.string.home_tab_title_shop, R.drawable.home_tab_shop, TabTag.SHOP.getName()),
            new TabData(UserCenterFragment.class, R.string.home_tab_title_user_center, R.drawable.home_tab_user_center, TabTag.USER_CENTER.getName()),
    };


    private FragmentTabHost mTabHost;

    /**
     * Time in milliseconds of the last back press that showed the exit toast; starts at 0, so the
     * first press always shows the toast.
     */
    private long lastBackPressedTime;

    /**
     * Starts this screen with the task cleared and the given tab selected; the flag is ORed into
     * the intent's existing flags.
     */
    public static void startForLogout(Context context, int idx) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_DEFAULT_TAB_INDEX, idx);
        intent.putExtra(EXTRA_START_FOR_LOGOUT, true);
        context.startActivity(intent);
    }

    public static void start(Context context, int idx) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_DEFAULT_TAB_INDEX, idx);
        intent.putExtra(EXTRA_START_FOR_LOGOUT, false);
        context.startActivity(intent);
    }

    /**
     * Starts without extras, so handlerIntent leaves the tab host on its default tab.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first launch goes to the guide and finishes before setContentView, so nothing below
        // runs and mTabHost stays null.
        if (AppProfileManager.getInstance(this).isFirstLaunch(this)) {
            LaunchGuideActiivty.start(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // Must come before the permission step because handlerIntent selects a tab on mTabHost.
        initWidgets();
        // The runnable runs at once if all permissions are already granted, otherwise only after
        // the request reports them granted; on denial none of these steps run.
        onPermissionsRun(permistions, new Runnable() {
            @Override
            public void run() {
                handlerIntent(getIntent());
                checkUpdate();
                checkLocation();
                UserSessionManager.getInstance(MainActivity.this).syncUserInfo(null);
                AppProfileManager session = AppProfileManager.getInstance(getBaseActivity());
                if (session.isUserLogin()) {
                    // An empty registration ID means the push service has none yet, so the upload
                    // is skipped; the request is queued with no callback.
                    String pushID = JPushInterface.getRegistrationID(getBaseActivity());
                    if (!TextUtils.isEmpty(pushID)) {
                        API.updatePushId(session.getUserID(), JPushInterface.getRegistrationID(getBaseActivity())).enqueue(null);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to a running instance get the same push and tab handling as the first
        // one.
        handlerIntent(intent);
    }

    private void handlerIntent(Intent intent) {
        // Push handling is wrapped so any exception from it, such as from missing or malformed
        // data, only prints a stack trace and still lets the tab extra below be applied.
        boolean isFromPush = intent.getBooleanExtra(EXTRA_START_FROM_PUSH, false);
        Log.d("MainActvity", "start isFromPush:" + isFromPush);
        if (isFromPush) {
            try {
                handlerPushIntent(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (intent.hasExtra(EXTRA_DEFAULT_TAB_INDEX)) {
            mTabHost.setCurrentTab(intent.getIntExtra(EXTRA_DEFAULT_TAB_INDEX, 0));
        }
    }

    /**
     * Reads the push JSON, takes its "ExtraData" string as a JSON array and acts on the first
     * element only. Example: ExtraData "[{\"contentType\":2,\"contentId\":15}]" starts the article
     * detail screen for 15; contentType 1 opens goods detail, any other type does nothing. A
     * missing key makes getString throw JSONException, caught below.
     */
    private void handlerPushIntent(Intent intent) {
        String pushJson = intent.getStringExtra(EXTRA_PUSH_JSON_DATA);
        try {
            String json = new JSONObject(pushJson).getString("ExtraData");
            Log.d("MainActvity", "start ExtraData:"+json);
            if (json != null) {
                JSONArray extraArray = new JSONArray(json);
                if (extraArray != null && extraArray.length() > 0) {
                    JSONObject extra = extraArray.getJSONObject(0);
                    if (extra != null && extra.has("contentType") && extra.has("contentId")) {
                        int contentId = extra.getInt("contentId");
                        int contentType = extra.getInt("contentType");
                        Log.d("MainActvity", "start contentId:" + contentId + ",contentType:" + contentType);
                        switch (contentType) {
                            case 1:
                                GoodsDetailActivity.start(this, contentId);
                                break;
                            case 2:
                                ArticalDetailActivity.start(this, contentId);
                                break;
                        }
                    }
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one tab per TabData: the tag names the tab spec, a custom view is its indicator, and
     * the fragment class is added for the tab host to create.
     */
    private void initWidgets() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        mTabHost.setOnTabChangedListener(this);
        for (TabData td : TAB_DATA_ARRAY) {
            View item = createTabItemView(mTabHost, td);
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(td.tag).setIndicator(item);
            mTabHost.addTab(tabSpec, td.fragment, null);
            // The listener is attached after addTab, so clicks on the user-center indicator go
            // through the login check in userTabClickListener.
            if (TabTag.USER_CENTER.getName().equals(td.tag)) {
                item.setOnClickListener(userTabClickListener);
            }
        }
    }

    /**
     * One callback instance per activity; onPermissionsRun sets its activity and the runnable to
     * run after a grant.
     */
    private PermissionResultCallBackImlp mPermissionResultCallBackImlp = new PermissionResultCallBackImlp();

    /**
     * Runs the task now when every permission is held; otherwise stores it in the callback and
     * requests the whole list, and the task runs only from onPermissionGranted().
     */
    private void onPermissionsRun(String[] permistions, Runnable run) {
        mPermissionResultCallBackImlp.act = this;
        if (checkPermission(permistions)) {
            run.run();
        } else {
            mPermissionResultCallBackImlp.run = run;
            PermissionUtil.getInstance().request(MainActivity.this, permistions, mPermissionResultCallBackImlp);
        }
    }

    /**
     * Static so it holds no hidden outer reference; act and run must be set before a request is
     * made, since the dialogs and the deferred task read them.
     */
    private static class PermissionResultCallBackImlp implements PermissionUtil.PermissionResultCallBack {

        Activity act;
        Runnable run;

        @Override
        public void onPermissionGranted() {
            if (run != null) {
                run.run();
            }
        }

        @Override
        public void onPermissionGranted(String... permissions) {

        }

        /**
         * On denial the task is dropped and a dialog with the denied-permission title is shown.
         */
        @Override
        public void onPermissionDenied(String... permissions) {
            PermissionUtil.getInstance().showPermissionDeniedComstomDialog(act, R.string.permission_denied_tip_title);
        }

        /**
         * Shows a confirm dialog whose OK button requests the full permissions list again with
         * this same callback, so a later grant still runs the stored task.
         */
        @Override
        public void onRationalShow(String... permissions) {
            new AlertDialog.Builder(act)
                    .setMessage(R.string.permission_denied_confirm)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionUtil.getInstance().request(act, permistions, PermissionResultCallBackImlp.this);
                                }
                            }
                    )
                    .show();
        }
    }

    /**
     * Permissions requested together before startup work runs; SplashActivity requests the same
     * array.
     */
    public static final String[] permistions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Returns false at the first permission not granted; a null or empty list counts as all
     * granted.
     */
    private boolean checkPermission(String[] permistions) {
        if (permistions != null && permistions.length > 0) {
            for (String p : permistions) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }


    /**
     * Inflates the tab indicator with no parent, fills its icon and title, and hides the title
     * when justShowImg is set.
     */
    private View createTabItemView(ViewGroup parent, TabData data) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(data.iconRes);

        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(data.titleRes);

        if (data.justShowImg) {
            textView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onTabChanged(String tabId) {

    }

    private final View.OnClickListener userTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logged-in users switch to the tab directly; others are sent to login and the tab is
            // selected only when the result is LOGIN_RESULT_SUCCESS, so a cancelled login leaves
            // the current tab.
            if (AppProfileManager.getInstance(MainActivity.this).isUserLogin()) {
                mTabHost.setCurrentTabByTag(TabTag.USER_CENTER.getName());
            } else {
                UserSessionManager.getInstance(MainActivity.this).requestLogin(MainActivity.this, new UserSessionManager.LoginCallback() {
                    @Override
                    public void onLoginFinish(int result) {
                        if (result == UserSessionManager.LOGIN_RESULT_SUCCESS) {
                            mTabHost.setCurrentTabByTag(TabTag.USER_CENTER.getName());
                        }

                    }
                });
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 1000 ms. Example: a press at 5000 ms sets the time and
        // shows the toast; another at 5600 ms (600 ms later) finishes; one at 6200 ms (1200 ms
        // later) shows the toast again and resets the time.
        if (System.currentTimeMillis() - lastBackPressedTime > 1000) {
            lastBackPressedTime = System.currentTimeMillis();
            toast("再按一次退出绿茵荟");
        } else {
            //结束
            finish();
        }
    }

    /**
     * City offered in the switch dialog; the OK handler reads it from here.
     */
    private String mLastFoundLocation;


    /**
     * Reuses the location service unless it is null or recycled, starts it, and listens for one
     * fix.
     */
    private void checkLocation() {
        if (locationService == null || locationService.isRecyled()) {
            locationService = new LocationService(getBaseActivity());
        }
        locationService.start();
        locationService.registerListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(final BDLocation bdLocation) {
                // The listener removes itself and stops the service on the first fix, so each call
                // yields at most one city prompt.
                if (locationService != null) {
                    locationService.unregisterListener(this);
                    locationService.stop();
                }
                if (bdLocation != null) {
                    String newCity = bdLocation.getCity();
                    if (newCity != null) {
                        // Strips a trailing 市 so the name matches the stored form; for example a
                        // four-character name ending in 市 becomes its first three characters
                        // before the comparison.
                        if (newCity.endsWith("市")) {
                            newCity = newCity.substring(0, newCity.length() - 1);
                        }
                        String lastCity = UserProfileManager.getInstance(getBaseActivity()).getCurrentCity();
                        // The dialog appears only when the city differs from the stored one;
                        // cancel keeps the stored city, OK saves the new one and posts
                        // CurrentCityChangedEvent.
                        if (!newCity.equals(lastCity)) {
                            mLastFoundLocation = newCity;
                            new AlertDialog.Builder(getBaseActivity())
                                    .setTitle("系统检测到您当前的城市是" + newCity + ",是否要切换?")
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            UserProfileManager.getInstance(getBaseActivity()).setCurrentCity(mLastFoundLocation);
                                            CurrentCityChangedEvent.post(mLastFoundLocation);
                                        }
                                    })
                                    .show();

                        }
                    }
                }
            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        });
    }

    private LocationService locationService;

    /**
     * Set in onPause so onResume can tell a return from the background from the first resume after
     * onCreate, which already checked for updates.
     */
    private boolean isResumeOnPaused = false;


    @Override
    protected void onResume() {
        super.onResume();
        // The update check reruns only on a return after a pause, and only while
        // ignoreVersionCheck is false.
        if (isResumeOnPaused) {
            isResumeOnPaused = false;
            if (!ignoreVersionCheck) {
                checkUpdate();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumeOnPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A lookup still waiting for its first fix is stopped; its listener holds this activity.
        if (locationService != null) {
            locationService.recycle();
        }
    }

    //检测app更新

    private boolean ignoreVersionCheck = false;

    private final CheckClientUpdateHelper.ClientUpdateCheckCallback mClientUpdateCheckCallback = new CheckClientUpdateHelper.ClientUpdateCheckCallback() {
        @Override
        public void onClientUpateCheckData(ClientVersionCheckInfo data) {
            if (data != null) {
                // Flag 1 opens the upgrade screen and turns off the resume-time checks; flag 2
                // opens it but keeps them on, so it can appear again on each return; other flags
                // and null data do nothing.
                switch (data.getFlag()) {
                    case 1:
                        ignoreVersionCheck = true;
                        AppUpgradeConfirmActivity.start(MainActivity.this,data);
                        break;
                    case 2:
                        AppUpgradeConfirmActivity.start(MainActivity.this,data);
                        break;
                }
            }

        }
    };

    private void checkUpdate() {
        CheckClientUpdateHelper.postVersionCheck(this,mClientUpdateCheckCallback);
    }

}
