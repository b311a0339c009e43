/*
 * Read-only record for one system-message entry: id, type, applicant name and username, image URL,
 * phone, date, and the baby's name and relation. Every field is exposed through a getter only.
 */
package net.torritor.aiyoutong.info;

/**
 * 系统消息：一条待审核的入园或认证申请
 */
public class SystemMessageListBean {

	private String id;
	private String type;
	private String name;
	private String username;
	private String ftpimage;
	private String phone;
	private String date;
	private String babyname;
	private String babyrelate;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getUsername() {
		return username;
	}

	public String getFtpimage() {
		return ftpimage;
	}

	public String getPhone() {
		return phone;
	}

	public String getDate() {
		return date;
	}

	public String getBabyname() {
		return babyname;
	}

	public String getBabyrelate() {
		return babyrelate;
	}
}
