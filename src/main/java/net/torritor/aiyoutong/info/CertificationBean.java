/*
 * Institution with id, name and area, one element of CertificationInfo's result list.
 */
package net.torritor.aiyoutong.info;

/**
 * 机构信息
 */
public class CertificationBean {

	private String id;
	private String name;
	private String area;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getArea() {
		return area;
	}
}
