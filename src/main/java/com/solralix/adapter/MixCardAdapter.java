/*
 * Builds list rows for card entries, where each CardInfo becomes a single-picture row or a
 * multi-picture row depending on how many picture ids it holds. getView picks the row type through
 * getItemViewType. It inflates the layout and caches a holder on first use, or reuses the cached
 * holder. It then fills the type-specific text and pictures and passes the shared header and like
 * views to setBaseContent. Tapping a row opens StubActivity hosting a WebFragment with the card's
 * detail URL, title and picture ids. Images load through Picasso and are sized from the screen
 * width held in SolralixSeoulApplication.
 */
package com.solralix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.CardInfo;
import com.solralix.fragment.WebFragment;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.Tool;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

/**
 * 卡片适配器
 */
public class MixCardAdapter extends CommonActionContentAdapter {

	private LayoutInflater mInflate;

	public static final int TYPE_SINGLE = 0;
	public static final int TYPE_MORE = 1;

	/**
	 * The list given to the constructor, read here for the row count and for the card at each
	 * position.
	 */
	private ArrayList<CardInfo> datas;

	public MixCardAdapter(ArrayList<CardInfo> lists, Context context) {
		super(lists, context);
		mInflate = LayoutInflater.from(context);
		datas = lists;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the distinct values getItemViewType returns (0 and 1), because the list keeps
		// one recycle pool per view type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		ArrayList<String> mids = datas.get(position).getMids();
		// Exactly one id gives TYPE_SINGLE. Zero ids or two or more give TYPE_MORE, so a card with
		// no ids renders as a multi-picture row with no images.
		return mids.size() == 1 ? TYPE_SINGLE : TYPE_MORE;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CardInfo info = datas.get(position);

		MixViewHolder mixViewHolder = null;
		MixMoreViewHolder mixMoreViewHolder = null;

		int type = getItemViewType(position);

		// With no recycled view, the layout for this type is inflated, its child views are looked
		// up once and the holder is stored as the tag. Otherwise the recycled view comes from this
		// type's pool, so its tag is the matching holder class.
		if (convertView == null) {
			switch (type) {
			case TYPE_SINGLE:
				mixViewHolder = new MixViewHolder();
				convertView = mInflate.inflate(R.layout.mix_single_pic_item,
						null);
				findBaseView(mixViewHolder, convertView);
				mixViewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				mixViewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				convertView.setTag(mixViewHolder);
				break;
			case TYPE_MORE:
				mixMoreViewHolder = new MixMoreViewHolder();
				convertView = mInflate.inflate(R.layout.mix_more_pic_item, null);
				findBaseView(mixMoreViewHolder, convertView);
				mixMoreViewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				mixMoreViewHolder.pics = (LinearLayout) convertView
						.findViewById(R.id.pics);
				convertView.setTag(mixMoreViewHolder);
				break;
			}

		} else {
			switch (type) {
			case TYPE_SINGLE:
				mixViewHolder = (MixViewHolder) convertView.getTag();
				break;
			case TYPE_MORE:
				mixMoreViewHolder = (MixMoreViewHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_SINGLE:
			// Text is hidden when it is null, empty or the literal string "null".
			if (info.getContent() != null && info.getContent().length() > 0
					&& !info.getContent().equals("null")) {
				mixViewHolder.content.setVisibility(View.VISIBLE);
				mixViewHolder.content.setText(info.getContent());
			} else {
				mixViewHolder.content.setVisibility(View.GONE);
			}
			mixViewHolder.tieziMg.setVisibility(View.GONE);
			mixViewHolder.share.setVisibility(View.VISIBLE);

			// The single picture is a square one third of the screen width; a 1080 px wide screen
			// gives 360 by 360.
			int Wide = SolralixSeoulApplication.screenWidth / 3;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width = Wide;
			params.height = Wide;
			params.setMargins(10, 0, 0, 0);

			if (info.getMids().size() > 0 && info.getMids().size() == 1) {
				String url = BitmapUtil.getPicUrl(info.getMids().get(0) + "",
						Wide, "png");
				// The placeholder shows until the download completes. Picasso resizes and
				// centre-crops the image to the square.
				Picasso.with(mContext).load(url).resize(Wide, Wide).centerCrop()
						.placeholder(R.drawable.empty_img)
						.into(mixViewHolder.icon);
			}

			setBaseContent(mixViewHolder, info, position, convertView);
			break;

		case TYPE_MORE:
			if (info.getContent() != null && info.getContent().length() > 0
					&& !info.getContent().equals("null")) {
				mixMoreViewHolder.content.setVisibility(View.VISIBLE);
				mixMoreViewHolder.content.setText(info.getContent());
			} else {
				mixMoreViewHolder.content.setVisibility(View.GONE);
			}

			mixMoreViewHolder.share.setVisibility(View.VISIBLE);

			// Three squares share the width left after 50 dp is taken off. If dp2px returns 150 on
			// a 1080 px screen, each side is (1080 - 150) / 3 = 310 px.
			int Wide1 = (SolralixSeoulApplication.screenWidth - Tool.dp2px(
					mContext, 50)) / 3;
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.width = Wide1;
			params1.height = Wide1;
			params1.setMargins(10, 0, 0, 0);

			// A recycled row still holds the previous card's image views, so they are removed
			// before new ones are added.
			mixMoreViewHolder.pics.removeAllViews();
			if (info.getMids().size() > 0 && info.getMids().size() > 1) {
				// Two ids add two images. Three or more add only the first three, and any further
				// ids are not shown.
				if (info.getMids().size() == 2) {
					for (int i = 0; i < 2; i++) {
						ImageView imageView = new ImageView(mContext);
						if (i == 1) {
							// From the second image on, the margins become 5 px on both sides.
							params1.setMargins(5, 0, 5, 0);
						}
						imageView.setLayoutParams(params1);
						String url = BitmapUtil.getPicUrl(info.getMids().get(i)
								+ "", Wide1, "png");
						Picasso.with(mContext).load(url).resize(Wide1, Wide1)
								.centerCrop().placeholder(R.drawable.empty_img)
								.into(imageView);
						mixMoreViewHolder.pics.addView(imageView);
					}

				} else {

					for (int i = 0; i < 3; i++) {
						ImageView imageView = new ImageView(mContext);
						if (i == 1) {
							params1.setMargins(5, 0, 5, 0);
						}
						imageView.setLayoutParams(params1);
						String url = BitmapUtil.getPicUrl(info.getMids().get(i)
								+ "", Wide1, "png");
						Picasso.with(mContext).load(url).resize(Wide1, Wide1)
								.centerCrop().placeholder(R.drawable.empty_img)
								.into(imageView);
						mixMoreViewHolder.pics.addView(imageView);
					}
				}
			}
			setBaseContent(mixMoreViewHolder, info, position, convertView);
			break;
		}
		// A new listener is set on every bind so that a recycled row opens the card now at this
		// position, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				Intent intent = new Intent(mContext, StubActivity.class);
				bundle.putString(WebFragment.GOTOURL, info.getDetailUrl());
				bundle.putString(WebFragment.TITLE, info.getMixPicContent());

				bundle.putStringArrayList(WebFragment.ENTITY, info.getMids());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragment", WebFragment.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Looks up the views both row layouts share by the same ids. sedTime and landlordLabe2 are not
	 * assigned here and stay null.
	 */
	private void findBaseView(BasesViewHolder viewHolder, View convertView) {
		viewHolder.userHeadface = (ImageView) convertView
				.findViewById(R.id.user_img);
		viewHolder.userName = (TextView) convertView
				.findViewById(R.id.user_name);
		viewHolder.attentionCount = (TextView) convertView
				.findViewById(R.id.attention_count);
		viewHolder.like = (ImageView) convertView.findViewById(R.id.like);
		viewHolder.likeCount = (TextView) convertView
				.findViewById(R.id.like_count);
		viewHolder.share = (ImageView) convertView.findViewById(R.id.share);
		viewHolder.tieziMg = (ImageView) convertView
				.findViewById(R.id.tiezi_manage);
		viewHolder.message = (ImageView) convertView.findViewById(R.id.message);
	}

	/**
	 * Header and action views common to both row layouts, filled by findBaseView and bound by
	 * setBaseContent.
	 */
	class BasesViewHolder {
		protected ImageView userHeadface;
		protected TextView userName;
		protected TextView sedTime;
		protected TextView landlordLabe2;
		protected TextView attentionCount;
		protected ImageView like;
		protected TextView likeCount;
		protected ImageView share;
		protected ImageView tieziMg;
		protected ImageView message;
	}

	class MixViewHolder extends BasesViewHolder {
		private TextView content;
		private ImageView icon;
	}

	class MixMoreViewHolder extends BasesViewHolder {
		private TextView content;
		private LinearLayout pics;
	}

	@SuppressWarnings("deprecation")
	public void setBaseContent(final BasesViewHolder baseViewHolder,
			CardInfo info, final int position, View drawView) {
		if (SolralixSeoulApplication.userInfo.getUid().equals(
				info.getUserInfo().getUid())) {

		}
		// The like icon is set on every bind because a recycled row keeps the icon of the card it
		// showed before.
		if (info.isHasLaud()) {
			baseViewHolder.like.setImageResource(R.mipmap.good_on);
		} else {
			baseViewHolder.like.setImageResource(R.mipmap.good_off);
		}
		baseViewHolder.attentionCount
				.setText(String.valueOf(info.getViewCount()));
		// The avatar is requested at 30 dp, matching the size it is resized to below.
		String faceUrl = BitmapUtil.getRectHeightPicture(info.getUserInfo()
				.getHeadFace(), Tool.dp2px(mContext, 30), "png");
		baseViewHolder.userName.setText(info.getUserInfo().getName());
		baseViewHolder.likeCount.setText(String.valueOf(info.getLaudCount()));
		Picasso.with(mContext).load(faceUrl)
				.transform(new Transformation() {

					@Override
					public Bitmap transform(Bitmap bitmap) {
						// When a transformation returns a different bitmap, Picasso expects the
						// input to be recycled, so the rounded copy replaces the original.
						Bitmap coverBitmap = BitmapUtil
								.getRoundedCornerBitmap(bitmap);
						if (bitmap != null) {
							bitmap.recycle();
						}
						return coverBitmap;
					}

					@Override
					public String key() {
						return "";
					}
				}).resize(Tool.dp2px(mContext, 30), Tool.dp2px(mContext, 30))
				.placeholder(R.mipmap.default_icon).centerCrop()
				.into(baseViewHolder.userHeadface);
		// These handlers are inherited and are re-attached on each bind with the current card. The
		// user name and avatar both lead to the same forward action.
		setLikeEvent(baseViewHolder.like, info);

		setMessageEvent(baseViewHolder.message, info, drawView);
		setForwardCardActivityEvent(baseViewHolder.userName,
				baseViewHolder.userHeadface, info, 0);

	}

}
