/*
 * Adapts the IImageLoader interface to Fresco. Every loadImage overload fills in defaults and ends
 * at the five-argument form, which hands the work to the IRemoteImageView itself. The cache
 * methods work directly on Fresco's main disk cache, using the same key the pipeline uses for the
 * url. initImageLoader must have run before the cache methods, since they read Fresco's pipeline
 * factory.
 */
package com.calraria.myigreens.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fresco 实现的图片加载器，由 ImageLoader.init 创建。
 */
public class FrescoImageLoader implements IImageLoader {

    public FrescoImageLoader() {
    }

    /**
     * Sets Fresco up, unless it already is, with its main disk cache at strCacheDir/strCacheName.
     * The app runs on a JVM host with no native libraries, so Fresco runs without native code and
     * keeps encoded images in Java buffers.
     */
    @Override
    public void initImageLoader(Context context, String strCacheDir, String strCacheName) {
        // Later calls return early and keep the first call's cache directory.
        if (Fresco.hasBeenInitialized()) {
            return;
        }
        // For example, the cache dir from CommonParams and the name "fresco" put the disk cache in
        // a "fresco" folder inside the image cache directory.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(strCacheDir))
                .setBaseDirectoryName(strCacheName)
                .build();
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        builder.experiment().setNativeCodeDisabled(true);
        SoLoader.setInTestMode();
        Fresco.initialize(context, builder.build());
    }

    @Override
    public void loadImage(IRemoteImageView imgView, String url, int waitingFaceResId) {
        // MEMORY_DISK is the level every overload uses when none is given.
        loadImage(imgView, url, waitingFaceResId, null, CacheLevel.MEMORY_DISK);
    }

    /**
     * A Drawable can't be passed on to IRemoteImageView, so no placeholder is shown.
     */
    @Override
    public void loadImage(IRemoteImageView imgView, String url, Drawable waitingFace, ImageLoadCallback c, CacheLevel cacheLevel) {
        loadImage(imgView, url, 0, c, cacheLevel);
    }

    @Override
    public void loadImage(IRemoteImageView imgView, String url, int waitingFaceResId, ImageLoadCallback c) {
        loadImage(imgView, url, waitingFaceResId, c, CacheLevel.MEMORY_DISK);
    }

    @Override
    public void loadImage(IRemoteImageView imgView, String url, int waitingFaceResId, ImageLoadCallback c, CacheLevel cacheLevel) {
        // A null view is ignored rather than reported.
        if (imgView != null) {
            imgView.loadImage(url, waitingFaceResId, c, cacheLevel);
        }
    }

    @Override
    public void loadImage(IRemoteImageView imgView, String url, int pendingDefResId, CacheLevel cacheLevel) {
        loadImage(imgView, url, pendingDefResId, null, cacheLevel);
    }

    @Override
    public void loadImage(IRemoteImageView imgView, String url) {
        loadImage(imgView, url, 0, null, CacheLevel.MEMORY_DISK);
    }

    @Override
    public void loadImage(IRemoteImageView imgView, String url, CacheLevel cacheLevel) {
        loadImage(imgView, url, 0, null, cacheLevel);
    }

    @Override
    public void cancelImageLoad(IRemoteImageView imgView) {
        if (imgView != null) {
            // Cancelling is left to the view itself.
            imgView.canleImageLoad();
        }
    }

    /**
     * Clears the memory and disk caches, so that Fresco's disk index matches a deleted cache folder.
     */
    @Override
    public void clear() {
        Fresco.getImagePipeline().clearCaches();
    }

    private static CacheKey cacheKey(String url) {
        // The encoded cache key depends only on the url, so it matches the key under which
        // Fresco's pipeline stores a downloaded copy of the same url.
        return DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
    }

    /**
     * The disk cache file holding url's image, or null if it is not cached.
     */
    @Override
    public File getImageCache(String url) {
        if (url == null) {
            return null;
        }
        BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(cacheKey(url));
        // Only a file-backed resource has a File to return; a cache miss gives null and also ends
        // here.
        if (resource instanceof FileBinaryResource) {
            return ((FileBinaryResource) resource).getFile();
        }
        return null;
    }

    @Override
    public boolean removeImageCache(String strFilePath) {
        // Deletes only that file; returns false for a null path or a failed delete.
        return strFilePath != null && new File(strFilePath).delete();
    }

    /**
     * Stores file in the disk cache as url's image. copyListener may stop the copy by returning
     * false.
     */
    @Override
    public void makeImageCahce(String url, final File file, final CopyListener copyListener) {
        try {
            // If write throws, insert fails with an IOException, which is caught below, and
            // nothing is stored under the key.
            Fresco.getImagePipelineFactory().getMainFileCache().insert(cacheKey(url), new WriterCallback() {
                @Override
                public void write(OutputStream os) throws IOException {
                    InputStream in = new FileInputStream(file);
                    try {
                        int total = (int) file.length();
                        int current = 0;
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            os.write(buf, 0, n);
                            current += n;
                            // For example, a 20000-byte file usually copies in chunks of 8192,
                            // 8192 and 3616, reporting 8192, 16384 and 20000 against a total of
                            // 20000; returning false at any step stops the copy.
                            if (copyListener != null && !copyListener.onBytesCopied(current, total)) {
                                throw new IOException("copy stopped");
                            }
                        }
                    } finally {
                        // Closing in finally releases the file even when the copy is stopped.
                        in.close();
                    }
                }
            });
        } catch (IOException e) {
            // A failed or stopped copy is only logged, and the caller gets no signal of it.
            e.printStackTrace();
        }
    }

    @Override
    public void makeImageCahce(String url, File file) {
        // No listener is passed, so the copy cannot be stopped midway.
        makeImageCahce(url, file, null);
    }
}
