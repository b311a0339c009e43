/*
 * Fills the shared picker rows for classes, with the class name as the title line and the creation
 * date as the description line.
 */
package net.torritor.aiyoutong.adapter;

import java.util.List;

import net.torritor.aiyoutong.info.ClassBean;

/**
 * 选择班级：班级名和创建日期
 */
public class SelectClassAdapter extends SelectAdapter<ClassBean> {

	public SelectClassAdapter(List<ClassBean> list) {
		super(list);
	}

	@Override
	String name(ClassBean item) {
		return item.getClassName();
	}

	@Override
	String info(ClassBean item) {
		return item.getCreateDate();
	}
}
