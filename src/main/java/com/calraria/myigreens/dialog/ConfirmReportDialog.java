/*
 * A full-width dialog pinned to the bottom with a report button and a cancel button. Each button
 * dismisses the dialog first and then tells the ConfirmListener, if one is set, whether report was
 * chosen. Closing it any other way makes no callback.
 */
package com.calraria.myigreens.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.calraria.myigreens.R;

public class ConfirmReportDialog extends Dialog implements View.OnClickListener
{
	private ConfirmListener mConfirmListener;
	private Button reportBtn;
	
	public ConfirmReportDialog(@NonNull Context context) {
        super(context, R.style.dialog_confirm_goods_select);
        setContentView(R.layout.dialog_confirm_report);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setAttributes(lp);

        reportBtn = (Button) findViewById(R.id.btn_report);
        reportBtn.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_report:
                dismiss();
                if (mConfirmListener != null) {
                    mConfirmListener.onReportConfirm(true);
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                if (mConfirmListener != null) {
                    mConfirmListener.onReportConfirm(false);
                }
                break;
        }
    }
	
	/**
	 * Gives callers the report button so they can change it after construction.
	 */
	public Button getReportBtn()
	{
		return reportBtn;
	}
	
	public void setConfirmListener(ConfirmListener l) {
        this.mConfirmListener = l;
    }

    /**
     * Gets true for report and false for cancel.
     */
    public static interface ConfirmListener
    {
        public void onReportConfirm(boolean confirm);
    }
	
}
