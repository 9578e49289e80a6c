/*
 * Draws audio levels as vertical bars around a dashed centre line and scrolls them on a 50 ms
 * timer. A bar is white above and green below once the position line has passed it, red and gray
 * before. recordingRunnable advances startX each tick and, after setCanScroll, also scrolls the
 * view; when startX reaches scrollMax it stops, rewinds and calls the AudioListener. reset
 * restores the 50 dp offset for a fresh run.
 */
package com.solralix.media.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PlayTrackView extends View{
	
	/**
	 * Static, so the parent view reads the same step; each instance sets it to a twentieth of a
	 * split width.
	 */
	public static int scrollSpeed;
	
	public PlayTrackView(Context context) {
		super(context);
		initViews(context);
	}

	public PlayTrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public PlayTrackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	public final int START_VALUE=dp2px(getContext(), 50);
	private int startX=START_VALUE;
	private int scrollX;
	boolean isScrolling=false;
	private int itemDp=40;
	private int items=20;
	private int splitWidth=200;
	private int totalWidth=splitWidth*(items+5);
	private int splitX;
	private boolean canScroll;
	private AudioListener playListener;

	private void initViews(Context context){

		itemDp = 40;
		splitWidth = dp2px(context, itemDp);
		totalWidth = splitWidth * items;
		// Twenty bars therefore fill one split.
		scrollSpeed=splitWidth/20;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre at three fifths of the height, with twice the bar length drawn above it and once
		// below.
		height=getHeight()/5;
		centerY=getHeight()*3/5;
		drawScale(canvas);
		
	}

	private int centerY=getWidth()/3;
	List<AudioHeight> mAduioHeights=new ArrayList<>();
	
	private int height=dp2px(getContext(), 50);
	
	private int scrollMax=dp2px(getContext(), itemDp*900);
	

	public void setAudioHeights(List<Integer> hs){
		mAduioHeights.clear();
		int x=0;
		for(int i=0;i<hs.size();i++){
			AudioHeight ah=new AudioHeight();
			x+=scrollSpeed;
			ah.x=x;
			// Scales a 0–100 level by the current height, e.g. 50 with height 100 gives 50 px;
			// before the first draw height is the 50 dp initial value.
			ah.height=hs.get(i)*height/100;
			mAduioHeights.add(ah);
		}
		// e.g. 300 levels with a 4 px step and a 100 px START_VALUE give 300 × 5 − 100 = 1400.
		scrollMax=hs.size()*(scrollSpeed+1)-START_VALUE;
	}
	
	public void setSplitPosition(int position){
		splitX=position;
	}
	
	private void drawScale(Canvas canvas){
		Paint paint=new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1);
		PathEffect effects = new DashPathEffect(new float[]{1,2,4,8},1);
		paint.setPathEffect(effects);
		
		canvas.drawLine(0, centerY, totalWidth, centerY, paint);
		paint.setPathEffect(null);
		paint.setStrokeWidth(dp2px(getContext(), 1));

		int start=0;
		// Once items reaches 30, bars of the first items − 30 splits are skipped, at 20 bars per
		// split.
		if(items<30)
			start=0;
		else {
			start=items-30;
		}
		for(int i=start*20;i<mAduioHeights.size();i++){
			AudioHeight value=mAduioHeights.get(i);
			// splitX + scrollX turns the line's screen position into content coordinates, choosing
			// played or unplayed colours.
			if(splitX+scrollX>value.x+1){
				paint.setColor(Color.WHITE);
			}else{
				paint.setColor(Color.RED);
			}
			canvas.drawLine(value.x+1, centerY, value.x+1, centerY-value.height*2, paint);
			
			if(splitX+scrollX>value.x+1){
				paint.setColor(Color.GREEN);
			}else{
				paint.setColor(Color.GRAY);
			}
			canvas.drawLine(value.x+1, centerY, value.x+1, centerY+value.height, paint);
		}
	}
	
	Runnable recordingRunnable=new Runnable() {
		
		@Override
		public void run() {
			if(isScrolling){
				startX+=scrollSpeed;
				if(canScroll){
					scrollBy(scrollSpeed, 0);
					scrollX+=scrollSpeed;
				}

				invalidate();
				// Extends the drawn centre line by ten splits before the scroll reaches its end.
				if(startX>totalWidth-getWidth()/2){
					items+=10;
					totalWidth=splitWidth*items;
				}
				// Positions are zeroed here, before the listener runs.
				if(startX>=scrollMax){
					isScrolling=false;
					canScroll=false;
					removeCallbacks(this);
					
					startX=0;
					splitX=0;
					scrollX=0;
					playListener.onFinished();
					return;
				}
				postDelayed(this, 50);
			}
		}
	};
	
	public void startRecording(AudioListener listener){
		isScrolling=true;
		post(recordingRunnable);
		this.playListener=listener;
	}
	
	public void reset(){
		
		startX=START_VALUE;
		// scrollX mirrors scrollTo(-START_VALUE): content shifts 50 dp right and the offset stays
		// part of the colour test.
		scrollX=-START_VALUE;
		scrollTo(-START_VALUE, 0);
		removeCallbacks(recordingRunnable);
		canScroll=false;
	}
	
	public void stopRecording(AudioListener listener){
		removeCallbacks(recordingRunnable);
		isScrolling=false;
		canScroll=false;
		if(listener!=null)
			listener.onFinished();
	}
	
	public void setCanScroll(){
		canScroll=true;
	}
	
	public interface AudioListener{
		public void onFinished();
	}
	
	class AudioHeight{
		public int x;
		public int height;

	}
	
	public int dp2px(Context context,float dp){
		float scale = context.getResources().getDisplayMetrics().density;
		int result= (int) (dp * scale + 0.5f);
		return result;
	}

}
