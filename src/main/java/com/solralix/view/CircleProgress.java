package com.solralix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around a vote option's picture: the whole ring in the background color, and an arc
 * from the top, clockwise, covering value percent in the progress color.
 */
public class CircleProgress extends View {

	private final Paint mPrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mValue;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 3dp in pixels, e.g. 6px at density 2. Both paints share this width, and onDraw insets by
		// the background paint's width only.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		mPrePaint.setStyle(Paint.Style.STROKE);
		mPrePaint.setStrokeWidth(stroke);
		mPrePaint.setColor(Color.LTGRAY);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		mProgressPaint.setColor(Color.GREEN);
	}

	/** Color of the full ring behind the progress. */
	public void setPreProgress(int color) {
		mPrePaint.setColor(color);
		invalidate();
	}

	/** Color of the progress arc. */
	public void setProgress(int color) {
		mProgressPaint.setColor(color);
		invalidate();
	}

	/** The share shown, in percent (0-100). */
	public void setValue(int value) {
		// Out-of-range values are pinned to the ends: 150 shows a full ring, -5 none.
		mValue = Math.max(0, Math.min(100, value));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mPrePaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		// Centres the largest square: a 200x100 view gives size 100, left 50, top 0. The oval is
		// inset by half the stroke because the stroke straddles its path.
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mOval, 0, 360, false, mPrePaint);
		if (mValue > 0) {
			// -90 degrees is twelve o'clock. 25 percent sweeps 90 degrees clockwise.
			canvas.drawArc(mOval, -90, 360f * mValue / 100, false, mProgressPaint);
		}
	}
}
