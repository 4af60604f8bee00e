// Stand-in for RxGalleryFinal's MediaBean (cn.finalteam.rxgalleryfinal.bean): one picked picture.
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {

	private String originalPath;

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}
}
