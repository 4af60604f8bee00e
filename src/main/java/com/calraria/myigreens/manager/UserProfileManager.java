/*
 * Caches the signed-in user's profile fields in a per-user preferences file named from a fixed
 * prefix plus the user ID. getInstance reads the current ID from AppProfileManager and, when it
 * differs from the cached one, rebinds the single instance to that user's file through
 * onUserChanged. Every getter and setter reads or writes one key in the currently bound
 * SafeSharedPreferences, and setUser copies a whole UserDetailInfo in one pass. Both rebinding
 * paths take the class lock, so an ID check and a file swap cannot interleave.
 */
package com.calraria.myigreens.manager;

import android.content.Context;

import com.calraria.myigreens.common.SafeSharedPreferences;
import com.calraria.myigreens.common.UserChangeable;
import com.calraria.myigreens.model.ImageUrl;
import com.calraria.myigreens.model.user.UserDetailInfo;
import com.calraria.myigreens.utils.StringUtils;

/**
 * 当前用户缓存信息（必须有用户登录才能使用 用户退出后不要使用）
 */
public class UserProfileManager implements UserChangeable {

    /**
     * Combined with the user ID to form the file name, e.g. user 42 is stored in "_U_P_42".
     */
    private static final String FILE_NAME_PREFIX = "_U_P_";
    private static UserProfileManager instance = null;
    /**
     * Replaced on every user switch, so callers must not hold on to it; all accessors go through
     * this field and always hit the file of the currently bound user.
     */
    private SafeSharedPreferences spw;
    /**
     * Boxed because it is compared with equals in getInstance; getInstance never stores null here,
     * since a missing ID becomes Long.MIN_VALUE.
     */
    private Long loginUID;
    private Context mApplication;
    public static final String KEY_HEAD_URL_NROMAL = "KEY_HEAD_URL_NROMAL";
    public static final String KEY_HEAD_URL_SMALL = "KEY_HEAD_URL_SMALL";
    public static final String KEY_NICKNAME = "KEY_NICKNAME";
    public static final String KEY_SIGNATURE = "KEY_SIGNATURE";
    public static final String KEY_GENDER = "KEY_GENDER";
    public static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
    public static final String KEY_PROVINCE = "KEY_PROVINCE";
    public static final String KEY_CITY = "KEY_CITY";
    public static final String KEY_REGION = "KEY_REGION";//区域
    public static final String KEY_JOB = "KEY_JOB";//行业
    public static final String KEY_RELEASE_COUNT = "KEY_RELEASE_COUNT";//发布数
    public static final String KEY_SUBSCRIBE_COUNT = "KEY_SUBSCRIBE_COUNT";//订阅数
    public static final String KEY_BYSUBSCRIBE_COUNT = "KEY_BYSUBSCRIBE_COUNT";//被订阅数
    public static final String KEY_GOODS_COUNT = "KEY_GOODS_COUNT";//商品数
    public static final String KEY_MESSAGE_COUNT = "KEY_MESSAGE_COUNT";//消息数量
    public static final String KEY_INTEGRAL = "KEY_INTEGRAL";//积分
    public static final String KEY_AUTHENTICATION_STATUS = "KEY_AUTHENTICATION_STATUS";//认证类型
    public static final String KEY_QQ_STATUS = "KEY_QQ_STATUS";
    public static final String KEY_WECHAT_STATUS = "KEY_WECHAT_STATUS";
    public static final String KEY_WEIBO_STATUS = "KEY_WEIBO_STATUS";
    public static final String KEY_PUSH_STATUS = "KEY_PUSH_STATUS";
    public static final String KEY_MOBILE = "KEY_MOBILE";
    public static final String KEY_LEVEL= "KEY_LEVEL";
    public static final String KEY_USER_CURRENT_CITY="KEY_USER_CURRENT_CITY";//用户选择的当前城市
    public static final String KEY_USER_USE_CITY_HISTORY="KEY_USER_USE_CITY_HISTORY";//用户选择过的城市
    /**
     * Holds the same class lock as getInstance so a rebind cannot run in the middle of
     * getInstance's ID comparison.
     */
    @Override
    public void onUserChanged(Context cotnext, Long newAccountID) {
        synchronized (UserProfileManager.class) {
            initWidtUser(spw, cotnext, newAccountID);
        }
    }

    /**
     * Creates the instance on first use, and on later calls rebinds it whenever the ID in
     * AppProfileManager has changed since the last call, so callers always get an object bound to
     * the current user.
     */
    public static UserProfileManager getInstance(Context context) {

        synchronized (UserProfileManager.class) {
            Long uid = AppProfileManager.getInstance(context).getUserID();
            if (uid == null) {
                // Logged-out state gets its own file, "_U_P_-9223372036854775808", kept apart from
                // every real user's data.
                uid = Long.MIN_VALUE;
            }
            if (instance == null) {
                instance = new UserProfileManager(context, uid);
            } else {
                // Long.equals compares values, so the same ID in two different boxes does not
                // trigger a needless rebind.
                if (!uid.equals(instance.loginUID)) {
                    instance.onUserChanged(context, uid);
                }
            }
            return instance;

        }
    }

