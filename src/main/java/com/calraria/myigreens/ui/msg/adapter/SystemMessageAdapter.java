/*
 * Adapter for system notices, using one row type built on the item_msg_system layout. Each bind
 * sets the unread dot, title, release time and comment text, and registers a whole-row click with
 * action -1.
 */
package com.calraria.myigreens.ui.msg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.model.msg.SystemMessage;

import java.util.List;

public class SystemMessageAdapter extends BaseHolderAdapter<SystemMessage> {

	public SystemMessageAdapter() {
		super();
	}

	public SystemMessageAdapter(List<SystemMessage> data) {
		super(data);
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		return new ViewHolder();
	}

	class ViewHolder extends BaseViewHolder<SystemMessage> {

		public ImageView mImg;
		public View mNewMsgFlag;
		public TextView mTvTitle;
		public TextView mTvPublishTime;
		public TextView mTvContent;

		@Override
		protected void onCreate(Context context, ViewGroup root) {
			setContentView(R.layout.item_msg_system);

			mImg = (ImageView) findViewById(R.id.img);
			mNewMsgFlag = findViewById(R.id.v_new_msg_flag);
			mTvTitle = (TextView) findViewById(R.id.tv_title);
			mTvPublishTime = (TextView) findViewById(R.id.tv_publish_time);
			mTvContent = (TextView) findViewById(R.id.tv_content);
		}

		@Override
		protected void onDataChanged(int position, SystemMessage data) {
			// The dot is shown only while isReaded() is false; GONE removes it from the layout
			// instead of leaving a blank space.
			mNewMsgFlag.setVisibility(data.isReaded() ? View.GONE : View.VISIBLE);
			mTvTitle.setText(data.getTitle());
			mTvPublishTime.setText(data.getReleaseTime());
			// The body text comes from getComment, not from a content field.
			mTvContent.setText(data.getComment());

			// The row is rebound on every data change, so a recycled view always reports its
			// current position.
			bindClick(getView(), position, -1);
		}

	}

}
