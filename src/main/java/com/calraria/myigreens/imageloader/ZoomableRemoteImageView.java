package com.calraria.myigreens.imageloader;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.samples.zoomable.DoubleTapGestureListener;
import com.facebook.samples.zoomable.ZoomableDraweeView;

/**
 * A zoomable view that loads by URI straight away, with no resizing and no waiting for layout.
 */
public class ZoomableRemoteImageView extends ZoomableDraweeView implements IRemoteImageView {

    public ZoomableRemoteImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public ZoomableRemoteImageView(Context context) {
        super(context);
        init();
    }

    public ZoomableRemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ZoomableRemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor, so all inflation paths get the same gesture setup.
     */
    private void init() {
        /*
         * Allow intercepting of the touch events by a parent when the gesture is
         * being held.
         *
         * We want to allow intercepting events when the GestureDetector is in
         * the process of the scroll gesture when the view is zoomed.
         */
        setAllowTouchInterceptionWhileZoomed(true);

        /*
         * Turn on experimental simple touch handling.
         * Simple touch handling can lead to weird visual effects due to the way
         * Android coordinates events from multitouch devices, see documentation
         * for BasicOnPinchListener for more information.
         */
        this.setExperimentalSimpleTouchHandlingEnabled(true);

        /*
         * Disable long press gesture.
         *
         * Disable long press event to receive future touch events. ZoomableDraweeView
         * relies on those to perform scrolling, zooming, etc.
         *
         * This can lead to unzooming when the masks displayed on top of the image are
         * clicked (if a long pressed ended up intercepted), so it is better disabled,
         * as long as no other gestures depend on long pressing.
         */
        this.setIsLongpressEnabled(false);

        // setup the tap listener handling double tap gestures
        setTapListener(new DoubleTapGestureListener(this));
    }

    @Override
    public void loadImage(String newImgUrl, int pendingDefResId, IImageLoader.ImageLoadCallback c, IImageLoader.CacheLevel cacheLevel) {
        // Unlike RemoteImageView, file: URIs are not resized to the view here. The new controller
        // is built without the old one, so the old controller is replaced rather than reused.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(newImgUrl == null ? null : RemoteImageView.applyCacheLevel(ImageRequestBuilder.newBuilderWithSource(Uri.parse(newImgUrl)), cacheLevel).build())
                .setControllerListener(RemoteImageView.loadListener(this, newImgUrl, c))
                .build();

        GenericDraweeHierarchy hd = getHierarchy();
        if (hd == null) {
            hd = new GenericDraweeHierarchyBuilder(getResources())
                    .build();
            setHierarchy(hd);
        }
        // 0 clears the placeholder instead of keeping the previous one.
        if (pendingDefResId == 0) {
            hd.setPlaceholderImage(null);
        } else {
            hd.setPlaceholderImage(pendingDefResId);
        }
        hd.setFadeDuration(300);
        setController(controller);
    }

    @Override
    public void canleImageLoad() {
        // Clears the shown image. There is no pending URI to reset here, unlike in
        // RemoteImageView.
        setImageURI(null);
    }
}
