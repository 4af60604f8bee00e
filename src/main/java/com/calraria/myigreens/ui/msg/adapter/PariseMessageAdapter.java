/*
 * Adapter that lists ParisesMessage items, each showing the sender's icon, nickname, release time
 * and comment. Tapping the icon or the nickname reports CLICK_ACTION_VIEW_USER_INFO, and tapping
 * anywhere else on the row reports action -1.
 */
package com.calraria.myigreens.ui.msg.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.msg.ParisesMessage;
import com.calraria.myigreens.widget.UserIconView;

import java.util.List;

public class PariseMessageAdapter extends BaseHolderAdapter<ParisesMessage> {

	/**
	 * Public so that click handlers outside the adapter can tell icon or nickname taps apart from
	 * the row tap bound with -1.
	 */
	public static final int CLICK_ACTION_VIEW_USER_INFO = 3;

	public PariseMessageAdapter() {
		super();
	}

	public PariseMessageAdapter(List<ParisesMessage> data) {
		super(data);
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		return new ViewHolder();
	}

	class ViewHolder extends BaseViewHolder<ParisesMessage> {

		public UserIconView mImgUserIcon;
		public TextView mTvUserNickname;
		public TextView mTvPublishTime;
		public TextView mTvCommentContent;

		@Override
		protected void onCreate(Context context, ViewGroup root) {
			setContentView(R.layout.item_msg_parise);

			mImgUserIcon = (UserIconView) findViewById(R.id.img_user_icon);
			mTvUserNickname = (TextView) findViewById(R.id.tv_user_nickname);
			mTvPublishTime = (TextView) findViewById(R.id.tv_publish_time);
			mTvCommentContent = (TextView) findViewById(R.id.tv_comment_content);
		}

		@Override
		protected void onDataChanged(int position, ParisesMessage data) {
			// The whole message is passed in, so the icon view reads the user fields it needs from
			// the message itself.
			mImgUserIcon.setUserData(data);
			mTvUserNickname.setText(data.getNickName());
			mTvPublishTime.setText(data.getReleaseTime());
			mTvCommentContent.setText(data.getComment());

			// The icon and the nickname are bound with the same action and position, so both taps
			// reach the handler as the same event.
			bindClick(mImgUserIcon, position, CLICK_ACTION_VIEW_USER_INFO);
			bindClick(mTvUserNickname, position, CLICK_ACTION_VIEW_USER_INFO);
			// Registered after the two child bindings; a tap on the icon or nickname reports the
			// user-info action, and any other tap reports -1.
			bindClick(getView(), position, -1);
		}

	}

}
