/*
 * Shows and edits the logged-in user's profile (nickname, signature, gender, phone binding and
 * avatar) and fills the shared business card by scanning a card photo. Click listeners either open
 * a context menu (camera or gallery) or start child activities. Their results return to
 * onActivityResult, keyed by request codes: 100 camera, 200 gallery, 400 crop, 101/102 text edit,
 * 106 card editor. A cropped image goes to the avatar upload or to card recognition, depending on
 * isScanCard. Profile edits pass through commitModifyinfo, which sends uid, token and one changed
 * field, and updates SolralixSeoulApplication.userInfo when the reply status is 200.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.MailCard;
import com.solralix.entity.UploadFile;
import com.solralix.entity.UserInfo;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.seoul.ClipPictureActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.MailAddActivity;
import com.solralix.seoul.ModifyNickActivity;
import com.solralix.upload.UploadCallable;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.CameraUtil;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.utils.vcard.VCardEntry;
import com.solralix.utils.vcard.VCardInterpreter;
import com.solralix.utils.vcard.VCardParser;
import com.solralix.utils.vcard.VCardParser_V21;
import com.solralix.utils.vcard.VCardProperty;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The lint check is suppressed because the fragment also has a constructor that takes a Bundle,
 * which the framework does not call when it recreates the fragment; openType then stays 0.
 */
@SuppressLint("ValidFragment")
public class MineSettingFragment  extends Fragment{
	
	private AQuery aQuery;
	private View view;
	/**
	 * Request codes for the two ModifyNickActivity launches, kept apart from the literal codes
	 * 100, 106, 200 and 400 that onActivityResult also checks.
	 */
	public static final int MODIFY_NICK_REQUEST_CODE = 101;
	public static final int MODIFY_SIGN_REQUEST_CODE = 102;
	/**
	 * These operation types also choose the request parameter in commitModifyinfo: head, nick,
	 * signature or gender. MODIFY_MOBILE adds none.
	 */
	public static final int MODIFY_NICK = 1;//修改昵称操作类型
	public static final int MODIFY_MOBILE = 2;//修改手机号操作类型
	public static final int MODIFY_HEAD = 3;//修改头像
	public static final int MODIFY_GENDER = 4;//修改性别操作类型
	public static final int MODIFY_SIGN = 5;//修改签名操作类型
	private UserInfo mUserInfo;
	private ImageView mHeadFace;
	private RelativeLayout mHeadFaceLayout;
	private TextView mNick;
	private RelativeLayout mTelNumLayout;
	private TextView mGender;
	private TextView muserId;
	private TextView mUserSign;
	/**
	 * The two context-menu launches set this flag after opening the menu, before any picture comes
	 * back. When the crop result (request 400) arrives, true sends the image to scanCard and false
	 * sends it to uploadHeadface.
	 */
	private boolean isScanCard = false;

	private TextView mTelNum;
	/**
	 * Camera capture state: filename, timestamp and photoUri are written in onSaveInstanceState
	 * and read back in onCreate. This lets the request-100 result be handled even when the
	 * fragment is recreated while the camera app is in front.
	 */
	private File mydir;
	private long timestamp;
	private String filename;
	private String postfix = ".jpg";
	private Uri photoUri;
	/**
	 * One shared loading dialog, shown during profile commits and photo handling and closed only
	 * through dismissProgress.
	 */
	private ProgressDialog mprogress;

	public static final String OPEN_TYPE = "open_type";
	public static final int OPEN_TYPE_MINE_FRAGMENT = 1;
	/**
	 * Set from the constructor Bundle. OPEN_TYPE_MINE_FRAGMENT (1) makes finishFragment finish the
	 * whole activity instead of popping the back stack.
	 */
	private int openType;

