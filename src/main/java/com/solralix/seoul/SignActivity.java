/*
 * Runs a photo check-in screen. On start it reads the sign-in mode from the DomainInfo extra,
 * checks the current Wi‑Fi BSSID against the domain's list and/or registers a location check, and
 * enables the shutter only when every required check has passed. The camera is opened when the
 * SurfaceView's surface is created and released when that surface is destroyed. After a shot, the
 * sign button stamps a weekday-and-date label onto a copy of the photo, saves it, uploads the
 * file, and only after the upload completes sends the sign request, which on success broadcasts
 * SIGN_SUCCESS_ACTION and finishes. onStop clears the validation flags and onStart recomputes
 * them.
 */
package com.solralix.seoul;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.amap.api.maps2d.model.LatLng;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.commontools.dLog;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleLocation;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.RegisterTool;
import com.solralix.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SignActivity extends StatisticsBaseActivity{

	/**
	 * Built in onCreate before initView, because initView looks up every view through it; sign
	 * also uses it for the HTTP request.
	 */
	AQuery mAquery;

	private ImageView mTakePictureView;
	private TextView mSignView;
	private TextView mWifiValidateView;
	private TextView mGpsValidateView;
	private View mValidateLoadingView;
	private TextView mReTakePictureView;
	private ImageView mPreviewImageView;
	private TextView mSignTimeView;
	/**
	 * Last decoded photo, set in onPictureTaken; while it is null, tapping the sign view does
	 * nothing.
	 */
	Bitmap mBitmap ;
	/**
	 * Created lazily in convertView; the upload, handler and sign callbacks dismiss it, and they
	 * only run after convertView has shown it.
	 */
	ProgressDialog mProgress ;
	SurfaceView mSurfaceView;
	private Drawable mValidateFailDrawable;
	private Drawable mValidateSuccessDarwable;

	/**
	 * Holds the most recently shown validation failure dialog so that onStop can dismiss it.
	 */
	private Dialog mPromptDialog;
	
	/**
	 * Pass flags set by the Wi‑Fi and location checks and read by checkStatus.
	 */
	boolean mGpsValidateStatus;
	boolean mWifiValidateStatus;
	
	public static final String SIGN_SUCCESS_ACTION = "sign_success_action";
	/**
	 * Message codes posted from the image-composing runnable in convertView to mHandler.
	 */
	public static final int HANDLE_BITMAP_SUCCESS = 100;
	public static final int HANDLE_BITMAP_FAIL = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Read before validate runs; if the extra is absent, validate does nothing and the shutter
        // stays disabled.
        mDomainInfo = (DomainInfo) getIntent().getSerializableExtra("domain");
        mAquery = new AQuery(this);
		setContentView(R.layout.sign_activity);
		initView();
		initValidateDrawable();
	}

	
	@Override
	protected void onStart() {
		super.onStart();
        // Validation reruns each time the activity becomes visible, pairing with the reset in
        // onStop, so returning from the settings screen starts a fresh check.
        validate();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// validate only ever sets flags to true, so they must be cleared here or an earlier pass
		// would carry over into the next onStart.
		clearValidateSatus();
		if (mPromptDialog != null && mPromptDialog.isShowing()) {
			mPromptDialog.dismiss();
		}
	}
	
	private void clearValidateSatus(){
		hasGps  = false;
		hasWifiValidate = false;
		mWifiValidateStatus = false;
		mGpsValidateStatus = false;
		mWifiValidateFail = false;
		mTakePictureView.setEnabled(false);
		mTakePictureView.setImageResource(R.drawable.take_picture_disable);
	}
	
	private void initView(){
		mAquery.id(R.id.title_title).text("打卡");
		mAquery.id(R.id.title_back).image(R.mipmap.arrow_back).getImageView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSurfaceView = (SurfaceView) mAquery.id(R.id.surface_view).getView();
		initSurfaceView();
		mTakePictureView = mAquery.id(R.id.take_picture).getImageView();
		// Stays disabled until updateTakePictureStatus finds that all required checks passed.
		mTakePictureView.setEnabled(false);
		mSignView = mAquery.id(R.id.sign_view).getTextView();
		mReTakePictureView = mAquery.id(R.id.re_take_picture).getTextView();
		mPreviewImageView = mAquery.id(R.id.preview_image).getImageView();
		mPreviewImageView.getLayoutParams().width = SolralixSeoulApplication.screenWidth * 5/6;
		mPreviewImageView.getLayoutParams().height = SolralixSeoulApplication.screenWidth * 5/6 ;
		mWifiValidateView = mAquery.id(R.id.wifi_validate).getTextView();
		mGpsValidateView = mAquery.id(R.id.gps_validate).getTextView();
		mValidateLoadingView = mAquery.id(R.id.lbs_validate_loading_layout).getView();
		mTakePictureView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (camera != null) {
					// Only the JPEG callback is given; the preview stops after capture, which is
					// why the retake handler restarts it.
					camera.takePicture(null, null, new MyPictureCallback());
				}
			}
		});
		mReTakePictureView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera != null) {
					mPreviewImageView.setVisibility(View.GONE);
					camera.startPreview();
					mTakePictureView.setVisibility(View.VISIBLE);
					mReTakePictureView.setVisibility(View.GONE);
					mSignView.setVisibility(View.GONE);
				}
			}
		});

		mSignView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadImage();
			}
		});
	}
	
	private void initSurfaceView(){
		// Legacy push-buffer surface type used for camera previews on old platform versions.
		mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceView.getHolder().setKeepScreenOn(true);
		// The camera's lifetime follows this surface: opened in surfaceCreated, released in
		// surfaceDestroyed.
		mSurfaceView.getHolder().addCallback(new SurfaceCallback());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取预览角度
	 */
	public static int getPreviewDegree(Activity activity) {
		// 获得手机的方向
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		// Maps display rotation to preview rotation as (90 - rotation + 360) % 360, e.g.
		// ROTATION_0 gives 90 and ROTATION_180 gives 270.
		int degree = 0;
		// 根据手机的方向计算相机预览画面应该选择的角度
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}
	
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed, so the click handlers check it
	 * before use.
	 */
	private Camera camera;   
	private Camera.Parameters parameters = null;   

	
	/**
	 * 拍摄照片回调
	 */
	private final class MyPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// If decoding yields null, the screen stays in capture mode with no preview shown.
				mBitmap = BitmapUtil.getImageBitmap(data);
				if (mBitmap != null) {
					mPreviewImageView.setVisibility(View.VISIBLE);
					mPreviewImageView.setImageBitmap(mBitmap);
					// INVISIBLE rather than GONE keeps the shutter's layout space while the retake
					// and sign views are shown.
					mTakePictureView.setVisibility(View.INVISIBLE);
					mReTakePictureView.setVisibility(View.VISIBLE);
					mSignView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				//获取摄像头数量
				int cameraCount = Camera.getNumberOfCameras();
				// With more than one camera, the CAMERA_FACING_FRONT constant is passed as the
				// camera id; otherwise the default camera opens.
				if (cameraCount > 1) {
					camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				} else {
					camera = Camera.open();
				}
				camera.setPreviewDisplay(holder);
				camera.setDisplayOrientation(getPreviewDegree(SignActivity.this));
				parameters = camera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);
				parameters.setPreviewSize(640, 480);
				List<Camera.Size> picturesSize = parameters.getSupportedPictureSizes();
				// Sorts sizes by height, tallest first, so the loop below picks the largest 4:3
				// size; e.g. 3264x2448 gives 2448/3264 = 0.75 and is chosen. If no size matches,
				// the camera's default picture size is kept.
				Collections.sort(picturesSize, new Comparator<Camera.Size>() {
					@Override
					public int compare(Camera.Size lhs, Camera.Size rhs) {
						if (lhs.height > rhs.height) {
							return -1;
						}else if (lhs.height < rhs.height) {
							return 1;
						}else {
							return 0;
						}
					}
				});
				if (picturesSize != null) {
					for (Camera.Size size : picturesSize) {
						dLog.i("camera", "camera width:"+size.width+" camera height:"+size.height);
						int width = size.width;
						int height = size.height;
						if ((float)height/width == 0.75f) {
							parameters.setPictureSize(width, height);
							break;
						}
					}
				}
				parameters.setJpegQuality(90);
				camera.setParameters(parameters);
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				// Releasing here lets the next surfaceCreated open the camera again, and nulling
				// it disables the shutter and retake handlers.
				camera.release();
				camera = null;
			}
		}

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Sizes depend on the visible window frame, which is only reliable once the window has
		// focus.
		if (hasFocus) {
			setViewSize();
		}
	}

	private void setViewSize(){
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		View view = (SurfaceView) findViewById(R.id.surface_view);
		// Example: screenWidth 1080 gives an 900x1200 preview (3:4, matching the 4:3 picture);
		// with screenHight 1920 and rect.top 75 the bottom bar is (1920-75-900)/2 = 472 px tall,
		// and the header is that minus 46dp.
		int sWidth = SolralixSeoulApplication.screenWidth*5 /6;
		view.getLayoutParams().width = sWidth;
		view.getLayoutParams().height = 4*sWidth/3;
		view = findViewById(R.id.bottom_layout);
		view.getLayoutParams().width = SolralixSeoulApplication.screenWidth;
		view.getLayoutParams().height = (SolralixSeoulApplication.screenHight - rect.top - sWidth)/2;
		view = findViewById(R.id.header_layout);
		view.getLayoutParams().width = SolralixSeoulApplication.screenWidth;
		int headerLayoutHeight = (SolralixSeoulApplication.screenHight - rect.top - sWidth)/2 - Utils.dip2px(SolralixSeoulApplication.app, 46);
		view.getLayoutParams().height = headerLayoutHeight;
		view = findViewById(R.id.line);
		RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		vlp.topMargin = Utils.dip2px(SolralixSeoulApplication.app, 46) + headerLayoutHeight - Utils.dip2px(SolralixSeoulApplication.app, 25);
		view = findViewById(R.id.validate_layout);
		view.getLayoutParams().height = headerLayoutHeight-Utils.dip2px(SolralixSeoulApplication.app, 25);
	}
	
	DomainInfo mDomainInfo;


	/**
	 * 需要的验证方式，由签到方式决定
	 * */
	boolean hasWifiValidate;
	boolean hasGps ;

	private void validate(){
		if (mDomainInfo != null) {
			int signWay = mDomainInfo.getSignWay();
			// 1 requires Wi‑Fi, 2 requires location, 4 requires both; any other value leaves both
			// false, so no check runs and checkStatus never enables the shutter.
			switch (signWay) {
			case 1:
				hasWifiValidate = true;
				break;
			case 2:
				hasGps = true;
				break;
			case 4:
				hasWifiValidate = true;
				hasGps = true;
				break;
			}
			// Wi‑Fi is checked synchronously first, so mWifiValidateFail is already set when the
			// asynchronous location result arrives.
			validateWifi();
			validateGps();
		}
	}

	private void validateWifi() {
		if (hasWifiValidate) {
			mWifiValidateView.setVisibility(View.VISIBLE);
			handlerWifiStatus();
		}else {
			mWifiValidateView.setVisibility(View.GONE);
		}
	}

	private void validateGps() {
		View view = mAquery.id(R.id.lbs_validate_layout).getView();
		if (hasGps) {
			view.setVisibility(View.VISIBLE);
			mValidateLoadingView.setVisibility(View.VISIBLE);
			mGpsValidateView.setVisibility(View.INVISIBLE);
			handlerGpsStatus();
		}else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	private void handlerWifiStatus() {
		List<String> wifis = mDomainInfo.getWifi_bssid();
		String mCurrSsid = NetUtil.getCurrentWifiBSSID(SolralixSeoulApplication.app);
		boolean flag = false;
		for (String wifi : wifis) {
			// Empty configured entries are skipped, so they never match an empty current BSSID.
			if (!TextUtils.isEmpty(wifi) && wifi.equals(mCurrSsid)) {
				flag = true;
				break;
			}
		}
		if (flag) {
			mWifiValidateView.setText("WIFI认证成功");
			mWifiValidateView.setCompoundDrawables(mValidateSuccessDarwable, null, null, null);
			mWifiValidateStatus = true;
			updateTakePictureStatus();
		}else {
			mWifiValidateView.setText("WIFI认证失败");
			mWifiValidateView.setCompoundDrawables(mValidateFailDrawable, null, null, null);
			// Remembered so that handlerGpsResult can show the Wi‑Fi or the combined failure
			// dialog once the location result is known.
			mWifiValidateFail = true;
			if (!hasGps) {
				// The dialog is shown here only when no location check follows; otherwise
				// handlerGpsResult shows it, so at most one dialog appears.
				mWifiValidateView.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateValidateWifiFailStauts();
					}
				}, 200);
			}
		}
	}


	boolean mWifiValidateFail;

	private void handlerGpsStatus() {
		ScheduleLocation location = mDomainInfo.getLocation();
		// Without a configured location nothing is registered, so the loading view stays up and
		// the shutter stays disabled.
		if (location != null) {
			//注册Lbs
			RegisterTool.obtainLBSTool(this, new LatLng(location.getLatitude(),location.getLongitude()), 
					mDomainInfo.getSignRange()).lbsRegister(new RegisterTool.RegisterCallBack() {

						@Override
						public void registerResult(int resultCode) {
							// Only result code 200 counts as a pass; any other code is a failure.
							if (resultCode == 200) {
								handlerGpsResult(true);
							}else {
								handlerGpsResult(false);
							}
						}
					});
		}
	}

	private void handlerGpsResult(boolean success){
		mValidateLoadingView.setVisibility(View.GONE);
		mGpsValidateView.setVisibility(View.VISIBLE);
		if (success) {
			mGpsValidateView.setText("定位验证成功");
			mGpsValidateView.setCompoundDrawables(mValidateSuccessDarwable, null, null, null);
			mGpsValidateStatus = true;
			// If the location passed but the required Wi‑Fi check failed, the Wi‑Fi dialog is
			// shown instead of enabling the shutter.
			if (hasWifiValidate && mWifiValidateFail) {
				updateValidateWifiFailStauts();
			}else {
				updateTakePictureStatus();
			}
		}else {
			mGpsValidateView.setText("定位验证失败");
			mGpsValidateView.setCompoundDrawables(mValidateFailDrawable, null, null, null);
			// Location-only mode shows the location dialog; when both are required, the combined
			// dialog is shown if Wi‑Fi also failed, otherwise the location dialog.
			if (!hasWifiValidate) {
				updateValidateGpsFailStatus();
			}
			if (hasGps && hasWifiValidate) {
				if (mWifiValidateFail) {
					updateBothValidateFailStatus();
				}else{
					updateValidateGpsFailStatus();
				}
			}
		}
	}

	private void initValidateDrawable(){
		mValidateFailDrawable = SolralixSeoulApplication.resources.getDrawable(R.drawable.validate_fail_icon);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set here or
		// the icons would not appear.
		mValidateFailDrawable.setBounds(0, 0, mValidateFailDrawable.getMinimumWidth(), mValidateFailDrawable.getMinimumHeight());
		mValidateSuccessDarwable = SolralixSeoulApplication.resources.getDrawable(R.drawable.validate_success_icon);	
		mValidateSuccessDarwable.setBounds(0, 0, mValidateSuccessDarwable.getMinimumWidth(), mValidateSuccessDarwable.getMinimumHeight());
	}

	
	/**
	 * True only when every required check has passed; when neither check is required it returns
	 * false.
	 */
	private boolean checkStatus(){
		return  ((hasWifiValidate && hasGps) && (mGpsValidateStatus && mWifiValidateStatus))
				||((hasWifiValidate && !hasGps) && mWifiValidateStatus)
				|| ((hasGps && !hasWifiValidate) &&mGpsValidateStatus);
	}
	
	private void updateTakePictureStatus(){
		if (checkStatus()) {
			mTakePictureView.setEnabled(true);
			mTakePictureView.setImageResource(R.drawable.take_picture);
		}
	}
	private void updateValidateWifiFailStauts() {
		String title = "WIFI验证失败";
		List<String> wifis = mDomainInfo.getWifi_ssid();
		// Joins the configured SSIDs with commas and drops the trailing one, e.g. ["A","B"]
		// becomes "A,B".
		StringBuffer sb = new StringBuffer();
		if (wifis != null && wifis.size() > 0) {
			for (String wifi : wifis) {
				sb.append(wifi).append(",");
			}
			if (sb.length() > 0) {
				sb.delete(sb.length()-1, sb.length());
			}
		}
		String description = "目前无法与您的星球取得联系。请确保成功连接星球wifi："+sb.toString();
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the system settings screen so the user can change networks; onStop then
				// resets the flags and onStart revalidates.
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			}
		};
		mPromptDialog = DialogUtils.buildSignValidateDialog(this, onClickListener, title, description);
		mPromptDialog.show();
	}
	
	private void updateValidateGpsFailStatus(){
		String title = "定位验证失败";
		String description = "您当前所在位置已经飘离该星球可检测范围。请在星球方圆"+mDomainInfo.getSignRange()+"米之内重试。";
		// No click listener is passed, since a location failure cannot be fixed from settings.
		mPromptDialog = DialogUtils.buildSignValidateDialog(this, null, title, description);
		mPromptDialog.show();
	}
	
	private void updateBothValidateFailStatus(){
		List<String> wifis = mDomainInfo.getWifi_ssid();
		StringBuffer sb = new StringBuffer();
		if (wifis != null && wifis.size() > 0) {
			for (String wifi : wifis) {
				sb.append(wifi).append(",");
			}
			if (sb.length() > 0) {
				sb.delete(sb.length()-1, sb.length());
			}
		}
		String title = "WIFI验证与定位失败";
		String descr1 = "您当前所在位置已经飘离该星球可检测范围。请在星球方圆"+mDomainInfo.getSignRange()+"米之内重试。";
		String descr2 = "目前无法与您的星球取得联系。请确保成功连接星球wifi："+sb.toString();
		// The location and Wi‑Fi texts are joined with three newlines into one dialog message.
		String htmlFormat = descr1+"\n\n\n"+descr2;
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			}
		};
		mPromptDialog = DialogUtils.buildSignValidateDialog(this, onClickListener, title, htmlFormat);
		mPromptDialog.show();
	}
	
	
	/**
	 * Does nothing until a photo has been taken.
	 */
	private void uploadImage() {
		if (mBitmap != null) {
			convertView(mBitmap);
		}
	}
	
	/**
	 * Called only from onUploadComplete; sends the user's credentials, the application's uploadMid
	 * and the domain id.
	 */
	private void sign(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mid",
				SolralixSeoulApplication.uploadMid);
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandId", String.valueOf(mDomainInfo.getId()));
		String url = "https://api.service.example/m12/house/v/add.json";
		mAquery.ajax(HttpUtil.buildURL(params, url), BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				// The progress is dismissed only if it is still showing and the activity is not
				// finishing.
				if (mProgress.isShowing()
						&& !SignActivity.this.isFinishing()) {
					mProgress.dismiss();
				}
				// Status 200 shows a success toast, notifies local listeners and closes the
				// screen; otherwise a failure toast is shown and the screen stays open so the user
				// can retry.
				if (object != null && object.getStatus() == 200) {
					Toast.makeText(SolralixSeoulApplication.app, "打卡成功", Toast.LENGTH_SHORT).show();
					LocalBroadcastManager.getInstance(SignActivity.this).sendBroadcast(new Intent(SIGN_SUCCESS_ACTION));
					finish();
				}else {
					Toast.makeText(SolralixSeoulApplication.app, "打卡失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new BaseJsonRequest(){
			@Override
			public void parse(JSONObject json) {
				// parseBaseConstructure fills in the status that the callback checks.
				this.parseBaseConstructure(json);
			}
		});
	}
	/**
	 * Directory passed to BitmapUtil.saveToSDCard for the composed image.
	 */
	private String  savePath = "/finger/";

	private void convertView(final Bitmap bitmap) {
		if (mSignTimeView == null) {
			mSignTimeView = (TextView) findViewById(R.id.convert_sign_view);
		}
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
		}
		mProgress.setMessage("正在上传图片...");
		mProgress.show();
		//按图片宽度比例设置时间标签的宽度、边距和字号
		int signViewWidth = (int) (bitmap.getWidth()*0.2f);
		int marginValue = (int) (signViewWidth*0.14925373f);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSignTimeView.getLayoutParams();
		rlp.leftMargin = marginValue;
		rlp.topMargin = marginValue;
		rlp.width = signViewWidth;
		mSignTimeView.setLayoutParams(rlp);
		float signViewTextSize = (float)signViewWidth/5.5f;
		mSignTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, signViewTextSize);
		mSignTimeView.setText(Utils.getDayOfWeek(System.currentTimeMillis())+"\n"+Utils.getFormatTimeString(System.currentTimeMillis(), "MM月dd日"));
		
		mSignTimeView.setDrawingCacheEnabled(true);
		// The 200 ms delay lets the label lay out with its new size and text before its drawing
		// cache is captured.
		mSignTimeView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					Bitmap mSignTimeBitmap = mSignTimeView.getDrawingCache();
					// A new bitmap of the same size and config is drawn on, so mBitmap itself
					// stays unmodified and reusable for a retry.
					Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
					Canvas canvas=new Canvas(bmp);
					canvas.drawBitmap(bitmap, new Matrix(), null);
					int timeViewPosition = Utils.dip2px(SolralixSeoulApplication.app, 10);
					// The label is drawn 10dp from the top-left corner of the photo.
					canvas.drawBitmap(mSignTimeBitmap, timeViewPosition, timeViewPosition, null);
					if (bmp != null) {
						String path = BitmapUtil.saveToSDCard(bmp, savePath);
						if (!TextUtils.isEmpty(path)) {
							Message msg = new Message();
							msg.what = HANDLE_BITMAP_SUCCESS;
							msg.obj = path;
							mHandler.sendMessage(msg);
						}
					}
					// Both the composed bitmap and the label cache are recycled after saving,
					// since only the saved file path is needed from here on.
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
					mSignTimeView.setDrawingCacheEnabled(false);
					if (mSignTimeBitmap != null && !mSignTimeBitmap.isRecycled()) {
						mSignTimeBitmap.recycle();
					}
				}catch (Exception e) {
					Message msg = new Message();
					msg.what = HANDLE_BITMAP_FAIL;
					mHandler.sendMessage(msg);
				}
			}
		}, 200);
	}
	 
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views and dialogs.
	 */
	final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLE_BITMAP_SUCCESS:
				String path = (String) msg.obj;
				// Hands the saved file to the upload overload; the progress dialog stays up
				// through the upload and the sign request.
				uploadImage(path);
				break;
			case HANDLE_BITMAP_FAIL:
				if (mProgress.isShowing()
						&& !SignActivity.this.isFinishing()) {
					mProgress.dismiss();
				}
				Toast.makeText(SolralixSeoulApplication.app, "生成打卡图片失败", Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};
	

	private void uploadImage(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			Toast.makeText(SolralixSeoulApplication.app,
					"获取文件失败", Toast.LENGTH_SHORT).show();
		}else {
			// Uploads the file as jpg; only completion leads to sign, while failure and
			// cancellation dismiss the progress and show a toast.
			SolralixSeoulApplication.uplodPicWithMid(file, "jpg", new UploadListener() {
				
				@Override
				public void onUploading(UploadTask uploadTask) {
				}
				
				@Override
				public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
					if (mProgress.isShowing()
							&& !SignActivity.this.isFinishing()) {
						mProgress.dismiss();
					}
					Toast.makeText(SolralixSeoulApplication.app,
							"上传图片失败", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onUploadComplete(UploadTask uploadTask) {
					// The progress stays visible here; sign's callback dismisses it when the
					// server replies.
					sign();
				}
				
				@Override
				public void onUploadCancelled(UploadTask uploadTask) {
					if (mProgress.isShowing()
							&& !SignActivity.this.isFinishing()) {
						mProgress.dismiss();
					}
					Toast.makeText(SolralixSeoulApplication.app,
							"您取消了上传图片", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
}
