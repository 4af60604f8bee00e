/*
 * Shows a full-width dialog anchored to the bottom of the screen with two mutually exclusive
 * payment options and a confirm button. Option clicks update the check marks, and the confirm
 * click reports the chosen PayType, or null, to the ConfirmListener. The listener's return value
 * decides whether the dialog closes.
 */
package com.calraria.myigreens.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;

import com.calraria.myigreens.R;

public class SelectPayTypeDialog extends Dialog implements View.OnClickListener {

    private CheckedTextView mAlipy;
    private CheckedTextView mWechat;
    private ConfirmListener mConfirmListener;

    public SelectPayTypeDialog(@NonNull Context context) {
        super(context, R.style.dialog_confirm_goods_select);
        setContentView(R.layout.dialog_select_pay_type);
        // The width change only takes effect once the attributes are written back below.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(lp);

        mAlipy = (CheckedTextView) findViewById(R.id.pay_type_alipay);
        mWechat = (CheckedTextView) findViewById(R.id.pay_type_wechat);

        mAlipy.setOnClickListener(this);
        mWechat.setOnClickListener(this);
        findViewById(R.id.btn_ensuer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two views are kept exclusive here: checking one always unchecks the other.
        switch (v.getId()) {
            case R.id.pay_type_alipay:
                mAlipy.setChecked(true);
                mWechat.setChecked(false);
                break;
            case R.id.pay_type_wechat:
                mAlipy.setChecked(false);
                mWechat.setChecked(true);
                break;
            case R.id.btn_ensuer:
                // With no listener, confirm just closes the dialog.
                if (mConfirmListener == null) {
                    dismiss();
                } else {
                    boolean needDismiss = true;
                    if (mAlipy.isChecked()) {
                        needDismiss = mConfirmListener.onReportConfirm(this, PayType.PAY_TYPE_ALIPAY);
                    } else if (mWechat.isChecked()) {
                        needDismiss = mConfirmListener.onReportConfirm(this, PayType.PAY_TYPE_WECHAT);
                    } else {
                        // Neither option is checked, so the listener receives null.
                        needDismiss = mConfirmListener.onReportConfirm(this, null);
                    }
                    // The dialog is dismissed when the listener returns false and stays open when
                    // it returns true.
                    if (!needDismiss) {
                        dismiss();
                    }
                }
                break;
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }

    /**
     * Receives the dialog itself and the selected type, or null when nothing is checked.
     */
    public interface ConfirmListener {
        boolean onReportConfirm(SelectPayTypeDialog dialog, PayType payType);
    }

    public enum PayType {
        PAY_TYPE_ALIPAY,
        PAY_TYPE_WECHAT
    }
}
