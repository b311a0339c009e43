/*
 * Class with id, name and creation date; SelectClassAdapter shows the name and the date.
 */
package net.torritor.aiyoutong.info;

/**
 * 班级信息
 */
public class ClassBean {

	private String id;
	private String className;
	private String createDate;

	public String getId() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	public String getCreateDate() {
		return createDate;
	}
}
