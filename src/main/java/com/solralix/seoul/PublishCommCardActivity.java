/*
 * Lets the user attach one photo or one video, upload it, and post it with text and an optional
 * city to a homeland feed. onCreate reads the mode and any preselected media from the launching
 * intent, shows a thumbnail and starts a location lookup. The send button first passes a login
 * check, then publicCommCard uploads the photo (possibly recompressed) or the video through the
 * application's upload helpers. Their completion callbacks read the static
 * SolralixSeoulApplication.uploadMid and pass it to submitCommCard, which sends the request and,
 * on status 200, broadcasts success and closes the screen.
 */
package com.solralix.seoul;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.annotation.annotations.ActivityAnnotation.ContentView;
import com.solralix.annotation.annotations.ActivityAnnotation.ViewInject;
import com.solralix.annotation.inject.InjectUtils;
import com.solralix.entity.Photo;
import com.solralix.entity.ScheduleLocation;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.CameraUtil;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.MapLocationUtil;
import com.solralix.utils.MapLocationUtil.onSerchListener;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@ContentView(R.layout.publish_comm_card_activity)
public class PublishCommCardActivity extends StatisticsBaseActivity {
	
	/**
	 * Intent extra keys shared with callers and with the photo picker's result; PHOTO_ENTITY
	 * carries an ArrayList of Photo both on launch and in the picker's returned data.
	 */
	public static final String PUBLISH_CARD_HOMELAND_KEY="publish_card_homeland_key";
	public static final String PUBLISH_CARD_MEDIAINFO_KEY="publish_card_mediainfo_key";
	public static final String PHOTO_ENTITY="photo_entity";
	public static final String PUBLISH_CARD_TYPE_KEY = "publish_card_type_key";

	/**
	 * Request code for the photo picker; the video picker uses the literal 100, and
	 * onActivityResult tells the two results apart by these values.
	 */
	public static final int PUBLISH_IMG_REQUEST_CODE =10000;
	/**
	 * The PUBLISH_TYPE extra picks the mode; onCreate treats any value other than PUBLISH_IMG,
	 * including the default 0, as video for the initial view.
	 */
	public static final String PUBLISH_TYPE = "publish_type";
	public static final int PUBLISH_IMG = 101;
	public static final int PUBLISH_VIDEO = 102;

	@ViewInject(R.id.video_pro)
	private  ImageView videoPro;

	@ViewInject(R.id.delete_media)
	private ImageView deleteMedia;

	@ViewInject(R.id.address_progress)
	private ProgressBar addressProgress;

	@ViewInject(R.id.address_img)
	private ImageView addressPro;

	@ViewInject(R.id.select_img)
	private ImageView selectImg;
	
	@ViewInject(R.id.address_text)
	private TextView addressText;
	
	@ViewInject(R.id.upload_pro)
	private TextView uploadPro;
	private AQuery aQuery;
	
	@ViewInject(R.id.upload_progress)
	private ProgressBar mProgressBar;
	
	/**
	 * Sent as homelandId with the post and forwarded to the photo picker as domainId.
	 */
	private int mHomeland;
	/**
	 * Read from the intent only in video mode, so in photo mode it stays 0 when passed to the
	 * picker as planetType.
	 */
	private int mPlanetType;

	@ViewInject(R.id.input_txt)
	private EditText contentEdit;
	private int publishType;

	/**
	 * Stays null until a lookup reports 101; while null, submitCommCard sends no location
	 * parameter.
	 */
	private ScheduleLocation currentLocation;

