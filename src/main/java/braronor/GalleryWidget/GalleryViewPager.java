/*
 * A ViewPager that lets a horizontal swipe change pages only when the zoomable image on the
 * current page allows it. The adapter sets mCurrentView on each page change. onInterceptTouchEvent
 * and onTouchEvent both call handleMotionEvent, which records the ACTION_DOWN point in last and
 * returns the offset from it on MOVE and UP. Both handlers pass the event to ViewPager only if the
 * image says the pager can scroll, or if the image sits at an edge and the finger moves away from
 * that edge; otherwise they return false.
 */
package braronor.GalleryWidget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import braronor.TouchView.TouchImageView;

// this can be used everywhere ViewPager was
public class GalleryViewPager extends ViewPager {

	/**
	 * Image on the shown page, set by the adapter's setPrimaryItem; while it is null both touch
	 * handlers behave like a plain ViewPager.
	 */
	public TouchImageView mCurrentView;
	
	public GalleryViewPager(Context context) {
		super(context);
	}
	
	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    /**
     * Returns {deltaX, deltaY} of the first pointer relative to its down position, and only for
     * MOVE and UP. It returns null for other actions, when no image is set, or before any
     * ACTION_DOWN has been seen. Example: down at x=300 and move to x=220 gives deltaX=-80, a
     * leftward drag.
     */
    private float[] handleMotionEvent(MotionEvent ev){

    	if(mCurrentView == null || (last == null && (ev.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN)){
    		return null;
    	}
    	
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				last = new PointF(ev.getX(0), ev.getY(0));
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				PointF curr = new PointF(ev.getX(0), ev.getY(0));
				float deltaX = curr.x - last.x;
		        float deltaY = curr.y - last.y;
		        return new float[] {deltaX, deltaY};
			case MotionEvent.ACTION_POINTER_UP:
				break;
		}
		
		return null;
    }
    /**
     * Set again each time ACTION_DOWN reaches either handler; both handlers share it, so the
     * intercept and touch paths compare against the same start point.
     */
    PointF last;


	@Override
	public boolean onTouchEvent(MotionEvent ev) {// true 就不会再给子控件了
		if(mCurrentView == null){
			return super.onTouchEvent(ev);
		}
		// ACTION_UP is always given to ViewPager, so a drag it has begun can settle on a page even
		// when this method then returns false.
		if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
			super.onTouchEvent(ev);
		}
		float[] delta = handleMotionEvent(ev);

		boolean canScroll = mCurrentView.pagerCanScroll();
		if(canScroll) {
			return super.onTouchEvent(ev);
		}else if(delta != null && (mCurrentView.onRightSide && delta[0] < 0) ){
			return super.onTouchEvent(ev);

		}else if(delta != null && mCurrentView.onLeftSide && delta[0] > 0){
			return super.onTouchEvent(ev);
		}else if(delta == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)){
			return super.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) { //true 就等于传递给当前类的onTouch(((onTouchEvent)))

		try {
			if(mCurrentView == null){
				return super.onInterceptTouchEvent(ev);
			}
			if((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP){
				super.onInterceptTouchEvent(ev);
			}
			float[] delta = handleMotionEvent(ev);
			// Same rules as onTouchEvent; returning true routes the rest of the gesture to this
			// pager instead of to the image, and any exception here ends in false.
			if(mCurrentView.pagerCanScroll() && ev != null) {
				return super.onInterceptTouchEvent(ev);
			}else if(delta != null && (mCurrentView.onRightSide && delta[0] < 0) ){
				return super.onInterceptTouchEvent(ev);

			}else if(delta != null && mCurrentView.onLeftSide && delta[0] > 0){
				return super.onInterceptTouchEvent(ev);
			}else if(delta == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)) {
				return super.onInterceptTouchEvent(ev);
			}
		} catch (Exception e) {
		}
		return false;
	}
}
