package net.torritor.aiyoutong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 带回弹效果的ScrollView：到顶或到底后继续拖动时内容跟随移动，松手弹回
 */
public class ReboundScrollView extends ScrollView {

	private float mLastY;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = getChildCount() > 0 ? getChildAt(0) : null;
		if (content == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			float moved = content.getTranslationY();
			boolean atTop = getScrollY() <= 0;
			boolean atBottom = getScrollY() >= content.getHeight() - getHeight();
			if ((atTop && (dy > 0 || moved > 0)) || (atBottom && (dy < 0 || moved < 0))) {
				content.setTranslationY(moved + dy / 2);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			content.animate().translationY(0).setDuration(300);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
