/*
 * Binds CardInfo posts to fourteen ListView row layouts and runs the in-row audio, GIF, video and
 * guess players. getItemViewType turns each card's planet type, plus its picture ids, vote data or
 * bicker data, into a view type. getView inflates or reuses the matching holder, fills the shared
 * header and footer through setBaseContent, then fills that type's own widgets. Playback state
 * sits in mCurrentCardInfo, mCurrentHolder and currentGifImageView: click listeners stop other
 * media through stopAllMedia, switch the current card and start mHandler, whose polling ticks
 * write progress and refresh the list. Votes, guess answers and share callbacks go out through
 * AQuery and update the card when the reply arrives.
 */
package com.solralix.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.CacheUtils.GifLoader;
import com.solralix.X1038.R;
import com.solralix.commontools.dLog;
import com.solralix.entity.BickerInfo;
import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.GuessInfo;
import com.solralix.entity.PictureInfo;
import com.solralix.entity.VoteContent;
import com.solralix.fragment.GuessCardAnswerListFragment;
import com.solralix.fragment.MediaPlayerFragment;
import com.solralix.fragment.WebFragment;
import com.solralix.local.Constants;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.media.MediaUtils.MediaManager;
import com.solralix.media.MediaUtils.MediaPlayListener;
import com.solralix.media.MediaUtils.MediaVoiceManager;
import com.solralix.media.video.VideoPlayerManager;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.seoul.BickerDetailActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PictureBrowseActivity;
import com.solralix.seoul.PopActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.AnimationUtils;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Tool;
import com.solralix.utils.Utils;
import com.solralix.view.DefineSeekbar;
import com.solralix.view.NoScrollGridView;
import com.solralix.view.VideoView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Relies on CommonActionContentAdapter for datas, mContext and the like, message, share,
 * management and forward event setters called from setBaseContent; this class adds the per-type
 * binding and the media playback state.
 */
public class CommonCardContentAdapter extends CommonActionContentAdapter {

	/**
	 * View type ids returned by getItemViewType. They must stay within 0..13 because
	 * getViewTypeCount reports 14, and TYPE_UNKOWN (0) is drawn with the text layout plus a fixed
	 * placeholder message.
	 */
	public static final int TYPE_UNKOWN = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_PICTURE = 2;
	public static final int TYPE_AUDIO = 3;
	public static final int TYPE_VIDEO = 4;
	public static final int TYPE_MIX_SINGLE_PIC = 5;
	public static final int TYPE_MIX_MULTI_PIC = 6;
	public static final int TYPE_GIF = 7;
	public static final int TYPE_VOTE_TEXT = 8;
	public static final int TYPE_VOTE_MORE_PIC = 9;
	public static final int TYPE_VOTE_PK_PIC = 10;
	public static final int TYPE_BICKER = 11;
	public static final int TYPE_GUESS = 12;
	public static final int TYPE_BICKER_NOPIC = 13;

	/**
	 * Optional seek bar outside the list that mirrors audio and GIF progress; the polling handler
	 * and the audio pause callback write to it only when it is non-null.
	 */
	private DefineSeekbar mVoiceSeek;
	/**
	 * Selects the header and footer mode in setBaseContent: 1 or 4 shows the domain instead of the
	 * author, 2 switches to the top-card footer and header, and any other value shows the author
	 * with avatar and floor number.
	 */
	private int fromType = 0;
	/**
	 * Passed through unchanged to every setCardInfoManagerEvent call.
	 */
	private int markFromType = 0;
	private LayoutInflater mInflate;
	/**
	 * The single card whose media is active, shared by every media type. Its planet type decides
	 * which player the polling handler reads, and starting media of another type first clears it
	 * through stopAllMedia.
	 */
	private CardInfo mCurrentCardInfo;
	/**
	 * Holder of the active video or guess row; the handler writes video progress into it, and
	 * ShowFullScreenListener sets it so rePlayFromFull can click its play button later.
	 */
	private VideoBaseViewHolder mCurrentHolder;
	/**
	 * Pixel width above which loadPic stretches a vote picture to the screen width instead of
	 * keeping its own width.
	 */
	private final static int WIDE_LOCK = 300;
	/**
	 * GIF view of the active GIF card; playCurrentGifPlay, stopGifCardPlay and gifPlayLitener
	 * pause, restart or stop the GifDrawable it holds.
	 */
	private GifImageView currentGifImageView;
	/**
	 * Pictures handed to PictureBrowseActivity from a PK vote row; cleared each time a PK row is
	 * bound and filled when one of its images is tapped.
	 */
	private ArrayList<PictureInfo> picFile = new ArrayList<>();
	/**
	 * Together with fullProgress, carries a resume position from the full-screen player into the
	 * next video tick of the handler, which seeks once and then clears this flag.
	 */
	private boolean isStartFromFull = false;
	private int fullProgress;
	/**
	 * Last video position in ms read by the handler (or set by rePlayFromFull), passed to
	 * fullListener when the full-screen button is pressed.
	 */
	private int playProgress;
	/**
	 * Optional observer told about audio row clicks and about start, pause, end and failure of
	 * MediaManager playback for audio and bicker cards.
	 */
	private onVoicePlayListener playListener;

	public void setPlayListener(onVoicePlayListener playListener) {
		this.playListener = playListener;
	}
	/**
	 * Leaves mMediaPlayerFragment and fullListener null, so lists that can contain video or guess
	 * cards need the four-argument constructor: handleClick calls the fragment directly.
	 */
	public CommonCardContentAdapter(ArrayList<CardInfo> lists, Context context) {
		super(lists, context);
		mInflate=LayoutInflater.from(context);
	}
	MediaPlayerFragment mMediaPlayerFragment;
	private FullScreenListener fullListener;
	/**
	 * The fragment plays video into each row's VideoView through handleClick; the listener
	 * receives full-screen requests from ShowFullScreenListener.
	 */
	public CommonCardContentAdapter(ArrayList<CardInfo> lists, Context context,MediaPlayerFragment mediaPleyerFragment,FullScreenListener listener) {
		super(lists, context);
		mInflate=LayoutInflater.from(context);
		this.mMediaPlayerFragment=mediaPleyerFragment;
		this.fullListener = listener;
	}

