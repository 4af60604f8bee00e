/*
 * Holds one process-wide IImageLoader, created by reflection from the class passed to init and
 * then given its disk cache settings. getInstance returns null until init has run, and a later
 * init replaces the earlier instance.
 */
package com.calraria.myigreens.imageloader;

import android.content.Context;

/**
 * 阔以自定义的其它图片加载器
 */

public abstract class ImageLoader implements IImageLoader {

    private static IImageLoader imageLoader = null;

    /***
     * @param useImgLoader 具体图片加载器实现，需实现IImageLoader中的内容
     */
    public static void init(final Class<? extends IImageLoader> useImgLoader, final Context context, final String strCacheDir,
                            final String strCacheName) {

        try {
            imageLoader = useImgLoader.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        imageLoader.initImageLoader(context, strCacheDir, strCacheName);
    }

    public static IImageLoader getInstance() {
        return imageLoader;
    }

    private ImageLoader() {
    }
}
