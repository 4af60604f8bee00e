/*
 * Manages a single progress dialog for one Activity, so that shows and dismissals are safe to
 * request at any point in the window's lifecycle. A show request made while the helper is not
 * marked showable is remembered and replayed by setShowable(true). A non-forced dismissal keeps
 * the dialog visible for at least MIN_SHOW_TIME, posting a delayed dismissal on the dialog's decor
 * view when it was shown more recently than that. onFinish marks the helper not showable and
 * closes the dialog at once.
 */
package com.calraria.myigreens.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * 统一管理弹窗,解决闪屏等问题
 */
public class DialogHelper {


    /**
     * Created lazily on the first show request and reused afterwards, so the message and
     * cancelable setting of the latest request apply.
     */
    private CustormProgressDialog mProgressDialog;//等待进度弹窗
    private Activity mActivity;
    /**
     * While false, show requests only set needShowProgressDialogOnAttached.
     */
    private boolean isAttachedToWindow = false;
    private boolean needShowProgressDialogOnAttached = false;//窗口创建后,是否显示进度弹窗
    private long startShowTime;//进度弹窗开始显示的时间
    private boolean isInDismissTask = false;//是否放置了延迟消失进度弹窗的任务
    private static final long MIN_SHOW_TIME = 600;//进度弹窗的最小显示时间,防止闪屏问题

    public DialogHelper(Activity act) {
        mActivity = act;
    }

    /**
     * A deferred show is replayed once, with the message and cancelable setting already stored on
     * the dialog.
     */
    public void setShowable(boolean showable) {
        isAttachedToWindow = showable;
        if (showable && needShowProgressDialogOnAttached) {
            needShowProgressDialogOnAttached = false;
            innerShowProgressDialog();
        }
    }

    /**
     * Closes immediately without waiting out the minimum show time, and later show requests are
     * deferred until setShowable(true) is called again.
     */
    public void onFinish() {
        isAttachedToWindow = false;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void showProgressDialog(boolean canCancel) {
        showProgressDialog("正在处理...", canCancel);
    }

    public void showProgressDialog() {
        showProgressDialog(false);
    }

    public void showProgressDialog(int messageRes) {
        showProgressDialog(messageRes, false);
    }

    public void showProgressDialog(int messageRes, boolean canCancel) {
        showProgressDialog(mActivity.getString(messageRes), canCancel);
    }

    /**
     * 显示进度条
     *
     * @param canCancel 进度条可以取消
     */
    public void showProgressDialog(String message, boolean canCancel) {
        if (mProgressDialog == null) {
            mProgressDialog = new CustormProgressDialog(mActivity);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setCancelable(canCancel);
        mProgressDialog.setMessage(message);

        innerShowProgressDialog();
    }

    private void innerShowProgressDialog() {
        if (mProgressDialog != null) {
            if (isAttachedToWindow) {
                startShowTime = System.currentTimeMillis();
                // A delayed dismissal left from the last show must not close this one.
                mProgressDialog.getWindow().getDecorView().removeCallbacks(dismissDialogRunnable);
                mProgressDialog.show();
            } else {
                needShowProgressDialogOnAttached = true;
            }
        }
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    /**
     * Checks isShowing because the dialog may already be closed when the delayed task runs.
     */
    private Runnable dismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };

    public void dismissProgressDialog(boolean force) {
        // A show that is still waiting for the window is cancelled instead of dismissing anything.
        if (needShowProgressDialogOnAttached) {
            needShowProgressDialogOnAttached = false;
        } else {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                if (force) {
                    mProgressDialog.dismiss();
                } else {
                    if (!isInDismissTask) {
                        // E.g. a dialog shown 200 ms ago gets a dismissal posted 400 ms later, so
                        // it stays up 600 ms in total.
                        long showDeltaTime = System.currentTimeMillis() - startShowTime;
                        if (showDeltaTime < MIN_SHOW_TIME) {
                            try {
                                View decorView = mProgressDialog.getWindow().getDecorView();
                                decorView.removeCallbacks(dismissDialogRunnable);
                                decorView.postDelayed(dismissDialogRunnable, MIN_SHOW_TIME - showDeltaTime);
                            } catch (Exception ex) {
                                // If the decor view can't be reached, the dialog is closed at once
                                // instead.
                                ex.printStackTrace();
                                mProgressDialog.dismiss();
                            }
                        } else {
                            mProgressDialog.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Non-forced dismissal, which honors the minimum show time.
     */
    public void dismissProgressDialog() {
        dismissProgressDialog(false);
    }

    static class CustormProgressDialog extends ProgressDialog {

        public CustormProgressDialog(Context context) {
            super(context);
        }
    }

}
