/*
 * Account returned after registration: id, phone and password, read through getters only.
 */
package net.torritor.aiyoutong.info;

/**
 * 注册成功后服务器返回的帐号
 */
public class UserInfo {

	private String id;
	private String telephone;
	private String password;

	public String getId() {
		return id;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getPassword() {
		return password;
	}
}
