/*
 * Lists the comments on an article, each with author avatar, nickname, time, a report link, the
 * text and a reply link, and can append one blank trailing row. When addHideItemPlaceHolder is
 * set, getCount and getData together add the placeholder item hideComment at the end, while
 * getDataSourceSize still reports only the real comments to DataLoadControler. Holders recognise
 * the placeholder by reference and hide all three row sections. Other rows are filled in, and
 * their clickable views are bound with action codes.
 */
package com.calraria.myigreens.ui.community.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.manager.loadata.DataLoadControler;
import com.calraria.myigreens.model.community.CommunityComment;
import com.calraria.myigreens.widget.UserIconView;

import java.util.List;

public class ArticleCommentAdapter extends BaseHolderAdapter<CommunityComment> implements DataLoadControler.DataLoadControlerSource {

	/**
	 * Action codes handed to bindClick together with the position. The whole row is bound with -1.
	 */
	public static final int CLICK_ACTION_REPORT = 1;
	public static final int CLICK_ACTION_REPLAY = 2;
	public static final int CLICK_ACTION_VIEW_USER_INFO = 3;

	public ArticleCommentAdapter(List<CommunityComment> datas) {
		super(datas);
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		return new ViewHolder();
	}

	@Override
	public int getCount() {
		// Example: with 5 comments and the placeholder on, the list has 6 rows, and getData maps
		// row 5 to hideComment.
		return addHideItemPlaceHolder ? super.getCount() + 1 : super.getCount();
	}

	@Override
	public int getDataSourceSize() {
		// Counts only the real comments, ignoring the placeholder row.
		return super.getCount();
	}

	class ViewHolder extends BaseViewHolder<CommunityComment> {

		public View root1;
		public UserIconView mImgUserIcon;
		public TextView mTvUserNickname;
		public TextView mTvPublishTime;
		public View mBtnReport;

		public View root2;
		public TextView mTvCommentContent;

		public View root3;
		public TextView mTvCommentReply;

		@Override
		protected void onCreate(Context mContext, ViewGroup mParent) {
			setContentView(R.layout.item_community_commnet);

			root1 = findViewById(R.id.comment_root_1);
			root2 = findViewById(R.id.comment_root_2);
			root3 = findViewById(R.id.comment_root_3);

			mImgUserIcon = (UserIconView) findViewById(R.id.img_user_icon);
			mTvUserNickname = (TextView) findViewById(R.id.tv_user_nickname);
			mTvPublishTime = (TextView) findViewById(R.id.tv_publish_time);
			mBtnReport = findViewById(R.id.btn_report);
			mTvCommentContent = (TextView) findViewById(R.id.tv_comment_content);
			mTvCommentReply = (TextView) findViewById(R.id.tv_comment_reply);

			// The format template is read from resources once, by the first holder created. After
			// that, every holder reads it from the adapter field.
			if (atFormatTemp == null) {
				atFormatTemp = mContext.getString(R.string.fmt_comment_at_temp);
			}
		}

		@Override
		protected void onDataChanged(int location, CommunityComment data) {
			// Compared by reference, so only the placeholder instance matches. A real comment with
			// equal fields is still shown.
			if (data == hideComment) {
				root1.setVisibility(View.GONE);
				root2.setVisibility(View.GONE);
				root3.setVisibility(View.GONE);
			} else {
				// All three sections are made visible again because a recycled holder may last
				// have shown the placeholder.
				root1.setVisibility(View.VISIBLE);
				root2.setVisibility(View.VISIBLE);
				root3.setVisibility(View.VISIBLE);
				mImgUserIcon.setUserData(data);
				mTvUserNickname.setText(data.getNickName());
				mTvPublishTime.setText(data.getReleaseTime());
				Object content = data.getComment();
				// When the comment replies to someone, the text becomes HTML: the template filled
				// with the escaped reply-to nickname, followed by the escaped comment, then
				// rendered as styled text by Html.fromHtml. Otherwise the comment object is shown
				// as it is.
				if (!TextUtils.isEmpty(data.getByNickName())) {
					// user text is escaped so it is shown as plain text inside the HTML
					String escapedContent = content == null ? null : TextUtils.htmlEncode(content.toString());
					String atHtml = String.format(atFormatTemp, TextUtils.htmlEncode(data.getByNickName())) + escapedContent;
					content = Html.fromHtml(atHtml);
				}
				mTvCommentContent.setText((CharSequence) content);

				bindClick(mBtnReport, location, CLICK_ACTION_REPORT);
				bindClick(mTvCommentReply, location, CLICK_ACTION_REPLAY);
				bindClick(mImgUserIcon, location, CLICK_ACTION_VIEW_USER_INFO);
				bindClick(mTvUserNickname, location, CLICK_ACTION_VIEW_USER_INFO);
				bindClick(getView(), location, -1);
			}
		}
	}

	private String atFormatTemp;

	// extra item after the data, shown with all its rows hidden
	private final CommunityComment hideComment = new CommunityComment();
	private boolean addHideItemPlaceHolder = false;

	@Override
	public CommunityComment getData(int position) {
		// The placeholder is returned only at the index equal to the real count. Every other
		// position goes to the base adapter.
		return position == super.getCount() && addHideItemPlaceHolder ? hideComment : super.getData(position);
	}


	public void  addHideItemPlaceHolder(boolean addHideItemPlaceHolder) {
		// Redraws the list so the changed row count takes effect.
		this.addHideItemPlaceHolder = addHideItemPlaceHolder;
		notifyDataSetChanged();
	}
}
