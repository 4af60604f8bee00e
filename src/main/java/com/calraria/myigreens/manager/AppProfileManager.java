/*
 * Stores the signed-in user's session and assorted app settings as key/value pairs in one
 * preferences file, reached through a lazily built process-wide instance. Most methods are thin
 * getter/setter pairs over fixed string keys on the SafeSharedPreferences wrapper. Login state
 * gates getUserID, and setting login state also stamps the login time. Version-check info and the
 * downloaded update file are keyed with the app's version code as a suffix, and so are
 * first-launch flags, so an installed upgrade starts without those values. Watchers registered
 * here are handed straight to the wrapper.
 */
package com.calraria.myigreens.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calraria.myigreens.common.SafeSharedPreferences;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.model.ClientVersionCheckInfo;
import com.calraria.myigreens.utils.AppUtil;

public class AppProfileManager {

    /**
     * Name of the single preferences file that backs every key in this class.
     */
    private final static String SHARED_PREFERENCE_FILE = "_app_profile";

    public static final String USER_LOGIN_ACCOUNT = "login_account";

    public static final String USER_IS_LOGIN = "isLogin";

    public static final String USER_GID = "user_gid";

    public static final String USER_TOKEN = "user_token";

    private SafeSharedPreferences settings;

    private static AppProfileManager instance;

    /**
     * Static, yet assigned in the constructor; because the instance is built once, it holds the
     * package version code read at the first getInstance and suffixes the version-scoped keys.
     */
    private static int appVersionCode;

    private static final String USER_GESTURE_PWD = "user_gesture_pwd";

    private static final String PASSWORD = "password";

    private static final String LOGIN_TIME = "login_time";

    private static final String _APP_NEW_VERSION_INFO = "app_new_version_info";

    private static final String _NEW_VERSION_LOCAL_FILE = "new_version_local_file";

    /**
     * The class lock makes creation happen once; only the first caller's context is used, and
     * later contexts are ignored.
     */
    public static AppProfileManager getInstance(Context context) {
        synchronized (AppProfileManager.class) {
            if (instance == null) {
                instance = new AppProfileManager(context);
            }
            return instance;
        }
    }

    private AppProfileManager(Context context) {
        // Read before the preferences are opened, because the version-check and new-version file
        // keys depend on this value.
        appVersionCode = AppUtil.getVersionCodeOfContextPackage(context);
        settings = new SafeSharedPreferences(context, SHARED_PREFERENCE_FILE);
    }

    /**
     * 如果用户未登录或者未保存用户ID时返回null
     */
    public Long getUserID() {
        // Returns null when logged out even if an id is stored; contains is checked first, so the
        // -1 default is only a fallback.
        return isUserLogin() && settings.contains(USER_GID) ? Long.valueOf(settings.getLong(USER_GID,
                -1L)) : null;
    }

    public String getPushAccount() {
        // getUserID returns a boxed Long, so String.valueOf(Object) is chosen and a missing id
        // becomes the text "null".
        return String.valueOf(getUserID());
    }

    public void setUserID(long gid) {
        settings.putLong(USER_GID, gid);
    }

    public void setUserLoginTime(long time) {
        settings.putLong(LOGIN_TIME, time);
    }

    public long getUserLoginTime() {
        // With no stored time the current clock is returned, so an unset login time reads as just
        // now.
        return settings.getLong(LOGIN_TIME, System.currentTimeMillis());
    }

    public void setUserGesturePwd(String pwd) {
        settings.putString(USER_GESTURE_PWD, pwd);
    }

    public String getUserGesturePwd() {
        return settings.getString(USER_GESTURE_PWD, null);
    }

    public String getUserLoginAccount(String defValue) {
        return settings.getString(USER_LOGIN_ACCOUNT, defValue);
    }

    public void setUserLoginAccount(String account) {
        settings.putString(USER_LOGIN_ACCOUNT, account);
    }

    public String getUserPassword() {
        return settings.getString(PASSWORD, "");
    }

    public void setUserPassword(String password) {
        settings.putString(PASSWORD, password);
    }

    public String getUserToken() {
        return settings.getString(USER_TOKEN, "");
    }

    public void setUserToken(String userToken) {
        settings.putString(USER_TOKEN, userToken);
    }

    public void setUserIsLogin(boolean isLogin) {
        settings.putBoolean(USER_IS_LOGIN, isLogin);
        // Runs on logout too, so the login time records the last change of login state.
        setUserLoginTime(System.currentTimeMillis());
    }

    public boolean isUserLogin() {
        return settings.getBoolean(USER_IS_LOGIN, false);
    }

