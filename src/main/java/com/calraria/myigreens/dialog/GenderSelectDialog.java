/*
 * Offers a single wheel with two gender names inside an AlertDialog with OK and Cancel buttons.
 * The wheel items are the names of two Gender constants, and the wheel position is turned back
 * into a Gender by comparing names. As in the date dialog, the button click sets a cancel flag
 * before the dismiss listener reports it to the registered DialogListener and sets it back to
 * true. Item size and text size come from the same dimensions the date dialog uses, so both
 * dialogs render items alike.
 */
package com.calraria.myigreens.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.model.user.Gender;


import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class GenderSelectDialog {

    /**
     * Array order fixes the wheel positions: index 0 is femaile's name and index 1 is maile's
     * name.
     */
    private final String[] genderNames = new String[]{Gender.femaile.getName(), Gender.maile.getName()};

    private WheelView genderWheelView;

    private StringArrayAdapter genderWheelViewAdapter;

    private AlertDialog mDialog;
    private boolean isDialogDismissOnCancle = true;

    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The click handler runs before the dismiss listener, so onDismiss sees this flag. It
            // is false only for the positive button.
            isDialogDismissOnCancle = (which == AlertDialog.BUTTON_NEGATIVE);
        }
    };
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mDialogListener != null) {
                mDialogListener.onDialogDone(isDialogDismissOnCancle, GenderSelectDialog.this);
            }
            // Set again after every dismissal, so a dismissal with no button click reports true,
            // a cancel.
            isDialogDismissOnCancle = true;
        }
    };

    private int itemTextSize;
    private int minItemHeight;


    public GenderSelectDialog(Context ctx) {
        Resources res = ctx.getResources();
        minItemHeight = res.getDimensionPixelSize(R.dimen.select_date_item_height);
        // Pixel dimension divided by scaledDensity gives the value in scaled units, e.g. 48 px at
        // scaledDensity 3 gives 16.
        itemTextSize = (int) (res.getDimensionPixelSize(R.dimen.select_date_item_textsize) / res.getDisplayMetrics().scaledDensity);

        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_select_gender, null, false);
        genderWheelView = (WheelView) view.findViewById(R.id.gender);
        setupWheelViewStyle(genderWheelView);

        genderWheelViewAdapter = new StringArrayAdapter(ctx, genderWheelView, genderNames);
        genderWheelView.setViewAdapter(genderWheelViewAdapter);
        genderWheelView.addChangingListener(onWheelChangeListener);

        // Position 0 is selected by default, so an untouched dialog reports the first name in
        // genderNames.
        genderWheelView.setCurrentItem(0);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, dialogListener);
        builder.setNegativeButton(android.R.string.cancel, dialogListener);
        mDialog = builder.create();
        mDialog.setOnDismissListener(onDismissListener);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void setDialogListener(DialogListener dialogListener) {
        mDialogListener = dialogListener;
    }

    /**
     * Out-of-range positions give null; otherwise the first Gender constant in declaration order
     * whose name equals the name at that position is returned, e.g. position 1 looks up maile's
     * name.
     */
    private Gender getGenderByNamePosition(int position) {
        if (position >= 0 && position < genderNames.length) {
            String gn = genderNames[position];
            Gender[] genders = Gender.values();
            for (Gender g : genders) {
                if (g.getName().equals(gn)) {
                    return g;
                }
            }
            // Reached only when no constant's name matches the stored name.
            return null;
        } else {
            return null;
        }
    }

    public Gender getGender() {
        return getGenderByNamePosition(genderWheelView.getCurrentItem());
    }

    /**
     * 指定性别
     */
    public void setSelect(Gender gender) {
        // A null gender, or one whose name is not in genderNames, leaves the current selection
        // unchanged.
        if (gender != null) {
            String gn = gender.getName();
            for (int i = 0; i < genderNames.length; i++) {
                if (gn.equals(genderNames[i])) {
                    genderWheelView.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    /**
     * No wrap-around, shadows or foreground and background drawables, so only the item text shows.
     */
    private void setupWheelViewStyle(WheelView w) {
        w.setCyclic(false);
        w.setWheelForeground(android.R.color.transparent);
        w.setWheelBackground(android.R.color.transparent);
        w.setDrawShadows(false);
    }

    private DialogListener mDialogListener;

    /**
     * Registered on the wheel but takes no action on changes.
     */
    private OnWheelChangedListener onWheelChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
        }
    };

    public interface DialogListener {
        void onDialogDone(boolean isCancle, GenderSelectDialog dialogImpl);
    }

    /**
     * Applies a fixed text color, minimum height and typeface to each item view.
     */
    private void configTextView(TextView view, WheelView wheel, int currentItem) {
        view.setTextColor(0xFF706971);
        view.setMinHeight(minItemHeight);
        view.setTypeface(Typeface.SANS_SERIF);
    }


    /**
     * Text adapter that records the index of the item being built and applies the shared styling
     * through configTextView.
     */
    private class StringArrayAdapter extends ArrayWheelAdapter<String> {
        WheelView wheel;
        int currentItem;

        public StringArrayAdapter(Context context, WheelView wheel, String[] items) {
            super(context, items);
            this.wheel = wheel;
            setTextSize(itemTextSize);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            configTextView(view, wheel, currentItem);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Stored before delegating, so currentItem holds the most recently requested index.
            this.currentItem = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void notifyDataChangedEvent() {
            super.notifyDataChangedEvent();
        }
    }
}
