/*
 * Item decoration that reserves size pixels below each child and paints a rectangle of the same
 * height there, so offset and drawn line stay matched.
 */
package net.torritor.aiyoutong.tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖直列表(方向1)的分割线
 */
public class DividerLine extends RecyclerView.ItemDecoration {

	private int size = 1;
	private Paint paint = new Paint();

	public DividerLine(int orientation) {
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom edge gets space, so a size of 1 leaves a one-pixel gap under every item,
		// the last one included.
		outRect.set(0, 0, 0, size);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
		}
	}
}
