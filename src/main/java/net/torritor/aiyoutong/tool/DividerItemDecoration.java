/*
 * Passes the orientation to the parent and sets the paint to the grey line colour resource,
 * keeping the default one-pixel size.
 */
package net.torritor.aiyoutong.tool;

import android.content.Context;

/**
 * 列表的默认分割线(灰色1像素)
 */
public class DividerItemDecoration extends DividerLine {

	public DividerItemDecoration(Context context, int orientation) {
		super(orientation);
		setColor(context.getResources().getColor(net.torritor.aiyoutong.R.color.color_grey_line));
	}
}
