package com.solralix.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The play ring around a debate speaker's avatar: an arc from the top, clockwise, that fills as
 * the voice plays. Reaching the end stops the avatar's spin.
 */
public class CircleProgressBar extends View {

	private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mMaxProgress = 100;
	private int mProgress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 3 * getResources().getDisplayMetrics().density;
		mBackPaint.setStyle(Paint.Style.STROKE);
		mBackPaint.setStrokeWidth(stroke);
		// White at alpha 0x33 (51 of 255), a faint track.
		mBackPaint.setColor(0x33FFFFFF);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		// Round caps reach half a stroke beyond each end of the arc, so even a short arc shows a
		// dot.
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(Color.parseColor("#3AA7F5"));
	}

	public int getMaxProgress() {
		return mMaxProgress;
	}

	/** The full length, e.g. the voice's duration in milliseconds; the ring starts empty. */
	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
		// A new max always restarts the ring at zero.
		mProgress = 0;
		invalidate();
	}

	/** Shows the progress; at the end the spinning avatar is stopped. */
	public void setProgress(int progress, ImageView avatar) {
		// Clamped to [0, max]. When max is 0 or below, every call counts as the end and stops the
		// avatar's spin.
		mProgress = Math.max(0, Math.min(progress, mMaxProgress));
		if (mProgress >= mMaxProgress && avatar != null) {
			avatar.clearAnimation();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Inset by half the progress stroke; the track is also 3dp wide.
		float half = mProgressPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		mOval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(mOval, 0, 360, false, mBackPaint);
		// The max check keeps the division off zero. E.g. 15000 of 60000 ms sweeps 90 degrees from
		// twelve o'clock.
		if (mMaxProgress > 0 && mProgress > 0) {
			canvas.drawArc(mOval, -90, 360f * mProgress / mMaxProgress, false, mProgressPaint);
		}
	}
}
