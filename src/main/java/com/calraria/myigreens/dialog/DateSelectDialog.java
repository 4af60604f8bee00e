/*
 * Shows a date picker made of three wheels for year, month and day inside an AlertDialog with OK
 * and Cancel buttons. The constructor fills the year wheel from 1900 up to the current year and
 * the month wheel from a string array, then selects today. Any change to the year or month wheel
 * goes through onWheelChangeListener to updateDays, which rebuilds the day wheel for that month's
 * length. When the dialog closes, the button click sets a cancel flag first, and the dismiss
 * listener then passes that flag to the registered DialogListener. getDate and setSelect convert
 * between a Date and the three wheel positions.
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

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DateSelectDialog {

    /**
     * Lowest year on the year wheel and the offset between a year and its wheel index, e.g. index
     * 100 is the year 2000.
     */
    private final int MIN_YEAR = 1900;

    private WheelView year, month, day;
    /**
     * The day adapter is replaced on every updateDays call, so dayAdapter always refers to the
     * adapter currently on the day wheel.
     */
    private DateNumericAdapter yearAdapter;

    private DateArrayAdapter monthAdaper;

    private DateNumericAdapter dayAdapter;

    private AlertDialog mDialog;
    private boolean isDialogDismissOnCancle = true;
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The click handler runs before the dismiss listener, so onDismiss sees this flag. It
            // is false only when the positive button was pressed.
            isDialogDismissOnCancle = (which == AlertDialog.BUTTON_NEGATIVE);
        }
    };
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mDialogListener != null) {
                mDialogListener.onDialogDone(isDialogDismissOnCancle, DateSelectDialog.this);
            }
            // The flag is set again after every dismissal, so a later dismissal with no button
            // click reports true, a cancel.
            isDialogDismissOnCancle = true;
        }
    };

    private int itemTextSize;
    private int minItemHeight;

    public DateSelectDialog(Context ctx) {
        Resources res = ctx.getResources();
        minItemHeight = res.getDimensionPixelSize(R.dimen.select_date_item_height);
        // Converts the pixel dimension back to scaled units by dividing by scaledDensity, e.g. 48
        // px at scaledDensity 3 gives 16.
        itemTextSize = (int) (res.getDimensionPixelSize(R.dimen.select_date_item_textsize) / res.getDisplayMetrics().scaledDensity);

        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_select_date, null, false);
        final Calendar calendar = Calendar.getInstance();
        year = (WheelView) view.findViewById(R.id.year);
        month = (WheelView) view.findViewById(R.id.month);
        day = (WheelView) view.findViewById(R.id.day);

        setupWheelViewStyle(year);
        setupWheelViewStyle(month);
        setupWheelViewStyle(day);

        int curYear = calendar.get(Calendar.YEAR);
        yearAdapter = new DateNumericAdapter(ctx, year, MIN_YEAR, curYear);
        year.setViewAdapter(yearAdapter);
        year.addChangingListener(onWheelChangeListener);

        // Calendar months are zero-based, so this value is used directly as the month wheel index.
        int curMonth = calendar.get(Calendar.MONTH);
        String[] monthArray = res.getStringArray(R.array.month_list);
        monthAdaper = new DateArrayAdapter(ctx, month, monthArray);
        month.setViewAdapter(monthAdaper);
        month.addChangingListener(onWheelChangeListener);


        year.setCurrentItem(curYear - MIN_YEAR);
        month.setCurrentItem(curMonth);

        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

        day.addChangingListener(onWheelChangeListener);

        // Builds the day wheel's first adapter, sized for the current month.
        updateDays(year, month, day);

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
     * Maps wheel indexes back to calendar fields, e.g. items 100, 1 and 28 give the year 2000,
     * month index 1 (the second month) and day 29.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        int sY = year.getCurrentItem() + MIN_YEAR;
        int sM = month.getCurrentItem();
        int sD = day.getCurrentItem() + 1;
        // This overload sets the hour of day and the minute to zero, but seconds and milliseconds
        // keep the values from getInstance().
        calendar.set(sY, sM, sD, 0, 0);
        return calendar.getTime();
    }

    /**
     * 指定选择的日期
     */
    public void setSelect(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        year.setCurrentItem(calendar.get(Calendar.YEAR) - MIN_YEAR);
        month.setCurrentItem(calendar.get(Calendar.MONTH));
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Turns off wrap-around, shadows and the foreground and background drawables so only the item
     * text shows.
     */
    private void setupWheelViewStyle(WheelView w) {
        w.setCyclic(false);
        w.setWheelForeground(android.R.color.transparent);
        w.setWheelBackground(android.R.color.transparent);
        w.setDrawShadows(false);
    }

    private DialogListener mDialogListener;

    /**
     * A year or month change can change the month's length, so those two rebuild the day wheel; a
     * day change only refreshes the item views.
     */
    private OnWheelChangedListener onWheelChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (wheel == year) {
                yearAdapter.notifyDataChangedEvent();
                updateDays(year, month, day);
            } else if (wheel == month) {
                monthAdaper.notifyDataChangedEvent();
                updateDays(year, month, day);
            } else if (wheel == day) {
                dayAdapter.notifyDataChangedEvent();
            }
        }
    };

    public interface DialogListener {
        void onDialogDone(boolean isCancle, DateSelectDialog dialogImpl);
    }

    // Rebuilds the day wheel so it matches the number of days in the selected month
    void updateDays(WheelView year, WheelView month, WheelView day) {
        // The day is set to 1 before the year and month so a current day such as the 31st can't
        // roll the calendar into the next month when a shorter month is set.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, MIN_YEAR + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxNumOfDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayAdapter = new DateNumericAdapter(year.getContext(), day, 1, maxNumOfDays);
        day.setViewAdapter(dayAdapter);

        // Keeps the selected day when it fits and clamps it otherwise, e.g. day 31 (item 30) in a
        // 29-day month becomes day 29 (item 28).
        int curDay = Math.min(maxNumOfDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    /**
     * Applies the same text color, minimum height and typeface to every item view of all three
     * wheels.
     */
    private void configTextView(TextView view, WheelView wheel, int currentItem) {
        view.setTextColor(0xFF706971);
        view.setMinHeight(minItemHeight);
        view.setTypeface(Typeface.SANS_SERIF);
    }


    /**
     * Text adapter for the month wheel; it records the index of the item being built and applies
     * the shared styling.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        WheelView wheel;
        int currentItem;

        public DateArrayAdapter(Context context, WheelView wheel, String[] items) {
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
            // Stored before delegating, so currentItem holds the index of the most recently
            // requested item.
            this.currentItem = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void notifyDataChangedEvent() {
            super.notifyDataChangedEvent();
        }
    }

    /**
     * Numeric adapter used for the year and day wheels, with the same index recording and styling
     * as the month adapter.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        WheelView wheel;
        int currentItem;

        public DateNumericAdapter(Context context, WheelView wheel, int minValue, int maxValue) {
            super(context, minValue, maxValue);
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
            this.currentItem = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void notifyDataChangedEvent() {
            super.notifyDataChangedEvent();
        }
    }
}
