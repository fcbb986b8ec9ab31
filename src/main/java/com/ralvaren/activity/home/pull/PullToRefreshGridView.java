/*
 * Supplies the GridView that PullToRefreshBase places under its header. It also decides when a
 * downward drag may start a refresh: when the grid is empty, or when its first cell is fully at
 * the top edge.
 */
package com.ralvaren.activity.home.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.ralvaren.activity.home.pull.lib.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh around a GridView. The layout's android:numColumns is handed to the inner grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	/**
	 * This is the namespace needed to read android: attributes from the raw AttributeSet.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		InternalGridView grid = new InternalGridView(context);
		// With no attributes or no numColumns attribute the grid has 3 columns, and
		// android:numColumns="4" gives 4.
		grid.setNumColumns(attrs == null ? 3 : attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 3));
		return grid;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView grid = getRefreshableView();
		// An empty grid has no child to measure, so a pull may start at once.
		if (grid.getCount() == 0) {
			return true;
		}
		View first = grid.getChildAt(0);
		// Position 0 alone is not enough, since the first row may be half scrolled off. With top
		// padding 0, a first cell at top -12 is not ready, and one at top 0 is.
		return grid.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= grid.getPaddingTop();
	}

	/**
	 * setEmptyViewInternal hands the view straight to GridView's own setEmptyView.
	 */
	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		InternalGridView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
