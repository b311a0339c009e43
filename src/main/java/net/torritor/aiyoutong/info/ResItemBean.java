package net.torritor.aiyoutong.info;

/**
 * 资源条目
 */
public class ResItemBean {

	private String id;
	private String title;
	private String ftpimage;
	private String resource;

	public String getId() {
		return id;
	}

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
