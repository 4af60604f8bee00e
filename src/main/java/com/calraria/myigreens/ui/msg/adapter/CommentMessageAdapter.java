package com.calraria.myigreens.ui.msg.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.msg.CommentsMessage;
import com.calraria.myigreens.widget.UserIconView;

import java.util.List;

/**
 * 收到的评论列表，行布局与点赞消息相同
 */
public class CommentMessageAdapter extends BaseHolderAdapter<CommentsMessage> {

	public CommentMessageAdapter() {
		super();
	}

	public CommentMessageAdapter(List<CommentsMessage> data) {
		super(data);
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		return new ViewHolder();
	}

	class ViewHolder extends BaseViewHolder<CommentsMessage> {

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
		protected void onDataChanged(int position, CommentsMessage data) {
			mImgUserIcon.setUserData(data);
			mTvUserNickname.setText(data.getNickName());
			mTvPublishTime.setText(data.getReleaseTime());
			mTvCommentContent.setText(data.getComment());

			bindClick(getView(), position, -1);
		}

	}

}
