/*
 * Binds an ArticalDetail to a community list row: author avatar, nickname, signature, text, up to
 * two thumbnails, publish time, and the praise and comment counts. The three nested subclasses
 * differ only in the layout id they pass to the constructor. onCreate inflates that layout and
 * looks up the views; some views are missing from some layouts, so onDataChanged null-checks them.
 * Each bind re-attaches click handlers tagged with the ITEM_ACTION codes that
 * CommunityItemClickListener switches on.
 */
package com.calraria.myigreens.ui.community.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.ImageUrl;
import com.calraria.myigreens.model.community.ArticalDetail;
import com.calraria.myigreens.model.user.AuthorInfo;
import com.calraria.myigreens.widget.UserIconView;

import java.util.List;

public abstract class CommunityHolders extends BaseViewHolder<ArticalDetail> {

	/**
	 * These codes are passed to bindClick and must match the cases in
	 * CommunityItemClickListener.onItemClick.
	 */
	public static final int ITEM_ACTION_ADMIRE = 0;
	public static final int ITEM_ACTION_COMMENT = 1;
	public static final int ITEM_ACTION_SHARE = 2;
	public static final int ITEM_ACTION_REPORT = 3;
	public static final int ITEM_ACTION_ITEM = 4;

	public UserIconView mImgUserIcon;
	public TextView mTvUserNickname;
	public TextView mTvContent;
	public TextView mTvUserMood;
	public TextView mTvPublishTime;
	public TextView mBtnAdmire;
	public TextView mBtnComment;
	public TextView mBtnShare;
	public RemoteImageView mImgContent1;
	public RemoteImageView mImgContent2;

	private final int layoutId;

	/**
	 * Package-private, so rows come only from the nested subclasses, each fixing its layout.
	 */
	CommunityHolders(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	protected void onCreate(Context context, ViewGroup parent) {
		setContentView(this.layoutId);
		mImgUserIcon = (UserIconView) findViewById(R.id.img_user_icon);
		mTvUserNickname = (TextView) findViewById(R.id.tv_user_nickname);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mTvUserMood = (TextView) findViewById(R.id.tv_user_mood);
		mTvPublishTime = (TextView) findViewById(R.id.tv_publish_time);

		mImgContent1 = (RemoteImageView) findViewById(R.id.img_content_1);
		mImgContent2 = (RemoteImageView) findViewById(R.id.img_content_2);

		mBtnAdmire = (TextView) findViewById(R.id.btn_admire);
		mBtnComment = (TextView) findViewById(R.id.btn_comment);
		mBtnShare = (TextView) findViewById(R.id.btn_share);

		// Both praise icons are loaded once per holder and given their intrinsic size, because
		// setCompoundDrawables draws a drawable with its existing bounds and would show nothing
		// without them.
		praiseGreen = mBtnAdmire.getResources().getDrawable(R.drawable.icon_praise_green);
		praiseNormal = mBtnAdmire.getResources().getDrawable(R.drawable.icon_praise);
		setBounds(praiseGreen);
		setBounds(praiseNormal);
	}

	private Drawable praiseGreen;
	private Drawable praiseNormal;

	private void setBounds(Drawable drawable) {
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	@Override
	protected void onDataChanged(int position, ArticalDetail data) {
		if (mImgUserIcon != null) {
			mImgUserIcon.setUserData(data.getMember());
		}
		if (mTvUserNickname != null) {
			mTvUserNickname.setText(data.getMember().getNickName());
		}
		if (mTvContent != null) {
			mTvContent.setText(data.getContent());
		}

		// The first image URL fills the first thumbnail and the second fills the second; any
		// further URLs are not shown.
		List<ImageUrl> urls = data.getUrl();
		if (mImgContent1 != null) {
			setImage(mImgContent1, 0, urls);
		}
		if (mImgContent2 != null) {
			setImage(mImgContent2, 1, urls);
		}

		if (mTvPublishTime != null) {
			mTvPublishTime.setText(data.getReleaseTime());
		}

		// The admire and comment buttons are used without null checks, so every layout passed to
		// this class must contain btn_admire and btn_comment.
		mBtnAdmire.setText(String.valueOf(data.getPraiseCount()));
		mBtnComment.setText(String.valueOf(data.getCommentCount()));

		if (mTvUserMood != null) {
			AuthorInfo authorInfo = data.getMember();
			// The signature text is empty when the post has no author, and falls back to the
			// default signature string when the author's own signature is empty.
			String mood = "";
			if (authorInfo != null) {
				mood = authorInfo.getSignature();
				if (TextUtils.isEmpty(mood)) {
					mood = mTvUserMood.getContext().getString(R.string.default_user_signature);
				}
			}
			mTvUserMood.setText(mood);
		}

		bindClick(mBtnAdmire, position, ITEM_ACTION_ADMIRE);
		bindClick(mBtnComment, position, ITEM_ACTION_COMMENT);
		bindClick(mBtnShare, position, ITEM_ACTION_SHARE);
		// The report button is looked up on each bind, so only layouts that contain
		// btn_community_report offer the report action.
		View btn = findViewById(R.id.btn_community_report);
		if (btn != null) {
			bindClick(btn, position, ITEM_ACTION_REPORT);
		}

		bindClick(getView(), position, ITEM_ACTION_ITEM);

		// The icon follows the post's praised flag, so re-binding after an admire callback
		// switches between the green and the normal icon.
		if (mBtnAdmire != null) {
			if (data.isParised())
				mBtnAdmire.setCompoundDrawables(praiseGreen, null, null, null);
			else
				mBtnAdmire.setCompoundDrawables(praiseNormal, null, null, null);
		}
	}

	/**
	 * A missing URL makes the image INVISIBLE rather than GONE, so the row keeps its layout space.
	 */
	private void setImage(RemoteImageView img, int index, List<ImageUrl> urls) {
		String url = safeUlr(index, urls);
		if (TextUtils.isEmpty(url)) {
			img.setVisibility(View.INVISIBLE);
		} else {
			img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImage(img, url);
		}
	}

	/**
	 * Returns null for a negative index, a null list or an index past the end. For example, with
	 * one URL, index 1 gives null and the second thumbnail is hidden.
	 */
	private String safeUlr(int index, List<ImageUrl> urls) {
		return (index < 0 || urls == null || index >= urls.size()) ? null : urls.get(index).getSmallUrl();
	}

	public static class Subscriber extends CommunityHolders {
		public Subscriber() {
			super(R.layout.item_community_subscribe);
		}
	}

	public static class Circle extends CommunityHolders {
		public Circle() {
			super(R.layout.item_community_circle);
		}
	}

	public static class Choice extends CommunityHolders {
		public Choice() {
			super(R.layout.item_community_choice);
		}
	}
}
