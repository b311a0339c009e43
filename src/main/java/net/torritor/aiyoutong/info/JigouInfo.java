/*
 * Contacts group for one kindergarten: the school name and its member list, read-only.
 */
package net.torritor.aiyoutong.info;

import java.util.List;

/**
 * 机构通讯录中的一个幼儿园及其成员
 */
public class JigouInfo {

	private String schoolName;
	private List<Members> members;

	public String getSchoolName() {
		return schoolName;
	}

	public List<Members> getMembers() {
		return members;
	}
}
