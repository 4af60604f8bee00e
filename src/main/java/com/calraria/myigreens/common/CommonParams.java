/*
 * Holds the app's local directory paths as static fields, filled once by init and read afterwards.
 */
package com.calraria.myigreens.common;

import android.content.Context;

import java.io.File;

/**
 * 应用的公共参数：本地目录（绝对路径，末尾不带分隔符）。
 * 由Application在启动时调用init赋值。
 */
public final class CommonParams {
	/** 临时文件目录 **/
	public static String DIR_TEMP_DATA;
	/** 新版本安装包的下载目录 **/
	public static String DIR_UPGRADE_DATA;
	/** 图片缓存目录 **/
	public static String DIR_CACHE_IMAGE;

	private CommonParams() {

	}

	/**
	 * 目录放在应用的外部文件目录下，没有外部存储时放在内部文件目录下，并创建这些目录。
	 */
	public static void init(Context context) {
		// getExternalFilesDir returns null when external storage is not available, hence the
		// fallback.
		File root = context.getExternalFilesDir(null);
		if (root == null) {
			root = context.getFilesDir();
		}
		DIR_TEMP_DATA = mkdirs(new File(root, "temp"));
		DIR_UPGRADE_DATA = mkdirs(new File(root, "upgrade"));
		DIR_CACHE_IMAGE = mkdirs(new File(root, "cache" + File.separator + "image"));
	}

	private static String mkdirs(File dir) {
		// The result of mkdirs is ignored, so the path is returned even if the directory could not
		// be made.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
