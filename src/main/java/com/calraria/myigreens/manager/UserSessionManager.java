/*
 * Tracks whether a user is logged in and the session token, persisting both in a private
 * preferences file and pushing the token to API whenever they are loaded. requestLogin either
 * reports success at once or queues the callback and opens LoginActivity, whose instance is
 * followed through Application lifecycle callbacks. The login screen's result arrives in
 * onLoginFinish and is reposted to a main-looper Handler, which on success updates
 * AppProfileManager and UserProfileManager, saves the session, and then calls and clears every
 * queued callback. syncUserInfo separately fetches the member's details from API and writes them
 * into the user's profile.
 */
package com.calraria.myigreens.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calraria.myigreens.common.Logger;
import com.calraria.myigreens.common.SimpleActivityLifecycleCallbacks;
import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.user.UserDetailJsonResult;
import com.calraria.myigreens.model.user.UserDetailInfo;
import com.calraria.myigreens.ui.user.LoginActivity;

import java.io.IOException;
import java.util.HashSet;

/**
 * User Session Management (用户会话管理)
 * 登录注销 退出
 */
public class UserSessionManager {
    public static String EXTRA_LOGIN_RESULT = "login_result";
    public static String EXTRA_LOGIN_ACCOUNT = "login_account";
    /**
     * Result codes passed to LoginCallback; a null LoginResult is reported as LOGIN_RESULT_FAILED.
     */
    public static final int LOGIN_RESULT_FAILED = -1;
    public static final int LOGIN_RESULT_SUCCESS = 1;
    public static final int LOGIN_RESULT_CACNLED = -2;
    private static UserSessionManager instance = null;//单例对象
    private static final String TAG = "UserSessionManager";
    private static final String SAVE_FILE_NAME = "_user_sm";
    private static final String KEY_USER_ENTITY_JSON = "user_entity_json";
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_IS_LOGIN = "is_login";
    /**
     * Message type used to move login results onto the main thread.
     */
    private static final int MSG_LOGIN_RESULT = 10086;

    /**
     * Sent to API.updateToken each time it is loaded, so requests use whatever token is persisted.
     */
    private String mToken;//登录TOKEN 用于接口验证
    private Application mApplication;
    /**
     * In-memory flag read by isLogin; it only changes through logout, a successful login, or a
     * reload from preferences.
     */
    private boolean mLogined;
    /**
     * Set when a LoginActivity is created and cleared when it is destroyed, finished by
     * requestLogin, or a result arrives.
     */
    private LoginActivity mLoginActivity;

