/*
 * Lets the user pan and pinch-zoom a picture behind a fixed-ratio crop frame, then saves the
 * framed area as a new image file. onCreate loads the picture from the path extra. clipPicture
 * scales the picture to cover the frame and places it at the frame's top-left corner; it is rerun
 * from onWindowFocusChanged once the ClipView has a size. onTouch edits the shared matrix and, on
 * the last finger lift, clamps the scale and snaps the image edges back to the frame. On save,
 * getBitmap crops the frame out of the picture layout's drawing cache, addWaterMark may stamp an
 * icon, and the saved path goes back to the caller as the activity result.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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
 * Serves as the touch listener for the picture view and the click listener for both header views;
 * onClick acts only on the save view's id.
 */
public class SolralixClipPictureActivity extends StatisticsBaseActivity  implements View.OnTouchListener, View.OnClickListener{
	
	private static final String TAG = "ClipPictureActivity";
	
	public static final String PIC_URI = "pic_uri";
	/**
	 * Static so that the static addWaterMark can read it; each onCreate overwrites it from
	 * SHOW_TOOLSBAR, and it also decides whether the bottom bar is visible.
	 */
	public static boolean showToolsbar = false;
	public static final String SHOW_TOOLSBAR = "show_toolsbar";
	/**
	 * clipPicture and getBitmap handle 1, 2, 4, 8, 16, 32 and 64, giving frames of width to height
	 * 1:1, 2:3, 3:2, 3:4, 4:3, 5:3 and 16:9.
	 */
	public static final String CLIP_MODE = "clip_mode";
	private ClipView clipview;
	private ImageView srcPic;          
	// these PointF objects are used to record the point(s) the user is touching 
	private PointF start = new PointF();     
	private PointF mid = new PointF();      
	/**
	 * Finger spacing when the second pointer went down; the zoom factor is the current spacing
	 * divided by this.
	 */
	float oldDist = 1f;                     
	
	private View mPicView;
	
	/**
	 * savedMatrix is a snapshot of matrix taken at gesture start, so each MOVE rebuilds from the
	 * snapshot instead of compounding deltas.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	
	private String picPath;
	
	// Remember some things for zooming 
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * DRAG after the first finger goes down; ZOOM only when a second finger lands more than 10 px
	 * away; NONE after any finger lifts.
	 */
	int mode = NONE;
	/**
	 * Horizontal and vertical offset of the crop frame inside the ClipView, set by clipPicture;
	 * onTouch treats them as the edges the image must cover.
	 */
	private int right;
	private int bottom;
	
	private TextView title;
	private TextView next;
	private ImageView last;
	
	@SuppressWarnings("unused")
	private TextView currentBtn;
	
	/**
	 * onCreate sets both fields to 1. They are the scale clipPicture writes into the image matrix
	 * and the smallest scale onTouch allows, because mBitmap is already scaled to cover the frame.
	 */
	BitmapScale bs;
	BitmapWH bitmapWH;
	
	private TextView btn1_1, btn2_3, btn3_2, btn3_4, btn4_3, btn5_3;
	private Drawable icon1_1_on, icon1_1_off, icon2_3_on, icon2_3_off, icon3_2_on,
	icon3_2_off, icon3_4_on, icon3_4_off, icon4_3_on, icon4_3_off;
	private int selectFont, unSelectFont, selectBg, unSelectBg;
	
	/**
	 * Last read ClipView size; it stays zero until layout has run.
	 */
	private int width, height;
	ImageState state;
	
	private int clipMode = 1;
	
	private View mBottomView;
	
