/*
 * Binds a list of CardInfo posts to six row layouts chosen by the domain's planet type: text,
 * picture grid, audio, video, a mixed card with one thumbnail and a mixed card with three
 * thumbnails. getView inflates or reuses a row and fills the shared header and footer through
 * findBaseView and setBaseContent. It then fills the type-specific views and posts setMoreContent,
 * which folds long text at eight lines once layout is known. Audio and video playback share one
 * mCurrentCardInfo and the mHandler tick loop. PlayListener and VideoControllerListener switch the
 * current card, stop the other medium and start or stop ticks; each tick copies player position
 * into the card and redraws. A card's play sign drives each row: 1 is drawn as playing, 0 as idle,
 * and the 2 that audio uses while starting shows a spinner.
 */
package com.solralix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.commontools.dLog;
import com.solralix.entity.CardInfo;
import com.solralix.fragment.VideoPlayFragment;
import com.solralix.fragment.WebFragment;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.media.MediaUtils.MediaManager;
import com.solralix.media.MediaUtils.MediaPlayListener;
import com.solralix.media.video.VideoPlayerManager;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.Tool;
import com.solralix.utils.Utils;
import com.solralix.view.DefineSeekbar;
import com.solralix.view.NoScrollGridView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/**
 * 
 *   帖子 列表 适配器主要根据帖子的type显示不同的UI
 */