    private final SimpleActivityLifecycleCallbacks simpleActivityLifecycleCallbacks = new SimpleActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Exact class comparison, so subclasses of LoginActivity are not tracked.
            if (activity.getClass() == LoginActivity.class) {
                mLoginActivity = (LoginActivity) activity;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only the tracked screen: an older one may be destroyed after the new one is created.
            if (activity == mLoginActivity) {
                mLoginActivity = null;
            }
        }
    };


    /**
     * The instance is built with the application context, so the Activity passed first is not
     * retained.
     */
    public static UserSessionManager getInstance(Context context) {

        synchronized (UserSessionManager.class) {
            if (instance == null) {
                instance = new UserSessionManager(context);
            }
            return instance;
        }
    }

    /**
     * 登录成功回调（每次回调后将被擦除）
     */
    private final HashSet<LoginCallback> loginCallbackList = new HashSet<>();


    private UserSessionManager(Context context) {
        // Lifecycle callbacks can only be registered on the Application, hence the cast.
        mApplication = (Application) context.getApplicationContext();
        mApplication.registerActivityLifecycleCallbacks(simpleActivityLifecycleCallbacks);
        loadUserInfo();
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            if (mApplication != null) {
                mApplication.unregisterActivityLifecycleCallbacks(simpleActivityLifecycleCallbacks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将用户token /登录状态 存储到sp
     */
    public void saveUserInfo() {
        SharedPreferences sp = mApplication.getSharedPreferences(SAVE_FILE_NAME, Context.MODE_PRIVATE);
        sp.edit()
                .putString(KEY_TOKEN, mToken)
                .putBoolean(KEY_IS_LOGIN, mLogined)
                .apply();
        loadUserInfo();
    }

    /**
     * 将本地 存储的用户token loginProfile 加载
     */
    private void loadUserInfo() {
        // With no saved data the token is null and the flag false, and that null token is still
        // passed to API.
        SharedPreferences sp = mApplication.getSharedPreferences(SAVE_FILE_NAME, Context.MODE_PRIVATE);
        mToken = sp.getString(KEY_TOKEN, null);
        API.updateToken(mToken);
        mLogined = sp.getBoolean(KEY_IS_LOGIN, false);
    }


    /**
     * 登出清数据
     */
    public void logout() {
        mLogined = false;
        mToken = null;
        saveUserInfo();
        AppProfileManager.getInstance(mApplication).setUserGesturePwd(null);
        AppProfileManager.getInstance(mApplication).setUserIsLogin(false);
        UserProfileManager.getInstance(mApplication).exitUser();

    }

    /**
     * Writes only the stored flag, synchronously with commit; mLogined and isLogin stay unchanged
     * until loadUserInfo next runs.
     */
    public void setLogin(boolean islogin) {
        SharedPreferences sp = mApplication.getSharedPreferences(SAVE_FILE_NAME, Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean(KEY_IS_LOGIN, islogin)
                .commit();
    }

    /**
     * 是否已经登录
     *
     * @return
     */
    public boolean isLogin() {
        return mLogined;
    }

    /**
     * 请求登录（超时自动进行重新登录）
     */

    public void requestLogin(Activity holder, LoginCallback c) {
        requestLogin(holder, c, false);
    }

    /**
     * 请求登录（超时自动进行重新登录）
     *
     * @param c 监听回调
     */
    public void requestLogin(Activity holder, LoginCallback c, boolean clearTaskHistory) {

        synchronized (this) {
            // Already logged in: the callback runs synchronously on the calling thread and is
            // never queued.
            if (mLogined) {
                if (c != null) {
                    c.onLoginFinish(LOGIN_RESULT_SUCCESS);
                }
                return;
            }
            if (c != null) {
                loginCallbackList.add(c);
            }
            //登录页面正在显示（登录超时需要重新登录）
            if (mLoginActivity != null) {
                try {
                    mLoginActivity.finish();
                } catch (Exception ignored) {

                }
                mLoginActivity = null;
            }
            Intent intent = new Intent(mApplication, LoginActivity.class);
            if (clearTaskHistory) {
                // NEW_TASK with CLEAR_TASK removes every other activity in the task, leaving the
                // login screen alone.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            holder.startActivity(intent);


        }
    }

    /**
     * 引导用户进入登录页面
     */
    public static void login(Activity holder, LoginCallback c) {
        getInstance(holder).requestLogin(holder, c);
    }

    /**
     * 检查是否需要登录（如果需要则跳转到登陆页面）
     *
     * @param holder 启动上下文（如果非登录状态下直接登录）
     * @return 是否进行了发送登录请求
     */
    public static boolean checkIfNeedLogin(Activity holder) {
        return checkIfNeedLogin(holder, null);
    }

    /**
     * 检查是否需要登录（如果需要则跳转到登陆页面）
     *
     * @param holder 启动上下文
     * @param c      登录回调
     * @return 是否处于准备登录状态
     */
    public static boolean checkIfNeedLogin(Activity holder, LoginCallback c) {
        UserSessionManager m = getInstance(holder);
        if (m.isLogin()) {
            return false;
        }
        m.requestLogin(holder, c);
        return true;
    }


    /**
     * 登录结果通知（不可由外部调用）
     */
    public void onLoginFinish(LoginResult result) {

        mLoginActivity = null;
        Message msg = handler.obtainMessage(MSG_LOGIN_RESULT);
        msg.obj = result;
        msg.sendToTarget();

    }

    private void innerHandlerLoginResult(LoginResult result) {
        synchronized (this) {
            // Only a success result changes state; failed, cancelled and any other code still
            // reach every queued callback, which is then cleared.
            int loginResult = result == null ? LOGIN_RESULT_FAILED : result.getLoginResultCode();
            switch (loginResult) {
                case LOGIN_RESULT_SUCCESS://登录成功
                    applyLoginResult(result);
                    break;
                //登录失败
                case LOGIN_RESULT_FAILED:
                    break;
                case LOGIN_RESULT_CACNLED:
                    break;
            }
            notifyLoginCallback(loginResult, true);
        }
    }

    /**
     * Stores the user ID in AppProfileManager before asking UserProfileManager for its instance,
     * so getInstance already sees the new ID, and onUserChanged binds the profile file to that uid
     * before setUser writes into it.
     */
    private void applyLoginResult(LoginResult result) {
        //设置用户token 信息
        mLogined = true;
        mToken = result.getToken();
        //设置用户登录时间
        AppProfileManager app = AppProfileManager.getInstance(mApplication);
        app.setUserIsLogin(true);
        app.setUserLoginAccount(result.getLoginAccount());
        app.setUserLoginTime(System.currentTimeMillis());
        // A null or empty token does not overwrite the token stored in AppProfileManager.
        if (mToken != null && mToken.length() > 0) {
            app.setUserToken(mToken);
        }
        // A failure while storing the password is logged and ignored so the rest of the login
        // still completes.
        try {
            app.setUserPassword(result.getPwdEncoded());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置用户ID
        app.setUserID(result.getUid());
        UserProfileManager sp = UserProfileManager.getInstance(mApplication);
        sp.onUserChanged(mApplication, result.getUid());
        sp.setUser(result.getUserInfo());
        Logger.d(TAG, "new user profile getuser:" + sp.getUserId());

        //保存用户TOKEN 登录状态
        saveUserInfo();

    }


    /**
     * 同步用户个人信息
     *
     * @param c 同步回调
     */

    public void syncUserInfo(SyncUserInfoCallback c) {
        // When logged out the callback gets (false, null) synchronously and no request is made.
        if (isLogin()) {
            API.getMemberHome(AppProfileManager.getInstance(mApplication).getUserID()).enqueue(new UserInfoResultCallback(c));
        } else {
            if (c != null) {
                c.onUserInfoSyncResult(false, null);
            }
        }
    }

    /**
     * 更新用户信息
     *
     * @param user
     */
    private void updateUserInfo(UserDetailInfo user) {
        // Rebinds the profile store to the returned member's ID before writing, so the data lands
        // in that member's file.
        UserProfileManager sp = UserProfileManager.getInstance(mApplication);
        sp.onUserChanged(mApplication, user.getMemberId());
        sp.setUser(user);
        Logger.d(TAG, "updateUserInfo:" + sp.getUserId());
    }

    /**
     * 通知所有登录回调
     *
     * @param loginResult 登录结果
     * @param clear       回调后是否清除
     */
    private void notifyLoginCallback(int loginResult, boolean clear) {
        // HashSet iteration gives no fixed order of calls between callbacks.
        for (LoginCallback lc : loginCallbackList) {
            lc.onLoginFinish(loginResult);
        }
        if (clear) {
            loginCallbackList.clear();
        }
    }

    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_RESULT:
                    LoginResult result = null;
                    // Any other payload is treated as null and so reported as a failed login.
                    if (msg.obj instanceof LoginResult) {
                        result = (LoginResult) msg.obj;
                    }
                    innerHandlerLoginResult(result);
                    break;
            }
            return true;
        }
    };
    /**
     * Field initialisers run in textual order, so handlerCallback is already set when this Handler
     * is built; declaring the Handler above it would pass null.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), handlerCallback);


    /**
     * 登录结果回调类
     */
    public static interface LoginCallback {

        /**
         * Receives one of the LOGIN_RESULT codes.
         */
        public void onLoginFinish(int loginResult);
    }

    /**
     * 用户登录结果数据
     */
    public static class LoginResult {
        private int loginResultCode;
        private String token;
        /**
         * A primitive, so an unset uid is 0 when the result is applied.
         */
        private long uid;//用户ID
        private UserDetailInfo userInfo;
        private String pwdEncoded;
        private String loginAccount;

        public int getLoginResultCode() {
            return loginResultCode;
        }

        public void setLoginResultCode(int loginResultCode) {
            this.loginResultCode = loginResultCode;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public UserDetailInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserDetailInfo userInfo) {
            this.userInfo = userInfo;
        }


        public String getPwdEncoded() {
            return pwdEncoded;
        }

        public void setPwdEncoded(String pwdEncoded) {
            this.pwdEncoded = pwdEncoded;
        }

        public String getLoginAccount() {
            return loginAccount;
        }

        public void setLoginAccount(String loginAccount) {
            this.loginAccount = loginAccount;
        }
    }

    /**
     * 更新用户信息时的 回调接口
     */
    public static interface SyncUserInfoCallback {
        public void onUserInfoSyncResult(boolean success, UserDetailInfo user);
    }

    /**
     * 用户信息更新结果回调
     */
    class UserInfoResultCallback extends ResultCallback<UserDetailJsonResult> {
        /**
         * Stores the member from a successful response in onResult; onRequestFinish then writes it
         * into the profile and reports success when it is non-null, and reports (false, null)
         * otherwise, including after onFailure.
         */
        final SyncUserInfoCallback c;

        public UserInfoResultCallback(SyncUserInfoCallback c) {
            this.c = c;
        }

        UserDetailInfo userResult;

        @Override
        public void onResult(UserDetailJsonResult userDetailJsonResult, Object reqId) {
            // A null or unsuccessful response leaves userResult null, which onRequestFinish
            // reports as failure.
            if (userDetailJsonResult != null && userDetailJsonResult.isSuccess()) {
                userResult = userDetailJsonResult.getMember();
            }
        }

        @Override
        public void onFailure(IOException e, Object reqId) {

        }

        @Override
        protected void onRequestFinish(UserDetailJsonResult result, Object reqId) {
            // Only a non-null member updates the profile, so a failed sync leaves the stored
            // profile unchanged.
            if (userResult != null) {
                updateUserInfo(userResult);
            }
            if (c != null) {
                c.onUserInfoSyncResult(userResult != null, userResult);
            }
        }
    }
}
