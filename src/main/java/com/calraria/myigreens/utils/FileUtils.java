package com.calraria.myigreens.utils;

import java.io.File;
import java.math.BigDecimal;

public class FileUtils {

	private FileUtils() {}

	/**
	 * 删除目录下的所有文件，deleteThisPath为true时也删除目录本身。
	 */
	public static void deleteFolderFile(String path, boolean deleteThisPath) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolderFile(child.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}

	/**
	 * 文件或目录（含子目录）的字节数，不存在时为0。
	 */
	public static long getFolderSize(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		File[] children = file.listFiles();
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += getFolderSize(child.getAbsolutePath());
		}
		return size;
	}

	/**
	 * 格式化字节数，如"0B"、"1.50KB"、"12.00MB"。
	 */
	public static String getFormatSize(double size) {
		String[] units = {"B", "KB", "MB", "GB"};
		int i = 0;
		while (size >= 1024 && i < units.length - 1) {
			size /= 1024;
			i++;
		}
		if (i == 0) {
			return (long) size + units[0];
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}
