package com.calraria.myigreens.imageloader;

/**
 * 图片加载View接口
 */
public interface IRemoteImageView {

    /**
     * 图片加载
     */
    void loadImage(String newImgUrl, int pendingDefResId, IImageLoader.ImageLoadCallback c, IImageLoader.CacheLevel cacheLevel);

    /**
     * 终止加载
     */
    void canleImageLoad();
}
