/*
 * Decodes a local image in two passes: first only its size, then its pixels at a power-of-two
 * sample factor.
 */
package com.velnono.shengduoduo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片处理：按采样率压缩读取本地图片，避免内存溢出
 */
public class PictureDispose {

	private static final int MAX_SIZE = 800;

	/** 读取图片文件，长宽按采样率缩到 MAX_SIZE 左右 */
	public static Bitmap decodeSampledBitmapFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles while one more halving still leaves a side at or above 800. A 3000x2000 image
		// stops at 2 and decodes as 1500x1000.
		while (options.outWidth / (inSampleSize * 2) >= MAX_SIZE
				|| options.outHeight / (inSampleSize * 2) >= MAX_SIZE) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
