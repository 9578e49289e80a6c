/*
 * Records and replays a waveform behind a red position line, with a time label in the bottom-right
 * corner. status holds the mode: 0 idle, 1 recording, 2 playing. One lineScrollRunnable, posted
 * every 25 ms, places the line from wall-clock time (time since the last start plus time banked by
 * pause, at one split width per second) and, once the line reaches lineScrollMax, pins it and lets
 * the RecordTrackView scroll instead. start and play each save and restore the other mode's line
 * position, so the two can be interleaved; reset clears both.
 */
package com.solralix.media.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.media.sample.R;

public class AudioRecordView extends FrameLayout{

	private View lineView;
	private int status=0;
	private RecordTrackView trackView;
	private RelativeLayout lineParentView;
	
	/**
	 * Below the stop point the time comes from the line position at one split per second, e.g. 200
	 * px with 80 px splits gives 2500 ms; past it the track reports the time.
	 */
	public int getRecordTime() {
		if(lineScrollX<lineScrollMax){
			return lineScrollX*1000/trackView.getSplitWidth();
		}else{
			return trackView.getTimeNum();
		}
	}

	/**
	 * Zeroing playTime and setting hasTurnItems makes the next play start from the beginning.
	 */
	public void clearPlay() {
		playTime=0;
		linePlayX=0;
		hasTurnItems=true;
		lineView.removeCallbacks(lineScrollRunnable);
	}

	private TextView timeView;

	public AudioRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AudioRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AudioRecordView(Context context) {
		super(context);
		init(context);
	}


	private void init(Context context) {
		trackView=new RecordTrackView(context);
		
		lineParentView=new RelativeLayout(context);
		lineView=inflate(context, R.layout.audio_view_red_line, null);
		RelativeLayout.LayoutParams lineParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		lineParentView.addView(lineView, lineParams);
		
		View imageBg=new View(context);
		imageBg.setBackgroundResource(R.drawable.audio_scroll_view_bg);
		LayoutParams imageParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageParams.setMargins(0, dp2px(context, 12), 0, dp2px(context, 2));
		addView(imageBg,imageParams);
		
		LayoutParams trackParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams lineParentParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lineParentParams.setMargins(0, dp2px(context, 10), 0, 0);
		addView(trackView,trackParams);
		addView(lineParentView, lineParentParams);
		
		View timeLayout=inflate(context, R.layout.audio_record_time_layout, null);
		
		LayoutParams timeParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeParams.gravity=Gravity.BOTTOM|Gravity.RIGHT;
		timeParams.setMargins(0, 0, dp2px(getContext(), 15), dp2px(getContext(), 10));
		addView(timeLayout,timeParams);
		
		timeView=(TextView) findViewById(R.id.tv_record_time);
	}


	public void setChangeData(float time){
		trackView.setChangeData(time,new RecordTrackView.TimeChangeListener() {
			
			@Override
			public void onChange(String time) {
				timeView.setText(time);
			}
		});
		// The line stops at the end of the track content when that comes before mid-view.
		if(trackView.getScrollMax()<getWidth()/2){
			lineScrollMax=trackView.getScrollMax();
		}else{
			lineScrollMax=getWidth()/2;
		}
	}
	
	private int lineScrollX;
	private int lineRecordX;
	private long lastRecordTime;
	private long lastPlayTime;
	private int linePlayX;
	private int lineScrollMax;
	private long recordTime;
	private long playTime;

	private Runnable lineScrollRunnable=new Runnable() {
		
		@Override
		public void run() {
			// The step is added first only to test whether the line has reached its stop; the
			// position itself is then recomputed from time.
			lineScrollX+=RecordTrackView.scrollSpeed;
			if(lineScrollX<lineScrollMax){
				int shouldX=0;
				switch (status) {
				case 1:
					long splitTime=System.currentTimeMillis()-recordTime;
					// e.g. 80 px splits, 1000 ms banked and 500 ms since resuming give 80 × 1.5 =
					// 120 px.
					shouldX=(int) (trackView.getSplitWidth()*((lastRecordTime+splitTime)/1000f));
					break;
				case 2:
					splitTime=System.currentTimeMillis()-playTime;
					shouldX=(int) (trackView.getSplitWidth()*((lastPlayTime+splitTime)/1000f));
					break;
				default:
					break;
				}
				// Clamped so a late tick never places the line past its stop point.
				if(shouldX>lineScrollMax){
					shouldX=lineScrollMax;
				}
				lineScrollX=shouldX;
				lineParentView.scrollTo(-lineScrollX, 0);
				trackView.setSplitPosition(lineScrollX);
				if(status==1)
					timeView.setText(trackView.getTextTime(shouldX*1000/trackView.getSplitWidth()));
				lineView.postDelayed(this, 25);
			}else{
				// At the stop the line is pinned exactly at lineScrollMax and the track is
				// switched to scrolling; while recording the track also receives the time label to
				// update.
				lineParentView.scrollTo(-lineScrollMax, 0);
				trackView.setSplitPosition(lineScrollMax);
				lineView.removeCallbacks(this);
				if(status==1){
					trackView.setRecordTime();
					trackView.setTimeView(timeView);
				}
				if(status==2)
					trackView.setPlayTime();
				trackView.setCanScroll();
			}
		}
	};
	
