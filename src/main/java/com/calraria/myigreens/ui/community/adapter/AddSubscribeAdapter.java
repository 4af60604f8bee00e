/*
 * Shows community users as list rows with avatar, nickname and signature, plus a subscribe toggle
 * button. BaseHolderAdapter gets a ViewHolder from createViewHolder, which inflates the row in
 * onCreate and refills it for each position in onDataChanged. The isEditable flag is shared by all
 * rows and decides whether the button is shown; setEditable changes it and redraws the whole list.
 */
package com.calraria.myigreens.ui.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.CommunityUser;
import com.calraria.myigreens.widget.UserIconView;

import java.util.List;

public class AddSubscribeAdapter extends BaseHolderAdapter<CommunityUser> {

	/**
	 * Action code passed with the button's click. The whole row is bound with -1 instead, so a
	 * handler can tell a toggle tap from a row tap.
	 */
	public static final int CLICK_ACTION_CHANGE_SUBSCRIBE_STATUS = 1;

	public AddSubscribeAdapter() {
		super();
	}

	public AddSubscribeAdapter(List<CommunityUser> datas) {
		super(datas);
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		return new ViewHolder();
	}

	class ViewHolder extends BaseViewHolder<CommunityUser> {

		public UserIconView mImgUserIcon;
		public TextView mTvUserNickname;
		public TextView mTvUserMood;
		public Button mBtnSubscribe;

		@Override
		protected void onCreate(Context mContext, ViewGroup mParent) {
			setContentView(R.layout.item_community_subscribe_user);
			mImgUserIcon = (UserIconView) findViewById(R.id.img_user_icon);
			mTvUserNickname = (TextView) findViewById(R.id.tv_user_nickname);
			mTvUserMood = (TextView) findViewById(R.id.tv_user_mood);
			mBtnSubscribe = (Button) findViewById(R.id.btn_user_subscribe);
		}

		@Override
		protected void onDataChanged(int location, CommunityUser data) {
			mImgUserIcon.setUserData(data);
			mTvUserNickname.setText(data.getNickName());
			mTvUserMood.setText(data.getSignature());
			mBtnSubscribe.setText(String.valueOf(location + 1));
			bindClick(getView(), location, -1);
			// When editable, the button's text, background and text colour all come from
			// data.isSubscribed(). A recycled row therefore always ends up in the state of its
			// current user.
			if (isEditable) {
				mBtnSubscribe.setVisibility(View.VISIBLE);
				bindClick(mBtnSubscribe, location, CLICK_ACTION_CHANGE_SUBSCRIBE_STATUS);

				if (data.isSubscribed()) {
					mBtnSubscribe.setText(R.string.subscribed);
					mBtnSubscribe.setBackgroundResource(R.drawable.btn_gradient_green_selected);
					mBtnSubscribe.setTextColor(mBtnSubscribe.getResources().getColor(R.color.btn_gradient_green_selected_text));
				} else {
					mBtnSubscribe.setText(R.string.subscribe);
					mBtnSubscribe.setBackgroundResource(R.drawable.btn_gradient_green);
					mBtnSubscribe.setTextColor(mBtnSubscribe.getResources().getColor(R.color.btn_gradient_green_text));
				}
			} else {
				// GONE rather than INVISIBLE, so the row gives up the space the button would take.
				mBtnSubscribe.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Defaults to true, so the button shows until setEditable(false) is called.
	 */
	private boolean isEditable = true;

	public void setEditable(boolean editable) {
		this.isEditable = editable;
		notifyDataSetChanged();
	}
}
