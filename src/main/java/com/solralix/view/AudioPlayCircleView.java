/*
 * FrameLayout of three centered square views, 180, 130 and 100 dp, stacked largest first so they
 * look like rings. startPlay posts a runnable that every 250 ms rotates three drawables through
 * the rings; stopPlay cancels it and restores the starting look.
 */
package com.solralix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.solralix.X1038.R;
import com.solralix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 *录音波形View
 */
public class AudioPlayCircleView extends FrameLayout {

	private View inner1,inner2,inner4;
	private int index;
	/**
	 * Holds drawable resource ids, not colors; their order is the rotation order.
	 */
	private List<Integer> colors = new ArrayList<Integer>();
	
	public AudioPlayCircleView(Context context) {
		super(context);
		
		init(context);
	}
	
	public AudioPlayCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public AudioPlayCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	//初始化
	private void init(Context ctx){
		
		inner1 = new View(ctx);
		inner2 = new View(ctx);
		inner4 = new View(ctx);
		
		LayoutParams lp1 = new LayoutParams(Utils.dip2px(ctx,100), Utils.dip2px(ctx, 100));
		LayoutParams lp2 = new LayoutParams(Utils.dip2px(ctx,130), Utils.dip2px(ctx, 130));
		LayoutParams lp4 = new LayoutParams(Utils.dip2px(ctx,180), Utils.dip2px(ctx, 180));
		
		lp1.gravity = Gravity.CENTER;
		lp2.gravity = Gravity.CENTER;
		lp4.gravity = Gravity.CENTER;
		
		inner1.setLayoutParams(lp1);
		inner2.setLayoutParams(lp2);
		inner4.setLayoutParams(lp4);
		
		int dra1 = R.drawable.audio_play_circle_shap1;
		int dra2 = R.drawable.audio_play_circle_shap2;
		int dra4 = R.drawable.audio_play_circle_shap4;
		
		colors.add(dra1);
		colors.add(dra2);
		colors.add(dra4);
		
		addView(inner4);
		addView(inner2);
		addView(inner1);
		
		// Frame 0: outer gets colors[0], middle colors[1], inner colors[2].
		changePlay(0);
		
	}
	
	//开始录音波效果
	public void startPlay(){
		this.index = 0;
		// The first run advances index to 1, giving outer colors[1], middle colors[2], inner
		// colors[0]; the next gives 2, 0, 1, then back to 0, 1, 2.
		post(UpdateColorRunnable);
	}
	
	
	//停止录音波效果
	public void stopPlay(){
		// Dropping the pending post ends the loop, since the runnable only continues by reposting
		// itself.
		removeCallbacks(UpdateColorRunnable);
		changePlay(0);
	}
	
	
	//执行波纹
	private void changePlay(int start){
		
		// start must be a valid index into colors; each next ring takes the following index,
		// wrapping around.
		inner4.setBackgroundResource(colors.get(start));
		
		int addIndex = addIndex(start);
		
		inner2.setBackgroundResource(colors.get(addIndex));
		
		addIndex = addIndex(addIndex);
		
		inner1.setBackgroundResource(colors.get(addIndex));
		
		invalidate();
		
	}
	
	
	//更新数据
	Runnable UpdateColorRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			index = addIndex(index);
			
			changePlay(index);
			
			// Reposts itself, so the rotation continues until removeCallbacks drops it.
			postDelayed(this, 250);
		}
	};
	
	
	private int addIndex(int index){
		
		index ++;
		// Wraps past the end, so with three entries 2 becomes 0.
		return index>=colors.size()?0:index;
		
	}

}
