/*
 * Pages through a list of wallpapers, one zoomable remote image per page. setData replaces the
 * list and notifies the pager, and getCount treats a null list as zero pages.
 */
package com.calraria.myigreens.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calraria.myigreens.R;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.imageloader.ZoomableRemoteImageView;
import com.calraria.myigreens.model.Wallpaper;
import com.calraria.myigreens.widget.MultiPageAdapter;

import java.util.List;

public class WallpaperGalleryAdapter extends MultiPageAdapter{

	private List<Wallpaper> mData ;

	public void setData(List<Wallpaper> data){
		mData = data ;
		notifyDataSetChanged() ;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size() ;
	}

	@Override
	public View getPageView(int position, View convertView, ViewGroup parent) {
		// A recycled page view is reused when it is an ImageView; otherwise a new one is inflated
		// from the gallery item layout.
		final ZoomableRemoteImageView imgView;
		if (convertView instanceof ImageView) {
			imgView = ((ZoomableRemoteImageView) convertView);
		} else {
			Context context = parent.getContext();
			imgView = (ZoomableRemoteImageView) LayoutInflater.from(context).inflate(
					R.layout.item_wallpaper_gallery, parent, false);
		}
		final Wallpaper wp = mData.get(position) ;
		String imgUrl = null ;
		// A null wallpaper entry gives a null URL, which still goes to the loader together with
		// the load-failed drawable.
		if(wp != null){
			imgUrl = wp.getNormalUrl() ;
		}
		ImageLoader.getInstance().loadImage(imgView, imgUrl, R.drawable.ic_img_load_failed_no_bg);
		return imgView;
	}
}
