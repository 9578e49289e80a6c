package com.solralix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.R;
import com.solralix.utils.Utils;

/**
 * Draws a single text attribute centred in the view, with a rectangle outline drawn afterwards
 * around the same area.
 */
public class TestTextView extends View{
	private String mTextContent;
	private int mTextColor;
	private int mTextSize;

	private Paint mPaint;
	private Rect mRect;

	public TestTextView(Context context) {
		this(context,null);
	}

	public TestTextView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public TestTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);

		// The one- and two-argument constructors chain here, so every constructor reads attributes.
		TypedArray a= context.getTheme().obtainStyledAttributes(attrs , R.styleable.TestTextView,defStyle,0);
		int n = a.getIndexCount();

		for (int i=0;i<n;i++)
		{
			int attr = a.getIndex(i);
			// 按属性下标读取：0 文本，1 颜色，2 字号
			switch (attr)
			{
			// The cases match the raw attribute indices 0, 1, 2 of the TestTextView styleable in
			// declaration order; reordering the declared attributes changes what each case reads.
			case 0:
				mTextContent =a.getString(attr);
				break;

			case 1:
				mTextColor= a.getColor(attr, Color.BLACK);
				break;

			case 2:
				mTextSize=a.getDimensionPixelSize(attr, 
						Utils.dip2px(SolralixSeoulApplication.app, 15));
				break;

			}
		}
		a.recycle();

		mPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(mTextSize);

		mRect= new Rect();
		// An absent text attribute falls back to empty text.
		if (mTextContent == null) mTextContent = "";
		mPaint.getTextBounds(mTextContent, 0, mTextContent.length(), mRect);

	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int meaWidthSpecMode= MeasureSpec.getMode(widthMeasureSpec);
		int meaWidthSpecSize= MeasureSpec.getSize(widthMeasureSpec);
		
		int meaHeightSpecMode= MeasureSpec.getMode(heightMeasureSpec);
		int meaHeightSpecSize= MeasureSpec.getSize(heightMeasureSpec);
		
		int width;
		int height;
		
		if (meaWidthSpecMode==MeasureSpec.EXACTLY)
		{
			width= meaWidthSpecSize;
		}
		else 
		{
			mPaint.setTextSize(mTextSize);
			mPaint.getTextBounds(mTextContent,0,mTextContent.length(), mRect);
			// For AT_MOST and UNSPECIFIED the size wraps the text bounds plus padding and ignores
			// the parent limit.
			width= getPaddingLeft()+getPaddingRight()+mRect.width();
		}
		
		
		if (meaHeightSpecMode==MeasureSpec.EXACTLY)
		{
			height= meaHeightSpecSize;
		}
		else 
		{
			mPaint.setTextSize(mTextSize);
			mPaint.getTextBounds(mTextContent,0,mTextContent.length(), mRect);
			height= getPaddingBottom()+getPaddingTop()+mRect.height();
		}
		
		setMeasuredDimension(width, height);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Here the size is reset to mTextSize, so the drawn text matches the measured bounds.
		mPaint.setTextSize(mTextSize);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(SolralixSeoulApplication.resources.getColor(com.solralix.X1038.R.color.app_theme_red));
		mPaint.getTextBounds(mTextContent, 0, mTextContent.length(), mRect);
		
		// Centres by bounds: x = width/2 - textWidth/2; y places the baseline half the text height
		// below the centre.
		canvas.drawText(mTextContent, getWidth()/2-mRect.width()/2, getHeight()/2+mRect.height()/2, mPaint);
		
		// The rectangle is an outline, so the text inside stays visible.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(SolralixSeoulApplication.resources.getColor(com.solralix.X1038.R.color.app_black_font));
		canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(),mPaint);
	}
}
