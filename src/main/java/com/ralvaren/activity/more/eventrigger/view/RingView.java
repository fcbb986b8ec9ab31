/*
 * Draws two ring outlines with a lighter ring between them, all centred at half the view width on
 * both axes. The centre is in the middle vertically only when height equals width.
 */
package com.ralvaren.activity.more.eventrigger.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RingView extends View {
	private final Context context;
	private final Paint paint;

	public RingView(Context context) {
		this(context, null);
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int x = this.getWidth() / 2;
		// strokeWidth here works out to 0, which draws a one-pixel hairline. The third circle
		// therefore has the same radius as the first, and the lighter one sits one pixel outside.
		int radius = dip2px(context, 40); // 小圆半径
		int strokeWidth = dip2px(context, 0); // 外围描边宽度

		paint.setARGB(155, 167, 190, 206);
		// 描边宽度
		paint.setStrokeWidth(2);
		// 画一个小圆
		canvas.drawCircle(x, x, radius, paint);

		paint.setARGB(255, 212, 225, 233);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(x, x, radius + 1 + strokeWidth / 2, paint);

		paint.setARGB(155, 167, 190, 206);
		// 描边宽度
		paint.setStrokeWidth(2);
		canvas.drawCircle(x, x, radius + strokeWidth, paint);

		super.onDraw(canvas);
	}

	/**
	 * Rounds to the nearest pixel: 40 dp at density 1.5 gives 60.5, cast to 60; at density 2.0 it
	 * gives 80.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
