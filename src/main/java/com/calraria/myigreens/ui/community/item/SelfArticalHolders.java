/*
 * Binds an ArticalSummary to a row that shows a single image and its release time, and makes the
 * whole row clickable through the two-argument bindClick, with no action code. Only the
 * publish-time view is null-checked; the image is loaded on every bind.
 */
package com.calraria.myigreens.ui.community.item;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.ImageUrl;
import com.calraria.myigreens.model.community.ArticalSummary;

import java.util.List;

public class SelfArticalHolders extends BaseViewHolder<ArticalSummary> {

	public TextView mTvPublishTime;
	public RemoteImageView mImg;

	@Override
	protected void onCreate(Context context, ViewGroup parent) {
		setContentView(R.layout.item_community_self_artical);
		mTvPublishTime = (TextView) findViewById(R.id.tv_publish_time);
		mImg = (RemoteImageView) findViewById(R.id.img_content_1);
	}

	@Override
	protected void onDataChanged(int position, ArticalSummary data) {
		ImageLoader.getInstance().loadImage(mImg, data.getImage());

		if (mTvPublishTime != null) {
			mTvPublishTime.setText(data.getReleaseTime());
		}
		bindClick(getView(), position);
	}

	private String safeUlr(int index, List<ImageUrl> urls) {
		return (index < 0 || urls == null || index >= urls.size()) ? null : urls.get(index).getSmallUrl();
	}
}
