/*
 * Shows wallpaper groups as list rows, each with up to four image slots filled from the group's
 * wallpapers in list order. Row 0 uses one layout and every later row uses a second one; both
 * share the same binding code through ViewHolder2 extending ViewHolder1. Every image slot shares
 * one click listener. It turns the clicked view's id into a slot index from 0 to 3, recovers the
 * row's holder, and passes the group, row position and slot index to the listener set by
 * setWallpaperClickListener.
 */
package com.calraria.myigreens.ui.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calraria.myigreens.R;
import com.calraria.myigreens.adapter.BaseHolderAdapter;
import com.calraria.myigreens.adapter.BaseViewHolder;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.RemoteImageView;
import com.calraria.myigreens.model.Wallpaper;
import com.calraria.myigreens.model.WallpaperGroup;

import java.util.List;

public class HomeWallpaperAdapter extends BaseHolderAdapter<WallpaperGroup> {
	private static final int style_item_1 = 0;
	private static final int style_item_2 = 1;

	public HomeWallpaperAdapter(List<WallpaperGroup> data) {
		setData(data, false);
	}

	@Override
	public BaseViewHolder<?> createViewHolder(int position) {
		// The holder type must agree with getViewHolderType, so position 0 gets ViewHolder1 and
		// every other position gets ViewHolder2.
		return getViewHolderType(position) == style_item_1 ? new ViewHolder1() : new ViewHolder2();
	}

	@Override
	public int getViewHolderType(int position) {
		return position == 0 ? style_item_1 : style_item_2;
	}

	@Override
	public int getViewHolderTypeCount() {
		return 2;
	}

	public interface WallpaperClickListener {
		void onWallpaperClick(WallpaperGroup group, int groupIndex, int groupCellIndex);
	}

	/**
	 * May stay null; clicks are then dropped before any lookup is done.
	 */
	private WallpaperClickListener mWallpaperClickListener;

	public void setWallpaperClickListener(WallpaperClickListener l) {
		mWallpaperClickListener = l;
	}

	/**
	 * A single instance serves all holders, because each image carries its holder as its tag. The
	 * clicked view alone is enough to find the row's group and position.
	 */
	private View.OnClickListener innerOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mWallpaperClickListener == null) {
				return;
			}
			int idx = -1;
			switch (v.getId()) {
			case R.id.imageview1:
				idx = 0;
				break;
			case R.id.imageview2:
				idx = 1;
				break;
			case R.id.imageview3:
				idx = 2;
				break;
			case R.id.imageview4:
				idx = 3;
				break;
			}
			// An id outside the four image ids leaves idx at -1, so nothing is reported.
			if (idx != -1) {
				ViewHolder1 vh = (ViewHolder1) ViewHolder1.fetch(v);
				if (vh != null) {
					mWallpaperClickListener.onWallpaperClick(vh.getData(), vh.getPosition(), idx);
				}
			}
		}
	};

	class ViewHolder1 extends BaseViewHolder<WallpaperGroup> {
		private RemoteImageView mImageview1;
		private RemoteImageView mImageview2;
		private RemoteImageView mImageview3;
		private RemoteImageView mImageview4;

		protected int getLayoutId() {
			return R.layout.item_wallpaper_group;
		}

		@Override
		protected void onCreate(Context context, ViewGroup parent) {
			setContentView(getLayoutId());

			mImageview1 = initView(R.id.imageview1);
			mImageview2 = initView(R.id.imageview2);
			mImageview3 = initView(R.id.imageview3);
			mImageview4 = initView(R.id.imageview4);
		}

		private RemoteImageView initView(int id) {
			RemoteImageView img = (RemoteImageView) findViewById(id);
			img.setOnClickListener(innerOnClickListener);
			// Tagging the view with its holder is what lets the shared click listener map a click
			// back to this row.
			img.setTag(this);

			return img;
		}

		@Override
		protected void onDataChanged(int position, WallpaperGroup data) {
			// A null group is treated like an empty list, which hides all four slots.
			List<Wallpaper> list = data == null ? null : data.getWallpapers();
			safeSetImg(list, 0, mImageview1);
			safeSetImg(list, 1, mImageview2);
			safeSetImg(list, 2, mImageview3);
			safeSetImg(list, 3, mImageview4);
		}

		private void safeSetImg(List<Wallpaper> ws, int index, RemoteImageView img) {
			if (ws == null || ws.isEmpty()) {
				img.setVisibility(View.INVISIBLE);
				return;
			}
			// An index past the end of the list hides this slot, as a recycled row may still show
			// another group's image there.
			if (index > -1 && index < ws.size()) {
				String url = ws.get(index).getSmallUrl();
				if (TextUtils.isEmpty(url)) {
					img.setVisibility(View.INVISIBLE);
				} else {
					// Cancels any load still pending on this view before starting the new one,
					// because a recycled view may have one running for another group.
					ImageLoader.getInstance().cancelImageLoad(img);
					img.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().loadImage(img, url);
				}
			} else {
				img.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Changes only the layout; the four image ids and the binding logic come from ViewHolder1, so
	 * the second layout must contain the same ids.
	 */
	class ViewHolder2 extends ViewHolder1 {

		@Override
		protected int getLayoutId() {
			return R.layout.item_wallpaper_group2;
		}

	}
}
