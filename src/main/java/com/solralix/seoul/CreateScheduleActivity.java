/*
 * Runs a screen that creates a new schedule entry or edits an existing one inside a domain, then
 * posts it to the server and hands the result back to the caller. The form gathers a title, a
 * description, start and end times, a location, guest cards and uploaded attachments. Each child
 * screen is opened with startActivityForResult, and every result comes back through
 * onActivityResult, keyed by request code. The guest list and the attachment list each keep a
 * marker entry that the notify methods maintain and that publicSchedule strips before sending. A
 * guest card can also come from a photo: capture or pick, crop, upload for recognition, parse the
 * returned vCard, then edit it in MailAddActivity, which returns through the guest request code.
 */
package com.solralix.seoul;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.adapter.ScheduleGridAdapter;
import com.solralix.commontools.dLog;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.MailCard;
import com.solralix.entity.ScheduleAttachment;
import com.solralix.entity.ScheduleInfo;
import com.solralix.entity.ScheduleLocation;
import com.solralix.entity.UploadFile;
import com.solralix.request.BaseJsonRequest;
import com.solralix.upload.UploadCallable;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.CameraUtil;
import com.solralix.utils.DateTimePickDialogUtil;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.FileUploadListener;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.utils.vcard.VCardEntry;
import com.solralix.utils.vcard.VCardInterpreter;
import com.solralix.utils.vcard.VCardParser;
import com.solralix.utils.vcard.VCardParser_V21;
import com.solralix.utils.vcard.VCardProperty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class CreateScheduleActivity extends StatisticsBaseActivity {
	
	/**
	 * Value of the SCHEDULE_TYPE extra that switches onCreate and initView into edit mode;
	 * CREATE_SCHEDULE is the default when the extra is absent.
	 */
	public static final int MODIFY_SCHEDULE = 1;
	
	public static final int CREATE_SCHEDULE = 2;
	
	public static final String SCHEDULE_TYPE = "schedule_type";
	
	public static final String SCHEDULE_INFO = "schedle_create_scheduleinfo";
	
	public static final String DOMAIN_INFO = "schedle_create_domain";
	
	/**
	 * Doubles as the value of the "location_request_type" extra, which is sent only when a
	 * location already exists.
	 */
	public static final int LOCATION_REQUEST_CODE = 1001;
	
	public static final int GUEST_REQUEST_CODE = 1002;
	
	public static final int ATTACHMENT_REQUEST_CODE = 1003;
	
	public static final String SCHEDULE_LOCATION = "schedule_location";
	
	/**
	 * Result code set by finishPage when a created or modified ScheduleInfo is returned to the
	 * caller.
	 */
	public static final int SCHEDULE_LIST_RESULT_CODE = 2001;
	
	private AQuery mAquery;
	
	private EditText scheduleTitle;
	
	private EditText scheduleContent;
	
	private TextView startTime;
	
	private TextView endTime;
	
	private EditText scheAddress;
	
	/**
	 * Each holder wraps the grid found inside one of the two included sections, together with that
	 * grid's layout params.
	 */
	private addScheduleView guestAddView, attechmentAddView;  
	
	private ScheduleGridAdapter guestAdapter, attechmentAdapter;
	
	/**
	 * Both stay null until a time is chosen, preset or loaded, and createSchedule refuses to post
	 * while either is null.
	 */
	private Calendar startTimeCalendar,endTimeCaledar;
	
	/**
	 * Last picked or loaded location; the address, longitude and latitude are posted only when
	 * this is set.
	 */
	private ScheduleLocation sLocation;
	
	/**
	 * photoUri, timestamp and filename describe the pending camera capture and are saved in
	 * onSaveInstanceState, so the photo can still be found if the activity is recreated while the
	 * camera is open.
	 */
	private Uri photoUri;
	
	private long timestamp;
	
	private String filename;
	
	private String postfix = ".jpg";
	
	/**
	 * Backing lists of the two grid adapters; the adapters read them directly, so each change must
	 * be followed by notifyDataSetChanged or a notify method.
	 */
	private ArrayList<ScheduleAttachment> scheAttachments = new ArrayList<ScheduleAttachment>();
	
	private ArrayList<MailCard> mailCards = new ArrayList<MailCard>();
	

	private int scheduleType;
	
	private ScheduleInfo scheduleInfo;
	
	private DomainInfo domainInfo = new DomainInfo();
	
	private ProgressDialog mProgress;
	
	private AlertDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera capture before anything else, because the request-100 result
		// may arrive in this new instance.
		if (savedInstanceState!=null) {
			photoUri=savedInstanceState.getParcelable("photo_uri");
			filename=savedInstanceState.getString("photo_filename");
			timestamp=savedInstanceState.getLong("photo_timestamp");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_schedule_activity);
		mAquery = new AQuery(this);
		
		mAquery.id(R.id.title_title).text("创建日程");
		
		ImageView back=(ImageView)mAquery.id(R.id.title_back).getView();
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		if(intent != null){
			// A missing extra falls back to CREATE_SCHEDULE; in edit mode the domain is taken from
			// the passed ScheduleInfo rather than from a separate extra.
			scheduleType = intent.getIntExtra(SCHEDULE_TYPE, CREATE_SCHEDULE);
			if(scheduleType == CREATE_SCHEDULE){
				mAquery.id(R.id.title_title).text("创建日程");
				domainInfo = (DomainInfo) intent.getSerializableExtra(DOMAIN_INFO);
			}else if(scheduleType == MODIFY_SCHEDULE){
				scheduleInfo = (ScheduleInfo) intent.getSerializableExtra(SCHEDULE_INFO);
				domainInfo = scheduleInfo.getScheduleDomain();
				mAquery.id(R.id.title_title).text("修改日程");
			}
		}
		
		if(dLog.DEBUG){
			mAquery.id(R.id.title_title).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		// The right title button gets a different label per mode, but both labels run the same
		// createSchedule path through clickListener.
		if(scheduleType == CREATE_SCHEDULE){
			mAquery.id(R.id.title_other).text("发射").clicked(clickListener);
		}else{
			mAquery.id(R.id.title_other).text("保存").clicked(clickListener);
		}
		initView();
	}
	
	
	/**
	 * Finds the form views, attaches a grid adapter to each list and decides the initial start
	 * time; the branch it takes depends on scheduleType, so onCreate must set that field first.
	 */
	public void initView(){
		// One dialog is reused for card recognition, publishing and uploads, and the message is
		// changed before each show.
		mProgress=new ProgressDialog(CreateScheduleActivity.this);
		mProgress.setMessage("名片识别中...");
		
		scheduleTitle = (EditText) mAquery.id(R.id.schedule_title).getEditText();
		scheduleContent = (EditText) mAquery.id(R.id.schedule_content).getEditText();
		startTime = (TextView) mAquery.id(R.id.schedule_start_time).getTextView();
		endTime = (TextView) mAquery.id(R.id.schedule_end_time).getTextView();
		scheAddress = (EditText) mAquery.id(R.id.schedule_address).getEditText();
		
		guestAddView = new addScheduleView();
		attechmentAddView = new addScheduleView();
		
		View guestView = mAquery.id(R.id.add_guest).getView();
		View attechmentView = mAquery.id(R.id.add_attachment).getView();
		
		guestAddView.initView(guestView);
		attechmentAddView.initView(attechmentView);
		
		// The extra argument 1 sets up the guest adapter differently from the attachment adapter;
		// both share itemClickListener.
		guestAdapter = new ScheduleGridAdapter(mailCards, this,1);
		attechmentAdapter = new ScheduleGridAdapter(scheAttachments, this);
		guestAdapter.setClickListener(itemClickListener);
		attechmentAdapter.setClickListener(itemClickListener);
		guestAddView.scheduleGridView.setAdapter(guestAdapter);
		attechmentAddView.scheduleGridView.setAdapter(attechmentAdapter);
		
		startTime.setOnClickListener(clickListener);
		endTime.setOnClickListener(clickListener);
		scheAddress.setOnClickListener(clickListener);
		mAquery.id(R.id.change_location).clicked(clickListener);
		
		if(scheduleType == MODIFY_SCHEDULE){
			initModifyInfo();
		}else{
			// In create mode the start time is reused from the shared onlyCalendar when its active
			// id matches this domain; publicSchedule sets that id after each post.
			if(DateTimePickDialogUtil.onlyCalendar != null && domainInfo.getId() == DateTimePickDialogUtil.onlyCalendar.getActiveId()){
				startTimeCalendar = DateTimePickDialogUtil.onlyCalendar.getActiveCalendar();
			}else{
				// Otherwise the domain start time is used only if it is not already past; when it
				// is, startTimeCalendar stays null until the user picks a time.
				if(domainInfo.getStartTime() >= System.currentTimeMillis()){
					startTimeCalendar = Calendar.getInstance();
					startTimeCalendar.setTimeInMillis(domainInfo.getStartTime());
				}
			}
			// Non-focusable, so a tap reaches clickListener and opens LocationActivity;
			// setEditEnable undoes this once a location is chosen.
			scheAddress.setFocusable(false);
			initSpecialEntity();
		}
	}
	
	/**
	 * 添加特殊数据
	 */
	public void initSpecialEntity(){
		ScheduleAttachment specialAttechment = new ScheduleAttachment();
		specialAttechment.setScheduleType(1010);
		scheAttachments.add(specialAttechment);
		attechmentAdapter.notifyDataSetChanged();
		
		MailCard specialCard = new MailCard();
		specialCard.setScheduleType(1011);
		mailCards.add(specialCard);
		guestAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 修改界面数据初始化
	 */
	public void initModifyInfo(){
		if(scheduleInfo != null){
			if(!Utils.IsEmptyOrNullString(scheduleInfo.getScheduleTitle())){
				scheduleTitle.setText(scheduleInfo.getScheduleTitle());
			}
			if(!Utils.IsEmptyOrNullString(scheduleInfo.getScheduleDesc())){
				scheduleContent.setText(scheduleInfo.getScheduleDesc());
			}
			// A stored time of zero or less is treated as unset, which leaves the matching
			// calendar null and the field blank.
			if(scheduleInfo.getScheduleSData() > 0){
				if(startTimeCalendar == null){
					startTimeCalendar = Calendar.getInstance();
				}
				startTimeCalendar.setTimeInMillis(scheduleInfo.getScheduleSData());
				startTime.setText(Utils.getFormatTimeString(scheduleInfo.getScheduleSData(), "MM - dd HH:mm"));
			}
			if(scheduleInfo.getScheduleEData() > 0){
				if(endTimeCaledar == null){
					endTimeCaledar =  Calendar.getInstance();
				}
				endTimeCaledar.setTimeInMillis(scheduleInfo.getScheduleEData());
				endTime.setText(Utils.getFormatTimeString(scheduleInfo.getScheduleEData(), "MM - dd HH:mm"));
			}
			
			if(!Utils.IsEmptyOrNullString(scheduleInfo.getScheduleAddress())){
				scheAddress.setText(scheduleInfo.getScheduleAddress());
				scheAddress.setSelection(scheduleInfo.getScheduleAddress().length());
				// Rebuilds sLocation from the stored address and coordinates so that the address
				// is re-posted, and so LocationActivity opens on it, even if the user never
				// changes the location.
				if(sLocation == null)
					sLocation = new ScheduleLocation();
				sLocation.setScheduleTitle(scheduleInfo.getScheduleAddress());
				sLocation.setLatitude(scheduleInfo.getLatitude());
				sLocation.setLongitude(scheduleInfo.getLongitude());
			}
			if(scheduleInfo.getGuestUsers().size() > 0){
				mailCards.addAll(scheduleInfo.getGuestUsers());
			}
			// Example: 4 stored guests plus the marker gives 5 entries; 11 stored guests get no
			// marker.
			if(mailCards.size() <= 10){
				MailCard specialMailCard = new MailCard();
				specialMailCard.setScheduleType(1011);
				mailCards.add(specialMailCard);
			}
			if(guestAdapter != null){
				notifyGuestList();
			}
			if(scheduleInfo.getScheduleAffix().size() > 0){
				scheAttachments.addAll(scheduleInfo.getScheduleAffix());
			}
			if(scheAttachments.size() <= 3){
				ScheduleAttachment specialAttechment = new ScheduleAttachment();
				specialAttechment.setScheduleType(1010);
				scheAttachments.add(specialAttechment);
			}
			if(attechmentAdapter != null){
				notifyAttachementList();
			}
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.schedule_address:
			case R.id.change_location:
				// Passes the current location only when one exists, so LocationActivity receives
				// no location extras on the first pick.
				Intent intent = new Intent(CreateScheduleActivity.this, LocationActivity.class);
				if(sLocation != null){
					intent.putExtra("location_request_type", LOCATION_REQUEST_CODE);
					intent.putExtra(SCHEDULE_LOCATION, sLocation);
				}
				startActivityForResult(intent,LOCATION_REQUEST_CODE);
				break;
			case R.id.title_other:
				createSchedule();
				break;
			case R.id.schedule_start_time:
				if (startTimeCalendar == null) {
					startTimeCalendar = Calendar.getInstance();
				}
				selectTime(v);
				break;
			case R.id.schedule_end_time:
				// An end calendar created here starts as a copy of the start time, so a start of
				// 10:00 opens the end picker at 10:00 as well.
				if (endTimeCaledar == null) {
					endTimeCaledar = Calendar.getInstance();
					if(startTimeCalendar != null){
						endTimeCaledar.setTimeInMillis(startTimeCalendar.getTimeInMillis());
					} 
				}
				selectTime(v);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 参加人员和附件列表的点击事件
	 */
	private ScheduleGridAdapter.clickItemListener itemClickListener = new ScheduleGridAdapter.clickItemListener() {
		
		@Override
		public void clickMailCard(int position) {
			// Offers two ways to add a guest: search existing cards, or scan a card photo through
			// the context menu built for scheduleTitle.
			dialog = DialogUtils.buildFillProfileDialog(CreateScheduleActivity.this, false, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CreateScheduleActivity.this, MailSearchActivity.class);
					intent.putExtra("homeland_id", String.valueOf(domainInfo.getId()));
					startActivityForResult(intent, GUEST_REQUEST_CODE);
					if(dialog.isShowing()){
						dialog.dismiss();
					}
				}
			}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Blocks a second scan while a recognition upload is still pending;
					// uploadCallback clears the flag.
					if(isUploading){
						Toast.makeText(SolralixSeoulApplication.app, "正在识别名片...", Toast.LENGTH_SHORT).show();
					}else{
						// Registering, opening and unregistering straight away shows the menu from
						// a click without leaving a long-press menu on the title field.
						registerForContextMenu(scheduleTitle);
						openContextMenu(scheduleTitle);
						unregisterForContextMenu(scheduleTitle);
						if(dialog.isShowing()){
							dialog.dismiss();
						}
					}
					
				}
			});
		}
		
		@Override
		public void clickAttechment(int position, View clickView) {
			
			// Same trick on scheduleContent, whose context menu holds only the file-picker item.
			registerForContextMenu(scheduleContent);
			openContextMenu(scheduleContent);
			unregisterForContextMenu(scheduleContent);
			
		}
		
		@Override
		public void deleteItem(int scheduleType, int position) {
			if(scheduleType == 0){
				//附件
				if(scheAttachments.size() > 0){
					scheAttachments.remove(position);
					notifyAttachementList();
				}
				
			}else if(scheduleType == 1){
				//参加
				if(mailCards.size() > 0){
					mailCards.remove(position);
					notifyGuestList();
				}
			}
			
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", photoUri);
		outState.putString("photo_filename", filename);
		outState.putLong("photo_timestamp", timestamp);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Menu item ids 2 and 3 start a camera capture or a gallery pick for card recognition, and
		// id 1 starts a file pick for attachments; onContextItemSelected dispatches on these ids.
		switch (v.getId()) {
		case R.id.schedule_title:
			menu.add(0, 2, 0, "拍照");
			menu.add(0, 3, 0, "从相册中选择");
			
			break;
		case R.id.schedule_content:
			menu.add(0, 1, 0, "从文件中选择");
		default:
			break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Request ATTACHMENT_REQUEST_CODE returns the chosen file's URI, and onActivityResult
			// uploads that file.
			Intent checkIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
			checkIntent.setType("*/*");
			checkIntent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(checkIntent, ATTACHMENT_REQUEST_CODE);
			break;
		case 2:	
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Makes sure the media folder exists, then names the output file from the capture
			// time, so the camera writes to a known path rather than returning the picture in the
			// intent.
			File myDir = new File(Utils.getMediaPath(SolralixSeoulApplication.app));
			if(!myDir.exists())
				myDir.mkdir();
			timestamp = System.currentTimeMillis();
			filename = Utils.makeFilenameByTime(timestamp);
			File img = new File(Utils.getMediaPath(SolralixSeoulApplication.app) + File.separator
					+ filename + postfix);
			photoUri = Uri.fromFile(img);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			try {
				// Request 100 comes back to onActivityResult, which reads the picture from
				// photoUri; an exception from starting the camera is dropped and nothing is
				// launched.
				startActivityForResult(intent, 100);
			} catch (Exception e) {
				
			}
			break;
		case 3:
			Intent picIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
			picIntent.setType("image/*");
			picIntent.setAction(Intent.ACTION_GET_CONTENT);
			// Request 200 returns an image URI, which is resolved to a path and sent to cropping.
			startActivityForResult(picIntent, 200);
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * 创建或者修改日程
	 */
	public void createSchedule(){
		if (Utils.IsEmptyOrNullString(scheduleTitle.getText().toString())) {
			Toast.makeText(SolralixSeoulApplication.app, "输入标题", Toast.LENGTH_SHORT).show();
		}else if(startTimeCalendar == null || endTimeCaledar == null){
			Toast.makeText(SolralixSeoulApplication.app, "添入时间", Toast.LENGTH_SHORT).show();
		}else if(startTimeCalendar.getTimeInMillis() >= endTimeCaledar.getTimeInMillis()){
			Toast.makeText(SolralixSeoulApplication.app, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
		}else if(startTimeCalendar.getTimeInMillis() < domainInfo.getStartTime()){
			Toast.makeText(SolralixSeoulApplication.app, "开始时间不能早于活动开始时间", Toast.LENGTH_SHORT).show();
		}else if(endTimeCaledar.getTimeInMillis() > domainInfo.getEndTime()){
			Toast.makeText(SolralixSeoulApplication.app, "结束时间不能晚于活动结束时间", Toast.LENGTH_SHORT).show();
		}else if(endTimeCaledar.getTimeInMillis() < System.currentTimeMillis()){
			Toast.makeText(SolralixSeoulApplication.app, "结束时间要晚于当前时间", Toast.LENGTH_SHORT).show();
		}
		else {
			publicSchedule();
		}
	}
	
	/**
	 * 发射新日程或保存修改
	 */
	private void publicSchedule(){
		// Returns early with no progress dialog when there is no network or no logged-in user.
		if(!NetUtil.getInstance(this).checkNetwork()){
			Toast.makeText(SolralixSeoulApplication.app,
					SolralixSeoulApplication.resources.getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if(SolralixSeoulApplication.userInfo.isLogin == 0){
			Toast.makeText(SolralixSeoulApplication.app, "亲 还没登录", Toast.LENGTH_SHORT).show();
			return;
		}
		
		mProgress.setMessage("正在发射...");
		mProgress.show();
		// Removes the trailing marker from each list so it is not posted; on failure the
		// callback's notify calls put it back.
		if(mailCards.size() > 0 && mailCards.get(mailCards.size() - 1).getScheduleType() == 1011)
			mailCards.remove(mailCards.size() - 1);
		if(scheAttachments.size() > 0 && scheAttachments.get(scheAttachments.size() - 1).getScheduleType() == 1010)
			scheAttachments.remove(scheAttachments.size() - 1);
		String scheduleUrl = "https://api.app-server.example/m11/schedule/v/add-or-update.json";
		HashMap<String, String> params = new HashMap<String, String>();
		// Sending the schedule id turns the same endpoint into an update; without it the server
		// receives a new schedule.
		if(scheduleType == MODIFY_SCHEDULE && scheduleInfo != null){
			params.put("id", String.valueOf(scheduleInfo.getId()));
		}
		params.put("homelandId", String.valueOf(domainInfo.getId()));
		params.put("title", scheduleTitle.getText().toString().trim());
		params.put("descrp", scheduleContent.getText().toString());
		// Both times go out in yyyy-MM-dd HH:mm:ss format, taken from the calendars rather than
		// from the displayed text.
		params.put("startTime", Utils.getCalendarString(startTimeCalendar, "yyyy-MM-dd HH:mm:ss"));
		params.put("endTime", Utils.getCalendarString(endTimeCaledar, "yyyy-MM-dd HH:mm:ss"));
		// Records this end time and domain id in the shared onlyCalendar, so the next create
		// screen for the same domain starts from where this schedule ends.
		DateTimePickDialogUtil.onlyCalendar.setActiveCalendar(endTimeCaledar);
		DateTimePickDialogUtil.onlyCalendar.setActiveId(domainInfo.getId());
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		if(mailCards.size() > 0){
			// Joins guest card ids with commas and no trailing comma, e.g. ids 5 and 9 give "5,9".
			StringBuilder mailCardStr = new StringBuilder();
			for (int i = 0; i < mailCards.size(); i++) {
				mailCardStr.append(String.valueOf(mailCards.get(i).getId()));
				if(i != mailCards.size() - 1)
					mailCardStr.append(",");
			}
			params.put("cardIds", mailCardStr.toString());
		}
		if(scheAttachments.size() > 0){
			StringBuilder attachementIdStr = new StringBuilder();
			StringBuilder attachementNameStr = new StringBuilder();
			// Builds two parallel comma lists, names and upload mids, in the same order, so the
			// nth name belongs to the nth mid.
			for (int i = 0; i < scheAttachments.size(); i++) {
				attachementNameStr.append(scheAttachments.get(i).getAttachmentName());
				attachementIdStr.append(scheAttachments.get(i).getAttachmentMid());
				if(i != scheAttachments.size() - 1){
					attachementNameStr.append(",");
					attachementIdStr.append(",");
				}
			}
			params.put("attachment", attachementIdStr.toString());
			params.put("attachmentName", attachementNameStr.toString());
		}
		// Location fields are sent only when the address field has text and a location object
		// exists; the posted address is the field's trimmed text, not the location title.
		if(!Utils.IsEmptyOrNullString(scheAddress.getText().toString().trim()) && sLocation != null){
			if(!Utils.IsEmptyOrNullString(sLocation.getScheduleTitle())){
				params.put("address", scheAddress.getText().toString().trim());
			}
			if(!Utils.IsEmptyOrNullString(String.valueOf(sLocation.getLongitude()))){
				params.put("longitude", String.valueOf(sLocation.getLongitude()));
			}
			if(!Utils.IsEmptyOrNullString(String.valueOf(sLocation.getLatitude()))){
				params.put("latitude", String.valueOf(sLocation.getLatitude()));
			}
		}
		params.put("types", "0");
		// The endpoint passes through HttpUtil.buildURL with an empty map, so nothing extra is
		// added from this side.
		scheduleUrl = HttpUtil.buildURL(new HashMap<String, String>(), scheduleUrl);

		mAquery.ajax(scheduleUrl, params,BaseJsonRequest.class,new AjaxCallback<BaseJsonRequest>(){
			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				dismissProgress();
				// Success needs a parsed object with status 200; then the returned schedule goes
				// back to the caller, or the screen simply finishes when there is no usable
				// payload.
				if (object != null && object.getStatus() == 200) {
					Toast.makeText(SolralixSeoulApplication.app, "发射成功", Toast.LENGTH_SHORT).show();
					
					JSONObject scheduleObject = object.getAvailableJsonObject();
					if (scheduleObject != null) {
						ScheduleInfo scheduleInfo = fillSchedule(scheduleObject);
						// The rebuilt schedule gets this screen's domainInfo in place of the one
						// parsed by fillSchedule.
						scheduleInfo.setScheduleDomain(domainInfo);
						if(scheduleInfo != null){
							finishPage(scheduleInfo);
						}else{
							finish();
						}
					}else{
						finish();
					}
				}else{
					// Shows the server status when a response was parsed, otherwise the AjaxStatus
					// code.
					Toast.makeText(SolralixSeoulApplication.app, "发射失败"+(object != null ? object.getStatus() : status.getCode()), Toast.LENGTH_SHORT).show();
					notifyGuestList();
					notifyAttachementList();
				}
			}
		}, new BaseJsonRequest() {
			
			@Override
			public void parse(JSONObject json) {
				// Parsing of the response is left to BaseJsonRequest.parseBaseConstructure.
				parseBaseConstructure(json);
			}
		});
	}
	
	/**
	 * Builds a ScheduleInfo from a server JSON object: first a DomainInfo from the optional
	 * "homeland" object, left default when absent, then the schedule's own fields. Returns null
	 * only for null input.
	 */
	public ScheduleInfo fillSchedule(JSONObject scheduleObject){
		ScheduleInfo info = null;
		if(scheduleObject != null){
			DomainInfo domainInfo = new DomainInfo();
			JSONObject domainObject = scheduleObject.optJSONObject("homeland");
			if(domainObject != null){
				domainInfo.fillVoice(domainObject);
			}
			info = new ScheduleInfo();
			info.setScheduleDomain(domainInfo);
			info.fillSchedule(scheduleObject);
		}
		return info;
	}
	
	public void finishPage(ScheduleInfo scheduleInfo){
		Intent intent = new Intent();
		intent.putExtra("schedule_modify_or_create", scheduleInfo);
		setResult(SCHEDULE_LIST_RESULT_CODE,intent);
		finish();
	}
	
	public void dismissProgress() {
		// Skips the dismiss while the activity is finishing, and is safe to call when the dialog
		// is not showing.
		if (!isFinishing() &&mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result except the camera needs a returned intent; the camera result (100) has its
		// own branch and is handled even without data, because the photo is read from photoUri.
		if(data != null && requestCode != 100){
			if(requestCode == LOCATION_REQUEST_CODE){
				// A non-empty location title fills the address field and makes it editable; the
				// taken sLocation is kept even when its title is empty.
				sLocation = (ScheduleLocation) data.getSerializableExtra(SCHEDULE_LOCATION);
				if(sLocation != null && !Utils.IsEmptyOrNullString(sLocation.getScheduleTitle())){
					scheAddress.setText(sLocation.getScheduleTitle());
					setEditEnable();
					scheAddress.setSelection(sLocation.getScheduleTitle().length());
				}
			}else if(requestCode == GUEST_REQUEST_CODE){
				MailCard card = (MailCard) data.getSerializableExtra("mail_card");
				boolean hasSame = false;
				for(MailCard info : mailCards){
					// Duplicates are found by mobile number, and the marker entry is skipped in
					// the comparison.
					if(info.getScheduleType() != 1011 && info.getMobile().equals(card.getMobile())){
						hasSame = true;
						break;
					}
				}
				if(hasSame){
					Toast.makeText(SolralixSeoulApplication.app, "该名片已经存在", Toast.LENGTH_SHORT).show();
					dismissProgress();
					return;
				}
				// Inserting at index 0 keeps the marker as the last entry, which is where
				// publicSchedule looks for it.
				mailCards.add(0, card); 
				notifyGuestList();
				dismissProgress();
			}else if(requestCode == ATTACHMENT_REQUEST_CODE){
				Uri uri = data.getData();
				// The URI is resolved to a file path first, so the existence and file-type checks
				// run on a real file.
				String filePath = CameraUtil.getPath(SolralixSeoulApplication.app, uri);
				final File file = new File(filePath);
				if(!file.exists()){
					Toast.makeText(SolralixSeoulApplication.app,
							"文件不存在"+uri.toString(), 1).show();
				}else if(!Utils.filterUploadFile(filePath)){
					Toast.makeText(SolralixSeoulApplication.app,
							"不支持此文件类型"+uri.toString(), 1).show();
				}else{
					dismissProgress();
					mProgress.setMessage("正在上传...");
					mProgress.show();
					SolralixSeoulApplication.uploadFile(file,new FileUploadListener() {
						String fileName = file.getName();
						// Filled by onPostUploadMid and used in onUploadComplete; if no mid was
						// delivered first, the attachment is stored with a null mid.
						String attechmentMid;
						
						@Override
						public void onPostTaskId(String taskId) {
							dLog.i("upload", "upload taskId:"+taskId);
						}
						
						@Override
						public void onPostUploadMid(String mid) {
							dLog.i("upload", "upload mid:"+mid);
							attechmentMid = mid;
						}
						
						@Override
						public void onUploading(UploadTask uploadTask) {
						}
						
						@Override
						public void onUploadFailed(UploadTask uploadTask,
								FailReason failReason) {
							dismissProgress();
							Toast.makeText(SolralixSeoulApplication.app,
									"上传失败", 1).show();
						}
						
						@Override
						public void onUploadComplete(UploadTask uploadTask) {
							dismissProgress();
							Toast.makeText(SolralixSeoulApplication.app,
									"上传完成", 1).show();
							
							ScheduleAttachment attachment = new ScheduleAttachment();
							attachment.setAttachmentName(fileName);
							attachment.setAttachmentMid(attechmentMid);
							// Added at the front so the marker stays last; notifyAttachementList
							// then drops the marker if the list has reached its cap.
							scheAttachments.add(0, attachment);
							if(attechmentAdapter != null){
								notifyAttachementList();
							}
						}
						
						@Override
						public void onUploadCancelled(UploadTask uploadTask) {
							Toast.makeText(SolralixSeoulApplication.app,
									"取消上传", 1).show();
						}
					});
				}
			}else if (requestCode == 200) {
				if (resultCode == RESULT_OK && data != null) {
					Uri uri = data.getData();

					String path = CameraUtil.getPath(this, uri);

					// A gallery pick goes to the crop screen, whose result comes back as request
					// 400.
					clipPicture(path);

				} else if (resultCode == RESULT_CANCELED) {

					Toast.makeText(SolralixSeoulApplication.app,
							SolralixSeoulApplication.app.getString(R.string.cancel_up_icon),
							0).show();
					dismissProgress();
				} else if (resultCode == 1) {
					Toast.makeText(SolralixSeoulApplication.app,
							SolralixSeoulApplication.app.getString(R.string.cancel_up_icon),
							0).show();
					dismissProgress();
				} else {
					dismissProgress();
				}

			} else if (requestCode == 400) {
				// The crop screen returns the cropped file path in the "path" extra, and that file
				// is what gets uploaded for recognition.
				if (resultCode == RESULT_OK && data != null) {
					String path = data.getStringExtra("path");
					uploadHeadFace(path);
				} else if (resultCode == RESULT_CANCELED) {

					Toast.makeText(SolralixSeoulApplication.app,
							SolralixSeoulApplication.app.getString(R.string.cancel_up_icon),
							0).show();
					dismissProgress();
				} else if (resultCode == 1) {
					Toast.makeText(SolralixSeoulApplication.app,
							SolralixSeoulApplication.app.getString(R.string.cancel_up_icon),
							0).show();
					dismissProgress();
				}
			} else if(requestCode == 3001){
				if (data.getSerializableExtra("data_time_result_time") != null) {
					startTimeCalendar = (Calendar) 
							data.getSerializableExtra("data_time_result_time");
					startTime.setText(Utils.getFormatTimeString(startTimeCalendar.getTimeInMillis(), "yyyy - MM - dd HH:mm"));
				}
			}else if(requestCode == 3002){
				if (data.getSerializableExtra("data_time_result_time") != null) {
					endTimeCaledar = (Calendar) 
							data.getSerializableExtra("data_time_result_time");
					endTime.setText(Utils.getFormatTimeString(endTimeCaledar.getTimeInMillis(), "yyyy - MM - dd HH:mm"));
				}
			}
		}else if(requestCode == 100){
			if(resultCode == RESULT_OK){
				String path = photoUri.getPath();
				ContentResolver resolver = getContentResolver();
				ContentValues cv = new ContentValues();
				cv.put(MediaStore.Images.Media.TITLE, filename);
				cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename+postfix);
				cv.put(MediaStore.Images.ImageColumns.DATA, path);
				// DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, e.g. a timestamp
				// of 12345678 ms gives 12345 s.
				cv.put(MediaStore.Images.ImageColumns.DATE_ADDED, timestamp/1000);
				cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, timestamp);
				// Adds the captured file to the system image index before cropping it.
				resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
				
				if (!TextUtils.isEmpty(path)) {
					clipPicture(path);
				}
			}else if(resultCode == RESULT_CANCELED){
				
				Toast.makeText(SolralixSeoulApplication.app,
						SolralixSeoulApplication.app.getString(R.string.cancel_up_icon),
						Toast.LENGTH_SHORT).show();
				dismissProgress();
			}
			else{
				Toast.makeText(SolralixSeoulApplication.app,
						SolralixSeoulApplication.app.getString(R.string.cancel_up_icon),
						Toast.LENGTH_SHORT).show();
				dismissProgress();
			}
		}
		
	}
	
	/**
	 * 裁剪照片
	 */
	private void clipPicture(String path) {
		Intent intent = new Intent(this,
				ClipPictureActivity.class);
		intent.putExtra("pic_uri", path);
		intent.putExtra("show_toolsbar", false);

		startActivityForResult(intent,
				400);
	}
	
	/**
	 * 上传名片图片进行识别
	 */
	private void uploadHeadFace(String path) {
		if(!path.endsWith("jpg") && !path.endsWith("png") && !path.endsWith("PNG") && !path.endsWith("jpeg") && !path.endsWith("JPEG") &&!path.endsWith("JPG")){
			Toast.makeText(SolralixSeoulApplication.app, "名片识别中...", Toast.LENGTH_SHORT).show();
			Toast.makeText(SolralixSeoulApplication.app, "名片识别中...", Toast.LENGTH_SHORT).show();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile reads only the image dimensions into opts and
		// does not load the pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		path = BitmapUtil.saveBitmap(path);
		UploadFile uploadFile = new UploadFile();
		uploadFile.setPath(path);
		String url = "http://bcr2.intsig.net/BCRService/BCR_VCF2?user=YOUR_BCR_USER&pass=YOUR_BCR_PASSWORD&lang=15&size="+new File(path).length();
		uploadFile.setUploadUrl(url);
		SolralixSeoulApplication.executorService.submit(new UploadCallable(uploadFile, uploadCallback));
		// Set after submission, so the guest dialog refuses a new scan until the callback resets
		// it.
		isUploading = true;
	}
	
	private boolean isUploading = false;
	
	private UploadCallable.UploadCallback uploadCallback = new UploadCallable.UploadCallback() {
		
		@Override
		public void callback(final UploadFile uploadFile,final String vCard) {
			// Switches to the UI thread before touching the dialog, the fields or the lists,
			// because the callable runs on the executor.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissProgress();
					if(uploadFile != null){
						// Status 1 counts as success, and only then is the vCard text parsed; the
						// re-encoded temp file is deleted either way.
						if(uploadFile.getStatus() == 1){
							handleCardData(vCard);
						}else{
							Toast.makeText(SolralixSeoulApplication.app, "状态异常:"+uploadFile.getStatus(), Toast.LENGTH_SHORT).show();
						}
						
						File file = new File(uploadFile.getPath());
						if(file.exists()){
							file.delete();
						}
					}
					isUploading = false;
				}
			});
		}
	};
	 /**
	  * Parses the vCard 2.1 text into one VCardEntry and copies the first phone, organization,
	  * postal address, email and website into a new MailCard. The card then opens in
	  * MailAddActivity under GUEST_REQUEST_CODE, so the edited card returns through the duplicate
	  * check in onActivityResult. Any parse error is printed and nothing opens.
	  */
	 private void handleCardData(String vCard){
		 try {
			 	VCardParser parser = new VCardParser_V21();
			 	MockVCardInterpreter	interpreter = new MockVCardInterpreter();
				parser.addInterpreter(interpreter);
				InputStream inputStream = new ByteArrayInputStream(vCard.getBytes("UTF-8"));
				parser.parse(inputStream);
				VCardEntry cardContent = interpreter.getCardEntry();
				MailCard mc = new MailCard();
				String name = cardContent.getDisplayName();
				mc.setName(name);
				if(cardContent.getPhoneList() != null && cardContent.getPhoneList().size() > 0){
					String mobile = cardContent.getPhoneList().get(0).getNumber();
					mc.setMobile(mobile);
				}
				if(cardContent.getOrganizationList() != null && cardContent.getOrganizationList().size() > 0){
					String company = cardContent.getOrganizationList().get(0).getOrganizationName();
					mc.setCompany(company);
					String job = cardContent.getOrganizationList().get(0).getDepartmentName();
					mc.setJob(job);
				}
				if(cardContent.getPostalList() != null && cardContent.getPostalList().size() > 0){
					VCardEntry.PostalData data = cardContent.getPostalList().get(0);
					// Country, locality and street are joined with no separator.
					String address = data.getCountry() + data.getLocalty() + data.getStreet();
					mc.setAddress(address);
				}
				if(cardContent.getEmailList() != null && cardContent.getEmailList().size() > 0){
					String email = cardContent.getEmailList().get(0).getAddress();
					mc.setEmail(email);
				}
				if(cardContent.getWebsiteList() != null && cardContent.getWebsiteList().size() > 0){
					String webSite = cardContent.getWebsiteList().get(0).getWebsite();
					mc.setWebSite(webSite);
				}
				Intent intent = new Intent(CreateScheduleActivity.this, MailAddActivity.class);
				intent.putExtra("homeland_id", String.valueOf(domainInfo.getId()));
				intent.putExtra("mail_card", mc);
				startActivityForResult(intent,GUEST_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	 
	/**
	 * Collects every property the parser reports into a single VCardEntry; the start and end
	 * events do nothing, so all entries in the stream go into the same object.
	 */
	private class MockVCardInterpreter implements VCardInterpreter{
		VCardEntry	mvCardEntry = new VCardEntry();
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
	
	/**
	 * 通知附件的列表发生变化
	 */
	public void notifyAttachementList(){
		
		if(scheAttachments.size() > 1){
			attechmentAddView.scheduleGridView.setNumColumns(5);
			attechmentAddView.params.topMargin = Utils.dip2px(CreateScheduleActivity.this, 20);
			attechmentAddView.params.bottomMargin = Utils.dip2px(CreateScheduleActivity.this, 20);
		}else{
			attechmentAddView.scheduleGridView.setNumColumns(2);
			attechmentAddView.params.topMargin = Utils.dip2px(CreateScheduleActivity.this, 10);
			attechmentAddView.params.bottomMargin = Utils.dip2px(CreateScheduleActivity.this, 10);
		}
		attechmentAddView.scheduleGridView.setLayoutParams(attechmentAddView.params);
		
		if(scheAttachments.size() < 4){
			boolean isExist = false;
			for(ScheduleAttachment attachment : scheAttachments){
				if(attachment.getScheduleType() == 1010){
					isExist = true;
					break;
				}
			}
			if(!isExist){
				ScheduleAttachment specialAttac = new ScheduleAttachment();
				specialAttac.setScheduleType(1010);
				scheAttachments.add(specialAttac);
			}
		}else{
			for(ScheduleAttachment attachment : scheAttachments){
				if(attachment.getScheduleType() == 1010){
					// Removing inside the for-each is followed at once by break, so the iterator
					// is never advanced after the change.
					scheAttachments.remove(attachment);
					break;
				}
			}
		}
		
		attechmentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 通知参加人员名片列表发生变化
	 */
	public void notifyGuestList(){
		if(mailCards.size() > 1){
			guestAddView.scheduleGridView.setNumColumns(5);
			guestAddView.params.topMargin = Utils.dip2px(CreateScheduleActivity.this, 20);
			guestAddView.params.bottomMargin = Utils.dip2px(CreateScheduleActivity.this, 20);
		}else{
			guestAddView.scheduleGridView.setNumColumns(2);
			guestAddView.params.topMargin = Utils.dip2px(CreateScheduleActivity.this, 10);
			guestAddView.params.bottomMargin = Utils.dip2px(CreateScheduleActivity.this, 10);
		}
		guestAddView.scheduleGridView.setLayoutParams(guestAddView.params);
		
		if(mailCards.size() < 11){
			boolean isExist = false;
			for(MailCard card : mailCards){
				if(card.getScheduleType() == 1011){
					isExist = true;
					break;
				} 
			}
			if(!isExist){
				MailCard card = new MailCard();
				card.setScheduleType(1011);
				mailCards.add(card);
			}
		}else{
			for(MailCard card : mailCards){
				if(card.getScheduleType() == 1011){
					mailCards.remove(card);
					break;
				}
			}
		}
		guestAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Holds a section's grid and its LayoutParams; the notify methods change the margins on this
	 * params object and then reapply it with setLayoutParams.
	 */
	public class addScheduleView{
		public GridView scheduleGridView;
		public LinearLayout.LayoutParams params;
		
		public void initView(View addView){
			// Both included sections use the same inner id, so the lookup is scoped to the given
			// section view.
			scheduleGridView = (GridView) new AQuery(addView).id(R.id.guest_view).getGridView();
			params = (LinearLayout.LayoutParams) scheduleGridView.getLayoutParams();
		}
		
	}
	
	/**
	 * 设置地址EditText可编辑
	 */
	public void setEditEnable(){
		// Removing the click listener stops taps from reopening LocationActivity and lets the user
		// type into the address directly.
		scheAddress.setOnClickListener(null);
		scheAddress.setFocusableInTouchMode(true);
		scheAddress.setFocusable(true);
		scheAddress.requestFocus(View.FOCUS_RIGHT);
	}
	
	/**
	 * Opens PopActivity as the date-time picker, passing the domain for its limits and the current
	 * calendar for the field that was tapped. The request code (3001 start, 3002 end) tells
	 * onActivityResult which calendar to replace.
	 */
	public void selectTime(View view){
		Intent popIntent = new Intent(CreateScheduleActivity.this, PopActivity.class);
		popIntent.putExtra("pop_type", 5);
		Bundle bundle = new Bundle();
		bundle.putInt("data_time_type", 2);
		bundle.putSerializable("data_time_domain", domainInfo);
		int requestCode = 0;
		switch (view.getId()) {
		case R.id.schedule_start_time:
			bundle.putSerializable("data_time_calendar", startTimeCalendar);
			requestCode = 3001;
			break;
		case R.id.schedule_end_time:
			bundle.putSerializable("data_time_calendar", endTimeCaledar);
			requestCode = 3002;
			break;

		default:
			break;
		}
		popIntent.putExtra("pop_bundle", bundle);
		startActivityForResult(popIntent, requestCode);
	}
}
