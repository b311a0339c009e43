/*
 * Plain ScrollView subclass adding only the two-argument constructor used when inflating from
 * layout XML.
 */
package net.torritor.aiyoutong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 首页的滚动容器
 */
public class ReboundScrollView extends ScrollView {

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
