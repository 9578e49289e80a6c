package braronor.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * An image fitted into the view that can be pinched to zoom (up to 3x) and, once zoomed, dragged
 * around within its edges. A tap without movement is a click.
 * <p>
 * For the gallery pager: pagerCanScroll() is true while the image is not zoomed, and
 * onLeftSide / onRightSide tell whether the zoomed image shows its left or right edge, so a
 * further swipe that way may turn the page.
 */
public class TouchImageView extends ImageView {

	/**
	 * Upper zoom bound relative to the fitted size; onScale keeps mSaveScale within 1 to 3.
	 */
	private static final float MAX_SCALE = 3f;

	/**
	 * Both sides are true while the image is unzoomed or empty, so the pager may turn either way.
	 */
	public boolean onLeftSide = true;
	public boolean onRightSide = true;

	private Matrix mMatrix;
	/**
	 * Scratch buffer shared by fixTranslation and updateSides; each call refills it before
	 * reading.
	 */
	private final float[] mValues = new float[9];
	// zoom relative to the fitted size; 1 is fitted
	private float mSaveScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private final PointF mLast = new PointF();
	private final PointF mStart = new PointF();
	private boolean mMoved;
	private int mTouchSlop;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		// Movement within this many pixels of the down point still counts as a tap.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// Without MATRIX scale type, ImageView ignores the matrix set through setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(mMatrix);
		fitImage();
	}

	public boolean pagerCanScroll() {
		return mSaveScale <= 1f;
	}

	/** Back to the fitted, unzoomed image. */
	public void resetScale() {
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Scales the drawable to fit the view and centres it. */
	private void fitImage() {
		// setImageDrawable runs from ImageView's constructor, before this class is set up
		if (mMatrix == null) {
			return;
		}
		mSaveScale = 1f;
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		mMatrix.reset();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& viewWidth > 0 && viewHeight > 0) {
			int dw = drawable.getIntrinsicWidth();
			int dh = drawable.getIntrinsicHeight();
			// Example: view 1080x1920 and image 2000x1000 give min(0.54, 1.92) = 0.54, so the
			// image is 1080x540 and is moved down by (1920 - 540) / 2 = 690.
			float fitScale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
			mMatrix.postScale(fitScale, fitScale);
			mMatrix.postTranslate((viewWidth - dw * fitScale) / 2f, (viewHeight - dh * fitScale) / 2f);
		}
		updateSides();
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so isInProgress below reflects the current pinch.
		mScaleDetector.onTouchEvent(event);
		PointF current = new PointF(event.getX(), event.getY());
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLast.set(current);
			mStart.set(current);
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the slop is passed, mMoved stays true until the next ACTION_DOWN, so no click
			// fires.
			if (Math.abs(current.x - mStart.x) > mTouchSlop || Math.abs(current.y - mStart.y) > mTouchSlop) {
				mMoved = true;
			}
			// Dragging applies only when zoomed and not during a pinch; otherwise mLast is still
			// updated so a later drag does not jump.
			if (!mScaleDetector.isInProgress() && mSaveScale > 1f) {
				mMatrix.postTranslate(current.x - mLast.x, current.y - mLast.y);
				fixTranslation();
			}
			mLast.set(current);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger always rules out a click.
			mMoved = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the remaining finger continues the drag from where it is
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLast.set(event.getX(index), event.getY(index));
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				performClick();
			}
			break;
		}
		setImageMatrix(mMatrix);
		// Every event is consumed so the view keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** Keeps a zoomed image over the whole view, and a smaller one centred. */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		mMatrix.getValues(mValues);
		// MSCALE_X serves as the scale for both axes, since the matrix is only ever scaled
		// uniformly.
		float scale = mValues[Matrix.MSCALE_X];
		float imageWidth = drawable.getIntrinsicWidth() * scale;
		float imageHeight = drawable.getIntrinsicHeight() * scale;
		mValues[Matrix.MTRANS_X] = fixTrans(mValues[Matrix.MTRANS_X], getWidth(), imageWidth);
		mValues[Matrix.MTRANS_Y] = fixTrans(mValues[Matrix.MTRANS_Y], getHeight(), imageHeight);
		mMatrix.setValues(mValues);
		updateSides();
	}

	/**
	 * Example: view 1080, content 2160 keeps trans within [-1080, 0]; content 540 gives 270
	 * whatever trans was.
	 */
	private static float fixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2f;
		}
		return Math.max(viewSize - contentSize, Math.min(0, trans));
	}

	private void updateSides() {
		Drawable drawable = getDrawable();
		if (drawable == null || mSaveScale <= 1f) {
			onLeftSide = true;
			onRightSide = true;
			return;
		}
		mMatrix.getValues(mValues);
		float imageWidth = drawable.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
		float transX = mValues[Matrix.MTRANS_X];
		// The 1px tolerance absorbs float rounding after clamping.
		onLeftSide = transX >= -1f;
		onRightSide = transX + imageWidth <= getWidth() + 1f;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Example: mSaveScale 2.5 and factor 1.5 give 3.75, clamped to 3, so the matrix is
			// scaled by 3 / 2.5 = 1.2.
			float newScale = Math.max(1f, Math.min(MAX_SCALE, mSaveScale * detector.getScaleFactor()));
			float factor = newScale / mSaveScale;
			mSaveScale = newScale;
			// Scaling about the pinch focus keeps the point under the fingers still.
			mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
			fixTranslation();
			return true;
		}
	}
}
