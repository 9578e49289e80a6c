/*
 * Shows a waveform with a red position line over it, driven by two timers that step by the shared
 * scrollSpeed. lineScrollRunnable moves the line right every 50 ms until it reaches half the view
 * width, then calls setCanScroll so the track's own timer scrolls the bars under the now fixed
 * line. start and play reset state only when startTime is 0, so a call after pause resumes; the
 * track's finish callback and stop clear startTime.
 */
package com.solralix.media.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solralix.media.sample.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AudioPlayView extends FrameLayout{
	
	private View lineView;
	private PlayTrackView trackView;
	
	private long startTime;


	public AudioPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AudioPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AudioPlayView(Context context) {
		super(context);
		init(context);
	}
	


	private void init(Context context) {
		trackView=new PlayTrackView(context);
		
		RelativeLayout lineParentView=new RelativeLayout(context);
		lineView=inflate(context, R.layout.audio_view_red_line, null);
		RelativeLayout.LayoutParams lineParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		// The 50 dp margin is the line's resting place and equals the starting lineScrollX set in
		// start and play.
		lineParams.setMargins(dp2px(context, 50), 0, 0, 0);
		lineParentView.addView(lineView, lineParams);
		LayoutParams trackParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LayoutParams lineParentParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(trackView,trackParams);
		addView(lineParentView, lineParentParams);
	}
	
	private int lineScrollX;
	private int lineScrollMax;
	
	private Runnable lineScrollRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Width is known only after layout, so the stop point is read on the first tick: half
			// the view width.
			if(lineScrollMax==0&&trackView!=null){
				lineScrollMax=getWidth()/2;
			}
			
			lineScrollX+=PlayTrackView.scrollSpeed;
			// A negative scrollBy moves the parent's content, and so the line, right by one step;
			// e.g. with 40 dp splits at density 2 the step is 80 / 20 = 4 px per 50 ms.
			if(lineScrollX<lineScrollMax){
				((View) lineView.getParent()).scrollBy(-PlayTrackView.scrollSpeed, 0);
				trackView.setSplitPosition(lineScrollX);
				lineView.postDelayed(this, 50);
			}else{
				// Once the line reaches mid-view it stays there and the track takes over the
				// scrolling.
				lineView.removeCallbacks(this);
				trackView.setCanScroll();
			}
		}
	};
	
	public void start(final AudioScrollViewListener listener){
		// startTime 0 marks a fresh run; after pause it is still set, so positions are kept.
		if(startTime==0){
			startTime=System.currentTimeMillis();
			
			lineScrollX=dp2px(getContext(), 50);
			trackView.reset();
			((View) lineView.getParent()).scrollTo(0, 0);
		}
		lineView.post(lineScrollRunnable);
		trackView.startRecording(new PlayTrackView.AudioListener() {
			
			@Override
			public void onFinished() {
				startTime=0;
				if(listener!=null)
					listener.onComplete();
			}
		});
	}

	public void pause(final AudioScrollViewListener listener) {
		lineView.removeCallbacks(lineScrollRunnable);
		trackView.stopRecording(null);
		if (listener != null)
			listener.onComplete();
	}

	public void stop(final AudioScrollViewListener listener) {
		startTime = 0;
		lineView.removeCallbacks(lineScrollRunnable);
		trackView.stopRecording(new PlayTrackView.AudioListener() {

			@Override
			public void onFinished() {
				if (listener != null)
					listener.onComplete();
			}
		});
	}


	public void play(final AudioScrollViewListener listener){
		if(startTime==0){
			startTime=System.currentTimeMillis();
			
			lineScrollX=dp2px(getContext(), 50);
			trackView.reset();
			
			((View) lineView.getParent()).scrollTo(0, 0);
			// Play fills the track with 300 random levels in 0–98, which the track scales as a
			// percentage of its bar height.
			List<Integer> hs=new ArrayList<>();
			Random rm=new Random();
			
			for(int i=0;i<300;i++){
				hs.add(rm.nextInt(99));
			}
			
			trackView.setAudioHeights(hs
					);
		}
		lineView.post(lineScrollRunnable);
		trackView.startRecording(new PlayTrackView.AudioListener() {
			
			@Override
			public void onFinished() {
				startTime=0;
				if(listener!=null)
					listener.onComplete();
			}
		});
	}
	
	public interface AudioScrollViewListener{
		
		public void onComplete();
	}
	
	/**
	 * Rounds half up: at density 2.0, 50 dp gives (int)(100 + 0.5) = 100 px.
	 */
	public int dp2px(Context context,float dp){
		float scale = context.getResources().getDisplayMetrics().density;
		int result= (int) (dp * scale + 0.5f);
		return result;
	}
}
