/*
 * Turns a tapped banner into navigation: the banner's category picks which screen to open, and its
 * bound content id, title, HTML content or URL is passed to that screen.
 */
package com.calraria.myigreens.utils;

import android.content.Context;

import com.calraria.myigreens.model.BannerData;
import com.calraria.myigreens.ui.common.WebPageActivity;
import com.calraria.myigreens.ui.community.ArticalDetailActivity;
import com.calraria.myigreens.ui.shop.GoodsDetailActivity;
import com.calraria.myigreens.ui.shop.GoodsGroupActivity;

public class BannerUtils {

	private BannerUtils() {}
	
	public static void bannerDeliver(BannerData banner, Context context) {
		if (banner != null) {
			// Parsed once up front with a null default; only the goods and article cases use it,
			// and they open nothing when it is null.
			Long bindContentId = Utils.stringToLong(banner.getBindContentId(), null);
			// Categories outside 1 to 5 match no case, so nothing is opened.
			switch (banner.getCategory()) {
			case 1: // category 1 : 离线页面，跳转至离线页面
				WebPageActivity.startForHtml(context, banner.getContent(), banner.getTitle());
				break;
			case 2: // category 2 : 跳转至商品
				if (bindContentId != null) {
					GoodsDetailActivity.start(context, bindContentId);
				}
				break;
			case 3: // category 3 : 跳转至文章
				if (bindContentId != null) {
					ArticalDetailActivity.start(context, bindContentId);
				}
				break;
			case 4: // category 4 : 跳转至商品组
				GoodsGroupActivity.startForBanner(context, banner.getBannerId(), banner.getTitle());
				break;
			case 5: // category 5 : 在线页面
				WebPageActivity.start(context, banner.getViewUrl(), banner.getTitle());
				break;
			}
			
		}
	}
}
