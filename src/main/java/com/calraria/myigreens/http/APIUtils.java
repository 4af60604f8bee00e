/*
 * Helpers for server calls: converting the API's integer flags to booleans and back, and a private
 * callback that shows an activity's progress dialog while a request runs and dismisses it when the
 * request finishes.
 */
package com.calraria.myigreens.http;

import com.calraria.myigreens.dialog.DialogHelper;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.ui.base.BaseActivity;

import java.io.IOException;

public class APIUtils {
	private APIUtils() {
	}

	private static void simpleRequest(BaseActivity act, RequestEntity entity) {
		// The callback's constructor shows the dialog before the request is queued, so the dialog
		// is already up while the request runs.
		entity.enqueue(new ActivityResultCallback(act.getDialogHelper()));
	}

	public static boolean intToBoolean(int apiInt) {
		// Any non-zero value counts as true, so 2 or -1 both give true.
		return apiInt != 0;
	}

	public static int booleanToInt(boolean value) {
		return value ? 1 : 0;
	}
	
	private static class ActivityResultCallback<T extends BaseResult> extends ResultCallback<T> {
		private DialogHelper dialog;
		
		public ActivityResultCallback(DialogHelper dialog) {
			this.dialog = dialog;
			dialog.showProgressDialog();
		}

		@Override
		protected void onRequestFinish(T result, Object reqId) {
			dialog.dismissProgressDialog();
		}

		@Override
		public void onResult(T result, Object reqId) {
			if(result == null || !result.isSuccess()) {
			}
		}

		@Override
		public void onFailure(IOException error, Object reqId) {
		}
	}
}
