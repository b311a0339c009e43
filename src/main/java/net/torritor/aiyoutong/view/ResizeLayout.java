/*
 * RelativeLayout that forwards every size change, after the base handling, to one optional
 * listener with the new and old width and height.
 */
package net.torritor.aiyoutong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 大小改变时(如弹出软键盘)通知监听者的布局
 */
public class ResizeLayout extends RelativeLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Setting a listener replaces the previous one; setting null stops the callbacks.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
