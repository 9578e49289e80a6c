/*
 * Lets the user create or edit a contact card (a MailCard), including its avatar, and then sends
 * it to the server. onCreate reads the launch extras and, when a card is passed in, fills the form
 * from it. The confirm button copies every field back into that same card, checks that the name
 * and mobile are filled in, and then sends either an add request or an update request. The avatar
 * passes through several steps: a context menu, then the camera (request 100) or the gallery
 * (request 200), then ClipPictureActivity (request 400), then uploadHeadface, whose completion
 * callback stores the uploaded id on the card. The camera target path fields survive recreation
 * through the saved instance state, and isUploading and mDialog are shared by the click and upload
 * callbacks.
 */
package com.solralix.seoul;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.MailCard;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.CameraUtil;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Form activity that also handles its own clicks; both the confirm button and the avatar area
 * route into onClick.
 */
public class MailAddActivity extends StatisticsBaseActivity implements View.OnClickListener {
	
	/**
	 * Intent extra keys read in onCreate; ARG_MAIL_CARD carries a serializable MailCard to edit.
	 */
	public final static String ARG_MAIL_CARD="mail_card";
	public final static String ARG_HOMELAND_ID="homeland_id";
	public final static String ARG_IS_ADD="is_add";
	public final static String ARG_FILL_SELF="fill_self";
	
	/**
	 * True from the start of an upload until one of its end callbacks runs; onClick refuses to
	 * open the avatar menu while it is set.
	 */
	private boolean isUploading=false;
	private AQuery mQuery;
	private ImageView mHead;
	private View mHeadLayout;
	/**
	 * The card being edited; onClick writes the form into it, and the request callbacks return it
	 * to the caller.
	 */
	private MailCard card=null;
	private String homelandId;
	private EditText mNick,mCompany,mMobile,mAddress,mEmail,mWebSite,mWeChat,mJob,mIntroduction,mSign;
	/**
	 * Defaults to true, so a launch without the extra counts as creating a card and then needs a
	 * homelandId.
	 */
	private boolean isAdd=true;
	/**
	 * When set, confirm goes to the update request even if isAdd is true.
	 */
	private boolean fillSelf=false;
	
	/**
	 * Created only in uploadHeadface, so it stays null until the first upload starts.
	 */
	private ProgressDialog mDialog;
	private File mydir;
	