	private boolean hasTurnItems=false;
	
	public void start(final AudioScrollViewListener listener){
		// Recording always lets the line travel to mid-view, unlike play, which may stop earlier.
		lineScrollMax=getWidth()/2;
		// recordTime 0 means a new recording rather than a resume, so banked times and the line
		// position are cleared.
		if(recordTime==0){
			trackView.clearLastRecordTime();
			lastRecordTime=0;
			lastPlayTime=0;
		}
		if(recordTime==0){
			lineParentView.scrollTo(0,0);
			lineScrollX=0;
			trackView.reset();
		}
		// Coming from playback, the line returns to where recording was paused.
		if(status==2){
			trackView.clear();
			lineScrollX=lineRecordX;
			lineParentView.scrollTo(-lineScrollX, 0);
		}
		trackView.recoveryFromRecord();
		recordTime=System.currentTimeMillis();
		status=1;
		// Removing before posting keeps a single timer loop when start is called repeatedly.
		lineView.removeCallbacks(lineScrollRunnable);
		lineView.post(lineScrollRunnable);
		trackView.startRecording(new RecordTrackView.AudioListener() {
			
			@Override
			public void onFinished() {
				recordTime=0;
				lineView.removeCallbacks(lineScrollRunnable);
				if(listener!=null)
					listener.onComplete();
			}
		});
	}
	
	public void updateTrack(int db){
		trackView.setAudioHeight(db);
	}

	public void pause(final AudioScrollViewListener listener) {
		if(status==1){
			trackView.saveRecord();
			lineRecordX=lineScrollX;
			// Banks the elapsed time: resumed at 10000 ms and paused at 12500 ms with 1000 ms
			// banked gives 3500 ms.
			lastRecordTime=System.currentTimeMillis()-recordTime+lastRecordTime;
		}
		if(status==2){
			trackView.savePlay();
			linePlayX=lineScrollX;
			lastPlayTime=System.currentTimeMillis()-playTime+lastPlayTime;
		}
		lineView.removeCallbacks(lineScrollRunnable);
		trackView.stopRecording(null);
		if(listener!=null)
			listener.onComplete();
	}

	public void stop(final AudioScrollViewListener listener) {
		recordTime=0;
		lineView.removeCallbacks(lineScrollRunnable);
		trackView.stopRecording(new RecordTrackView.AudioListener() {

			@Override
			public void onFinished() {
				if(listener!=null)
					listener.onComplete();
			}
		});
	}

	public void play(final AudioScrollViewListener listener){
		// playTime 0 means playback starts from the beginning rather than resuming.
		if(playTime==0){
			lineScrollX=0;
			lastPlayTime=0;
			lineParentView.scrollTo(0, 0);
			trackView.clearPlay();
		}
		// Coming from recording, the line returns to where playback was paused.
		if(status==1){
			trackView.clear();
			lineScrollX=linePlayX;
			lineParentView.scrollTo(-lineScrollX, 0);
		}
		if(trackView.getScrollMax()<getWidth()/2){
			lineScrollMax=trackView.getScrollMax();
		}else{
			lineScrollMax=getWidth()/2;
		}
		trackView.recoveryFromPlay(hasTurnItems);
		playTime=System.currentTimeMillis();
		// hasTurnItems is passed once to recoveryFromPlay, then cleared until playback finishes or
		// clearPlay runs.
		hasTurnItems=false;
		status=2;
		lineView.removeCallbacks(lineScrollRunnable);
		lineView.post(lineScrollRunnable);
		trackView.startRecording(new RecordTrackView.AudioListener() {
			
			@Override
			public void onFinished() {
				// Finishing rewinds playback so the next play starts over.
				playTime=0;
				linePlayX=0;
				lineScrollX=0;
				hasTurnItems=true;
				lineView.removeCallbacks(lineScrollRunnable);
				if(listener!=null)
					listener.onComplete();
			}
		});
	}
	
	/**
	 * Returns to a state where both start and play begin fresh.
	 */
	public void reset(){
		recordTime=0;
		lineRecordX=0;
		lastRecordTime=0;
		trackView.clearData();
		clearPlay();
		lastPlayTime=0;
	}
	
	public interface AudioScrollViewListener{
		
		public void onComplete();
	}
	
	public int dp2px(Context context,float dp){
		float scale = context.getResources().getDisplayMetrics().density;
		int result= (int) (dp * scale + 0.5f);
		return result;
	}
}
