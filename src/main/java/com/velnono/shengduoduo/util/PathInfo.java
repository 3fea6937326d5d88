/*
 * Holds the external storage root and makes sure the image folder under it exists.
 */
package com.velnono.shengduoduo.util;

import android.os.Environment;

import java.io.File;

/**
 * 图片存储路径
 */
public class PathInfo {

	/** 外部存储根目录 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath();

	private static final String IMAGE_SUB_PATH = "/shengduoduo/image/";

	/** 图片子目录（以分隔符结尾），不存在时创建 */
	public static String getImageSubPath() {
		File dir = new File(SDPATH + IMAGE_SUB_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Returns only the relative part, "/shengduoduo/image/", not the full path. The full
		// directory is SDPATH followed by this value.
		return IMAGE_SUB_PATH;
	}
}
