/*
 * Single-page carousel that keeps exactly one child: setSelection replaces it with the adapter's
 * view for a position, offers the old child for reuse, and tells the indicator. A handler runnable
 * started by startAutoFlowTimer moves one page forward every mTimeSpan milliseconds and stops
 * reposting only once the view is detached. Positions outside the adapter's range are ignored, and
 * the dot count comes from mSideBuffer rather than the adapter.
 */
package net.torritor.aiyoutong.view.banner;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 轮播控件：一次显示适配器的一页，按时间自动翻页
 */
public class ViewFlow extends AdapterView<Adapter> {

	private Adapter mAdapter;
	private int mCurrent;
	/**
	 * Read by the indicator as its dot count; it is not tied to the adapter's count, and the
	 * indicator folds positions onto it with modulo.
	 */
	private int mSideBuffer;
	private long mTimeSpan = 3000;
	private CircleFlowIndicator mIndicator;
	private Handler mHandler = new Handler();
	private Runnable mAutoFlow = new Runnable() {
		@Override
		public void run() {
			if (!isAttachedToWindow()) {// 界面已移走则停止
				return;
			}
			setSelection(mCurrent + 1);
			// Reposting from inside run keeps the loop going with the latest mTimeSpan;
			// startAutoFlowTimer removes any pending post first, so a second call does not double
			// the pace.
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Shows the first item at once; a null or empty adapter leaves the current child in place.
		setSelection(0);
	}

	/** 实际图片张数(指示器的点数) */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
		// Brings a newly linked indicator in line with the current page straight away instead of
		// waiting for the next switch.
		mIndicator.onSwitched(getSelectedView(), mCurrent);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mHandler.removeCallbacks(mAutoFlow);
		mHandler.postDelayed(mAutoFlow, mTimeSpan);
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrent;
	}

	@Override
	public View getSelectedView() {
		// Only one child ever exists, at index 0, so it is the selected view.
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		mCurrent = position;
		View old = getSelectedView();
		removeAllViewsInLayout();
		// The old child is already out of the layout but is still passed as the reusable view.
		View child = mAdapter.getView(position, old, this);
		// Added without a layout request; the explicit requestLayout and invalidate below then
		// trigger a single measure and draw.
		addViewInLayout(child, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.onSwitched(child, position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View child = getSelectedView();
		if (child != null) {
			// Forces the child to exactly the flow's measured size, so every page fills the whole
			// view.
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getSelectedView();
		if (child != null) {
			// Parent coordinates are converted to local ones, placing the child at the view's own
			// origin.
			child.layout(0, 0, right - left, bottom - top);
		}
	}
}
