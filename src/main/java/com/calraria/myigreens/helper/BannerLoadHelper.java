/*
 * Connects a LoopShowBannerView to the banner API. The constructor maps the chosen BannerType to
 * an API category and registers a click listener. loadBanner fetches that category and fills a
 * shared list that it also hands to the view. Clicks then look up the tapped entry in the same
 * list, so the positions the view reports stay aligned with the list contents.
 */
package com.calraria.myigreens.helper;

import com.calraria.myigreens.http.API;
import com.calraria.myigreens.http.engine.ResultCallback;
import com.calraria.myigreens.json.common.BannerJsonResult;
import com.calraria.myigreens.model.BannerData;
import com.calraria.myigreens.utils.BannerUtils;
import com.calraria.myigreens.widget.LoopShowBannerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BannerLoadHelper {

    public enum  BannerType{
        WALLPAPER,COMMUNITY,GOODS
    }

    private LoopShowBannerView mBannerView;
    private API.BannerCategroy mBannerType;

    private final List<BannerData> mBannerDataList = new ArrayList<>();

    /**
     * mLoopActionListener is declared below, but field initializers run before this constructor
     * body, so the listener is already non-null when it is registered here. Each BannerType value
     * maps to the API category of the same name.
     */
    public BannerLoadHelper(LoopShowBannerView bannerView,BannerType type) {
        mBannerView = bannerView;
        mBannerView.setLoopActionListener(mLoopActionListener);
        switch (type){
            case WALLPAPER:
                mBannerType=API.BannerCategroy.WALLPAPER;
                break;
            case COMMUNITY:
                mBannerType=API.BannerCategroy.COMMUNITY;
                break;
            case GOODS:
                mBannerType=API.BannerCategroy.GOODS;
                break;
            default:
                throw  new RuntimeException(getClass().getCanonicalName()+",unkonw BannerType:"+type);
        }
    }

    /**
     * To load banner data
     */
    public void loadBanner() {
        // Marks the view as loading before the request. The finish hook below clears the flag.
        mBannerView.setLoadStatus(true);
        API.getBanner(mBannerType).enqueue(new ResultCallback<BannerJsonResult>() {
            @Override
            public void onResult(BannerJsonResult baseResult, Object client) {
                // Only a successful result replaces the list. After a failed request the list and
                // the view keep the previous banners.
                if (baseResult != null && baseResult.isSuccess()) {
                    // The list is cleared and refilled in place, not replaced, because the view
                    // receives this same list object and the click listener reads from it.
                    mBannerDataList.clear();
                    List<BannerData> datas = baseResult.getList();
                    // A success with no list still clears the old banners and passes an empty list
                    // to the view.
                    if (datas != null) {
                        mBannerDataList.addAll(baseResult.getList());
                    }
                    mBannerView.setData(mBannerDataList);
                }
            }

            @Override
            public void onFailure(IOException exception, Object client) {

            }

            @Override
            protected void onRequestFinish(BannerJsonResult result, Object client) {
                // Clears the loading indicator in the finish hook rather than in onResult, so an
                // unsuccessful result does not leave the view marked as loading.
                mBannerView.setLoadStatus(false);
            }

        });
    }

    private final LoopShowBannerView.LoopActionListener mLoopActionListener = new LoopShowBannerView.LoopActionListener() {
        @Override
        public void onPageClick(int position) {
            // Bounds check on the reported position. With three banners, only positions 0 to 2
            // open a banner; -1 or a stale index past the end is ignored.
            if (position > -1 && position < mBannerDataList.size()) {
                BannerData data = mBannerDataList.get(position);
                BannerUtils.bannerDeliver(data, mBannerView.getContext());
            }
        }
    };

}
