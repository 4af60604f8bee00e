package com.calraria.myigreens.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;

/**
 * 图片加载工具类
 */
public interface IImageLoader {

    /**
     * 图片获取等级
     */
    enum CacheLevel {
        /**
         * Callers pass one of these to the loadImage overloads that take a cache level.
         */
        MEMORY_ONLY, DISK_ONLY, MEMORY_DISK, NONE
    }

    /**
     * 初始化磁盘缓存
     */
    void initImageLoader(Context context, String strCacheDir, String strCacheName);

    /**
     * 图片获取
     */
    void loadImage(IRemoteImageView imgView, String url, int waitingFaceResId);

    /**
     * This is the only overload that takes a Drawable placeholder rather than a resource id.
     */
    void loadImage(IRemoteImageView imgView, String url, Drawable waitingFace, ImageLoadCallback c, CacheLevel cacheLevel);

    void loadImage(IRemoteImageView imgView, String url, int waitingFaceResId, ImageLoadCallback c);
    void loadImage(IRemoteImageView imgView, String url, int waitingFaceResId, ImageLoadCallback c, CacheLevel cacheLevel);
    /**
     * Resource ids end up in IRemoteImageView.loadImage, where RemoteImageView and
     * ZoomableRemoteImageView treat 0 as no placeholder and clear any previous one.
     */
    void loadImage(IRemoteImageView imgView, String url, int pendingDefResId, CacheLevel cacheLevel);

    void loadImage(IRemoteImageView imgView, String url);
    void loadImage(IRemoteImageView imgView, String url, CacheLevel cacheLevel);

    /**
     * 终止加载
     */
    void cancelImageLoad(IRemoteImageView imgView);

    /**
     * 清除内存缓存
     */
    void clear();

    /***
     * 图片加载完毕、失败、
     *
     * */
    interface ImageLoadCallback {
        /**
         * Is called when decoding of image has been started.
         *
         * @param imageUri image URI.
         * @param view     image view.
         */
        public void onLoadingStarted(String imageUri, View view);

        /**
         * Is called when an image is failed to load.
         *
         * @param imageUri   image URI.
         * @param view       image view (can be null if view isn't set).
         * @param failReason why image loading failed. Note: This object can be null if image loading task was
         *                   cancelled.
         */
        public void onLoadingFailed(String imageUri, View view, Throwable failReason);

        /**
         * Is called when operation of image loading has been completed successfully.
         *
         * @param imageUri  image URI.
         * @param view      image view.
         * @param loadedImg loaded image bitmap (can be null if loading failed).
         */
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImg);

        /**
         * Is called when operation of image loading has been cancelled successfully.
         *
         * @param imageUri image URI.
         * @param view     image view (can be null if view isn't set).
         */
        public void onLoadingCancelled(String imageUri, View view);
    }

    /**
     * File复制监听
     */
    interface CopyListener {
        /**
         * current is the number of bytes copied so far and total is the full size, as the method
         * name implies.
         */
        boolean onBytesCopied(int current, int total);
    }

    /**
     * 判断是否存在指定的文件
     */
    File getImageCache(String url);

    /**
     * 删除文件
     */
    boolean removeImageCache(String strFilePath);

    /**
     * 缓存File
     */
    void makeImageCahce(String url, File file, CopyListener copyListener);
    void makeImageCahce(String url, File file);
}
