/*
 * Lets the user compose a vote: a question of up to 140 characters, an optional title image, and
 * between two and a type-dependent maximum of options, each with text and, for picture votes, an
 * image. Images are picked through a context menu (camera or gallery), passed through
 * ClipPictureActivity, and the returned path goes to the header or to the option whose position is
 * held in mIndex. Pressing push runs judgePush and then chains uploads: the title image first if
 * set, then each option picture in list order, each storing the mid the application reports.
 * pushVote then sends all fields in one request with option values joined by "::::". The adapter
 * shows one row per option plus an add row until the maximum is reached.
 */
package com.solralix.seoul;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.PushVoteItem;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.CameraUtil;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Tool;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PushVoteActivity extends StatisticsBaseActivity{

	/**
	 * Intent extra key that selects the vote kind; the same int is later sent as the "type"
	 * request field.
	 */
	public static final String KEY_TYPE = "type";

	public static final int TYPE_VOTE_TEXT = 0;
	public static final int TYPE_VOTE_PIC  = 1;

	/**
	 * Value stored in mIndex while the header image is being picked; it only needs to differ from
	 * option positions, which stay below mMaxNum (at most 9).
	 */
	private static final int TITLE_REQUEST = 10;

	/**
	 * Camera capture state; photoUri, filename and timestamp are written in onSaveInstanceState so
	 * onActivityResult can still read them if the activity is recreated while the camera app is in
	 * front.
	 */
	private File mydir;
	private Uri photoUri;
	private String postfix = ".jpg";
	private long timestamp;
	private String filename;

	private AQuery mAQuery;
	private ListView mListView;
	private TextView mPushView;

	private View mHeaderView;
	private ImageView mTitleImage;
	private EditText mEditText;
	private ImageView mHeaderDelect;


	private int mType;
	private int mMaxNum;
	private int mHomeLandId;
	/**
	 * Target for the next clipped image: TITLE_REQUEST for the header, otherwise an option
	 * position set by that row's image click.
	 */
	private int mIndex;
	/**
	 * Position of the option whose picture is being uploaded during the chained upload in
	 * uploadListPic.
	 */
	private int listIndex;

	private String mDomainName;

	private PushVoteAdapter mAdapter;
	private ProgressDialog mDialog;

	/**
	 * Local path of the header image; empty means none, which shows the default drawable and hides
	 * the delete icon.
	 */
	private String mImagePath="";

	/**
	 * Options being edited; init seeds it with two empty items, the minimum judgePush accepts.
	 */
	private ArrayList<PushVoteItem> mList = new ArrayList<>();

	/**
	 * Upload id of the header image, sent as "icon" only when non-empty.
	 */
	private String mTitleImageMid;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these calls come first.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_vote);

		mHomeLandId = getIntent().getIntExtra("homeland_id", 0);
		mDomainName = getIntent().getStringExtra("domain_name");
		mType       = getIntent().getIntExtra(KEY_TYPE, TYPE_VOTE_TEXT);

		// Text votes allow 6 options and picture votes 9; the adapter's getCount caps the rows at
		// this number.
		if(mType == TYPE_VOTE_TEXT){
			mMaxNum = 6;
		}else{
			mMaxNum = 9;
		}

		// Restores the capture state saved below, so a camera result arriving after recreation
		// still finds its file.
		if(savedInstanceState != null){
			photoUri  = savedInstanceState.getParcelable("photo_uri");
			filename  = savedInstanceState.getString("photo_filename");
			timestamp = savedInstanceState.getLong("photo_timestamp");
		}

		mAQuery = new AQuery(this);
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", photoUri);
		outState.putString("photo_filename", filename);
		outState.putLong("photo_timestamp", timestamp);
	}

	private void init() {
		mListView    = (ListView) mAQuery.findView(R.id.activity_push_vote_listview);
		mPushView    = (TextView) mAQuery.findView(R.id.title_other);

		// The header holds the question field and title image and scrolls with the options; it is
		// added before setAdapter, which older Android versions require.
		mHeaderView  = getLayoutInflater().inflate(R.layout.push_vote_header, null);
		mTitleImage  = (ImageView) mHeaderView.findViewById(R.id.push_vote_header_image);
		mEditText    = (EditText)  mHeaderView.findViewById(R.id.push_vote_header_edit);
		mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140)});
		mHeaderDelect= (ImageView) mHeaderView.findViewById(R.id.push_vote_header_delect);

		mAQuery.id(R.id.title_title).getTextView().setText(mDomainName);
		mAQuery.id(R.id.title_back).getImageView().setImageResource(R.drawable.arrow_back);
		mAQuery.id(R.id.title_back).getImageView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView.addHeaderView(mHeaderView);

		mList.add(new PushVoteItem());
		mList.add(new PushVoteItem());
		mAdapter = new PushVoteAdapter();
		mListView.setAdapter(mAdapter);

		setTitleImage();
		setListener();

		mPushView.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_violet));
		mPushView.setText(R.string.push);

	}


	private void setListener() {

		mTitleImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the header as the destination for the picked image before the menu opens.
				mIndex = TITLE_REQUEST;

				// Registering, opening and unregistering in one step makes the menu appear only on
				// this click, not on long presses.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});

		mPushView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Validation runs before the network check; the dialog shown here is dismissed by
				// pushVote's callback or by any upload failure or cancellation.
				if(judgePush()){
					if(!NetUtil.getInstance(PushVoteActivity.this).checkNetwork()){
						Toast.makeText(PushVoteActivity.this, R.string.please_check_net, Toast.LENGTH_SHORT).show();
						return;
					}
					mDialog = new ProgressDialog(PushVoteActivity.this);
					mDialog.setMessage(SolralixSeoulApplication.app.getString(R.string.uploading));
					mDialog.show();
					startPush();
				}
			}
		});

		mHeaderDelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mImagePath = "";
				setTitleImage();

			}
		});

	}

	/**
	 * Requires a non-empty question, at least two options, non-empty text in every option and, for
	 * picture votes, a picture in every option; e.g. a text vote with options "A" and "" stops at
	 * the second with text_option_not_empty.
	 */
	private boolean judgePush() {

		if(TextUtils.isEmpty(mEditText.getText().toString())){
			Toast.makeText(this, R.string.please_enter_question, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if(mList.size()>=2){
				for(int i=0;i<mList.size();i++){
					PushVoteItem item = mList.get(i);
					// getView shows a placeholder label for empty options, but the item's content
					// stays empty, so such options are still rejected here.
					if(TextUtils.isEmpty(item.getContent())){
						Toast.makeText(this, R.string.text_option_not_empty, Toast.LENGTH_SHORT).show();
						return false;
					}
					if(mType == TYPE_VOTE_PIC){
						if(TextUtils.isEmpty(item.getPicPath())){
							Toast.makeText(this, R.string.pic_option_not_empty, Toast.LENGTH_SHORT).show();
							return false;
						}
					}

				}
			}else{
				Toast.makeText(this, R.string.option_must_more_than_two, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		return true;
	}

	/**
	 * Routes a path returned by the clip screen; if mIndex is an option position no longer in the
	 * list, the path is dropped.
	 */
	private void setImagePath(String path){
		if(mIndex == TITLE_REQUEST){
			mImagePath = path;
			setTitleImage();
		}else{
			if(mIndex < mList.size()){
				mList.get(mIndex).setPicPath(path);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setTitleImage() {
		if(!TextUtils.isEmpty(mImagePath)){
			Picasso.with(this).load(new File(mImagePath)).into(mTitleImage);
			mHeaderDelect.setVisibility(View.VISIBLE);
		}else{
			mTitleImage.setImageResource(R.drawable.vote_title_defaul);
			mHeaderDelect.setVisibility(View.GONE);
		}

	}

	/**
	 * Upload order: the header image goes first and its completion continues with options or
	 * pushVote; without one, picture votes start uploading from position 0 and text votes post at
	 * once.
	 */
	private void startPush(){

		if(!TextUtils.isEmpty(mImagePath)){
			upImage();
		}else{
			if(mType == TYPE_VOTE_PIC){
				listIndex = 0;
				uploadListPic();
			}else{
				pushVote();		
			}
		}
	}

	private void upImage() {
		String ext = Tool.getPicExt(mImagePath);
		SolralixSeoulApplication.uplodPicWithMid(new File(mImagePath), ext, new UploadListener() {

			@Override
			public void onUploading(UploadTask uploadTask) {
			}

			@Override
			public void onUploadFailed(UploadTask uploadTask,
					FailReason failReason) {
				// On failure or cancel only the dialog closes; nothing is posted and the user can
				// press push again.
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}

			}

			@Override
			public void onUploadComplete(UploadTask uploadTask) {
				// Reads the mid from the application's shared uploadMid field after this upload
				// completes.
				mTitleImageMid = SolralixSeoulApplication.uploadMid;
				if(mType == TYPE_VOTE_TEXT){
					pushVote();
				}else{
					
					listIndex = 0;
					uploadListPic();
				}

			}

			@Override
			public void onUploadCancelled(UploadTask uploadTask) {
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Uploads option pictures one at a time; each completion stores the mid on that item, advances
	 * listIndex and starts the next, so three options upload as 0, 1, 2 and then pushVote runs.
	 */
	private void uploadListPic() {
		
		PushVoteItem item = mList.get(listIndex);
		
		String ext = Tool.getPicExt(item.getPicPath());
		
		SolralixSeoulApplication.uplodPicWithMid(new File(item.getPicPath()), ext, new UploadListener() {

			@Override
			public void onUploading(UploadTask uploadTask) {
			}

			@Override
			public void onUploadFailed(UploadTask uploadTask,
					FailReason failReason) {
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
			}

			@Override
			public void onUploadComplete(UploadTask uploadTask) {
				mList.get(listIndex).setMid(SolralixSeoulApplication.uploadMid);
				
				listIndex++;
				
				// Because uploads are sequential, each completion reads uploadMid before the next
				// upload begins.
				if(listIndex < mList.size()){
					uploadListPic();
				}else{
					pushVote();
				}
			}

			@Override
			public void onUploadCancelled(UploadTask uploadTask) {
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
			}
		});
	}
	
	private void pushVote(){
		
		String url = Constants.PUSH_VOTE;
		
		// Joins option texts in list order with "::::", e.g. "Red" and "Blue" become
		// "Red::::Blue".
		StringBuffer textBuffer = new StringBuffer();
		for(int i=0;i<mList.size();i++){
			if(i==0){
				textBuffer.append(mList.get(i).getContent());
			}else{
				textBuffer.append("::::").append(mList.get(i).getContent());
			}
		}

		String optionText = textBuffer.toString();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("homelandId",String.valueOf(mHomeLandId));
		map.put("uid", SolralixSeoulApplication.userInfo.getUid());
		map.put("token", SolralixSeoulApplication.userInfo.getToken());
		map.put("title", mEditText.getText().toString());
		// Only set when a header image was uploaded in this push.
		if(!TextUtils.isEmpty(mTitleImageMid)){
			map.put("icon", mTitleImageMid);
		}
		map.put("type", String.valueOf(mType));
		map.put("contents", optionText);
		
		if(mType == TYPE_VOTE_PIC){
			// Picture mids are joined in the same order and with the same separator as the texts,
			// so entries pair up by position.
			StringBuffer PicBuffer = new StringBuffer();
			for(int i=0;i<mList.size();i++){
				if(i==0){
					PicBuffer.append(mList.get(i).getMid());
				}else{
					PicBuffer.append("::::").append(mList.get(i).getMid());
				}
			}
			
			String optionPic = PicBuffer.toString();
			
			map.put("pictureIds", optionPic);
		}

		// HttpUtil.buildURL combines the map with PUSH_VOTE into the request URL; on status 200
		// the activity returns RESULT_OK and closes, otherwise the server message is shown and the
		// screen stays open.
		url = HttpUtil.buildURL(map, url);
		mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			
			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {

				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
				// object is null when the request itself failed
				if(object != null && object.getStatus() == 200){
					Toast.makeText(PushVoteActivity.this, R.string.push_suessed, Toast.LENGTH_SHORT).show();
					PushVoteActivity.this.setResult(RESULT_OK);
					PushVoteActivity.this.finish();
				}else if(object != null){
					Toast.makeText(PushVoteActivity.this, object.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}, 
				new BaseJsonRequest() {

					// Hands the response JSON to parseBaseConstructure; the callback above reads
					// getStatus and getMessage.
					@Override
					public void parse(JSONObject json) {

						parseBaseConstructure(json);
					}
				});
	}
	
	/**
	 * Edits the text of the option at position in a dialog, limited to 14 characters for text
	 * votes and 6 for picture votes, matching the limit shown on the first row's label.
	 */
	private void showLog(final int position){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.please_enter_content);

		View view = getLayoutInflater().inflate(R.layout.push_vote_item_edit, null);
		final EditText editText = (EditText) view.findViewById(R.id.push_vote_item_edit);
		if(mType==TYPE_VOTE_TEXT){
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});
		}else{
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		}

		builder.setView(view);

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(getKeyboardState()){
					showOrHide();
				}

			}
		});

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the text even if it is an empty string; judgePush rejects empty options
				// later.
				if(editText.getText()!=null){
					mList.get(position).setContent(editText.getText().toString());
					mAdapter.notifyDataSetChanged();
				}
				// Each button toggles the soft keyboard when isActive reports true, so the
				// keyboard opened for the dialog is closed again.
				if(getKeyboardState()){
					showOrHide();
				}
			}
		});


		builder.show();
		editText.requestFocus();
		// The 250 ms delay lets the dialog appear and its field take focus before the keyboard is
		// toggled.
		editText.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(getKeyboardState()){
					showOrHide();
				}
			}
		}, 250);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 are the cases handled in onContextItemSelected: 1 opens the camera, 2
		// the gallery.
		menu.add(0, 1, 0, "拍照");
		menu.add(0, 2, 0, "从相册中进行选择");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case 1:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The app media directory is created if missing; the photo itself is written to the
			// public DCIM directory.
			mydir= new File(Utils.getMediaPath(SolralixSeoulApplication.app));
			if(!mydir.exists()){
				mydir.mkdir();
			}
			// The timestamp names the file and is reused as the MediaStore dates once the photo is
			// taken.
			timestamp = System.currentTimeMillis();
			filename = Utils.makeFilenameByTime(timestamp);
			File img = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator+filename+postfix);
			photoUri = Uri.fromFile(img);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// Any exception while launching the camera, for example no app to handle the intent,
			// is ignored and nothing happens.
			try {
				startActivityForResult(intent, 100);
			} catch (Exception e) {
			}
			break;
		case 2:
			// Gallery pick with request code 200; the result's Uri is resolved to a file path in
			// onActivityResult.
			Intent checkIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
			checkIntent.setType("image/*");
			checkIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(checkIntent, 200);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 100 is the camera, 200 the gallery, and 400 the clip screen; the first
		// two send their path to clipping and only 400 stores the result. Other result codes show
		// cancel_up_icon.
		if(requestCode == 100){
			if(resultCode==Activity.RESULT_OK){
				String path =photoUri.getPath();
				ContentResolver cr = getContentResolver();
				// Registers the new photo in MediaStore; DATE_ADDED takes seconds while DATE_TAKEN
				// takes milliseconds, so a timestamp of 5000 ms is stored as 5 and 5000.
				ContentValues cv = new ContentValues();
				cv.put(MediaStore.Images.ImageColumns.TITLE, filename);
				cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename+postfix);
				cv.put( MediaStore.Images.ImageColumns.DATA, path);
				cv.put( MediaStore.Images.ImageColumns.DATE_ADDED, timestamp/1000);
				cv.put( MediaStore.Images.ImageColumns.DATE_TAKEN, timestamp);
				cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
				if(!TextUtils.isEmpty(path)){
					clipPictrue(path);
				}
			}else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(SolralixSeoulApplication.app,
						SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(SolralixSeoulApplication.app,
						SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT)
						.show();
			}
		}else if(requestCode==200){
			if(resultCode==Activity.RESULT_OK){
				Uri uri = data.getData();
				String path = CameraUtil.getPath(this, uri);
				clipPictrue(path);
			}else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(SolralixSeoulApplication.app,
						SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT)
						.show();
			} else if(resultCode==1){
				Toast.makeText(SolralixSeoulApplication.app,
						SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT)
						.show();
			}
		}else if(requestCode == 400){
			if(resultCode==Activity.RESULT_OK){
				// The clip screen returns the final file path in the "path" extra.
				String path = data.getStringExtra("path");
				setImagePath(path);
			}else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(SolralixSeoulApplication.app,
						SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT)
						.show();
			} else if(resultCode==1){
				Toast.makeText(SolralixSeoulApplication.app,
						SolralixSeoulApplication.app.getString(R.string.cancel_up_icon), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Opens ClipPictureActivity for the chosen image, with its toolbar hidden; its result arrives
	 * as request 400.
	 */
	private void clipPictrue(String path){
		Intent intent = new Intent(PushVoteActivity.this,ClipPictureActivity.class);
		intent.putExtra("pic_uri", path);
		intent.putExtra("show_toolsbar", false);
		startActivityForResult(intent, 400);
	}


	private void showOrHide(){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so callers check getKeyboardState before
		// calling it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private boolean getKeyboardState(){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		return isOpen;
	}

	/**
	 * Rows 0 to size-1 are options and row size is the add row; once the list reaches mMaxNum the
	 * count stops including the add row.
	 */
	class PushVoteAdapter extends BaseAdapter{

		static final int TYPE_VOTE = 0;
		static final int TYPE_ADD = 1;

		@Override
		public int getCount() {
			// With mMaxNum 6, two options give 3 rows (the last is the add row); six options give
			// 6 rows and no add row, because no position reaches mList.size().
			return mList.size() >= mMaxNum ? mMaxNum : mList.size()+1;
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
		public int getItemViewType(int position) {
			// Only the row right after the last option can be the add row; positions are capped by
			// getCount.
			return position == mList.size() ? TYPE_ADD : TYPE_VOTE;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldView holdView = null;
			int type = getItemViewType(position);

			// Two view types keep recycled rows of one kind from being reused for the other; only
			// option rows carry a holder.
			if(convertView == null){
				switch (type) {
				case TYPE_VOTE:
					convertView = getLayoutInflater().inflate(R.layout.push_adapter_item, null);
					holdView = new HoldView();
					holdView.editText  = (TextView) convertView.findViewById(R.id.push_adapter_item_edit);
					holdView.imageView = (ImageView) convertView.findViewById(R.id.push_adapter_item_option);
					holdView.delectImage = (ImageView) convertView.findViewById(R.id.push_adapter_item_delect);
					convertView.setTag(holdView);
					break;
				case TYPE_ADD:
					convertView = getLayoutInflater().inflate(R.layout.push_vote_item_add, null);
					break;
				default:
					break;
				}
			}else{
				switch (type) {
				case TYPE_VOTE:
					holdView = (HoldView) convertView.getTag();
					break;
				case TYPE_ADD:

					break;
				default:
					break;
				}
			}

			switch (type) {
			case TYPE_VOTE:
				final PushVoteItem pushVoteItem = mList.get(position);
				// The hint appends the raw position, while the label text below uses position plus
				// one.
				holdView.editText.setHint(SolralixSeoulApplication.app.getString(R.string.add_option)+position);
				if(!TextUtils.isEmpty(pushVoteItem.getContent())){
					holdView.editText.setText(pushVoteItem.getContent());
				}else{
					// Only the first row's label adds the length limit, replacing "$var" with 14
					// for text votes or 6 for picture votes, matching showLog's filters.
					if(position == 0){
						int num = 14;
						if(mType==TYPE_VOTE_TEXT){
							num = 14;
						}else{
							num = 6;
						}
						holdView.editText.setText(SolralixSeoulApplication.app.getString(R.string.text_option)+(position+1)+SolralixSeoulApplication.app.getString(R.string.not_more_than).replace("$var", String.valueOf(num)));
					}else{
						holdView.editText.setText(SolralixSeoulApplication.app.getString(R.string.text_option)+(position+1));	
					}
				}
				if(mType == TYPE_VOTE_TEXT){
					holdView.imageView.setVisibility(View.GONE);
				}else{
					holdView.imageView.setVisibility(View.VISIBLE);
				}

				holdView.editText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showLog(position);
					}
				});

				// Removes the option at the position bound when the row was drawn and redraws all
				// rows.
				holdView.delectImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mList.remove(position);
						PushVoteAdapter.this.notifyDataSetChanged();
					}
				});

				if(TextUtils.isEmpty(pushVoteItem.getPicPath())){
					holdView.imageView.setImageResource(R.drawable.vote_item_defaul);
				}else{
					// Draws the picture with rounded corners and the default image as placeholder;
					// the source is recycled after the rounded copy is made, as Picasso expects
					// when a transform returns a new bitmap.
					Picasso.with(PushVoteActivity.this).load(new File(pushVoteItem.getPicPath())).transform(new Transformation() {

						@Override
						public String key() {
							return "";
						}

						@Override
						public Bitmap transform(Bitmap source) {

							Bitmap bitmap = BitmapUtil.getRoundedCornerBitmap(source);
							if (source != null) {
								source.recycle();
							}
							return bitmap;
						}
					})
					.placeholder(R.drawable.vote_item_defaul)
					.into(holdView.imageView);
				}
				holdView.imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Marks this option as the destination for the picked image, then opens
						// the same camera or gallery menu as the header.
						mIndex = position;

						registerForContextMenu(v);
						openContextMenu(v);
						unregisterForContextMenu(v);
					}
				});

				break;

			case TYPE_ADD:
				// Adds an empty option, redraws the list, and opens the editor for the new last
				// item.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						PushVoteItem pushVoteItem  = new PushVoteItem();
						mList.add(pushVoteItem);
						PushVoteAdapter.this.notifyDataSetChanged();
						showLog(mList.size()-1);
					}
				});
				break;
			default:
				break;
			}

			return convertView;
		}

	}

	/**
	 * View holder for option rows, stored as the row's tag so recycled rows skip findViewById.
	 */
	class HoldView{
		TextView editText;
		ImageView imageView;
		ImageView delectImage;
	}

}
