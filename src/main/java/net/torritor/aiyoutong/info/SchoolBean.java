/*
 * School with id, name and area; SelectSchoolAdapter shows the name and the area.
 */
package net.torritor.aiyoutong.info;

/**
 * 园所信息
 */
public class SchoolBean {

	private String id;
	private String schoolName;
	private String area;

	public String getId() {
		return id;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getArea() {
		return area;
	}
}