    private UserProfileManager(Context context, Long uid) {
        loginUID = uid;
        // Keeps the application context rather than the caller's so no Activity is held by the
        // singleton.
        mApplication = context.getApplicationContext();
        initWidtUser(null, context, uid);
    }

    /**
     * Sets the ID before building the file name, because the name is derived from loginUID; the
     * previous store is handed to the new one, and the constructor passes null as there is none
     * yet.
     */
    private void initWidtUser(SafeSharedPreferences old, Context context, Long uid) {
        loginUID = uid;
        String file = FILE_NAME_PREFIX + loginUID;
        spw = new SafeSharedPreferences(old, context.getApplicationContext(), file);
    }

    /**
     * A null user leaves every stored value untouched; otherwise every listed key is overwritten,
     * including with null or zero values from the user object.
     */
    public void setUser(UserDetailInfo user) {
        if (user == null) {
            return;
        }
        setHeadUrl(user.getHeadUrl());
        setNickName(user.getNickName());
        setSignature(user.getSignature());
        setGender(user.getGender());
        setBirthday(user.getBirthday());
        setProvince(user.getProvince());
        setCity(user.getCity());
        setRegion(user.getRegion());
        setJob(user.getJob());
        setReleaseCount(user.getReleaseCount());
        setSubscribeCount(user.getSubscribeCount());
        setBySubscribeCount(user.getBySubscribeCount());
        setGoodsCount(user.getGoodsCount());
        setMessageCount(user.getMessageCount());
        setIntegral(user.getIntegral());
        setAuthenticationStatus(user.getAuthenticationStatus());
        setQqStatus(user.isQqStatus());
        setWechatStatus(user.isWechatStatus());
        setWeiboStatus(user.isWeiboStatus());
        setPushStatus(user.getPushStatus());
        setMobile(user.getMobile());
        setLevel(user.getLevel());

    }

    /**
     * Clears only the file of the currently bound user; files of other IDs are not touched.
     */
    public void exitUser() {
        spw.clear();
    }

    /**
     * Unboxes loginUID; after a logged-out getInstance this returns Long.MIN_VALUE rather than a
     * real ID.
     */
    public long getUserId() {
        return loginUID;
    }

    public String getHeadUrlNromal() {
        return spw.getString(KEY_HEAD_URL_NROMAL);
    }

    public void setHeadUrlNormal(String headUrl) {
        spw.putString(KEY_HEAD_URL_NROMAL, headUrl);
    }

    public String getHeadUrlSmall() {
        return spw.getString(KEY_HEAD_URL_SMALL);
    }

    public void setHeadUrlSmall(String headUrl) {
        spw.putString(KEY_HEAD_URL_SMALL, headUrl);
    }

    /**
     * A null ImageUrl writes null to both size keys, so a stale avatar from an earlier save does
     * not survive.
     */
    public void setHeadUrl(ImageUrl url) {
        if (url == null) {
            setHeadUrlNormal(null);
            setHeadUrlSmall(null);
        } else {
            setHeadUrlNormal(url.getNormalUrl());
            setHeadUrlSmall(url.getSmallUrl());
        }
    }

    public String getNickName() {
        return spw.getString(KEY_NICKNAME);
    }

    public void setNickName(String nickName) {
        spw.putString(KEY_NICKNAME, nickName);
    }

    public String getSignature() {
        return spw.getString(KEY_SIGNATURE);
    }

    public void setSignature(String signature) {
        spw.putString(KEY_SIGNATURE, signature);
    }



    /**
     * Unset int keys read as 0 here and in every counter getter below; unset booleans read as
     * false.
     */
    public int getGender() {
        return spw.getInt(KEY_GENDER, 0);
    }

    public void setGender(int gender) {
        spw.putInt(KEY_GENDER, gender);
    }

    public String getBirthday() {
        return spw.getString(KEY_BIRTHDAY);
    }

    public void setBirthday(String birthday) {
        spw.putString(KEY_BIRTHDAY, birthday);
    }

    public String getProvince() {
        return spw.getString(KEY_PROVINCE);
    }

    public void setProvince(String province) {
        spw.putString(KEY_PROVINCE, province);
    }

    public String getCity() {
        return spw.getString(KEY_CITY);
    }

    public void setCity(String city) {
        spw.putString(KEY_CITY, city);
    }

