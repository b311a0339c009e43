/*
 * Holder for a chat contact's id, display name and portrait address, all set once in the
 * constructor and read back through getters without null checks.
 */
package net.torritor.aiyoutong.rongyun;

/**
 * 聊天联系人：编号、名字、头像地址
 */
public class Friend {

	private String userId;
	private String userName;
	private String portraitUrl;

	public Friend(String userId, String userName, String portraitUrl) {
		this.userId = userId;
		this.userName = userName;
		this.portraitUrl = portraitUrl;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}
}
