/*
 * Holds one feed card's data and fills it from server JSON, picking a fill routine by numeric type
 * code. parseContentValue reads the code from "type" and the body from a nested "data" object.
 * parseCardValue reads "planetType" from the object it is given. Both dispatch to fillThis,
 * fillGifCard, fillBickerInfo or fillGuessInfo, then copy a numeric id into the current media
 * info. Media URLs are built from InitRequest base URLs plus ids from the JSON. Fill an instance
 * once: mids and picInfos are appended to, never cleared.
 */
package com.solralix.entity;

import android.text.TextUtils;

import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.media.MediaUtils.MediaType;
import com.solralix.request.InitRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sub-objects are created up front so the fill methods can call into them without null checks;
 * bickerInfo is the exception and is created on first use in fillBickerInfo.
 */
public class CardInfo implements Serializable{

	private String id;
	
	private String content ;
	private long createTime;
	/**
	 * Raw comma-separated text from "picture"; fillThis splits it into mids.
	 */
	private String pictureMids;
	private int viewCount;
	private UserInfo userInfo=new UserInfo();
	private DomainInfo domainInfo=new DomainInfo();
	private MediaInfo mediaInfo=new MediaInfo();
	private GifCardInfo gifCardInfo=new GifCardInfo();
	private ArrayList<String> mids=new ArrayList<String>();
	private ArrayList<PictureInfo> picInfos=new ArrayList<PictureInfo>();
	private int status;
	private String audioId;
	private String videoId;
	private String title;
	private int playSign;
	
	/**
	 * Codes matched against "type" or "planetType" in the parse methods. TYPE_VOTE is defined
	 * further down with the vote constants.
	 */
	public static final int TYPE_PICTURE=2;
	public static final int TYPE_TEXT=1;
	public static final int TYPE_MIX_PIC_TEX=3;
	public static final int TYPE_TRIBE = 10; // 部落
	public static final int TYPE_GIF = 7;
	public static final int TYPE_SIGN = 12;
	public static final int TYPE_BICKER = 8; // 辩论
	public static final int TYPE_GUESS = 9; //竞猜
	public static final int TYPE_SCHEDULE = 11; //赛程
	public static final int TYPE_AUDIO=4;
	public static final int TYPE_VIDEO=5;
	public static final int TYPE_YUE_JIAN = 101;
	public static final int PLAY_SING_PAUSE=0;
	public static final int PLAY_SING_PLGYING=1;
	public static final int PLAY_SING_LOADING=2;
	/**
	 * True only when the JSON "hasLaud" is exactly 1; 0, a missing key or any other number gives
	 * false.
	 */
	private boolean hasLaud; //"hasLaud":1, // 1 0
	private int laudCount; // 点赞数目
	private String mixPicContent;
	private String detailUrl;
	private int houseFloor;
	
	/**
	 * No fill method sets this; the "top" key is written into isRecommend instead, so this changes
	 * only through setTopStatus.
	 */
	private int topStatus;
	public static final int TOP_STATUS_ISTOP = 1;
	public static final int TOP_STATUS_COMM = 0;
	
	private boolean isUnfoldText=false; //图文文字是否展开
	private boolean isRecommend;
	private int commentCount; //评论数
	
	private int voteType;     //投票类型 
	private int voteCount;
	private boolean hasVote;//0无投票，1：已经投票
	private PictureInfo votePic;
	private ArrayList<VoteContent> voteList;
	private String desc;
	
	/**
	 * These vote and action codes form their own scales, separate from the card type codes;
	 * TYPE_VOTE_TEXT and TYPE_ACTION_PIC_TEXT are both 0.
	 */
	public static final int TYPE_VOTE_TEXT=0;
	public static final int TYPE_VOTE_TEXT_PIC=1;
	public static final int TYPE_ACTION_PIC_TEXT=0;
	public static final int TYPE_ACTION_ARTICAL=1;
	public static final int TYPE_VOTE=6;//投票类型编号
	
