/*
 * A horizontally centred footer holding a text label and a progress bar inflated from
 * load_more_view. Callers set the text and toggle the spinner. Hiding uses INVISIBLE, so the row
 * keeps its size.
 */
package com.solralix.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.X1038.R;

public class LoadMoreView extends RelativeLayout
{	
	private TextView mLoadText;
	private ProgressBar mloadProgressBar;
	private View mLoadView;
	
	public LoadMoreView(Context context)
	{
		super(context);
		initView(context);
	}
	
	/**
	 * Public and called from the constructor, so calling it again would add a second inflated
	 * child.
	 */
	public void initView(Context context)
	{
		setGravity(Gravity.CENTER_HORIZONTAL);
		mLoadView = LayoutInflater.from(context).inflate(R.layout.load_more_view, null);
		addView(mLoadView);
		mLoadText = (TextView)mLoadView.findViewById(R.id.load_more);
		mloadProgressBar = (ProgressBar)mLoadView.findViewById(R.id.progress_bar);
	}
	
	public void setLoadText(CharSequence loadText) 
	{
		mLoadText.setText(loadText);
	}

	public void hideProgressBar()
	{
		mloadProgressBar.setVisibility(View.INVISIBLE);
	}
	
	public void showProgressBar() {
		mloadProgressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	/**
	 * Applies the same visibility to the inflated child as well as to this layout.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		mLoadView.setVisibility(visibility);
	}
}
