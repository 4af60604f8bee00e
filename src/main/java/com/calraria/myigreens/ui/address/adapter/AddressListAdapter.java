/*
 * Binds shipping addresses into read-only list rows. Each row holder inflates
 * item_shipping_address, then on every rebind fills in the recipient's name, mobile number and
 * joined address text. Default addresses are marked by wrapping the text in a format string from
 * resources that all holders of the adapter share.
 */
package com.calraria.myigreens.ui.address.adapter;

import android.content.Context;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.address.ShippingAddress;
import com.calraria.myigreens.utils.StringUtils;

import java.util.List;
import java.util.Locale;

public class AddressListAdapter extends BaseHolderAdapter<ShippingAddress> {

    /**
     * Loaded from resources by the first holder created, then reused by every later holder of this
     * adapter; it is filled with the joined address as its single argument.
     */
    private String defaultAddressFmt;

    public AddressListAdapter() {
    }
    public AddressListAdapter(List<ShippingAddress> data) {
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
        public TextView tvReceivingAddress;

        @Override
        protected void onCreate(Context context, ViewGroup parent) {
            setContentView(R.layout.item_shipping_address);
            tvReceivingUserName = (TextView) findViewById(R.id.tv_receiving_user_name);
            tvReceivingUserPhone = (TextView) findViewById(R.id.tv_receiving_user_phone);
            tvReceivingAddress = (TextView) findViewById(R.id.tv_receiving_address);

            // Only the first holder pays for the resource lookup, because the field belongs to the
            // adapter rather than the holder.
            if (defaultAddressFmt == null) {
                defaultAddressFmt = context.getString(R.string.fmt_def_shipping_address);
            }
        }

        @Override
        protected void onDataChanged(int position, ShippingAddress data) {

            tvReceivingUserName.setText(data.getName());
            tvReceivingUserPhone.setText(data.getMobile());

            String addressDetial = StringUtils.linkDetailAddress(data);
            // Default addresses go through the format string and Html.fromHtml, so the resource
            // may carry markup; all other addresses are shown as plain text.
            if (data.isDefaultAddress()) {
                // The locale is fixed at Locale.CHINA, so formatting does not follow the device
                // locale.
                String address = String.format(Locale.CHINA, defaultAddressFmt, addressDetial);
                tvReceivingAddress.setText(Html.fromHtml(address));
            } else {
                tvReceivingAddress.setText(addressDetial);
            }
        }
    }

}
