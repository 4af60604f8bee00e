/*
 * Caches server dictionary lists by category in memory and fetches the dictionary in one request
 * when a query cannot be served from the cache. query answers a cache hit at once; otherwise it
 * records the callback under its category and starts a sync unless one is already in flight. When
 * the response arrives, a success replaces the whole cache and notifies every watcher, and then
 * every queued callback is answered once with the success flag; a failure leaves the cache as it
 * was. Callbacks run while core_lock is held, on the query caller's thread for cache hits and on
 * the request callback's thread otherwise.
 */
package com.calraria.myigreens.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.RequestCallback;
import com.calraria.myigreens.json.Json;
import com.calraria.myigreens.json.common.SystemDictJsonResult;
import com.calraria.myigreens.model.SystemDictItem;
import com.calraria.myigreens.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SystemDictManager {

    public static final String DICT_CATEGORY_COMMUNITY_POST = "community_for_post";

    public static final String DICT_CATEGORY_COMMUNITY_VIEW = "community";
    
    public static final String DICT_CATEGORY_WALLPAPER = "wallpaper";

    public static final String DICT_CATEGORY_POINTTYPE = "pointtype";

    public static final String DICT_CATEGORY_BANNERTYPE = "bannertype";

    private static SystemDictManager instance;

    /**
     * Uses the first caller's context; later arguments are ignored.
     */
    public static SystemDictManager getInstance(Context mApplication) {
        synchronized (SystemDictManager.class) {
            if (instance == null) {
                instance = new SystemDictManager(mApplication);
            }
        }
        return instance;
    }

    /**
     * Category to item list from the last successful sync, empty until then; guarded by core_lock.
     */
    private HashMap<String, List<SystemDictItem>> mDictMap;

    private Context mApplication;

    private boolean isNetworkWatchRegisted;

    private SystemDictManager(Context context) {
        super();
        mDictMap = new HashMap<String, List<SystemDictItem>>();
        isNetworkWatchRegisted = false;
        mApplication = context.getApplicationContext();
    }

    /**
     * @ breif 网络状态监听器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utils.isWifiNetworkAvailable(mApplication)) {
            }
        }
    };

    /**
     * @ bref 释放网络状态监听。
     */
    public void release() {
        // If the receiver was never registered, unregisterReceiver throws and the exception is
        // only printed.
        try {
            if (mApplication != null) {
                mApplication.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isNetworkWatchRegisted = false;
    }

    private void makeNetworkWatch() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mApplication.registerReceiver(receiver, intentFilter);
        isNetworkWatchRegisted = true;
    }

    private long getCurrentDictVersion() {
        return 0;
    }

    /**
     * @ bref 查询字典列表
     */
    public void query(String category, DictQueryCallback cb) {
        query(category, cb, true);
    }

    public void query(String category, DictQueryCallback cb, boolean useCache) {
        synchronized (core_lock) {
            List<SystemDictItem> data = mDictMap.get(category);
            // A cached empty list still counts as a hit, while a category absent from the last
            // sync stays null and queues a new sync on each query; useCache false always waits for
            // a sync.
            if (useCache && data != null) {
                cb.onDictQueryResult(data, true);
            } else {
                // Example: two queries for "wallpaper" before any response queue two callbacks but
                // send one request, because the second finds isDoingSync true.
                addRequestorCallbackWihtoutLock(category, cb);
                trySyncSystemDict();
            }
        }
    }

    /**
     * Caller must hold core_lock. The same callback is kept once per category, but one registered
     * under two categories is called once for each.
     */
    private void addRequestorCallbackWihtoutLock(String category, DictQueryCallback cb) {
        List<DictQueryCallback> cbs = mDictRequestMap.get(category);
        if (cbs == null) {
            cbs = new ArrayList<SystemDictManager.DictQueryCallback>();
            cbs.add(cb);
            mDictRequestMap.put(category, cbs);
        } else {
            if (!cbs.contains(cb)) {
                cbs.add(cb);
            }
        }
    }

    /**
     * @ bref 添加字典更新监听器，每次字典有更新的时候，都会通过此监听器通知
     */
    public void addDictWatcher(String category, DictWatcher watcher) {
        // Watchers stay registered across syncs, unlike query callbacks, and are called only after
        // a successful sync.
        synchronized (core_lock) {
            List<DictWatcher> ws = mDictWatcherMap.get(category);
            if (ws == null) {
                ws = new ArrayList<DictWatcher>();
                ws.add(watcher);
                mDictWatcherMap.put(category, ws);
            } else {
                if (!ws.contains(watcher)) {
                    ws.add(watcher);
                }
            }
        }
    }

    /**
     * @ bref 移除字典更新监听器
     */
    public boolean removeDictWatcher(String category, DictWatcher watcher) {
        synchronized (core_lock) {
            List<DictWatcher> ws = mDictWatcherMap.get(category);
            // Returns false when the category has no watcher list or the watcher was not in it.
            return ws == null ? false : ws.remove(watcher);
        }
    }

    public interface DictQueryCallback {
        void onDictQueryResult(List<SystemDictItem> items, boolean success);
    }

    public interface DictWatcher {
        void onDictChanged(List<SystemDictItem> items);
    }

    private final HashMap<String, List<DictWatcher>> mDictWatcherMap = new HashMap<String, List<DictWatcher>>();

    private final HashMap<String, List<DictQueryCallback>> mDictRequestMap = new HashMap<String, List<DictQueryCallback>>();

    /**
     * Guards the cache and both listener maps; trySyncSystemDict and onSyncDictResult both take
     * check_sync_lock while holding this, so the two locks are taken in one order.
     */
    private final Object core_lock = new Object();

    private final Object check_sync_lock = new Object();

    /**
     * True from sending the request until its result is handled, so at most one dictionary request
     * is in flight.
     */
    private boolean isDoingSync = false;

    private void trySyncSystemDict() {
        synchronized (check_sync_lock) {
            if (!isDoingSync) {
                isDoingSync = true;
                API.getDict(getCurrentDictVersion()).enqueue(resultCallbackForDict);
            }
        }
    }

    private void onSyncDictResult(HashMap<String, List<SystemDictItem>> dictMap,
            Long newDictVersion, boolean success) {
        synchronized (core_lock) {
            if (success) {
                // The old cache is cleared first, so a successful reply with no data leaves every
                // category null.
                mDictMap.clear();
                if (dictMap != null && dictMap.size() > 0) {
                    mDictMap.putAll(dictMap);
                }
                notifyAllWatcherWithoutLock();
            }
            // Cleared under core_lock before the callbacks run, so a query made from a callback,
            // or from another thread once core_lock is released, starts a new sync.
            synchronized (check_sync_lock) {
                isDoingSync = false;
            }
            notifyAllRequestorWithoutLock(success);
        }
    }

    private void notifyAllWatcherWithoutLock() {
        Set<Map.Entry<String, List<DictWatcher>>> entrys = mDictWatcherMap.entrySet();
        for (Map.Entry<String, List<DictWatcher>> e : entrys) {
            List<DictWatcher> ws = e.getValue();
            if (ws != null && !ws.isEmpty()) {
                // A watcher whose category is missing from the new data receives null.
                List<SystemDictItem> data = mDictMap.get(e.getKey());
                for (DictWatcher w : ws) {
                    w.onDictChanged(data);
                }
            }
        }
    }

    private void notifyAllRequestorWithoutLock(boolean success) {
        // Queued requests are answered once and then dropped, whether or not the sync
        // succeeded. They are taken out first, so a callback may queue a new query.
        Set<Map.Entry<String, List<DictQueryCallback>>> entrys = new HashMap<String, List<DictQueryCallback>>(mDictRequestMap).entrySet();
        mDictRequestMap.clear();
        for (Map.Entry<String, List<DictQueryCallback>> e : entrys) {
            List<DictQueryCallback> cbs = e.getValue();
            if (cbs != null && !cbs.isEmpty()) {
                // On failure the cache is untouched, so callbacks get either the earlier list or
                // null, together with success false.
                List<SystemDictItem> data = mDictMap.get(e.getKey());
                for (DictQueryCallback c : cbs) {
                    c.onDictQueryResult(data, success);
                }
            }
        }
    }

    /**
     * @ bref 通过回调结果更新字典列表
     */
    private final RequestCallback<String> resultCallbackForDict = new RequestCallback<String>() {

        @Override
        public String onResponseInBackground(String data, Object requestTag, boolean isCompleted,
                IOException e) throws Exception {
            // Returns the body unchanged; parsing happens in onResult.
            return data;
        }

        @Override
        public void onResult(String data, Object requestTag) {
            // A null result or one not marked successful is treated like a network failure, so
            // queued callbacks are still answered and isDoingSync is cleared.
            SystemDictJsonResult result = Json.parse(data, SystemDictJsonResult.class);
            if (result != null && result.isSuccess()) {
                onSyncDictResult(result.getDictMap(), result.getVersion(), true);
            } else {
                onSyncDictResult(null, null, false);
            }
        }

        @Override
        public void onFailure(IOException ioe, Object requestTag) {
            // Clearing isDoingSync here lets the next query retry the request.
            onSyncDictResult(null, null, false);
        }
    };
}
