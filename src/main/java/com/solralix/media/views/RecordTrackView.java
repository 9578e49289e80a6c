/*
 * Draws a horizontal time ruler with one labelled interval per second and three minor ticks inside
 * each, a centre baseline, and a waveform of amplitude bars drawn white above the baseline and at
 * half height in the font colour below it. A runnable reposted every 25 ms turns wall time elapsed
 * since setRecordTime or setPlayTime into a scroll offset of splitWidth pixels per second, clamps
 * it to scrollMax, refreshes the time label while recording, and lengthens the ruler as the end
 * nears. Recording and playback positions are kept in separate snapshot fields, saved by
 * saveRecord or savePlay and restored by recoveryFromRecord or recoveryFromPlay. Scrolling needs
 * setRecordTime or setPlayTime, then startRecording and setCanScroll, and ends in stopRecording or
 * scrollFinish.
 */
package com.solralix.media.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class RecordTrackView extends View{

	private int unitSH;
	private int unitDH;
	boolean isScrolling = false;
	private int itemDp = 40;
	private int items = 15;
	private int splitWidth = 200;
	private int smallSplit = 40;
	private int totalWidth = splitWidth * 25;
	private int splitHeight = 150;
	private int startX;
	private int scrollX;
	/**
	 * Static, so every instance shares it, and each construction resets it to 1dp in pixels for
	 * that context's density.
	 */
	public static int scrollSpeed;
	private int splitX;
	/**
	 * Default end of the track: 900 intervals of itemDp, i.e. 900 seconds at one interval per
	 * second; clearPlay and setChangeData overwrite it.
	 */
	private int scrollMax = dp2px(getContext(), itemDp * 900);
	private int height = dp2px(getContext(), 50);
	/**
	 * getWidth() is still 0 here, so this is 0 until onDraw recomputes centerY.
	 */
	private int centerY = getWidth()/3;
	private int smallHeight;
	/**
	 * 1 means recording and 2 means playback, per the switch in recordingRunnable.
	 */
	private int trackStatus = 1;
	private long startRecordTime;
	private long startPlayTime;
	private long lastPlayTime;
	private int lineColor;
	private int fontColor;
	private int timeNum = 1;
	private TextView timeView;
	private AudioListener playListener;
	private float ratio = 1.0f;
	private boolean canScroll;

	public RecordTrackView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public RecordTrackView(Context context) {
		super(context);
		initViews(context);
	}

	public RecordTrackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context){
		splitHeight = dp2px(context, 12);
		itemDp = 40;
		// Example: at density 2, splitWidth is 80 px, smallSplit 20 px and the initial totalWidth
		// 15 × 80 = 1200 px.
		splitWidth = dp2px(context, itemDp);
		smallSplit = splitWidth/4;
		totalWidth = splitWidth * items;
		scrollSpeed = dp2px(context, 1);
		smallHeight = smallSplit;
		unitDH = dp2px(context, 1);
		unitSH = sp2px(context, 1);
		lineColor = Color.parseColor("#bcc0e3");
		fontColor = Color.parseColor("#e1e3f2");
	}
	
	public int getSplitWidth(){
		return splitWidth;
	}
	
	public int getScrollMax(){
		return scrollMax;
	}
	

	public void setRecordTime(){
		startRecordTime = System.currentTimeMillis();
		trackStatus = 1;
	}
	
	public void setTimeView(TextView timeView){
		this.timeView = timeView;
	}
	
	public void setPlayTime(){
		startPlayTime = System.currentTimeMillis();
		trackStatus = 2;
	}
	
	public void setChangeData(float max,TimeChangeListener listener){
		// A max of 0 would zero scrollMax, so it falls back to 1.
		float factor = max == 0 ? 1.0f : max;
		ratio = factor;
		scrollMax = (int) ((lastReSplitX + lastReScrollX) * factor);
		if(listener != null){
			// scrollMax pixels become milliseconds at splitWidth px per second; e.g. 400 px with
			// splitWidth 80 gives 5000 ms, shown as "00:05:00".
			listener.onChange(getTextTime(scrollMax*1000/splitWidth));
		}
	}
	
	public static interface TimeChangeListener{
		public void onChange(String time);
	}
	
	public static interface AudioListener{
		public void onFinished();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The area below the ruler is split in two: height is half of it and centerY its middle
		// line.
		height = (getHeight()-splitHeight)/2;
		centerY = (getHeight()-splitHeight)/2+splitHeight;
		drawScale(canvas);
	}

	class AudioHeight{
		public int x;
		public int height;
	}
	
	List<AudioHeight> mAduioHeights = new LinkedList<RecordTrackView.AudioHeight>();

	public void setAudioHeight(int audioHeight){
		AudioHeight ah = new AudioHeight();
		if(canScroll){
			ah.x = startX;
		}else{
			ah.x = splitX;
		}
		// audioHeight is a percentage of height; with height 100 px, an input of 40 gives a 40 px
		// bar.
		ah.height = height * audioHeight/100;
			mAduioHeights.add(ah);
	}
	
	public void clearData(){
		mAduioHeights.clear();
		lastReScrollX = 0; lastReSplitX = 0; lastReStartX = 0;lastReItemSize = 15;
	}
	
	/**
	 * Appends without clearing; samples are spaced scrollSpeed apart starting at scrollSpeed, not
	 * 0.
	 */
	public void setAudioHeights(List<Integer> hs){
		int x = 0;
		for (int i = 0; i < hs.size(); i++) {
			AudioHeight ah = new AudioHeight();
			
				x = x + scrollSpeed;
				ah.x = x;
				ah.height = hs.get(i) * height/100;
				
			
			mAduioHeights.add(ah);
		}
	}
	
	public void setSplitPosition(int x){
		splitX = x;
	}
	
	public int getTimeNum(){
		// Milliseconds elapsed at startX; e.g. startX 160 with splitWidth 80 gives 2000.
		return startX * 1000/splitWidth;
	}
	
	/**
	 * 画刻度
	 * 
	 * @param canvas
	 */
	private void drawScale(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(lineColor);
		paint.setStrokeWidth(unitDH);
		canvas.drawLine(0, splitHeight, totalWidth,splitHeight, paint);
		int start = 0;
		// Only the last 20 intervals are drawn; with items at 35, start is 15 and end is 35.
		if(items < 20){
			start = 0;
		}else{
			start = items - 20;
		}
		int end = 0;
		if(items - start > 20){
			end = start + 20;
		}else{
			end = items; 
		}
		// 9sp label text.
		paint.setTextSize(7*unitSH + 2*unitSH);
		for (int i = start; i < end; i++) {
			int x = i * splitWidth;
			canvas.drawLine(x, 0, x, splitHeight, paint);
			canvas.drawText(int2Time(i), x + dp2px(getContext(), 2), splitHeight*3/5, paint);
			canvas.drawLine(x + smallSplit, smallHeight, x + smallSplit,  splitHeight, paint);
			canvas.drawLine(x + smallSplit*2,smallHeight, x + smallSplit*2, splitHeight, paint);
			canvas.drawLine(x + smallSplit*3, smallHeight, x + smallSplit*3,  splitHeight, paint);
		}
		
		paint.setStrokeWidth(1);
		canvas.drawLine(0, centerY, totalWidth,centerY, paint);
		paint.setStrokeWidth(unitDH);
		
		// first visible sample; falls back to the first drawn item if none is past the scroll position
		int startAudio = start;
		int endAudio = 0;
		// Scaling the sample window by ratio lets playback, where x positions are stretched by
		// ratio, look up the same samples; asize is capped so get(i) stays in range.
		int asize = (int) (end*18/ratio);
		if(asize > mAduioHeights.size()){
			asize = mAduioHeights.size();
		}
		for (int i = (int) (start*10/ratio); i < asize; i++) {
			// The first sample whose on-screen x passes the scroll position becomes the start of
			// the drawn run.
			if((mAduioHeights.get(i).x)*ratio > scrollX){
				startAudio = i;
				break;
			}
		}
		// At most about 200/ratio samples are drawn from startAudio, capped at the list size.
		if(startAudio + 200/ratio < mAduioHeights.size()){
			endAudio = (int) (startAudio + 200/ratio);
		}else{
			endAudio = mAduioHeights.size();
		}
		for (int i = startAudio; i < endAudio; i++) {
			AudioHeight value = mAduioHeights.get(i);
			paint.setColor(Color.WHITE);
			// Recording draws samples at their stored x; playback multiplies x by ratio so the
			// waveform spans the stretched track.
			if(trackStatus == 1){
				canvas.drawLine(value.x +1, centerY, value.x+1, centerY - value.height, paint);
			}else if (trackStatus == 2) {
				canvas.drawLine(ratio*(value.x+1), centerY, ratio*(value.x+1), centerY - value.height, paint);
			}
			paint.setColor(fontColor);
			if(trackStatus == 1){
				canvas.drawLine(value.x +1, centerY, value.x+1, centerY + value.height/2, paint);
			}else if (trackStatus == 2) {
				canvas.drawLine(ratio*(value.x+1), centerY, ratio*(value.x+1), centerY + value.height/2, paint);
			}
		}
	}

	private int lastReScrollX,lastReSplitX,lastReStartX,lastReItemSize;
	private int lastPlayScrollX,lastPlaySplitX,lastPlayStartX,lastPlayItemSize;
	private long lastRecordTime;
	public void startRecording(AudioListener listener) {
		isScrolling = true;
		// Removing first keeps repeated calls from running two copies of the runnable at once.
		removeCallbacks(recordingRunnable);
		post(recordingRunnable);
		playListener = listener;
	}

	public void saveRecordAndClear(){
		saveRecord();
		clear();
	}
	
	public void saveRecord(){
		// The record's end position, scaled by ratio, becomes the new scrollMax and is kept for
		// clearPlay and setChangeData.
		scrollMax = (int) ((splitX + scrollX) * ratio);
		lastReScrollX = scrollX; lastReSplitX = splitX; lastReStartX = startX;lastReItemSize = items;
	}
	
	public void savePlay(){
		lastPlayScrollX = scrollX; lastPlaySplitX = splitX; lastPlayStartX = startX;lastPlayItemSize = items;
	}
	
	public void savePlayAndClear(){
		savePlay();
		clear();
	}
	
	public void clear(){
		scrollX = 0; splitX = 0; startX = 0;items = 15; totalWidth = splitWidth*items;
	}
	
	public void clearPlay(){
		// Playback's limit returns to the saved recording length, and playback timing starts again
		// from zero.
		scrollMax = (int) ((lastReSplitX + lastReScrollX) * ratio);
		lastPlayItemSize = 15;startPlayTime = 0;lastPlayTime = 0; lastPlayStartX = 0; lastPlayScrollX = 0;
		scrollFinish();
	}
	
	public void recoveryFromRecord(){
		scrollX = lastReScrollX; splitX = lastReSplitX; startX = lastReStartX;items = lastReItemSize;totalWidth = splitWidth*items;
		this.scrollTo(scrollX, 0);
		// Recording reverts to the default maximum and unscaled sample positions.
		scrollMax = dp2px(getContext(), itemDp * 900);
		trackStatus = 1;
		ratio = 1f;
	}
	
	public void recoveryFromPlay(boolean clear){
		scrollX = lastPlayScrollX; splitX = lastPlaySplitX; startX = lastPlayStartX;
		if(clear){
			items = 15;
		}else{
			items = lastPlayItemSize;
		}
		totalWidth = splitWidth*items;
		this.scrollTo(scrollX, 0);
		trackStatus = 2;
	}
	
	public void reset(){
		mAduioHeights.clear();
		startX = 0; this.scrollTo(0, 0);
		removeCallbacks(recordingRunnable);
		canScroll = false;
	}
	
	Runnable recordingRunnable = new Runnable() {

		@Override
		public void run() {
			if (isScrolling) {
				// When canScroll is set, startX is recomputed below from the wall-clock scroll, so
				// this increment only sticks while canScroll is off.
				startX += scrollSpeed;
				if (canScroll) {
					scrollX += scrollSpeed;
					int scroll = 0;
					switch (trackStatus) {
					case 1:// 录制
						long recordingTime = System.currentTimeMillis()
								- startRecordTime;
						recordingTime = recordingTime + lastRecordTime;
						// Elapsed seconds times splitWidth; e.g. 2.5 s with splitWidth 80 gives a
						// scroll of 200 px.
						scroll = (int) (splitWidth * ((float) recordingTime / 1000));
						break;
					case 2:// 播放
						long playingTime = System.currentTimeMillis()
								- startPlayTime;
						playingTime = playingTime + lastPlayTime;
						scroll = (int) (splitWidth * ((float) playingTime / 1000));
						break;
					}
					// Clamped so that scroll plus splitX never runs past scrollMax, and never
					// below 0.
					if(scroll > scrollMax - splitX){
						scroll = scrollMax - splitX;
					}
					if(scroll < 0){
						scroll = 0;
					}
					RecordTrackView.this.scrollTo(scroll, 0);
					scrollX = scroll;
					startX = scrollX + splitX;
					if(timeView != null && trackStatus == 1){
						// The shown time stops at the time that corresponds to scrollMax.
						timeNum = getTimeNum() > scrollMax*1000/splitWidth ? scrollMax*1000/splitWidth : getTimeNum();
						timeView.setText(getTextTime(timeNum));
					}
				}
				invalidate();
				// When less than a view width of ruler remains ahead of startX, five more
				// intervals are added.
				if (totalWidth - startX < getWidth()) {
					items = items + 5;
					totalWidth = splitWidth * items;
				}
				if (startX >= scrollMax) {
					// The position is saved as the record only while ratio is 1, i.e. when
					// positions are unscaled.
					if(ratio == 1.0f){
						saveRecord();
					}
					scrollFinish();
					if(playListener != null){
						playListener.onFinished();
					}
				} else {
					postDelayed(this, 25);
				}
			}
		}
	};

	public void stopRecording(AudioListener listener) {
		removeCallbacks(recordingRunnable);
		if(startRecordTime > 0){
			// Elapsed time is added to lastRecordTime so a later setRecordTime and start resume
			// from the accumulated total.
			lastRecordTime = System.currentTimeMillis() - startRecordTime + lastRecordTime;
			startRecordTime = 0;
		}
		if(startPlayTime > 0){
			lastPlayTime = System.currentTimeMillis() - startPlayTime + lastPlayTime;
			startPlayTime = 0;
		}
		isScrolling = false;
		canScroll = false;
		if(listener != null)
		listener.onFinished();
	}

	public void clearLastRecordTime(){
		lastRecordTime = 0;
	}
	
	public void setCanScroll() {
		canScroll = true;
	}

	private final SimpleDateFormat format2 = new SimpleDateFormat("mm:ss:SS");
	
	/**
	 * The argument is treated as milliseconds; GMT formatting keeps the time-zone offset out, and
	 * the result is cut to 8 characters. It also stores the value in timeNum.
	 */
	public String getTextTime(int scrollX) {
		timeNum = scrollX;
		String value = format2.format(new Date(scrollX));
		if(value.length() > 8){
			value = value.substring(0, 8);
		}
		return value;
	}
	
	public void scrollFinish(){
		isScrolling = false;
		canScroll = false;
		removeCallbacks(recordingRunnable);
		startX = 0;
		splitX = 0;
	}

	private final SimpleDateFormat format = new SimpleDateFormat("mm:ss");
	{
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		format2.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public String int2Time(int i) {
		// i is seconds, turned into milliseconds for Date.
		return format.format(new Date(i * 1000));
	}

	public int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds to nearest; e.g. 40 at a scale of 2.625 gives
		// 105.5, which becomes 105.
		return (int) (spValue * fontScale + 0.5f);
	}

	public int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


}
