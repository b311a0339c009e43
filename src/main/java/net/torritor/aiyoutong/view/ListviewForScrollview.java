/*
 * ListView that measures with a huge AT_MOST height so it reports the full height of every row,
 * leaving scrolling to the enclosing ScrollView.
 */
package net.torritor.aiyoutong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView，显示全部条目
 */
public class ListviewForScrollview extends ListView {

	public ListviewForScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by two because the top two bits of a measure spec carry the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
