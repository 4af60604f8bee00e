/*
 * Shows images through Fresco drawee controllers and sets a placeholder and a fade on each load.
 * Other URLs get a controller at once. A file: URI is stored with its callback and cache level and
 * is committed only when the view has a non-zero size, because its request is downsampled to that
 * size. Attaching, the end of a temporary detach and each layout retry that commit. The static
 * helpers map CacheLevel onto a request builder and turn Fresco listener events into
 * ImageLoadCallback calls, and ZoomableRemoteImageView uses them too.
 */
package com.calraria.myigreens.imageloader;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 图片加载View基于FaceBook Fresco
 */
public class RemoteImageView extends SimpleDraweeView implements IRemoteImageView {

    /**
     * This holds a file: URI that waits for the view to get a size; null means there is nothing to
     * commit.
     */
    private Uri waitCommitURI;
    /**
     * The callback and cache level of the pending file: URI, used when its request is committed.
     */
    private IImageLoader.ImageLoadCallback waitCommitCallback;
    private IImageLoader.CacheLevel waitCommitCacheLevel;

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RemoteImageView(Context context) {
        super(context);
    }

    public RemoteImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    @Override
    public void loadImage(String newImgUrl, int pendingDefResId, IImageLoader.ImageLoadCallback c, IImageLoader.CacheLevel cacheLevel) {
        GenericDraweeHierarchy hd = getHierarchy();
        if (hd == null) {
            hd = new GenericDraweeHierarchyBuilder(getResources())
                    .build();
            setHierarchy(hd);
        }
        // A resource id of 0 clears any placeholder left over from an earlier load.
        if (pendingDefResId == 0) {
            hd.setPlaceholderImage(null);
        } else {
            hd.setPlaceholderImage(pendingDefResId);
        }
        hd.setFadeDuration(300);

        // Only file: URIs are deferred and downsampled to the view size. Other URLs, including
        // null, are set at once with no resizing.
        if (newImgUrl != null && newImgUrl.startsWith("file:")) {
            waitCommitCallback = c;
            waitCommitCacheLevel = cacheLevel;
            try {
                // If parsing throws, the pending URI stays null, so checkCommitUrl makes no
                // request for this load.
                waitCommitURI = Uri.parse(newImgUrl);
            } catch (Exception e) {
                e.printStackTrace();
                waitCommitURI = null;
            }
            // The request is committed here if the view is already laid out; otherwise one of the
            // lifecycle hooks below commits it later.
            checkCommitUrl();
        } else {
            // Clearing the pending URI stops an earlier file: load from being committed later over
            // this one.
            waitCommitURI = null;
            // setOldController lets Fresco reuse the current controller; a null URL sets a
            // controller with no image request.
            setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(getController())
                    .setImageRequest(newImgUrl == null ? null : applyCacheLevel(ImageRequestBuilder.newBuilderWithSource(Uri.parse(newImgUrl)), cacheLevel).build())
                    .setControllerListener(loadListener(this, newImgUrl, c))
                    .build());
        }
    }

    @Override
    public void canleImageLoad() {
        // Dropping the pending URI keeps a later layout from starting the cancelled file: load.
        waitCommitURI = null;
        setImageURI((String) null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkCommitUrl();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        checkCommitUrl();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and height are often first non-zero after layout, so a file: load queued earlier
        // is usually committed here.
        checkCommitUrl();
    }

    private void checkCommitUrl() {
        if (waitCommitURI == null || getWidth() == 0 || getHeight() == 0) {
            return; // render 前，无法确定输出尺寸, 无法采样
        }

        // The view size becomes the decode target; for example, a 200x150 view gets
        // ResizeOptions(200, 150), so a large local photo is decoded at roughly that size and not
        // at full resolution.
        ImageRequest request = applyCacheLevel(ImageRequestBuilder.newBuilderWithSource(waitCommitURI)
                .setResizeOptions(new ResizeOptions(getWidth(), getHeight())), waitCommitCacheLevel)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(request)
                .setControllerListener(loadListener(this, waitCommitURI.toString(), waitCommitCallback))
                .build();
        setController(controller);
        // Clearing the URI after the commit keeps later layout passes from rebuilding the
        // controller for the same image.
        waitCommitURI = null;
    }

    /**
     * MEMORY_ONLY keeps the image out of the disk cache, DISK_ONLY out of the memory cache and NONE
     * out of both; MEMORY_DISK and null use both.
     */
    static ImageRequestBuilder applyCacheLevel(ImageRequestBuilder builder, IImageLoader.CacheLevel cacheLevel) {
        // NONE passes both checks and turns off both caches, MEMORY_ONLY passes only this one, and
        // DISK_ONLY passes only the second.
        if (cacheLevel == IImageLoader.CacheLevel.MEMORY_ONLY || cacheLevel == IImageLoader.CacheLevel.NONE) {
            builder.disableDiskCache();
        }
        if (cacheLevel == IImageLoader.CacheLevel.DISK_ONLY || cacheLevel == IImageLoader.CacheLevel.NONE) {
            builder.disableMemoryCache();
        }
        return builder;
    }

    /**
     * Passes the start, completion and failure of a load on to the callback, or null when there is
     * no callback. The drawee keeps the decoded image, so completion passes no bitmap.
     */
    static ControllerListener<ImageInfo> loadListener(final View view, final String url, final IImageLoader.ImageLoadCallback c) {
        // With no callback, the builder gets a null listener and no events are passed on.
        if (c == null) {
            return null;
        }
        return new BaseControllerListener<ImageInfo>() {
            @Override
            public void onSubmit(String id, Object callerContext) {
                c.onLoadingStarted(url, view);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                c.onLoadingComplete(url, view, null);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                c.onLoadingFailed(url, view, throwable);
            }
        };
    }
}
