package com.ralvaren.activity.home.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaren.activity.R;

/**
 * A vertical container holding a header line and a scrolling view. When the view is scrolled to
 * its top, dragging down past a threshold and letting go fires the OnRefreshListener; the header
 * says "Refreshing" until onRefreshComplete is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private final int mThreshold;
	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing = false;
	private boolean mDragging = false;
	private float mStartY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * @return true when the inner view shows its first content at the top, so a pull may start
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing || mOnRefreshListener == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && ev.getY() - mStartY > mTouchSlop && isReadyForPull()) {
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	/**
	 * Gets the drag either after onInterceptTouchEvent took it from the inner view, or directly
	 * when no child handled the touch (e.g. the grid is hidden behind its empty view).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float pulled = ev.getY() - mStartY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mRefreshing || mOnRefreshListener == null || !isReadyForPull()) {
				return false;
			}
			mStartY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && pulled > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				mHeader.setVisibility(pulled > 0 ? View.VISIBLE : View.GONE);
				mHeader.setText(pulled >= mThreshold ? R.string.release_to_refresh_label
						: R.string.pull_to_refresh_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging && pulled >= mThreshold) {
				mDragging = false;
				mRefreshing = true;
				mHeader.setText(R.string.refreshing_label);
				mOnRefreshListener.onRefresh();
				return true;
			}
			mDragging = false;
			mHeader.setVisibility(View.GONE);
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (!mRefreshing) {
				mHeader.setVisibility(View.GONE);
			}
			return true;
		default:
			return true;
		}
	}
}
