/*
 * Shows article image thumbnails as a three-column grid through ItemProviderHolderImpl. Each
 * holder inflates one image cell and, on each rebind, asks the shared ImageLoader to load the
 * item's small-size URL into it.
 */
package com.calraria.myigreens.ui.community.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.adapter.ItemProviderHolderImpl;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.ImageUrl;

import java.util.List;

public class ArticleImageGridAdapter extends ItemProviderHolderImpl<ImageUrl> {

	public ArticleImageGridAdapter(List<ImageUrl> datas) {
		super(datas);
	}

	@Override
	public int getItemColumnCount() {
		// The column count is fixed at 3, whatever the number of images.
		return 3;
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		return new ViewHolder();
	}

	class ViewHolder extends BaseViewHolder<ImageUrl> {

		RemoteImageView img;

		@Override
		protected void onCreate(Context mContext, ViewGroup mParent) {
			setContentView(R.layout.item_aritcal_image_content);
			img = (RemoteImageView) findViewById(R.id.img);
		}

		@Override
		protected void onDataChanged(int location, ImageUrl data) {
			// The small URL is used, so the grid loads thumbnails rather than full images.
			ImageLoader.getInstance().loadImage(img, data.getSmallUrl());
		}

	}
}