	public void setVoiceSeek(DefineSeekbar mVoiceSeek) {
		this.mVoiceSeek = mVoiceSeek;
	}
	public void setFromType(int type){
		this.fromType = type;
	}
	public void setMarkFromType(int markFromType) {
		this.markFromType = markFromType;
	}
	@Override
	public int getViewTypeCount() {
		// ListView needs one slot per id getItemViewType can return, and those ids run from 0 to
		// 13.
		return 14;
	}
	@Override
	public int getItemViewType(int position) {
		// Stays 0 for any planet type without a case below, which getView then renders as the
		// unknown-content text row.
		int type = 0;
		// maps the planet type of the card to the view type of this adapter
		switch (datas.get(position).getDomainInfo().getPlanetType()) {
		case 1:
			type = TYPE_TEXT;
			break;
		case 2:
			type = TYPE_PICTURE;
			break;
		case 3:
			ArrayList<String> picMids = datas.get(position).getMids();
			// One or two picture ids give the single-picture layout; a null list or any other
			// count, zero included, gives the three-picture strip.
			if (picMids != null && (picMids.size() == 1 || picMids.size() == 2)) {
				type = TYPE_MIX_SINGLE_PIC;
			}else {
				type = TYPE_MIX_MULTI_PIC;
			}
			break;
		case 4:
			type = TYPE_AUDIO;
			break;
		case 5:
			type = TYPE_VIDEO;
			break;
		case 6:
			// voteType 0 is a text vote; otherwise exactly two options make a PK pair and any
			// other count a horizontal picture list. getView's PK branch reads options 0 and 1
			// without checking, relying on this size test.
			int checkType = datas.get(position).getVoteType();
			if (checkType == 0) {
				type = TYPE_VOTE_TEXT;
			}else {
				ArrayList<VoteContent> voteContents = datas.get(position).getVoteList();
				if (voteContents.size() == 2) {
					type = TYPE_VOTE_PK_PIC;
				}else {
					type = TYPE_VOTE_MORE_PIC;
				}				
			}
			break;
		case 7:
			type = TYPE_GIF;
			break;
		case 8:
			CardInfo cardInfo = datas.get(position);
			BickerInfo bickerInfo = cardInfo.getBickerInfo();
			// A bicker with a non-zero picture id gets the image layout and one with id 0 the
			// compact layout; a card without bicker data still falls through to the image layout.
			if (bickerInfo != null) {
				if (bickerInfo.getBickerMid() != 0) {
					return TYPE_BICKER;
				}else {
					return TYPE_BICKER_NOPIC;
				}				
			}
			type = TYPE_BICKER;
			break;
		case 9:
			type = TYPE_GUESS;
			break;
		case 11:
			CardInfo info = datas.get(position);
			// Planet type 11 uses the same one-or-two-pictures rule as type 3 only when voteType
			// is 1; any other voteType shows it with the picture grid.
			if (info.getVoteType() == 1) {
				ArrayList<String>picMid = info.getMids();
				if (picMid != null && (picMid.size() == 1 || picMid.size() == 2)) {
					type = TYPE_MIX_SINGLE_PIC;
				}else {
					type = TYPE_MIX_MULTI_PIC;
				}
			}else {
				type = TYPE_PICTURE;
			}
			break;
		default:
			break;
		}
		return type;
	}
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// Views are built once per view type and cached in their tag; every call then rebinds
		// widgets from the card, so a widget that a branch leaves untouched keeps whatever a
		// previously bound card set on it.
		final TextViewHolder holder;
		final CardInfo info=datas.get(position);	
		// Computed once so the inflate, reuse and bind switches below all agree on the same type.
		int type=getItemViewType(position);
		PictureViewHolder pictureViewHoler = null;
		AudioViewHoler audioViewHoler = null;
		TextViewHolder textViewHolder = null;
		MultPiciViewHolder multPiciViewHolder = null;
		VideoViewHolder videoViewHolder = null;
		SinglePicViewHolder singlePicViewHolder = null;
		GifViewHoder gifViewHoder = null;
		VoteTextViewHolder voteTextViewHolder = null;
		VoteMorePicViewHolder voteMorePicViewHolder = null;
		VotePkPicViewHolder votePkPicViewHolder = null;
		BickerViewHolder bickerViewHolder = null;
		BickerNoPicViewHolder bickerNoPicViewHolder = null;
		GuessViewHolder guessViewHolder = null;
		// Layouts are inflated with a null parent, so the root element's own layout params are not
		// applied.
		if (view == null) {
			switch (type) {
			case TYPE_TEXT:
				textViewHolder = new TextViewHolder();
				view = mInflate.inflate(R.layout.adapter_card_item, null);
					// findBaseView fills the header, footer and share widgets common to all
					// layouts; each case then looks up only its own widgets.
					findBaseView(textViewHolder, view);
				textViewHolder.mContent = (TextView) view.findViewById(R.id.content);
				textViewHolder.moreContent = (TextView) view.findViewById(R.id.more_content);
				view.setTag(textViewHolder);
				break;
			case TYPE_PICTURE:
				pictureViewHoler = new PictureViewHolder();
				view = mInflate.inflate(R.layout.adapter_card_picture_item, null);
					findBaseView(pictureViewHoler, view);
				pictureViewHoler.gridView = (NoScrollGridView) view.findViewById(R.id.gridView);
				
				pictureViewHoler.mContent = (TextView) view.findViewById(R.id.content);
				pictureViewHoler.moreContent = (TextView) view.findViewById(R.id.more_content);
				pictureViewHoler.whiteLine = (TextView) view.findViewById(R.id.white_line);
				view.setTag(pictureViewHoler);
				break;
			case TYPE_AUDIO:
				audioViewHoler = new AudioViewHoler();
				view = mInflate.inflate(R.layout.voice_card_item, null);				
				findBaseView(audioViewHoler, view);
				audioViewHoler.mPlay = (ImageView) view.findViewById(R.id.play_media);
				audioViewHoler.mContent = (TextView) view.findViewById(R.id.voice_card_centent);
				audioViewHoler.seekBar = (SeekBar) view.findViewById(R.id.media_seekBar);
				audioViewHoler.mPlayTime = (TextView) view.findViewById(R.id.play_time);
				audioViewHoler.mPlayDuration = (TextView) view.findViewById(R.id.play_duration);
				audioViewHoler.moreContent = (TextView) view.findViewById(R.id.more_content);
				audioViewHoler.mProgress = (ProgressBar) view.findViewById(R.id.voice_card_progress);
				view.setTag(audioViewHoler);
				break;
			case TYPE_VIDEO:
				videoViewHolder = new VideoViewHolder();
				view = mInflate.inflate(R.layout.video_card_item, null);
				findBaseView(videoViewHolder, view);
				videoViewHolder.videoController = (ImageView) view.findViewById(R.id.video_controller_view);
				videoViewHolder.mSurfaceView = (VideoView) view.findViewById(R.id.video_view);
				videoViewHolder.progressView = (ProgressBar) view.findViewById(R.id.video_progress);
				videoViewHolder.mContent = (TextView) view.findViewById(R.id.video_card_centent);
				videoViewHolder.frontCoverView = (ImageView) view.findViewById(R.id.front_cover);
				videoViewHolder.viewLayout = view.findViewById(R.id.video_layout);
				videoViewHolder.loadingProgress = (ProgressBar) view.findViewById(R.id.video_loading_progress);
				videoViewHolder.moreContent = (TextView) view.findViewById(R.id.more_content);
				videoViewHolder.bottomLayout = view.findViewById(R.id.ll_bottom_controller);
				videoViewHolder.pauseOrPlay = (ImageView) view.findViewById(R.id.iv_pause_play);
				videoViewHolder.currentPlay = (TextView) view.findViewById(R.id.tv_current_progress);
				videoViewHolder.totalPlay = (TextView) view.findViewById(R.id.tv_total_progress);
				videoViewHolder.fullView = (ImageView) view.findViewById(R.id.iv_full_screen);
				view.setTag(videoViewHolder);
				break;
			case TYPE_MIX_SINGLE_PIC:
				singlePicViewHolder = new SinglePicViewHolder();
				view = mInflate.inflate(R.layout.mix_single_pic_item, null);
				findBaseView(singlePicViewHolder, view);
				singlePicViewHolder.icon = (ImageView) view.findViewById(R.id.icon);
				singlePicViewHolder.mContent = (TextView) view.findViewById(R.id.content);
				singlePicViewHolder.moreContent = (TextView) view.findViewById(R.id.more_content);
				view.setTag(singlePicViewHolder);
				break;
			case TYPE_MIX_MULTI_PIC:
				multPiciViewHolder = new MultPiciViewHolder();
				view = mInflate.inflate(R.layout.mix_more_pic_item, null);
				findBaseView(multPiciViewHolder, view);
				multPiciViewHolder.pics = (LinearLayout) view.findViewById(R.id.pics);
				multPiciViewHolder.mContent = (TextView) view.findViewById(R.id.content);
				multPiciViewHolder.moreContent = (TextView) view.findViewById(R.id.more_content);
				multPiciViewHolder.mDesc = (TextView) view.findViewById(R.id.desc);
				multPiciViewHolder.topMixPicCardHeader = (LinearLayout) view.findViewById(R.id.top_card_header);
				multPiciViewHolder.topMixPicMainTitle = (TextView) view.findViewById(R.id.main_title);
				multPiciViewHolder.topMixPicSecondTitle = (TextView) view.findViewById(R.id.second_title);
				multPiciViewHolder.mixPicCardLyout = (LinearLayout) view.findViewById(R.id.mix_pics_card_layout);
				view.setTag(multPiciViewHolder);
				break;
			case TYPE_GIF:
				gifViewHoder = new GifViewHoder();
				view = mInflate.inflate(R.layout.gif_card_item, null);
				findBaseView(gifViewHoder, view);
				gifViewHoder.gifCardThumb = (ImageView) view.findViewById(R.id.gif_card_thumb);
				gifViewHoder.gifFrame = (FrameLayout) view.findViewById(R.id.gif_frame);
				gifViewHoder.gifImageView = (GifImageView) view.findViewById(R.id.gif_img);
				gifViewHoder.mContent = (TextView) view.findViewById(R.id.voice_card_centent);
				gifViewHoder.seekBar = (ProgressBar) view.findViewById(R.id.media_seekBar);
				gifViewHoder.moreContent = (TextView) view.findViewById(R.id.more_content);
				gifViewHoder.mProgress = (ProgressBar) view.findViewById(R.id.voice_card_progress);
				view.setTag(gifViewHoder);
				break;
			case TYPE_VOTE_TEXT:
				voteTextViewHolder = new VoteTextViewHolder();
				view = mInflate.inflate(R.layout.card_vote_text, null);
				findBaseView(voteTextViewHolder, view);
				voteTextViewHolder.voteContent = (TextView) view.findViewById(R.id.vote_content);
				voteTextViewHolder.voteImg = (ImageView) view.findViewById(R.id.vote_img);
				voteTextViewHolder.line = (TextView) view.findViewById(R.id.vote_line);
				voteTextViewHolder.voteChoiceLayout = (LinearLayout) view.findViewById(R.id.vote_choice_layout);
				view.setTag(voteTextViewHolder);
				break;
			case TYPE_VOTE_MORE_PIC:
				voteMorePicViewHolder = new VoteMorePicViewHolder();
				view = mInflate.inflate(R.layout.card_vote_more_pic, null);
				findBaseView(voteMorePicViewHolder, view);
				voteMorePicViewHolder.voteContent = (TextView) view.findViewById(R.id.content);
				voteMorePicViewHolder.voteImg = (ImageView) view.findViewById(R.id.pic);
				voteMorePicViewHolder.horizontalListView = (RecyclerView) view.findViewById(R.id.horizontalListView);
				view.setTag(voteMorePicViewHolder);
				break;
			case TYPE_VOTE_PK_PIC:
				votePkPicViewHolder = new VotePkPicViewHolder();
				view = mInflate.inflate(R.layout.card_vote_pk_pic, null);
				findBaseView(votePkPicViewHolder, view);
				votePkPicViewHolder.leftVote = (TextView) view.findViewById(R.id.pic_left_vote);
				
				votePkPicViewHolder.lefttPicDesc = (TextView) view.findViewById(R.id.pic_left_content);
				votePkPicViewHolder.leftPic = (ImageView) view.findViewById(R.id.pk_left_img);
				votePkPicViewHolder.rightVote = (TextView) view.findViewById(R.id.pic_right_vote);
				votePkPicViewHolder.rightPicDesc = (TextView) view.findViewById(R.id.pic_right_content);
				votePkPicViewHolder.rightPic = (ImageView) view.findViewById(R.id.pk_right_img);
				votePkPicViewHolder.pkImg = (TextView) view.findViewById(R.id.pk_img);
				votePkPicViewHolder.leftProgressWheel = (TextView) view.findViewById(R.id.left_progress_wheel);
				votePkPicViewHolder.rightProgressWheel = (TextView) view.findViewById(R.id.right_progress_wheel);
				votePkPicViewHolder.leftVotedRl = (RelativeLayout) view.findViewById(R.id.left_voted);
				votePkPicViewHolder.rightVotedRl = (RelativeLayout) view.findViewById(R.id.right_voted);
				votePkPicViewHolder.leftVoteNum = (TextView) view.findViewById(R.id.left_vote_num);
				votePkPicViewHolder.rightVotedNum = (TextView) view.findViewById(R.id.right_vote_num);
				votePkPicViewHolder.rightProgressBar = (ProgressBar) view.findViewById(R.id.right_progressbar);
				votePkPicViewHolder.leftProgressBar = (ProgressBar) view.findViewById(R.id.left_progressbar);
				votePkPicViewHolder.leftUnvoteLl = (LinearLayout) view.findViewById(R.id.left_unvote);
				votePkPicViewHolder.rightUnvoteLl = (LinearLayout) view.findViewById(R.id.right_unvote);
				votePkPicViewHolder.voteContent = (TextView) view.findViewById(R.id.vote_content);
				votePkPicViewHolder.pic = (ImageView) view.findViewById(R.id.pic);
				view.setTag(votePkPicViewHolder);
				break;
			case TYPE_BICKER:
				bickerViewHolder = new BickerViewHolder();
				view=mInflate.inflate(R.layout.card_bicker_item, null);
				findBaseView(bickerViewHolder, view);
				bickerViewHolder.mContent=(TextView) view.findViewById(R.id.content);
				bickerViewHolder.mVoteNumView=(TextView) view.findViewById(R.id.vote_num);				
				bickerViewHolder.bickerImage=(ImageView) view.findViewById(R.id.bicker_image);
				bickerViewHolder.bickerAudio=(ImageView) view.findViewById(R.id.bicker_audio_controller);
				view.setTag(bickerViewHolder);
				break;
			case TYPE_GUESS:
				guessViewHolder = new GuessViewHolder();
				view = mInflate.inflate(R.layout.guess_card_item, null);
				findBaseView(guessViewHolder, view);
				guessViewHolder.videoController = (ImageView) view.findViewById(R.id.video_controller_view);
				guessViewHolder.mSurfaceView = (VideoView) view.findViewById(R.id.video_view);
				guessViewHolder.progressView = (ProgressBar) view.findViewById(R.id.video_progress);
				guessViewHolder.frontCoverView = (ImageView) view.findViewById(R.id.front_cover);
				guessViewHolder.loadingProgress = (ProgressBar) view.findViewById(R.id.video_loading_progress);
				guessViewHolder.viewLayout = view.findViewById(R.id.video_layout);
				guessViewHolder.mQuestion = (TextView) view.findViewById(R.id.guess_question);
				guessViewHolder.mInputAnswer = (EditText) view.findViewById(R.id.send_content);
				guessViewHolder.mGuess = (TextView) view.findViewById(R.id.send);
				guessViewHolder.mAnsewerList = (TextView) view.findViewById(R.id.answer_list);
				guessViewHolder.mAnswer = (TextView) view.findViewById(R.id.answer_right);
				guessViewHolder.wordsLength = (TextView) view.findViewById(R.id.words_length);
				guessViewHolder.mSubmitLayout = (LinearLayout) view.findViewById(R.id.guess_submit_layout);
				guessViewHolder.mAnswerLayout = (RelativeLayout) view.findViewById(R.id.answer_right_layout);
				guessViewHolder.pauseOrPlay = (ImageView) view.findViewById(R.id.iv_pause_play);
				guessViewHolder.currentPlay = (TextView) view.findViewById(R.id.tv_current_progress);
				guessViewHolder.totalPlay = (TextView) view.findViewById(R.id.tv_total_progress);
				guessViewHolder.fullView = (ImageView) view.findViewById(R.id.iv_full_screen);
				guessViewHolder.bottomLayout = view.findViewById(R.id.ll_bottom_controller);
				view.setTag(guessViewHolder);
				break;
			case TYPE_BICKER_NOPIC:
				bickerNoPicViewHolder = new BickerNoPicViewHolder();
				view=mInflate.inflate(R.layout.card_bicker_item_nopic, null);
				findBaseView(bickerNoPicViewHolder, view);
				bickerNoPicViewHolder.mContent=(TextView) view.findViewById(R.id.content);
				bickerNoPicViewHolder.mVoteNumView=(TextView) view.findViewById(R.id.vote_num);
				bickerNoPicViewHolder.bickerAudio = (ImageView) view.findViewById(R.id.bicker_audio_controller);
				view.setTag(bickerNoPicViewHolder);
				break;
			default:
				textViewHolder = new TextViewHolder();
				view = mInflate.inflate(R.layout.adapter_card_item, null);
					findBaseView(textViewHolder, view);
				textViewHolder.mContent = (TextView) view.findViewById(R.id.content);
				textViewHolder.moreContent = (TextView) view.findViewById(R.id.more_content);
				view.setTag(textViewHolder);		
				break;
			}
		}else {
			// ListView only hands back a convertView created for the same view type, so the tag
			// holds the holder class that matches each cast.
			switch (type) {
			case TYPE_TEXT:
				textViewHolder = (TextViewHolder) view.getTag();
				break;
			case TYPE_PICTURE:
				pictureViewHoler = (PictureViewHolder) view.getTag();
				break;
			case TYPE_AUDIO:
				audioViewHoler = (AudioViewHoler) view.getTag();
				break;
			case TYPE_VIDEO:
				videoViewHolder = (VideoViewHolder) view.getTag();
				break;
			case TYPE_MIX_SINGLE_PIC:
				singlePicViewHolder = (SinglePicViewHolder) view.getTag();
				break;
			case TYPE_MIX_MULTI_PIC:
				multPiciViewHolder = (MultPiciViewHolder) view.getTag();
				break;
			case TYPE_GIF:
				gifViewHoder = (GifViewHoder) view.getTag();
				break;
			case TYPE_VOTE_TEXT:
				voteTextViewHolder = (VoteTextViewHolder) view.getTag();
				break;
			case TYPE_VOTE_MORE_PIC:
				voteMorePicViewHolder = (VoteMorePicViewHolder) view.getTag();
				break;
			case TYPE_VOTE_PK_PIC:
				votePkPicViewHolder = (VotePkPicViewHolder) view.getTag();
				break;
			case TYPE_BICKER:
				bickerViewHolder = (BickerViewHolder) view.getTag();
				break;
			case TYPE_GUESS:
				guessViewHolder = (GuessViewHolder) view.getTag();
				break;
			case TYPE_BICKER_NOPIC:
				bickerNoPicViewHolder = (BickerNoPicViewHolder) view.getTag();
				break;
			default:
				textViewHolder = (TextViewHolder) view.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_TEXT:
			// Null, empty or the literal text "null" hides the content view instead of showing it.
			if (info.getContent()!=null&&info.getContent().length()>0&&!info.getContent().equals("null")) {
				textViewHolder.mContent.setVisibility(View.VISIBLE);
				textViewHolder.mContent.setText(info.getContent());
			}else {
				textViewHolder.mContent.setVisibility(View.GONE);
			}
			holder=textViewHolder;
			setBaseContent(textViewHolder, info, position, view);
			// A TextView only knows its line count after layout, so the more/less check runs in a
			// Runnable posted to the view once it has been measured.
			textViewHolder.mContent.post(new Runnable() {
				@Override
				public void run() {
					setMoreContent(holder.mContent, holder.moreContent);
				}
			});
			break;
		case TYPE_PICTURE:
			if (info.getContent()!=null&&info.getContent().length()>0&&!info.getContent().equals("null")) {
				pictureViewHoler.mContent.setVisibility(View.VISIBLE);
				pictureViewHoler.mContent.setText(info.getContent());
			}else {
				pictureViewHoler.mContent.setVisibility(View.GONE);
			}
			setBaseContent(pictureViewHoler, info, position, view);
			// A single picture fills one column; two or more pictures use three columns.
			if (info.getPicInfos().size() == 1) {
				pictureViewHoler.gridView.setNumColumns(1);
			}else {
				pictureViewHoler.gridView.setNumColumns(3);
			}
			// A new GridViewAdapter is built on every bind because the grid view is reused across
			// cards.
			GridViewAdapter adapter = new GridViewAdapter(mContext, info.getPicInfos(), info);
			pictureViewHoler.gridView.setAdapter(adapter);
			final PictureViewHolder finalPictureViewHolder = pictureViewHoler;
			pictureViewHoler.mContent.post(new Runnable() {
				@Override
				public void run() {
					setMoreContent(finalPictureViewHolder.mContent, finalPictureViewHolder.moreContent);
				}
			});
			break;
		case TYPE_AUDIO:
			setBaseContent(audioViewHoler, info, position, view);
			// After a refresh a row can be bound with a new CardInfo object for the card that is
			// playing. Copying play sign and progress from mCurrentCardInfo, then pointing
			// mCurrentCardInfo at the new object, keeps the handler writing into the object the
			// list shows.
			if (mCurrentCardInfo!=null
					&&mCurrentCardInfo.getDomainInfo().getPlanetType()==4
					&&mCurrentCardInfo.getId().equals(info.getId())) {
				info.setPlaySign(mCurrentCardInfo.getPlaySign());
				info.maxProgress=mCurrentCardInfo.maxProgress;
				info.progress=mCurrentCardInfo.progress;
				info.currentPosition = mCurrentCardInfo.currentPosition;
				mCurrentCardInfo = info;
			}
			if (info.getContent()!=null&&info.getContent().length()>0&&!info.getContent().equals("null")) {
				audioViewHoler.mContent.setVisibility(View.VISIBLE);
				audioViewHoler.mContent.setText(info.getContent());
				dLog.e("voiceCardContent", info.getContent());
			}else {
				audioViewHoler.mContent.setVisibility(View.GONE);
			}
			// The stored duration is multiplied by 1000 before formatting, so 95 becomes 95000.
			audioViewHoler.mPlayDuration.setText(Utils.dealTime(info.getMediaInfo().getDuration()*1000));
			// Play sign 1 shows the playing icon, 0 the paused icon, and any other value
			// (PlayListener sets 2 while waiting for playStart) shows the spinner and makes the
			// button unclickable.
			if (info.getPlaySign() == 1) {
				audioViewHoler.mPlay.setImageResource(R.mipmap.voice_card_playing);
				audioViewHoler.mProgress.setVisibility(View.INVISIBLE);
				audioViewHoler.mPlay.setClickable(true);
			}else if (info.getPlaySign() == 0) {
				audioViewHoler.mPlay.setImageResource(R.mipmap.voice_card_pause1);
				audioViewHoler.mProgress.setVisibility(View.INVISIBLE);
				audioViewHoler.mPlay.setClickable(true);
			}else {
				audioViewHoler.mPlay.setImageResource(R.mipmap.voice_card_pause1);
				audioViewHoler.mProgress.setVisibility(View.VISIBLE);
				audioViewHoler.mPlay.setClickable(false);
			}
			audioViewHoler.mPlayTime.setText(Utils.dealTime(info.currentPosition));
			// The row bar is display only; its values are 500 ms units written by the handler, so
			// a 95000 ms clip has a max of 190.
			audioViewHoler.seekBar.setEnabled(false);
			audioViewHoler.seekBar.setMax(info.maxProgress);
			audioViewHoler.seekBar.setProgress(info.progress);
			// PlayListener switches or toggles playback; the position goes to onVoicePlayListener
			// so it knows which row was tapped.
			audioViewHoler.mPlay.setOnClickListener(new PlayListener(info, position));
			final AudioViewHoler finalAudioViewHolder = audioViewHoler;
			audioViewHoler.mContent.post(new Runnable() {
				@Override
				public void run() {
					setMoreContent(finalAudioViewHolder.mContent, finalAudioViewHolder.moreContent);
				}
			});
			break;
		case TYPE_VIDEO:
			setBaseContent(videoViewHolder, info, position, view);
			if (!TextUtils.isEmpty(info.getContent())&&!info.getContent().equals("null")) {
				videoViewHolder.mContent.setText(info.getContent());
				videoViewHolder.mContent.setVisibility(View.VISIBLE);
			}else {
				videoViewHolder.mContent.setVisibility(View.GONE);
			}
			// isLoading is set by handleClick when a video starts and cleared by
			// resetVideoCardInfo or stopAllMedia.
			if (info.isLoading) {
				videoViewHolder.loadingProgress.setVisibility(View.VISIBLE);
			}else {
				videoViewHolder.loadingProgress.setVisibility(View.GONE);
			}
			// While playing, the cover stays visible only while still loading, and the bottom
			// controls replace the big play button; otherwise the cover and big play button come
			// back and the bottom bar hides.
			if (info.getPlaySign() == 1) {
				videoViewHolder.frontCoverView.setVisibility(View.INVISIBLE);
				if (info.isLoading) {
					videoViewHolder.frontCoverView.setVisibility(View.VISIBLE);
				}else {
					videoViewHolder.frontCoverView.setVisibility(View.INVISIBLE);
				}
				videoViewHolder.bottomLayout.setVisibility(View.VISIBLE);
				videoViewHolder.progressView.setMax(info.maxProgress);
				videoViewHolder.progressView.setProgress(info.progress);
				videoViewHolder.videoController.setVisibility(View.GONE);
			}else {
				videoViewHolder.progressView.setMax(info.maxProgress);
				videoViewHolder.frontCoverView.setVisibility(View.VISIBLE);
				videoViewHolder.bottomLayout.setVisibility(View.GONE);
				videoViewHolder.videoController.setVisibility(View.VISIBLE);
			}
			videoViewHolder.totalPlay.setText(Utils.timeStamp2Date(info.getMediaInfo().getDuration()*1000, "HH:mm:ss"));
			int width = info.getMediaInfo().getWidth();
			int height = info.getMediaInfo().getHeight();
			// Portrait, square or unknown sizes get a screen-width square cover; the surface keeps
			// the screen width as height and scales its width, e.g. 720x1280 on a 1080 px screen
			// gives 607x1080. Landscape fits the width: 1280x720 gives 1080x607 for both cover and
			// surface.
			if (height >= width || height == 0 || width == 0) {
				FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) videoViewHolder.frontCoverView.getLayoutParams();
				FrameLayout.LayoutParams flp1 = (android.widget.FrameLayout.LayoutParams) videoViewHolder.mSurfaceView.getLayoutParams();
				if (height == 0 || width == 0||height == width) {
					flp1.height = SolralixSeoulApplication.screenWidth;
					flp1.width = SolralixSeoulApplication.screenWidth;
				}else {
					flp1.height = SolralixSeoulApplication.screenWidth;
					flp1.width = (int) (SolralixSeoulApplication.screenWidth*(((float)width)/height));
				}
				flp.width = SolralixSeoulApplication.screenWidth;
				flp.height = SolralixSeoulApplication.screenWidth;
				flp.gravity = Gravity.CENTER_HORIZONTAL;
				videoViewHolder.frontCoverView.setLayoutParams(flp);
				videoViewHolder.mSurfaceView.setLayoutParams(flp1);
			}else {
				int fwidth = SolralixSeoulApplication.screenWidth;
				int fheight = (int) (SolralixSeoulApplication.screenWidth*height/(float)width);
				FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) videoViewHolder.frontCoverView.getLayoutParams();
				flp.width = fwidth;
				flp.height = fheight;
				flp.gravity = Gravity.CENTER_HORIZONTAL;
				videoViewHolder.frontCoverView.setLayoutParams(flp);		

				videoViewHolder.mSurfaceView.setLayoutParams(flp);
			}
			// The cover thumbnail comes from the media info and sits above the VideoView until
			// playback hides it.
			Picasso.with(SolralixSeoulApplication.app).load(info.getMediaInfo().getVideoThumbsUrl()).into(videoViewHolder.frontCoverView);
			// The small pause/play icon and the big play button both end in handleClick; tapping
			// the video area only toggles the bottom control bar.
			videoViewHolder.pauseOrPlay.setOnClickListener(new VideoControllerListener(info, videoViewHolder));
			videoViewHolder.videoController.setOnClickListener(new VideoControllerListener(info, videoViewHolder));
			videoViewHolder.viewLayout.setOnClickListener(new BottomLayoutControlListener(videoViewHolder.bottomLayout));
			videoViewHolder.fullView.setOnClickListener(new ShowFullScreenListener(info, videoViewHolder));
			final VideoViewHolder finalVideoViewHolder = videoViewHolder;
			videoViewHolder.mContent.post(new Runnable() {
				@Override
				public void run() {
					setMoreContent(finalVideoViewHolder.mContent, finalVideoViewHolder.moreContent);
				}
			});
			break;
		case TYPE_MIX_SINGLE_PIC:
			setBaseContent(singlePicViewHolder, info, position, view);
			if (info.getContent()!=null&&info.getContent().length()>0&&!info.getContent().equals("null")) {
				singlePicViewHolder.mContent.setVisibility(View.VISIBLE);
				singlePicViewHolder.mContent.setText(info.getContent());
			}else {
				singlePicViewHolder.mContent.setVisibility(View.GONE);
			}
			// Thumbnail side is a quarter of the screen width after subtracting
			// Tool.dp2px(mContext, 26); on a 1080 px screen where that returns 78, the side is 250
			// px.
			int wide = (SolralixSeoulApplication.screenWidth -Tool.dp2px(mContext, 26))/4;
			// Only the first picture id is shown, and only when one or two ids exist.
			if (info.getMids().size() > 0 && info.getMids().size() <= 2) {
				String url = BitmapUtil.getPicUrl(String.valueOf(info.getMids().get(0)), wide, "png");
				Picasso.with(mContext).load(url).resize(wide, wide).centerCrop().placeholder(R.drawable.empty_img).into(singlePicViewHolder.icon);
			}
			// Tapping the row opens StubActivity hosting a WebFragment with the detail URL and the
			// card's picture ids.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent(mContext, StubActivity.class);
					bundle.putString(WebFragment.GOTOURL, info.getDetailUrl());
					bundle.putStringArrayList(WebFragment.ENTITY, info.getMids());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragment", WebFragment.class);
					mContext.startActivity(intent);
				}
			});
			final SinglePicViewHolder finalSinglePicViewHolder = singlePicViewHolder;
			singlePicViewHolder.mContent.post(new Runnable() {
				@Override
				public void run() {
					setMoreContent(finalSinglePicViewHolder.mContent, finalSinglePicViewHolder.moreContent);
				}
			});
			break;
		case TYPE_MIX_MULTI_PIC:
			setBaseContent(multPiciViewHolder, info, position, view);
			// Mode 2 swaps the normal header and card body for the top-card header, which reuses
			// content and description as main and second titles.
			if (fromType == 2) {
				multPiciViewHolder.cardHeader.setVisibility(View.GONE);
				multPiciViewHolder.topMixPicCardHeader.setVisibility(View.VISIBLE);
				multPiciViewHolder.mixPicCardLyout.setVisibility(View.GONE);
			}else {
				multPiciViewHolder.cardHeader.setVisibility(View.VISIBLE);
				multPiciViewHolder.topMixPicCardHeader.setVisibility(View.GONE);
				multPiciViewHolder.mixPicCardLyout.setVisibility(View.VISIBLE);
			}
			if (info.getContent()!=null&&info.getContent().length()>0&&!info.getContent().equals("null")) {
				multPiciViewHolder.mContent.setVisibility(View.VISIBLE);
				multPiciViewHolder.mContent.setText(info.getContent());
				multPiciViewHolder.topMixPicMainTitle.setText(info.getContent());
			}else {
				multPiciViewHolder.mContent.setVisibility(View.GONE);
			}
			// getDesc must not return null. Descriptions over 35 characters are cut to 35 and get
			// an ellipsis (40 characters show 35 plus "..."); blank ones hide both description
			// views.
			String desc = info.getDesc();
			if (desc.length() > 35) {
				desc = desc.substring(0, 35);
				multPiciViewHolder.mDesc.setText(desc + "...");
				multPiciViewHolder.topMixPicSecondTitle.setText(desc + "...");
				multPiciViewHolder.mDesc.setVisibility(View.VISIBLE);
				multPiciViewHolder.topMixPicSecondTitle.setVisibility(View.VISIBLE);
			}else if (TextUtils.isEmpty(desc.trim())) {
				multPiciViewHolder.mDesc.setVisibility(View.GONE);
				multPiciViewHolder.topMixPicSecondTitle.setVisibility(View.GONE);
			}else {
				multPiciViewHolder.mDesc.setVisibility(View.VISIBLE);
				multPiciViewHolder.topMixPicSecondTitle.setVisibility(View.VISIBLE);
				multPiciViewHolder.mDesc.setText(desc);
				multPiciViewHolder.topMixPicSecondTitle.setText(desc);
			}
			// Three square tiles share the screen width after subtracting Tool.dp2px(mContext,
			// 18); if that returns 54 on a 1080 px screen, each tile is 342 px.
			int scaleWide = (SolralixSeoulApplication.screenWidth - Tool.dp2px(mContext, 18))/3;
			LinearLayout.LayoutParams params1 =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.width = scaleWide;
			params1.height = scaleWide;
			params1.setMargins(10, 0, 0, 0);
			if (info.getMids().size() > 0) {
				// Earlier tiles are removed first because the strip is reused across cards.
				multPiciViewHolder.pics.removeAllViews();
				// Reads ids 0, 1 and 2 whenever any id exists, so this layout expects at least
				// three picture ids.
				for (int i = 0; i < 3; i++) {
					ImageView imageView = new ImageView(mContext);
					if (i == 1) {
						params1.setMargins(1, 0, 1, 0);
					}
					imageView.setLayoutParams(params1);
					String url = BitmapUtil.getPicUrl(String.valueOf(info.getMids().get(i)), scaleWide, "png");
					Picasso.with(mContext).load(url).resize(scaleWide, scaleWide).centerCrop().placeholder(R.drawable.empty_img).into(imageView);
					multPiciViewHolder.pics.addView(imageView);
				}
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent(mContext, StubActivity.class);
					bundle.putString(WebFragment.GOTOURL, info.getDetailUrl());
					bundle.putStringArrayList(WebFragment.ENTITY, info.getMids());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragment", WebFragment.class);
					mContext.startActivity(intent);
				}
			});
			final MultPiciViewHolder finalMultPiciViewHolder = multPiciViewHolder;
			multPiciViewHolder.mContent.post(new Runnable() {
				@Override
				public void run() {
					setMoreContent(finalMultPiciViewHolder.mContent, finalMultPiciViewHolder.moreContent);
				}
			});
			break;
		case TYPE_GIF:
			setBaseContent(gifViewHoder, info, position, view);
			// Same restoration as the audio branch, for the active GIF card (planet type 7).
			if (mCurrentCardInfo!=null
					&&mCurrentCardInfo.getDomainInfo().getPlanetType()==7
					&&mCurrentCardInfo.getId().equals(info.getId())) {
				info.setPlaySign(mCurrentCardInfo.getPlaySign());
				info.maxProgress=mCurrentCardInfo.maxProgress;
				info.progress=mCurrentCardInfo.progress;
				info.currentPosition = mCurrentCardInfo.currentPosition;
				mCurrentCardInfo = info;
			}
			if (info.getTitle()!=null&&info.getTitle().length()>0&&!info.getTitle().equals("null")) {
				gifViewHoder.mContent.setVisibility(View.VISIBLE);
				gifViewHoder.mContent.setText(info.getTitle());
			}else {
				gifViewHoder.mContent.setVisibility(View.GONE);
			}
			// Sign 1 shows the GIF view and keeps the still thumbnail only when the extension is
			// not gif; 0 shows the thumbnail and hides the GIF; any other value shows the spinner
			// and disables taps on the frame.
			if (info.getPlaySign() == 1) {
				gifViewHoder.mProgress.setVisibility(View.INVISIBLE);
				if("gif".equalsIgnoreCase(info.getGifCardInfo().getExt())){
					gifViewHoder.gifCardThumb.setVisibility(View.GONE);
				}else{
					gifViewHoder.gifCardThumb.setVisibility(View.VISIBLE);
				}
				gifViewHoder.gifFrame.setEnabled(true);
				gifViewHoder.gifImageView.setVisibility(View.VISIBLE);
			}else if (info.getPlaySign() == 0) {
				gifViewHoder.mProgress.setVisibility(View.INVISIBLE);
				gifViewHoder.gifCardThumb.setVisibility(View.VISIBLE);
				gifViewHoder.gifFrame.setEnabled(true);
				gifViewHoder.gifImageView.setVisibility(View.INVISIBLE);
			}else {
				gifViewHoder.mProgress.setVisibility(View.VISIBLE);
				gifViewHoder.gifCardThumb.setVisibility(View.VISIBLE);
				gifViewHoder.gifImageView.setVisibility(View.INVISIBLE);
				gifViewHoder.gifFrame.setEnabled(false);
			}
			int gifWidth = info.getGifCardInfo().getWidth();
			int gifHeight = info.getGifCardInfo().getHeight();
			int screenWidth = SolralixSeoulApplication.screenWidth;
			// Same sizing as video: portrait, square or unknown sizes give a screen-width square,
			// landscape keeps its ratio, e.g. 400x300 on 1080 px gives 1080x810.
			if (gifHeight >= gifWidth || gifHeight == 0 || gifWidth == 0) {
				FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) gifViewHoder.gifFrame.getLayoutParams();
				flp.width = screenWidth;
				flp.height = screenWidth;
				gifViewHoder.gifFrame.setLayoutParams(flp);
			}else {
				int fwidth = screenWidth;
				int fheight = (int) (screenWidth*gifHeight/(float)gifWidth);
				FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) gifViewHoder.gifFrame.getLayoutParams();
				flp.width = fwidth;
				flp.height = fheight;
				gifViewHoder.gifFrame.setLayoutParams(flp);
			}
			// The still thumbnail is built from the GIF card's picture id at screen width.
			String gifImg = BitmapUtil.getPicUrl(String.valueOf(info.getGifCardInfo().getPid()), SolralixSeoulApplication.screenWidth, "png");
			Picasso.with(SolralixSeoulApplication.app).load(gifImg).placeholder(R.drawable.default_gray_bg_shap).into(gifViewHoder.gifCardThumb);
			gifViewHoder.seekBar.setEnabled(false);
			gifViewHoder.seekBar.setMax(info.maxProgress);
			gifViewHoder.seekBar.setProgress(info.progress);
			// The frame tap goes to gifPlayLitener, which loads the animation into this row's
			// GifImageView and plays the card's sound.
			gifViewHoder.gifFrame.setOnClickListener(new gifPlayLitener(info, gifViewHoder.gifImageView,gifViewHoder.seekBar));
			final GifViewHoder finalGifViewHolder = gifViewHoder;
			gifViewHoder.mContent.post(new Runnable() {
				@Override
				public void run() {
					setMoreContent(finalGifViewHolder.mContent, finalGifViewHolder.moreContent);
				}
			});
			break;
		case TYPE_VOTE_TEXT:
			setBaseContent(voteTextViewHolder, info, position, view);
			// A vote picture with id 0 is hidden; otherwise loadPic sizes and loads it.
			PictureInfo pictureInfo = info.getVotePic();
			if (TextUtils.isEmpty(String.valueOf(pictureInfo.getMid())) || pictureInfo.getMid() == 0) {
				voteTextViewHolder.voteImg.setVisibility(View.GONE);
			}else {
				loadPic(pictureInfo, voteTextViewHolder.voteImg);
				voteTextViewHolder.voteImg.setVisibility(View.VISIBLE);
			}
			voteTextViewHolder.voteContent.setText(info.getContent());
			// Option rows are rebuilt from scratch on every bind.
			voteTextViewHolder.voteChoiceLayout.removeAllViews();
			final ArrayList<VoteContent> TextvoteContents = info.getVoteList();
			int colorIndex = 0;
			// After voting each option shows a bar whose width is its share of the screen: 35% on
			// 1080 px animates from 0 to 378 px. The user's own option is black on green; the
			// others are grey and take the next Color entry, with colorIndex advancing only for
			// them.
			if (info.isHasVote()) {
				voteTextViewHolder.line.setVisibility(View.GONE);
				for (int i = 0; i < TextvoteContents.size(); i++) {
					VoteContent voteContent = TextvoteContents.get(i);
					RelativeLayout view1 = (RelativeLayout) mInflate.inflate(R.layout.view_vote_text_item, null);
					TextView voteText = (TextView) view1.findViewById(R.id.vote_text);
					RelativeLayout voteLayout = (RelativeLayout) view1.findViewById(R.id.main_view);
					voteLayout.setBackgroundColor(SolralixSeoulApplication.resources.getColor(R.color.vote_text_bg));
					TextView voteTxtBg = (TextView) view1.findViewById(R.id.vote_text_bg);
					voteTxtBg.setBackgroundColor(SolralixSeoulApplication.resources.getColor(R.color.vote_text_bg));
					TextView line = (TextView) view1.findViewById(R.id.line);
					line.setBackgroundColor(SolralixSeoulApplication.resources.getColor(R.color.white));
					TextView voteDegree = (TextView) view1.findViewById(R.id.vote_degree);
					TextView voteGradient = (TextView) view1.findViewById(R.id.gradient_view);
					double percents = 0;
					if (voteContent.isHasVote()) {
						voteText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
						voteDegree.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
						percents = SolralixSeoulApplication.screenWidth * ((float)voteContent.getPercent()*1/100);
						voteGradient.setBackgroundColor(SolralixSeoulApplication.resources.getColor(R.color.voted_green));
						AnimationUtils.performAnimate(voteGradient, 0, (int)percents);
					}else {
						voteText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
						voteDegree.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));						
						int color = Color.getName(colorIndex);
						voteGradient.setBackgroundColor(SolralixSeoulApplication.resources.getColor(color));
						colorIndex++;
						percents = SolralixSeoulApplication.screenWidth * ((float)voteContent.getPercent()*1/100);
						AnimationUtils.performAnimate(voteGradient, 0, (int)percents);
					}
					voteText.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.vote_choice_text), voteContent.getContent(),voteContent.getVoteCount()));
					String percent = String.valueOf(voteContent.getPercent()) +"%";
					voteDegree.setText(percent);
					voteTextViewHolder.voteChoiceLayout.addView(view1);
				}
			}else {
				voteTextViewHolder.line.setVisibility(View.VISIBLE);
				// Before voting, options are plain white rows with a grey divider that accept
				// taps.
				for (int i = 0; i < TextvoteContents.size(); i++) {
					final VoteContent voteContent = TextvoteContents.get(i);
					final RelativeLayout view1 = (RelativeLayout) mInflate.inflate(R.layout.view_vote_text_item, null); 
					RelativeLayout voteLayout = (RelativeLayout) view1.findViewById(R.id.main_view);
					TextView voteText = (TextView) view1.findViewById(R.id.vote_text);
					TextView voteTxtBg = (TextView) view1.findViewById(R.id.vote_text_bg);
					voteLayout.setBackgroundColor(SolralixSeoulApplication.resources.getColor(R.color.white));
					voteTxtBg.setBackgroundColor(SolralixSeoulApplication.resources.getColor(R.color.white));
					TextView line = (TextView) view1.findViewById(R.id.line);
					line.setBackgroundColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray_driver_line_thick));
					voteText.setText(voteContent.getContent());
					final VoteTextViewHolder finalVoteTextViewHolder = voteTextViewHolder;
					view1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View clickView) {
							// The clicked option is found at tap time from the row's index among
							// voteChoiceLayout's children, which matches its index in the vote
							// list because rows are added in list order.
							LoginHelper.login((Activity) mContext, new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Setting hasVote before the request turns further taps on
									// this card into no-ops.
									if (!info.isHasVote()) {
										info.setHasVote(true);
										int position = finalVoteTextViewHolder.voteChoiceLayout.indexOfChild(clickView);
										TextvoteContents.get(position).setHasVote(true);
										requestVoteState(info, TextvoteContents.get(position));
									}
								}
							});

						}
					});
					voteTextViewHolder.voteChoiceLayout.addView(view1);
				}
			}
			break;
		case TYPE_VOTE_MORE_PIC:
			PictureInfo pictureInfo1 = info.getVotePic();
			if (TextUtils.isEmpty(String.valueOf(pictureInfo1.getMid())) || pictureInfo1.getMid() == 0) {
				voteMorePicViewHolder.voteImg.setVisibility(View.GONE);
			}else {
				loadPic(pictureInfo1, voteMorePicViewHolder.voteImg);
				voteMorePicViewHolder.voteImg.setVisibility(View.VISIBLE);
			}
			voteMorePicViewHolder.voteContent.setText(info.getContent());
			setBaseContent(voteMorePicViewHolder, info, position, view);
			// The horizontal list uses a one-row StaggeredGridLayoutManager and a new
			// VoteRecyclerAdapter on every bind.
			VoteRecyclerAdapter recyclerAdapter = new VoteRecyclerAdapter(mContext,info);
			voteMorePicViewHolder.horizontalListView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
			voteMorePicViewHolder.horizontalListView.setAdapter(recyclerAdapter);
			break;
		case TYPE_VOTE_PK_PIC:
			// Clearing here drops pictures queued by an earlier PK row's image tap.
			picFile.clear();
			setBaseContent(votePkPicViewHolder, info, position, view);
			final ArrayList<VoteContent> pkVoteContents = info.getVoteList();
			// getItemViewType only gives this type when the vote list has exactly two entries, so
			// indexes 0 and 1 exist.
			final VoteContent leftPicInfo = pkVoteContents.get(0);
			final VoteContent rightPicInfo = pkVoteContents.get(1);
			// After voting, both sides show percent, bar and vote count; the side the user chose
			// gets black count text and the other grey.
			if (info.isHasVote()) {
				votePkPicViewHolder.pkImg.setVisibility(View.GONE);
				votePkPicViewHolder.leftProgressWheel.setVisibility(View.VISIBLE);
				votePkPicViewHolder.rightProgressWheel.setVisibility(View.VISIBLE);
				votePkPicViewHolder.leftProgressWheel.setText(leftPicInfo.getPercent() + "%");
				votePkPicViewHolder.rightProgressWheel.setText(rightPicInfo.getPercent() + "%");
				votePkPicViewHolder.leftUnvoteLl.setVisibility(View.GONE);
				votePkPicViewHolder.leftVotedRl.setVisibility(View.VISIBLE);
				votePkPicViewHolder.rightUnvoteLl.setVisibility(View.GONE);
				votePkPicViewHolder.rightVotedRl.setVisibility(View.VISIBLE);
				if (leftPicInfo.isHasVote()) {
					votePkPicViewHolder.leftVoteNum.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
					votePkPicViewHolder.rightVotedNum.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
				}
				if (rightPicInfo.isHasVote()) {
					votePkPicViewHolder.rightVotedNum.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
					votePkPicViewHolder.leftVoteNum.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
				}
				votePkPicViewHolder.leftProgressBar.setProgress(leftPicInfo.getPercent());
				votePkPicViewHolder.rightProgressBar.setProgress(rightPicInfo.getPercent());
				votePkPicViewHolder.leftVoteNum.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.vote), leftPicInfo.getVoteCount()));
				votePkPicViewHolder.rightVotedNum.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.vote), rightPicInfo.getVoteCount()));
			}else {
				votePkPicViewHolder.pkImg.setVisibility(View.VISIBLE);
				votePkPicViewHolder.leftProgressWheel.setVisibility(View.GONE);
				votePkPicViewHolder.rightProgressWheel.setVisibility(View.GONE);
				votePkPicViewHolder.leftUnvoteLl.setVisibility(View.VISIBLE);
				votePkPicViewHolder.leftVotedRl.setVisibility(View.GONE);
				votePkPicViewHolder.rightUnvoteLl.setVisibility(View.VISIBLE);
				votePkPicViewHolder.rightVotedRl.setVisibility(View.GONE);
			}
			// Each PK image is half of the screen width after subtracting Tool.dp2px(mContext,
			// 20), e.g. (1080 - 60) / 2 = 510 px square.
			int imgWide = (SolralixSeoulApplication.screenWidth - Tool.dp2px(mContext, 20))/2;
			int picLeftMid = leftPicInfo.getPictureInfo().getMid();
			int picRighttMid = rightPicInfo.getPictureInfo().getMid();
			votePkPicViewHolder.leftPic.getLayoutParams().height = imgWide;
			votePkPicViewHolder.leftPic.getLayoutParams().width = imgWide;
			votePkPicViewHolder.rightPic.getLayoutParams().height = imgWide;
			votePkPicViewHolder.rightPic.getLayoutParams().width = imgWide;
			String picLefturl = BitmapUtil.getPicUrl(String.valueOf(picLeftMid), imgWide, "png");
			String picRightturl = BitmapUtil.getPicUrl(String.valueOf(picRighttMid), imgWide, "png");
			Picasso.with(mContext).load(picLefturl).placeholder(R.drawable.empty_img).into(votePkPicViewHolder.leftPic);
			Picasso.with(mContext).load(picRightturl).placeholder(R.drawable.empty_img).into(votePkPicViewHolder.rightPic);
			if (TextUtils.isEmpty(String.valueOf(info.getVotePic().getMid())) || info.getVotePic().getMid() == 0) {
				votePkPicViewHolder.pic.setVisibility(View.GONE);
			}else {
				loadPic(info.getVotePic(), votePkPicViewHolder.pic);
				votePkPicViewHolder.pic.setVisibility(View.VISIBLE);
			}
			votePkPicViewHolder.lefttPicDesc.setText(leftPicInfo.getContent());
			votePkPicViewHolder.rightPicDesc.setText(rightPicInfo.getContent());
			votePkPicViewHolder.voteContent.setText(info.getContent());
			// Each side's tap marks the card voted and sends that side's option id through
			// requestVoteState.
			votePkPicViewHolder.leftVote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginHelper.login((Activity) mContext, new OnClickListener() {
						@Override
						public void onClick(View v) {
							info.setHasVote(true);
							requestVoteState(info, leftPicInfo);
						}
					});

				}
			});
			votePkPicViewHolder.rightVote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginHelper.login((Activity) mContext, new OnClickListener() {
						@Override
						public void onClick(View v) {
							info.setHasVote(true);
							requestVoteState(info, rightPicInfo);
						}
					});
				}
			});
			// Both pictures are queued in left, right order; current_index 0 or 1 picks which one
			// the browser opens on.
			votePkPicViewHolder.leftPic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					picFile.add(leftPicInfo.getPictureInfo());
					picFile.add(rightPicInfo.getPictureInfo());
					Intent intent = new Intent(mContext, PictureBrowseActivity.class);
					intent.putExtra("url_datas", picFile);
					intent.putExtra("current_index", 0);
					intent.putExtra("type", "only_show_photo");
					intent.putExtra("entity", info);
					mContext.startActivity(intent);
				}
			});
			votePkPicViewHolder.rightPic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					picFile.add(leftPicInfo.getPictureInfo());
					picFile.add(rightPicInfo.getPictureInfo());
					Intent intent = new Intent(mContext, PictureBrowseActivity.class);
					intent.putExtra("url_datas", picFile);
					intent.putExtra("current_index", 1);
					intent.putExtra("type", "only_show_photo");
					intent.putExtra("entity", info);
					mContext.startActivity(intent);
				}
			});
			break;
		case TYPE_BICKER:
			setBaseContent(bickerViewHolder, info, position, view);
			if (info.getTitle()!=null&&info.getTitle().length()>0&&!info.getTitle().equals("null")) {
				bickerViewHolder.mContent.setVisibility(View.VISIBLE);
				bickerViewHolder.mContent.setText(info.getTitle());
			}else {
				bickerViewHolder.mContent.setVisibility(View.GONE);
			}
			BickerInfo bickerInfo = info.getBickerInfo();
			// The image spans the screen at a 5:3 ratio, e.g. 1080x648.
			int imageViewWidth = SolralixSeoulApplication.screenWidth; 
			bickerViewHolder.bickerImage.getLayoutParams().width=imageViewWidth;
			bickerViewHolder.bickerImage.getLayoutParams().height=imageViewWidth*3/5;
			if (bickerInfo!=null) {
				// Total votes add both sides' direct and land counts, e.g. 3 + 2 + 4 + 1 = 10.
				int opposeCount=bickerInfo.getOpposeCount()+bickerInfo.getOpposeLandCount();
				int postiveCount=bickerInfo.getPostiveCount()+bickerInfo.getPostiveLandCount();
				int voteCount=opposeCount+postiveCount;

				bickerViewHolder.mVoteNumView.setText(String.valueOf(voteCount));

				String picUrl=BitmapUtil.getPicUrl(""+bickerInfo.getBickerMid(), imageViewWidth, "jpg");
				Picasso.with(SolralixSeoulApplication.app).load(picUrl).into(bickerViewHolder.bickerImage);

				// Audio id 0 means no audio: the button is hidden and its listener cleared so a
				// recycled row cannot play the previous card's audio.
				if (bickerInfo.getAudioId()!=0) {
					bickerViewHolder.bickerAudio.setVisibility(View.VISIBLE);
					bickerViewHolder.bickerAudio.setOnClickListener(new PlayListener(info, position));
					if (info.getPlaySign() == 1) {
						bickerViewHolder.bickerAudio.setImageResource(R.drawable.bicker_audio_play_pic);
					}else {
						bickerViewHolder.bickerAudio.setImageResource(R.drawable.bicker_audio_stop_pic);
					}	
				}else {
					bickerViewHolder.bickerAudio.setVisibility(View.GONE);
					bickerViewHolder.bickerAudio.setOnClickListener(null);
				}	
			}else {
				bickerViewHolder.bickerAudio.setOnClickListener(null);
			}	
			// Tapping the row opens BickerDetailActivity with the card as bicker_entity.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BickerDetailActivity.class);
					intent.putExtra("bicker_entity", info);
					mContext.startActivity(intent);
				}
			});
			break;
		case TYPE_GUESS:
			setBaseContent(guessViewHolder, info, position, view);
			// Loading, play and cover handling are the same as in the video branch.
			if (info.isLoading) {
				guessViewHolder.loadingProgress.setVisibility(View.VISIBLE);
			}else {
				guessViewHolder.loadingProgress.setVisibility(View.GONE);
			}
			if (info.getPlaySign() == 1) {
				guessViewHolder.frontCoverView.setVisibility(View.INVISIBLE);
				if (info.isLoading) {
					guessViewHolder.frontCoverView.setVisibility(View.VISIBLE);
				}else {
					guessViewHolder.frontCoverView.setVisibility(View.INVISIBLE);
				}
				guessViewHolder.bottomLayout.setVisibility(View.VISIBLE);
				guessViewHolder.progressView.setMax(info.maxProgress);
				guessViewHolder.progressView.setProgress(info.progress);
				guessViewHolder.videoController.setVisibility(View.GONE);
			}else {
				guessViewHolder.progressView.setMax(info.maxProgress);
				guessViewHolder.frontCoverView.setVisibility(View.VISIBLE);
				guessViewHolder.bottomLayout.setVisibility(View.GONE);
				guessViewHolder.videoController.setVisibility(View.VISIBLE);
			}
			guessViewHolder.totalPlay.setText(Utils.timeStamp2Date(info.getMediaInfo().getDuration()*1000, "HH:mm:ss"));
			int guessWidth = info.getMediaInfo().getWidth();
			int guessHeight = info.getMediaInfo().getHeight();
			// Unlike video, an exactly square guess video goes to the landscape branch, which also
			// gives a screen-width square; cover and surface share one params object here.
			if (guessHeight > guessWidth || guessHeight == 0 || guessWidth == 0) {
				FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) guessViewHolder.frontCoverView.getLayoutParams();
				if (guessHeight == 0 || guessWidth == 0||guessHeight == guessWidth) {
					flp.width = SolralixSeoulApplication.screenWidth;
					flp.height = SolralixSeoulApplication.screenWidth;
				}else {
					flp.height = SolralixSeoulApplication.screenWidth;
					flp.width = (int) (SolralixSeoulApplication.screenWidth*(((float)guessWidth)/guessHeight));
				}
				flp.gravity = Gravity.CENTER_HORIZONTAL;
				guessViewHolder.frontCoverView.setLayoutParams(flp);
				guessViewHolder.mSurfaceView.setLayoutParams(flp);
			}else {
				int fwidth = SolralixSeoulApplication.screenWidth;
				int fheight = (int) (SolralixSeoulApplication.screenWidth*guessHeight/(float)guessWidth);
				FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) guessViewHolder.frontCoverView.getLayoutParams();
				flp.width = fwidth;
				flp.height = fheight;
				flp.gravity = Gravity.CENTER_HORIZONTAL;
				guessViewHolder.frontCoverView.setLayoutParams(flp);		
				guessViewHolder.mSurfaceView.setLayoutParams(flp);
			}

			Picasso.with(SolralixSeoulApplication.app).load(info.getMediaInfo().getVideoThumbsUrl()).into(guessViewHolder.frontCoverView);
			guessViewHolder.pauseOrPlay.setOnClickListener(new VideoControllerListener(info, guessViewHolder));
			guessViewHolder.videoController.setOnClickListener(new VideoControllerListener(info, guessViewHolder));
			guessViewHolder.mSurfaceView.setOnClickListener(new BottomLayoutControlListener(guessViewHolder.bottomLayout));
			guessViewHolder.fullView.setOnClickListener(new ShowFullScreenListener(info, guessViewHolder));
			final GuessInfo guessInfo = info.getGuessInfo();
			guessViewHolder.mQuestion.setText(guessInfo.getGuessQuestion());
			// seeAnswerValue 1 keeps the answer hidden and shows the input box; any other value
			// reveals the stored answer and hides the input.
			if (guessInfo.getSeeAnswerValue() != 1) {
				guessViewHolder.mAnswer.setVisibility(View.VISIBLE);
				guessViewHolder.mAnswer.setText("正确答案： " + guessInfo.getGuessAnswer());
				guessViewHolder.mSubmitLayout.setVisibility(View.GONE);
				guessViewHolder.mAnswerLayout.setVisibility(View.VISIBLE);
			}else {
				guessViewHolder.mAnswer.setVisibility(View.GONE);
				guessViewHolder.mSubmitLayout.setVisibility(View.VISIBLE);
				guessViewHolder.mAnswerLayout.setVisibility(View.GONE);
			}
			guessViewHolder.wordsLength.setText(guessInfo.getAnswerLength() + "个字");
			// submitClickListener reads the typed answer at tap time and sends it through
			// submitMyAnswer.
			guessViewHolder.mGuess.setOnClickListener(new submitClickListener(info, guessViewHolder));
			guessViewHolder.mAnsewerList.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginHelper.login((Activity) mContext, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, StubActivity.class);
							Bundle bundle = new Bundle();
							intent.putExtra("bundle", bundle);
							// The card id is parsed as an int for the answer list screen, so a
							// non-numeric id throws NumberFormatException.
							bundle.putInt("house_id_key", Integer.parseInt(info.getId()));
							intent.putExtra("fragment", GuessCardAnswerListFragment.class);
							mContext.startActivity(intent);
						}
					});					
				}
			});
			break;
		case TYPE_BICKER_NOPIC:
			setBaseContent(bickerNoPicViewHolder, info, position, view);
			if (info.getTitle()!=null&&info.getTitle().length()>0&&!info.getTitle().equals("null")) {
				bickerNoPicViewHolder.mContent.setVisibility(View.VISIBLE);
				bickerNoPicViewHolder.mContent.setText(info.getTitle());
			}else {
				bickerNoPicViewHolder.mContent.setVisibility(View.GONE);
			}
			BickerInfo bickerNoPicInfo = info.getBickerInfo();
			if (bickerNoPicInfo!=null) {
				int opposeCount=bickerNoPicInfo.getOpposeCount()+bickerNoPicInfo.getOpposeLandCount();
				int postiveCount=bickerNoPicInfo.getPostiveCount()+bickerNoPicInfo.getPostiveLandCount();
				int voteCount=opposeCount+postiveCount;

				bickerNoPicViewHolder.mVoteNumView.setText(String.valueOf(voteCount));
				if (bickerNoPicInfo.getAudioId()!=0) {
					bickerNoPicViewHolder.bickerAudio.setVisibility(View.VISIBLE);
					bickerNoPicViewHolder.bickerAudio.setOnClickListener(new PlayListener(info, position));
					if (info.getPlaySign() == 1) {
						bickerNoPicViewHolder.bickerAudio.setImageResource(R.drawable.bicker_audio_play);
					}else {
						bickerNoPicViewHolder.bickerAudio.setImageResource(R.drawable.bicker_audio_stop);
					}	
				}else {
					bickerNoPicViewHolder.bickerAudio.setOnClickListener(null);
					bickerNoPicViewHolder.bickerAudio.setVisibility(View.GONE);
				}	
			}else {
				bickerNoPicViewHolder.bickerAudio.setOnClickListener(null);
			}	
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BickerDetailActivity.class);
					intent.putExtra("bicker_entity", info);
					mContext.startActivity(intent);
				}
			});
			break;
		default:
			// Unknown types reuse the text holder and show fixed placeholder texts for content and
			// domain name.
			setBaseContent(textViewHolder, info, position, view);
			textViewHolder.mContent.setText("此版本无法显示该内容!");
			textViewHolder.topDomainName.setText("来自未知星球");
			break;
		}
		return view;
	}
	/**
	 * Sends the chosen option and refreshes the card's vote list from the reply; callers set
	 * hasVote before calling.
	 */
	private void requestVoteState(final CardInfo info,final VoteContent voteContent) {
		// Without a network only a toast is shown and no request is made.
		if (!NetUtil.getInstance(mContext).checkNetwork()) {
			Toast.makeText(mContext, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}else {
			HashMap<String, String> params = new HashMap<>();
			params.put("uid", SolralixSeoulApplication.userInfo.getUid());
			params.put("token", SolralixSeoulApplication.userInfo.getToken());
			params.put("homelandId", String.valueOf(info.getDomainInfo().getId()));
			params.put("houseId", info.getId());
			params.put("voteOptionId", voteContent.getId());
			String url = HttpUtil.buildURL(params, Constants.VOTE_STATE_REQUEST);
			new AQuery(mContext).ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
				@Override
				public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
					super.callback(url, object, status);
					// On status 200 the data object is parsed into a throwaway CardInfo just to
					// take its vote list with updated counts and percents; the list is then
					// redrawn so the voted layout appears.
					if (object != null && object.getStatus() == 200) {
						info.setHasVote(true);
						JSONObject object1 = object.getAvailableJsonObject().optJSONObject("data");
						CardInfo cardInfo = new CardInfo();
						cardInfo.fillThis(object1);
						info.setVoteList(cardInfo.getVoteList());
						notifyDataSetChanged();
					}
				}
			}, new BaseJsonRequest() {
				@Override
				public void parse(JSONObject json) {
					parseBaseConstructure(json);
				}
			});
		}
	}
	/**
	 * Every row layout must contain the ids that setBaseContent uses without a branch, such as
	 * share_layout, like, message, post_time and white_line, or binding throws
	 * NullPointerException.
	 */
	private void findBaseView(BaseViewHolder viewHolder,View view){
		viewHolder.userHeadface=(ImageView)view.findViewById(R.id.user_img);
		viewHolder.userName=(TextView)view.findViewById(R.id.user_name);
		viewHolder.sedTime=(TextView)view.findViewById(R.id.post_time);
		viewHolder.headViewLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
		viewHolder.attentionCount=(TextView)view.findViewById(R.id.attention_count);
		viewHolder.like=(ImageView)view.findViewById(R.id.like);
		viewHolder.likeCount=(TextView)view.findViewById(R.id.like_count);
		viewHolder.share=(ImageView)view.findViewById(R.id.share);
		viewHolder.cardMg = (ImageView) view.findViewById(R.id.tiezi_manage);
		viewHolder.landlordLabe2=(TextView)view.findViewById(R.id.landlord_label_small);
		viewHolder.message = (TextView) view.findViewById(R.id.message);
		viewHolder.top = (TextView)view.findViewById(R.id.top);
		viewHolder.floorNumber = (TextView) view.findViewById(R.id.floor_number);
		viewHolder.cardHeader = (LinearLayout) view.findViewById(R.id.common_card_header);
		viewHolder.cardFooter = (RelativeLayout) view.findViewById(R.id.common_card_footer);
		viewHolder.topCardFooter = (RelativeLayout) view.findViewById(R.id.top_card_footer);
		viewHolder.topLikeImg =(ImageView) view.findViewById(R.id.top_like);
		viewHolder.topCardManage = (ImageView) view.findViewById(R.id.top_card_manage);
		viewHolder.topCardLikeCount = (TextView) view.findViewById(R.id.top_like_count);
		viewHolder.topDomainName = (TextView) view.findViewById(R.id.top_domain_name);
		viewHolder.whiteLine = (TextView) view.findViewById(R.id.white_line);
		viewHolder.shareView = view.findViewById(R.id.share_layout);
		viewHolder.topShare = view.findViewById(R.id.top_share);
	}
	/**
	 * Binds the author or domain header, counts, pinned label and footer events for every card
	 * type, choosing the layout mode from fromType.
	 */
	public void setBaseContent(BaseViewHolder baseViewHolder,CardInfo info,int position,View drawView){
		// android.graphics.Color is written out because the nested Color enum hides that name
		// inside this class.
		baseViewHolder.shareView.setBackgroundColor(android.graphics.Color.WHITE);
		// The landlord label marks cards posted by the logged-in user; modes 1 and 4 hide it again
		// below.
		if (SolralixSeoulApplication.userInfo.getUid().equals(info.getUserInfo().getUid())) {
			baseViewHolder.landlordLabe2.setVisibility(View.VISIBLE);
		}else{
			baseViewHolder.landlordLabe2.setVisibility(View.GONE);
		}
		// A liked card only updates the icon in whichever footer is visible; an unliked card
		// resets both icons.
		if(info.isHasLaud()){
			if (baseViewHolder.cardFooter.getVisibility() == View.VISIBLE) {
				baseViewHolder.like.setImageResource(R.mipmap.good_on);
			}else {
				baseViewHolder.topLikeImg.setImageResource(R.mipmap.good_on);
			}
		}else{
			baseViewHolder.like.setImageResource(R.mipmap.good_off);
			baseViewHolder.topLikeImg.setImageResource(R.mipmap.good_off);
		}
		baseViewHolder.message.setText(String.valueOf(info.getCommentCount()));
		baseViewHolder.attentionCount.setText(String.valueOf(info.getViewCount()));
		// Modes 1 and 4 show the domain name and post count with no avatar or time. Only an inside
		// user in mode 1 gets the management dropdown and forwards with fromType; everyone else
		// gets an arrow and forwards as mode 1.
		if (fromType == 1 || fromType == 4) {
			if (SolralixSeoulApplication.userInfo.getInSideUser() == 1 && fromType == 1) {
				baseViewHolder.cardMg.setImageDrawable(SolralixSeoulApplication.resources.getDrawable(R.mipmap.pull_down1));
				setCardInfoManagerEvent(baseViewHolder.cardMg, info,position,markFromType);
				setForwardCardActivityEvent(baseViewHolder.headViewLayout, baseViewHolder.userHeadface,info,fromType);
			}else {
				baseViewHolder.cardMg.setImageDrawable(SolralixSeoulApplication.resources.getDrawable(R.mipmap.arror_right));
				setForwardCardActivityEvent(baseViewHolder.headViewLayout, baseViewHolder.userHeadface,info,1);
			}
			baseViewHolder.landlordLabe2.setVisibility(View.GONE);
			baseViewHolder.userName.setText(info.getDomainInfo().getName());
			baseViewHolder.userName.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
			baseViewHolder.sedTime.setVisibility(View.GONE);
			baseViewHolder.userHeadface.setVisibility(View.GONE);
			baseViewHolder.floorNumber.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.planet_content_num), info.getDomainInfo().getHouseCount()));
		}else if (fromType == 2) {
			if (SolralixSeoulApplication.userInfo.getInSideUser() == 1) {
				baseViewHolder.topCardManage.setVisibility(View.VISIBLE);
			}else {
				baseViewHolder.topCardManage.setVisibility(View.GONE);
			}
			baseViewHolder.cardFooter.setVisibility(View.GONE);
			baseViewHolder.cardHeader.setVisibility(View.GONE);
			baseViewHolder.topCardFooter.setVisibility(View.VISIBLE);
			baseViewHolder.topCardLikeCount.setText(String.valueOf(info.getLaudCount()));
			baseViewHolder.topDomainName.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.planet_name), info.getDomainInfo().getName()));
		}else {
			// Default mode shows the author's avatar as a 30 dp rounded square with name and
			// floor.
			String faceUrl = BitmapUtil.getRectHeightPicture(info.getUserInfo().getHeadFace(), Tool.dp2px(mContext, 30), "png");
			baseViewHolder.userName.setText(info.getUserInfo().getName());
			baseViewHolder.userHeadface.getLayoutParams().height = Tool.dp2px(mContext, 30);
			baseViewHolder.userHeadface.getLayoutParams().width = Tool.dp2px(mContext, 30);
			Picasso.with(mContext).
			load(faceUrl).
			transform(new Transformation() {
				// Picasso expects a transformation that returns a new bitmap to recycle its input,
				// so the source is recycled after the rounded copy is made.
				@Override
				public Bitmap transform(Bitmap bitmap) {
					Bitmap retBitmap = BitmapUtil.getRoundedCornerBitmap(bitmap);
					if (bitmap!=null) {
						bitmap.recycle();
					}
					return retBitmap;
				}
				@Override
				public String key() {
					return "";
				}
			}).
			resize(Tool.dp2px(mContext, 30),Tool.dp2px(mContext, 30)).
			placeholder(R.drawable.default_head).centerCrop().into(baseViewHolder.userHeadface);
			setCardInfoManagerEvent(baseViewHolder.cardMg, info,position,markFromType);
			setForwardCardActivityEvent(baseViewHolder.userName, baseViewHolder.userHeadface,info,fromType);
			// Floor 0 hides the floor label; other values are formatted into it.
			int floor = info.getHouseFloor();
			if (floor ==0) {
				baseViewHolder.floorNumber.setVisibility(View.GONE);
			}else {
				baseViewHolder.floorNumber.setVisibility(View.VISIBLE);
				baseViewHolder.floorNumber.setText(String.format(SolralixSeoulApplication.resources.getString(R.string.floor_num), floor));
			}
		}

		// The pinned label appears only on the first row and only when topStatus is 1.
		if (position==0&&info.getTopStatus()==1) {
			baseViewHolder.top.setVisibility(View.VISIBLE);
		}else {
			baseViewHolder.top.setVisibility(View.GONE);
		}
		baseViewHolder.sedTime.setText(Utils.getBeforeTimeChinese(info.getCreateTime()));
		baseViewHolder.likeCount.setText(String.valueOf(info.getLaudCount()));

		// In mode 2 the top footer gets like, management, domain and share events, and the white
		// separator shows on every row except video and GIF cards below the first. Other modes
		// wire the normal footer and hide the separator.
		if (fromType == 2) {
			setLikeEvent(baseViewHolder.topLikeImg, info);
			setCardInfoManagerEvent(baseViewHolder.topCardManage, info,position,markFromType);
			setForwardCardActivityEvent(baseViewHolder.topDomainName, baseViewHolder.userHeadface,info,1);
			int type = info.getDomainInfo().getPlanetType();
			if (type ==5 || type==7){
				if (position == 0) {
					baseViewHolder.whiteLine.setVisibility(View.VISIBLE);
				}else {
					baseViewHolder.whiteLine.setVisibility(View.GONE);
				}
			}else {
				baseViewHolder.whiteLine.setVisibility(View.VISIBLE);
			}
			setShareEvent(baseViewHolder.topShare, info,baseViewHolder.shareView);
		}else {
			setLikeEvent(baseViewHolder.like, info);
			setMessageEvent(baseViewHolder.message, info, baseViewHolder.shareView);
			setShareEvent(baseViewHolder.share, info,baseViewHolder.shareView);
			baseViewHolder.whiteLine.setVisibility(View.GONE);
		}

	}

	/**
	 * Receives the card and the last polled position in ms when a row's full-screen button is
	 * pressed.
	 */
	public interface FullScreenListener{
		public void onFullClick(CardInfo info,int progess);
	}
	/**
	 * Stores the holder after notifying the listener, so a later rePlayFromFull resumes into this
	 * row.
	 */
	class ShowFullScreenListener implements View.OnClickListener{
		CardInfo card;
		VideoBaseViewHolder holder;

		ShowFullScreenListener(CardInfo info,VideoBaseViewHolder vbvh){
			this.card = info;
			this.holder = vbvh;
		}
		@Override
		public void onClick(View view) {
			if (fullListener!=null) {
				fullListener.onFullClick(card,playProgress);
			}
			mCurrentHolder = holder;
		}

	}

	/**
	 * Plays, pauses or resumes the video of a video or guess card in its own row, or opens its URL
	 * instead.
	 */
	private void handleClick(CardInfo cardInfo,VideoBaseViewHolder holder){
		// Any playing card of another planet type is stopped first; video of the same type is
		// handled by the switch below.
		stopAllMedia(cardInfo.getDomainInfo().getPlanetType());
		// When InitRequest.verify is 1 and the card has a URL, the tap opens that URL in a
		// WebFragment instead of playing.
		if (InitRequest.verify == 1&&!TextUtils.isEmpty(cardInfo.getUrl())) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(mContext, StubActivity.class);
			bundle.putString(WebFragment.GOTOURL, cardInfo.getUrl());
			intent.putExtra("bundle", bundle);
			intent.putExtra("fragment", WebFragment.class);
			mContext.startActivity(intent);
		}else {
			// Switching cards: an earlier video or guess card is marked stopped and its progress
			// cleared, this card becomes current, its cover is hidden, and the player is reset
			// before playing into this row's VideoView. isLoading shows the spinner until it is
			// cleared.
			if (cardInfo != mCurrentCardInfo) {
				if (mCurrentCardInfo != null&&(mCurrentCardInfo.getDomainInfo().getPlanetType()==5
						||mCurrentCardInfo.getDomainInfo().getPlanetType()==9)) {
					mCurrentCardInfo.setPlaySign(0);
					resetVideoCardInfo(mCurrentCardInfo);
				}
				mCurrentCardInfo = cardInfo;
				mCurrentHolder = holder;
				holder.frontCoverView.setVisibility(View.INVISIBLE);
				mMediaPlayerFragment.resetMediaPlayer();
				mMediaPlayerFragment.playVideo(cardInfo, cardInfo.getMediaInfo().getUrl(), holder.mSurfaceView, mMediaPlayerFragment);
				holder.pauseOrPlay.setImageResource(R.drawable.video_pause2_icon);
				mCurrentCardInfo.setPlaySign(1);
				mCurrentCardInfo.isLoading = true;
				notifyDataSetChanged();
			}else {
				// Same card: a tap pauses only when playback has started (not loading and the
				// player reports playing), saving the position for resume; otherwise it seeks to
				// that position and resumes. Polling is restarted here only when the saved
				// position is above 0.
				boolean isPlaying = VideoPlayerManager.getInstance().isPlaying();
				if (cardInfo.getPlaySign() == 1) {
					if (!cardInfo.isLoading && isPlaying) {
						cardInfo.setPlaySign(0);
						holder.videoController.setVisibility(View.VISIBLE);
						cardInfo.currentPosition = VideoPlayerManager.getInstance().getCurrentPosition();
						mMediaPlayerFragment.pause();
						holder.pauseOrPlay.setImageResource(R.drawable.video_play_icon);
						mHandler.removeMessages(0);
					}
				}else {
					cardInfo.setPlaySign(1);
					holder.pauseOrPlay.setImageResource(R.drawable.video_pause2_icon);
					mMediaPlayerFragment.seekTo(cardInfo.currentPosition);
					VideoPlayerManager.getInstance().start();
					holder.videoController.setVisibility(View.GONE);
					if (cardInfo.currentPosition > 0) {
						mHandler.sendEmptyMessageDelayed(0, 100);
					}
				}
			}
		}
	}
	/**
	 * The card whose media is active, or null when nothing is.
	 */
	public CardInfo getCurrentVideoCardInfo(){
		return mCurrentCardInfo;
	}
	/**
	 * Drops an active video or guess card with its progress rewound, and stops polling for any
	 * type.
	 */
	public void stopInvisableVideoView(){
		if (mCurrentCardInfo != null&&(mCurrentCardInfo.getDomainInfo().getPlanetType()==5
				||mCurrentCardInfo.getDomainInfo().getPlanetType()==9)) {
			mCurrentCardInfo.maxProgress = 0;
			mCurrentCardInfo.currentPosition = 0;
			mCurrentCardInfo.progress = 0;
			mCurrentCardInfo = null;
		}
		mHandler.removeMessages(0);
	}
	/**
	 * Clears progress and the loading flag but leaves play sign and currentPosition unchanged.
	 */
	public void resetVideoCardInfo(CardInfo cardInfo){
		cardInfo.maxProgress=0;
		cardInfo.progress=0;
		cardInfo.isLoading = false;
	}
	/**
	 * Starts a polling tick; an audio card is also marked playing and the list redrawn so its row
	 * shows the playing icon.
	 */
	public void sendMsg(){
		if (mHandler!=null) {
			if (mCurrentCardInfo != null&&mCurrentCardInfo.getDomainInfo().getPlanetType() ==4) {
				mCurrentCardInfo.setPlaySign(1);
				notifyDataSetChanged();
			}
			mHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * Marks the current card stopped and cancels polling without touching stored progress.
	 */
	public void pauseVoiceMedia(){
		if (mHandler!=null) {
			if (mCurrentCardInfo!=null) {
				mCurrentCardInfo.setPlaySign(0);
			}
			mHandler.removeMessages(0);
		}
	}
	/**
	 * Stops polling and, for audio or GIF cards, rewinds stored progress and marks them stopped
	 * before redrawing; video cards keep their state here.
	 */
	public void removeMsg(){
		if (mHandler!=null) {
			mHandler.removeMessages(0);
		}
		if (mCurrentCardInfo!=null&&(mCurrentCardInfo.getDomainInfo().getPlanetType()==4
				||mCurrentCardInfo.getDomainInfo().getPlanetType()==7)) {
			mCurrentCardInfo.maxProgress=0;
			mCurrentCardInfo.progress=0;
			mCurrentCardInfo.currentPosition = 0;
			mCurrentCardInfo.setPlaySign(0);
		}
		notifyDataSetChanged();
	}
	// periodically refreshes the progress of the current audio, gif or video card
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mCurrentCardInfo!=null) {
				switch (mCurrentCardInfo.getDomainInfo().getPlanetType()) {
				case 4:
				case 7:
					int duration = 0;
					int current = 0;
					// Audio cards read MediaManager; GIF cards read MediaVoiceManager, which plays
					// their sound.
					if (mCurrentCardInfo.getDomainInfo().getPlanetType() == 4) {
						duration = MediaManager.getInstance().getDuration();
						current = MediaManager.getInstance().getCurrentPosition();
					}else {
						duration = MediaVoiceManager.getInstance().getDuration();
						current = MediaVoiceManager.getInstance().getCurrentPosition();
					}
					dLog.e("media:","duration: " + duration + " current: " + current);
					if (mCurrentCardInfo.getPlaySign() == 1) {

						// Progress is stored in 500 ms units: a 95000 ms duration at 30000 ms
						// gives maxProgress 190 and progress 60. Durations of 500 ms or less leave
						// stored values untouched.
						if (duration > 500) {
							mCurrentCardInfo.maxProgress = duration/500;
							mCurrentCardInfo.progress = current/500;
							mCurrentCardInfo.currentPosition = current;
						}
						notifyDataSetChanged();
					}
					// The external bar uses the same units, or shows full while the duration is
					// 500 ms or less.
					if (mVoiceSeek != null&&duration > 500) {
						mVoiceSeek.setMax(duration/500);
						mVoiceSeek.setProgress(current/500);
					}else if(mVoiceSeek != null){
						mVoiceSeek.setMax(100);
						mVoiceSeek.setProgress(100);
					}
					mHandler.sendEmptyMessageDelayed(0, 500);
					break;
				case 5:
				case 9:
					int duration1 = VideoPlayerManager.getInstance().getDuration();
					// Set by rePlayFromFull: as soon as the player reports a duration, it jumps
					// once to the full-screen position.
					if (duration1 > 0 && isStartFromFull && fullProgress >0) {
						VideoPlayerManager.getInstance().seekToPosition(fullProgress);
						isStartFromFull = false;
					}
					int current1 = VideoPlayerManager.getInstance().getCurrentPosition();
					playProgress = current1;
					if (mCurrentCardInfo.getPlaySign() == 1) {
						// Video uses 100 ms units: 60000 ms at 12345 ms gives max 600 and progress
						// 123. The measured duration also replaces the card's stored duration.
						if (duration1 > 100&&mCurrentHolder.progressView != null) {
							mCurrentCardInfo.getMediaInfo().setDuration(duration1);
							mCurrentHolder.progressView.setMax(duration1/100);
							mCurrentHolder.totalPlay.setText(Utils.dealTime(duration1));
							mCurrentHolder.progressView.setProgress(current1/100);
							mCurrentHolder.currentPlay.setText(Utils.dealTime(current1));
						}
					}
					mHandler.sendEmptyMessageDelayed(0, 100);
					break;
				}
				
			}
		};
	};
	/**
	 * Acts only when the current card is playing and of a different planet type: it marks it
	 * stopped, stops the video player for types 5 and 9 or MediaManager for types 4 and 8, clears
	 * mCurrentCardInfo and stops polling.
	 */
	private void stopAllMedia(int planetType) {
		if (mCurrentCardInfo!=null&&mCurrentCardInfo.getPlaySign()==1&&mCurrentCardInfo.getDomainInfo().getPlanetType()!=planetType) {
			mCurrentCardInfo.setPlaySign(0);
			mCurrentCardInfo.isLoading = false;
			if ((mCurrentCardInfo.getDomainInfo().getPlanetType()==5
					||mCurrentCardInfo.getDomainInfo().getPlanetType()==9)&&mMediaPlayerFragment != null) {
				mMediaPlayerFragment.stopMediaPlayer();
			}
			if (mCurrentCardInfo.getDomainInfo().getPlanetType()==4) {
				MediaManager.getInstance().stopMediaPlayer();
			}
			if (mCurrentCardInfo.getDomainInfo().getPlanetType()==8) {
				MediaManager.getInstance().stopMediaPlayer();
			}
			mCurrentCardInfo = null;
			mHandler.removeMessages(0);
		}
	}
	/**
	 * 0 pauses the animation, 1 restarts it from the first frame with reset, and -1 or any other
	 * value stops it and clears progress through removeMsg. Nothing happens unless the current GIF
	 * view holds a GifDrawable; mCurrentCardInfo must then be set.
	 */
	public void playCurrentGifPlay(int playStatus){
		if (currentGifImageView != null&&currentGifImageView.getDrawable() != null) {
			if (currentGifImageView.getDrawable() instanceof GifDrawable) {
				GifDrawable gifDrawable = (GifDrawable) currentGifImageView.getDrawable();
				switch (playStatus) {
				case 0:
					mCurrentCardInfo.setPlaySign(0);
					gifDrawable.pause();
					break;
				case 1:
					mCurrentCardInfo.setPlaySign(1);
					gifDrawable.reset();
					break;
				case -1:
				default:
					mCurrentCardInfo.setPlaySign(0);
					removeMsg();
					gifDrawable.stop();
					break;
				}
			}
		}
	}
	/**
	 * Stops the GIF sound and animation, then clears GIF progress and polling through removeMsg.
	 */
	public void stopGifCardPlay(){
		MediaVoiceManager.getInstance().stopMedia();
		if (currentGifImageView != null&&currentGifImageView.getDrawable() != null) {
			if (currentGifImageView.getDrawable() instanceof GifDrawable) {
				GifDrawable gifDrawable = (GifDrawable) currentGifImageView.getDrawable();
				gifDrawable.stop();
			}
		}
		removeMsg();
	}
	/**
	 * Player events from MediaVoiceManager drive the animation: start begins polling and restarts
	 * the GIF, pause pauses it, and end or failure stops it.
	 */
	public class gifPlayLitener implements View.OnClickListener{

		private MediaPlayListener playListener = new MediaPlayListener(){
			@Override
			public void playStart(MediaInfo mediaInfo) {
				super.playStart(mediaInfo);
				if (mHandler!= null) {
					mHandler.sendEmptyMessage(0);
				}
				mCurrentCardInfo.setPlaySign(1);
				playCurrentGifPlay(1);
				notifyDataSetChanged();
			}
			@Override
			public void playPause(MediaInfo mediaInfo) {
				super.playPause(mediaInfo);
				playCurrentGifPlay(0);
			}
			@Override
			public void playEnd(MediaInfo mediaInfo) {
				super.playEnd(mediaInfo);
				playCurrentGifPlay(-1);
			}
			@Override
			public void playFail(MediaInfo mediaInfo, String error) {
				super.playFail(mediaInfo, error);
				Toast.makeText(SolralixSeoulApplication.app, "播放失败", Toast.LENGTH_SHORT).show();
				playCurrentGifPlay(-1);
			}
		};
		private CardInfo cardInfo;
		private GifImageView gifImageView;
		public gifPlayLitener(CardInfo cardInfo,GifImageView gifImageView,ProgressBar progressBar){
			this.cardInfo = cardInfo;
			this.gifImageView = gifImageView;

		}
		@Override
		public void onClick(View view) {
			// GIF cards have planet type 7, the same value as TYPE_GIF, so this test selects them.
			stopAllMedia(cardInfo.getDomainInfo().getPlanetType());
			if (cardInfo.getDomainInfo().getPlanetType() == TYPE_GIF) {
				boolean isPlaying = false;
				// Tapping the active card flips its sign by whether MediaVoiceManager is playing,
				// starts or cancels polling, and calls play again with the same media.
				if (mCurrentCardInfo != null&&mCurrentCardInfo.getId().equals(cardInfo.getId())) {
					isPlaying =MediaVoiceManager.getInstance().isPlaying();
					if (isPlaying) {
						mHandler.removeMessages(0);
						mCurrentCardInfo.setPlaySign(0);
					}else {
						mHandler.sendEmptyMessage(0);
						mCurrentCardInfo.setPlaySign(1);
						if (currentGifImageView != null&&currentGifImageView.getDrawable() != null) {
							if (currentGifImageView.getDrawable() instanceof GifDrawable) {
								GifDrawable gifDrawable = (GifDrawable) currentGifImageView.getDrawable();
								gifDrawable.start();
							}
						}
					}
					notifyDataSetChanged();
					MediaVoiceManager.getInstance().addMediaPlayerListener(playListener);
					MediaVoiceManager.getInstance().play(mCurrentCardInfo.getMediaInfo());
				}else {
					// Another GIF card was active: its progress is cleared, polling stops and its
					// animation is stopped before this card takes over.
					if (mCurrentCardInfo != null&&mCurrentCardInfo.getDomainInfo().getPlanetType()==TYPE_GIF) {
						isPlaying = MediaVoiceManager.getInstance().isPlaying();
						if (isPlaying) {
							MediaVoiceManager.getInstance().play(mCurrentCardInfo.getMediaInfo());
						}
						mCurrentCardInfo.setPlaySign(0);
						mCurrentCardInfo.progress=0;
						mCurrentCardInfo.currentPosition = 0;
						mHandler.removeMessages(0);
						if (currentGifImageView.getDrawable() != null) {
							if (currentGifImageView.getDrawable() instanceof GifDrawable) {
								GifDrawable gifDrawable = (GifDrawable) currentGifImageView.getDrawable();
								gifDrawable.stop();
							}
						}
					}
					mCurrentCardInfo = cardInfo;
					currentGifImageView = gifImageView;
					MediaVoiceManager.getInstance().addMediaPlayerListener(playListener);
					// If the voice manager already holds this card, the row shows as playing and
					// polling starts; otherwise sign 2 shows the spinner until playStart sets 1.
					if (MediaVoiceManager.getInstance().getCurrentCard() != null&&String.valueOf(MediaVoiceManager.getInstance().getCurrentCard().getId()).equals(mCurrentCardInfo.getId())) {
						mCurrentCardInfo.setPlaySign(1);
						if (mHandler != null) {
							mHandler.sendEmptyMessage(0);
						}
					}else {
						mCurrentCardInfo.setPlaySign(2);
					}
					notifyDataSetChanged();
					// An empty extension plays the sound at once; a gif extension first loads the
					// animation through GifLoader and starts the sound in its load-end callback,
					// or at once when no GIF URL is built; other extensions play at once.
					if (TextUtils.isEmpty(mCurrentCardInfo.getGifCardInfo().getExt())) {
						mCurrentCardInfo.setPlaySign(2);
						MediaVoiceManager.getInstance().play(mCurrentCardInfo.getMediaInfo());
					}else {
						if ("gif".equalsIgnoreCase(mCurrentCardInfo.getGifCardInfo().getExt())) {
							String gifUrl = BitmapUtil.getGifImg(String.valueOf(mCurrentCardInfo.getGifCardInfo().getPid()));
							if (!TextUtils.isEmpty(gifUrl)) {
								GifLoader.getInstance(mContext).displayImage(gifUrl, currentGifImageView);
								GifLoader.getInstance(mContext).addLoadEndListener(new GifLoader.loadEndListener() {						
									@Override
									public void loadEnd(String url) {
										MediaVoiceManager.getInstance().play(mCurrentCardInfo.getMediaInfo());
									}
								});
							}else{
								MediaVoiceManager.getInstance().play(mCurrentCardInfo.getMediaInfo());
							}	
						}else {
							MediaVoiceManager.getInstance().play(mCurrentCardInfo.getMediaInfo());
						}
					}
				}
			}
		}
	}
	/**
	 * Handles audio cards (planet type 4) and bicker audio (type 8); both play through
	 * MediaManager.
	 */
	class PlayListener implements View.OnClickListener{
		CardInfo cardInfo;
		int position;

		public PlayListener(CardInfo cardInfo,int position){
			this.cardInfo = cardInfo;
			this.position = position;
		}
		@Override
		public void onClick(View view) {
			stopAllMedia(cardInfo.getDomainInfo().getPlanetType());
			if (cardInfo.getDomainInfo().getPlanetType() == 4) {
				if (playListener != null) {
					playListener.onclick(cardInfo,position);
				}
				boolean isPlaying = false;
				// Tapping the active audio card toggles: playing cancels polling and marks it
				// stopped, otherwise polling starts and it is marked playing.
				if (mCurrentCardInfo != null&&mCurrentCardInfo.getId().equals(cardInfo.getId())) {
					isPlaying =MediaManager.getInstance().isPlaying();
					if (isPlaying) {
						mHandler.removeMessages(0);
						mCurrentCardInfo.setPlaySign(0);
					}else {
						mHandler.sendEmptyMessage(0);
						mCurrentCardInfo.setPlaySign(1);
					}
				}else {
					// An earlier audio card is rewound and marked stopped before this card becomes
					// current.
					if (mCurrentCardInfo != null&&mCurrentCardInfo.getDomainInfo().getPlanetType()==4) {
						mCurrentCardInfo.setPlaySign(0);
						mCurrentCardInfo.progress=0;
						mCurrentCardInfo.currentPosition = 0;
						mHandler.removeMessages(0);
					}
					mCurrentCardInfo = cardInfo;
					// Sign 1 when MediaManager already holds this card's media, else 2 until
					// playStart sets 1.
					if (MediaManager.getInstance().getCurrentMediaInfo() != null&&String.valueOf(MediaManager.getInstance().getCurrentMediaInfo().getId()).equals(cardInfo.getId())) {
						cardInfo.setPlaySign(1);
						if (mHandler != null) {
							mHandler.sendEmptyMessage(0);
						}
					}else {
						cardInfo.setPlaySign(2);
					}
				}
				notifyDataSetChanged();
				MediaManager.getInstance().addPlayListener(mediaPlayListener);
				MediaManager.getInstance().play(mContext, cardInfo.getMediaInfo());
			}else if(cardInfo.getDomainInfo().getPlanetType() == 8){
				// Bicker audio follows the same toggle and switch rules but starts no polling
				// here; playStart still sends a tick.
				if (mCurrentCardInfo != null&&mCurrentCardInfo.getId().equals(cardInfo.getId())) {
					if (MediaManager.getInstance().isPlaying()) {
						mCurrentCardInfo.setPlaySign(0);
					}else {
						mCurrentCardInfo.setPlaySign(1);
					}
				}else {
					if (mCurrentCardInfo != null&&mCurrentCardInfo.getDomainInfo().getPlanetType()==8) {
						mCurrentCardInfo.setPlaySign(0);
					}
					mCurrentCardInfo = cardInfo;
					if (MediaManager.getInstance().getCurrentMediaInfo() != null&&String.valueOf(MediaManager.getInstance().getCurrentMediaInfo().getId()).equals(cardInfo.getId())) {
						cardInfo.setPlaySign(1);
					}else {
						cardInfo.setPlaySign(2);
					}
				}
				notifyDataSetChanged();
				MediaManager.getInstance().addPlayListener(mediaPlayListener);
				MediaManager.getInstance().play(mContext, cardInfo.getMediaInfo());
			}
		}
		/**
		 * Forwards player events to onVoicePlayListener. Start begins polling and marks the card
		 * playing, pause copies the last stored progress to the external bar, and end or failure
		 * clear progress through removeMsg.
		 */
		private MediaPlayListener mediaPlayListener=new MediaPlayListener(){
			public void playStart(MediaInfo mediaInfo) {
				super.playStart(mediaInfo);
				if (mHandler!= null) {
					mHandler.sendEmptyMessage(0);
				}
				if (playListener != null) {
					playListener.playStart(cardInfo);
				}
				mCurrentCardInfo.setPlaySign(1);
				notifyDataSetChanged();
			}
			public void playPause(MediaInfo mediaInfo) {
				super.playPause(mediaInfo);
				if (mVoiceSeek!=null) {
					mVoiceSeek.setMax(mCurrentCardInfo.maxProgress);
					mVoiceSeek.setProgress(mCurrentCardInfo.progress);
				}
				if (playListener != null) {
					playListener.playPause(cardInfo);
				}
			}
			public void playEnd(MediaInfo mediaInfo) {
				super.playEnd(mediaInfo);
				if (playListener != null) {
					playListener.playEnd(cardInfo);
				}
				removeMsg();
			}
			public void playFail(MediaInfo mediaInfo, String error) {
				super.playFail(mediaInfo, error);
				if (playListener != null) {
					playListener.playFail(cardInfo, error);
				}
				removeMsg();
			}
		};
	}
	/**
	 * Implemented by the host to follow audio row taps and MediaManager playback events for the
	 * tapped card.
	 */
	public interface onVoicePlayListener{
		public void onclick(CardInfo cardInfo,int position);
		public void playStart(CardInfo cardInfo);
		public void playPause(CardInfo cardInfo);
		public void playEnd(CardInfo cardInfo);
		public void playFail(CardInfo cardInfo,String error);
	}
	/**
	 * Widgets shared by every row layout, found by findBaseView and bound by setBaseContent.
	 */
	class BaseViewHolder{
		protected ImageView userHeadface;
		protected TextView userName;
		protected TextView sedTime;
		protected TextView attentionCount;
		protected ImageView like;
		protected TextView likeCount;
		protected ImageView share;
		protected TextView landlordLabe2;
		protected TextView message; //留言btn
		protected ImageView cardMg; //帖子管理图标
		protected TextView top; //置顶图标
		protected TextView floorNumber; //楼层数
		protected LinearLayout cardHeader;
		protected RelativeLayout cardFooter;
		protected RelativeLayout topCardFooter;
		protected ImageView topLikeImg;
		protected ImageView topCardManage;
		protected TextView topCardLikeCount;
		protected View topShare;
		protected TextView topDomainName;
		protected RelativeLayout headViewLayout;
		protected View shareView;
		protected TextView whiteLine;
	}
	class TextViewHolder extends BaseViewHolder{
		private TextView mContent;
		private TextView moreContent;
	}
	class PictureViewHolder extends BaseViewHolder{
		private NoScrollGridView gridView;
		private TextView mContent;
		private TextView moreContent;
	}
	class AudioViewHoler extends BaseViewHolder{
		private ImageView mPlay;
		private SeekBar seekBar;
		private TextView mPlayTime;
		private TextView mPlayDuration;
		private TextView mContent;
		private ProgressBar mProgress;
		private TextView moreContent;
	}
	class BickerViewHolder extends BaseViewHolder{
		private TextView mVoteNumView;
		private TextView mContent;
		private ImageView bickerImage;
		private ImageView bickerAudio;
	}
	class BickerNoPicViewHolder extends BaseViewHolder{
		private TextView mVoteNumView;
		private TextView mContent;
		private ImageView bickerAudio;
	}
	class VideoViewHolder extends VideoBaseViewHolder{
		private TextView mContent;
		private View bottomLayout;
		private ImageView fullView;
		private ProgressBar loadingProgress;
		private View viewLayout;
		private TextView moreContent;	
	}
	class GuessViewHolder extends VideoBaseViewHolder{
		private TextView mQuestion;
		private EditText mInputAnswer;
		private RelativeLayout mAnswerLayout;
		private ProgressBar loadingProgress;
		private View viewLayout;
		private ImageView fullView;
		private TextView wordsLength;
		private TextView mGuess;
		private TextView mAnsewerList;
		private TextView mAnswer;
		private LinearLayout mSubmitLayout;
		private View bottomLayout;
	}
	/**
	 * Fields used by handleClick, the polling handler and rePlayFromFull, shared by the video and
	 * guess holders.
	 */
	class VideoBaseViewHolder extends BaseViewHolder{
		ImageView pauseOrPlay;
		TextView currentPlay,totalPlay;
		ImageView videoController;
		VideoView mSurfaceView;
		ImageView frontCoverView;
		ProgressBar progressView;
	}
	class MultPiciViewHolder extends BaseViewHolder{
		private LinearLayout pics;
		private TextView mContent;
		private TextView moreContent;
		private TextView mDesc;
		private LinearLayout topMixPicCardHeader;
		private TextView topMixPicMainTitle;
		private TextView topMixPicSecondTitle;
		private LinearLayout mixPicCardLyout;
	}
	class SinglePicViewHolder extends BaseViewHolder{
		private ImageView icon;
		private TextView mContent;
		private TextView moreContent;
	}
	class GifViewHoder extends BaseViewHolder{
		private ImageView gifCardThumb;
		private TextView mContent;
		private ProgressBar seekBar;
		private FrameLayout gifFrame;
		private ProgressBar mProgress;
		private GifImageView gifImageView;
		private TextView moreContent;
	}
	class VoteTextViewHolder extends BaseViewHolder{
		private TextView voteContent;
		private ImageView voteImg;
		private TextView line;
		private LinearLayout voteChoiceLayout;
	}
	class VoteMorePicViewHolder extends BaseViewHolder{
		private TextView voteContent;
		private ImageView voteImg;
		private RecyclerView horizontalListView;
	}
	class VotePkPicViewHolder extends BaseViewHolder{
		private TextView voteContent;
		private ImageView pic;
		private TextView leftVote;
		private TextView lefttPicDesc;
		private ImageView leftPic;
		private TextView rightVote;
		private TextView rightPicDesc;
		private ImageView rightPic;
		private TextView pkImg;
		private TextView leftProgressWheel;
		private TextView rightProgressWheel;
		private RelativeLayout leftVotedRl;
		private RelativeLayout rightVotedRl;
		private LinearLayout leftUnvoteLl;
		private LinearLayout rightUnvoteLl;
		private TextView leftVoteNum;
		private TextView rightVotedNum;
		private ProgressBar rightProgressBar;
		private ProgressBar leftProgressBar;
	}
	/**
	 * Pictures wider than WIDE_LOCK fill the screen width minus Tool.dp2px(mContext, 20), with
	 * height screenWidth*h/w capped at the screen width: 800x1600 on 1080 px gives 2160, capped to
	 * 1080. Narrower ones keep their width and have their height capped, so 200x150 stays 200x150.
	 */
	public void loadPic(final PictureInfo pictureInfo,final  ImageView imageView) {
		int oldPicHeight = pictureInfo.getHeight();
		int oldPicWide = pictureInfo.getWidth();
		if (oldPicWide > WIDE_LOCK) {
			int picWide = SolralixSeoulApplication.screenWidth - Tool.dp2px(mContext, 20);
			int picHeight = SolralixSeoulApplication.screenWidth*oldPicHeight/oldPicWide;
			picHeight = Math.min(picHeight, SolralixSeoulApplication.screenWidth);
			imageView.getLayoutParams().height = picHeight;
			imageView.getLayoutParams().width = picWide;
			String url = BitmapUtil.getTailorPicUrl(String.valueOf(pictureInfo.getMid()), picWide, picHeight, 80, pictureInfo.getExt());
			Picasso.with(mContext).
			load(url).
			resize(picWide, picHeight).
			placeholder(SolralixSeoulApplication.resources.getDrawable(R.drawable.empty_drawable1)).
			into(imageView);
		}else {
			int picWide = oldPicWide;
			int picHeight = Math.min(oldPicHeight, SolralixSeoulApplication.screenWidth);
			imageView.getLayoutParams().height = picHeight;
			imageView.getLayoutParams().width = picWide;
			String url = BitmapUtil.getTailorPicUrl(String.valueOf(pictureInfo.getMid()), picWide, picHeight,80, pictureInfo.getExt());
			Picasso.with(mContext).
			load(url).
			resize(picWide, picHeight).
			placeholder(SolralixSeoulApplication.resources.getDrawable(R.drawable.empty_img)).
			into(imageView);
		}
	}
	/**
	 * Shows or hides the bottom control bar on each tap.
	 */
	class BottomLayoutControlListener implements View.OnClickListener{
		View layout;
		BottomLayoutControlListener(View layout){
			this.layout = layout;
		}
		@Override
		public void onClick(View view) {
			if (layout.getVisibility() == View.VISIBLE) {
				layout.setVisibility(View.GONE);
			}else {
				layout.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Sends both play buttons of a video or guess row to handleClick with that row's card and
	 * holder.
	 */
	class VideoControllerListener implements View.OnClickListener{
		CardInfo cardInfo;
		VideoBaseViewHolder holder;
		public VideoControllerListener(CardInfo cardInfo,VideoBaseViewHolder holder) {
			this.cardInfo = cardInfo;
			this.holder = holder;
		}
		@Override
		public void onClick(View view) {
			handleClick(cardInfo, holder);
		}
	}
	/**
	 * Content over CONTENT_DESC_MAX_LINE lines is clipped and the more button shown; its tap
	 * toggles between eight lines and unlimited lines.
	 */
	public void setMoreContent(final TextView content, final TextView moreIcon) {
		if (content.getLineCount() > CONTENT_DESC_MAX_LINE) {
			content.setMaxLines(CONTENT_DESC_MAX_LINE);
			content.requestLayout();
			moreIcon.setVisibility(View.VISIBLE);
		}else {
			moreIcon.setVisibility(View.GONE);
		}
		moreIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mState is static, so one expand/collapse state is shared by every row of every
				// adapter: starting from SHRINK_UP_STATE, the first tap expands and the next one
				// collapses.
				if (mState == SPREAD_STATE) {
					content.setMaxLines(CONTENT_DESC_MAX_LINE);
					content.requestLayout();
					moreIcon.setText(SolralixSeoulApplication.resources.getString(R.string.total_content));
					mState = SHRINK_UP_STATE;
				}else if(mState == SHRINK_UP_STATE){
					content.setMaxLines(Integer.MAX_VALUE);
					content.requestLayout();
					moreIcon.setText(SolralixSeoulApplication.resources.getString(R.string.shrink_up));
					mState = SPREAD_STATE;
				}
			}
		});
	}

	/**
	 * Maximum lines shown before the more button appears.
	 */
	private static final int CONTENT_DESC_MAX_LINE = 8;
	private static final int SHRINK_UP_STATE = 1;
	private static final int SPREAD_STATE = 2;
	private static final int SHOW_CONTENT_NONE_STATE = 0;
	private static int mState = SHRINK_UP_STATE;
	/**
	 * Colors for unvoted text-vote bars: name holds a color resource id and index its order.
	 * getName scans for the index and returns 0 when none matches, i.e. any index outside 0..4.
	 */
	public enum Color {
		PURPLE(R.color.vote_volit,0),DARK(R.color.vote_dark_gray,1),GRAY(R.color.vote_gray,2),LIGHT(R.color.vote_light_gray,3),YELLOW(R.color.vote_yellow,4);
		private int name;
		private int index;
		Color(int name,int index) {
			this.name = name;
			this.index = index;
		}
		public static int getName(int index){
			for(Color c : Color.values()){
				if(c.getIndex() == index){
					return c.name;
				}
			}
			return 0;
		}
		public int getIndex() {
			return index;
		}
	}
	/**
	 * Reads the typed answer and submits it for a guess card, showing a toast when there is no
	 * text.
	 */
	private class submitClickListener implements OnClickListener{
		private GuessViewHolder viewHolder;
		private String content;
		private View shareView;
		private int domainId;
		private int cardId;
		private CardInfo cardInfo;
		public submitClickListener(CardInfo cardInfo,GuessViewHolder viewHolder) {
			this.cardInfo = cardInfo;
			this.viewHolder = viewHolder;

		}
		@Override
		public void onClick(View v) {
			LoginHelper.login((Activity) mContext, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewHolder.mInputAnswer.getText() != null&&!TextUtils.isEmpty(viewHolder.mInputAnswer.getText().toString())) {
						content = viewHolder.mInputAnswer.getText().toString();
					}
					domainId = cardInfo.getDomainInfo().getId();
					// The card id must be numeric; a non-numeric id throws NumberFormatException
					// here.
					cardId = Integer.parseInt(cardInfo.getId());
					shareView = (View) viewHolder.shareView;
					if (!TextUtils.isEmpty(content)) {
						submitMyAnswer(cardInfo,content, domainId, cardId,shareView);
					}else {
						Toast.makeText(SolralixSeoulApplication.app, "请输入内容", Toast.LENGTH_SHORT).show();
					}
				}
			});

		}
	}
	/**
	 * Shows a progress dialog, sends the answer, and on any reply opens PopActivity with the
	 * outcome and a snapshot of the share area.
	 */
	public void submitMyAnswer(final CardInfo cardInfo,final String context,final int domainId,final int cardId,final View shareView) {
		final ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("正在提交请稍后...");
		dialog.show();
		BaseJsonRequest baseJsonRequest = new BaseJsonRequest(){
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		};
		// HttpUtil.buildURL adds the homeland, house, answer text, uid and token parameters to
		// this fixed endpoint.
		String domainUrl = "https://api.cardapp.example/m9/house/v/add-answer.json";
		HashMap<String, String> params = new HashMap<>();
		params.put("homelandId", String.valueOf(domainId));
		params.put("houseId", String.valueOf(cardId));
		params.put("content", context);
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		domainUrl = HttpUtil.buildURL(params, domainUrl);
		AQuery mAquery = new AQuery(mContext);
		mAquery.ajax(domainUrl, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				if (dialog != null) {
					dialog.dismiss();
				}

				Intent intent = new Intent(mContext, PopActivity.class);
				intent.putExtra("pop_type", 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("card_info", cardInfo);
				int trueCount = 0;
				if (object != null && object.getStatus() == 200) {
					if (object.getAvailableJsonObject() != null) {
						JSONObject guessObject = object.getAvailableJsonObject().optJSONObject("data");
						if (guessObject != null) {
							cardInfo.fillGuessInfo(guessObject);
						}
						trueCount = object.getAvailableJsonObject().optInt("trueCount");
					}
					notifyDataSetChanged();
					bundle.putInt("guess_question_count", trueCount);
					bundle.putInt("guess_pop_type", 101);
				}else {
					bundle.putInt("guess_pop_type", 102);
				}
				// The share area is saved as an image and its path passed on; the adapter is
				// registered with PopActivity statically before the popup starts.
				String cachePath = getCacheImg(shareView);
				bundle.putString("guess_shared_view_path", cachePath);
				intent.putExtra("pop_bundle", bundle);
				PopActivity.setCommCatdContentAdapter(CommonCardContentAdapter.this);
				mContext.startActivity(intent);
			}
		}, baseJsonRequest);
	}
	/**
	 * Returns null for a null view; otherwise saves the view's drawing cache through
	 * BitmapUtil.saveBitmap, returns its result and disables the cache again.
	 */
	public String getCacheImg(View shareView){
		String path = null;
		if (shareView!=null) {
			shareView.setDrawingCacheEnabled(true);
			path = BitmapUtil.saveBitmap(shareView.getDrawingCache(true), 60,"");
			shareView.setDrawingCacheEnabled(false);
		}		
		return path;
	}

	/**
	 * Reports a share for a guess card and replaces that card in the list with the guess data from
	 * the reply.
	 */
	public void callBackShare(final String cardId,final String domainId) {
		BaseJsonRequest baseJsonRequest = new BaseJsonRequest(){
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		};
		String domainUrl = "https://api.cardapp.example/m9/house/v/callback.json";
		HashMap<String, String> params = new HashMap<>();
		params.put("homelandId", String.valueOf(domainId));
		params.put("houseId", String.valueOf(cardId));
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		domainUrl = HttpUtil.buildURL(params, domainUrl);
		AQuery mAquery = new AQuery(mContext);
		mAquery.ajax(domainUrl, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				if (object != null && object.getStatus() == 200&& object.getAvailableJsonObject() != null) {
					JSONObject guessObject = object.getAvailableJsonObject().optJSONObject("data");
					if (guessObject != null) {
						CardInfo cardInfo = new CardInfo();
						cardInfo.fillGuessInfo(guessObject);
						// The parsed card replaces the entry with the same id but takes over the
						// old DomainInfo, because getItemViewType and setBaseContent read the
						// planet type and domain from it.
						for (int i = 0; i < datas.size(); i++) {
							if (datas.get(i).getId().equals(cardInfo.getId())) {
								DomainInfo domainInfo = datas.get(i).getDomainInfo();
								cardInfo.setDomainInfo(domainInfo);
								datas.set(i, cardInfo);
								break;
							}
						}
						notifyDataSetChanged();
					}
				}
			}
		}, baseJsonRequest);
	}
	/**
	 * After 1000 ms it clicks the stored holder's big play button, which runs handleClick; the
	 * next video tick then seeks to fullProgress. Meanwhile the labels show the resume position,
	 * so 45000 ms sets the bar to 450. callOnClick needs API 15, hence the SDK check.
	 */
	public void rePlayFromFull(CardInfo cardInfo,int progress){
		fullProgress = progress;
		playProgress = fullProgress;
		isStartFromFull = true;
		if (mHandler!=null) {
			mHandler.postDelayed(new Runnable() {
				@TargetApi(15)
				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= 15) {
						if (mCurrentHolder != null) {
							mCurrentHolder.videoController.callOnClick();
						}
					}
				}
			}, 1000);

		}
		if (mCurrentHolder != null) {
			mCurrentHolder.currentPlay.setText(Utils.dealTime(progress));
			mCurrentHolder.progressView.setProgress(progress/100);
		}
	}
}
