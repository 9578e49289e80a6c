/*
 * Runs a countdown: each tick removes 1000 from distanceTime and, while time remains, reposts
 * itself one second later. A Handler message shows the remaining value, or 0 at the end, in the
 * TextView. start runs its first tick at once, and pause stops the reposting and returns what is
 * left.
 */
package com.solralix.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

public class DetialTimeHandler {
	
	public static final int MESSAGE_WHAT_PLAY = 10;
	
	public static final int MESSAGE_WHAT_END = 11;
	
	private Runnable timerRun;
	
	private TextView mTextView;
	
	private SeekBar mSeek;
	
	private int distanceTime;
	
	/**
	 * Built without a Looper, so it binds to the thread that creates this object, and text updates
	 * run there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_WHAT_END:
				mTextView.setText(String.valueOf(0));
				break;
			case MESSAGE_WHAT_PLAY:
				mTextView.setText(String.valueOf(distanceTime));
				break;
			default:
				break;
			}
		};
	};
	
	public void setTextView(TextView mTextView){
		this.mTextView = mTextView;
	}
	
	public void setmSeek(SeekBar mSeek) {
		this.mSeek = mSeek;
	}
	/**
	 * Same unit as the 1000 subtracted each second. For example, 3000 shows 2000 at once, then
	 * 1000, then 0.
	 */
	public void setDuration(int duration) {
	   this.distanceTime = duration;
	}
	
	public void start(){
        timerRun = new Runnable() {
			
			@Override
			public void run() {
				Message message = new Message();
				// The first decrement happens immediately on start, so the first value shown is
				// the duration minus 1000.
				distanceTime = distanceTime-1000;
				if (distanceTime<=0) {
					message.what = MESSAGE_WHAT_END;
					mHandler.sendMessage(message);
					mHandler.removeCallbacks(timerRun);
				}else {
					message.what = MESSAGE_WHAT_PLAY;
					mHandler.sendMessage(message);
					mHandler.postDelayed(timerRun, 1000);
				}
			}
		};
		timerRun.run();
	}

	/**
	 * The returned value can be 0 or negative after the end. Passing it to setDuration and calling
	 * start resumes the countdown.
	 */
	public  int pause(){
		if (mHandler!=null) {
			if (timerRun!=null) {
				mHandler.removeCallbacks(timerRun);
			}
		}
		return distanceTime;
	}

}
