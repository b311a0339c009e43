/*
 * Contact group that pairs a label held in type with its member list, both fixed at construction.
 */
package net.torritor.aiyoutong.info;

import java.util.List;

/**
 * 通讯录的一组：组名和组内联系人
 */
public class ContactBean {

	private List<Members> classes;
	private String type;

	public ContactBean(List<Members> classes, String type) {
		this.classes = classes;
		this.type = type;
	}

	public List<Members> getClasses() {
		return classes;
	}

	public String getType() {
		return type;
	}
}
