/*
 * Shows a list of placards as swipeable banner pages, each an image view built in instantiateItem,
 * loaded by Picasso from a URL sized to the screen, and removed again in destroyItem. The view
 * itself is the page key. A tap reports the page to an analytics helper and then, if one is set,
 * to the onClickPlacardListener with the index into the list.
 */
package com.solralix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solralix.X1038.R;
import com.solralix.entity.Placard;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlacardPageAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * The constructor replaces this list with the caller's list reference, so later changes to
	 * that list show up in getCount.
	 */
	private ArrayList<Placard> mGiftImgs = new ArrayList<Placard>();

	private onClickPlacardListener clickPlacardListener;

	public void setClickPlacardListener(
			onClickPlacardListener clickPlacardListener) {
		this.clickPlacardListener = clickPlacardListener;
	}

	public PlacardPageAdapter(Context context, ArrayList<Placard> giftImgs) {
		mGiftImgs = giftImgs;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mGiftImgs.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the ImageView itself as the page key, so identity comparison is
		// enough here.
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// With no placards, nothing is added and the container is returned as the key.
		if (mGiftImgs.size() == 0) {
			return container;
		}
		// The index wraps by list size, for example position 5 over 3 placards gives item 2.
		final Placard imgPlacard = mGiftImgs.get(position
				% mGiftImgs.size());
		ImageView mImageView = new ImageView(mContext);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the height is then fixed at half the screen
		// width, for example 540 px on a 1080 px screen.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
		params.height = SolralixSeoulApplication.screenWidth / 2;
		mImageView.setLayoutParams(params);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final String placardUrl = BitmapUtil.getPicUrl(
				String.valueOf(imgPlacard.getPlacardMid()),
				SolralixSeoulApplication.screenWidth,
				SolralixSeoulApplication.screenHight / 2, 50, "png");
		Picasso.with(SolralixSeoulApplication.app).load(placardUrl).placeholder(R.drawable.viewpager_img_shape)
				.into(mImageView);

		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Analytics gets the raw pager position, while the listener below gets the wrapped
				// list index.
				Utils.googlePlacardEvent(String.valueOf(position), placardUrl);
				if (clickPlacardListener != null) {
					clickPlacardListener.clickPlacard(position % mGiftImgs.size());
				}
				
			}
		});
		container.addView(mImageView);
		return mImageView;
	}

	@Override
	public int getItemPosition(Object object) {
		// PagerAdapter's default keeps existing pages in place when notifyDataSetChanged is
		// called.
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	public interface onClickPlacardListener{
		void clickPlacard(int position);
	}

}
