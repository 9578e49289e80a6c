/*
 * Wraps a TextureView so callers can get a Surface to render into, and can optionally replace
 * normal touch handling with a tap-or-swipe classifier that shows a toast for the gesture. The
 * view registers itself as its own texture listener, and getSurface returns null until the texture
 * is available.
 */
package com.solralix.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import com.solralix.commontools.dLog;
import com.solralix.seoul.SolralixSeoulApplication;

public class VideoView extends TextureView implements TextureView.SurfaceTextureListener{
    private Surface mSurface;
    public static final String TAG = VideoView.class.getSimpleName();

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Each availability callback creates a new Surface that replaces the stored one.
        mSurface = new Surface(surfaceTexture);
        dLog.i(TAG, "onSurfaceTextureAvailable");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        dLog.i(TAG, "onSurfaceTextureSizeChanged");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        dLog.i(TAG, "onSurfaceTextureDestroyed");
        // Returning false leaves the SurfaceTexture unreleased by TextureView, so its holder must
        // release it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        dLog.i(TAG, "onSurfaceTextureUpdated");
    }

    public Surface getSurface() {
        return mSurface;
    }
    
    
    private boolean handTouch = false;
    
    public boolean isHandTouch() {
		return handTouch;
	}
    
    public void setHandTouch(boolean canHandTouch) {
		this.handTouch = canHandTouch;
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture classifier runs only with handTouch set; otherwise default View handling
		// applies.
		return handTouch?handEvent(event):super.onTouchEvent(event);
	}
    
    
    
    private float downX;
	private float downY;

	private boolean handEvent(MotionEvent event) {
		boolean result=false;
		switch (event.getAction()) {
		// Falls through to default, so the press is also passed to the superclass after its point
		// is saved.
		case MotionEvent.ACTION_DOWN:
			downX=event.getX();
			downY=event.getY();
			
		default:
			result=super.onTouchEvent(event);
			break;

		case MotionEvent.ACTION_UP:
			float tmpX=event.getX()-downX;
			float tmpY=event.getY()-downY;
			
			// 点击事件
			if (Math.abs(tmpX)<20&&(Math.abs(tmpY)<20))
			{
				Toast.makeText(SolralixSeoulApplication.app, "点击", Toast.LENGTH_SHORT).show();
				
				result=super.onTouchEvent(event);
				break;
			}
			if (Math.abs(tmpX) > Math.abs(tmpY))
			{
				if (tmpX>0)
				{
					Toast.makeText(SolralixSeoulApplication.app, "向右", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(SolralixSeoulApplication.app, "向左", Toast.LENGTH_SHORT).show();
				}
			}
			else{
				if (tmpY>0)
				{
					Toast.makeText(SolralixSeoulApplication.app, "向下", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(SolralixSeoulApplication.app, "向上", Toast.LENGTH_SHORT).show();
				}
			}
			// A swipe release is consumed without reaching the superclass.
			result=true;
			break;

		}

		return result;
	}
}
