/*
 * Sets up the app's shared services when the process starts: local directories, the Fresco image
 * loader, the user session and JPush.
 */
package com.calraria.myigreens;

import android.app.Application;

import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.jpush.android.api.JPushInterface;

import com.calraria.myigreens.common.CommonParams;
import com.calraria.myigreens.imageloader.FrescoImageLoader;
import com.calraria.myigreens.imageloader.ImageLoader;
import com.calraria.myigreens.manager.UserSessionManager;

public class MYIGreensApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: DIR_CACHE_IMAGE, passed on the next line, stays null until init assigns
        // it.
        CommonParams.init(this);
        ImageLoader.init(FrescoImageLoader.class, this, CommonParams.DIR_CACHE_IMAGE, "fresco");
        // Loads the saved session (and its token header) and starts watching LoginActivity.
        UserSessionManager.getInstance(this);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    /**
     * Tells RxGalleryFinal to load images with Fresco, the same library set up in onCreate.
     */
    public static ImageLoaderType getRxGalleryImageLoaderType() {
        return ImageLoaderType.FRESCO;
    }
}
