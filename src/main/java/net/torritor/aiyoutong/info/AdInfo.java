/*
 * Carousel ad item; only its image URL is exposed by a getter.
 */
package net.torritor.aiyoutong.info;

/**
 * 首页轮播广告
 */
public class AdInfo {

	private String id;
	private String ftpimage;

	public String getFtpimage() {
		return ftpimage;
	}
}