@Deprecated
public class CommonContentAdapter
        extends
        CommonActionContentAdapter {

	/**
	 * Row view type ids returned by getItemViewType and switched on in getView; ListView needs
	 * every id in 0..getViewTypeCount()-1, so the count of 6 must grow with any new constant.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_PICTURE = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_MIX_SINGLE_PIC = 4;
	public static final int TYPE_MIX_MULTI_PIC = 5;
	
	/**
	 * Line count a collapsed post body is cut to; setMoreContent compares the laid-out line count
	 * of the full text against it.
	 */
	private static final int CONTENT_DESC_MAX_LINE = 8;
	private static final int SHOW_CONTENT_NONE_STATE = 0;
	private static final int SHRINK_UP_STATE = 1;
	private static final int SPREAD_STATE = 2;
	
	private static int mState = SHRINK_UP_STATE;
	private LayoutInflater mInflate;

	/**
	 * Header mode for setBaseContent: 1 or 4 show the domain name and post count instead of the
	 * author's face, name and floor; the value is also passed to setForwardCardActivityEvent.
	 */
	private int fromType = 0;
	/**
	 * Passed unchanged to setCardInfoManagerEvent for the row's manage button.
	 */
	private int markFromType = 0;

	/**
	 * Receives the clicked audio card and its playback events; may be null, and every call checks
	 * for that.
	 */
	private onVoicePlayListener playListener;

	/**
	 * Seek bar outside the list that mirrors audio progress in 500 ms steps from the tick loop and
	 * from playPause; stays null unless set.
	 */
	private DefineSeekbar mVoiceSeek;

	private ImageView mCurrentView;

	/**
	 * The one card whose audio (planet type 4) or video (planet type 5) is current; every type
	 * check below uses those two values. Null when nothing is current.
	 */
	private CardInfo mCurrentCardInfo;
	
	/**
	 * Hosts video playback and is the surface callback; only the three-argument constructor sets
	 * it, and PlayListener touches it only when non-null.
	 */
	VideoPlayFragment videoPlayFragment;
	/**
	 * Progress bar of the video row that was started last; the tick loop writes 100 ms steps into
	 * it.
	 */
	private ProgressBar mCurrentProgressView;

	/**
	 * Leaves videoPlayFragment null, so PlayListener skips stopping video before playing audio.
	 */
	public CommonContentAdapter(ArrayList<CardInfo> lists, Context context) {
		super(lists, context);
		mInflate = LayoutInflater.from(context);
	}
	
	public CommonContentAdapter(ArrayList<CardInfo> lists, Context context,VideoPlayFragment videoPlayFragment) {
		super(lists, context);
		mInflate = LayoutInflater.from(context);
		this.videoPlayFragment = videoPlayFragment;
	}

	public void setVoiceSeek(DefineSeekbar mVoiceSeek) {
		this.mVoiceSeek = mVoiceSeek;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public void setMarkFromType(int markFromType) {
		this.markFromType = markFromType;
	}

	public void setPlayListener(onVoicePlayListener playListener) {
		this.playListener = playListener;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	/**
	 * Maps the domain planet type to a row type: 1 text, 2 picture, 4 audio, 5 video, and 3 mixed,
	 * split by mid count; any other planet type falls back to 0, the text row. Example: planet
	 * type 3 with 2 mids gives 4 (single thumbnail), with 3 mids gives 5.
	 */
	@Override
	public int getItemViewType(int position) {
		int i = 0;
		CardInfo info = datas.get(position);
		int type = info.getDomainInfo().getPlanetType();
		switch (type) {
		case 2:
			i = 1;
			break;
		case 4:
			i = 2;
			break;
		case 5:
			i = 3;
			break;
		case 3:
			ArrayList<String> picMids = datas.get(position).getMids();
			// A mixed card with zero mids also lands in TYPE_MIX_MULTI_PIC; that branch clears the
			// row's thumbnails and only builds new ones when mids is non-empty.
			if (picMids.size() == 1 || picMids.size() == 2) {
				i = 4;
			} else {
				i = 5;
			}
			break;
		case 1:
			i = 0;
			break;
		}
		return i;
	}

	/**
	 * Works in three passes: build or reuse the row for its view type, bind content and listeners,
	 * then post setMoreContent. Listeners are rebuilt on every bind so they capture the card now
	 * at this position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextViewHolder textViewHolder = null;
		PictureViewHolder pictureViewHolder = null;
		AudioViewHoler audioViewHolder = null;
		VideoViewHolder videoViewHolder = null;
		SinglePicViewHolder singlePicViewHolder = null;
		MultPiciViewHolder multPiciViewHolder= null;
		final CardInfo info = datas.get(position);
		int type = getItemViewType(position);
		// A new row is inflated without a parent and tagged with its holder; findBaseView fills
		// the shared header and footer fields before the type-specific lookups.
		if (convertView == null) {
			switch (type) {
			case TYPE_TEXT:
				textViewHolder = new TextViewHolder();
				convertView = mInflate.inflate(R.layout.adapter_card_item, null);
				findBaseView(textViewHolder, convertView);
				textViewHolder.mContent = (TextView)convertView.findViewById(R.id.content);
				textViewHolder.moreContent = (TextView)convertView.findViewById(R.id.more_content);
				convertView.setTag(textViewHolder);
				break;
			case TYPE_PICTURE:
				pictureViewHolder = new PictureViewHolder();
				convertView = mInflate.inflate(R.layout.adapter_card_picture_item, null);
				findBaseView(pictureViewHolder, convertView);
				pictureViewHolder.gridView = (NoScrollGridView)convertView.findViewById(R.id.gridView);
				pictureViewHolder.mContent = (TextView)convertView.findViewById(R.id.content);
				pictureViewHolder.moreContent =  (TextView)convertView.findViewById(R.id.more_content);
				convertView.setTag(pictureViewHolder);
				break;
			case TYPE_AUDIO:
				audioViewHolder = new AudioViewHoler();
				convertView = mInflate.inflate(R.layout.voice_card_item, null);
				findBaseView(audioViewHolder, convertView);
				audioViewHolder.mPlay = (ImageView) convertView.findViewById(R.id.play_media);
				audioViewHolder.mContent = (TextView) convertView.findViewById(R.id.voice_card_centent);
				audioViewHolder.seekBar = (SeekBar) convertView.findViewById(R.id.media_seekBar);
				audioViewHolder.mPlayTime = (TextView) convertView.findViewById(R.id.play_time);
				audioViewHolder.mPlayDuration = (TextView) convertView.findViewById(R.id.play_duration);
				audioViewHolder.moreContent =  (TextView)convertView.findViewById(R.id.more_content);
				audioViewHolder.mProgress = (ProgressBar) convertView.findViewById(R.id.voice_card_progress);
				convertView.setTag(audioViewHolder);
				break;
			case TYPE_VIDEO:
				videoViewHolder = new VideoViewHolder();
				convertView = mInflate.inflate(R.layout.adapter_card_video_item, null);
				findBaseView(videoViewHolder, convertView);
				videoViewHolder.videoController = (ImageView) convertView.findViewById(R.id.video_controller_view);
				videoViewHolder.mSurfaceView = (SurfaceView) convertView.findViewById(R.id.video_view);
				videoViewHolder.progressView = (ProgressBar) convertView.findViewById(R.id.video_progress);
				videoViewHolder.mContent = (TextView) convertView.findViewById(R.id.video_card_centent);
				videoViewHolder.frontCoverView = (ImageView) convertView.findViewById(R.id.front_cover);
				videoViewHolder.viewLayout = convertView.findViewById(R.id.video_layout);
				videoViewHolder.loadingProgress = (ProgressBar)convertView.findViewById(R.id.video_loading_progress);
				videoViewHolder.moreContent =  (TextView)convertView.findViewById(R.id.more_content);
				convertView.setTag(videoViewHolder);
				break;
			case TYPE_MIX_SINGLE_PIC:
				singlePicViewHolder = new SinglePicViewHolder();
				convertView = mInflate.inflate(R.layout.mix_single_pic_item, null);
				findBaseView(singlePicViewHolder, convertView);
				singlePicViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				singlePicViewHolder.mContent = (TextView) convertView.findViewById(R.id.content);
				singlePicViewHolder.moreContent =  (TextView)convertView.findViewById(R.id.more_content);
				convertView.setTag(singlePicViewHolder);
				break;
			case TYPE_MIX_MULTI_PIC:
				multPiciViewHolder = new MultPiciViewHolder();
				convertView = mInflate.inflate(R.layout.mix_more_pic_item, null);
				findBaseView(multPiciViewHolder, convertView);
				multPiciViewHolder.pics = (LinearLayout) convertView.findViewById(R.id.pics);
				multPiciViewHolder.mContent = (TextView) convertView.findViewById(R.id.content);
				multPiciViewHolder.moreContent =  (TextView)convertView.findViewById(R.id.more_content);
				multPiciViewHolder.mDesc = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(multPiciViewHolder);
				break;
			default:
				textViewHolder = new TextViewHolder();
				convertView = mInflate.inflate(R.layout.adapter_card_item, null);
				findBaseView(textViewHolder, convertView);
				textViewHolder.mContent = (TextView)convertView.findViewById(R.id.content);
				textViewHolder.moreContent =  (TextView)convertView.findViewById(R.id.more_content);
				convertView.setTag(textViewHolder);
				break;
			}
		} else {
			// ListView hands back only rows from the pool of the same view type, so casting the
			// tag to this type's holder matches what was stored when the row was built.
			switch (type) {
			case TYPE_TEXT:
				textViewHolder = (TextViewHolder) convertView.getTag();
				break;
			case TYPE_PICTURE:
				pictureViewHolder = (PictureViewHolder) convertView.getTag();
				break;
			case TYPE_AUDIO:
				audioViewHolder = (AudioViewHoler) convertView.getTag();
				break;
			case TYPE_VIDEO:
				videoViewHolder = (VideoViewHolder) convertView.getTag();
				break;
			case TYPE_MIX_SINGLE_PIC:
				singlePicViewHolder = (SinglePicViewHolder) convertView.getTag();
				break;
			case TYPE_MIX_MULTI_PIC:
				multPiciViewHolder = (MultPiciViewHolder) convertView.getTag();
				break;
			default:
				textViewHolder = (TextViewHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_TEXT:
			final TextViewHolder finalTextViewHolder = textViewHolder;
			// Clears any cap left by the row's previous card, so the posted setMoreContent
			// measures the full body and not eight lines.
			textViewHolder.mContent.setMaxLines(Integer.MAX_VALUE);
			// A null body, an empty body and the literal text "null" all hide the content view.
			if (info.getContent() != null 
					&& info.getContent().length() > 0
					&& !info.getContent().equals("null")) {
				textViewHolder.mContent.setVisibility(View.VISIBLE);
				textViewHolder.mContent.setText(info.getContent());
			} else {
				textViewHolder.mContent.setVisibility(View.GONE);
			}
			setBaseContent(textViewHolder, info, position, convertView);
			// Posted so it runs after the TextView is laid out, when getLineCount is valid; the
			// final copy of the holder lets the Runnable reach it.
			textViewHolder.mContent.post(new Runnable() {
				
				@Override
				public void run() {
					setMoreContent(finalTextViewHolder.mContent, finalTextViewHolder.moreContent, info);
				}
			});
			break;
		case TYPE_PICTURE:
			pictureViewHolder.mContent.setMaxLines(Integer.MAX_VALUE);
			if (info.getContent() != null 
			&& info.getContent().length() > 0
			&& !info.getContent().equals("null")) {
				pictureViewHolder.mContent.setVisibility(View.VISIBLE);
				pictureViewHolder.mContent.setText(info.getContent());
			} else {
				pictureViewHolder.mContent.setVisibility(View.GONE);
			}
			setBaseContent(pictureViewHolder, info, position, convertView);
			// A single picture fills one column; any other count uses a three-column grid, and a
			// new GridViewAdapter is built on every bind.
			if (info.getPicInfos().size() == 1) {
				pictureViewHolder.gridView.setNumColumns(1);
			} else {
				pictureViewHolder.gridView
						.setNumColumns(3);
			}
			GridViewAdapter adapter = new GridViewAdapter(mContext,
					info.getPicInfos(), info);
			pictureViewHolder.gridView.setAdapter(adapter);
			final PictureViewHolder finalPictureViewHolder = pictureViewHolder;
			pictureViewHolder.mContent.post(new Runnable() {
				
				@Override
				public void run() {
					setMoreContent(finalPictureViewHolder.mContent, finalPictureViewHolder.moreContent, info);
				}
			});
			break;
		case TYPE_AUDIO:
			final AudioViewHoler finalAudioViewHolder = audioViewHolder;
			audioViewHolder.mContent.setMaxLines(Integer.MAX_VALUE);
			setBaseContent(audioViewHolder, info, position, convertView);
			// When the list holds a new CardInfo object with the current audio card's id, for
			// example after a reload, the play sign, progress and position are copied onto it and
			// it becomes current, so the ticks update the object this row draws.
			if (mCurrentCardInfo != null && mCurrentCardInfo.getDomainInfo().getPlanetType() == 4) {
				if (mCurrentCardInfo.getId().equals(info.getId())) {
					info.setPlaySign(mCurrentCardInfo.getPlaySign());
					info.maxProgress = mCurrentCardInfo.maxProgress;
					info.progress = mCurrentCardInfo.progress;
					info.currentPosition = mCurrentCardInfo.currentPosition;
					mCurrentCardInfo = info;
				}
			}
			if (info.getContent() != null 
					&& info.getContent().length() > 0
					&& !info.getContent().equals("null")) {
				audioViewHolder.mContent.setVisibility(View.VISIBLE);
				audioViewHolder.mContent.setText(info.getContent());
			} else {
				audioViewHolder.mContent.setVisibility(View.GONE);
			}
			// The media duration is multiplied by 1000 before Utils.dealTime formats it, while
			// currentPosition below is passed as is.
			audioViewHolder.mPlayDuration.setText(Utils.dealTime(info
					.getMediaInfo().getDuration() * 1000));

			// Sign 1 shows the playing icon, 0 the idle icon; any other value, such as the 2 set
			// while audio starts, shows the spinner and makes the button unclickable until
			// playback begins.
			if (info.getPlaySign() == 1) {
				audioViewHolder.mPlay.setImageResource(R.mipmap.voice_card_playing);
				audioViewHolder.mProgress.setVisibility(View.INVISIBLE);
				audioViewHolder.mPlay.setClickable(true);
			} else if (info.getPlaySign() == 0) {
				audioViewHolder.mPlay.setImageResource(R.mipmap.voice_card_pause1);
				audioViewHolder.mProgress.setVisibility(View.INVISIBLE);
				audioViewHolder.mPlay.setClickable(true);
			} else {
				audioViewHolder.mPlay.setImageResource(R.mipmap.voice_card_pause1);
				audioViewHolder.mProgress.setVisibility(View.VISIBLE);
				audioViewHolder.mPlay.setClickable(false);
			}
			audioViewHolder.mPlayTime.setText(Utils.dealTime(info.currentPosition));
			// The bar only displays progress and takes no input; max and progress are in the 500
			// ms units the tick loop writes into the card.
			audioViewHolder.seekBar.setEnabled(false);
			audioViewHolder.seekBar.setMax(info.maxProgress);
			audioViewHolder.seekBar.setProgress(info.progress);
			audioViewHolder.mPlay.setOnClickListener(new PlayListener(info,position));
			audioViewHolder.mContent.post(new Runnable() {
				
				@Override
				public void run() {
					setMoreContent(finalAudioViewHolder.mContent, finalAudioViewHolder.moreContent, info);
				}
			});
			break;
		case TYPE_VIDEO:
			videoViewHolder.mContent.setMaxLines(Integer.MAX_VALUE);
			setBaseContent(videoViewHolder, info, position, convertView);
			if (!TextUtils.isEmpty(info.getContent()) 
			&& !info.getContent().equals("null")) {
				videoViewHolder.mContent.setText(info.getContent());
				videoViewHolder.mContent.setVisibility(View.VISIBLE);
			} else {
				videoViewHolder.mContent.setVisibility(View.GONE);
			}
			if(info.isLoading){
				videoViewHolder.loadingProgress.setVisibility(View.VISIBLE);
			}else{
				videoViewHolder.loadingProgress.setVisibility(View.GONE);
			}
			
				// Sign 1 shows the surface and progress bar over a hidden cover; any other sign
				// shows the cover and play icon. Max is set in both cases so a later resume starts
				// from the right scale.
				if (info.getPlaySign() == 1) {
					videoViewHolder.mSurfaceView.setVisibility(View.VISIBLE);
					videoViewHolder.frontCoverView.setVisibility(View.INVISIBLE);
					videoViewHolder.progressView.setVisibility(View.VISIBLE);
					videoViewHolder.progressView.setMax(info.maxProgress);
					videoViewHolder.progressView.setProgress(info.progress);
					videoViewHolder.videoController.setVisibility(View.GONE);
				} else {
					videoViewHolder.progressView.setMax(info.maxProgress);
					videoViewHolder.mSurfaceView.setVisibility(View.INVISIBLE);
					videoViewHolder.frontCoverView.setVisibility(View.VISIBLE);
					videoViewHolder.progressView.setVisibility(View.GONE);
					videoViewHolder.videoController.setVisibility(View.VISIBLE);
				}
				int width = info.getMediaInfo().getWidth();
				int height = info.getMediaInfo().getHeight();
				// A landscape video gets a cover of screen width with height scaled by the aspect
				// ratio; e.g. a 1080 px screen and 640x360 media give 1080*360/640 = 607 px.
				// Portrait, square or unknown (zero) sizes get a square cover of screen width.
				if(height <width&&height!=0&&width!=0){
					FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)videoViewHolder.frontCoverView.getLayoutParams();
					int fwidth = SolralixSeoulApplication.screenWidth;
					int fheight = (int)((float)(SolralixSeoulApplication.screenWidth*height)/width);
					flp.width = fwidth;
					flp.height = fheight;
					videoViewHolder.frontCoverView.setLayoutParams(flp);
				}else{
					FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)videoViewHolder.frontCoverView.getLayoutParams();
					flp.width = SolralixSeoulApplication.screenWidth;
					flp.height = SolralixSeoulApplication.screenWidth;
					videoViewHolder.frontCoverView.setLayoutParams(flp);
				}
				Picasso.with(SolralixSeoulApplication.app)
				.load(info.getMediaInfo().getVideoThumbsUrl())
				.into(videoViewHolder.frontCoverView);
			
			// The whole video area toggles playback; the listener gets this row's views so it can
			// swap cover and surface without a rebind.
			videoViewHolder.viewLayout.setOnClickListener(new VideoControllerListener(
					info, videoViewHolder.frontCoverView, videoViewHolder.videoController,
					videoViewHolder.mSurfaceView, videoViewHolder.progressView));
			final VideoViewHolder finalVideoViewHolder = videoViewHolder;
			videoViewHolder.mContent.post(new Runnable() {
				
				@Override
				public void run() {
					setMoreContent(finalVideoViewHolder.mContent, finalVideoViewHolder.moreContent, info);
				}
			});
			break;
		case TYPE_MIX_SINGLE_PIC:
			singlePicViewHolder.mContent.setMaxLines(Integer.MAX_VALUE);
			setBaseContent(singlePicViewHolder, info, position, convertView);
			if (info.getContent() != null 
					&& info.getContent().length() > 0
					&& !info.getContent().equals("null")) {
				singlePicViewHolder.mContent.setVisibility(View.VISIBLE);
				singlePicViewHolder.mContent.setText(info.getContent());
			} else {
				singlePicViewHolder.mContent.setVisibility(View.GONE);
			}
			final SinglePicViewHolder finalSinglePicViewHolder = singlePicViewHolder;
			// Thumbnail side is a quarter of screen width less 26 dp; with a 1080 px screen and 26
			// dp as 78 px that is (1080-78)/4 = 250 px.
			int wide = (SolralixSeoulApplication.screenWidth-Tool.dp2px(mContext, 26))/4;
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.width = wide;
			params.height = wide;
			params.setMargins(10, 0, 0, 0);
			// Only the first mid is drawn; a mixed card with 1 or 2 mids is the only kind
			// getItemViewType sends here.
			if (info.getMids().size() > 0 && info.getMids().size()<=2) {
				String url = BitmapUtil.getPicUrl(info.getMids().get(0)+"", wide, "png");
				Picasso.with(mContext)
				.load(url)
				.resize(wide, wide).centerCrop()
				.placeholder(R.drawable.empty_img)
				.into(singlePicViewHolder.icon);
			}
			// Tapping the row opens StubActivity hosting WebFragment, with the detail URL and the
			// mids in a Bundle under the extra "bundle".
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent(CommonContentAdapter.this.mContext, StubActivity.class);
					bundle.putString(WebFragment.GOTOURL, info.getDetailUrl());
					bundle.putStringArrayList(WebFragment.ENTITY, info.getMids());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragment", WebFragment.class);
					CommonContentAdapter.this.mContext.startActivity(intent);
				}
			});
			singlePicViewHolder.mContent.post(new Runnable() {
				
				@Override
				public void run() {
					setMoreContent(finalSinglePicViewHolder.mContent, finalSinglePicViewHolder.moreContent, info);
				}
			});
			break;
		case TYPE_MIX_MULTI_PIC:
			multPiciViewHolder.mContent.setMaxLines(Integer.MAX_VALUE);
			setBaseContent(multPiciViewHolder, info, position, convertView);
			if (info.getContent() != null 
					&& info.getContent().length() > 0
					&& !info.getContent().equals("null")) {
				multPiciViewHolder.mContent.setVisibility(View.VISIBLE);
				multPiciViewHolder.mContent.setText(info.getContent());
			} else {
				multPiciViewHolder.mContent.setVisibility(View.GONE);
			}
			// getDesc must not be null here. A description over 35 chars keeps its first 35 plus
			// "..."; one of 40 chars shows 35 chars and the dots.
			String desc = info.getDesc();
			if (desc.length() > 35) {
				desc = desc.substring(0, 35);
				multPiciViewHolder.mDesc.setText(desc + "...");
			} else {
				multPiciViewHolder.mDesc.setText(desc);
			}
			
			// Each of the three thumbnails is a third of screen width less 18 dp, and is square.
			int scaleWide = (SolralixSeoulApplication.screenWidth-Tool.dp2px(mContext,18))/3;
			final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.width = scaleWide;
			params1.height = scaleWide;
			params1.setMargins(10, 0, 0, 0);
			// Recycled rows still hold the previous card's thumbnails, so they are cleared before
			// any new ones are added.
			multPiciViewHolder.pics.removeAllViews();
			if (info.getMids().size() > 0) {
				// Reads pic infos 0, 1 and 2 whenever mids is non-empty, so such a card must carry
				// at least three pic infos.
				for (int i = 0; i < 3; i++) {
					ImageView imageView = new GifImageView(mContext);
					if (i == 1) {
						// All three images share the one params1 object, so setting the margins to
						// 1,0,1,0 at i == 1 also changes the margins of the first image.
						params1.setMargins(1, 0, 1, 0); 
					}
					imageView.setLayoutParams(params1);
					String url = BitmapUtil.getPicUrl(info.getPicInfos().get(i).getMid()+"", scaleWide, info.getPicInfos().get(i).getExt());
					Picasso.with(mContext)
					.load(url)
					.resize(scaleWide, scaleWide).centerCrop()
					.placeholder(R.drawable.empty_img)
					.into(imageView);
					multPiciViewHolder.pics.addView(imageView);
				}
			}
			// Same detail navigation as the single-thumbnail row.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent(CommonContentAdapter.this.mContext, StubActivity.class);
					bundle.putString(WebFragment.GOTOURL, info.getDetailUrl());
					bundle.putStringArrayList(WebFragment.ENTITY, info.getMids());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragment", WebFragment.class);
					CommonContentAdapter.this.mContext.startActivity(intent);
				}
			});
			
			final MultPiciViewHolder finalMultPiciViewHolder = multPiciViewHolder;
			multPiciViewHolder.mContent.post(new Runnable() {
				
				@Override
				public void run() {
					setMoreContent(finalMultPiciViewHolder.mContent, finalMultPiciViewHolder.moreContent, info);
				}
			});
			break;
		default:
			setBaseContent(textViewHolder, info, position, convertView);
			textViewHolder.mContent.setText("此版本无法显示该内容!");
			break;
		}
		return convertView;
	}

	/**
	 * Looks up the header and footer views shared by all six layouts; a layout that lacks one of
	 * these ids leaves that field null.
	 */
	private void findBaseView(BaseViewHolder viewHolder, View convertView){
		viewHolder.userHeadface = (ImageView)convertView.findViewById(R.id.user_img);
		viewHolder.userName= (TextView)convertView.findViewById(R.id.user_name);
		viewHolder.sedTime = (TextView)convertView.findViewById(R.id.post_time);
		viewHolder.headViewLayout = (RelativeLayout)convertView.findViewById(R.id.head_layout);
		viewHolder.attentionCount = (TextView)convertView.findViewById(R.id.attention_count);
		viewHolder.like = (ImageView)convertView.findViewById(R.id.like);
		viewHolder.likeCount = (TextView)convertView.findViewById(R.id.like_count);
		viewHolder.share = (ImageView)convertView.findViewById(R.id.share);
		viewHolder.cardMg = (ImageView)convertView.findViewById(R.id.tiezi_manage);
		viewHolder.landlordLabe2 = (TextView)convertView.findViewById(R.id.landlord_label_small);
		viewHolder.message = (ImageView)convertView.findViewById(R.id.message);
		viewHolder.top = (TextView) convertView.findViewById(R.id.top);
		viewHolder.floorNumber = (TextView)convertView.findViewById(R.id.floor_number);
	}
	/**
	 * Fills the shared header and footer. Unless fromType is 1 or 4 it shows the author's round
	 * face, name and floor number. With 1 or 4 it shows the domain name and post count and hides
	 * face and time. The manage button and header navigation then depend on the inside-user flag.
	 * Top badge, time, likes and comments are bound in every mode.
	 */
	public void setBaseContent(BaseViewHolder baseViewHolder,final CardInfo info, int position, View drawView){
		//楼主标签
		if (SolralixSeoulApplication.userInfo.getUid().equals(info.getUserInfo().getUid())) {
			baseViewHolder.landlordLabe2.setVisibility(View.VISIBLE);
		} else {
			baseViewHolder.landlordLabe2.setVisibility(View.GONE);
		}
		if (info.isHasLaud()) {
			baseViewHolder.like.setImageResource(R.mipmap.good_on);
		} else {
			baseViewHolder.like.setImageResource(R.mipmap.good_off);
		}
		//浏览次数
		baseViewHolder.attentionCount.setText(String.valueOf(info.getViewCount()));
		//头像
		if (fromType != 1 && fromType != 4) {
			String faceUrl = BitmapUtil.getRectHeightPicture(
					info.getUserInfo().getHeadFace(),
					Tool.dp2px(mContext, 30), "png");
			baseViewHolder.userName.setText(info.getUserInfo().getName());
			baseViewHolder.userHeadface.getLayoutParams().height = Tool.dp2px(mContext, 30);
			baseViewHolder.userHeadface.getLayoutParams().width = Tool.dp2px(mContext, 30);
			Picasso.with(mContext).load(faceUrl)
					.transform(new Transformation() {
						@Override
						public Bitmap transform(Bitmap bitmap) {
							Bitmap bitmap1 = BitmapUtil
									.getRoundedCornerBitmap(bitmap);
							// Picasso expects a transform that returns a new bitmap to recycle its
							// input, which is why the source is recycled once the rounded copy
							// exists.
							if (bitmap != null)
								bitmap.recycle();
							return bitmap1;
						}

						@Override
						public String key() {
							return "";
						}
					})
					.resize(Tool.dp2px(mContext, 30), Tool.dp2px(mContext, 30))
					.placeholder(R.drawable.default_head)
					.centerCrop()
					.into(baseViewHolder.userHeadface);
			setCardInfoManagerEvent(baseViewHolder.cardMg, info, position,
					markFromType);
			// 点击头像和名称之后跳转
			setForwardCardActivityEvent(baseViewHolder.userName, baseViewHolder.userHeadface, info,
					fromType);
			int floor = info.getHouseFloor();
			// Floor 0 hides the label; any other floor is formatted into the floor_num string.
			if (floor == 0) {
				baseViewHolder.floorNumber.setVisibility(View.GONE);
			} else {
				baseViewHolder.floorNumber.setVisibility(View.VISIBLE);
				baseViewHolder.floorNumber.setText(String.format(
						SolralixSeoulApplication.resources.getString(R.string.floor_num), floor));
			}
		} else {
			// Only an inside user viewing with fromType 1 gets the pull-down manage button and
			// keeps fromType for navigation. Everyone else gets an arrow and navigation with type
			// 1, so fromType 4 rows navigate like 1.
			if (SolralixSeoulApplication.userInfo.getInSideUser()==1&&fromType == 1) {
				Drawable pulldown = SolralixSeoulApplication.resources.getDrawable(R.mipmap.pull_down1);
				baseViewHolder.cardMg.setImageDrawable(pulldown);
				setCardInfoManagerEvent(
						baseViewHolder.cardMg, info, position, markFromType);
				setForwardCardActivityEvent(baseViewHolder.headViewLayout, baseViewHolder.userHeadface, info,
						fromType);
			} else {
				Drawable pulldown = SolralixSeoulApplication.resources.getDrawable(R.mipmap.arror_right);
				baseViewHolder.cardMg.setImageDrawable(pulldown);
				setForwardCardActivityEvent(baseViewHolder.headViewLayout, baseViewHolder.userHeadface, info,
						1);
			}
			baseViewHolder.landlordLabe2.setVisibility(View.GONE);
			baseViewHolder.userName.setText(info.getDomainInfo().getName());
			baseViewHolder.userName.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.app_gray1));
			baseViewHolder.sedTime.setVisibility(View.GONE);
			baseViewHolder.userHeadface.setVisibility(View.GONE);
			// In this mode the floor label shows the domain's house count through
			// planet_content_num.
			baseViewHolder.floorNumber.setText(String.format(SolralixSeoulApplication.resources
					.getString(R.string.planet_content_num), info.getDomainInfo().getHouseCount()));
		}
		// The top badge appears only on the first row and only when its card's top status is 1.
		if (position == 0 && info.getTopStatus() == 1) {
			baseViewHolder.top.setVisibility(View.VISIBLE);
		} else {
			baseViewHolder.top.setVisibility(View.GONE);
		}
		//发布时间
		baseViewHolder.sedTime.setText(Utils.getBeforeTimeChinese(info.getCreateTime()));
		//赞数量
		baseViewHolder.likeCount.setText(String.valueOf(info.getLaudCount()));
		// 点赞事件
		setLikeEvent(baseViewHolder.like, info);
		// 评论事件
		setMessageEvent(baseViewHolder.message, info, drawView);
	}
	
	/**
	 * Views common to every row layout, filled by findBaseView and bound by setBaseContent; each
	 * subclass adds the views of one row type.
	 */
	class BaseViewHolder{
		protected ImageView userHeadface;
		protected TextView userName;
		protected TextView sedTime;

		protected RelativeLayout headViewLayout;
		protected TextView attentionCount;
		protected ImageView like;
		protected TextView likeCount;
		protected ImageView share;
		protected ImageView cardMg;
			protected ImageView message;
		protected TextView landlordLabe2;
		protected TextView top;
		protected TextView floorNumber;
		
	}
	
	class TextViewHolder extends BaseViewHolder{
		private TextView mContent;
		private TextView moreContent;
	}
	
	class PictureViewHolder extends BaseViewHolder{
		private TextView mContent;
		private NoScrollGridView gridView;
		private TextView moreContent;
	}
	
	class AudioViewHoler extends BaseViewHolder {
		private TextView mPlayDuration;
		private TextView mPlayTime;
		private ImageView mPlay;
		private SeekBar seekBar;
		private TextView mContent;
		private TextView moreContent;
		private ProgressBar mProgress;
	}
	/**
	 * Surface for playback, cover image while idle, play icon overlay, progress of the played
	 * fraction and a spinner shown while the card is loading.
	 */
	class VideoViewHolder extends BaseViewHolder {
		private SurfaceView mSurfaceView;
		private ProgressBar progressView;
		private ImageView frontCoverView;
		private TextView mContent;
		private ImageView videoController;
		private View viewLayout;
		private ProgressBar loadingProgress;
		private TextView moreContent;
	}
	
	class SinglePicViewHolder extends BaseViewHolder{
		private TextView mContent;
		private ImageView icon;
		private TextView moreContent;
	}
	
	class MultPiciViewHolder extends BaseViewHolder{
		private TextView mContent;
		private LinearLayout pics;
		private TextView mDesc;
		private TextView moreContent;
	}
	
	
	/**
	 * Click handler for an audio row's play button. It stops any video first, then toggles the
	 * audio card that is already current or makes this card current, and finally asks MediaManager
	 * to play this card's media.
	 */
	class PlayListener implements View.OnClickListener {
		CardInfo cardInfo;
		int position;

		public PlayListener(CardInfo cardInfo, int position) {
			this.cardInfo = cardInfo;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// With a video fragment present, video playback is stopped; if a playing video card
			// was current, it is reset, dropped as current and its ticks stop.
			if (videoPlayFragment != null) {
				videoPlayFragment.stopMediaPlayer();
				if(mCurrentCardInfo != null&&mCurrentCardInfo.getPlaySign() == 1 && mCurrentCardInfo.getDomainInfo().getPlanetType() == 5){
					mCurrentCardInfo.setPlaySign(0);
					mCurrentCardInfo.isLoading = false;
					mCurrentCardInfo = null;
					mHandler.removeMessages(0);
				}
			}
			// Only audio cards (planet type 4) go on to playback.
			if(cardInfo == null ||cardInfo.getDomainInfo().getPlanetType() != 4){
				return ;
			}
			if (playListener != null) {
				playListener.onclick(cardInfo, position);
			}
			// Same card as the current one: a playing player gets sign 0 and no ticks; otherwise
			// ticks restart and sign 1 is set. play is still called below in both cases.
			if (mCurrentCardInfo != null
					&& mCurrentCardInfo.getId().equals(cardInfo.getId())) {
				if (MediaManager.getInstance().isPlaying()) {
					mHandler.removeMessages(0);
					mCurrentCardInfo.setPlaySign(0);
				} else {
					mHandler.sendEmptyMessage(0);
					mCurrentCardInfo.setPlaySign(1);
				}
			} else {
				// Another audio card was current, so its sign and progress reset before this card
				// takes over.
				if (mCurrentCardInfo != null && mCurrentCardInfo.getDomainInfo().getPlanetType() == 4) {
					mCurrentCardInfo.setPlaySign(0);
					mCurrentCardInfo.progress = 0;
					mCurrentCardInfo.currentPosition = 0;
					mHandler.removeMessages(0);
				}
				mCurrentView = (ImageView) view;
				mCurrentCardInfo = cardInfo;
				// If MediaManager's current media already has this card's id, the card is marked
				// playing and ticks start at once. Otherwise sign 2 shows the spinner until
				// playStart sets 1.
				if (MediaManager.getInstance().getCurrentMediaInfo() != null 
						&& String.valueOf(MediaManager.getInstance().getCurrentMediaInfo().getId())
						.equals(mCurrentCardInfo.getId())) {
					mCurrentCardInfo.setPlaySign(1);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(0);
					}
				} else {
					mCurrentCardInfo.setPlaySign(2);
				}
			}
			// Redraws the icons and spinner before play is called; the listener is registered
			// first so start and end callbacks reach this row's card.
			notifyDataSetChanged();
			MediaManager.getInstance().addPlayListener(mediaPlayListener);
			MediaManager.getInstance().play(mContext, cardInfo.getMediaInfo());
		}

		/**
		 * MediaManager callbacks. playStart starts the ticks and marks whichever card is current
		 * at that moment as playing. playPause copies the current card's progress to the outside
		 * seek bar. playEnd and playFail reset through removeMsg. Each forwards the card this
		 * button was bound to.
		 */
		private MediaPlayListener mediaPlayListener = new MediaPlayListener() {

			@Override
			public void playStart(MediaInfo mediaInfo) {
				super.playStart(mediaInfo);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(0);
				}
				if (playListener != null) {
					playListener.playStart(cardInfo);
				}
				mCurrentCardInfo.setPlaySign(1);
			}

			@Override
			public void playPause(MediaInfo mediaInfo) {
				super.playPause(mediaInfo);
				if (mVoiceSeek != null) {
					if (mVoiceSeek != null) {
						mVoiceSeek.setMax(mCurrentCardInfo.maxProgress);
						mVoiceSeek.setProgress(mCurrentCardInfo.progress);
					}
				}
				if (playListener != null) {
					playListener.playPause(cardInfo);
				}
			}

			@Override
			public void playEnd(MediaInfo mediaInfo) {
				super.playEnd(mediaInfo);
				if (playListener != null) {
					playListener.playEnd(cardInfo);
				}
				removeMsg();
			}

			@Override
			public void playFail(MediaInfo mediaInfo, String errotInfo) {
				super.playFail(mediaInfo, errotInfo);
				if (playListener != null) {
					playListener.playFail(cardInfo, errotInfo);
				}
				removeMsg();
			}
		};
	}
	
	/**
	 * Click handler for a video row. It stops audio and clears an audio current card, then pauses
	 * or resumes the current video, or starts this card's video on the row's surface.
	 */
	class VideoControllerListener implements View.OnClickListener {

		CardInfo cardInfo;
		ProgressBar progressView;
		ImageView frontCoverView;
		ImageView controllerView;
		SurfaceView surfaceView;

		public VideoControllerListener(CardInfo cardInfo, ImageView frontCoverView,
			ImageView controllerView, SurfaceView surfaceView, ProgressBar progressView) {
			this.cardInfo = cardInfo;
			this.frontCoverView = frontCoverView;
			this.surfaceView = surfaceView;
			this.progressView = progressView;
			this.controllerView = controllerView;
		}

		@Override
		public void onClick(View v) {
			// Audio is stopped and any audio current card is reset and dropped, so from here
			// mCurrentCardInfo is null or a video card.
			MediaManager.getInstance().stopMediaPlayer();
			if(mCurrentCardInfo != null&&mCurrentCardInfo.getDomainInfo().getPlanetType() == 4){
				mCurrentCardInfo.setPlaySign(0);
				mCurrentCardInfo.maxProgress = 0;
				mCurrentCardInfo.currentPosition = 0;
				mCurrentCardInfo.progress = 0;
				mCurrentCardInfo = null;
				mHandler.removeMessages(0);
			}
			// Compares object identity, not ids, so only the exact CardInfo that started playing
			// counts as current.
			if (cardInfo == mCurrentCardInfo) {
				boolean isPlaying = VideoPlayerManager.getInstance().isPlaying();
				// Pauses only when the card is marked playing, has finished loading and the player
				// reports playing; the position is saved for a later resume.
				if (cardInfo.getPlaySign() == 1) {
					if (false == cardInfo.isLoading) {
						if (isPlaying) {
							cardInfo.setPlaySign(0);
							controllerView.setVisibility(View.VISIBLE);
							cardInfo.currentPosition = VideoPlayerManager.getInstance().getCurrentPosition();
							videoPlayFragment.pause();
							mHandler.removeMessages(0);
						}
					}
				} else {
					cardInfo.setPlaySign(1);
					videoPlayFragment.seekTo(cardInfo.currentPosition);
					VideoPlayerManager.getInstance().start();
					controllerView.setVisibility(View.GONE);
					mHandler.sendEmptyMessageDelayed(0, 100);
				}
			} else {
				// A different video was current; its sign and progress are reset before switching.
				if(mCurrentCardInfo != null && mCurrentCardInfo.getDomainInfo().getPlanetType()  == 5){
					mCurrentCardInfo.setPlaySign(0);
					resetVideoCardInfo(mCurrentCardInfo);
				}
				mCurrentCardInfo = cardInfo;
				mCurrentProgressView = progressView;
				surfaceView.setVisibility(View.VISIBLE);
				frontCoverView.setVisibility(View.INVISIBLE);
				// The fragment receives the surface callbacks. The push-buffers type is needed for
				// media on very old Android and is ignored on newer versions.
				SurfaceHolder sholder = surfaceView.getHolder();
				sholder.addCallback(videoPlayFragment);
				sholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				videoPlayFragment.playVideo(cardInfo.getMediaInfo().getUrl(), surfaceView, sholder,videoPlayFragment);
				mCurrentCardInfo.setPlaySign(1);
				// isLoading makes getView show the loading spinner on the redraw below.
				mCurrentCardInfo.isLoading = true;
				mHandler.sendEmptyMessageDelayed(0, 100);
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Tick loop on message code 0. Each tick reads the player position for the current card and
	 * schedules the next tick, every 100 ms for video and 500 ms for audio. The loop ends when
	 * removeMessages(0) runs, when no card is current, or when the current card is neither type 4
	 * nor 5.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mCurrentCardInfo != null) {
				int type = mCurrentCardInfo.getDomainInfo().getPlanetType();
				switch (type) {
				case 5:
					// Video progress uses 100 ms steps and is written only while the card is
					// playing and the duration exceeds 100; e.g. 60000 and 15000 give max 600 and
					// progress 150. The next tick is scheduled either way.
					int s_mMax = VideoPlayerManager.getInstance().getDuration();
					int s_mCurrent = VideoPlayerManager.getInstance().getCurrentPosition();
					if (mCurrentCardInfo.getPlaySign() == 1) {
						if (s_mMax > 100) {
							if (null!=mCurrentProgressView) {
								mCurrentProgressView.setMax(s_mMax / 100);
								mCurrentProgressView.setProgress(s_mCurrent / 100);
							}
						}
					}
					mHandler.sendEmptyMessageDelayed(0, 100);
					break;
				case 4:
					// Audio uses 500 ms steps; e.g. duration 90000 and position 30000 give
					// maxProgress 180 and progress 60, with currentPosition kept in ms. While
					// playing, every tick redraws the whole list.
					int maxInt = MediaManager.getInstance().getDuration();
					int current = MediaManager.getInstance().getCurrentPosition();
					dLog.e("media:", "duration: " + maxInt + " current: "
							+ current);

					if (mCurrentCardInfo.getPlaySign() == 1) {
						if (maxInt > 500) {
							mCurrentCardInfo.maxProgress = maxInt / 500;
							mCurrentCardInfo.progress = current / 500;
							mCurrentCardInfo.currentPosition = current;
						}
						notifyDataSetChanged();
					}
					// The outside seek bar is updated even when the card is not marked playing.
					if (mVoiceSeek != null) {
						if (maxInt > 500) {
							mVoiceSeek.setMax(maxInt / 500);
							mVoiceSeek.setProgress(current / 500);
						}
					}
					mHandler.sendEmptyMessageDelayed(0, 500);
					break;
				}
			}
		}
	};
	
	/**
	 * Clears progress and the loading flag only; callers set the play sign themselves, and
	 * currentPosition is kept.
	 */
	public void resetVideoCardInfo(CardInfo cardInfo){
		cardInfo.maxProgress = 0;
		cardInfo.progress = 0;
		cardInfo.isLoading = false;
	}
	/**
	 * Returns the current card whether it is audio or video.
	 */
	public CardInfo getCurrentVideoCardInfo() {
		return mCurrentCardInfo;
	}

	/**
	 * Drops a current video card and its progress but leaves its play sign as is; an audio current
	 * card stays set. Ticks stop in both cases.
	 */
	public void stopInvisableVideoView() {
		if(mCurrentCardInfo != null && mCurrentCardInfo.getDomainInfo().getPlanetType() == 5){
			mCurrentCardInfo.maxProgress =  0;
			mCurrentCardInfo.currentPosition =  0;
			mCurrentCardInfo.progress =  0;
			mCurrentCardInfo = null;
		}
		mHandler.removeMessages(0);
	}
	
	/**
	 * Restarts ticks; an audio current card is also marked playing and redrawn, while a video card
	 * keeps its sign.
	 */
	public void sendMsg() {
		if (mHandler != null) {
			if(mCurrentCardInfo != null && mCurrentCardInfo.getDomainInfo().getPlanetType() == 4){
				mCurrentCardInfo.setPlaySign(1);
				notifyDataSetChanged();
			}
			mHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Stops ticks and zeroes an audio current card, which stays current; the list is always
	 * redrawn so icons and bars go back to idle.
	 */
	public void removeMsg() {
		if (mHandler != null) {
			mHandler.removeMessages(0);
		}
		if(mCurrentCardInfo != null && mCurrentCardInfo.getDomainInfo().getPlanetType() == 4){
			mCurrentCardInfo.maxProgress = 0;
			mCurrentCardInfo.progress = 0;
			mCurrentCardInfo.currentPosition = 0;
			mCurrentCardInfo.setPlaySign(0);
		}
		notifyDataSetChanged();
	}
	/**
	 * Marks any current card idle, audio or video, and stops ticks without a redraw; the next
	 * getView shows the new sign.
	 */
	public void pauseVoiceMedia() {
		if (mHandler != null) {
			if (mCurrentCardInfo != null) {
				mCurrentCardInfo.setPlaySign(0);
			}
			mHandler.removeMessages(0);
		}
	}
	
	/**
	 * Events for audio rows, each carrying the card bound to the clicked button.
	 */
	public interface onVoicePlayListener {
		void onclick(CardInfo info, int postion);

		void playStart(CardInfo info);

		void playPause(CardInfo info);

		void playEnd(CardInfo info);

		void playFail(CardInfo info, String errotInfo);
	}
	
	/**
	 * 设置内容显示与隐藏
	 * @param content 显示内容的textView
	 * @param moreIcon 更多按钮
	 * @param cardInfo
	 */
	public void setMoreContent(final TextView content, final TextView moreIcon, final CardInfo cardInfo){
		// Counts the lines of the full text, since getView cleared the cap before this was posted.
		// Example: 12 lines with the unfold flag false collapse to 8 and the button shows
		// total_content; 8 or fewer lines hide the button.
		if (content.getLineCount()<=CONTENT_DESC_MAX_LINE) {
			content.setMaxLines(Integer.MAX_VALUE);
			content.requestLayout();
			moreIcon.setVisibility(View.GONE);
		} else {
			if (cardInfo.isUnfoldText()) {
				content.setMaxLines(Integer.MAX_VALUE);
				content.requestLayout();
				moreIcon.setText(SolralixSeoulApplication.resources.getString(R.string.shrink_up));
				moreIcon.setVisibility(View.VISIBLE);
			} else {
				content.setMaxLines(CONTENT_DESC_MAX_LINE);
				content.requestLayout();
				moreIcon.setText(SolralixSeoulApplication.resources.getString(R.string.total_content));
				moreIcon.setVisibility(View.VISIBLE);
			}
		}
		// Flips the card's unfold flag and redraws; the rebind resets maxLines and runs this
		// method again, so the folded state kept on CardInfo survives row recycling.
		moreIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cardInfo.isUnfoldText()) {
					content.setMaxLines(CONTENT_DESC_MAX_LINE);
					content.requestLayout();
					cardInfo.setIsUnfoldText(false);
					moreIcon.setText(SolralixSeoulApplication.resources.getString(R.string.total_content));
					notifyDataSetChanged();
				} else {
					content.setMaxLines(Integer.MAX_VALUE);
					content.requestLayout();
					cardInfo.setIsUnfoldText(true);
					moreIcon.setText(SolralixSeoulApplication.resources.getString(R.string.shrink_up));
					notifyDataSetChanged();
				}
			}
		});
	}
}
