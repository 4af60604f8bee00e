// Stand-in for RxGalleryFinal's ImageLoaderType (cn.finalteam.rxgalleryfinal.imageloader): which
// image loader the gallery screen would use. This stand-in shows no screen, so it is only recorded.
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
	FRESCO
}
