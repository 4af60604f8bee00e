/*
 * Callback for requests whose reply is a plain BaseResult. The constructor may show the activity's
 * progress dialog, onResult may toast a success or error message, and onRequestFinish hides the
 * dialog again. The message setters return this so they can be chained after construction.
 */
package com.calraria.myigreens.http.engine;

import com.calraria.myigreens.json.base.BaseResult;
import com.calraria.myigreens.ui.base.BaseActivity;

import java.io.IOException;

public class BaseResultImpl extends ResultCallback<BaseResult> {
	private boolean showDialog;
	private boolean showToast;
	private BaseActivity act;
	private String successMsg;
	private String errorMsg;
	
	public BaseResultImpl(BaseActivity act, boolean showDialog, boolean showToast) {
		this.act = act;
		this.showDialog = showDialog;
		this.showToast = showToast;
		
		// onRequestFinish repeats the same showDialog and null-activity check, so the dialog is
		// only dismissed when it was shown here.
		if(showDialog && act != null) {
			act.getDialogHelper().showProgressDialog();
		}
	}
	
	public BaseResultImpl errorMessage(String msg) {
		errorMsg = msg;
		return this;
	}
	
	public BaseResultImpl successMessage(String msg) {
		successMsg = msg;
		return this;
	}

	@Override
	public void onResult(BaseResult result, Object reqId) {
		if(showToast) {
			if(result != null && result.isSuccess()) {
				if(successMsg != null) {
					act.toast(successMsg);
				} else {
					act.toast(result.getMsg());
				}
			} else {
				if(errorMsg != null) {
					act.toast(errorMsg);
				} else {
					toastInvalideResult(act);
				}
			}
		}
	}

	@Override
	public void onFailure(IOException error, Object reqId) {
		if(showToast) {
			toastInvalideResult(act);
		}
	}

	@Override
	protected void onRequestFinish(BaseResult result, Object reqId) {
		if(showDialog && act != null) {
			act.getDialogHelper().dismissProgressDialog();
		}
	}
}
