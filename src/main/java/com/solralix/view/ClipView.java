/*
 * Draws a white crop frame of a chosen aspect ratio, centred and as large as the view allows, and
 * paints everything outside it in the pop_background colour. The ratio comes from mClipSize, read
 * afresh on every draw.
 */
package com.solralix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.solralix.X1038.R;
import com.solralix.seoul.SolralixSeoulApplication;

public class ClipView extends View {
	public static final int CLIP_PROPORTION_16_9 = 0x00000040;
	public static final int CLIP_PROPORTION_1_1 = 0x00000001;
	public static final int CLIP_PROPORTION_2_3 = 0x00000002;
	public static final int CLIP_PROPORTION_3_2 = 0x00000004;
	public static final int CLIP_PROPORTION_3_4 = 0x00000008;
	public static final int CLIP_PROPORTION_4_3 = 0x00000010;
	public static final int CLIP_PROPORTION_5_3 = 0x00000020;

	/**
	 * Must equal exactly one CLIP_PROPORTION constant. The switch compares whole values, so OR-ed
	 * flags hit the default case and leave the frame with zero height.
	 */
	public int mClipSize = CLIP_PROPORTION_1_1;
	private Rect clipRect;

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipView(Context context) {
		super(context);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		Paint tp = new Paint();
		tp.setColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(SolralixSeoulApplication.resources
				.getColor(R.color.pop_background));

		// height-to-width ratio of the clip frame
		float len = 0;
		// The constant names read width_height, so 2_3 gives 3/2 = 1.5 and 16_9 gives 9/16 =
		// 0.5625.
		switch (mClipSize) {

		case CLIP_PROPORTION_1_1:
			len = 1;
			break;
		case CLIP_PROPORTION_2_3:
			len = 1.5f;
			break;
		case CLIP_PROPORTION_3_2:
			len = 0.66666667f;
			break;
		case CLIP_PROPORTION_3_4:
			len = 1.33333334f;
			break;
		case CLIP_PROPORTION_4_3:
			len = 0.75f;
			break;
		case CLIP_PROPORTION_5_3:
			len = 0.6f;
			break;
		case CLIP_PROPORTION_16_9:
			len = 0.5625f;
			break;
		default:
			break;
		}

		int realWidth;
		// When the frame at full width would be taller than the view, the width shrinks so the
		// height fits. For a 1000x900 view at 3_4, len is 1.333, and 1333 > 900 gives realWidth
		// 675 and realHeight 900.
		if (width * len > height) {
			realWidth = (int) (height / (width * len) * width);
		} else {
			realWidth = width;
		}

		int realHeight = (int) (realWidth * len);
		// Centres the frame one pixel up and left, then clamps at 0. In the example, left is 161
		// and top goes from -1 to 0.
		int left = (width - realWidth) / 2 - 1;
		int top = (height - realHeight) / 2 - 1;
		if (left < 0) {
			left = 0;
		}
		if (top < 0) {
			top = 0;
		}

		int right = left + realWidth;
		int bottom = top + realHeight;
		if (right >= width) {
			right = width;
		}
		if (bottom >= height) {
			bottom = height;
		}


		// The right line is drawn two pixels in and the bottom line one pixel up, keeping the
		// strokes inside the clamped edges.
		canvas.drawLine(left, top, right, top, tp);
		canvas.drawLine(left, top, left, bottom - 1, tp);
		canvas.drawLine(right - 2, top, right - 2, bottom - 1, tp);
		canvas.drawLine(left, bottom - 1, right, bottom - 1, tp);

		// The four mask strips surround the frame without covering its border lines.
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom + 1, paint);
		canvas.drawRect(right - 1, top, width, bottom + 1, paint);
		canvas.drawRect(0, bottom + 1, width, height, paint);
	}
}
