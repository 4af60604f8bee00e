/*
 * Wraps a RequestEntity call so the caller sees only a success flag. doRequest shows the optional
 * progress dialog, stores the callback and enqueues the request with this handler as its
 * ResultCallback. onRequestFinish dismisses the dialog. onResult counts a null result or a result
 * whose isSuccess is false as a failure, and onFailure does the same for an IO error; both call
 * toastInvalideResult before notifying. requestEntity must be called before any doRequest, because
 * doRequest uses req directly.
 */
package com.calraria.myigreens.json;

import android.content.Context;

import com.calraria.myigreens.dialog.DialogHelper;
import com.calraria.myigreens.http.engine.RequestEntity;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.base.BaseResult;

import java.io.IOException;

public class ResultHandler extends ResultCallback<BaseResult> {

    private Context context;
    private RequestEntity req;
    /**
     * This field is overwritten on every doRequest, so if a second request starts before the first
     * answers, both answers reach the newer callback.
     */
    private Callback callback;

    private DialogHelper dialogHelper;

    public static ResultHandler create(Context context) {
        return new ResultHandler(context, null);
    }

    public static ResultHandler create(Context context, DialogHelper dialogHelper) {
        return new ResultHandler(context, dialogHelper);
    }

    private ResultHandler(Context context, DialogHelper dialogHelper) {
        this.context = context;
        this.dialogHelper = dialogHelper;
    }

    public ResultHandler requestEntity(RequestEntity req) {
        this.req = req;
        return this;
    }

    public void doRequest() {
        doRequest(null, null);
    }

    public void doRequest(Callback cb) {
        doRequest(null, cb);
    }

    public void doRequest(Object reqId, Callback cb) {
        // The dialog is optional: handlers made with create(context) alone never show or dismiss
        // one.
        if (dialogHelper != null)
            dialogHelper.showProgressDialog();
        this.callback = cb;
        req.enqueue(reqId, this);
    }

    @Override
    protected void onRequestFinish(BaseResult result, Object reqId) {
        if (dialogHelper != null)
            dialogHelper.dismissProgressDialog();
    }

    @Override
    public void onResult(BaseResult baseResult, Object reqId) {
        // Example: a BaseResult with code 0 fails the check and takes the else branch, and so does
        // a null result.
        if ((baseResult != null) && baseResult.isSuccess()) {
            notifyResult(true, reqId);
        } else {
            toastInvalideResult(context);
            notifyResult(false, reqId);
        }
    }

    @Override
    public void onFailure(IOException e, Object resId) {
        // An IO error is reported the same way as an unsuccessful result, so the callback cannot
        // tell the two apart.
        toastInvalideResult(context);
        notifyResult(false, resId);
    }

    /**
     * Does nothing when no callback was given. The boolean the callback returns is ignored.
     */
    private void notifyResult(boolean status, Object resId) {
        if (callback != null)
            callback.onResult(status, resId);
    }

    public interface Callback {

        /**
         * @param status true if success;
         */
        boolean onResult(boolean status, Object reqId);

    }

}