	/**
	 * Camera output location and its naming parts; kept across recreation so the camera result can
	 * still be matched to its file.
	 */
	private Uri photoUri;
	private long timestamp;
	private String postfix=".jpg";
	private String filename;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the values written by onSaveInstanceState, so that a recreated activity still
		// knows where the camera wrote the photo.
		if (savedInstanceState!=null) {
			photoUri=savedInstanceState.getParcelable("photo_uri");
			filename=savedInstanceState.getString("photo_filename");
			timestamp=savedInstanceState.getLong("photo_timestamp");
		}
		setContentView(R.layout.activity_mail_add);
		mQuery=new AQuery(this);
		Intent intent=getIntent();
		if (intent!=null) {
			card=(MailCard)intent.getSerializableExtra(ARG_MAIL_CARD);
			homelandId=intent.getStringExtra(ARG_HOMELAND_ID);
			isAdd=intent.getBooleanExtra(ARG_IS_ADD, true);
			fillSelf=intent.getBooleanExtra(ARG_FILL_SELF, false);
		}
		// Creating a card needs a homelandId; without one the activity finishes, and the else
		// branch keeps the views from being set up.
		if (Utils.textIsEmpty(homelandId)&&isAdd) {
			Toast.makeText(SolralixSeoulApplication.app, "新建名片请传入homelandId", Toast.LENGTH_SHORT).show();
			finish();
		}else {
			
			
			ImageView back=(ImageView)mQuery.id(R.id.title_back).getView();
			back.setImageResource(R.mipmap.arrow_back);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			// The title bar's extra view becomes the confirm button; its clicks reach onClick
			// through this activity.
			mQuery.id(R.id.title_other).visibility(View.VISIBLE).text("确认").clicked(this);
			mHead=mQuery.id(R.id.iv_head).getImageView();
			mNick=mQuery.id(R.id.et_nick).getEditText();
			mCompany=mQuery.id(R.id.et_company).getEditText();
			mMobile=mQuery.id(R.id.et_mobile).getEditText();
			mAddress=mQuery.id(R.id.et_address).getEditText();
			mEmail=mQuery.id(R.id.et_email).getEditText();
			mWebSite=mQuery.id(R.id.et_web_site).getEditText();
			mWeChat=mQuery.id(R.id.et_we_chat).getEditText();
			mJob=mQuery.id(R.id.et_job).getEditText();
			mIntroduction=mQuery.id(R.id.introduction).getEditText();
			mSign=mQuery.id(R.id.et_sign).getEditText();
			mHeadLayout=mQuery.id(R.id.headface_layout).getView();
			mHeadLayout.setOnClickListener(this);
			// A missing card means a blank form backed by a new MailCard; isAdd is read on its
			// own, so an edit can also start blank.
			if (card==null) {
				mQuery.id(R.id.title_title).visibility(View.VISIBLE).text("添加联系人");
				card=new MailCard();
			}else {
				
				mQuery.id(R.id.title_title).visibility(View.VISIBLE).text("编辑联系人");

				// Asks for a thumbnail a third of the screen wide, for example 360 px on a 1080 px
				// screen, shown cropped to a circle.
				String midUrl = BitmapUtil.getPicUrl(card.getHead(), SolralixSeoulApplication.screenWidth/3, "png");
				Picasso.with(this).load(midUrl).transform(SolralixSeoulApplication.mCircleTransformation).placeholder(R.drawable.default_head).into(mHead);
				// Each field is set only when the card has text for it, so empty fields keep their
				// layout hints.
				if (Utils.textIsEmpty(card.getName())) {
					
				}else {
					mNick.setText(card.getName());
				}
				if (Utils.textIsEmpty(card.getCompany())) {
					
				}else {
					mCompany.setText(card.getCompany());
				}
				if (Utils.textIsEmpty(card.getMobile())) {
					
				}else {
					mMobile.setText(card.getMobile());
				}
				if (Utils.textIsEmpty(card.getAddress())) {
					
				}else {
					mAddress.setText(card.getAddress());
				}
				if (Utils.textIsEmpty(card.getEmail())) {
					
				}else {
					mEmail.setText(card.getEmail());
				}
				if (Utils.textIsEmpty(card.getWebSite())) {
					
				}else {
					mWebSite.setText(card.getWebSite());
				}
				if (Utils.textIsEmpty(card.getWeChat())) {
					
				}else {
					mWeChat.setText(card.getWeChat());
				}
				if (Utils.textIsEmpty(card.getSignature())) {
					
				}else {
					mSign.setText(card.getSignature());
				}
				if (Utils.textIsEmpty(card.getJob())) {
					
				}else {
					mJob.setText(card.getJob());
				}
				if (Utils.textIsEmpty(card.getIntroduction())) {
					
				}else {
					mIntroduction.setText(card.getIntroduction());
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", photoUri);
		outState.putString("photo_filename", filename);
		outState.putLong("photo_timestamp", timestamp);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_other:
			// Every field is copied into the card before validation, so the card holds the edits
			// even when validation then stops the request.
			card.setName(mNick.getText().toString());
			card.setCompany(mCompany.getText().toString());
			card.setMobile(mMobile.getText().toString());
			card.setEmail(mEmail.getText().toString());
			card.setAddress(mAddress.getText().toString());
			card.setWebSite(mWebSite.getText().toString());
			card.setWeChat(mWeChat.getText().toString());
			card.setJob(mJob.getText().toString());
			card.setIntroduction(mIntroduction.getText().toString());
			card.setSignature(mSign.getText().toString());
			if (Utils.textIsEmpty(card.getName())) {
				Toast.makeText(SolralixSeoulApplication.app, "姓名不能为空！", Toast.LENGTH_SHORT).show();
			}else if(Utils.textIsEmpty(card.getMobile())){
				Toast.makeText(SolralixSeoulApplication.app, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			}else {
				// Only a fresh add that is not filling in the user's own card uses the add
				// endpoint; edits and self-fill go through commitUpdateCard.
				if (isAdd&&!fillSelf) {
					addMailRequest(card);
				}else {
					commitUpdateCard();
				}
			}
			break;
		case R.id.headface_layout:
		case R.id.headface:
			// Blocks a second avatar choice while an upload is in progress.
			if (isUploading) {
				Toast.makeText(SolralixSeoulApplication.app, "正在上传请稍后", Toast.LENGTH_SHORT).show();
				return;
			}
			// Registering, opening and unregistering in a row shows the menu on a plain click
			// without leaving a long-press menu on the view.
			registerForContextMenu(view);
			openContextMenu(view);
			unregisterForContextMenu(view);
			break;

		default:
			break;
		}
	}
	
	private void addMailRequest(final MailCard card) {
		String url="https://api.cardhost.example/m11/schedule/v/add-card.json";
		HashMap<String, String> params=new HashMap<String, String>();
		// Optional values are sent only when non-empty; name is always sent because onClick has
		// already checked it.
		if(!Utils.textIsEmpty(card.getHead())) params.put("head", card.getHead());
		params.put("name", card.getName());
		if(!Utils.textIsEmpty(card.getCompany())) params.put("company", card.getCompany());
		if(!Utils.textIsEmpty(card.getMobile())) params.put("mobile", card.getMobile());
		if(!Utils.textIsEmpty(card.getAddress())) params.put("address", card.getAddress());
		if (!Utils.textIsEmpty(card.getEmail())) params.put("email", card.getEmail());
		if(!Utils.textIsEmpty(card.getWebSite())) params.put("webSite",card.getWebSite());
		if(!Utils.textIsEmpty(card.getWeChat())) params.put("weChat",card.getWeChat());
		if(!Utils.textIsEmpty(card.getJob())) params.put("job", card.getJob());
		if(!Utils.textIsEmpty(card.getIntroduction())) params.put("introduction", card.getIntroduction());
		if(!Utils.textIsEmpty(homelandId)) params.put("homelandId", homelandId);
		// The add request always sends type 1 together with the homelandId when one is present.
		params.put("type", String.valueOf(1));
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		// HttpUtil.buildURL merges the parameter map into the request URL, which is then sent with
		// AQuery.
		url=HttpUtil.buildURL(params, url);	
		
		mQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){

			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				// Success needs status 200 and a data object; the new id from data is stored on
				// the card, which goes back with result code 105.
				if (object!=null&&object.getStatus()==200) {
					if (object.getAvailableJsonObject()!=null&&object.getAvailableJsonObject().optJSONObject("data")!=null) {
						card.setId(object.getAvailableJsonObject().optJSONObject("data").optInt("id"));
						MailAddActivity.this.setResult(105, new Intent().putExtra("mail_card", card));
						MailAddActivity.this.finish();	
					}else {
						Toast.makeText(SolralixSeoulApplication.app, "添加嘉宾失败了", Toast.LENGTH_SHORT).show();
					}
				}else if (object!=null&&object.getStatus()==400) {
					Toast.makeText(SolralixSeoulApplication.app, "该手机号名片已经存在", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(SolralixSeoulApplication.app, "网络异常", Toast.LENGTH_SHORT).show();
				}
				dismissProgress();
			}

		},new BaseJsonRequest(){
			@Override
			public void parse(JSONObject json) {
				// Each request fills its BaseJsonRequest through parseBaseConstructure, which
				// supplies the status and JSON checked in the callback.
				parseBaseConstructure(json);
			}
		});
		
	}
	

