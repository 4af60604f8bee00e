/*
 * Shows a user's posts as rows of three images. getCount turns the post count into a row count.
 * Each row holder works out its first post index from its row number and calls loadImage for three
 * consecutive posts.
 */
package com.calraria.myigreens.ui.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.community.ArticalSummary;

import java.util.List;

public class UserCenterPostAdapter extends BaseHolderAdapter<ArticalSummary> {


	public UserCenterPostAdapter(List<ArticalSummary> datas) {
		super(datas);
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		return new ViewHolder();
	}

	class ViewHolder extends BaseViewHolder<ArticalSummary> {

		RemoteImageView img1;
		RemoteImageView img2;
		RemoteImageView img3;

		@Override
		protected void onCreate(Context mContext, ViewGroup mParent) {
			setContentView(R.layout.item_user_center_post);
			img1 = (RemoteImageView) findViewById(R.id.img1);
			img2 = (RemoteImageView) findViewById(R.id.img2);
			img3 = (RemoteImageView) findViewById(R.id.img3);
		}

		@Override
		protected void onDataChanged(int location, ArticalSummary data) {
			// each row shows three consecutive posts
			int firstPosition = location * 3;
			loadImage(img1, firstPosition);
			loadImage(img2, firstPosition+1);
			loadImage(img3, firstPosition+2);
		}

	}

	private void loadImage(RemoteImageView img, int location) {
		ArticalSummary articalSummary = getData(location);
		String imageUrl = articalSummary == null ? null : articalSummary.getImage();
		// Stores the post index on the image, under the layout id as the key.
		img.setTag(R.layout.item_user_center_post, location);
		// Any pending load is cancelled before the new one starts. A null post or an empty URL
		// hides the image but keeps its space.
		if (imageUrl != null && imageUrl.length() > 0) {
			ImageLoader.getInstance().cancelImageLoad(img);
			img.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImage(img, imageUrl);
		} else {
			img.setVisibility(View.INVISIBLE);
		}
		// Bound with the post index, not the row index, so a click refers to a single post.
		bindClick(img, location);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// Rounds up: 6 posts give 2 rows, and 7 posts give 3 rows.
		return count % 3 == 0 ? (count / 3) : (count / 3 + 1);
	}
}
