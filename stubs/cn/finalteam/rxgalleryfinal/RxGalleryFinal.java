// Stand-in for the RxGalleryFinal picture picker (cn.finalteam.rxgalleryfinal), which no registry
// serves. It shows no gallery: openGallery() "picks" the picture files that the run set with
// setPickedImages (or the system property myigreens.gallery.images, paths separated by
// File.pathSeparator), keeps at most maxSize of them and hands them to the subscriber at once.
// With nothing set it delivers nothing, as when the user leaves the gallery without picking.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;

public class RxGalleryFinal {

	public static final String PROPERTY_PICKED_IMAGES = "myigreens.gallery.images";

	private static List<String> sPickedImages;
	private static RxGalleryFinal sLastOpened;

	private boolean multiple;
	private int maxSize = 1;
	private List<MediaBean> selected;
	private ImageLoaderType imageLoaderType;
	private RxBusResultSubscriber<ImageMultipleResultEvent> subscriber;

	public static RxGalleryFinal with(Context context) {
		return new RxGalleryFinal();
	}

	/**
	 * Test/run hook (not in the real library): the picture files the next galleries pick, in
	 * order; null falls back to the system property.
	 */
	public static void setPickedImages(List<String> paths) {
		sPickedImages = paths == null ? null : new ArrayList<String>(paths);
	}

	/**
	 * Test hook (not in the real library): the last gallery opened, or null.
	 */
	public static RxGalleryFinal getLastOpened() {
		return sLastOpened;
	}

	/**
	 * Pictures only; this stand-in picks nothing else anyway.
	 */
	public RxGalleryFinal image() {
		return this;
	}

	public RxGalleryFinal multiple() {
		multiple = true;
		return this;
	}

	public RxGalleryFinal maxSize(int maxSize) {
		this.maxSize = maxSize;
		return this;
	}

	/**
	 * The pictures already picked before; the real gallery shows them checked.
	 */
	public RxGalleryFinal selected(List<MediaBean> list) {
		this.selected = list;
		return this;
	}

	public RxGalleryFinal imageLoader(ImageLoaderType imageLoaderType) {
		this.imageLoaderType = imageLoaderType;
		return this;
	}

	public RxGalleryFinal subscribe(RxBusResultSubscriber<ImageMultipleResultEvent> subscriber) {
		this.subscriber = subscriber;
		return this;
	}

	public void openGallery() {
		sLastOpened = this;
		List<String> paths = sPickedImages;
		if (paths == null) {
			String prop = System.getProperty(PROPERTY_PICKED_IMAGES);
			if (prop != null && !prop.isEmpty()) {
				paths = Arrays.asList(prop.split(File.pathSeparator));
			}
		}
		if (paths == null || paths.isEmpty() || subscriber == null) {
			return;
		}
		int count = multiple ? Math.min(maxSize, paths.size()) : 1;
		List<MediaBean> result = new ArrayList<MediaBean>();
		for (int i = 0; i < count; i++) {
			MediaBean mb = new MediaBean();
			mb.setOriginalPath(paths.get(i));
			result.add(mb);
		}
		subscriber.onNext(new ImageMultipleResultEvent(result));
	}

	// Test hooks (not in the real library): what the last gallery was asked for.

	public int getMaxSize() {
		return maxSize;
	}

	public List<MediaBean> getSelected() {
		return selected;
	}

	public ImageLoaderType getImageLoaderType() {
		return imageLoaderType;
	}
}
