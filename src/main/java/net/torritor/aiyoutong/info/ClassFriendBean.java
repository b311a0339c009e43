/*
 * Contacts group for one class: the class name and its member list, read-only.
 */
package net.torritor.aiyoutong.info;

import java.util.List;

/**
 * 通讯录中的一个班级及其成员
 */
public class ClassFriendBean {

	private String className;
	private List<Members> members;

	public String getClassName() {
		return className;
	}

	public List<Members> getMembers() {
		return members;
	}
}
