/*
 * Holds the shared list of picked image paths and decodes thumbnails in two passes: a bounds-only
 * read, then a real decode with a power-of-two sample.
 */
package net.torritor.aiyoutong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片(本地路径)及缩略图工具
 */
public class Bimp {

	/**
	 * 已选图片的路径，发布页面和选图页面共用(只在主线程使用)
	 */
	public static List<String> selectString = new ArrayList<String>();

	/**
	 * 按边长size(像素)缩小读取本地图片；读取失败返回null
	 */
	public static Bitmap getThumbnail(String path, int size) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least size: a 1000x800 image with
		// size 200 gives 4, decoding to 250x200.
		while (opt.outWidth / (sample * 2) >= size && opt.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opt);
	}
}
