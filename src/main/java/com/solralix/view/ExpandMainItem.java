/*
 * An icon, label and count badge inflated from expand_main_bottom_item that switches between an on
 * and an off look. fillData must run before setSelectStat or setUnSelect, because it loads the two
 * drawables they show, and it leaves the item in the off state.
 */
package com.solralix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.seoul.SolralixSeoulApplication;

public class ExpandMainItem extends FrameLayout {

	private ImageView iconView;
	private TextView descView,numView;
	private Drawable draOff;
	private Drawable draOn;
	/**
	 * Loaded once in init: gray is the unselected label colour and violet the selected one.
	 */
	private int defaultColor, selectColor;

	public ExpandMainItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ExpandMainItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExpandMainItem(Context context) {
		super(context);
		init(context);
	}

	private void init(Context ctx) {
		// Inflated without a parent and then added, so the root layout parameters from the XML are
		// not applied.
		View mainView = inflate(ctx, R.layout.expand_main_bottom_item, null);
		addView(mainView);
		iconView = (ImageView) mainView.findViewById(R.id.icon);
		descView = (TextView) mainView.findViewById(R.id.desc);
		numView = (TextView) mainView.findViewById(R.id.num);

		defaultColor = SolralixSeoulApplication.resources.getColor(R.color.app_gray1);
		selectColor = SolralixSeoulApplication.resources.getColor(R.color.app_violet);
	}

	public void fillData(int resOnId, int resOffId, String name, int num) {
		draOn = SolralixSeoulApplication.resources.getDrawable(resOnId);
		draOff = SolralixSeoulApplication.resources.getDrawable(resOffId);
		setUnSelect();
		descView.setText(name);
		setNum(num);
	}

	public void setSelectStat() {
		iconView.setImageDrawable(draOn);
		descView.setTextColor(selectColor);
	}

	public void setUnSelect() {
		iconView.setImageDrawable(draOff);
		descView.setTextColor(defaultColor);
	}
	
	/**
	 * Zero or negative counts hide the badge, and the text is capped, so 5 shows "5" and 150 shows
	 * "99+".
	 */
	public void setNum(int num){
		if (num <= 0) {
			numView.setVisibility(View.GONE);
		}else {
			numView.setVisibility(View.VISIBLE);
			if(num < 100){
				numView.setText(String.valueOf(num));
			}else {
				numView.setText("99+");
			}
		}
	}
}
