/*
 * Shows a delivery address row that switches between an empty-address hint and a filled block of
 * name, phone and address, and it passes taps to up to two listeners. Both typed setAddress
 * overloads reduce their input to four values and hand them to the string overload, which picks
 * the display from the address id alone. The id is kept so getAddressId returns what was last
 * shown. The setters use the views that init looks up, so init must run first.
 */
package com.calraria.myigreens.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.model.address.ShippingAddress;
import com.calraria.myigreens.model.shop.OrderConfirmAddress;

public class AcceptAddressLayout extends LinearLayout{
    private TextView mTvEmptyAddressHint;
    private TextView mTvReceivingUserName;
    private TextView mTvReceivingUserPhone;
    private TextView mTvReceivingAddress;
    private View mAddressRoot;
    private View.OnClickListener mExtraOnClickListener;
    private View mEndArrow;
    /**
     * Null means no address is shown, and it is the value getAddressId returns.
     */
    private Long mAddressId;

    public AcceptAddressLayout(Context context) {
        super(context);
        init();
    }

    public AcceptAddressLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.temp_accept_address_select_item, this, true);
        mTvEmptyAddressHint = (TextView) findViewById(R.id.tv_empty_address_hint);
        mTvReceivingUserName = (TextView) findViewById(R.id.tv_receiving_user_name);
        mTvReceivingUserPhone = (TextView) findViewById(R.id.tv_receiving_user_phone);
        mTvReceivingAddress = (TextView) findViewById(R.id.tv_receiving_address);
        mAddressRoot = findViewById(R.id.ll_address_layout_root);
        mEndArrow = findViewById(R.id.img_arrow);
        // The row starts in the empty state until setAddress supplies an id.
        mAddressRoot.setVisibility(View.GONE);
        mTvEmptyAddressHint.setVisibility(VISIBLE);
        // super is used because this class overrides setOnClickListener to store a second listener
        // instead, so the inner listener stays the one the view itself calls.
        super.setOnClickListener(innerOnClickListener);
    }

    /**
     * Calls the switch listener first and then any listener given through setOnClickListener;
     * either one may be null.
     */
    private final OnClickListener innerOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if(mOnSwitchAddressListener != null) {
                mOnSwitchAddressListener.onRequestSwitchAddress(AcceptAddressLayout.this);
            }
            if(mExtraOnClickListener != null) {
                mExtraOnClickListener.onClick(v);
            }
        }
    };

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        mExtraOnClickListener = onClickListener;
    }

    /**
     * A null addr gives four nulls, which the string overload shows as the empty hint.
     */
    public void setAddress(ShippingAddress addr) {
        String username = null;
        String phoneNumber = null;
        String address = null;
        Long addressId = null;
        if(addr != null) {
            username = addr.getName();
            phoneNumber = addr.getMobile();
            address = addr.getAddress();
            addressId = addr.getAddressId(null);
        }
        setAddress(username, phoneNumber, address, addressId);
    }

    public void setAddress(OrderConfirmAddress addr) {
        String username = null;
        String phoneNumber = null;
        String address = null;
        Long addressId = null;
        if(addr != null) {
            username = addr.getName();
            phoneNumber = addr.getMobile();
            address = addr.getAddress();
            addressId = addr.getAddressId();
        }
        setAddress(username, phoneNumber, address, addressId);
    }

    /**
     * The id alone picks the state. With a null id the texts are left as they were and only
     * hidden; a non-null id shows the block even if all three strings are null.
     */
    public void setAddress(String username, String phoneNumber, String address, Long addressId) {
        mAddressId = addressId;
        if(addressId == null) {
            mAddressRoot.setVisibility(View.GONE);
            mTvEmptyAddressHint.setVisibility(VISIBLE);
        } else {
            fillAddress(username, phoneNumber, address);
            mAddressRoot.setVisibility(View.VISIBLE);
            mTvEmptyAddressHint.setVisibility(GONE);
        }
    }

    public Long getAddressId() {
        return mAddressId;
    }

    private void setEmptyAddressHint(String msg) {
        mTvEmptyAddressHint.setText(msg);
    }

    /**
     * Name and address get fixed label prefixes, and string concatenation turns a null value into
     * the text "null".
     */
    private void fillAddress(String username, String phoneNumber, String address) {
        mTvReceivingUserName.setText("收货人: " + username);
        mTvReceivingUserPhone.setText(phoneNumber);
        mTvReceivingAddress.setText("收获地址:" + address);
    }

    public void hideEndArrow() {
        mEndArrow.setVisibility(View.GONE);
    }

    private OnSwitchAddressListener mOnSwitchAddressListener;

    public void setOnSwitchAddressListener(OnSwitchAddressListener mOnSwitchAddressListener) {
        this.mOnSwitchAddressListener = mOnSwitchAddressListener;
    }

    public interface OnSwitchAddressListener {
        public void onRequestSwitchAddress(AcceptAddressLayout v);
    }
}
