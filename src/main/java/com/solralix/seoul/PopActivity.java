/*
 * Shows one of five modal popups over a translucent, tap-to-close frame, chosen by the int under
 * POP_TYPE and set up from the Bundle under POP_BUNDLE. onCreate inflates the frame and passes it
 * to one show method, which adds its own layout and sets the content view; an unknown type
 * finishes at once. Several flows continue in onActivityResult: camera or gallery pick, then
 * ClipPictureActivity, then an upload whose mid goes back under CLIP_PICTURE_UPLOAD_RESULD_CODE;
 * or a video pick that is forwarded to PushPlayActivity. The date picker keeps its wheels and
 * setCalendar in fields so that the scroll listener and the confirm button can read them.
 */
package com.solralix.seoul;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.solralix.adapter.CommonCardContentAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.utils.CameraUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.Utils;
import com.wheelview.OnWheelScrollListener;
import com.wheelview.WheelView;
import com.wheelview.adapter.NumericWheelAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PopActivity extends Activity {

	
	/**弹出框类型**/
	public static final String POP_TYPE = "pop_type";
	/**弹出框bundle参数**/
	public static final String POP_BUNDLE = "pop_bundle";
	/**弹出框类型-答题结果**/
	public static final int POP_TYPE_GUESS_ANSWER = 1;
	/**弹出框类型-创建答题**/
	public static final int POP_TYPE_GUESS_CREATE = 2;
	/**弹出框类型-我的园地**/
	public static final int POP_TYPE_MY_DOMAIN = 3;
	/**答题弹出框的类型，正确或是错误，值**/
	public static final String GUESS_POP_TYPE = "guess_pop_type";
	/**选择视频时所属园地id的参数**/
	public static final String GUESS_TAKE_VIDEO_DOMAINID = "guess_take_video_domain_id";
	
	/**答对题目的数量**/
	public static final String GUESS_QUESTION_COUNT = "guess_question_count";
	/**需要分享的内容**/
	public static final String GUESS_SHARE_VIEW_PATH = "guess_shared_view_path";
	/**动态的原始entity**/
	public static final String CARD_INFO = "card_info";
	/**答题正确的状态标示**/
	public static final int GUESS_POP_ANSWER_RIGHT = 101;
	/**答题错误的标示**/
	public static final int GUESS_POP_ANSWER_ERROR = 102;
	
	//=============我的园地===========
	/**我的园地弹出框点击后的返回码**/
	public static final int MY_DOMAIN_RESULT_CODE = 111;
	//------来自我的园地---------------------------------
	/**动态响应的类型**/
	public static final String MY_DOMAIN_CLICK_TYPE = "my_domain_click_type";
	/**动态响应的具体数值**/
	public static final String MY_DOMAIN_TOP_VALUE = "my_domain_top_value";
	/**动态响应的具体数值**/
	public static final String MY_DOMAIN_ATTENTION_VALUE = "my_domain_attention_value";
	
	//====点击动态响应的相应类型
	/**点击动态响应的类型-置顶**/
	public static final int CLICK_TYPE_TOP = 1002;
	/**点击动态响应的类型-关注**/
	public static final int CLICK_TYPE_ATTENTION = 1001;
	
	//======点击动态响应的对应具体数值
	/**置顶-确定**/
	public static final int TOP_VALUE_OK = 0;
	/**置顶-取消**/
	public static final int TOP_VALUE_CANCLE = 1;
	/**关注-取消**/
	public static final int ATTENTION_VALUE_CANCLE = 11;
	
	
	/**图片编辑状态**/
	public static final int POP_TYPE_CLIP_PICTURE  = 4;
	
	/**拍照的请求码**/
	public static final int CAPTURE_TAKE_IMAGE_ACTIVITY_REQUEST_CODE = 1001;
	/**相册选图的请求码**/
	public static final int CAPTURE_ALBUM_IMAGE_ACTIVITY_REQUEST_CODE = 1002;
	/**裁剪图片的请求码**/
	public static final int CAPTURE_CLIP_IMAGE_ACTIVITY_REQUEST_CODE = 1003;
	
	/**图片上传后返回的mid**/
	public static final String CLIP_PICTURE_MID = "clip_picture_mid";
	
	/**图片编辑后上传的返回**/
	public static final int CLIP_PICTURE_UPLOAD_RESULD_CODE = 2001;
	
	/**图片编辑裁剪模式**/
	public static final String CLIP_PICUTRE_MODE = "clip_picture_mode";
	
	
	//====================选择日期时间=======================
	/**弹出选择日期，时间的逻辑**/
	public static final int POP_TYPE_CHANGE_DATE = 5;
	
	/**需要设置的时间类型**/
	public static final String DATE_TIME_TYPE = "data_time_type";
	
	/**日期选择的最原始设定的属性，根据原设定的日期时间，来进行选择**/
	public static final String DATE_TIME_CALENDAR= "data_time_calendar";
	
	/**日期设置完毕后返回的值**/
	public static final String DATE_TIME_RESULT_TIME = "data_time_result_time";
	
	//-----需要设置时间类型的值------
	/**有效期，精确到天**/
	public static final int DATE_TYPE_ACTIVE_DOMAIN = 1;
	/**有效时段**/
	public static final int DATE_TYPE_ACTIVE_SCHEDULE = 2;
	/**请假时间**/
	public static final int DATE_TYPE_LEAVE = 3;
	/**打卡时间**/
	public static final int DATE_TYPE_REGISTER = 4;
	
	//---------向picker主界面传的domain-------------
	/**有效时段类型时传入的园地信息**/
	public static final String DATE_TIME_DOMAIN = "data_time_domain";
	
	
	/**
	 * Read once in onCreate from the POP_TYPE extra; when the extra is absent it is 0, which falls
	 * to the default branch and finishes.
	 */
	private int popType;
	/**
	 * Per-popup parameters from POP_BUNDLE; may be null when the caller sent none, so the show
	 * methods test it before reading keys.
	 */
	private Bundle bundle;
	
	/**
	 * mydir, timestamp and filename are written by the camera click handler; timestamp and
	 * filename are read back in onActivityResult to fill the media-store row.
	 */
	private File mydir;
	private long timestamp;
	private String filename;
	/**
	 * Crop mode from the bundle, forwarded as clip_size to ClipPictureActivity for both the camera
	 * and the gallery paths.
	 */
	private int clipMode;
	
	
	//选择视频
	private int domainId; 
	
    /**
     * Appended both to the file on disk and to DISPLAY_NAME, so the two names agree.
     */
    private String postfix = ".jpg";
    
    /**
     * File URI handed to the camera as EXTRA_OUTPUT; it is kept under the "photo_uri" key across
     * recreation.
     */
    private Uri photoUri;
    
    /** 答题分享的本地图片*/
    private String guessShareViewPath = null;
    
    
    /**
     * Created in onCreate; shown by uploadImg and dismissed by finishClip or by the cancel
     * callback.
     */
    private ProgressDialog mprogress;
    /**
     * While true, the camera and gallery buttons only show a toast; the failure and cancel
     * callbacks reset it to false.
     */
    private boolean isUploading = false;
    
    /**
     * Static, so it is shared by every instance and outlives the activity; it is set through
     * setCommCatdContentAdapter and used by shareView only when non-null.
     */
    private static CommonCardContentAdapter commonCardContentAdapter;
    
    
    //=======日期逻辑相关参数
    private int dateType;
    
    /**
     * Replaced from the bundle only for DATE_TYPE_ACTIVE_SCHEDULE, where its start and end times
     * feed the heading text.
     */
    private DomainInfo activeDomain = new DomainInfo();
    /**
     * All five wheels are assigned in initWheelView; the scroll listener and the confirm button
     * read their current items, so initWheelView must run before either can fire.
     */
    private WheelView year;
	private WheelView month;
	private WheelView day;
	private WheelView hour;
	private WheelView min;
	
	/**
	 * Preset from the bundle, moved into the current year; its year is the first item of the year
	 * wheel, so the selected year is the item index plus this year.
	 */
	Calendar setCalendar;

	/** The preset's own year, before setCalendar is moved into the current year. */
	private int presetYear;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the same "photo_uri" key that onSaveInstanceState writes, so a camera result after
		// recreation still finds the file.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photo_uri");
		}
		// Must come before any setContentView; each show method sets the content view later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent=getIntent();
		if (intent!=null) {
			popType=intent.getIntExtra(POP_TYPE,0);
			bundle=intent.getBundleExtra(POP_BUNDLE);
		}
		// One dialog is reused by uploadImg, finishClip and the upload cancel callback.
		mprogress = new ProgressDialog(this);
		
		View view=LayoutInflater.from(SolralixSeoulApplication.app)
				.inflate(R.layout.activity_pop, null);
		View rootView = view.findViewById(R.id.root_view);
		// Alpha 200 of 255 gives the translucent backdrop; three of the show methods lower it to
		// 180.
		rootView.getBackground().setAlpha(200);
		ViewGroup rootGroup = (ViewGroup)view;
		// A tap on the backdrop closes the popup with no result.
		rootGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each case adds its layout to rootGroup and calls setContentView itself; the default case
		// sets no content and finishes.
		switch (popType) {
		case POP_TYPE_GUESS_ANSWER:
			showPromptView(rootGroup);
			break;
		case POP_TYPE_GUESS_CREATE:
			showGuessCreate(rootGroup);
			break;
		case POP_TYPE_MY_DOMAIN:
			showMydomainView(rootGroup);
			break;
		case POP_TYPE_CLIP_PICTURE:
			showClipPicture(rootGroup);
			break;
		case POP_TYPE_CHANGE_DATE:
			showDataTimePicker(rootGroup);
			break;
		default:
			finish();
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that the onActivityResult camera branch can still build the path after the
		// process restores the activity.
		outState.putParcelable("photo_uri", photoUri);
	}
	
	//********************答题界面(答案)*********
	private void showPromptView(ViewGroup rootGroup) {
		View view=LayoutInflater.from(PopActivity.this)
				.inflate(R.layout.guess_pop, null);
		// The cast relies on the activity_pop root being a LinearLayout; gravity centers the
		// answer card in it.
		LinearLayout rootLinear = (LinearLayout)rootGroup;
		rootLinear.setGravity(Gravity.CENTER);
		rootGroup.addView(view);
		setContentView(rootGroup);
		
		int answerStatue = 0;
		int answerQuestionCount = 0;
		
		// Without a bundle the status stays 0, which matches neither branch below, so the layout's
		// default visibility and text remain.
		if (bundle != null) {
			
			cardInfo = (CardInfo)bundle.getSerializable(CARD_INFO);
			answerStatue = bundle.getInt(GUESS_POP_TYPE);
			answerQuestionCount = bundle.getInt(GUESS_QUESTION_COUNT);
			guessShareViewPath = bundle.getString(GUESS_SHARE_VIEW_PATH, null);
		}
		
		AQuery pAquery = new AQuery(view);
		ImageView answerImageView = pAquery.id(R.id.answer_statue).getImageView();
		if (answerStatue == GUESS_POP_ANSWER_RIGHT) {
			answerImageView.setImageResource(R.drawable.guess_right1);
			pAquery.id(R.id.answer_question_count).visibility(View.VISIBLE);
			// Every "s" is replaced with the count; the template holds one "s", so a count of 3
			// gives "本周已成功答对3个".
			String answerText = "本周已成功答对s个";
			answerText = answerText.replace("s", ""+answerQuestionCount);
			pAquery.id(R.id.answer_question_count).text(
					answerText);
			// A right answer hides the retry button and shows the count; a wrong answer does the
			// reverse.
			pAquery.id(R.id.answer_again).visibility(View.GONE);
			
			pAquery.id(R.id.share_content_pro).text("分享给好友");
			
		}else if (answerStatue == GUESS_POP_ANSWER_ERROR) {
			answerImageView.setImageResource(R.drawable.guess_error1);
			pAquery.id(R.id.answer_again).visibility(View.VISIBLE);
			pAquery.id(R.id.answer_question_count).visibility(View.GONE);
			pAquery.id(R.id.share_content_pro).text("分享查看正确答案");
			
		}
		
		// Sets the same close-on-tap listener that onCreate already put on the frame.
		rootGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pAquery.id(R.id.close).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		pAquery.id(R.id.answer_again).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry only closes the popup and returns to the caller without a result.
				finish();
				
			}
		});
		
		//share
		pAquery.id(R.id.wx_share).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The four share buttons differ only in the share_type they pass: 2 here, 1 for
				// QQ, 3 and 4 for the others; CommonShareActivity reads it as
				// share_type_from_external.
				shareView(guessShareViewPath,cardInfo,2);
				
			}
		});
		
		pAquery.id(R.id.qq_share).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareView(guessShareViewPath,cardInfo,1);
				
			}
		});
		
		pAquery.id(R.id.wx_py_share).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareView(guessShareViewPath,cardInfo,3);
				
			}
		});
		
		pAquery.id(R.id.qq_zone_share).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareView(guessShareViewPath,cardInfo,4);
				
			}
		});
		
	}
	
	/**创建分享的动态内容**/
	private CardInfo cardInfo;
	
	/**（分享）*/
	public void shareView(String path,CardInfo cardinfo,int share_type){
		// The card is always attached under "entity"; the image path is added only when non-empty,
		// so otherwise the share screen gets no "share_image_path" key.
		Intent intent=new Intent(PopActivity.this,CommonShareActivity.class);
		intent.putExtra("entity", cardinfo);
		if (!TextUtils.isEmpty(path)) {
			intent.putExtra("share_image_path", path);
		}
		intent.putExtra("share_type_from_external", share_type);
		startActivity(intent);
		// Reports the share to the static adapter with the card id and the domain id as a string;
		// this reads cardinfo and its DomainInfo, so both must be set when an adapter is
		// registered.
		if (commonCardContentAdapter != null) {
			commonCardContentAdapter.callBackShare(cardinfo.getId(),String.valueOf(cardinfo.getDomainInfo().getId()));
		}
		// Closes the popup so it is not left under the share screen.
		finish();
	}

	//*************答题界面(答案)****end************
	
	
	//********************创建答题动态********
	public void showGuessCreate(ViewGroup rootGroup) {
		View view = LayoutInflater.from(PopActivity.this)
				.inflate(R.layout.guess_select_layout, null);
		rootGroup.addView(view);
		setContentView(rootGroup);
		
		AQuery guessAquery = new AQuery(view);
		
		if (bundle != null) {
			
			// Defaults to 0 when the key is missing.
			domainId = bundle.getInt(GUESS_TAKE_VIDEO_DOMAINID,0);
		}
		
		guessAquery.id(R.id.create_guess_card).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The video picker is started from the listener handed to LoginHelper.login, so it
				// opens only when that helper calls it back.
				LoginHelper.login(PopActivity.this, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent checkIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
						checkIntent.setType("video/*");
						checkIntent.setAction(Intent.ACTION_GET_CONTENT);
						// The literal 100 is matched by the video branch of onActivityResult.
						startActivityForResult(checkIntent, 100);
					}
				});
			}
		});
		guessAquery.id(R.id.guess_cancle).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//-----------------创建答题动态-----------end
	
	
	//*******************我的园地**********
	public static void setCommCatdContentAdapter(CommonCardContentAdapter adapter) {
		// Replaces the adapter for every later PopActivity until it is set again.
		commonCardContentAdapter = adapter;
	}
	public void showMydomainView(ViewGroup rootGroup) {
		View rootView = rootGroup.findViewById(R.id.root_view);
		rootView.getBackground().setAlpha(180);
		View view = LayoutInflater.from(PopActivity.this)
				.inflate(R.layout.my_domain_pop, null);
		rootGroup.addView(view);
		setContentView(rootGroup);
		
		AQuery domainAquery = new AQuery(view);
		
		int topValue = 0;
		int attentionValue = 0;
		
		if (bundle != null) {
			
			topValue = bundle.getInt(MY_DOMAIN_TOP_VALUE);
			attentionValue = bundle.getInt(MY_DOMAIN_ATTENTION_VALUE);
		}
		TextView topView = domainAquery.id(R.id.top).getTextView();
		TextView attentionView = domainAquery.id(R.id.attention).getTextView();
		
		// 0 shows "置顶" and 1 shows "取消置顶"; any other value leaves the layout's text. The attention
		// button is visible only for 11, so the default 0 hides it.
		if (topValue == TOP_VALUE_OK) {
			topView.setText("置顶");
		}else if (topValue == TOP_VALUE_CANCLE) {
			topView.setText("取消置顶");
		}
		if (attentionValue == ATTENTION_VALUE_CANCLE) {
			attentionView.setVisibility(View.VISIBLE);
		}else {
			attentionView.setVisibility(View.GONE);
		}
		
		topView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so the result carries the original extras plus the
				// click type; both buttons return code 111 and differ only in MY_DOMAIN_CLICK_TYPE
				// (1002 for top, 1001 for attention).
				Intent intent =getIntent();
				intent.putExtra(MY_DOMAIN_CLICK_TYPE, CLICK_TYPE_TOP);
				setResult(MY_DOMAIN_RESULT_CODE, intent);
				finish();
			}
		});
		
		attentionView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =getIntent();
				intent.putExtra(MY_DOMAIN_CLICK_TYPE, CLICK_TYPE_ATTENTION);
				setResult(MY_DOMAIN_RESULT_CODE, intent);
				finish();
			}
		});
	}
	//-----------------我的园地-----------end
	
	//*****************编辑图片***************
	public void showClipPicture(ViewGroup rootGroup) {
		View rootView = rootGroup.findViewById(R.id.root_view);
		rootView.getBackground().setAlpha(180);
		View view = LayoutInflater.from(PopActivity.this)
				.inflate(R.layout.pop_clip_picure, null);
		rootGroup.addView(view);
		setContentView(rootGroup);
		
		if (bundle != null) {
			// Defaults to 0 when the key is missing.
			clipMode = bundle.getInt(CLIP_PICUTRE_MODE);
		}
		
		
		AQuery clipAquery = new AQuery(view);
		clipAquery.id(R.id.camera).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isUploading) {
					Toast.makeText(SolralixSeoulApplication.app, "正在上传", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// mkdir creates a single directory level; the photo itself goes to the public
					// DCIM directory, not to mydir.
					mydir = new File(Utils.getMediaPath(SolralixSeoulApplication.app));
					if (!mydir.exists()) {
						mydir.mkdir();
					}
					// One timestamp both names the file and later fills the media dates, so the
					// two match.
					timestamp = System.currentTimeMillis();
					filename = Utils.makeFilenameByTime(timestamp);
					File img = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).getAbsolutePath()+ File.separator+ filename+ postfix);
					// Kept in a field because the camera writes to EXTRA_OUTPUT and the path is
					// needed again in onActivityResult.
					photoUri=Uri.fromFile(img);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
					try {
						startActivityForResult(intent,CAPTURE_TAKE_IMAGE_ACTIVITY_REQUEST_CODE);
					} catch (Exception e) {
					}
				}
			}
		});
		
		clipAquery.id(R.id.change_form_file_list).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isUploading) {
					Toast.makeText(SolralixSeoulApplication.app, "正在上传", Toast.LENGTH_SHORT).show();
				}else {
					Intent checkIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
					checkIntent.setType("image/*");
					checkIntent.setAction(Intent.ACTION_GET_CONTENT);
					// The gallery result is turned into a file path by CameraUtil.getPath in
					// onActivityResult.
					startActivityForResult(checkIntent, CAPTURE_ALBUM_IMAGE_ACTIVITY_REQUEST_CODE);
				}
			}
		});
		
		
		clipAquery.id(R.id.cancel).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**获取到的图片进行裁剪**/
	private void clipPictrue(String path,int clipModel){
		// The crop screen answers with request code 1003, and its "path" extra is passed on to
		// uploadImg.
		Intent intent=new Intent(PopActivity.this,ClipPictureActivity.class);
		intent.putExtra("pic_uri", path);
		intent.putExtra("show_toolsbar", false);
		intent.putExtra("clip_size", clipModel);
		startActivityForResult(intent, CAPTURE_CLIP_IMAGE_ACTIVITY_REQUEST_CODE);
	}
	
	
	/**
	 * 上传裁剪后的图片
	 */
	private void uploadImg(String path) {
		
		if (!path.endsWith("jpg") && !path.endsWith("png")
				&& !path.endsWith("JPG") && !path.endsWith("PNG")
				&& !path.endsWith("JPEG") && !path.endsWith("jpeg")) {
			Toast.makeText(SolralixSeoulApplication.app,
					"只支持jpg和png格式的图片", Toast.LENGTH_SHORT).show();
		}
		// "a.jpg" or "a.JPG" gives jpg and "a.png" or "a.PNG" gives png; every other ending,
		// including "a.jpeg" and "a.JPEG", gives jpeg.
		String ex = null;
		if (!path.endsWith("jpg") && !path.endsWith("JPG")) {
			if (!path.endsWith("png") && !path.endsWith("PNG")) {
				ex = "jpeg";
			} else {
				ex = "png";
			}
		} else {
			ex = "jpg";
		}
		final String ext = ex;
		File file = new File(path);
		// The dialog stays up until a callback dismisses it through finishClip or the cancel
		// branch.
		if (mprogress != null) {
			mprogress.setMessage(SolralixSeoulApplication.resources
					.getString(R.string.pic_load));
			mprogress.show();
		}
		// The result mid is read from SolralixSeoulApplication.uploadMid when the upload completes,
		// not from uploadTask.
		SolralixSeoulApplication.uplodPicWithMid(file, ext, new UploadListener() {
			
			@Override
			public void onUploading(UploadTask uploadTask) {
			}
			
			@Override
			public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
				// A failure shows a toast and closes the popup without setting a result.
				Toast.makeText(SolralixSeoulApplication.app, "上传失败", Toast.LENGTH_SHORT).show();
				finishClip();
				isUploading = false;
			}
			
			@Override
			public void onUploadComplete(UploadTask uploadTask) {
				// Result code 2001 rather than RESULT_OK, so the caller must test for that code to
				// read CLIP_PICTURE_MID.
				Intent intent =new Intent();
				intent.putExtra(CLIP_PICTURE_MID, SolralixSeoulApplication.uploadMid);
				setResult(CLIP_PICTURE_UPLOAD_RESULD_CODE,intent);
				finishClip();
			}
			
			@Override
			public void onUploadCancelled(UploadTask uploadTask) {
				// Cancel hides the dialog but keeps the popup open, so the user can pick another
				// source.
				if (mprogress!=null && mprogress.isShowing()) {
					mprogress.dismiss();
				}
				isUploading = false;
				Toast.makeText(SolralixSeoulApplication.app, "取消上传", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on request code: 1001 camera, 1002 gallery, 1003 crop, 100 video.
		// CLICK_TYPE_ATTENTION also equals 1001, but it travels as an extra value, never as a
		// request code.
		if (requestCode == CAPTURE_TAKE_IMAGE_ACTIVITY_REQUEST_CODE) {//相机
			if (resultCode==Activity.RESULT_OK) {
				// photoUri is set in the camera click handler and restored in onCreate if the
				// activity is recreated while the camera is open.
				String pathString=photoUri.getPath();
				// Adds the photo to the media store; DATE_ADDED is in seconds and DATE_TAKEN in
				// milliseconds, so a timestamp of 12,345 ms stores 12 and 12,345.
				ContentResolver resolver = getContentResolver();
				ContentValues cv=new ContentValues();
				cv.put(MediaStore.Images.Media.TITLE, filename);  //标题
				cv.put(MediaStore.Images.Media.DISPLAY_NAME, filename+postfix);  //文件名
				cv.put(MediaStore.Images.Media.DATA, pathString); //文件路径
				cv.put(MediaStore.Images.Media.DATE_ADDED, timestamp/1000); //文件添加的时间(秒)
				cv.put(MediaStore.Images.Media.DATE_TAKEN, timestamp);  //拍摄时间
				resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,cv);  // 写入媒体库
				// Cropping starts only for a non-empty path; otherwise the popup stays open.
				if (!TextUtils.isEmpty(pathString)) {
					clipPictrue(pathString,clipMode);
				}
			}else if(resultCode==Activity.RESULT_CANCELED){
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				finishClip();
			}else{
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				finishClip();
			}
		}else if(requestCode==CAPTURE_ALBUM_IMAGE_ACTIVITY_REQUEST_CODE) {//相册
			if (resultCode==Activity.RESULT_OK) {
				// The picked content URI is resolved to a file path before it is handed to the
				// crop screen.
				Uri uri = data.getData();
				String result = CameraUtil.getPath(this, uri);
				clipPictrue(result,clipMode);
			}else if(resultCode==Activity.RESULT_CANCELED){
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				finishClip();
			}else if(resultCode==1){
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				finishClip();
			}else{
				finishClip();
			}
		}else if(requestCode==CAPTURE_CLIP_IMAGE_ACTIVITY_REQUEST_CODE){//照片进行裁剪
			if (resultCode==Activity.RESULT_OK) {
				// The crop screen returns the cropped file path under "path".
				String pathString=data.getStringExtra("path");
				uploadImg(pathString);
			}else if(resultCode==Activity.RESULT_CANCELED){
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				finishClip();
			}else if(resultCode==1){
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				finishClip();
			}
		}else if (requestCode == 100) {//选择视频
			if (resultCode == RESULT_OK) {
				Uri uri=data.getData();
				if (uri!=null) {
					String path=CameraUtil.getPath(PopActivity.this, uri);
					if (!TextUtils.isEmpty(path)) {
						Intent intent = new Intent(PopActivity.this, PushPlayActivity.class);
						// This local bundle is the launching intent's extras, not the field, so
						// PushPlayActivity also receives POP_TYPE and POP_BUNDLE besides
						// "video_output" and "homeland".
						Bundle bundle=getIntent().getExtras();
						if (bundle==null) {
							bundle = new Bundle();
						}
						bundle.putSerializable("video_output", path);
						intent.putExtra("homeland", String.valueOf(domainId));
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				}else {
					Toast.makeText(SolralixSeoulApplication.app, "您没有选择视频文件", Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(SolralixSeoulApplication.app, "取消上传视频", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}
	
	/**
	 * 关闭进度框并结束界面
	 */
	public void finishClip(){
		// The dialog is dismissed before finish so that it is not left attached to the closing
		// window.
		if (mprogress!=null && mprogress.isShowing()) {
			mprogress.dismiss();
		}
		finish();
	}
	
	
	//================选择有效期===================
	public void showDataTimePicker(ViewGroup rootGroup) {
		View rootView = rootGroup.findViewById(R.id.root_view);
		rootView.getBackground().setAlpha(180);
		View view = LayoutInflater.from(PopActivity.this)
				.inflate(R.layout.data_time_picker_layout, null);
		rootGroup.addView(view);
		setContentView(rootGroup);
		
		AQuery aQuery = new AQuery(view);
		/**要设置的时间日期**/
		Calendar startCalendar = Calendar.getInstance();
		// The start and end calendars are used only for the schedule heading; other types leave
		// them at the current time.
		Calendar endCalendar = Calendar.getInstance();
		
		if (bundle != null) {
			dateType = bundle.getInt(DATE_TIME_TYPE);
			//-----活动(除开活动，其他都是只有开始时间)
			if (dateType == DATE_TYPE_ACTIVE_SCHEDULE) {
				// The schedule type needs a DomainInfo in the bundle; its start and end are epoch
				// milliseconds.
				activeDomain = (DomainInfo)bundle.getSerializable(DATE_TIME_DOMAIN);
				startCalendar.setTimeInMillis(activeDomain.getStartTime());
				endCalendar.setTimeInMillis(activeDomain.getEndTime());
			}
			
			setCalendar = (Calendar) bundle.getSerializable(DATE_TIME_CALENDAR);
			presetYear = setCalendar.get(Calendar.YEAR);
			// Moves a preset date from another year into the current year, keeping month and day,
			// because the year wheel starts at setCalendar's year; the wheel then shows presetYear.
			// Hour and minute are kept. This assumes the bundle holds DATE_TIME_CALENDAR; a missing
			// entry fails above.
			if (setCalendar.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
				setCalendar.set(Calendar.getInstance().get(Calendar.YEAR)
						, setCalendar.get(Calendar.MONTH)
						, setCalendar.get(Calendar.DATE));
			}
			
		}
		
		// The type chooses the heading and the hidden wheels: domain and leave hide hour and
		// minute, register hides year, month and day, and schedule shows all five.
		if (dateType == DATE_TYPE_ACTIVE_SCHEDULE) {
			String dataStr = Utils.getDateDurationStr(startCalendar.getTimeInMillis()
					, endCalendar.getTimeInMillis());
			aQuery.id(R.id.active_time).text("会议日期：" + dataStr);
			aQuery.id(R.id.active_time)
			.textColor(SolralixSeoulApplication.resources.getColor(R.color.app_theme_red));
			
		}else if (dateType == DATE_TYPE_ACTIVE_DOMAIN) {
			aQuery.id(R.id.active_time).text("");
			aQuery.id(R.id.time_hour).visibility(View.GONE);
			aQuery.id(R.id.time_minite).visibility(View.GONE);
			
		}else if (dateType == DATE_TYPE_LEAVE) {
			aQuery.id(R.id.active_time).text("请假时间");
			aQuery.id(R.id.active_time)
			.textColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
			aQuery.id(R.id.time_hour).visibility(View.GONE);
			aQuery.id(R.id.time_minite).visibility(View.GONE);
			
		}else if (dateType == DATE_TYPE_REGISTER) {
			aQuery.id(R.id.active_time).text("打卡时段");
			aQuery.id(R.id.active_time)
			.textColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
			aQuery.id(R.id.time_year).visibility(View.GONE);
			aQuery.id(R.id.time_month).visibility(View.GONE);
			aQuery.id(R.id.time_day).visibility(View.GONE);
		}
		
		//选择有效时间
		initWheelView(view);
		
		aQuery.id(R.id.change_date_sure).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuilder timeBuilder = new StringBuilder();
				StringBuilder formatBuilder = new StringBuilder();
				// Each value is rebuilt from a wheel index: item 1 on the year wheel is one year
				// after setCalendar's year, month item 0 is month 1, day item 0 is day 1, and hour
				// and minute items equal their values.
				int y = year.getCurrentItem() + setCalendar.get(Calendar.YEAR);
				int m = month.getCurrentItem() + 1;
				int d = day.getCurrentItem() + 1;
				int h = hour.getCurrentItem();
				int mi = min.getCurrentItem();
				
				// Hidden wheels still feed the string: leave keeps the preset hour and minute, and
				// register keeps the preset year, month and day.
				if (dateType == DATE_TYPE_ACTIVE_DOMAIN) {
					formatBuilder.append("yyyy-MM-dd");
					timeBuilder.append(y + "-" + m + "-" + d);
				}else if (dateType == DATE_TYPE_ACTIVE_SCHEDULE) {
					formatBuilder.append("yyyy-MM-dd HH:mm");
					timeBuilder.append(y + "-" + m + "-" + d + " " + h + ":" + mi);
				}else if (dateType == DATE_TYPE_LEAVE) {
					formatBuilder.append("yyyy-MM-dd HH:mm");
					timeBuilder.append(y + "-" + m + "-" + d + " " + h + ":" + mi);
				}else if (dateType == DATE_TYPE_REGISTER) {//打卡
					formatBuilder.append("yyyy-MM-dd HH:mm");
					timeBuilder.append(y + "-" + m + "-" + d + " " + h + ":" + mi);
				}
				// SimpleDateFormat parses numeric fields with fewer digits than the pattern, so
				// unpadded parts such as "3" for MM still parse.
				SimpleDateFormat dataFormat = new SimpleDateFormat(formatBuilder.toString());
				try {
					Date date = dataFormat.parse(timeBuilder.toString());
					Calendar resultCalendar = Calendar.getInstance();
					resultCalendar.setTimeInMillis(date.getTime());
					Intent intent = new Intent();
					// Calendar is Serializable, so it travels as an extra; the caller reads it
					// under DATE_TIME_RESULT_TIME with RESULT_OK.
					intent.putExtra(DATE_TIME_RESULT_TIME, resultCalendar);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} catch (Exception e) {}
			}
		});
		
		aQuery.id(R.id.change_date_cancle).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	public void initWheelView(View view){
		
		// 添加年滚轮相关的代码
				year = (WheelView) view.findViewById(R.id.time_year);
				NumericWheelAdapter numericYear = null;
				// Both branches give the same three years, setCalendar's year through two years
				// later.
				if (dateType == DATE_TYPE_ACTIVE_DOMAIN
						|| dateType == DATE_TYPE_ACTIVE_SCHEDULE) {
					numericYear = new NumericWheelAdapter(this,
									setCalendar.get(Calendar.YEAR), setCalendar.get(Calendar.YEAR) + 2);
				}else if (dateType == DATE_TYPE_LEAVE
						|| dateType == DATE_TYPE_REGISTER) {
					numericYear = new NumericWheelAdapter(this,
							setCalendar.get(Calendar.YEAR), setCalendar.get(Calendar.YEAR) + 2);
				}
				
				numericYear.setLabel("年");
				year.setViewAdapter(numericYear);
				// The year wheel does not wrap, so it stops at its three years; month, day, hour
				// and minute wrap around.
				year.setCyclic(false);
				year.addScrollingListener(scrollListener);

				// month
				month = (WheelView) view.findViewById(R.id.time_month);
				NumericWheelAdapter numericMonth = new NumericWheelAdapter(this,
						1, 12, "%02d");
				numericMonth.setLabel("月");
				month.setViewAdapter(numericMonth);
				month.setCyclic(true);
				month.addScrollingListener(scrollListener);

				// day，getDay 需要从1开始的月份
				day = (WheelView) view.findViewById(R.id.time_day);
				// Builds the day adapter from the preset year and 1-based month before the day
				// item is set below.
				initDay(setCalendar.get(Calendar.YEAR),
						setCalendar.get(Calendar.MONTH) + 1);
				day.setCyclic(true);

				// hour
				hour = (WheelView) view.findViewById(R.id.time_hour);
				NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0,
						23, "%02d");
				hourAdapter.setLabel("时");
				hour.setViewAdapter(hourAdapter);
				hour.setCyclic(true);
				hour.addScrollingListener(scrollListener);

				// min
				min = (WheelView) view.findViewById(R.id.time_minite);
				NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0,
						59, "%02d");
				minAdapter.setLabel("分");
				min.setViewAdapter(minAdapter);
				min.setCyclic(true);
				min.addScrollingListener(scrollListener);
				
				// Each wheel shows five rows at a time.
				year.setVisibleItems(5);
				month.setVisibleItems(5);
				day.setVisibleItems(5);
				hour.setVisibleItems(5);
				min.setVisibleItems(5);
				// The year wheel starts at setCalendar's year, so item 0 is that year; a preset in a
				// year the wheel does not hold leaves it there.
				year.setCurrentItem(presetYear - setCalendar.get(Calendar.YEAR));
				// The month adapter starts at 1, so the 0-based Calendar.MONTH is already the
				// right index; the day index is DATE minus 1.
				month.setCurrentItem(setCalendar.get(Calendar.MONTH));//获得月份，默认月份
				day.setCurrentItem(setCalendar.get(Calendar.DATE) -1);
				hour.setCurrentItem(setCalendar.get(Calendar.HOUR_OF_DAY));
				min.setCurrentItem(setCalendar.get(Calendar.MINUTE));
	}
	
	/**
	 * 日期改变监听器
	 */
	private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		// Fires when the year, month, hour or minute wheel stops (the day wheel has no listener)
		// and rebuilds the day range for the selected year and month.
		public void onScrollingFinished(WheelView wheel) {
			int n_year = year.getCurrentItem() + setCalendar.get(Calendar.YEAR);
			int n_month = month.getCurrentItem() + 1;
			initDay(n_year, n_month);
			
		}
	};
	
	
	/**
	 * Takes a 1-based month. Any year divisible by 4 counts as leap: month 2 gives 29 when year %
	 * 4 == 0 and 28 otherwise, month 4 gives 30 and month 1 gives 31.
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	/**
	 * 根据年月重设日的滚轮
	 */
	private void initDay(int year, int month) {
		// Swaps in a 1..maxDay adapter and pulls the day back into range: day item 30 (the 31st)
		// followed by month 4 gives maxDay 30, so the item becomes 29 (the 30th).
		int maxDay = getDay(year, month);
		NumericWheelAdapter numericDay = new NumericWheelAdapter(this, 1,
				maxDay, "%02d");
		numericDay.setLabel("日");
		day.setViewAdapter(numericDay);
		if (day.getCurrentItem() >= maxDay) {
			day.setCurrentItem(maxDay - 1);
		}
	}
	
}
