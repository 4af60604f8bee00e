/*
 * Binds shipping addresses into editable rows with edit and delete buttons and a "make default"
 * checkbox. Each button and the checkbox are paired with the row position and one of three action
 * codes, so a single listener elsewhere can tell which action was taken. Display follows the
 * read-only list: default addresses are wrapped in a shared format string that may contain HTML. A
 * single check-change listener is shared by all rows and turns a user toggle into a click, and it
 * is detached while a row is rebound.
 */
package com.calraria.myigreens.ui.address.adapter;

import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.address.ShippingAddress;
import com.calraria.myigreens.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class AddressManagerAdapter extends BaseHolderAdapter<ShippingAddress> {

    /**
     * Action codes handed with the row position to bindClick and justBindClickData, so one
     * listener can tell which button or box was used on which row.
     */
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_EDIT = 2;
    public static final int ACTION_MAKE_DEFAULT = 3;

    /**
     * Loaded once by the first holder and shared by all holders, as in the read-only list adapter.
     */
    private String defaultAddressFmt;

    public AddressManagerAdapter() {
    }
    public AddressManagerAdapter(List<ShippingAddress> data) {
        super(data);
    }

    @Override
    public BaseViewHolder<?> createViewHolder(int position) {
        return new ViewHolder();
    }

    class ViewHolder extends BaseViewHolder<ShippingAddress>
    {

        public TextView tvReceivingUserName;
        public TextView tvReceivingUserPhone;
        public CheckBox cbMakeAddressDefault;
        public TextView tvReceivingAddress;
        public TextView btnEdit;
        public TextView btnDelete;

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            setContentView(R.layout.item_address_manager);
            tvReceivingUserName = (TextView) findViewById(R.id.tv_receiving_user_name);
            tvReceivingUserPhone = (TextView) findViewById(R.id.tv_receiving_user_phone);
            tvReceivingAddress = (TextView) findViewById(R.id.tv_receiving_address);
            cbMakeAddressDefault = (CheckBox) findViewById(R.id.cb_make_address_default);
            btnEdit = (TextView) findViewById(R.id.btn_edit);
            btnDelete = (TextView) findViewById(R.id.btn_delete);

            if (defaultAddressFmt == null) {
                defaultAddressFmt = context.getString(R.string.fmt_def_shipping_address);
            }
        }

        @Override
        protected void onDataChanged(int position, ShippingAddress data) {

            tvReceivingUserName.setText(data.getName());
            tvReceivingUserPhone.setText(data.getMobile());

            String addressDetial = StringUtils.linkDetailAddress(data);
            if (data.isDefaultAddress()) {
                String address = String.format(Locale.CHINA, defaultAddressFmt, addressDetial);
                tvReceivingAddress.setText(Html.fromHtml(address));
            } else {
                tvReceivingAddress.setText(addressDetial);
            }
            bindClick(btnEdit, position, ACTION_EDIT);
            bindClick(btnDelete, position, ACTION_DELETE);

            // The listener is removed before setChecked because setChecked fires
            // OnCheckedChangeListener whenever the state changes. Without this, rebinding a
            // recycled row would be reported as a user action on that row.
            cbMakeAddressDefault.setOnCheckedChangeListener(null);
            cbMakeAddressDefault.setChecked(data.isDefaultAddress());
            // The default row's box is checked and disabled, so it cannot be unchecked. Only a
            // non-default row's box can be tapped, and that tap can only turn it on.
            cbMakeAddressDefault.setEnabled(!cbMakeAddressDefault.isChecked());
            cbMakeAddressDefault.setOnCheckedChangeListener(onCheckedChangeListener);
            // Pairs the checkbox with this row's position and ACTION_MAKE_DEFAULT, the same way
            // the two buttons are paired above.
            justBindClickData(cbMakeAddressDefault, position, ACTION_MAKE_DEFAULT);
        }
    }

    /**
     * One listener serves every row. It forwards each change through performClick without looking
     * at isChecked, which relies on the disabled state to make "checked" the only change a user
     * can make.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                performClick(buttonView);
        }
    };

}
