/*
 * Builds a card by inflating one layout into this FrameLayout at construction and wrapping that
 * layout in an AQuery.
 */
package com.solralix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solralix.X1038.R;

/**
 * The inflated layout is kept in a field and added as this view's only child.
 */
public class SendVoiceCardView extends FrameLayout{

	private EditText cardEdit;
	
	private ImageView deleteVoice;
	private ImageView sendAgain;
	
	private TextView mProText;
	private TextView sendCard;
	
	
	private ImageView tranVoice;
	
	private AQuery mAquery;
	
	private Context mContext;
	
	private View sendView;
	
	public SendVoiceCardView(Context context) {
		super(context);
		
		initView(context);
	}

	public SendVoiceCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SendVoiceCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	public void initView(Context context)
	{
		mContext=context;
		// With a null root, the layout's own root layout parameters are dropped and addView
		// applies FrameLayout defaults; because initView is public, calling it again adds another
		// copy.
		sendView=LayoutInflater.from(context).inflate(R.layout.send_voice_card_view,null);
		addView(sendView);
		// AQuery lookups are scoped to the inflated layout.
		mAquery= new AQuery(sendView);
	}

	
}
