/*
 * Wraps one preferences file with reads that fall back to the default on any error and writes that
 * apply asynchronously. An internal change listener relays every change to the registered watchers
 * on the main thread. A new instance built from an old one takes over its watchers, so callers
 * that switch files keep receiving changes.
 */
package com.calraria.myigreens.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SharedPreferences的包装：读取出错时返回默认值，写入用apply，
 * String为null时删除该项。数据变化时在主线程通知ProfileWathor（参数为原始的key）。
 */
public class SafeSharedPreferences {

	public interface ProfileWathor {
		void onProfileChanged(String key, SafeSharedPreferences sp);
	}

	private final SharedPreferences sp;
	/**
	 * Copy-on-write, so watchers may register or unregister while a notification loop is running.
	 */
	private final Set<ProfileWathor> wathors = new CopyOnWriteArraySet<>();
	/**
	 * SharedPreferences只弱引用监听器，所以这里保持强引用。
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
			// 投递到主线程稍后通知：登录等一次写入多项时，监听者读到的是全部写完后的数据
			main.post(new Runnable() {
				@Override
				public void run() {
					for (ProfileWathor w : wathors) {
						w.onProfileChanged(key, SafeSharedPreferences.this);
					}
				}
			});
		}
	};
	/**
	 * The listener reads this field only when a change arrives after construction, so it is
	 * already set even though it is declared below.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());

	public SafeSharedPreferences(Context context, String fileName) {
		this(null, context, fileName);
	}

	/**
	 * old不为null时，接管它的监听者，old不再通知。
	 */
	public SafeSharedPreferences(SafeSharedPreferences old, Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		if (old != null) {
			// Otherwise changes to the old file would still reach the same watchers through old's
			// listener.
			old.sp.unregisterOnSharedPreferenceChangeListener(old.listener);
			wathors.addAll(old.wathors);
		}
		sp.registerOnSharedPreferenceChangeListener(listener);
	}

	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String def) {
		// A stored value of another type makes the typed getter throw ClassCastException; that and
		// any other exception return def.
		try {
			return sp.getString(key, def);
		} catch (Exception e) {
			return def;
		}
	}

	public void putString(String key, String value) {
		// apply returns before the file is written to disk, but the in-memory value and the change
		// notification are already in place.
		sp.edit().putString(key, value).apply();
	}

	public int getInt(String key, int def) {
		try {
			return sp.getInt(key, def);
		} catch (Exception e) {
			return def;
		}
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public long getLong(String key, long def) {
		try {
			return sp.getLong(key, def);
		} catch (Exception e) {
			return def;
		}
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).apply();
	}

	public boolean getBoolean(String key, boolean def) {
		try {
			return sp.getBoolean(key, def);
		} catch (Exception e) {
			return def;
		}
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public boolean contains(String key) {
		return sp.contains(key);
	}

	public void clear() {
		sp.edit().clear().apply();
	}

	public void registerProfileWathor(ProfileWathor w) {
		wathors.add(w);
	}

	public void unregisterProfileWathor(ProfileWathor w) {
		wathors.remove(w);
	}
}
