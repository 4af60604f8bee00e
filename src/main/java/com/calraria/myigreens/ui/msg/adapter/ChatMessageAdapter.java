/*
 * Chat list adapter that shows each ChatMessage as one of three row kinds. Local messages (type
 * TYPE_LOCAL_MESSAGE) become divider rows, and all other messages become sent or received bubbles
 * depending on isMyPost. getViewHolderType picks the kind and createViewHolder builds the matching
 * holder. Sent rows show the message's image URL, or fall back to mSelfUserIcon, which
 * setSelfUserIcon stores before it refreshes every row.
 */
package com.calraria.myigreens.ui.msg.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.msg.ChatMessage;

import java.util.List;

/**
 * 与客服聊天的adapter
 */
public class ChatMessageAdapter extends BaseHolderAdapter<ChatMessage> {

	// 我发送的消息
	private final int item_type_send = 0;
	// 我接受的消息
	private final int item_type_receive = 1;
	// 系统消息（内容为时间）
	private final int item_type_system = 2;
	/**
	 * Avatar URL used by sent rows whose message has no image URL; it stays null until
	 * setSelfUserIcon is called.
	 */
	private String mSelfUserIcon;

	public ChatMessageAdapter() {
		super();
	}

	public ChatMessageAdapter(List<ChatMessage> data) {
		super(data);
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {

		BaseViewHolder<?> holder = null;
		// The value comes from getViewHolderType, so the two methods must agree; a value outside
		// the three constants leaves holder null.
		switch (getViewHolderType(position)) {
		case item_type_send:
			holder = new ViewHolderSend();
			break;
		case item_type_receive:
			holder = new ViewHolderReceive();
			break;
		case item_type_system:
			holder = new ViewHolderTime();
			break;
		default:
			break;
		}
		return holder;
	}

	@Override
	public int getViewHolderType(int position) {
		ChatMessage model = getData(position);
		// Local messages are checked first, so a local message with isMyPost true still renders as
		// a divider, not a sent bubble.
		if (model.getType() == ChatMessage.TYPE_LOCAL_MESSAGE) {
			return item_type_system;
		} else {
			return model.isMyPost() ? item_type_send : item_type_receive;
		}
	}

	@Override
	public int getViewHolderTypeCount() {
		// Matches the three item_type constants, which run from 0 to 2.
		return 3;
	}

	class ViewHolderTime extends BaseViewHolder<ChatMessage> {

		public TextView chatTextMsg;

		@Override
		protected void onCreate(Context context, ViewGroup root) {
			setContentView(R.layout.item_chat_time_divider);
			chatTextMsg = (TextView) findViewById(R.id.chat_text_msg);
		}

		@Override
		protected void onDataChanged(int position, ChatMessage data) {
			// Unlike the two bubble rows, divider content is set as plain text without HTML
			// parsing.
			chatTextMsg.setText(data.getContent());
		}
	}

	class ViewHolderReceive extends BaseViewHolder<ChatMessage> {

		public RemoteImageView chatUserIcon;
		public TextView chatTextMsg;

		@Override
		protected void onCreate(Context context, ViewGroup root) {

			setContentView(R.layout.item_chat_text_receive);

			chatUserIcon = (RemoteImageView) findViewById(R.id.chat_user_icon);
			chatTextMsg = (TextView) findViewById(R.id.chat_text_msg);
		}

		@Override
		protected void onDataChanged(int position, ChatMessage data) {
			// Content is parsed as HTML, so markup in the message shows as styled text rather than
			// raw tags.
			chatTextMsg.setText(Html.fromHtml(data.getContent()));
			// The arguments come from nothing in the message, so every received row makes the same
			// call with an empty URL and the dark logo drawable.
			ImageLoader.getInstance().loadImage(chatUserIcon, "",
					R.drawable.ic_logo_dark);
		}

	}

	class ViewHolderSend extends BaseViewHolder<ChatMessage> {

		public RemoteImageView chatUserIcon;
		public TextView chatTextMsg;

		@Override
		protected void onCreate(Context context, ViewGroup root) {

			setContentView(R.layout.item_chat_text_send);

			chatTextMsg = (TextView) findViewById(R.id.chat_text_msg);
			chatUserIcon = (RemoteImageView) findViewById(R.id.chat_user_icon);
		}

		@Override
		protected void onDataChanged(int position, ChatMessage data) {
			chatTextMsg.setText(Html.fromHtml(data.getContent()));
			String url;
			// TextUtils.isEmpty treats both null and "" as empty. A message with no image URL
			// therefore shows mSelfUserIcon, and a message with a non-empty URL shows its own
			// image.
			if (TextUtils.isEmpty(data.getImageUrl())) {
				url = mSelfUserIcon;
			} else {
				url = data.getImageUrl();
			}
			ImageLoader.getInstance().loadImage(chatUserIcon, url);
		}

	}

	/**
	 * 设置自己的头像
	 */
	public void setSelfUserIcon(String url) {
		mSelfUserIcon = url;
		// Rebinds the rows so sent bubbles that use the fallback pick up the new avatar.
		notifyDataSetChanged();
	}
}