    /**
     * 当前选择的城市
     *
     * @return
     */
    public String getCurrentCity() {
        return spw.getString(KEY_USER_CURRENT_CITY);
    }

    /**
     * 当前选择的城市
     *
     * @param city
     */
    public void setCurrentCity(String city) {
        spw.putString(KEY_USER_CURRENT_CITY, city);
    }

    /**
     * 获取用城市记录
     * @return
     */
    public String[] getSelectCityHistory() {
        String str = spw.getString(KEY_USER_USE_CITY_HISTORY);
        if(str!=null&&str.length()>0){
            return str.split(",");
        }
        return null;
    }

    /**
     * 设置城市记录
     * @param city
     */
    public void setSelectCityHistory(String[] city) {
        String str = StringUtils.linkStringArray(",", false, city);
        spw.putString(KEY_USER_USE_CITY_HISTORY, str);
    }


    public String getRegion() {
        return spw.getString(KEY_REGION);
    }

    public void setRegion(String region) {
        spw.putString(KEY_REGION, region);
    }

    public String getJob() {
        return spw.getString(KEY_JOB);
    }

    public void setJob(String job) {
        spw.putString(KEY_JOB, job);
    }

    public int getReleaseCount() {
        return spw.getInt(KEY_RELEASE_COUNT, 0);
    }

    public void setReleaseCount(int releaseCount) {
        spw.putInt(KEY_RELEASE_COUNT, releaseCount);
    }

    public int getSubscribeCount() {
        return spw.getInt(KEY_SUBSCRIBE_COUNT, 0);
    }

    public void setSubscribeCount(int subscribeCount) {
        spw.putInt(KEY_SUBSCRIBE_COUNT, subscribeCount);
    }

    public int getBySubscribeCount() {
        return spw.getInt(KEY_BYSUBSCRIBE_COUNT, 0);
    }

    public void setBySubscribeCount(int bySubscribeCount) {
        spw.putInt(KEY_BYSUBSCRIBE_COUNT, bySubscribeCount);
    }

    public int getGoodsCount() {
        return spw.getInt(KEY_GOODS_COUNT, 0);
    }

    public void setGoodsCount(int goodsCount) {
        spw.putInt(KEY_GOODS_COUNT, goodsCount);
    }

    public int getMessageCount() {
        return spw.getInt(KEY_MESSAGE_COUNT, 0);
    }

    public void setMessageCount(int messageCount) {
        spw.putInt(KEY_MESSAGE_COUNT, messageCount);
    }

    public int getIntegral() {
        return spw.getInt(KEY_INTEGRAL, 0);
    }

    public void setIntegral(int integral) {
        spw.putInt(KEY_INTEGRAL, integral);
    }

    public String getAuthenticationStatus() {
        return spw.getString(KEY_AUTHENTICATION_STATUS);
    }

    public void setAuthenticationStatus(String authenticationStatus) {
        spw.putString(KEY_AUTHENTICATION_STATUS, authenticationStatus);
    }

    public boolean isQQStatus() {
        return spw.getBoolean(KEY_QQ_STATUS, false);
    }

    public void setQqStatus(boolean qqStatus) {
        spw.putBoolean(KEY_QQ_STATUS, qqStatus);
    }

    public boolean isWechatStatus() {
        return spw.getBoolean(KEY_WECHAT_STATUS, false);
    }

    public void setWechatStatus(boolean wechatStatus) {
        spw.putBoolean(KEY_WECHAT_STATUS, wechatStatus);
    }

    public boolean isWeiboStatus() {
        return spw.getBoolean(KEY_WEIBO_STATUS, false);
    }

    public void setWeiboStatus(boolean weiboStatus) {
        spw.putBoolean(KEY_WEIBO_STATUS, weiboStatus);
    }
    public boolean isPushStatus() {
        return spw.getBoolean(KEY_PUSH_STATUS, false);
    }

    public void setPushStatus(boolean pushStatus) {
        spw.putBoolean(KEY_PUSH_STATUS, pushStatus);
    }

    public String getMobile() {
        return spw.getString(KEY_MOBILE);
    }

    public void setMobile(String mobile) {
        spw.putString(KEY_MOBILE, mobile);
    }

    public int getLevel() {
        return spw.getInt(KEY_LEVEL, 0);
    }

    public void setLevel(int level) {
        spw.putInt(KEY_LEVEL, level);
    }

    /**
     * Registers on the store bound right now; the watcher goes to whichever SafeSharedPreferences
     * is current at call time.
     */
    public void registerProfileWathor(SafeSharedPreferences.ProfileWathor w) {
        spw.registerProfileWathor(w);
    }

    public void unregisterProfileWathor(SafeSharedPreferences.ProfileWathor w) {
        spw.unregisterProfileWathor(w);
    }


}
