/*
 * Fills the shared picker rows for schools, with the school name as the title line and the area as
 * the description line.
 */
package net.torritor.aiyoutong.adapter;

import java.util.List;

import net.torritor.aiyoutong.info.SchoolBean;

/**
 * 选择园所：园所名和地区
 */
public class SelectSchoolAdapter extends SelectAdapter<SchoolBean> {

	public SelectSchoolAdapter(List<SchoolBean> list) {
		super(list);
	}

	@Override
	String name(SchoolBean item) {
		return item.getSchoolName();
	}

	@Override
	String info(SchoolBean item) {
		return item.getArea();
	}
}
