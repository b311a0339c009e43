/*
 * Resource item: the title and image shown by ResListAdapter, plus a resource string.
 */
package net.torritor.aiyoutong.info;

/**
 * 资源条目
 */
public class ResItemBean {

	private String title;
	private String ftpimage;
	private String resource;

	public String getTitle() {
		return title;
	}

	public String getFtpimage() {
		return ftpimage;
	}

	public String getResource() {
		return resource;
	}
}
