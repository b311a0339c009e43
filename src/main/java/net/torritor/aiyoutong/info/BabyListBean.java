/*
 * Baby entry with id, name and image URL; BabyBean and AttendanceManagementBean extend it.
 */
package net.torritor.aiyoutong.info;

/**
 * 考勤中班级的宝宝
 */
public class BabyListBean {

	private String id;
	private String babyName;
	private String ftpimage;

	public String getId() {
		return id;
	}

	public String getBabyName() {
		return babyName;
	}

	public String getFtpimage() {
		return ftpimage;
	}
}
