package net.torritor.aiyoutong.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件路径
 */
public class FileUtil {

	/**
	 * 应用在外部存储上的文件夹(放在公共图片目录下，新版系统也可写入，选图页面也能扫到)
	 */
	public static final String TCSLOVEBABY = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
			+ File.separator + "TCSLoveBaby";
}
