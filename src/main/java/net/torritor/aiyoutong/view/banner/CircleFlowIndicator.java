/*
 * Draws one dot per item reported by the linked ViewFlow, centred horizontally, with the current
 * dot solid white and the rest half-transparent white. ViewFlow links itself and pushes each page
 * change through onSwitched, which repaints.
 */
package net.torritor.aiyoutong.view.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点指示器：每张图一个点，当前页为白色实心
 */
public class CircleFlowIndicator extends View {

	private ViewFlow mViewFlow;
	private int mCurrent;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		invalidate();
	}

	public void onSwitched(View view, int position) {
		int count = mViewFlow == null ? 0 : mViewFlow.getViewsCount();
		// Modulo folds a position past the dot count back onto a dot: with 3 dots, position 4
		// lights dot 1.
		mCurrent = count == 0 ? 0 : position % count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mViewFlow == null ? 0 : mViewFlow.getViewsCount();
		// Radius is 4dp and centres are 4r apart, so the row spans (4n-2)r: with n=3, r=8 and
		// width 200, the first centre is (200-80)/2+8=68.
		float r = 4 * getResources().getDisplayMetrics().density;
		float x = (getWidth() - (count * 4 - 2) * r) / 2 + r;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mCurrent ? Color.WHITE : 0x80FFFFFF);
			canvas.drawCircle(x + i * 4 * r, getHeight() / 2f, r, mPaint);
		}
	}
}
