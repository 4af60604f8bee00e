package com.calraria.myigreens.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限请求。请求结果由一个不可见的Fragment接收，Activity不需要重写onRequestPermissionsResult。
 */
public class PermissionUtil {
	private static final String FRAGMENT_TAG = "PermissionUtil";
	private static final int REQUEST_CODE = 1;
	private static PermissionUtil instance;

	public static PermissionUtil getInstance() {
		synchronized (PermissionUtil.class) {
			if (instance == null) {
				instance = new PermissionUtil();
			}
			return instance;
		}
	}

	private PermissionUtil() {}

	/**
	 * 已全部授权（或系统低于6.0）时立即回调onPermissionGranted()，否则请求未授权的权限。
	 */
	public void request(Activity activity, String[] permissions, PermissionResultCallBack cb) {
		List<String> requests = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= 23) {
			for (String p : permissions) {
				if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
					requests.add(p);
				}
			}
		}
		if (requests.isEmpty()) {
			cb.onPermissionGranted();
			return;
		}
		PermissionFragment fragment = new PermissionFragment();
		fragment.permissions = requests.toArray(new String[0]);
		fragment.callback = cb;
		activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
	}

	/**
	 * 权限被拒绝且不再询问时的提示框，确定后打开本应用的系统设置页。
	 */
	public void showPermissionDeniedComstomDialog(final Activity activity, int titleResId) {
		new AlertDialog.Builder(activity)
				.setTitle(titleResId)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.parse("package:" + activity.getPackageName()));
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	public interface PermissionResultCallBack {
		/**
		 * 所有权限都已授权
		 */
		void onPermissionGranted();

		/**
		 * 本次授权的权限
		 */
		void onPermissionGranted(String... permissions);

		/**
		 * 被拒绝且不再询问的权限
		 */
		void onPermissionDenied(String... permissions);

		/**
		 * 被拒绝但可以再次请求的权限
		 */
		void onRationalShow(String... permissions);
	}

	/**
	 * 发出请求并接收结果，收到结果后移除自己。
	 */
	public static class PermissionFragment extends Fragment {
		String[] permissions;
		PermissionResultCallBack callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (callback == null) {
				// 重建后的实例没有回调
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(permissions, REQUEST_CODE);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (callback == null || permissions.length == 0) {
				// 请求被中断
				return;
			}
			List<String> granted = new ArrayList<>();
			List<String> denied = new ArrayList<>();
			List<String> rational = new ArrayList<>();
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					granted.add(permissions[i]);
				} else if (shouldShowRequestPermissionRationale(permissions[i])) {
					rational.add(permissions[i]);
				} else {
					denied.add(permissions[i]);
				}
			}
			if (!granted.isEmpty()) {
				callback.onPermissionGranted(granted.toArray(new String[0]));
			}
			if (!rational.isEmpty()) {
				callback.onRationalShow(rational.toArray(new String[0]));
			} else if (!denied.isEmpty()) {
				callback.onPermissionDenied(denied.toArray(new String[0]));
			} else {
				callback.onPermissionGranted();
			}
		}
	}
}
