/*
 * Shows picked local attachments as preview cells with a delete button, capped at maxImages cells.
 * Each holder binds the image to the preview action and the delete button to the delete action. It
 * then shows the file from disk or, when there is no file, the add-picture background.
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
import com.calraria.myigreens.model.LocalAttachment;

import java.io.File;
import java.util.List;

public class CommonAttachmentAdapter extends BaseHolderAdapter<LocalAttachment> {

	public static final int CLICK_ACTION_PREVIEW = 1;
 	public static final int CLICK_ACTION_DELETE = 2;
	/**
	 * Defaults to 9 and is then replaced by the constructor argument.
	 */
	private int maxImages = 9;


	public CommonAttachmentAdapter(List<LocalAttachment> datas, int maxImages) {
		super();
		setData(datas, false);
		this.maxImages = maxImages;
	}

	public int getCount() {
		// Example: 12 attachments with maxImages 9 give 9 cells, and the other 3 items are not
		// shown.
		return Math.min(mData.size(), maxImages);
	}

	public int getMaxImages() {
		return maxImages;
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		return new Holder();
	}

	public class Holder extends BaseViewHolder<LocalAttachment> {

		private RemoteImageView img;
		private View delete;

		@Override
		protected void onCreate(Context mContext, ViewGroup mParent) {
			setContentView(R.layout.item_choise_picture_preview);
			img = (RemoteImageView) findViewById(R.id.img);
			delete = findViewById(R.id.btn_delete);
		}

		@Override
		protected void onDataChanged(int location, LocalAttachment data) {
			bindClick(img, location, CLICK_ACTION_PREVIEW);
			bindClick(delete, location, CLICK_ACTION_DELETE);

			File file = data.getFile();
			// A cell without a file shows the add-picture button, as its tap picks photos. The
			// pending load is cancelled so a late image cannot cover the button.
			if (file == null || !file.exists()) {
				ImageLoader.getInstance().cancelImageLoad(img);
				img.setImageResource(android.R.color.transparent);
				img.setBackgroundResource(R.drawable.add_picture);
			} else {
				ImageLoader.getInstance().loadImage(img, "file://" + file.getAbsolutePath());
				// Clears the add-picture background that a recycled cell may still carry, so it
				// does not show behind the loaded image.
				img.setBackgroundDrawable(null);
			}

		}
	}

}