	/**
	 * Public and left untouched by every fill method; whatever sets them does so directly.
	 */
	public int progress;
	public int maxProgress;
	public int currentPosition;
	public boolean isLoading=false;
	private String downloadUrl;
	private String url;
	
	private int comment ;

	private GuessInfo guessInfo = new GuessInfo();
	
	
	public String getDownloadUrl() {
		return downloadUrl;
	}


	public String getUrl() {
		return url;
	}


	public int getCommentCount() {
		return commentCount;
	}


	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}


	public int getVoteType() {
		return voteType;
	}


	public void setVoteType(int voteType) {
		this.voteType = voteType;
	}


	public PictureInfo getVotePic() {
		return votePic;
	}


	public void setVotePic(PictureInfo votePic) {
		this.votePic = votePic;
	}


	public boolean isHasVote() {
		return hasVote;
	}


	public void setHasVote(boolean hasVote) {
		this.hasVote = hasVote;
	}


	public int getVoteCount() {
		return voteCount;
	}


	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}


	public ArrayList<VoteContent> getVoteList() {
		return voteList;
	}


	public void setVoteList(ArrayList<VoteContent> voteList) {
		this.voteList = voteList;
	}


	public boolean isRecommend() {
		return isRecommend;
	}


	public void setIsRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}


	/**
	 * Swaps a null for an empty string and keeps it, so callers never get null, even from an
	 * instance that was never filled.
	 */
	public String getDesc() {
		if (desc == null) {
			desc = "";
		}
		return desc;
	}


	public int getHouseFloor() {
		return houseFloor;
	}


	public String getDetailUrl() {
		return detailUrl;
	}


	public String getMixPicContent() {
		return mixPicContent;
	}


	public ArrayList<PictureInfo> getPicInfos() {
		return picInfos;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getAudioId() {
		return audioId;
	}


	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}


	public ArrayList<String> getMids() {
		return mids;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public int getViewCount() {
		return viewCount;
	}


	public String getId() {
		return id;
	}


	public long getCreateTime() {
		return createTime;
	}
	
	public void setLaudCount(int laudCount) {
		this.laudCount = laudCount;
	}

	public int getLaudCount() {
		return laudCount;
	}

	public boolean isHasLaud() {
		return hasLaud;
	}
	
	public void setHasLaud(boolean hasLaud) {
		this.hasLaud = hasLaud;
	}

	
	public String getContent() {
		return content;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setDomainInfo(DomainInfo domainInfo) {
		this.domainInfo = domainInfo;
	}
	
	public DomainInfo getDomainInfo() {
		return domainInfo;
	}
	
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	public void setMediaInfo(MediaInfo mediaInfo) {
		this.mediaInfo = mediaInfo;
	}

	public void setPlaySign(int playSign) {
		this.playSign = playSign;
	}

	public int getPlaySign() {
		return playSign;
	}
	
	public int getTopStatus() {
		return topStatus;
	}
	
	public void setTopStatus(int topStatus) {
		this.topStatus = topStatus;
	}
	
	public boolean isUnfoldText() {
		return isUnfoldText;
	}
	
	public void setIsUnfoldText(boolean isUnfoldText) {
		this.isUnfoldText = isUnfoldText;
	}

	public void setGifCardInfo(GifCardInfo gifCardInfo) {
		this.gifCardInfo = gifCardInfo;
	}

	public GifCardInfo getGifCardInfo() {
		return gifCardInfo;
	}
	
	/**辩论*/
	private BickerInfo bickerInfo;

	public BickerInfo getBickerInfo() {
		return bickerInfo;
	}

	/**竞猜*/
	public void setGuessInfo(GuessInfo guessInfo) {
		this.guessInfo = guessInfo;
	}

	public GuessInfo getGuessInfo() {
		return guessInfo;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	/**
	 * General fill used by most card types. It reads flat keys and fills the nested user, domain,
	 * picture and vote data from their sub-objects.
	 */
	public void fillThis(JSONObject jsonObject){
		laudCount = jsonObject.optInt("laudCount");
		content=jsonObject.optString("content");
		desc=jsonObject.optString("descrp");
		id=jsonObject.optString("id");
		createTime=jsonObject.optLong("createTime");
		viewCount=jsonObject.optInt("viewCount");
		pictureMids=jsonObject.optString("picture");
		commentCount=jsonObject.optInt("commentCount");
		// mixPicContent and content both come from the same "content" key.
		mixPicContent=jsonObject.optString("content");
		detailUrl=jsonObject.optString("detailUrl");
		houseFloor=jsonObject.optInt("houseFloor");
		
		// Any nonzero "top" marks the card as recommended; a missing key reads as 0.
		int dex = jsonObject.optInt("top");
		if (dex == 0) {
			isRecommend = false;
		} else {
			isRecommend = true;
		}
		
		// optString never returns null, so the split always runs. For example, "a,b" gives mids
		// [a, b], while a missing key gives "" and adds one empty string.
		if(pictureMids!=null){
			String[] datas=pictureMids.split(",");
			for(int i=0;i<datas.length;i++){
				mids.add(datas[i]);
			}
		}
		
		int haslaud=jsonObject.optInt("hasLaud");
		if (haslaud == 1) {
			hasLaud = true;
		} else {
			hasLaud = false;
		}
		
		JSONObject userObject=jsonObject.optJSONObject("userModel");
		if (userObject!=null) {
			userInfo.fillThis(userObject);
		}
		
		JSONObject domainObject=jsonObject.optJSONObject("homeLandModel");
		if (domainObject!=null) {
			domainInfo.fillThis(domainObject);
		}
		
		// Each array element becomes a new PictureInfo appended to picInfos; a missing or empty
		// array leaves the list as it was.
		JSONArray picJsonArray=jsonObject.optJSONArray("pictures");
		if (picJsonArray != null && picJsonArray.length() > 0){
			for (int i = 0; i < picJsonArray.length(); i++) {
				PictureInfo picInfo = new PictureInfo();
				picInfo.fillThis(picJsonArray.optJSONObject(i));
				picInfos.add(picInfo);
			}
		}
		
		// The vote type comes from the generic "type" key, which the card also uses for other
		// kinds of content.
		voteType = jsonObject.optInt("type");
		int haseVote = jsonObject.optInt("hasVote");
		if (haseVote==0) {
			hasVote = false;
		} else {
			hasVote = true;
		}
		voteCount = jsonObject.optInt("voteTotalCount");
		// "picture" is also read as a string above. Only when its value is a JSON object does this
		// branch fill votePic.
		JSONObject picJson = jsonObject.optJSONObject("picture");
		// votePic is replaced on every call, so getVotePic is non-null after fillThis even when no
		// picture came back.
		votePic = new PictureInfo();
		if (picJson != null && !"null".equals(picJson.toString()) && !"".equals(picJson.toString())) {
			votePic.fillThis(picJson);
		}
		
		JSONArray array = jsonObject.optJSONArray("voteOptionModels");
		// Unlike mids and picInfos, voteList is replaced rather than appended to, so a repeat call
		// does not duplicate options.
		voteList = new ArrayList<VoteContent>();
		if (array != null && array.length() > 0){
			for (int i = 0 ; i < array.length(); i++) {
				VoteContent voteContent = new VoteContent();
				voteContent.fillThis(array.optJSONObject(i));
				voteList.add(voteContent);
			}
		}
		this.comment = jsonObject.optInt("comment");
	}
	
	/**
	 * Fill for flat audio or video JSON keyed by "planetType". Unlike fillThis it fills the
	 * existing mediaInfo in place and uses fillVoiceUser for the user.
	 */
	public void fillVoiceThis(JSONObject jsonObject){
	
		id=jsonObject.optString("id");
		content=jsonObject.optString("content");
		commentCount=jsonObject.optInt("commentCount");
		createTime=jsonObject.optLong("createTime");
		laudCount=jsonObject.optInt("laudCount");
		houseFloor=jsonObject.optInt("houseFloor");
		
		int haslaud=jsonObject.optInt("hasLaud");
		if (haslaud==1) {
			hasLaud=true;
		}else {
			hasLaud=false;
		}
		
		
		int dex = jsonObject.optInt("top");
		if (dex == 0) {
			isRecommend = false;
		} else {
			isRecommend = true;
		}
		
		status=jsonObject.optInt("status");
		title=jsonObject.optString("title");
		
		JSONObject userObject=jsonObject.optJSONObject("userModel");
		if (userObject!=null) {
			userInfo.fillVoiceUser(userObject);
		}
		
		viewCount=jsonObject.optInt("viewCount");
		int plantType=jsonObject.optInt("planetType");
		// Only audio (4) and video (5) set a URL and media type; any other code skips to the loop
		// value and id steps below.
		switch (plantType) {
		case TYPE_AUDIO:
			audioId=jsonObject.optString("audioids");
			mediaInfo.setMediaType(MediaType.MEDIA_TYPE_VOICE);
			int duration=jsonObject.optInt("duration");
			mediaInfo.setDuration(duration);
			// For example, audioId "123" gives BASE_AUDIO_URL + "123.mp3".
			mediaInfo.setUrl(InitRequest.BASE_AUDIO_URL+audioId+".mp3");
			break;
		case TYPE_VIDEO:
			videoId=jsonObject.optString("ids");
			downloadUrl = jsonObject.optString("downloadUrl");
			url = jsonObject.optString("url");
			// If either server URL is present, InitRequest.verify decides which one is used: url
			// when it is 1, downloadUrl otherwise. If the chosen one is empty, setUrl is not
			// called, even when the other one is present.
			if (!TextUtils.isEmpty(downloadUrl) || !TextUtils.isEmpty(url)) {
				if (InitRequest.verify == 1) {
					if (!TextUtils.isEmpty(url)) {
						mediaInfo.setUrl(url);
					}
				} else {
					if (!TextUtils.isEmpty(downloadUrl)) {
						mediaInfo.setUrl(downloadUrl);
					}
				}
			} else {
				// Used only when both server URLs are empty: BASE_VIDEO_URL + ids + ".mp4".
				mediaInfo.setUrl(InitRequest.BASE_VIDEO_URL+videoId+".mp4");
			}
			mediaInfo.setMediaType(MediaType.MEDIA_TYPE_VIDEO);
			int videoDuration=jsonObject.optInt("duration");
			mediaInfo.setDuration(videoDuration);
			mediaInfo.setWidth(jsonObject.optInt("width"));
			mediaInfo.setHeight(jsonObject.optInt("height"));
			// The last argument is true only when width is strictly greater than height; a square
			// or unknown (0×0) video counts as not wider.
			mediaInfo.setVideoThumbsUrl(BitmapUtil.getVideoThumbsPictureUrl(String.valueOf(videoId),SolralixSeoulApplication.screenWidth, mediaInfo.getWidth()>mediaInfo.getHeight()));
			break;

		default:
			break;
		}
		mediaInfo.setLoopValue(1);
		// The id must be numeric or parseInt throws NumberFormatException; an empty id skips the
		// step.
		if (!TextUtils.isEmpty(id)) { 
			mediaInfo.setId(Integer.parseInt(id));
		}
		
		this.comment = jsonObject.optInt("comment");
		
	} 
	
	/**
	 * Fill for GIF cards. gifCardInfo reads the same flat JSON, and the attached sound is played
	 * from "aid".
	 */
	public void fillGifCard(JSONObject jsonObject) {
		
		id = jsonObject.optString("id");
		audioId = jsonObject.optString("aid");
		createTime = jsonObject.optLong("createTime");
		commentCount = jsonObject.optInt("commentCount");
		laudCount = jsonObject.optInt("laudCount");
		houseFloor = jsonObject.optInt("houseFloor");
		
		int haslaud = jsonObject.optInt("hasLaud");
		if (haslaud == 1) {
			hasLaud = true;
		} else {
			hasLaud = false;
		}
		
		int dex = jsonObject.optInt("top");
		if (dex == 0) {
			isRecommend = false;
		} else {
			isRecommend = true;
		}
		
		status = jsonObject.optInt("status");
		title = jsonObject.optString("title");
		
		JSONObject userObject=jsonObject.optJSONObject("userModel");
		if (userObject!=null) {
			userInfo.fillVoiceUser(userObject);
		}
		
		viewCount = jsonObject.optInt("viewCount");
		
		gifCardInfo.fillGifCard(jsonObject);
		
		//音乐播放
		mediaInfo.setMediaType(MediaType.MEDIA_TYPE_VOICE);
		int duration = jsonObject.optInt("duration");
		mediaInfo.setDuration(duration);
		// Unlike the other audio URLs, no ".mp3" is appended here, so "aid" has to carry any
		// extension itself.
		mediaInfo.setUrl(InitRequest.BASE_AUDIO_URL+audioId);
		this.comment = jsonObject.optInt("comment");
	}
	
	/**
	 * Fill for guess cards. It builds a new video MediaInfo and replaces the field, discarding any
	 * earlier media state. It does not read status, title or houseFloor.
	 */
	public void fillGuessInfo(JSONObject jsonObject){
		
		createTime = jsonObject.optLong("createTime");
		id=jsonObject.optString("id");
		commentCount=jsonObject.optInt("commentCount");
		int dex = jsonObject.optInt("top");
		if (dex == 0) {
			isRecommend = false;
		} else {
			isRecommend = true;
		}
		
		//视频
		MediaInfo mediaInfo = new MediaInfo();
		videoId = jsonObject.optString("videoId");
		// The URL is always built from "videoId"; url and downloadUrl are not consulted here.
		mediaInfo.setUrl(InitRequest.BASE_VIDEO_URL+videoId + ".mp4");
		mediaInfo.setMediaType(MediaType.MEDIA_TYPE_VIDEO);
		mediaInfo.setDuration(jsonObject.optInt("duration"));
		mediaInfo.setWidth(jsonObject.optInt("width"));
		mediaInfo.setHeight(jsonObject.optInt("height"));
		mediaInfo.setVideoThumbsUrl(BitmapUtil.getVideoThumbsPictureUrl(String.valueOf(videoId),SolralixSeoulApplication.screenWidth, mediaInfo.getWidth()> mediaInfo.getHeight()));
		mediaInfo.setLoopValue(1);
		setMediaInfo(mediaInfo);
		
		int haslaud=jsonObject.optInt("hasLaud");
		if (haslaud==1) {
			hasLaud=true;
		}else {
			hasLaud=false;
		}
		laudCount=jsonObject.optInt("laudCount");
		viewCount = jsonObject.optInt("viewCount");

		JSONObject userObject=jsonObject.optJSONObject("userModel");
		if (userObject!=null) {
			userInfo.fillVoiceUser(userObject);
		}
		guessInfo.fillThis(jsonObject);
		this.comment = jsonObject.optInt("comment");
	}
	
	/**
	 * Fill for bicker cards. The nested BickerInfo is reused across calls and filled from the same
	 * flat JSON.
	 */
	public void fillBickerInfo(JSONObject jsonObject) {
		
		id=jsonObject.optString("id");
		commentCount=jsonObject.optInt("commentCount");
		createTime=jsonObject.optLong("createTime");
		laudCount=jsonObject.optInt("laudCount");
		houseFloor=jsonObject.optInt("houseFloor");
		
		int haslaud=jsonObject.optInt("hasLaud");
		if (haslaud==1) {
			hasLaud=true;
		}else {
			hasLaud=false;
		}
		
		
		int dex = jsonObject.optInt("top");
		if (dex == 0) {
			isRecommend = false;
		} else {
			isRecommend = true;
		}
		
		status=jsonObject.optInt("status");
		title=jsonObject.optString("title");
		
		JSONObject userObject=jsonObject.optJSONObject("userModel");
		if (userObject!=null) {
			userInfo.fillVoiceUser(userObject);
		}
		
		viewCount=jsonObject.optInt("viewCount");
		
		if (bickerInfo == null) {
			bickerInfo = new BickerInfo();
		}
		bickerInfo.fillThis(jsonObject);
		//添加答案播放
		if (bickerInfo.getAudioId() != 0) {
			mediaInfo.setMediaType(MediaType.MEDIA_TYPE_VOICE);
			mediaInfo.setUrl(InitRequest.BASE_AUDIO_URL+bickerInfo.getAudioId()+".mp3");
		}
		this.comment = jsonObject.optInt("comment");
	}
	
	/**
	 * Expects an envelope such as {"type":5,"data":{...}}. If "data" is missing, contentJson is
	 * null and every branch throws NullPointerException on its first read.
	 */
	public void parseContentValue(JSONObject jsonObject){
		
		JSONObject contentJson=jsonObject.optJSONObject("data");
		int planetType=jsonObject.optInt("type");
		switch (planetType) {
		case TYPE_AUDIO:
			// fillThis runs first, then a fresh MediaInfo replaces the field, so only the settings
			// below survive.
			fillThis(contentJson);
			MediaInfo mediaInfo=new MediaInfo();
			mediaInfo.setMediaType(MediaType.MEDIA_TYPE_VOICE);
			// "audioids" is read as an int, so a missing or non-numeric value gives 0 and a URL
			// ending in "0.mp3".
			mediaInfo.setUrl(InitRequest.BASE_AUDIO_URL+contentJson.optInt("audioids")+".mp3");
			
			mediaInfo.setDuration(contentJson.optInt("duration"));
			mediaInfo.setLoopValue(1);
			setMediaInfo(mediaInfo);
			break;
		case TYPE_VIDEO:
			fillThis(contentJson);
			// Same url, downloadUrl and verify selection as fillVoiceThis, but into a new object.
			// If the chosen URL is empty, this new object's URL is never set.
			MediaInfo videoMediaInfo=new MediaInfo();
			videoId=contentJson.optString("ids");
			downloadUrl = contentJson.optString("downloadUrl");
			url = contentJson.optString("url");
			if (!TextUtils.isEmpty(downloadUrl) || !TextUtils.isEmpty(url)) {
				if (InitRequest.verify == 1) {
					if (!TextUtils.isEmpty(url)) {
						videoMediaInfo.setUrl(url);
					}
				} else {
					if (!TextUtils.isEmpty(downloadUrl)) {
						videoMediaInfo.setUrl(downloadUrl);
					}
				}
			} else {
				videoMediaInfo.setUrl(InitRequest.BASE_VIDEO_URL+videoId+".mp4");
			}
			videoId=contentJson.optString("ids");
			videoMediaInfo.setMediaType(MediaType.MEDIA_TYPE_VIDEO);
			videoMediaInfo.setDuration(contentJson.optInt("duration"));
			videoMediaInfo.setWidth(contentJson.optInt("width"));
			videoMediaInfo.setHeight(contentJson.optInt("height"));
			videoMediaInfo.setVideoThumbsUrl(BitmapUtil.getVideoThumbsPictureUrl(String.valueOf(videoId),SolralixSeoulApplication.screenWidth, videoMediaInfo.getWidth()>videoMediaInfo.getHeight()));
			
			videoMediaInfo.setLoopValue(1);
			setMediaInfo(videoMediaInfo);
			break;
		// The GIF, bicker and guess routines do not read "homeLandModel", so their domain is
		// filled here with fillVoice; fillThis fills it itself with domainInfo.fillThis.
		case TYPE_GIF:
			fillGifCard(contentJson);
			JSONObject domainObject=contentJson.optJSONObject("homeLandModel");
			if (domainObject!=null) {
				domainInfo.fillVoice(domainObject);
			}
			break;
		case TYPE_BICKER:
			fillBickerInfo(contentJson);
			JSONObject bickerDomainJsonObj=contentJson.optJSONObject("homeLandModel");
			if (bickerDomainJsonObj!=null) {
				domainInfo.fillVoice(bickerDomainJsonObj);
			}
			break;
		case TYPE_GUESS:
			fillGuessInfo(contentJson);
			JSONObject guessObject=contentJson.optJSONObject("homeLandModel");
			if (guessObject!=null) {
				domainInfo.fillVoice(guessObject);
			}
			break;
		case TYPE_VOTE:
			fillThis(contentJson);
			break;
		case TYPE_SCHEDULE: //赛程
			fillThis(contentJson);
			break;
		// These listed codes share the default branch; fillThis handles all of them.
		case TYPE_TRIBE: // 部落
		case TYPE_SIGN: // 签图片
		case TYPE_TEXT: //单文字
		case TYPE_PICTURE: //图片
		case TYPE_MIX_PIC_TEX: //图文混排
		case TYPE_YUE_JIAN: //约见				
		default:
			fillThis(contentJson);
			break;
		}
		// Runs after every branch and tags whichever mediaInfo is current, which is the newly
		// created one for audio, video and guess.
		if (!TextUtils.isEmpty(id)) {
			mediaInfo.setId(Integer.parseInt(id));
		}
	}
	

	/**
	 * Same dispatch as parseContentValue, but the code comes from "planetType" on the object
	 * itself, with no envelope. Vote and schedule cards reach fillThis through the default branch.
	 */
	public void parseCardValue(JSONObject contentJson){
		
		int planetType=contentJson.optInt("planetType");
		switch (planetType) {
		case TYPE_AUDIO:
			fillThis(contentJson);
			MediaInfo mediaInfo=new MediaInfo();
			mediaInfo.setMediaType(MediaType.MEDIA_TYPE_VOICE);
			mediaInfo.setUrl(InitRequest.BASE_AUDIO_URL+contentJson.optInt("audioids")+".mp3");
			
			mediaInfo.setDuration(contentJson.optInt("duration"));
			mediaInfo.setLoopValue(1);
			setMediaInfo(mediaInfo);
			break;
		case TYPE_VIDEO:
			fillThis(contentJson);
			MediaInfo videoMediaInfo=new MediaInfo();
			videoId=contentJson.optString("ids");
			// Unlike parseContentValue, the video URL here is always built from "ids", ignoring
			// url and downloadUrl.
			videoMediaInfo.setUrl(InitRequest.BASE_VIDEO_URL+videoId+".mp4");
			videoMediaInfo.setMediaType(MediaType.MEDIA_TYPE_VIDEO);
			videoMediaInfo.setDuration(contentJson.optInt("duration"));
			videoMediaInfo.setWidth(contentJson.optInt("width"));
			videoMediaInfo.setHeight(contentJson.optInt("height"));
			videoMediaInfo.setVideoThumbsUrl(BitmapUtil.getVideoThumbsPictureUrl(String.valueOf(videoId),SolralixSeoulApplication.screenWidth, videoMediaInfo.getWidth()>videoMediaInfo.getHeight()));
			videoMediaInfo.setLoopValue(1);
			setMediaInfo(videoMediaInfo);
			break;
		case TYPE_GIF:
			fillGifCard(contentJson);
			JSONObject domainObject=contentJson.optJSONObject("homeLandModel");
			if (domainObject!=null) {
				domainInfo.fillVoice(domainObject);
			}
			break;
		case TYPE_BICKER:
			fillBickerInfo(contentJson);
			JSONObject bickerDomainJsonObj=contentJson.optJSONObject("homeLandModel");
			if (bickerDomainJsonObj!=null) {
				domainInfo.fillVoice(bickerDomainJsonObj);
			}
			break;
		case TYPE_GUESS:
			fillGuessInfo(contentJson);
			JSONObject guessObject=contentJson.optJSONObject("homeLandModel");
			if (guessObject!=null) {
				domainInfo.fillVoice(guessObject);
			}
			break;
		case TYPE_SIGN:
		case TYPE_TEXT: //单文字
		case TYPE_PICTURE: //图片
		case TYPE_MIX_PIC_TEX: //图文混排
		default:
			fillThis(contentJson);
			break;
		}
		if (!TextUtils.isEmpty(id)) {
			mediaInfo.setId(Integer.parseInt(id));
		}
	}
}
