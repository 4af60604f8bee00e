/*
 * Adapter for customer-service conversation summaries, with a single row type built on the
 * item_msg_system layout. Each bind loads the image, fills the title, content and creation time,
 * and registers a whole-row click. It also shows the new-message dot only while the summary is
 * unread.
 */
package com.calraria.myigreens.ui.msg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.model.msg.CustomerMessageSumary;
import com.calraria.myigreens.widget.UserIconView;

import java.util.List;

public class CustomerSummaryMessageAdapter extends
		BaseHolderAdapter<CustomerMessageSumary> {

	public CustomerSummaryMessageAdapter() {
		super();
	}

	public CustomerSummaryMessageAdapter(List<CustomerMessageSumary> data) {
		super(data);
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		// There is only one row type, so every position gets the same holder class.
		return new ViewHolder();
	}

	class ViewHolder extends BaseViewHolder<CustomerMessageSumary> {

		public UserIconView img;
		public View mNewMsgFlag;
		public TextView tvTitle;
		public TextView tvPublishTime;
		public TextView tvContent;

		@Override
		protected void onCreate(Context context, ViewGroup root) {
			setContentView(R.layout.item_msg_system);

			mNewMsgFlag = findViewById(R.id.v_new_msg_flag);
			img = (UserIconView) findViewById(R.id.img);

			tvTitle = (TextView) findViewById(R.id.tv_title);
			tvContent = (TextView) findViewById(R.id.tv_content);
			tvPublishTime = (TextView) findViewById(R.id.tv_publish_time);
		}

		@Override
		protected void onDataChanged(int position, CustomerMessageSumary data) {
			ImageLoader.getInstance().loadImage(img, data.getImageUrl());
			tvTitle.setText(data.getTitle());
			tvContent.setText(data.getContent());
			tvPublishTime.setText(data.getCreatetime());

			// Registers the whole row with action -1, and the position lets the click handler look
			// up the item.
			bindClick(getView(), position, -1);

			// GONE takes the dot out of the layout, so a read row leaves no empty gap. For
			// example, isReaded() false shows the dot and true hides it.
			mNewMsgFlag.setVisibility(data.isReaded() ? View.GONE : View.VISIBLE);
		}

	}

}