	/**
	 * Height used when loading the picture
	 */
	int mShowHeight = SolralixSeoulApplication.screenWidth;
	/**
	 * Top height
	 */
	private int topH;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clip_picture);
		
		if(getIntent() != null){
			picPath = getIntent().getStringExtra(PIC_URI);
			showToolsbar = getIntent().getBooleanExtra(SHOW_TOOLSBAR, false);
			clipMode = getIntent().getIntExtra(CLIP_MODE, 1);
		}
		
		mBottomView = findViewById(R.id.show_toolsbar);
		if(showToolsbar){
			mBottomView.setVisibility(View.VISIBLE);
		}else{
			mBottomView.setVisibility(View.GONE);
		}
		
		clipview = (ClipView)findViewById(R.id.clip_picture_clipview);
		// The frame ratio goes to the ClipView before the picture loads, so the overlay is drawn
		// at once.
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
		
		Options opts = BitmapUtil.validatePictureSize(picPath);
		
		// Both bounds are screenWidth, since mShowHeight is initialised to screenWidth.
		mSrcBitmap = Utils.loadLocalBitmapBySize(picPath, SolralixSeoulApplication.screenWidth, mShowHeight, opts);
		// A null or zero-width bitmap ends the activity with a toast. Otherwise the helpers
		// onTouch needs are created first, and this first clipPicture usually returns early
		// because the ClipView is not laid out yet.
		if(mSrcBitmap != null && mSrcBitmap.getWidth() != 0){
			state = new ImageState();
			bitmapWH = new BitmapWH();
			bs = new BitmapScale();
			bs.sh = 1;
			bs.sw = 1;
			clipPicture();
		}else{
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.invalid_pic), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Origin bitmap
	 */
	Bitmap mSrcBitmap;
	/**
	 * Transform bitmap
	 */
	Bitmap mBitmap;
	
	/**
	 * Returns without effect until the ClipView has a size; otherwise every call rebuilds mBitmap
	 * and resets the matrix, discarding any pan or zoom.
	 */
	@SuppressWarnings("deprecation")
	public void clipPicture(){
		width = clipview.getWidth();
		height = clipview.getHeight();
		
		if(width == 0 || height == 0){
			return;
		}
		int bitmapWidth = 0, bitmapHeight = 0;
		
		// Each case picks the largest frame that fits, centred on one axis. Example: a 1080x1500
		// ClipView in mode 1 has width < height, giving a 1080x1080 frame with right 0 and bottom
		// 210.
		switch (clipMode) {
		case 1:
			clipview.mClipSize = 1;
			clipview.invalidate();
			clipMode = 1;
			if (width < height) {
				bitmapWidth = width;
				bitmapHeight = width;
				
				right = 0;
				bottom = (height - bitmapHeight)/2;
			} else {
				bitmapWidth = height;
				bitmapHeight = height;
				
				right = (width - bitmapWidth)/2;
				bottom = 0;
			}
			break;
		case 2:
			clipview.mClipSize = 2;
			clipview.invalidate();
			clipMode = 2;
			if(width*3/2 <= height) {
				bitmapHeight = width*3/2;
				bitmapWidth = width;
				
				right = 0;
				bottom = (height - bitmapHeight)/2;
			} else {
				bitmapHeight = height ;
				bitmapWidth =  height*2/3;
				
				right = (width - bitmapWidth)/2 - 1;
				bottom = 0;
			}
			break;
		case 4:
			clipview.mClipSize = 4;
			clipview.invalidate();
			clipMode = 4;
			if (width*2/3 < height) {
				bitmapWidth = width;
				bitmapHeight = width*2/3;
				
				right = 0;
				bottom = (height - bitmapHeight)/2;
			} else {
				bitmapHeight = height;
				bitmapWidth = height*3/2;
				
				right =  (width - bitmapWidth)/2;
				bottom = 0;
			}
			break;
		case 8:
			clipview.mClipSize = 8;
			clipview.invalidate();
			clipMode = 8;
			if (width*4/3 < height) {
				bitmapWidth = width;
				bitmapHeight = width*4/3;
				
				right = 0;
				bottom = (height - bitmapHeight)/2;
			} else {
				bitmapHeight = height;
				bitmapWidth = height*3/4;
				
				right = (width - bitmapWidth)/2;
				bottom = 0;
			}
			break;
		case 16:
			clipview.mClipSize = 16;
			clipview.invalidate();
			clipMode = 16;
			if (width*3/4 < height) {
				bitmapHeight = width*3/4;
				bitmapWidth = width;
				
				right = 0;
				bottom = (height - bitmapHeight)/2;					
			} else {
				bitmapHeight = height;
				bitmapWidth = height*4/3;
				
				right = (width - bitmapWidth)/2;
				bottom = 0;
			}
			break;
		case 32:
			clipview.mClipSize = 32;
			clipview.invalidate();
			clipMode = 32;
			if (width*3/5 < height) {
				bitmapHeight = width*3/5;
				bitmapWidth = width;
				
				right = 0;
				bottom = (height - bitmapHeight)/2;					
			} else {
				bitmapHeight = height;
				bitmapWidth = height*5/3;
				
				right = (width - bitmapWidth)/2;
				bottom = 0;
			}
			break;
		case 64:
			clipview.mClipSize = 64;
			clipview.invalidate();
			if (width*9/16 < height) {
				bitmapHeight = width*9/16;
				bitmapWidth = width;
				
				right = 0;
				bottom = (height - bitmapHeight)/2;					
			} else {
				bitmapHeight = height;
				bitmapWidth = height*16/9;
				
				right = (width - bitmapWidth)/2;
				bottom = 0;
			}
			break;
		default:
			break;
		}
		
		
		// Taking the larger ratio makes the picture cover the frame on both axes. Example: an
		// 800x600 source and a 1080x1080 frame give sw 1.35 and sh 1.8, so scale 1.8 and a
		// 1440x1080 mBitmap.
		float sw = (float)bitmapWidth/(float)mSrcBitmap.getWidth();
		float sh = (float)bitmapHeight/(float)mSrcBitmap.getHeight();
		int currentWidth = mSrcBitmap.getWidth();
		int currentHeight = mSrcBitmap.getHeight();
		//取得想要缩放的matrix参数
		matrix.reset();
		if(sw < sh){
			matrix.postScale(sh, sh);
		}else{
			matrix.postScale(sw, sw);
		}
		
		mBitmap = Bitmap.createBitmap(mSrcBitmap, 0, 0, currentWidth, currentHeight, matrix, true);
		srcPic.setImageBitmap(mBitmap);
		
		// The pixels are already scaled, so the display matrix keeps only the bs scale of 1 plus a
		// translation to the frame's top-left corner.
		final float[] values3 = new float[9];
		matrix.getValues(values3);
		
		values3[Matrix.MTRANS_X] = right;
		values3[Matrix.MTRANS_Y] = bottom;
		values3[Matrix.MSCALE_Y] = bs.sw;
		values3[Matrix.MSCALE_X] = bs.sh;
		matrix.setValues(values3);
		
		srcPic.setImageMatrix(matrix);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		
		if(mBitmap == null || mBitmap.getWidth() == 0){
			return true;
		}
		
		// Fallback when clipPicture has not measured yet: the offsets assume a square frame
		// whatever clipMode is.
		if(width == 0 || height == 0){
			width = clipview.getWidth();
			height = clipview.getHeight();
			
			if (width < height) {
				right = 0;
				bottom = (height - width)/2;
			} else {
				right = (width - height)/2;
				bottom = 0;
			}
		}
		
		final float[] values = new float[9];
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:     
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			Log.d(TAG,"mode=DRAG");
			mode = DRAG;
			break;
		// Two fingers 10 px or less apart do not start a zoom, which keeps the later division away
		// from a near-zero spacing.
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			Log.d(TAG,"oldDist=" + oldDist);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				Log.d(TAG,"mode=ZOOM" );
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			dLog.d(TAG, "mode=NONE" );
			break;
		// Both modes rebuild from savedMatrix, so dx, dy and scale are totals since the gesture
		// began, not per-event steps.
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) { 
				matrix.set(savedMatrix);
				float dx = event.getX() - start.x; // 得到x轴的移动距离
				float dy = event.getY() - start.y; // 得到y轴的移动距离
				matrix.postTranslate(dx, dy);
			}else if (mode == ZOOM) {
				float newDist = spacing(event);
				Log.d(TAG,"newDist=" + newDist);

				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		// Clamping runs only on the final lift. Scale is capped at 3 and floored at bs, but the
		// translation is not adjusted for the changed scale.
		case MotionEvent.ACTION_UP:
			mode = NONE;
			matrix.getValues(values);
			if (values[Matrix.MSCALE_Y] >= 3) {
				values[Matrix.MSCALE_Y] = 3;
				values[Matrix.MSCALE_X] = 3;
			} else if (values[Matrix.MSCALE_Y] <= bs.sw
					|| values[Matrix.MSCALE_X] <= bs.sh) {
				values[Matrix.MSCALE_Y] = bs.sw;
				values[Matrix.MSCALE_X] = bs.sh;
			}
			
			// Both dimensions use MSCALE_X because the scale is kept uniform.
			bitmapWH.width = mBitmap.getWidth()*values[Matrix.MSCALE_X];
			bitmapWH.height = mBitmap.getHeight()*values[Matrix.MSCALE_X];
			
			state.left = values[Matrix.MTRANS_X];
			state.top = values[Matrix.MTRANS_Y];
			state.right = state.left + bitmapWH.width;
			state.bottom = state.top + bitmapWH.height;
			
			// Edges snap to the frame. If both checks on one axis fire, the later assignment wins:
			// bottom over top, and left over right. Example: height 1500 and bottom 210, with a
			// 1080-high image dragged to top 300, snaps back to 210.
			if(state.top >= bottom){
				values[Matrix.MTRANS_Y] = bottom;
			}
			if(state.bottom <= height - bottom){
				// This equals height - bottom - bitmapWH.height, which puts the image's bottom on
				// the frame's bottom edge.
				values[Matrix.MTRANS_Y] = - (bitmapWH.height - height) - bottom;
			}
			if(state.right <= width - right){
				values[Matrix.MTRANS_X] = - (bitmapWH.width - width) - right;
			}
			if(state.left >= right){
				values[Matrix.MTRANS_X] = right ;
			}
			
			matrix.setValues(values);
			break;
		}
		view.setImageMatrix(matrix);
		
		return true; 
	}
	
	/**
	 * Straight-line distance between pointers 0 and 1; it is called only from the two-finger
	 * paths.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Stores the midpoint of the first two pointers in point; this is the fixed pivot for the
	 * whole zoom gesture.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}   
	
	class BitmapScale{
		public float sw, sh;
	}
	
	/**
	 * Displayed image size in view pixels, recomputed on each ACTION_UP.
	 */
	class BitmapWH{
		public float width, height;
	}
	
	/**
	 * Edges of the displayed image in view coordinates at the last ACTION_UP, compared against the
	 * frame offsets.
	 */
	private class ImageState{
		public float left, top, right, bottom;
	}

	/**
	 * Save crops the frame, watermarks it when showToolsbar is set, saves it, and returns the
	 * saved path under the key "path" with RESULT_OK.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tv_clip_picture_next:
			String path = BitmapUtil.saveBitmap(addWaterMark(getBitmap(), drawable2Bitmap(getResources().getDrawable(R.drawable.default_head))), 40, "");
			Intent data = new Intent();
			data.putExtra("path", path);
			setResult(RESULT_OK, data);
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * A BitmapDrawable yields its own bitmap. A NinePatchDrawable is rendered at intrinsic size,
	 * in ARGB_8888 unless it is opaque, in which case RGB_565. Any other drawable gives null.
	 */
	Bitmap drawable2Bitmap(Drawable drawable) {
		    Bitmap bitmap = null;
		    if (drawable instanceof BitmapDrawable) {
		        bitmap = ((BitmapDrawable) drawable).getBitmap();
		    } else if (drawable instanceof NinePatchDrawable) {
		        bitmap = Bitmap.createBitmap(
		                drawable.getIntrinsicWidth(),
		                drawable.getIntrinsicHeight(),
		                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
		                        : Bitmap.Config.RGB_565);
		        Canvas canvas = new Canvas(bitmap);
		        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
		                drawable.getIntrinsicHeight());
		        drawable.draw(canvas);
		    }
		    return bitmap;
		}
	 /** 
     * 给图片添加水印 
     *  
     * @param srcBitmap 
     * @param WatermarkBitmap 
     * @return 
     */  
	public static Bitmap addWaterMark(Bitmap srcBitmap, Bitmap WatermarkBitmap) {  
		// The icon is drawn 15 px in from the bottom-right corner with alpha 0x72 onto an RGB_565
		// copy, so any transparency in the crop is lost. With showToolsbar false the source comes
		// back unchanged.
		if(showToolsbar){
			Bitmap newBitmap = null;  
	        Options bitmapOptions = new Options();  
	        bitmapOptions.inSampleSize = 1;  
	        boolean imageSet = false;  
	        // The loop ends once drawing succeeds, or on OutOfMemoryError, when the source is
	        // returned without the watermark; inSampleSize is doubled but never passed to any
	        // decode.
	        while (!imageSet){  
	            try  
	            {  
	            	newBitmap = srcBitmap;  
	                int w = newBitmap.getWidth();  
	                int h = newBitmap.getHeight();  
	                Bitmap bmpBackground = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);  
	                Canvas cv = new Canvas(bmpBackground);  
	                cv.drawBitmap(newBitmap, 0, 0,null);  
	                Paint p = new Paint();  
	                p.setStyle(Style.STROKE);  
	                p.setAlpha(0x72);  
	                cv.drawBitmap(WatermarkBitmap, w-WatermarkBitmap.getWidth()-15, h-WatermarkBitmap.getHeight()-15, p);  
	                newBitmap = bmpBackground;  
	                imageSet = true;  
	            }  
	            catch (OutOfMemoryError oom){  
	                bitmapOptions.inSampleSize *= 2;  
	                break;  
	            }  
	        }  
	        return newBitmap; 
		}
		
		return srcBitmap;
    }

	/**
	 * len is the frame's height divided by its width for clipMode, matching the ratios clipPicture
	 * uses.
	 */
	private Bitmap getBitmap(){
		Bitmap screenShoot = takeScreenShot();
		//这里的size为裁剪窗口的大小
		int width = clipview.getWidth();
		int height = clipview.getHeight();
		float len = 0;
		switch (clipMode) {
		case 1:
			len = 1f;
			break;
		case 2:
			len = 1.5f;
			break;
		case 4:
			len = 1/1.5f;
			break;
		case 8:
			len = 4/3f;
			break;
		case 16:
			len = 3/4f;
			break;
		case 32:
			len = 0.6f;
			break;
		case 64:
			len = 0.5625f;
			break;
		default:
			break;
		}
		
		// If the frame at full width would be too tall, width shrinks to height/len. Example: a
		// 1080x1500 ClipView in mode 2 has len 1.5; 1620 > 1500, so width 1000, height 1500, x 40,
		// y 0.
		if(width*len > height){
			width = (int)(height/(width*len)*width);
		}
		height = (int)(width*len);
		
		int x = (clipview.getWidth() - width)/2;
		int y = (clipview.getHeight() - height)/2;
		if(x < 0){
			x = 0;
		}
		if(y < 0){
			y = 0;
		}
		//调用方法，返回bitmap
		Bitmap finalBitmap = Bitmap.createBitmap(screenShoot,x+1,y,width -3,height-3);
		if(view != null){
			view.setDrawingCacheEnabled(false);
		}
		
		return finalBitmap;
	}
	
	/**
	 * Runs once focus is gained, after layout, so clipPicture here sees a real ClipView size. It
	 * runs again each time focus returns, which resets pan and zoom. topH stores screenWidth minus
	 * the content area's height.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			Rect outRect = new Rect();
			getWindow().findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(outRect);
			topH = SolralixSeoulApplication.screenWidth - outRect.height();
			
			clipPicture();
		}
	}
	
	/**                     
	 * 获取图片区域的绘图缓存                    
	 * @return                     
	 */                   
	private Bitmap takeScreenShot() {              
		// 1.构建Bitmap                   
		mPicView.setDrawingCacheEnabled(true);
		mPicView.buildDrawingCache();
		return mPicView.getDrawingCache();
	}                
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both bitmaps are recycled after super.onDestroy, so nothing may draw them afterwards.
		if(mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		if(mSrcBitmap != null && !mSrcBitmap.isRecycled()){
			mSrcBitmap.recycle();
		}
	}
	
	View view;
}
