/*
 * Shows school notices with the parent's row layout, binding and click handling, and adds nothing
 * of its own.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;

import java.util.List;

import net.torritor.aiyoutong.info.NoticeBean;

/**
 * 园所公告列表适配器，与机构公告列表相同
 */
public class NoticeSchoolAdapter extends NoticeAdapter {

	public NoticeSchoolAdapter(Context context, List<NoticeBean> list) {
		super(context, list);
	}
}