    public void setNewVersionInfo(ClientVersionCheckInfo info) {
        try {
            String json = Json.toJson(info);
            // Key example: version code 12 gives "app_new_version_info12". If serializing throws,
            // nothing is written and any earlier value stays.
            settings.putString(_APP_NEW_VERSION_INFO + appVersionCode, json);
        } catch (Exception e) {
            // do nothing
        }
    }

    public ClientVersionCheckInfo getNewVersionInfo() {
        String json = settings.getString(_APP_NEW_VERSION_INFO + appVersionCode, null);
        // Null is returned when nothing is stored for this version, when the text is empty, or
        // when parsing throws.
        if (json != null && json.length() > 0) {
            ClientVersionCheckInfo info = null;
            try {
                info = Json.parse(json, ClientVersionCheckInfo.class);
            } catch (Exception e) {
                // do nothing
            }

            return info;
        }
        return null;
    }

    /**
     * Reads the version code from PackageManager on each call instead of using the cached field;
     * version 12 gives "is_first_launch_v12", and if the package is not found the key is
     * "is_first_launch_v0".
     */
    private String getFirstLaunchKey(Context context) {
        int version = 0;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return FIRST_LAUNCH_KEY_PREFIX + version;
    }

    private static final String FIRST_LAUNCH_KEY_PREFIX = "is_first_launch_v";

    public boolean isFirstLaunch(Context context) {
        // Defaults to true, so a fresh install or any new version code counts as a first launch
        // until setFirstLaunch stores false.
        return settings.getBoolean(getFirstLaunchKey(context), true);
    }

    public void setFirstLaunch(Context context, boolean isfirstlaunch) {
        settings.putBoolean(getFirstLaunchKey(context), isfirstlaunch);
    }

    /*
     * ---------------------------------- 启动广告 开始----------
     * ------------------------
     */
    private static final String COVER_IMG_URL = "cover_img_url";

    private static final String COVER_TARGET_URL = "cover_target_url";

    private static final String COVER_SHOW_TIME = "cover_show_time";

    private static final String COVER_SKIPABLE = "cover_skipable";

    private static final String COVER_LINK_OPEN_TYPE = "cover_link_open_type";

    /**
     * The launch-cover keys carry no version suffix, so these settings survive an upgrade.
     */
    public String getCoverImg() {
        return settings.getString(COVER_IMG_URL, "");
    }

    public void setCoverImg(String url) {
        settings.putString(COVER_IMG_URL, url);
    }

    public String getCoverTargetUrl() {
        return settings.getString(COVER_TARGET_URL, "");
    }

    public void setCoverTargetUrl(String url) {
        settings.putString(COVER_TARGET_URL, url);
    }

    public int getCoverShowSeconds(int defValue) {
        return settings.getInt(COVER_SHOW_TIME, defValue);
    }

    public void setCoverShowSeconds(int seconds) {
        settings.putInt(COVER_SHOW_TIME, seconds);
    }

    public boolean isCoverSkipable(boolean defValue) {
        return settings.getBoolean(COVER_SKIPABLE, defValue);
    }

    public void setCoverSkipable(boolean skipable) {
        settings.putBoolean(COVER_SKIPABLE, skipable);
    }

    public int getCoverLinkOpenType(int defValue) {
        return settings.getInt(COVER_LINK_OPEN_TYPE, defValue);
    }

    public void setCoverLinkOpenType(int type) {
        settings.putInt(COVER_LINK_OPEN_TYPE, type);
    }

    /*
     * ---------------------------------- 启动广告 结束----------
     * ------------------------
     */

    /*
     * ---------------------------------- 新版本信息 开始----------
     * ------------------------
     */

    public void setNewVersionLocalFile(String apkFile) {
        // Keyed per version code like the version-check info; the getter returns an empty string
        // when nothing is stored for this version.
        settings.putString(_NEW_VERSION_LOCAL_FILE + appVersionCode, apkFile);
    }

    public String getNewVersionLocalFile() {
        return settings.getString(_NEW_VERSION_LOCAL_FILE + appVersionCode, "");
    }

    /*
     * ---------------------------------- 新版本信息 结束----------
     * ------------------------
     */

    /*
     * ---------------------------------- 监听器 开始----------
     * ------------------------
     */
    public void registerProfileWathor(SafeSharedPreferences.ProfileWathor w) {
        // Forwards to the preferences wrapper; when the watcher fires is decided there.
        settings.registerProfileWathor(w);
    }

    public void unregisterProfileWathor(SafeSharedPreferences.ProfileWathor w) {
        settings.unregisterProfileWathor(w);
    }
}
