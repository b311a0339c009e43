package net.torritor.aiyoutong.tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView的分割线，方向：0水平，1垂直列表
 */
public class DividerLine extends RecyclerView.ItemDecoration {

	private int orientation;
	private int size = 1;
	private Paint paint = new Paint();

	public DividerLine(int orientation) {
		this.orientation = orientation;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == 1) {
			outRect.set(0, 0, 0, size);
		} else {
			outRect.set(0, 0, size, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (orientation == 1) {
				c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
			} else {
				c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
			}
		}
	}
}
