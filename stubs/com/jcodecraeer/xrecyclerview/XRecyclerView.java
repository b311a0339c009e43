// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview): a RecyclerView with pull-to-refresh,
// load-more and header views, written from the app's calls.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout positions: 0 is the refresh header, 1..n the views given to addHeaderView (in order),
 * then the rows of the adapter given to setAdapter, then the load-more footer.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = -10000;
    private static final int TYPE_FOOTER = -10001;
    private static final int TYPE_HEADER_BASE = -20000; // header i has type TYPE_HEADER_BASE - i

    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private LinearLayout mRefreshHeader;
    private ImageView mArrowView;
    private TextView mRefreshText;
    private TextView mFooterView;

    private Adapter mInnerAdapter;
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;

    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mLastY = -1;
    private float mPullDistance;
    private int mScrollTarget = NO_POSITION;
    private int mRefreshProgressStyle;
    private int mLoadingMoreProgressStyle;

    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (mWrapAdapter != null) {
                mWrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    private final Runnable mScrollCheck = new Runnable() {
        @Override
        public void run() {
            mScrollTarget = NO_POSITION;
            if (isLastRowVisible()) {
                startLoadMore();
            }
        }
    };

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);

        mRefreshHeader = new LinearLayout(context);
        mRefreshHeader.setOrientation(LinearLayout.HORIZONTAL);
        mRefreshHeader.setGravity(Gravity.CENTER);
        mRefreshHeader.setPadding(0, pad, 0, pad);
        mArrowView = new ImageView(context);
        mRefreshHeader.addView(mArrowView);
        mRefreshText = new TextView(context);
        mRefreshText.setText("下拉刷新");
        mRefreshText.setPadding(pad, 0, 0, 0);
        mRefreshHeader.addView(mRefreshText);
        setShown(mRefreshHeader, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, pad, 0, pad);
        mFooterView.setText("正在加载...");
        setShown(mFooterView, false);
    }

    /** Kept for the app's calls; the stand-in draws no progress animation. */
    public void setRefreshProgressStyle(int style) {
        mRefreshProgressStyle = style;
    }

    /** Kept for the app's calls (the name is spelled as the app calls it). */
    public void setLaodingMoreProgressStyle(int style) {
        mLoadingMoreProgressStyle = style;
    }

    /** Image shown in the refresh header. */
    public void setArrowImageView(int resId) {
        mArrowView.setImageResource(resId);
    }

    /** Adds a view after the refresh header (and after views added before it). */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /** Ends a refresh started by a pull: hides the header and allows the next refresh. */
    public void refreshComplete() {
        mRefreshing = false;
        mRefreshText.setText("下拉刷新");
        setShown(mRefreshHeader, false);
    }

    /** Ends a load-more: hides the footer and allows the next load-more. */
    public void loadMoreComplete() {
        mLoadingMore = false;
        setShown(mFooterView, false);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mInnerAdapter != null) {
            mInnerAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mInnerAdapter = adapter;
        if (adapter == null) {
            mWrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        adapter.registerAdapterDataObserver(mDataObserver);
        mWrapAdapter = new WrapAdapter();
        super.setAdapter(mWrapAdapter);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        mScrollTarget = position;
        mMainHandler.removeCallbacks(mScrollCheck);
        mMainHandler.post(mScrollCheck);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && isLastRowVisible()) {
            startLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Scrolls made in code (scrollBy, scrollToPosition) leave the state IDLE. The check is
        // posted so that onLoadMore never runs inside a layout pass.
        if (getScrollState() == SCROLL_STATE_IDLE && (dy > 0 || mScrollTarget != NO_POSITION)) {
            mMainHandler.removeCallbacks(mScrollCheck);
            mMainHandler.post(mScrollCheck);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mPullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = y;
                }
                float dy = y - mLastY;
                mLastY = y;
                if (!mRefreshing && mLoadingListener != null && isAtTop()
                        && (dy > 0 || mPullDistance > 0)) {
                    mPullDistance = Math.max(0, mPullDistance + dy);
                    setShown(mRefreshHeader, mPullDistance > 0);
                    mRefreshText.setText(mPullDistance >= pullThreshold() ? "释放立即刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulled = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && mPullDistance >= pullThreshold();
                mLastY = -1;
                mPullDistance = 0;
                if (!mRefreshing) {
                    if (pulled) {
                        startRefresh();
                    } else {
                        setShown(mRefreshHeader, false);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** True when the refresh header (position 0) is laid out at the top edge. */
    private boolean isAtTop() {
        if (getChildCount() == 0) {
            return true;
        }
        return mRefreshHeader.getParent() == this && mRefreshHeader.getTop() >= getPaddingTop();
    }

    private float pullThreshold() {
        return 60 * getResources().getDisplayMetrics().density;
    }

    private void startRefresh() {
        if (mRefreshing || mLoadingListener == null) {
            return;
        }
        mRefreshing = true;
        mRefreshText.setText("正在刷新...");
        setShown(mRefreshHeader, true);
        mLoadingListener.onRefresh();
    }

    private void startLoadMore() {
        if (mLoadingMore || mLoadingListener == null || mWrapAdapter == null) {
            return;
        }
        mLoadingMore = true;
        setShown(mFooterView, true);
        mLoadingListener.onLoadMore();
    }

    /** True when the last data row (or the footer) is on screen. */
    private boolean isLastRowVisible() {
        if (mWrapAdapter == null) {
            return false;
        }
        int last = NO_POSITION;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (getChildCount() > 0) {
            last = getChildLayoutPosition(getChildAt(getChildCount() - 1));
        }
        return last != NO_POSITION && last >= mWrapAdapter.getItemCount() - 2;
    }

    private int headerCount() {
        return 1 + mHeaderViews.size();
    }

    private int innerCount() {
        return mInnerAdapter == null ? 0 : mInnerAdapter.getItemCount();
    }

    /**
     * Header and footer are hidden by giving them no height (RecyclerView still lays out GONE
     * rows). The existing LayoutParams are changed in place: RecyclerView keeps its holder in them.
     */
    private static void setShown(View view, boolean shown) {
        int height = shown ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else if (lp.height != height) {
            lp.height = height;
            view.requestLayout();
        }
        view.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    private static class FixedHolder extends ViewHolder {
        FixedHolder(View view) {
            super(view);
        }
    }

    /** Puts the refresh header, the added headers and the footer around the app's adapter. */
    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return headerCount() + innerCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headerCount()) {
                return TYPE_HEADER_BASE - (position - 1);
            }
            int inner = position - headerCount();
            if (inner < innerCount()) {
                return mInnerAdapter.getItemViewType(inner);
            }
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new FixedHolder(detached(mRefreshHeader));
            }
            if (viewType == TYPE_FOOTER) {
                return new FixedHolder(detached(mFooterView));
            }
            int header = TYPE_HEADER_BASE - viewType;
            if (header >= 0 && header < mHeaderViews.size()) {
                return new FixedHolder(detached(mHeaderViews.get(header)));
            }
            return mInnerAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int inner = position - headerCount();
            if (!(holder instanceof FixedHolder) && inner >= 0 && inner < innerCount()) {
                mInnerAdapter.onBindViewHolder(holder, inner);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            int inner = position - headerCount();
            if (!(holder instanceof FixedHolder) && inner >= 0 && inner < innerCount()) {
                mInnerAdapter.onBindViewHolder(holder, inner, payloads);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedHolder) && mInnerAdapter != null) {
                mInnerAdapter.onViewRecycled(holder);
            }
        }

        /** Each fixed view has one holder, which RecyclerView reuses; this only frees a view held elsewhere. */
        private View detached(View view) {
            if (view.getParent() instanceof ViewGroup && view.getParent() != XRecyclerView.this) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
    }
}
