/*
 * Pull-to-refresh header that shows the images from loading_layout and scales them as the header
 * is pulled. PtrFrameLayout drives it through the PtrUIHandler callbacks. Position changes call
 * onPullImpl with the pull percent, refresh begin and complete show and hide the progress bar, and
 * reset clears both image matrices. The intrinsic sizes of the two drawables, read once at
 * construction, give the pivot points for scaling.
 */
package in.srain.cube.views.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solralix.X1038.R;
import com.solralix.seoul.SolralixSeoulApplication;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class RotateLoadingLayout extends FrameLayout implements PtrUIHandler {

	static final int ROTATION_ANIMATION_DURATION = 1500;

	static final LinearInterpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

	private ImageView mHeaderImage;
	private ProgressBar mProgressBar;
	private ImageView mRocketView;

	/**
	 * Each ImageView keeps its own Matrix; the code edits it in place and then sets it again so
	 * the view picks up the change.
	 */
	private Matrix mHeaderImageMatrix = null;
	private Matrix mLoadImageMatrix = null;
	int refreshHeight;
	int refreshWidth;
	int rocketWidth;
	int rocketHeight;

	public RotateLoadingLayout(Context context) {
		super(context);
		initHeaderView();
		// A FrameLayout skips onDraw by default; this makes sure it is called.
		setWillNotDraw(false);
	}

	public RotateLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView();
		setWillNotDraw(false);
	}

	public RotateLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setWillNotDraw(false);

		initHeaderView();
	}

	private void initHeaderView() {

		// Inflated with the application context rather than this view's context, then added as
		// this layout's only child.
		View refresHeader = LayoutInflater.from(SolralixSeoulApplication.app)
				.inflate(R.layout.loading_layout, null);

		mHeaderImage = (ImageView) refresHeader
				.findViewById(R.id.refresh_bottom);
		mRocketView = (ImageView) refresHeader
				.findViewById(R.id.loading_image);
		mProgressBar = (ProgressBar) refresHeader
				.findViewById(R.id.progress_bar);

		// The drawables' intrinsic sizes give the pivot points used in onPullImpl: horizontal
		// centre, bottom edge.
		Drawable drawable = SolralixSeoulApplication.resources.getDrawable(R.drawable.refresh_bottom);
		refreshHeight = drawable.getIntrinsicHeight();
		refreshWidth = drawable.getIntrinsicWidth();

		Drawable rocketDrawable = SolralixSeoulApplication.resources.getDrawable(R.drawable.refresh_icon);
		rocketWidth = rocketDrawable.getIntrinsicWidth();
		rocketHeight = rocketDrawable.getIntrinsicHeight();

		mHeaderImageMatrix = new Matrix();
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);

		mLoadImageMatrix = new Matrix();
		mRocketView.setImageMatrix(mLoadImageMatrix);

		addView(refresHeader);

	}

	/**
	 * The scale shrinks as the pull grows: temp = 1 - percent/4.5, floored at 0.25 (reached at
	 * percent 3.375). Example: percent 0.9 gives temp 0.8, so the rocket is scaled 0.95 and the
	 * bottom image 0.8, both about their bottom centre. The rocket is rescaled only while temp is
	 * between 0.60 and 0.85, that is percent about 0.675 to 1.8; outside that range it keeps its
	 * last scale.
	 */
	protected void onPullImpl(float scaleOfLayout) {
		float temp = 1 - scaleOfLayout / 4.5f;
		if (temp < 0.25) {
			temp = 0.25f;
		}

		if (temp < 0.85 && temp > 0.60) {
			mLoadImageMatrix.setScale(temp + 0.15f, temp + 0.15f, rocketWidth / 2, rocketHeight);
			mRocketView.setImageMatrix(mLoadImageMatrix);
		}

		mHeaderImageMatrix.setScale(temp, temp, refreshWidth / 2, refreshHeight);
		mHeaderImage.setImageMatrix(mHeaderImageMatrix);

	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		resetImageRotation();
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
	};
	
	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {

	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
		onPullImpl(indicator.getCurrentPercent());
	}

	/**
	 * Both matrices go back to identity, so the next pull starts from unscaled images.
	 */
	private void resetImageRotation() {
		if (null != mHeaderImageMatrix) {
			mHeaderImageMatrix.reset();
			mHeaderImage.setImageMatrix(mHeaderImageMatrix);
		}
		if (mLoadImageMatrix != null) {
			mLoadImageMatrix.reset();
			mRocketView.setImageMatrix(mLoadImageMatrix);
		}
	}
}
