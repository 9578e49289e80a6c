package braronor.TouchView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solralix.X1038.R;
import com.solralix.commontools.dLog;
import com.solralix.seoul.SolralixSeoulApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class UrlTouchImageView extends RelativeLayout
{
	protected TouchImageView mImageView;
	protected ProgressBar mProgressBar;
	protected ImageView mThumbsImageView;
	protected Context mContext;

	public UrlTouchImageView( Context ctx )
	{
		super( ctx );
		mContext = ctx;
		init();
	}

	public UrlTouchImageView( Context ctx, AttributeSet attrs )
	{
		super( ctx, attrs );
		mContext = ctx;
		init();
	}

	public TouchImageView getImageView()
	{
		return mImageView;
	}

	protected void init()
	{
		mImageView = new TouchImageView( mContext );
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mImageView.setLayoutParams( params );
		addView( mImageView );
		mImageView.setVisibility( VISIBLE );
		mImageView.setScaleType( ImageView.ScaleType.MATRIX );
		// Tapping the full image closes the gallery page
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
			}
		});
		mThumbsImageView = new ImageView(mContext);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(CENTER_IN_PARENT);
		// It is added after the main image, so it draws on top of it until it is hidden.
		addView(mThumbsImageView,rlp);
	}
	
	private void closePage() {
		if(mContext instanceof Activity){
			((Activity)mContext).finish();
		}else {
			dLog.i("TouchImageView", "Is not activity!");
		}
	}

	public void setUrl( String imageUrl)
	{
		// An empty thumbnail URL makes the two-argument overload skip the thumbnail load.
		setUrl(imageUrl,"");
	}
	
	public void setUrl( String imageUrl,String imageThumbsBitmapUrl)
	{
		if (imageUrl.startsWith("http://")) {
			// Show the thumbnail while the full image loads
			if(!TextUtils.isEmpty(imageThumbsBitmapUrl)){
				Picasso.with(SolralixSeoulApplication.app).load(imageThumbsBitmapUrl).into(mThumbsImageView);
			}
			
			Picasso.with(SolralixSeoulApplication.app).load(imageUrl).into(mImageView,new Callback() {
				
				@Override
				public void onSuccess() {
					// The thumbnail is hidden only on success, so after an error it stays visible.
					mThumbsImageView.setVisibility(View.GONE);
				}
				
				@Override
				public void onError() {

				}
			});
		}else {
			File file = new File(imageUrl);
			// The target is the full screen width and three fifths of the screen height, using
			// integer division. For example, 1080 x 1920 gives 1080 x 1152.
			Picasso.with(SolralixSeoulApplication.app).load(file).resize(SolralixSeoulApplication.screenWidth,(SolralixSeoulApplication.screenHight*3)/5).placeholder(R.drawable.imgbg).into(mImageView);
		}
	}
}
