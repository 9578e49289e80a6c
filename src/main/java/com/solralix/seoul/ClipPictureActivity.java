/*
 * Lets the user pan and pinch-zoom a local picture behind a ClipView frame, pick one of several
 * aspect ratios, and save the framed region. onCreate decodes a screen-sized bitmap and wires the
 * buttons; once the window gains focus and the views have their sizes, changStatus applies the
 * requested ratio by rebuilding a scaled bitmap that covers the frame and resetting the image
 * matrix. onTouch edits the shared matrix in drag or zoom mode, and on finger lift clamps its
 * scale and translation so the picture stays over the frame. Saving screenshots the picture
 * layout, crops the frame with getBitmap, optionally watermarks it and returns the saved path as
 * the activity result.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.commontools.dLog;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.Utils;
import com.solralix.view.ClipView;

/**
 * 控制展示手势缩放、拖动，裁剪大小
 */

public class ClipPictureActivity extends StatisticsBaseActivity implements View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "ClipPictureActivity";
    
    ImageView         srcPic;
    ClipView 			clipview;
    
    public final static String PIC_URI = "pic_uri";
    
    public static final String SHOW_TOOLSBAR = "show_toolsbar";    
    /**
     * Static and overwritten from the intent in onCreate; the static addWaterMark reads it to
     * decide whether to draw the watermark at all.
     */
    public static boolean showToolsbar = false;
    
    /**
     * Intent key for the ratio code, shared with ClipView.mClipSize: 1 is 1:1, 2 is 2:3, 4 is 3:2,
     * 8 is 3:4, 16 is 4:3, 32 is 5:3 and 64 is 16:9, as mapped in changStatus and getBitmap.
     */
    public final static String CLIP_SIZE = "clip_size";
    private String picPath;
    /**
     * matrix is the live image matrix; savedMatrix is a snapshot taken when a finger goes down, so
     * each move rebuilds the matrix from the snapshot instead of adding to the previous move.
     */
    Matrix 				matrix = new Matrix();
    Matrix 				savedMatrix = new Matrix();

 // 不同状态的表示：
 	static final int 	NONE = 0;
 	static final int 	DRAG = 1;
 	static final int 	ZOOM = 2;
 	int 				mode = NONE;

 	// 定义第一个按下的点，两只接触点的重点，以及出事的两指按下的距离：
 	PointF 				start = new PointF();
 	PointF 				mid = new PointF();
 	/**
 	 * Finger distance at the second finger's down event; the zoom factor is the current distance
 	 * divided by this.
 	 */
 	float 				oldDist = 1f;
 	View 				view;
 	/**
 	 * mSrcBitmap is decoded once; mBitmap is a scaled copy of it, rebuilt on each ratio change and
 	 * shown in srcPic.
 	 */
 	Bitmap 				mBitmap;
 	Bitmap				mSrcBitmap;
 	
 	private View mBottomView;

 	/**
 	 * Displayed size of mBitmap after the matrix scale, computed when the finger lifts.
 	 */
 	class BitmapWH {
 		public float width;
 		public float height;
 	}

 	/**
 	 * Lower scale bound applied on lift; onCreate sets both to 1, the size mBitmap was built at.
 	 */
 	class BitmapScale {
 		public float sw;
 		public float sh;
 	}
 	/**
 	 * Edges of the displayed image in the image view's coordinates, filled on lift from the matrix
 	 * translation plus bitmapWH.
 	 */
 	private class ImageState {
 		public float left; 	// 与clipview左边框的距离
 		public float right;	// 与clipview右边框的距离
 		public float top;		// 与clipview顶边框的距离
 		public float bottom;	// 与clipview底框的距离
 	}

 	ImageState 			state;
 	BitmapWH 			bitmapWH;
 	BitmapScale 		bs;
 	
 	private ImageView last;
 	private TextView next;
 	private TextView title;
 	private View mPicView;
 	/**
 	 * Size of clipview, cached by changStatus; both stay 0 until a ratio is applied, and onTouch
 	 * fills them as a fallback.
 	 */
 	private int width, height;
 	
 	private int clipMode=1;
 	/**
 	 * Equal to the screen width, so the decode in onCreate is bounded by a square whose side is
 	 * the screen width.
 	 */
 	int mShowHeight = SolralixSeoulApplication.screenWidth;
 
 	
 	//定义选中按钮的背景，字体颜色，未选中按钮的背景，字体颜色
 	private int selectBg,unSelectBg,selectFont,unSelectFont;
 	//定义按钮图片
 	private Drawable icon1_1_on,icon1_1_off,icon3_4_on,icon3_4_off,icon4_3_on,icon4_3_off,icon2_3_on,icon2_3_off,icon3_2_on,icon3_2_off;
 	
 	private TextView btn1_1,btn3_4,btn4_3,btn2_3,btn3_2,btn5_3,btn16_9;
 	
 	/**
 	 * right and bottom are the horizontal and vertical gaps between clipview's edges and the
 	 * centered crop frame; the clamp on lift and the matrix reset in changStatus both use them.
 	 */
 	private int topH,bottom,right;
 	
 	private TextView currentBtn;
 	private View.OnClickListener mOnclickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tapping the ratio already selected returns here, so the current pan and zoom are
			// kept.
			if (currentBtn.getId()==v.getId()) {
				return;
			}
			changStatus(v);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clip_picture);
		picPath = getIntent().getStringExtra(PIC_URI);
		showToolsbar = getIntent().getBooleanExtra(SHOW_TOOLSBAR, false);
		clipMode = getIntent().getIntExtra(CLIP_SIZE, 1);

		
		// The bottom toolbar, and with it the watermark step on save, depend on the same intent
		// flag.
		mBottomView = findViewById(R.id.show_toolsbar);
		if(showToolsbar){
			mBottomView.setVisibility(View.VISIBLE);
		}else{
			mBottomView.setVisibility(View.GONE);
		}
		clipview = (ClipView)findViewById(R.id.clip_picture_clipview);
		// Passes the ratio code to the frame view so it draws the matching frame before any button
		// is pressed.
		clipview.mClipSize = clipMode;
		clipview.invalidate();
		last = (ImageView)findViewById(R.id.tv_clip_picture_last);		 
		title = (TextView)findViewById(R.id.tv_clip_picture_title);
		next = (TextView)findViewById(R.id.tv_clip_picture_next);
		mPicView = findViewById(R.id.pic_layout);
		title.setText(SolralixSeoulApplication.resources.getString(R.string.pic_clip));
		next.setText(R.string.save);
		next.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
		
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		srcPic = (ImageView)findViewById(R.id.iv_clip_picture_pic);
		srcPic.setOnTouchListener(this);
		// Options come from BitmapUtil, and the decode is bounded by the screen width on both axes
		// to limit memory.
		BitmapFactory.Options opts = BitmapUtil.validatePictureSize(picPath);
		mSrcBitmap = Utils.loadLocalBitmapBySize(picPath,
				SolralixSeoulApplication.screenWidth, mShowHeight, opts);
		// A missing or empty decode ends the activity; returning here leaves state, mBitmap and
		// the buttons unset.
		if (mSrcBitmap==null || mSrcBitmap.getWidth()==0) {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.invalid_pic), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		state = new ImageState();
		bitmapWH = new BitmapWH();
		bs = new BitmapScale();
		// Display scale 1 means mBitmap at the size changStatus built it, which already covers the
		// frame.
		bs.sh = 1;
		bs.sw = 1;
		
		
		selectBg=Color.parseColor("#333333");
		unSelectBg=Color.parseColor("#3b3b3b");
		selectFont=Color.parseColor("#f95450");
		unSelectFont=Color.parseColor("#ffffff");
		
		Resources ds = getResources();
		icon1_1_on=ds.getDrawable(R.drawable.icon1_1_on);
		icon1_1_off=ds.getDrawable(R.drawable.icon1_1_off);
		icon3_4_on=ds.getDrawable(R.drawable.icon3_4_on);
		icon3_4_off=ds.getDrawable(R.drawable.icon3_4_off);
		icon4_3_on=ds.getDrawable(R.drawable.icon4_3_on);
		icon4_3_off=ds.getDrawable(R.drawable.icon4_3_off);
		icon2_3_on=ds.getDrawable(R.drawable.icon2_3_on);
		icon2_3_off=ds.getDrawable(R.drawable.icon2_3_off);
		icon3_2_on=ds.getDrawable(R.drawable.icon3_2_on);
		icon3_2_off=ds.getDrawable(R.drawable.icon3_2_off);
		
		// setCompoundDrawables uses each drawable's bounds as given, so the bounds must be set
		// before the icons are shown.
		icon1_1_on.setBounds(0, 0, icon1_1_on.getMinimumWidth(), icon1_1_on.getMinimumHeight());
		icon1_1_off.setBounds(0, 0, icon1_1_off.getMinimumWidth(), icon1_1_off.getMinimumHeight());
		icon3_4_on.setBounds(0, 0, icon3_4_on.getMinimumWidth(), icon3_4_on.getMinimumHeight());
		icon3_4_off.setBounds(0, 0, icon3_4_off.getMinimumWidth(), icon3_4_off.getMinimumHeight());
		icon4_3_on.setBounds(0, 0, icon4_3_on.getMinimumWidth(), icon4_3_on.getMinimumHeight());
		icon4_3_off.setBounds(0, 0, icon4_3_off.getMinimumWidth(), icon4_3_off.getMinimumHeight());
		icon2_3_on.setBounds(0, 0, icon2_3_on.getMinimumWidth(), icon2_3_on.getMinimumHeight());
		icon2_3_off.setBounds(0, 0, icon2_3_off.getMinimumWidth(), icon2_3_off.getMinimumHeight());
		icon3_2_on.setBounds(0, 0, icon3_2_on.getMinimumWidth(), icon3_2_on.getMinimumHeight());
		icon3_2_off.setBounds(0, 0, icon3_2_off.getMinimumWidth(), icon3_2_off.getMinimumHeight());
		
		btn1_1 = (TextView) findViewById(R.id.proportion_1_1);
		btn3_4 = (TextView) findViewById(R.id.proportion_3_4);
		btn4_3 = (TextView) findViewById(R.id.proportion_4_3);
		btn2_3 = (TextView) findViewById(R.id.proportion_2_3);
		btn3_2 = (TextView) findViewById(R.id.proportion_3_2);
		btn5_3 = (TextView) findViewById(R.id.proportion_5_3);
		btn16_9 = (TextView) findViewById(R.id.proportion_16_9);
		
		btn1_1.setOnClickListener(mOnclickListener);
		btn3_4.setOnClickListener(mOnclickListener);
		btn4_3.setOnClickListener(mOnclickListener);
		btn2_3.setOnClickListener(mOnclickListener);
		btn3_2.setOnClickListener(mOnclickListener);
		btn5_3.setOnClickListener(mOnclickListener);
		btn16_9.setOnClickListener(mOnclickListener);
		
		// Marks 1:1 as current even when another ratio was requested; changStatus updates it when
		// focus first arrives.
		currentBtn = btn1_1;
	}
	
	/**
	 * Restyles the ratio buttons, then for the chosen ratio finds the largest centered frame of
	 * that shape inside clipview, stores its gaps in right and bottom, and rebuilds mBitmap so it
	 * covers that frame. clipMode and clipview.mClipSize are set to the same code, so the frame
	 * drawn and the area later cropped agree. Reads clipview's size, so it only gives a usable
	 * frame after layout, which is why onWindowFocusChanged calls it.
	 */
	private void changStatus(View v){
		TextView proportionBtn=(TextView) v;
		//切换按钮显示状态
		
		currentBtn = proportionBtn;
		//未选中按钮
		btn1_1.setCompoundDrawables(null, icon1_1_off, null, null);
		btn2_3.setCompoundDrawables(null, icon2_3_off, null, null);
		btn3_2.setCompoundDrawables(null, icon3_2_off, null, null);
		btn3_4.setCompoundDrawables(null, icon3_4_off, null, null);
		btn4_3.setCompoundDrawables(null, icon4_3_off, null, null);
		btn1_1.setBackgroundColor(unSelectBg);
		btn2_3.setBackgroundColor(unSelectBg);
		btn3_2.setBackgroundColor(unSelectBg);
		btn3_4.setBackgroundColor(unSelectBg);
		btn4_3.setBackgroundColor(unSelectBg);
		btn1_1.setTextColor(unSelectFont);
		btn2_3.setTextColor(unSelectFont);
		btn3_2.setTextColor(unSelectFont);
		btn3_4.setTextColor(unSelectFont);
		btn4_3.setTextColor(unSelectFont);
		proportionBtn.setTextColor(selectFont);
		proportionBtn.setBackgroundColor(selectBg);
		
		width = clipview.getWidth();
		height = clipview.getHeight();
		int wid = 0, hei = 0;
		switch (proportionBtn.getId()) {
		case R.id.proportion_1_1:
			proportionBtn.setCompoundDrawables(null, icon1_1_on, null, null);
			clipview.mClipSize = 1;
			clipview.invalidate();
			clipMode=1;
				if(width<height){
					wid = width;
					hei = width;
					right = 0;
					bottom = (height-hei)/2;
				} else{
					wid = height;
					hei = height;
					right = (width-wid)/2;
					bottom = 0;
				}
			break;
		case R.id.proportion_3_4:
			proportionBtn.setCompoundDrawables(null, icon3_4_on, null, null);
			clipview.mClipSize = 8;
			clipview.invalidate();
			clipMode=8;
			
			// Example for 3:4 with clipview 1080×1500: 1080*4/3 = 1440 < 1500, so the frame is
			// 1080×1440 with right 0 and bottom (1500-1440)/2 = 30. A wider view takes the other
			// branch and fits the frame to the full height instead.
			if (width * 4/3 < height) {//过窄
				wid = width;
				hei = (width*4/3);
				right = 0;
				bottom = (height - hei)/2;
			} else{
				wid = (height*3/4);
				hei = height;
				right = (width - wid)/2;
				bottom = 0;
			}
			break;
		case R.id.proportion_4_3:
			proportionBtn.setCompoundDrawables(null, icon4_3_on, null, null);
			clipview.mClipSize = 16;
			clipview.invalidate();
			clipMode=16;
			
			if (width * 3/4 < height) {//过窄
				hei = width * 3/4;
				wid = width;
				right = 0;
				bottom = (height - hei)/2;
			} else{
				wid = height * 4/3;
				hei = height;
				right = (width - wid)/2;
				bottom = 0;
			}
			break;
		case R.id.proportion_2_3:
			proportionBtn.setCompoundDrawables(null, icon2_3_on, null, null);
			clipview.mClipSize = 2;
			clipview.invalidate();
			clipMode=2;
			
			if (width * 3/2 <= height) {//过窄
				hei = width * 3/2;
				wid = width;
				right = 0;
				bottom = (height - hei)/2;
			} else{
				hei = height;
				wid = (height * 2/3);
				right = (width - wid)/2 -1;
				bottom = 0;
			}
			break;
		case R.id.proportion_3_2:
			proportionBtn.setCompoundDrawables(null, icon3_2_on, null, null);
			clipview.mClipSize = 4;
			clipview.invalidate();
			clipMode=4;
			
			if (width*2/3 < height) {//过窄
				wid = width;
				hei = width*2/3;
				right = 0;
				bottom = (height - hei)/2;
			} else{
				hei = height;
				wid = (height * 3/2);
				right = (width - wid)/2;
				bottom = 0;
			}
			break;
		case R.id.proportion_5_3:
			proportionBtn.setCompoundDrawables(null, icon4_3_on, null, null);
			clipview.mClipSize = 32;
			clipview.invalidate();
			clipMode=32;
			
			if (width * 3/5 < height) {//过窄
				hei = width * 3/5;
				wid = width;
				right = 0;
				bottom = (height - hei)/2;
			} else{
				wid = (height * 5/3);
				hei = height;
				right = (width - wid)/2;
				bottom = 0;
			}
			break;
		case R.id.proportion_16_9:
			clipview.mClipSize = 64;
			clipview.invalidate();
			clipMode=64;
			
			if (width * 9/16 < height) {//过窄
				hei = width * 9/16;
				wid = width;
				right = 0;
				bottom = (height - hei)/2;
			} else{
				wid = (height * 16/9);
				hei = height;
				right = (width - wid)/2;
				bottom = 0;
			}
			break;
		default:
			break;
		}
		
		//初始化界面bitmap
		float beiX = (float)wid/mSrcBitmap.getWidth();
		float beiY = (float)hei/mSrcBitmap.getHeight();
		int bitmapWidth = mSrcBitmap.getWidth();
		int bitmapHeight = mSrcBitmap.getHeight();
		
		matrix.reset();
		// Scales by the larger of the two ratios so the bitmap covers the frame on both axes.
		// Example: a 1000×800 source and a 1080×1440 frame give 1.08 and 1.8; scaling by 1.8
		// yields 1800×1440, wider than the frame and exactly as tall.
		if (beiX < beiY) {
			matrix.postScale(beiY, beiY);
		} else {
			matrix.postScale(beiX, beiX);
		}

		// Bakes the cover scale into a new bitmap, so the display matrix starts at scale 1 and the
		// zoom limits in onTouch are relative to this size.
		mBitmap = Bitmap.createBitmap(mSrcBitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
		srcPic.setImageBitmap(mBitmap);

		// 设置图片移动 和 缩放的 边距
		float[] values = new float[9];
		matrix.getValues(values);

		// The overwrite resets the image to the clip frame's top-left edge at display scale 1,
		// dropping any earlier pan or zoom. The matrix is reset before the ratio scale, so earlier
		// pan or zoom does not feed the next bitmap built above.
		values[Matrix.MTRANS_X] = right;
		values[Matrix.MTRANS_Y] = bottom;
		values[Matrix.MSCALE_Y] = bs.sw;
		values[Matrix.MSCALE_X] = bs.sh;
		matrix.setValues(values);
		srcPic.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		if (mBitmap == null || mBitmap.getWidth() == 0) {
			return true;
		}

		if(width==0 || height==0){
			width = clipview.getWidth();
			height = clipview.getHeight();
			// 初始化相关参数
			if (width < height) { // 过高
				// 清晰区宽度等于图片宽度				
				right = 0;
				bottom = (height - width) / 2;
			} else
			// 过宽
			{
				right = (width - height) / 2;
				bottom = 0;
			}
		}

		float[] values = new float[9];

		// Handle touch events here...
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Log.d(TAG, "mode=DRAG");
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;

			/************ 实现当缩放图片时，使图片保持显示着高度或宽度缩放的最小值 ************/
			matrix.getValues(values);
			// Scale is kept between 1 and 3: at or above 3 it snaps to 3, at or below the bs bound
			// it snaps back to 1, and values in between stay.
			if (values[Matrix.MSCALE_Y] >= 3) {
				values[Matrix.MSCALE_Y] = 3;
				values[Matrix.MSCALE_X] = 3;
			} else if (values[Matrix.MSCALE_Y] <= bs.sw
					|| values[Matrix.MSCALE_X] <= bs.sh) {
				values[Matrix.MSCALE_Y] = bs.sw;
				values[Matrix.MSCALE_X] = bs.sh;
			}
			// Width and height of the picture as displayed, used with the translation to find its
			// edges.
			bitmapWH.width = mBitmap.getWidth() * values[Matrix.MSCALE_X];
			bitmapWH.height = mBitmap.getHeight() * values[Matrix.MSCALE_X];
			state.left = values[Matrix.MTRANS_X];
			state.top = values[Matrix.MTRANS_Y];
			state.right = state.left + bitmapWH.width;
			state.bottom = state.top + bitmapWH.height;

			// Each check pulls one edge back to the frame; later checks overwrite earlier ones.
			// Example: height 1500, bottom 30, displayed height 2160 and top -700 give a bottom
			// edge of 1460, which is at or above the frame bottom at 1470, so MTRANS_Y becomes
			// -(2160-1500)-30 = -690 and the image bottom lands on 1470.
			if (state.top >= bottom) {
				values[Matrix.MTRANS_Y] = bottom;
			}
			if (state.bottom <= height - bottom) {
				values[Matrix.MTRANS_Y] = -(bitmapWH.height - height) - bottom;
			}
			// Same clamp horizontally; the left-edge check runs last, so it wins when the picture
			// is narrower than the frame.
			if (state.right <= width - right) {
				values[Matrix.MTRANS_X] = -(bitmapWH.width - width) - right;
			}
			if (state.left >= right) {
				values[Matrix.MTRANS_X] = right;
			}
			matrix.setValues(values);
			break;
		// Lifting one of two fingers ends zooming, and the remaining finger does not pan until a
		// new first-finger down.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			dLog.d(TAG, "mode=NONE");
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d(TAG, "oldDist=" + oldDist);
			// A threshold of 10 pixels keeps a tiny starting distance from producing a huge zoom
			// factor on the next move.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG, "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG) {
				
				// Starts from the snapshot so the translation is the total offset since the finger
				// went down.
				matrix.set(savedMatrix);
				float moveX = event.getX() - start.x; // 得到x轴的移动距离
				float moveY = event.getY() - start.y; // 得到y轴的移动距离
				matrix.postTranslate(moveX, moveY); // 在没有进行缩放处理时，x轴和y轴的移动距离
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				Log.d(TAG, "newDist=" + newDist);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The zoom pivots on the midpoint fixed at pointer-down, not the live
					// midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}

			break;

		}

		// Applies the matrix after every event, including the clamped one written on lift.
		view.setImageMatrix(matrix);
		return true;
	}

	// 触碰两点间距离
	private float spacing(MotionEvent event) {
		// Reads pointers 0 and 1, so it is only called while at least two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 取手势中心点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clip_picture_next:
			
			// Crops the frame from a screenshot, turns the default_head drawable into a bitmap to
			// use as the watermark, and saves the result; the saved path goes back to the caller
			// under the "path" extra.
			String tempPath = BitmapUtil.saveBitmap(addWaterMark(getBitmap(), drawable2Bitmap(getResources().getDrawable(
					R.drawable.default_head))), 40, "");
			Intent intent = new Intent();
			intent.putExtra("path", tempPath);
			setResult(RESULT_OK, intent);
			finish();
			  
			break;
		default:
			break;
		}
	}
	
	/**
	 * A BitmapDrawable gives its own backing bitmap; a nine-patch is drawn at its intrinsic size
	 * into a new bitmap, with alpha only when it is not opaque; any other drawable type gives
	 * null.
	 */
	Bitmap  drawable2Bitmap(Drawable drawable)
    {
        Bitmap  bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas  canvas  =  new  Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        } else {
            bitmap = null;
        }
        return  bitmap;
    }

	
	/**
	 * When the toolbar is hidden the source is returned as is. Otherwise the source is redrawn
	 * into an RGB_565 bitmap and the watermark is drawn 15 pixels from the bottom-right corner at
	 * alpha 114. On OutOfMemoryError the divisor doubles and it retries, so a 1080×1440 source
	 * next tries 540×720.
	 */
	public static Bitmap addWaterMark(Bitmap src, Bitmap watermark) {
		if(!showToolsbar){
			return src;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		boolean finished = false;
		while (!finished) {
			try {
				int w = src.getWidth() / options.inSampleSize;
				int h = src.getHeight() / options.inSampleSize;
				Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(src, null, new Rect(0, 0, w, h), null);
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);
				paint.setAlpha(114);
				canvas.drawBitmap(watermark, w-watermark.getWidth()-15, h-watermark.getHeight()-15, paint);
				src = result;
				finished = true;

			} catch (OutOfMemoryError e) {
				options.inSampleSize *= 2;
			}
		}

		return src;
	}
	
	/**
	 * Maps clipMode to bei, the frame's height divided by its width, then finds the centered frame
	 * inside clipview and crops it from a screenshot of the picture layout. Example for 3:4 with
	 * clipview 1080×1500: 1080*4/3 = 1440 does not exceed 1500, so the frame is 1080×1440 at x 0,
	 * y 30.
	 */
	private Bitmap getBitmap(){
		Bitmap bitmap = takeScreenShot();
		int tw = clipview.getWidth();
		int th =  clipview.getHeight();
		float bei = 0;
		switch (clipMode) {
		case 1:
			bei = 1;
			break;
		case 2:
			bei = 3f/2;
			break;
		case 8:
			bei = 4f/3;
			break;
		case 4:
			bei = 2f/3;
			break;
		case 16:
			bei = 3f/4;
			break;
		case 64:
			bei = 9f/16;
			break;
		case 32:
			bei = 3f/5;
			break;
		}
		int width,height;
		
		// When the frame at full width would be too tall, th / (tw * bei) * tw reduces to th /
		// bei, the width that makes the frame exactly th high.
		if(tw*bei>th){//clipView宽度过长
			width = (int) (th / (tw * bei) * tw);
		}else{//clipView宽度比高短
			width = tw;
		}
		height = (int) (width * bei);
		
		int x = (tw-width)/2;
		int y = (th-height)/2;
		// Negative offsets are raised to 0 so the crop does not start outside the screenshot.
		if (x<0) {
			x=0;
		}
		if (y<0) {
			y=0;
		}
		
		Bitmap bitmap2 = Bitmap
				.createBitmap(bitmap, x+1, y, width-3, height-3);
		if (view != null) {
			view.setDrawingCacheEnabled(false);
		}
		return bitmap2;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (hasFocus) {
			Rect localRect = new Rect();
			getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(localRect);
			topH = SolralixSeoulApplication.screenWidth - localRect.height();
			
			switch (clipMode) {
			case 1:
				changStatus(btn1_1);
				break;
			case 8:
				changStatus(btn3_4);
				break;
			case 4:
				changStatus(btn3_2);
				break;
			case 16:
				changStatus(btn4_3);
				break;
			case 64:
				changStatus(btn16_9);
				break;
			case 32:
				changStatus(btn5_3);
				break;
			case 2:
				changStatus(btn2_3);
				break;
			default:
				changStatus(btn1_1);
				break;
			}
		}
	}
	
	// 获取图片区域的截屏
	private Bitmap takeScreenShot() {
		// Uses the drawing cache of the picture layout, so the screenshot shows the image as
		// currently panned and zoomed.
		mPicView.setDrawingCacheEnabled(true);
		mPicView.buildDrawingCache();
		return mPicView.getDrawingCache();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap!=null&&!mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		if (mSrcBitmap!=null&&!mSrcBitmap.isRecycled()) {
			mSrcBitmap.recycle();
		}
	}

}
