/*
 * Profile of a user with id, type, name, image, chat token, video credentials and phone; Members
 * reuses these fields for contacts. Only the video user and password have setters, so they can be
 * replaced after the bean is built. LoveBabyApp holds one instance.
 */
package net.torritor.aiyoutong.info;

/**
 * 用户信息
 */
public class UserBean {

	private String id;
	private String type;
	private String realName;
	private String ftpimage;
	private String chartToken;
	private String videoUser;
	private String videoPwd;
	private String telephone;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getRealName() {
		return realName;
	}

	public String getFtpimage() {
		return ftpimage;
	}

	public String getChartToken() {
		return chartToken;
	}

	public String getVideoUser() {
		return videoUser;
	}

	public void setVideoUser(String videoUser) {
		this.videoUser = videoUser;
	}

	public String getVideoPwd() {
		return videoPwd;
	}

	public void setVideoPwd(String videoPwd) {
		this.videoPwd = videoPwd;
	}

	public String getTelephone() {
		return telephone;
	}
}