	/**
	 * Blocks the avatar menu while a card scan is in flight. scanCard sets it to true and
	 * uploadCallback clears it. The avatar upload callbacks also clear it on failure or cancel.
	 */
	private boolean isUploading = false;
	/**
	 * Receives the card-recognition reply and posts all UI work to the UI thread. If the fragment
	 * has no activity, it only clears isUploading. A status of 1 means the reply text is a vCard
	 * to parse; any other status is shown in a toast.
	 */
	private UploadCallable.UploadCallback uploadCallback = new UploadCallable.UploadCallback() {

		@Override
		public void callback(final UploadFile uploadFile,final String data) {
			final Activity activity = getActivity();
			if(activity==null){
				isUploading = false;
				return;
			}
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProgress();
					if(uploadFile!=null){
						if(uploadFile.getStatus()==1){
							handleCardData(data);
						}else{
							Toast.makeText(SolralixSeoulApplication.app, "状态异常:"+uploadFile.getStatus(), Toast.LENGTH_SHORT).show();
						}
						// This is the temporary copy that BitmapUtil.saveBitmap made in scanCard.
						// It is deleted whether recognition succeeded or not.
						File f = new File(uploadFile.getPath());
						if(f.exists()){
							f.delete();
						}
					}
					isUploading = false;
				}
			});
		}
	};
	public MineSettingFragment() {
	}
	/**
	 * A null Bundle or a missing key leaves openType at 0, so back navigation pops the back stack.
	 */
	public MineSettingFragment(Bundle bundle) {
		if(bundle!=null){
			openType = bundle.getInt(OPEN_TYPE,0);
		}
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera state saved in onSaveInstanceState, so photoUri is not null when the
		// capture result arrives.
		if(savedInstanceState!=null){
			photoUri = savedInstanceState.getParcelable("photo_uri");
			filename = savedInstanceState.getString("photo_filename");
			timestamp = savedInstanceState.getLong("photo_timestamp");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", photoUri);
		outState.putString("photo_filename", filename);
		outState.putLong("photo_timestamp", timestamp);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is cached in a field, so a repeated onCreateView (for example when
		// returning from the back stack) reuses the same layout and listeners. initView, the
		// user-info snapshot and the progress dialog are therefore set up only once.
		if(view == null){
			view = inflater.inflate(R.layout.mine_setting_fragment, null);
			aQuery = new AQuery(view);
			aQuery.id(R.id.title_title).visibility(View.VISIBLE).text("用户信息");
			// The title button opens the card editor in edit mode with the shared card. The edited
			// card comes back through request 106.
			aQuery.id(R.id.title_other).text("我的名片").visibility(View.VISIBLE).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(), MailAddActivity.class);
					intent.putExtra("is_add", false);
					intent.putExtra("mail_card", SolralixSeoulApplication.card);
					startActivityForResult(intent, 106);
				}
			});
			ImageView backView=(ImageView) aQuery.id(R.id.title_back).getView();
			backView.setImageResource(R.mipmap.arrow_back);
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finishFragment();
				}
			});
			initView();
            // This is the same object fillData reads. After a successful nickname change updates
            // it, the equality check in modifyUserNick compares against the new name.
            mUserInfo = SolralixSeoulApplication.userInfo;
			mprogress = new ProgressDialog(getActivity());
			mprogress.setMessage("正在加载");
		}
		return view;
	}

	/**
	 * Binds the profile views, shows the current values, then attaches a click action to each
	 * editable row. The phone number has two click targets, the row and the value text.
	 */
	public void initView(){

		mHeadFaceLayout = (RelativeLayout) aQuery.id(R.id.headface_layout).getView();
		mHeadFace = aQuery.id(R.id.headface).getImageView();
		mNick =aQuery.id(R.id.nickname).getTextView();
		muserId =aQuery.id(R.id.user_id).getTextView();
		mGender = aQuery.id(R.id.gender).getTextView();
		mUserSign = aQuery.id(R.id.user_sign).getTextView();
		mTelNum = aQuery.id(R.id.telnum_value).getTextView();
		mTelNumLayout = (RelativeLayout)aQuery.id(R.id.telnum_layout).getView();

		aQuery.id(R.id.card_scan).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is registered only for this one opening and then unregistered, so a
				// long press on the view does not show it. The chosen item is handled in
				// onContextItemSelected.
				registerForContextMenu(v);
				getActivity().openContextMenu(v);
				unregisterForContextMenu(v);
				isScanCard = true;
			}
		});

		fillData();

		mHeadFaceLayout.setOnClickListener(new ModifyUserInfoListener(MODIFY_HEAD));
		mNick.setOnClickListener(new ModifyUserInfoListener(MODIFY_NICK));
		mUserSign.setOnClickListener(new ModifyUserInfoListener(MODIFY_SIGN));
		mTelNumLayout.setOnClickListener(new ModifyUserInfoListener(MODIFY_MOBILE));
		mTelNum.setOnClickListener(new ModifyUserInfoListener(MODIFY_MOBILE));
		mGender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored gender is 1 for male and 2 for female, and any other value is unknown.
				// The dialog index is 0 for male and 1 for female. For example, stored 2
				// preselects index 1. On selection, the index plus 1 is sent as text, so picking
				// female sends "2"; unknown values preselect male.
				String[] sexs = {"男","女"};
				int gender = SolralixSeoulApplication.userInfo.getGender();
				//将性别值转换为选项下标
				switch (gender){
					case 0:
					case 1:
						gender = 0;
						break;
					case 2:
						gender = 1;
						break;
					default:
						gender = 0;
						break;
				}
				DialogUtils.buildSingleChoiceDialog(getActivity(), "请选择性别",sexs,gender, true, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						commitModifyinfo(MODIFY_GENDER,DialogUtils.selectedChoiceItemIndex+1+"");
					}
				}).show();
			}
		});
	}
	/**
	 * Reads every value straight from the shared user info. A signature that is empty or null
	 * shows a placeholder, and a gender other than 1 or 2 shows unknown.
	 */
	void fillData(){
		mNick.setText(SolralixSeoulApplication.userInfo.getName());
		muserId.setText(SolralixSeoulApplication.userInfo.getUid());
		if(TextUtils.isEmpty(SolralixSeoulApplication.userInfo.getSign())){
			mUserSign.setText("没有留下任何文字");
		}else{
			mUserSign.setText(SolralixSeoulApplication.userInfo.getSign());
		}
		// The avatar is requested at a third of the screen width, drawn as a circle, and shows the
		// default head until it loads.
		String url = BitmapUtil.getPicUrl(String.valueOf(SolralixSeoulApplication.userInfo.getHeadFace()), SolralixSeoulApplication.screenWidth/3, "jpg");
		Picasso.with(SolralixSeoulApplication.app).load(url).transform(SolralixSeoulApplication.mCircleTransformation).placeholder(BitmapUtil.getPlaceDrawable(R.drawable.default_head, SolralixSeoulApplication.app)).into(mHeadFace);

		switch (SolralixSeoulApplication.userInfo.getGender()) {
		case 1:
			mGender.setText("男");
			break;
		case 2:
			mGender.setText("女");
			break;
		default:
			mGender.setText("未知");
			break;
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Treats a null number, the literal text "null", or a blank string as unbound and shows
		// the bind prompt. Otherwise it shows the stored number. This runs on every resume, so a
		// number bound elsewhere appears on return.
		if (SolralixSeoulApplication.userInfo.getTelphoneNum()==null||SolralixSeoulApplication.userInfo.getTelphoneNum().equals("null")||SolralixSeoulApplication.userInfo.getTelphoneNum().trim().length()<=0) {
			mTelNum.setText("绑定手机号");
			mTelNum.setClickable(true);
			mTelNumLayout.setClickable(true);
		}else {
			mTelNum.setText(SolralixSeoulApplication.userInfo.getTelphoneNum());
		}
	}
	/**
	 * Accepts only non-empty text that differs from the current name, or any non-empty text when
	 * no name is known. The label changes at once, before the server answers.
	 */
	public void modifyUserNick(String contentStr)
	{
		if(contentStr!=null&&!TextUtils.isEmpty(contentStr)&& (mUserInfo==null||TextUtils.isEmpty(mUserInfo.getName())||!mUserInfo.getName().equals(contentStr))){
			mNick.setText(contentStr);
			commitModifyinfo(MODIFY_NICK, contentStr);
		}
	}
	/**
	 * Same rule as modifyUserNick, applied to the signature. The shared user info's signature is
	 * not written back after the request.
	 */
	public void modifyUserSign(String contentStr)
	{
		if(contentStr!=null&&!TextUtils.isEmpty(contentStr)&& (mUserInfo==null||TextUtils.isEmpty(mUserInfo.getSign())||!mUserInfo.getSign().equals(contentStr))){
			mUserSign.setText(contentStr);
			commitModifyinfo(MODIFY_SIGN, contentStr);
		}
	}
	/**
	 * 提交修改 昵称, 头像, 性别, 签名
	 * @param modifyValue 操作类型
	 * @param modifyContent 修改内容
	 */
	public void commitModifyinfo(final int modifyValue,final String modifyContent) {
		// A logged-out user (isLogin 0) returns without a toast or a request. With no network,
		// only a toast is shown.
		if (SolralixSeoulApplication.userInfo.isLogin == 0) {
			return;
		}
		if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;
		}
		if(mprogress!=null&&!mprogress.isShowing()){
			mprogress.show();
		}
		String url = Constants.UPDATE_USER_INFO;
		HashMap<String, String> params =  new HashMap<String, String>();
		params.put("uid",SolralixSeoulApplication.userInfo.getUid());
		params.put("token",SolralixSeoulApplication.userInfo.getToken());
		// For MODIFY_MOBILE no field is added, so the request carries only uid and token.
		switch (modifyValue) {
		case MODIFY_MOBILE:
			break;
            case MODIFY_HEAD:
                params.put("head",modifyContent);
                break;
            case MODIFY_NICK:
                params.put("nick",modifyContent);
                break;
            case MODIFY_SIGN:
                params.put("signature",modifyContent);
                break;
            case MODIFY_GENDER:
                params.put("gender",modifyContent);
                break;
		}


		BaseJsonRequest baseJsonRequest = new BaseJsonRequest() {

            @Override
            public void parse(JSONObject json) {
                parseBaseConstructure(json);
            }

        };
		// The parameters are merged into the endpoint URL, so the request carries them in the URL.
		// The reply is parsed into the anonymous BaseJsonRequest through parseBaseConstructure.
		url = HttpUtil.buildURL(params, url);
		final long startTime = System.currentTimeMillis();
		aQuery.ajax(url,BaseJsonRequest.class, -1, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				// Reports the time taken by this endpoint, measured from startTime.
				Utils.googleMathEvent(startTime,Constants.UPDATE_USER_INFO);
				dismissProgress();
				// Success means a parsed reply with status 200. Only nickname and gender are
				// written back to the shared user info here; the avatar id is stored in the upload
				// callback instead.
				if(object != null && object.getStatus() == 200){
					Toast.makeText(SolralixSeoulApplication.app,"修改成功", Toast.LENGTH_SHORT).show();
					switch (modifyValue) {
					case MODIFY_NICK:
						SolralixSeoulApplication.userInfo.setName(modifyContent);
						break;
					case MODIFY_GENDER:
						// modifyContent holds "1" or "2" from the gender dialog, so the parse
						// cannot fail on that path. The label is updated only for those two
						// values.
						int gender = Integer.valueOf(modifyContent);
						SolralixSeoulApplication.userInfo.setGender(Integer.valueOf(modifyContent));
						if (gender==2) {
							mGender.setText("女");
						}
						if (gender==1) {
							mGender.setText("男");
						}
					break;
					}
				}else{
					Toast.makeText(SolralixSeoulApplication.app,"修改失败", Toast.LENGTH_SHORT).show();
				}

			}

		},baseJsonRequest);

	}
	/**
	 * One listener class serves several rows; the operation type passed at construction picks the
	 * action. MODIFY_GENDER does nothing here, because gender has its own dialog listener.
	 */
	class ModifyUserInfoListener implements View.OnClickListener{
		private int modifyValue;
		public ModifyUserInfoListener(int modifyValue){
			this.modifyValue = modifyValue;
		}

		@Override
		public void onClick(View view) {
			switch (modifyValue) {
				case MODIFY_NICK:

					Intent intent = new Intent(getActivity(),ModifyNickActivity.class);
					intent.putExtra(ModifyNickActivity.MODIFY_TYPE, ModifyNickActivity.TYPE_NICK);
					startActivityForResult(intent,MODIFY_NICK_REQUEST_CODE);
					break;
				case MODIFY_MOBILE:
					// For a number that is already bound, the user sees a toast and then a confirm
					// dialog before rebinding. An unbound number goes straight to binding.
					if(SolralixSeoulApplication.userInfo.isBindPhone()){
						Toast.makeText(SolralixSeoulApplication.app, "已绑定手机号", Toast.LENGTH_SHORT).show();
					}
					if(SolralixSeoulApplication.userInfo.isBindPhone()){
						DialogUtils.buildEnsureDialog(getActivity(), "提示", "要重新绑定手机号吗?", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								bindTelNum();
							}
						}).show();
					}else{
						bindTelNum();
					}
					break;
				case MODIFY_GENDER:
					break;
				case MODIFY_SIGN:
					Intent signintent = new Intent(getActivity(),ModifyNickActivity.class);
					signintent.putExtra(ModifyNickActivity.MODIFY_TYPE, ModifyNickActivity.TYPE_SIGN);
					startActivityForResult(signintent,MODIFY_SIGN_REQUEST_CODE);
					break;
				case MODIFY_HEAD:
					// The avatar can be changed only when logged in (isLogin 1); otherwise the
					// login flow starts. While a card scan is uploading, the menu is refused.
					if(SolralixSeoulApplication.userInfo.isLogin==1){
						if(isUploading){
							Toast.makeText(SolralixSeoulApplication.app, "正在上传请稍后", Toast.LENGTH_SHORT).show();
							return;
						}
						registerForContextMenu(view);
						getActivity().openContextMenu(view);
						unregisterForContextMenu(view);
						isScanCard = false;
					}else{
						LoginHelper.login(getActivity(), null);
					}
					break;

			}
		}
	}

	public void bindTelNum(){
		// After binding succeeds, the helper calls this listener, which shows the new number from
		// the shared user info.
		LoginHelper.bind(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTelNum.setText(SolralixSeoulApplication.userInfo.getTelphoneNum());
			}
		});
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 (take photo) and 2 (choose from album) are the cases switched on in
		// onContextItemSelected. The same menu serves both the avatar and the card scan.
		menu.add(0, 1, 0,"拍照");
		menu.add(0, 2, 0,"从相册中进行选择");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent = null;
		switch(item.getItemId()){
			case 1:

				// The app media directory is created if missing, but the photo itself is written
				// to the public DCIM directory as the time-based name plus ".jpg". photoUri,
				// filename and timestamp are kept for the request-100 result.
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				mydir = new File(Utils.getMediaPath(SolralixSeoulApplication.app));
				if(!mydir.exists()){
					mydir.mkdir();
				}
				timestamp = System.currentTimeMillis();
				filename = Utils.makeFilenameByTime(timestamp);
				File img = new File(Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DCIM).getAbsolutePath()+File.separator+filename+postfix);
				photoUri = Uri.fromFile(img);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
				// If the capture intent cannot be started, the exception is swallowed and nothing
				// else happens.
				try {
					startActivityForResult(intent, 100);
				} catch (Exception e) {
				}
				break;
			case 2:
				// Any image type may be picked. The result comes back as request 200 with a
				// content Uri.
				Intent checkIntent =
						new Intent(Intent.ACTION_GET_CONTENT, null);
				checkIntent.setType("image/*");
				checkIntent.setAction(Intent.ACTION_GET_CONTENT);
				// Returning true marks every menu selection as handled, including ids this switch
				// does not match.
				startActivityForResult(checkIntent, 200);
				break;

		}
		return true;
	}

	/**
	 * The extension decides the upload type. For example, "a.PNG" gives png, "a.JPG" gives jpg,
	 * and anything else, such as "a.jpeg", gives jpeg. An unsupported extension only shows a
	 * toast.
	 */
	private void uploadHeadface(String path){
		if(!path.endsWith("jpg")&&!path.endsWith("png")&&!path.endsWith("JPG")&&!path.endsWith("PNG")&&!path.endsWith("JPEG")&&!path.endsWith("jpeg")){
			Toast.makeText(SolralixSeoulApplication.app, "只支持jpg和png格式的图片",Toast.LENGTH_SHORT).show();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only the image size in opts, without
		// loading pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path,opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		String ext ;
		if(path.endsWith("jpg")||path.endsWith("JPG")){
			ext = "jpg";
		}else if(path.endsWith("png")||path.endsWith("PNG")){
			ext = "png";
		}else{
			ext = "jpeg";
		}
		final File file = new File(path);
		// A second dialog, separate from mprogress. Each upload callback closes both.
		mDialog = ProgressDialog.show(getActivity(), SolralixSeoulApplication.app.getString(R.string.prompt), SolralixSeoulApplication.app.getString(R.string.pic_load));
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		SolralixSeoulApplication.uplodPicWithMid(file,ext, new UploadListener() {
			@Override
			public void onUploading(UploadTask uploadTask) {

			}

			@Override
			public void onUploadFailed(UploadTask uploadTask, FailReason reason) {
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
				dismissProgress();
				isUploading = false;
			}

			@Override
			public void onUploadComplete(UploadTask uploadTask) {
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
				dismissProgress();
				// After upload, the new media id in SolralixSeoulApplication.uploadMid is sent as
				// the head field, stored in the local user info, and the avatar is reloaded from
				// it at a third of the screen width.
				commitModifyinfo(MODIFY_HEAD,SolralixSeoulApplication.uploadMid);
				SolralixSeoulApplication.userInfo.setHeadFace(SolralixSeoulApplication.uploadMid);

				String url = BitmapUtil.getPicUrl(SolralixSeoulApplication.uploadMid, SolralixSeoulApplication.screenWidth/3, "jpg");
				Picasso.with(SolralixSeoulApplication.app).load(url).transform(SolralixSeoulApplication.mCircleTransformation).placeholder(SolralixSeoulApplication.resources.getDrawable(R.drawable.default_head)).into(mHeadFace);

			}

			@Override
			public void onUploadCancelled(UploadTask uploadTask) {
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
				dismissProgress();
				isUploading = false;
			}
		});
	}
	private ProgressDialog mDialog;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each request code is matched in turn. A resultCode of -1 is Activity.RESULT_OK and 0 is
		// RESULT_CANCELED.
		if (requestCode == MODIFY_NICK_REQUEST_CODE) {
			if(data!=null&&resultCode==ModifyNickActivity.RESULT_MODIFY){
				String nick =data.getStringExtra("modify_nick");
				modifyUserNick(nick);
			}
		} else if(requestCode == 106){
			if(data != null){
				SolralixSeoulApplication.card = (MailCard) data.getSerializableExtra("mail_card");
			}
		}else if (requestCode == MODIFY_SIGN_REQUEST_CODE) {
			if (data != null && resultCode == ModifyNickActivity.RESULT_MODIFY) {
				String sign = data.getStringExtra("modify_sign");
				modifyUserSign(sign);

			}
		} else if(requestCode == 100){
			// The loading dialog covers the time from the camera's return through registering and
			// cropping. On cancel or other codes it is dismissed.
			if(mprogress!=null&&!mprogress.isShowing()){
				mprogress.show();
			}
			String path = null ;
			if(resultCode == -1){
				// The photo is registered in MediaStore so the gallery can list it. DATE_ADDED
				// takes seconds and DATE_TAKEN takes milliseconds; for example, a timestamp of
				// 5000 ms stores 5 and 5000.
				path = photoUri.getPath();
				ContentResolver resolver = getActivity().getContentResolver();
				ContentValues cv = new ContentValues();
				cv.put(MediaStore.Images.Media.TITLE, filename);
				cv.put(MediaStore.Images.Media.DISPLAY_NAME, filename+postfix);
				cv.put(MediaStore.Images.Media.DATA, path);
				cv.put(MediaStore.Images.Media.DATE_ADDED, timestamp/1000);
				cv.put(MediaStore.Images.Media.DATE_TAKEN,timestamp);
				resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
				if(!TextUtils.isEmpty(path))
					clipPicture(path);
			}else if(resultCode==0){
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}else{
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}
		}else if(requestCode == 200){
			if(resultCode==-1){
				Uri uri = data.getData();
				// CameraUtil.getPath turns the picked content Uri into a file path for the crop
				// screen.
				String path = CameraUtil.getPath(getActivity(), uri);
				clipPicture(path);
			}else if(resultCode==0){
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}else if(resultCode==1){
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}else{
				dismissProgress();
			}
		} else if(requestCode == 400){
			// The crop screen returns the cropped file path in the "path" extra. isScanCard, set
			// when the menu was opened, decides where it goes.
			if(resultCode == -1 ){
				String path = data.getStringExtra("path");
				if(isScanCard){
					scanCard(path);
				}else{
					uploadHeadface(path);
				}
			}else if (resultCode == 0) {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}else if (resultCode == 1) {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
				dismissProgress();
			}
		} 
		// The superclass is called last, after every branch, for all request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Sends the cropped image for business-card recognition. BitmapUtil.saveBitmap writes a copy,
	 * and that copy's length in bytes goes into the request URL with the account fields from
	 * InitRequest. The upload runs on the shared executor, and its result returns through
	 * uploadCallback.
	 */
	private void scanCard(String path){
		if(!path.endsWith("jpg")&&!path.endsWith("png")&&!path.endsWith("JPG")&&!path.endsWith("PNG")&&!path.endsWith("JPEG")&&!path.endsWith("jpeg")){
			Toast.makeText(SolralixSeoulApplication.app, "名片识别中...",Toast.LENGTH_SHORT).show();
			Toast.makeText(SolralixSeoulApplication.app, "名片识别中...",Toast.LENGTH_SHORT).show();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path,opts);
		String s = BitmapUtil.saveBitmap(path);
		UploadFile uploadFile = new UploadFile();
		uploadFile.setPath(s);
		String url = "https://bcr2.intsig.net/BCRService/BCR_VCF2?user="+InitRequest.CARD_ACCOUNT+"&pass="+InitRequest.CARD_KEY+"&lang=15&size="+(new File(s).length());
		uploadFile.setUploadUrl(url);
		SolralixSeoulApplication.executorService.submit(new UploadCallable(uploadFile, uploadCallback));
		// Set only after the task is submitted. uploadCallback clears it when the result arrives.
		isUploading = true;
	}
	/**
	 * Parses the reply as a vCard 2.1 text from its UTF-8 bytes and copies fields into the shared
	 * card. It takes the display name, the first phone, the first organization's name and
	 * department (as company and job), the first postal address, email and website. It then opens
	 * the card editor (request 106); if any step throws, the stack trace is printed and the editor
	 * is not opened.
	 */
	private void handleCardData(String data){
		try {
			VCardParser parser = new VCardParser_V21();
			MockVCardInterpreter interpreter=new MockVCardInterpreter();             

			parser.addInterpreter(interpreter);

			InputStream inputStream = new ByteArrayInputStream(data.getBytes("UTF-8")); //将字符串转换为文件流 

			parser.parse(inputStream);
			VCardEntry cardContent = interpreter.getCardEntry();
			String name = cardContent.getDisplayName();
			SolralixSeoulApplication.card.setName(name);
			if(cardContent.getPhoneList()!=null&&cardContent.getPhoneList().size()>0){
				String mobile = cardContent.getPhoneList().get(0).getNumber();
				SolralixSeoulApplication.card.setMobile(mobile);
			}
			
			if(cardContent.getOrganizationList()!=null && cardContent.getOrganizationList().size()>0){
				String company = cardContent.getOrganizationList().get(0).getOrganizationName();
				
				SolralixSeoulApplication.card.setCompany(company);
			    
				String job = cardContent.getOrganizationList().get(0).getDepartmentName();
			    SolralixSeoulApplication.card.setJob(job);
			}
			if(cardContent.getPostalList()!=null && cardContent.getPostalList().size()>0){
				VCardEntry.PostalData pData = cardContent.getPostalList().get(0);
				// The address joins country, locality and street with no separator.
				String address = pData.getCountry()+pData.getLocalty()+pData.getStreet();
				SolralixSeoulApplication.card.setAddress(address);
			}
			if(cardContent.getEmailList()!=null && cardContent.getEmailList().size()>0){
				String email = cardContent.getEmailList().get(0).getAddress();
				SolralixSeoulApplication.card.setEmail(email);
			}
			if(cardContent.getWebsiteList()!=null && cardContent.getWebsiteList().size()>0){
				String webSite = cardContent.getWebsiteList().get(0).getWebsite();
				SolralixSeoulApplication.card.setWebSite(webSite);
			}
			
			Intent intent = new Intent(getActivity(), MailAddActivity.class);
			intent.putExtra("is_add", false);
			intent.putExtra("mail_card", SolralixSeoulApplication.card);
			startActivityForResult(intent, 106);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens the crop screen with its toolbar hidden. The result comes back as request 400 with the
	 * cropped path.
	 */
	private void clipPicture(String path){
		Intent intent = new Intent(getActivity(),ClipPictureActivity.class);
		intent.putExtra("pic_uri", path);
		intent.putExtra("show_toolsbar", false);
		startActivityForResult(intent,400);
	}

	/**
	 * Back navigation: when opened with OPEN_TYPE_MINE_FRAGMENT, it finishes the activity.
	 * Otherwise it pops the back stack if there is an entry, or finishes the activity when the
	 * stack is empty.
	 */
	public void finishFragment(){
		if(openType==OPEN_TYPE_MINE_FRAGMENT){
			if(getActivity()!=null){
				getActivity().finish();
			}
		}else{
			if(getActivity()!=null){
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount()>0) {
					getActivity().getSupportFragmentManager().popBackStack();
				}else {
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * Dismisses only while the activity is attached and not finishing, so callbacks that arrive
	 * late do not touch a window that is going away.
	 */
	public void dismissProgress() {
		if (getActivity() != null && !getActivity().isFinishing() && mprogress != null
				&& mprogress.isShowing()) {
			mprogress.dismiss();
		}
	}


	/**
	 * Collects every parsed property into one VCardEntry and ignores entry and card boundaries, so
	 * a reply with several cards merges them into one entry.
	 */
	private class MockVCardInterpreter implements VCardInterpreter {
		/**
		 * A new interpreter, and so a new entry, is made for each handleCardData call, so fields
		 * from earlier scans are not carried over.
		 */
		VCardEntry mvCardEntry = new VCardEntry();
		@Override
		public void onEntryEnded() {
		}

		@Override
		public void onEntryStarted() {
		}

		@Override
		public void onPropertyCreated(VCardProperty property) {
			mvCardEntry.addProperty(property);
		}

		@Override
		public void onVCardEnded() {
		}

		@Override
		public void onVCardStarted() {
		}
		
		public VCardEntry getCardEntry(){
			return mvCardEntry;
		}
	}
}
