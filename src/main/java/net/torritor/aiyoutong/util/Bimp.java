package net.torritor.aiyoutong.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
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
	 * 按边长size(像素)缩小读取本地图片，并按拍照方向转正；读取失败返回null
	 */
	public static Bitmap getThumbnail(String path, int size) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		if (opt.outWidth <= 0 || opt.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opt.outWidth / (sample * 2) >= size && opt.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sample;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(path, opt);
		} catch (OutOfMemoryError e) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		int degree = readDegree(path);
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			try {
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (rotated != bitmap) {
					bitmap.recycle();
				}
				bitmap = rotated;
			} catch (OutOfMemoryError e) {
				// 旋转失败时用原图
			}
		}
		return bitmap;
	}

	// 读取照片的旋转角度
	private static int readDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