	private void commitUpdateCard() {
		String url="https://api.cardhost.example/m0/user/v/add-card.json";
		HashMap<String, String> params=new HashMap<String, String>();
		// The id is sent only when positive, so a card with id 0 goes out without one.
		if (card.getId()>0) {
			params.put("id", String.valueOf(card.getId()));
		}
		if(!Utils.textIsEmpty(card.getHead())) params.put("head", card.getHead());
		if(!Utils.textIsEmpty(card.getName())) params.put("name", card.getName());
		if(!Utils.textIsEmpty(card.getCompany())) params.put("company", card.getCompany());
		if(!Utils.textIsEmpty(card.getMobile())) params.put("mobile", card.getMobile());
		if(!Utils.textIsEmpty(card.getAddress())) params.put("address", card.getAddress());
		if (!Utils.textIsEmpty(card.getEmail())) params.put("email", card.getEmail());
		if(!Utils.textIsEmpty(card.getWebSite())) params.put("webSite",card.getWebSite());
		if(!Utils.textIsEmpty(card.getWeChat())) params.put("weChat",card.getWeChat());
		if(!Utils.textIsEmpty(card.getJob())) params.put("job", card.getJob());
		if(!Utils.textIsEmpty(card.getIntroduction())) params.put("introduction", card.getIntroduction());
		// Unlike the add request, no homelandId or type is sent here; name is also optional.
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		url=HttpUtil.buildURL(params, url);	
		
		mQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){

			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				// On status 200 the edited card goes back with result code 106 and the activity
				// closes; status 400 and anything else get different toasts.
				if (object!=null&&object.getStatus()==200) {
					Toast.makeText(SolralixSeoulApplication.app, "修改成功", Toast.LENGTH_SHORT).show();
					MailAddActivity.this.setResult(106, new Intent().putExtra("mail_card", card));
					MailAddActivity.this.finish();	
				}else if (object!=null&&object.getStatus()==400) {
					Toast.makeText(SolralixSeoulApplication.app, "内容错误", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(SolralixSeoulApplication.app, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}

		},new BaseJsonRequest(){
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the values that onContextItemSelected switches on: camera and
		// gallery.
		menu.add(0, 1, 0, "拍照");
		menu.add(0, 2, 0, "从相册中进行选择");
	 }
	 
	 @Override
	public boolean onContextItemSelected(MenuItem item) {
		 switch(item.getItemId()){
		 case 1:
			 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			 //创建目录
			 mydir = new File(Utils.getMediaPath(SolralixSeoulApplication.app));
			 if(!mydir.exists())
				 mydir.mkdir();

			 // One timestamp names the file and later fills both MediaStore date columns.
			 timestamp=System.currentTimeMillis();
			 
			 filename = Utils.makeFilenameByTime(timestamp);
			 File img = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
					 + File.separator + filename + postfix);

			 // A file Uri passed as EXTRA_OUTPUT so the camera writes the full image to this path
			 // and not to a thumbnail in the result.
			 photoUri = Uri.fromFile(img);
			 intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

			 // If the capture activity cannot be started, the exception is dropped and the menu
			 // simply closes.
			 try {
				 startActivityForResult(intent, 100);
			 } catch (Exception e) {
			 }
			 break;
		 case 2:
			 // Gallery pick for any image type; the result arrives under request 200.
			 Intent checkIntent = new Intent(Intent.ACTION_GET_CONTENT,null);
			 checkIntent.setType("image/*");
			 checkIntent.setAction(Intent.ACTION_GET_CONTENT);
			 startActivityForResult(checkIntent, 200);
			 break;
		 }
		 // Returns true for every item, so the menu selection is always reported as handled.
		 return true;
	}
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode==100) {
					/*
					 * 展示进度条
					 */
					if (mDialog!=null&&!mDialog.isShowing()) {
						mDialog.show();
					}
					
					if (resultCode==Activity.RESULT_OK) {
						final String path = photoUri.getPath();
						final ContentResolver resolver = getContentResolver();
						
						ContentValues cv = new ContentValues();
						// Registers the captured file in MediaStore. DATE_ADDED is in seconds and
						// DATE_TAKEN in milliseconds, so a timestamp of 5,500 ms is stored as 5
						// and 5500.
						cv.put(MediaStore.Images.Media.TITLE, filename);
						cv.put(MediaStore.Images.Media.DISPLAY_NAME, filename + postfix);
						cv.put(MediaStore.Images.Media.DATA, path);
						cv.put(MediaStore.Images.Media.DATE_ADDED, (long)timestamp/1000);
						cv.put(MediaStore.Images.Media.DATE_TAKEN, (long)timestamp);

						resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);

						
						// Only a non-empty path goes on to cropping.
						if(!TextUtils.isEmpty(path))
							clipPictrue(path);
					}else if (resultCode==Activity.RESULT_CANCELED){
						Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
						dismissProgress();
					}else {
						Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
						dismissProgress();
					}
				
			}else if (requestCode==200) {
				// The gallery returns a content Uri; CameraUtil.getPath turns it into a file path
				// for the crop screen.
				if (resultCode==Activity.RESULT_OK) {
					//get the Uri from the Intent
					Uri uri = data.getData();
					//get the path from the uri
					String path = CameraUtil.getPath(this, uri);
					clipPictrue(path);
				}else if (resultCode==Activity.RESULT_CANCELED){
					Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
					dismissProgress();
				}else if (resultCode==Activity.RESULT_FIRST_USER) {
					Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
					dismissProgress();
				}else {
					dismissProgress();
				}
			}else if (requestCode==400) {
				// The crop screen returns the path of the cropped file in the "path" extra, and
				// that file is what gets uploaded.
				if (resultCode==Activity.RESULT_OK) {
					String path=data.getStringExtra("path");
					uploadHeadface(path);
				}else if (resultCode==Activity.RESULT_CANCELED){
					Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
					dismissProgress();
				}else if (resultCode==Activity.RESULT_FIRST_USER) {
					Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT).show();
					dismissProgress();
				}
				
			}
		}
	 
	 private void clipPictrue(String path){
			// The source path travels under the "pic_uri" key with the toolbar hidden; the result
			// comes back as request 400.
			Intent intent=new Intent(this, ClipPictureActivity.class);
			intent.putExtra("pic_uri", path);
			intent.putExtra("show_toolsbar", false);
			startActivityForResult(intent, 400);
		}
		
		
		private void uploadHeadface(String path){
			
				// The extension check only shows a toast; the code below runs whatever the
				// extension is.
				if(!(path.endsWith("jpg")||path.endsWith("png")||path.endsWith("JPG")||path.endsWith("PNG")||path.endsWith("JPEG")||path.endsWith("jpeg"))){
					Toast.makeText(SolralixSeoulApplication.app, "只支持jpg和png格式的图片", Toast.LENGTH_SHORT).show();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
				// decodes no pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int outWidth = options.outWidth;
				int outHeight = options.outHeight;
				
				String ext;
				// The type comes from the last letters of the path: "a.JPG" gives jpg, "a.png"
				// gives png, and any other ending falls through to jpeg.
				if(path.endsWith("jpg")||path.endsWith("JPG")){
					ext="jpg";
				}else if (path.endsWith("png")||path.endsWith("PNG")) {
					ext="png";
				}else {
					ext="jpeg";
				}	
				
				File file = new File(path);
				// ProgressDialog.show already displays the dialog; touching outside it dismisses
				// it without stopping the upload.
				mDialog = ProgressDialog.show(this, SolralixSeoulApplication.app.getString(R.string.prompt),
						SolralixSeoulApplication.app.getString(R.string.pic_load));
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.show();
				
				// Set before the upload starts so that clicks on the avatar are refused until a
				// callback clears it.
				isUploading=true;
				SolralixSeoulApplication.uplodPicWithMid(file,ext,new UploadListener(){

					@Override
					public void onUploading(UploadTask uploadTask) {
						
					}

					@Override
					public void onUploadFailed(UploadTask uploadTask, FailReason failReason) {
						// Each end callback closes the dialog and clears isUploading, so a new
						// avatar can be chosen afterwards.
						if (mDialog!=null&&mDialog.isShowing()) {
							mDialog.dismiss();
						}
						dismissProgress();
						isUploading=false;
					}

					@Override
					public void onUploadComplete(UploadTask uploadTask) {
						if (mDialog!=null&&mDialog.isShowing()) {
							mDialog.dismiss();
						}
						dismissProgress();
						isUploading=false;
						// The uploaded id is read from the application-wide uploadMid once the
						// upload completes; storing it on the card makes the next add or update
						// send it as head.
						card.setHead(SolralixSeoulApplication.uploadMid);
						String url = BitmapUtil.getPicUrl(SolralixSeoulApplication.uploadMid, SolralixSeoulApplication.screenWidth/3, "jpg");
						Picasso.with(SolralixSeoulApplication.app).load(url).transform(SolralixSeoulApplication.mCircleTransformation).placeholder(SolralixSeoulApplication.resources.getDrawable(R.drawable.default_head)).into(mHead);				
					}

					@Override
					public void onUploadCancelled(UploadTask uploadTask) {
						if (mDialog!=null&&mDialog.isShowing()) {
							mDialog.dismiss();
						}
						dismissProgress();
						isUploading=false;
					}
				});

			
		}
	
		 /**
	     * 关闭仍在显示的dialog
	     */
	    public void dismissProgress(){
	    	// Dismisses only while the activity is not finishing and a dialog is actually showing;
	    	// otherwise it does nothing.
	    	if (!isFinishing()&&mDialog!=null&&mDialog.isShowing()) {
				mDialog.dismiss();
			}
	    }
	    
	    
}
