/*
 * Shows an alert dialog with three linked wheels for province, city and district, filled from the
 * province list given to setData. One change listener pushes each choice down the wheels. A new
 * province refills the city wheel, jumps it to the first city and refills districts from that
 * city. A new city refills districts only. show maps ids to wheel indexes, replays that chain in
 * province-then-city order and opens the dialog, and getAddress reads the three current items
 * back. The button listener and the dismiss listener share one flag, so that on dismiss the
 * DialogListener learns whether the session was cancelled.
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
import com.calraria.myigreens.adapter.BaseWheelAdapter;
import com.calraria.myigreens.model.address.AddressCity;
import com.calraria.myigreens.model.address.AddressDistrict;
import com.calraria.myigreens.model.address.AddressProvince;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class AddressSelectDialog {
    private AlertDialog mDialog;
    private List<AddressProvince> mData;
    private ProvinceAdapter mProvinceAdapter;
    private CityAdapter mCityAdapter;
    private DistrictAdapter mDistrictAdapter;

    /**
     * Wheel indexes that show works out from ids; each falls back to 0 when its id is null or not
     * found.
     */
    private int defProvinceIdMappingIndex = 0;
    private int defCityIdMappingIndex = 0;
    private int defDistrictIdMappingIndex = 0;
    private WheelView province;
    private WheelView city;
    private WheelView district;
    private int itemTextSize;
    private int minItemHeight;

    /**
     * A dismiss with no button click reports whatever this holds: true, a cancel, every time.
     */
    private boolean isDialogDismissOnCancle = true;
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Positive gives false and negative gives true. The flag is read only when the dialog
            // later dismisses, so onDismiss reports the button that closed it.
            AddressSelectDialog.this.isDialogDismissOnCancle = (which == DialogInterface.BUTTON_NEGATIVE);
        }
    };
    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mDialogListener != null) {
                mDialogListener.onDialogDone(AddressSelectDialog.this.isDialogDismissOnCancle, AddressSelectDialog.this);
            }
            // Reset after reporting, so the next session starts from true.
            AddressSelectDialog.this.isDialogDismissOnCancle = true;
        }
    };
    private OnWheelChangedListener onWheelChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The old city index no longer belongs to the new province, so the city wheel goes
            // back to 0 and districts come from that first city. A null province passes null to
            // the city adapter.
            if (wheel == province) {
                AddressProvince p = mProvinceAdapter.getData(newValue);
                mCityAdapter.setData(p == null ? null : p.getCitys());
                city.setCurrentItem(0);
                AddressCity c = mCityAdapter.getData(0);
                mDistrictAdapter.setData(c != null ? c.getDistricts() : null);
            } else if (wheel == city) {
                AddressCity c = mCityAdapter.getData(newValue);
                mDistrictAdapter.setData(c != null ? c.getDistricts() : null);
            }
        }
    };
    private DialogListener mDialogListener;

    public AddressSelectDialog(Context context) {
        Resources res = context.getResources();
        this.minItemHeight = res.getDimensionPixelSize(R.dimen.select_date_item_height);
        // Turns the pixel dimension into scaled units and truncates, e.g. 42 px at scaledDensity
        // 3.0 gives 14.
        this.itemTextSize = (int) (res.getDimensionPixelSize(R.dimen.select_address_item_textsize) / res.getDisplayMetrics().scaledDensity);

        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_select_address, null, false);
        province = (WheelView) rootView.findViewById(R.id.province);
        city = (WheelView) rootView.findViewById(R.id.city);
        district = (WheelView) rootView.findViewById(R.id.district);

        // Each adapter keeps its own wheel, and all three wheels share the one change listener,
        // which tells them apart by identity.
        mProvinceAdapter = new ProvinceAdapter(province);
        mCityAdapter = new CityAdapter(city);
        mDistrictAdapter = new DistrictAdapter(district);

        setupWheelViewStyle(province, mProvinceAdapter, onWheelChangeListener);
        setupWheelViewStyle(city, mCityAdapter, onWheelChangeListener);
        setupWheelViewStyle(district, mDistrictAdapter, onWheelChangeListener);

        // Both buttons share dialogListener, which records the pressed button before the dialog
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(rootView);
        builder.setPositiveButton(android.R.string.ok, dialogListener);
        builder.setNegativeButton(android.R.string.cancel, dialogListener);
        mDialog = builder.create();
        mDialog.setOnDismissListener(onDismissListener);
    }

    /**
     * A null address or a null part becomes a null id, which the id overload treats as "use the
     * first entry".
     */
    public void show(AddressData address){
        Integer provinceId = null;
        Integer cityId = null;
        Integer districtId = null;
        if (address != null) {
            provinceId = address.province == null ? null : address.province.getId();
            cityId = address.city == null ? null : address.city.getId();
            districtId = address.district == null ? null : address.district.getId();
        }

        show(provinceId, cityId, districtId);
    }

    /**
     * Does nothing, and opens no dialog, until setData has supplied a non-empty province list.
     */
    public void show(Integer provinceId, Integer cityId, Integer districtId){
        if (mData != null && ! mData.isEmpty()) {
            // Resets the indexes so that ids missing from this call do not reuse indexes from an
            // earlier call.
            defDistrictIdMappingIndex = defCityIdMappingIndex = defProvinceIdMappingIndex = 0;
            AddressProvince defProvince = null;
            AddressCity defCity = null;

            // The lookups nest: a city is searched only inside the found province, and a district
            // only inside the found city. An unmatched province id therefore leaves city and
            // district at 0 as well.
            if (provinceId != null) {
                int len = mData.size();
                for (int i = 0; i < len; i ++) {
                    final AddressProvince p = mData.get(i);
                    if (p.getId() == provinceId.intValue()) {
                        defProvinceIdMappingIndex = i;
                        defProvince = p;
                        break;
                    }
                }

                if (defProvince != null && cityId != null) {
                    final List<AddressCity> citys = defProvince.getCitys();
                    if (citys != null) {
                        len = citys.size();
                        for (int i = 0; i < len; i ++) {
                            final AddressCity c = citys.get(i);
                            if (c.getId() == cityId.intValue()) {
                                defCity = c;
                                defCityIdMappingIndex = i;
                                break;
                            }
                        }
                    }

                if (defCity != null && districtId != null) {
                        final List<AddressDistrict> districts = defCity.getDistricts();
                        if (districts != null) {
                            len = districts.size();
                            for (int i = 0; i < len; i ++) {
                                final AddressDistrict c = districts.get(i);
                                if (c.getId() == districtId.intValue()) {
                                    defDistrictIdMappingIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // The order matters. The province step refills cities and resets the city wheel to 0,
            // so the city index must come after it, and the district index after the city step.
            // E.g. ids matching indexes 2, 1 and 3 end with province 2, city 1 and district 3
            // selected.
            province.setCurrentItem(defProvinceIdMappingIndex);
            onWheelChangeListener.onChanged(province, 0, defProvinceIdMappingIndex);
            city.setCurrentItem(defCityIdMappingIndex);
            onWheelChangeListener.onChanged(city, 0, defCityIdMappingIndex);
            district.setCurrentItem(defDistrictIdMappingIndex);
            mDialog.show();
        }
    }

    public void dismiss(){
        mDialog.dismiss();
    }

    public void setDialogListener(DialogListener l) {
        this.mDialogListener = l;
    }

    /**
     * Reads each adapter's item at its wheel's current index, so the result reflects any scrolling
     * the user did after show.
     */
    public AddressData getAddress(){
        return new AddressData(
                mProvinceAdapter.getData(province.getCurrentItem()),
                mCityAdapter.getData(city.getCurrentItem()),
                mDistrictAdapter.getData(district.getCurrentItem())
        );
    }

    /**
     * Holds a chosen province, city and district; any of them may be null, which show(AddressData)
     * accepts.
     */
    public static class AddressData {
        public final AddressProvince province;
        public final AddressCity city;
        public final AddressDistrict district;

        public AddressData(AddressProvince province, AddressCity city, AddressDistrict district) {
            this.province = province;
            this.city = city;
            this.district = district;
        }
    }

    /**
     * mData keeps this list reference for show to search. All three wheels go back to their first
     * entries through the same listener chain that show uses.
     */
    public void setData(List<AddressProvince> data) {
        this.mData = data;
        mProvinceAdapter.setData(mData);

        province.setCurrentItem(0);
        onWheelChangeListener.onChanged(province, 0, 0);
        city.setCurrentItem(0);
        onWheelChangeListener.onChanged(city, 0, 0);
        district.setCurrentItem(0);
    }

    /**
     * Makes the wheel non-cyclic, with a transparent foreground and background and no shadows,
     * then attaches the adapter and the shared change listener.
     */
    private void setupWheelViewStyle(WheelView v, BaseWheelAdapter adapter, OnWheelChangedListener listener) {
        v.setCyclic(false);
        v.setWheelForeground(android.R.color.transparent);
        v.setWheelBackground(android.R.color.transparent);
        v.setDrawShadows(false);
        adapter.setTextSize(itemTextSize);
        v.setViewAdapter(adapter);
        v.addChangingListener(listener);
    }

    /**
     * Gives each wheel item text a fixed opaque colour, the minimum row height from resources and
     * a sans-serif face.
     */
    private void configTextView(TextView view, WheelView wheel, int currentItem) {
        view.setTextColor(0xFF706971);
        view.setMinHeight(minItemHeight);
        view.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Base for the three wheel adapters: applies the dialog-wide text size and sends text view
     * styling through configTextView.
     */
    private abstract class StyleWheelAdapter<T> extends BaseWheelAdapter<T> {
        int currentItem;
        WheelView wheel;

        public StyleWheelAdapter(Context context, WheelView wheel) {
            super(context);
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
            // Records the requested index in currentItem, which configureTextView passes on to
            // configTextView.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        protected void notifyDataChangedEvent() {
            super.notifyDataChangedEvent();
        }
    }

    private class DistrictAdapter extends StyleWheelAdapter<AddressDistrict> {

        public DistrictAdapter(WheelView wheel) {
            super(wheel.getContext(), wheel);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // A null entry shows an empty label; the city and province adapters do the same.
            final AddressDistrict c = getData(index);
            return c == null ? "" : c.getName();
        }
    }

    private class CityAdapter extends StyleWheelAdapter<AddressCity> {

        public CityAdapter(WheelView wheel) {
            super(wheel.getContext(), wheel);
        }

        @Override
        protected CharSequence getItemText(int index) {
            final AddressCity c = getData(index);
            return c == null ? "" : c.getName();
        }
    }

    private class ProvinceAdapter extends StyleWheelAdapter<AddressProvince> {

        public ProvinceAdapter(WheelView wheel) {
            super(wheel.getContext(), wheel);
        }

        @Override
        protected CharSequence getItemText(int index) {
            final AddressProvince p = getData(index);
            return p == null ? "" : p.getName();
        }
    }

    /**
     * Called from onDismiss with cancelled true unless the positive button closed the dialog.
     */
    public static interface DialogListener {
        public void onDialogDone(boolean cancelled, AddressSelectDialog dialog);
    }
}
