package com.ralvaren.activity.home.zone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that reports touches landing outside every cell (e.g. to leave delete mode).
 */
public class ZoneGridView extends GridView {

	public interface OnTouchInvalidPositionListener {
		/**
		 * @param motionEvent the masked action of the touch
		 * @return true to consume the touch, false to let the grid handle it
		 */
		boolean onTouchInvalidPosition(int action);
	}

	private OnTouchInvalidPositionListener mTouchInvalidPosListener;

	public ZoneGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchInvalidPosListener != null && isEnabled()) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position == INVALID_POSITION
					&& mTouchInvalidPosListener.onTouchInvalidPosition(ev.getActionMasked())) {
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