	/**
	 * A null value means no video is chosen, which publicCommCard rejects before uploading.
	 */
	private MediaInfo mPublishMediaInfo;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the content view is set, since window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		InjectUtils.injectSetContentView(this);
		InjectUtils.injectFindViewById(this);
		aQuery=new AQuery(this);
		aQuery.id(R.id.title_title).text("发布动态");
		ImageView back=(ImageView) aQuery.id(R.id.title_back).getView();
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mProgressDialog = new ProgressDialog(this);
		Intent intent=getIntent();
		if (intent!=null) {
			mHomeland=intent.getIntExtra(PUBLISH_CARD_HOMELAND_KEY, 0);
	    	publishType=intent.getIntExtra(PUBLISH_TYPE, 0);
			if(publishType==PUBLISH_IMG) {
				// Replaces the empty list created by the field initializer with the caller's
				// selection.
				selectPhotos=(ArrayList<Photo>) intent.getSerializableExtra(PHOTO_ENTITY);
			}else if(publishType==PUBLISH_VIDEO){
				mPublishMediaInfo= (MediaInfo) intent.getSerializableExtra(PUBLISH_CARD_MEDIAINFO_KEY);

				mPlanetType=intent.getIntExtra(PUBLISH_CARD_TYPE_KEY, 0);
			}
		}
		deleteMedia.setOnClickListener(clickListener);
		// The publish action is wrapped in LoginHelper.login, so publicCommCard runs only through
		// its callback.
		aQuery.id(R.id.title_other).text("发射").clicked(new View.OnClickListener() {
			public void onClick(View v) {
			    LoginHelper.login(PublishCommCardActivity.this, new OnClickListener() {
					public void onClick(View v) {
						publicCommCard();
					}
				});
				
			}
		});
		if (publishType==PUBLISH_IMG) {
		   initPhotoView();
          }else{
          initVideoView();
		}
		getCurrentLocation();
	}
	
	
	/**
	 * Shows only the first photo; an empty list leaves the add placeholder and hides nothing.
	 */
	public void initPhotoView(){
		if (selectPhotos.size()>0) {
			deleteMedia.setVisibility(View.VISIBLE);
			// Square thumbnail side is a third of the screen width, e.g. 1080 px gives 360 px,
			// center-cropped by Picasso.
			int mWide=SolralixSeoulApplication.screenWidth/3;
			Picasso.with(this)
					.load(new File(selectPhotos.get(0).getPath()))
					.resize(mWide, mWide).centerCrop().into(selectImg);
			mProgressBar.setVisibility(View.GONE);
			uploadPro.setVisibility(View.GONE);
			videoPro.setVisibility(View.GONE);
			deleteMedia.setVisibility(View.VISIBLE);
		}
	}

	public void initVideoView(){
		if (mPublishMediaInfo!=null){
			deleteMedia.setVisibility(View.VISIBLE);
			videoPro.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			uploadPro.setVisibility(View.GONE);
			// Falls back to a default drawable when no thumbnail can be extracted from the video
			// path.
			Bitmap thume=MediaInfo.getVideoThumbnail(mPublishMediaInfo.getUrl());
			if (thume!=null){
				selectImg.setImageBitmap(thume);
			}else {
				selectImg.setImageResource(R.drawable.default_video_bg);
			}
		}
	}
	
	private void uploadVideo(){
		SolralixSeoulApplication.uploadVideoWithMid(mPublishMediaInfo, mediaUploadListener);
	}


	/**
	 * Shared by the delete button and the image slot; the slot gets it only after media is deleted
	 * or a picker returns nothing, so tapping a filled slot does not reopen a picker.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_img:
				if (publishType==PUBLISH_IMG) {
					addPublishImg();
				}else if(publishType==PUBLISH_VIDEO){
					addPublishVideo();
				}
				break;
			case R.id.delete_media:
				// Clearing media resets the slot to the add icon and re-arms it so the next tap
				// opens the picker matching publishType.
				selectImg.setImageResource(R.mipmap.add_more);
				if (publishType==PUBLISH_IMG) {
					selectPhotos.clear();
				}else if(publishType==PUBLISH_VIDEO){
					mPublishMediaInfo=null;
					videoPro.setVisibility(View.GONE);
				}
				deleteMedia.setVisibility(View.GONE);
				selectImg.setOnClickListener(clickListener);
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Decodes the photo at reduced size, decides whether to send the original file or a quality-60
	 * re-encode, then uploads it and hands the resulting id to submitCommCard.
	 */
	private void uploadPhotoMid(String path){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// First pass read only the bounds; the sample size aims near 640 px wide, e.g. 1920 px
		// gives 3, while widths under 320 give 0, which the decoder treats as no subsampling.
		options.inSampleSize = Math.round(options.outWidth / 640f);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;// 默认是Bitmap.Config.ARGB_8888
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap==null) {
			// An undecodable file aborts here and re-enables the send button that publicCommCard
			// disabled.
			Toast.makeText(SolralixSeoulApplication.app, "图片非法重新选择", Toast.LENGTH_SHORT).show();
			aQuery.id(R.id.title_other).clickable(true);
			return;
		}
		// Decoded size in KB at 4 bytes per ARGB_8888 pixel, e.g. 640x480 is 1,228,800 bytes, so
		// 1200, above the 200 threshold that triggers re-encoding.
		int result = bitmap.getByteCount() / 1024;
		File mSendFile=null;
		// Originals and paths containing gif are sent untouched; only other bitmaps over 200 KB
		// are re-encoded.
		if(selectPhotos.get(0).isOriginal()){
			mSendFile=new File(path);
		}else if(selectPhotos.get(0).getPath().contains("gif")){
			mSendFile=new File(path);
		}else if (result>200) {
			int sampleSize = Math.round(options.outWidth / 640f);
			options.inSampleSize = sampleSize;
			String targetPath=BitmapUtil.saveBitmap(bitmap, 60, "");
			mSendFile=new File(targetPath);
		}else{
			mSendFile=new File(path);
		}
		String fileExt="";
		// The extension comes from the source path with case-sensitive checks, so a path ending in
		// Jpg falls through to jpeg.
		if (path.endsWith("jpg")||path.endsWith("JPG")) {
			fileExt="jpg";
		}else if (path.endsWith("png")||path.endsWith("PNG")) {
			fileExt="png";
		}else if (path.endsWith("gif")||path.endsWith("GIF")) {
			fileExt="gif";
		}else {
			fileExt="jpeg";
		}
		final String ext=fileExt;
		SolralixSeoulApplication.uplodPicWithMid(mSendFile, ext, new UploadListener() {

			@Override
			public void onUploading(UploadTask uploadTask) {

			}
			@Override
			public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
				aQuery.id(R.id.title_other).clickable(true);
				dissProgress();
			}
			@Override
			public void onUploadComplete(UploadTask uploadTask) {
				aQuery.id(R.id.title_other).clickable(true);
				// The uploaded id is taken from the application-wide static, which the upload
				// helper is expected to have set before this callback.
				selectPhotos.get(0).setMid(SolralixSeoulApplication.uploadMid);
				dissProgress();
				submitCommCard(SolralixSeoulApplication.uploadMid);
			}
			@Override
			public void onUploadCancelled(UploadTask uploadTask) {

			}
		});
	}
	
	
	public void getCurrentLocation(){
		MapLocationUtil.obtain(this).locationSummary(new onSerchListener() {
			
			@Override
			public void onLocationChanged(int retCode, ScheduleLocation Location,
					AMapLocation aMapLocation) {
				
				addressProgress.setVisibility(View.GONE);
				addressPro.setVisibility(View.VISIBLE);
				// Only code 101 stores the location and shows the city, or the province when the
				// city is empty; any other code shows a failure text and leaves currentLocation
				// unchanged.
				if (retCode == 101) {
					 currentLocation=Location;
					addressText.setText(Utils.IsEmptyOrNullString(Location.getScheduleCity())?Location
							.getScheduleProvince(): Location.getScheduleCity());
					addressText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.get_address_success));
			    } else {
					addressText.setText("定位失败");
			    }
				
			}
		});
	}
	
	
	/**
	 * Entry point of the send button: validates that media exists, locks the UI into upload state,
	 * then starts the matching upload.
	 */
	public void publicCommCard(){
		if (publishType==PUBLISH_IMG) {
			if (selectPhotos.size()<=0) {
				Toast.makeText(SolralixSeoulApplication.app, "选择照片", Toast.LENGTH_SHORT).show();
				return;
			}
		}else  if(publishType==PUBLISH_VIDEO){
			if (mPublishMediaInfo==null) {
				Toast.makeText(SolralixSeoulApplication.app, "选择视频", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// Disabling the send button blocks a second upload; upload callbacks and the bad-bitmap
		// path re-enable it.
		aQuery.id(R.id.title_other).clickable(false);
		deleteMedia.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		uploadPro.setVisibility(View.VISIBLE);
		if (publishType==PUBLISH_IMG) {
			uploadPhotoMid(selectPhotos.get(0).getPath());
		}else if(publishType==PUBLISH_VIDEO) {
			uploadVideo();
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code used by addPublishVideo.
		if (requestCode == 100) {//选择视频
			if(data!=null){
				Uri uri=data.getData();
				if(uri!=null){
					String path = CameraUtil.getPath(this, uri);
					// The chosen file must exist, pass the video format check and be non-empty
					// before it becomes the publish media.
					if (!TextUtils.isEmpty(path)) {
						File videoFile=new File(path);
						if (!videoFile.exists()) {
							Toast.makeText(SolralixSeoulApplication.app, "您选择的文件不存在！", Toast.LENGTH_SHORT).show();
						}else {
							if (!Utils.isVideoFormatFile(path)) {
								Toast.makeText(SolralixSeoulApplication.app, "请选择视频文件！", Toast.LENGTH_SHORT).show();
							}else {
								if(videoFile.length()==0){
									Toast.makeText(SolralixSeoulApplication.app, "不能上传空文件!", Toast.LENGTH_SHORT).show();
									return;
								}
								// Detaching the slot's listener stops a second pick until the
								// video is deleted.
								selectImg.setOnClickListener(null);
								mPublishMediaInfo=new MediaInfo();
								mPublishMediaInfo.setUrl(path);
								mPublishMediaInfo.setFileCreateTime(videoFile.lastModified());
								MediaInfo.fillMediaInfo(mPublishMediaInfo,path);
								initVideoView();
							}
						}
					}
				}else {
					// No URI returned: re-arm the slot so the user can pick again.
					selectImg.setOnClickListener(clickListener);
					Toast.makeText(SolralixSeoulApplication.app, "您没有选择视频文件", Toast.LENGTH_SHORT).show();
				}
			}
		}else if(requestCode==PUBLISH_IMG_REQUEST_CODE){
			if(data!=null){
				// A null or empty picker result keeps the slot clickable instead of showing a
				// thumbnail.
				selectPhotos=(ArrayList<Photo>) data.getSerializableExtra(PHOTO_ENTITY);
				if(selectPhotos!=null&&selectPhotos.size()>0){
					selectImg.setOnClickListener(null);
					initPhotoView();
				}else{
					selectImg.setOnClickListener(clickListener);
				}
			}
		}
	}
	

	
	/**
	 * Needs a non-empty mid from a finished upload; returns early with a toast when offline,
	 * before the dialog is shown.
	 */
	public void submitCommCard(String mid) {
		if (!NetUtil.getInstance(this).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return ;
		}
		mProgressDialog.setMessage("正在发布...");
		mProgressDialog.show();
		String content=contentEdit.getText().toString().trim();
		String scheduleUrl = "https://api.publisher.example/m101/house/v/add.json?";
		
		// 初始化参数
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("homelandId", String.valueOf(mHomeland));
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		// Type 0 sends the id as pictureId; type 1 sends videoId plus the video's duration.
		if (publishType==PUBLISH_IMG) {
			params.put("pictureId", mid);
			params.put("type", "0");
		}else if(publishType==PUBLISH_VIDEO){
			params.put("videoId", mid);
			params.put("duration", String.valueOf(mPublishMediaInfo.getDuration()));
			params.put("type", "1");
		}
		if(currentLocation!=null){
			// City wins over province, matching what the location label displayed.
			if (!Utils.IsEmptyOrNullString(currentLocation.getScheduleProvince())||!Utils.IsEmptyOrNullString(currentLocation.getScheduleCity())) {
				params.put("location", Utils.IsEmptyOrNullString(currentLocation.getScheduleCity())?currentLocation.getScheduleProvince():currentLocation.getScheduleCity());
			}
		}
		// All parameters go into the query string of the request URL.
		scheduleUrl = HttpUtil.buildURL(params, scheduleUrl);
		BaseJsonRequest baseRequest=new BaseJsonRequest() {

			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		};
		aQuery.ajax(scheduleUrl,BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				dissProgress();
				// Only a parsed response with status 200 counts as success; otherwise the dialog
				// closes and the screen stays open.
				if (object!=null&&object.getStatus()==200) {
					Toast.makeText(SolralixSeoulApplication.app, "发帖成功", Toast.LENGTH_SHORT).show();
					sendSuccessBroadCast();
				}
			}
		}, baseRequest);
	}
	
	
	
	/**
	 * Starts empty so photo-mode checks see size 0 until photos are assigned.
	 */
	private ArrayList<Photo> selectPhotos=new ArrayList<Photo>();
	

	/**
	 * Safe to call repeatedly; it dismisses only a dialog that is currently showing.
	 */
	public void dissProgress(){
		if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void addPublishImg(){
		Intent SelectPicIntent = new Intent(this, PhotoPickersActivity.class);
		SelectPicIntent.putExtra("domainId", mHomeland);
		SelectPicIntent.putExtra("planetType", mPlanetType);
		boolean showCamera=false;
		int selectedMode=1;
		SelectPicIntent.putExtra("is_show_camera", showCamera);
		SelectPicIntent.putExtra("select_mode", selectedMode);
		SelectPicIntent.putExtra(PhotoPickersActivity.RETURN_DATA, PhotoPickersActivity.RETURN_DATA_RESULT);
		// The picker is limited to one photo, matching the single-image preview.
		SelectPicIntent.putExtra("max_num", 1);
		startActivityForResult(SelectPicIntent, PUBLISH_IMG_REQUEST_CODE);
	}
	
	public void addPublishVideo(){
		// Opens any app that can return video content; the result arrives with request code 100.
		Intent checkIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		checkIntent.setType("video/*");
		checkIntent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(checkIntent, 100);
	}
	
	/**
	 * Notifies listeners in this process through a local broadcast, then closes this screen.
	 */
	public void sendSuccessBroadCast(){
		Intent intent=new Intent(com.solralix.local.Constants.ACTION_DUB_PUBLISH_SUCCESS);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
	
	private UploadListener mediaUploadListener=new UploadListener() {
		
		@Override
		public void onUploading(UploadTask uploadTask) {
			long total=uploadTask.getTotal();
			long current=uploadTask.getCurrent();
			// Both values are divided by 1000 so byte counts fit the int range of ProgressBar,
			// e.g. 5,000,000 bytes gives max 5000.
			mProgressBar.setMax((int)(total/1000));
			mProgressBar.setProgress((int)(current/1000));
			uploadPro.setText("上传中...");
		}
		
		@Override
		public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
			dissProgress();
			aQuery.id(R.id.title_other).clickable(true);
		}
		
		@Override
		public void onUploadComplete(UploadTask uploadTask) {
			dissProgress();
			aQuery.id(R.id.title_other).clickable(true);
			// Uses the id left in the application static by the video upload helper.
			submitCommCard(SolralixSeoulApplication.uploadMid);
			uploadPro.setText("上传完成");
		}
		
		@Override
		public void onUploadCancelled(UploadTask uploadTask) {
			aQuery.id(R.id.title_other).clickable(true);
			Toast.makeText(SolralixSeoulApplication.app, "取消上传成功", Toast.LENGTH_SHORT).show();
			// Clears the shared id so a cancelled upload leaves no stale value for a later submit.
			SolralixSeoulApplication.uploadMid="";
			dissProgress();
		}
	};
	
}
