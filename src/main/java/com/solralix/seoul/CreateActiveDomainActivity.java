/*
 * An Android screen that gathers an event's title, description, cover image, place, label and
 * start and end dates, then posts them to a server to create it. One shared click listener opens
 * picker screens with startActivityForResult, and onActivityResult stores what comes back in
 * fields (sLocation, avtiveMid, lableStr and lableIdStr, the two calendars) and shows it in the
 * form. The title bar's action runs createDomain, which checks the fields in a fixed order and
 * only then calls publishDomainInfo. That method sends the request through AQuery and, on status
 * 200, opens the main screen with the new item's id and type before finishing.
 */
package com.solralix.seoul;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleLocation;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class CreateActiveDomainActivity extends StatisticsBaseActivity{

	private AQuery mAquery;
	private LinearLayout createDomainPro;
	private TextView addActiveImg;
	private ImageView activeImg;
	private EditText scheduleTitle,scheduleContent,scheAddress;
	private TextView startTime,endTime,scheduleLable;
	private Calendar startTimeCalendar,endTimeCaledar;
	private ScheduleLocation sLocation;

	private String lableStr,lableIdStr;
	private String avtiveMid;
	private ProgressDialog mProgress;
	/**
	 * A single listener serves every clickable view and picks its action by view id; initView
	 * attaches it, so a view added to the layout needs both a registration there and a case here.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_other:
				
				createDomain();
				break;
			case R.id.create_domain_pro:
			// The empty placeholder, the image itself and the overlay text all open the same crop
			// popup, so tapping the cover after one is set picks it again.
			case R.id.active_img:
			case R.id.add_active_img:
				
				Intent intent=new Intent(CreateActiveDomainActivity.this,PopActivity.class);
				intent.putExtra("pop_type", 4);
				Bundle b=new Bundle();
				b.putInt("clip_picture_mode", 64);
				intent.putExtra("pop_bundle", b);
				// The popup's answer comes back under this request code with the picked image's id
				// in the "clip_picture_mid" extra.
				startActivityForResult(intent, CREATE_DOMAIN_CLIP_PICTURE_REQUEST_CODE);
				break;
			case R.id.schedule_start_time:
				// The calendar is created lazily so the date popup has a value to start from,
				// which is the current moment on first use.
				if (startTimeCalendar==null) {
					
					startTimeCalendar=Calendar.getInstance();

				}
				selectTime(v);

				break;
			case R.id.schedule_end_time:

				if (endTimeCaledar==null) {

					endTimeCaledar=Calendar.getInstance();
					// Only when no end date exists yet does it default to the chosen start, so the
					// picker opens on the start day; once set, the end keeps its own value.
					if (startTimeCalendar!=null) {
						
						endTimeCaledar.setTimeInMillis(startTimeCalendar.getTimeInMillis());
					}

				}

				selectTime(v);
				break;
			case R.id.schedule_address:
			case R.id.select_address:
				Intent intents=new Intent(CreateActiveDomainActivity.this,LocationActivity.class);

				// A place chosen earlier is passed back to the picker so it can reopen on it; the
				// first time, no extras are sent.
				if (sLocation!=null) {

					intents.putExtra("location_request_type", CREATE_DOMAIN_LOCATION_REQUEST_CODE);
					intents.putExtra(SCHEDULE_LOCATION, sLocation);
				}
				startActivityForResult(intents, CREATE_DOMAIN_LOCATION_REQUEST_CODE);
				break;
			case R.id.schedule_field:
				// The label screen returns the label text in "domain_label" and its ids in
				// "domain_label_ids".
				Intent lableIntent=new Intent(CreateActiveDomainActivity.this,EdittextDoaminActivity.class);
				lableIntent.putExtra("lable_title", "所属领域");
				lableIntent.putExtra(EdittextDoaminActivity.EDIT_TYPE, EdittextDoaminActivity.EDIT_LABEL);

				startActivityForResult(lableIntent, CREATE_DOMAIN_LABLE);
				break;
			default:
				break;
			}

		}
	};
	/**
	 * These codes must stay distinct from 3001 and 3002, which selectTime uses, because
	 * onActivityResult tells results apart by request code alone.
	 */
	public static final String SCHEDULE_LOCATION="schedule_location";
	public static final int CREATE_DOMAIN_LOCATION_REQUEST_CODE=1001;
	public static final int CREATE_DOMAIN_CLIP_PICTURE_REQUEST_CODE=1002;
	public static final int CREATE_DOMAIN_LABLE=1003;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_active_domain_activity);
		mAquery =new AQuery(this);
		mAquery.id(R.id.title_title).text("创建活动");
		mAquery.id(R.id.title_other).text("创建");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Must run after setContentView, since every lookup below reads views from the inflated
	 * layout.
	 */
	public void initView(){
		mProgress =new ProgressDialog(this);
		addActiveImg=mAquery.id(R.id.add_active_img).getTextView();
		createDomainPro=(LinearLayout) mAquery.id(R.id.create_domain_pro).getView();
		scheduleTitle=mAquery.id(R.id.schedule_title).getEditText();
		scheduleContent=mAquery.id(R.id.schedule_content).getEditText();
		startTime=mAquery.id(R.id.schedule_start_time).getTextView();
		endTime=mAquery.id(R.id.schedule_end_time).getTextView();
		scheAddress=mAquery.id(R.id.schedule_address).getEditText();
		// The address field starts unfocusable so a tap fires the click listener and opens the
		// place picker instead of the keyboard; setEditEnable reverses this once a place is
		// chosen.
		scheAddress.setFocusable(false);
		scheduleLable=mAquery.id(R.id.schedule_field).getTextView();

		activeImg=mAquery.id(R.id.active_img).getImageView();
		addActiveImg.setAlpha(0.7f);
		int width=SolralixSeoulApplication.screenWidth;
		// The height is width times 9/16, dividing first in integers: a width of 1080 gives
		// 1080/16 = 67, times 9 = 603, not 607.
		int height=SolralixSeoulApplication.screenWidth/16*9;
		activeImg.getLayoutParams().width=width;
		activeImg.getLayoutParams().height=height;
		mAquery.id(R.id.title_other).clicked(clickListener);
		startTime.setOnClickListener(clickListener);
		endTime.setOnClickListener(clickListener);
		scheAddress.setOnClickListener(clickListener);
		createDomainPro.setOnClickListener(clickListener);
		scheduleLable.setOnClickListener(clickListener);
		addActiveImg.setOnClickListener(clickListener);
		mAquery.id(R.id.select_address).clicked(clickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not read; each branch acts only when data is non-null and the expected
		// extra is present.
		if (requestCode==CREATE_DOMAIN_LOCATION_REQUEST_CODE) {
			if (data!=null) {
				
				// sLocation is replaced by whatever came back, even null, which makes the address
				// check in createDomain fail until a place is picked again.
				sLocation=(ScheduleLocation) data.getSerializableExtra(SCHEDULE_LOCATION);

				if (sLocation!=null&&!Utils.IsEmptyOrNullString(sLocation.getScheduleTitle())) {

					scheAddress.setText(sLocation.getScheduleTitle());

					// After a place is chosen the field becomes editable text, with the cursor at
					// the end so the user can refine the address.
					setEditEnable();
					scheAddress.setSelection(sLocation.getScheduleTitle().length());
				}
			}

		}else if (requestCode==CREATE_DOMAIN_CLIP_PICTURE_REQUEST_CODE) {
			if (data!=null) {
				avtiveMid=data.getStringExtra("clip_picture_mid");
				if (!Utils.IsEmptyOrNullString(avtiveMid)) {
					
					// The image URL asks for a width equal to the screen width, matching the view
					// sized in initView.
					String url=BitmapUtil.getPicUrl(avtiveMid, SolralixSeoulApplication.screenWidth, "jpg");
					Picasso.with(SolralixSeoulApplication.app).load(url).into(activeImg,
							new Callback() {
								
								@Override
								public void onSuccess() {
									
									// On a successful load the placeholder is hidden and the
									// translucent overlay shown; on error nothing changes, but
									// avtiveMid is already set, so validation still passes.
									createDomainPro.setVisibility(View.GONE);
									addActiveImg.setVisibility(View.VISIBLE);
								}
								
								@Override
								public void onError() {
									
								}
							});
				}
				
			}
			
		}else if (requestCode==CREATE_DOMAIN_LABLE) {
			if (data!=null) {
				lableStr=data.getStringExtra("domain_label");
				// The ids are what publishDomainInfo checks before sending a label; the text alone
				// is only shown.
				lableIdStr=data.getStringExtra("domain_label_ids");
				if (!Utils.IsEmptyOrNullString(lableStr)) {
					
					scheduleLable.setText(lableStr);
				}
			}
			
		}else if (requestCode==3001) {
			// start time picked in the date pop
			if (data!=null&&data.getSerializableExtra("data_time_result_time")!=null) {

				// The whole calendar is replaced by the popup's value, and only its date is
				// displayed.
				startTimeCalendar=(Calendar) data.getSerializableExtra("data_time_result_time");
				startTime.setText(Utils.getFormatTimeString(startTimeCalendar.getTimeInMillis(),"yyyy - MM - dd"));
			}

		}else if (requestCode==3002) {
			// end time picked in the date pop
			if (data!=null&&data.getSerializableExtra("data_time_result_time")!=null) {

				endTimeCaledar=(Calendar) data.getSerializableExtra("data_time_result_time");
				endTime.setText(Utils.getFormatTimeString(endTimeCaledar.getTimeInMillis(),"yyyy - MM - dd"));
			}
		}
	}
	
	public void createDomain(){
		// Checks run in order and the first failure shows a toast and stops; the title's emptiness
		// and length checks use the untrimmed text, the other fields' checks trim.
		if (Utils.IsEmptyOrNullString(scheduleTitle.getText().toString())) {

			Toast.makeText(SolralixSeoulApplication.app, "输入标题", Toast.LENGTH_SHORT).show();
			
		}else if (scheduleTitle.getText().toString().length()>50) {

			Toast.makeText(SolralixSeoulApplication.app, "标题太长了", Toast.LENGTH_SHORT).show();
			
		}else if (Utils.IsEmptyOrNullString(scheduleContent.getText().toString().trim())) {

			Toast.makeText(SolralixSeoulApplication.app, "输入活动简介", Toast.LENGTH_SHORT).show();
			
			
		}else if (sLocation==null||Utils.IsEmptyOrNullString(scheAddress.getText().toString().trim())) {

			Toast.makeText(SolralixSeoulApplication.app, "填入地址", Toast.LENGTH_SHORT).show();
			
		}else if (startTimeCalendar==null||endTimeCaledar==null) {

			Toast.makeText(SolralixSeoulApplication.app, "添入时间", Toast.LENGTH_SHORT).show();
			
			
		}else {
			Calendar calendar=Calendar.getInstance();
			// Only days are compared, so a start of today passes whatever its time of day.
			if (day(startTimeCalendar)<day(calendar)) {

				Toast.makeText(SolralixSeoulApplication.app, "开始时间要晚于当前时间", Toast.LENGTH_SHORT).show();
				
			}else if (endTimeCaledar!=null&&day(startTimeCalendar)>day(endTimeCaledar)) {

				Toast.makeText(SolralixSeoulApplication.app, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
				
			}else if (Utils.IsEmptyOrNullString(avtiveMid)) {

				Toast.makeText(SolralixSeoulApplication.app, "设置一个主题图片吧", Toast.LENGTH_SHORT).show();
				
			}else {
				publishDomainInfo();

			}
		}
	}
	
	/** The calendar's day as a number that grows with the date, across years too. */
	private static int day(Calendar calendar) {
		// DAY_OF_YEAR never exceeds 366, so the year term dominates: year 10 day 365 gives 10365,
		// below year 11 day 1 at 11001.
		return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
	}

	public void publishDomainInfo(){
		// Network and login are checked before the progress dialog appears, so either failure
		// leaves the form as it is.
		if(!NetUtil.getInstance(this).checkNetwork()){
			Toast.makeText(SolralixSeoulApplication.app,
					 SolralixSeoulApplication.resources.getString(R.string.no_net),
					 Toast.LENGTH_SHORT).show();
		}else {

			if (SolralixSeoulApplication.userInfo.isLogin==0) {

				Toast.makeText(SolralixSeoulApplication.app, "亲 还没登录", Toast.LENGTH_SHORT).show();
			}else {
				
				mProgress.setMessage("正在创建...");
				mProgress.show();
				String scheduleUrl ="https://api.app.example/m0/homeland/v/add-schedule-homeland.json?";
				HashMap<String, String> params=new HashMap<String, String>();

				params.put("uid", SolralixSeoulApplication.userInfo.getUid());
				params.put("token", SolralixSeoulApplication.userInfo.getToken());
				params.put("planetType", String.valueOf(11));

				// Validation has already made title and description non-empty, so these guards
				// only matter if this method is called directly.
				if (!Utils.IsEmptyOrNullString(scheduleContent.getText().toString())) {
					
					params.put("descrp", scheduleContent.getText().toString().trim());
				}

				if (!Utils.IsEmptyOrNullString(scheduleTitle.getText().toString())) {
					
					params.put("name", scheduleTitle.getText().toString().trim());
				}
				
				// The label is sent only when ids came back; label text without ids is left out of
				// the request.
				if (!Utils.IsEmptyOrNullString(lableIdStr)) {
					
					params.put("tagname", lableStr);
					params.put("tagid", lableIdStr);
					
				}

				if (sLocation!=null&&!Utils.IsEmptyOrNullString(scheAddress.getText().toString().trim())) {

					params.put("address", scheAddress.getText().toString().trim());
					// When the picked place has no city, its province is sent as "city" instead.
					params.put("city", Utils.IsEmptyOrNullString(sLocation.getScheduleCity())?sLocation.getScheduleProvince():sLocation.getScheduleCity());
					params.put("longitude", String.valueOf(sLocation.getLongitude()));
					params.put("latitude", String.valueOf(sLocation.getLatitude()));
				}

				if(!Utils.IsEmptyOrNullString(avtiveMid)){

					params.put("cover", avtiveMid);
				}

				// Both calendars are non-null here because createDomain refuses to publish without
				// them.
				params.put("startTime", Utils.getCalendarString(startTimeCalendar, "yyyy-MM-dd"));
				params.put("endTime", Utils.getCalendarString(endTimeCaledar, "yyyy-MM-dd"));

				scheduleUrl=HttpUtil.buildURL(new HashMap<String, String>(), scheduleUrl);

				// The parameter map goes to AQuery with the request, and the last argument's
				// overridden parse hands the response JSON to parseBaseConstructure.
				mAquery.ajax(scheduleUrl, params, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){

					@Override
					public void callback(String url,
							BaseJsonRequest object, AjaxStatus status) {
						super.callback(url, object, status);

						// The dialog is dismissed first, so it closes on success and failure
						// alike.
						if(mProgress!=null&&mProgress.isShowing()){

							mProgress.dismiss();
						}

						// Success needs a parsed object with status 200; otherwise the toast shows
						// the object's status or, if nothing was parsed, the AjaxStatus code.
						if (object!=null&&object.getStatus()==200) {
							
							Toast.makeText(SolralixSeoulApplication.app, "创建成功", Toast.LENGTH_SHORT).show();
							if (object.getAvailableJsonObject()!=null) {
								
								JSONObject homelandObject=object.getAvailableJsonObject().optJSONObject("homeland");
								if (homelandObject!=null) {
									
									DomainInfo domainInfo=new DomainInfo();
									domainInfo.fillThis(homelandObject);
									
									// optInt yields 0 when a key is missing, so the main screen
									// would receive id 0 or type 0.
									int homeLandId=homelandObject.optInt("id");
									int planetType=homelandObject.optInt("planetType");
									
									Intent intent=new Intent();
									intent.setClass(CreateActiveDomainActivity.this, ExpandMainActivity.class);
									intent.putExtra("action_value", 100);
									Bundle bundle=new Bundle();
									bundle.putInt("create_domain_planet_type", planetType);
									bundle.putInt("create_domain_homeland_id", homeLandId);
									intent.putExtra("main_bundle", bundle);
									// The main screen opens the new planet (action 100); opening
									// it here as well showed it twice.
									startActivity(intent);
								}
								
							}
							
							// Any 200 response closes the screen, even when no "homeland" object
							// came back and nothing was opened.
							CreateActiveDomainActivity.this.finish();

						}else {

							Toast.makeText(SolralixSeoulApplication.app,
									"创建失败" + (object!=null?object.getStatus():status.getCode()), 
									Toast.LENGTH_SHORT).show();
						}

					}
				}, new BaseJsonRequest(){


					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				});

			}

		}
	}

	/**
	 * Removing the click listener stops taps from reopening the place picker; the select_address
	 * button still opens it.
	 */
	public void setEditEnable() {

		scheAddress.setOnClickListener(null);
		scheAddress.setFocusableInTouchMode(true);
		scheAddress.setFocusable(true);
		scheAddress.requestFocus(View.FOCUS_RIGHT);
	}

	/**
	 * Both date fields share one popup, and the clicked view's id picks the request code and which
	 * calendar seeds it: 3001 for the start and 3002 for the end.
	 */
	public void selectTime(View v){
		Intent intent =new Intent(CreateActiveDomainActivity.this,PopActivity.class);
		intent.putExtra("pop_type", 5);
		Bundle bundle =new Bundle();
		bundle.putInt("data_time_type", 1);
		int requestCode = 0;

		switch (v.getId()) {
		case R.id.schedule_start_time:
			requestCode =3001;
			bundle.putSerializable("data_time_calendar", startTimeCalendar);
			break;
			
		case R.id.schedule_end_time:
			requestCode =3002;
			bundle.putSerializable("data_time_calendar", endTimeCaledar);
			break;

		// Any other id leaves the request code at 0, which onActivityResult does not handle; the
		// listener only calls this for the two date fields.
		default:
			break;
		}
		
		intent.putExtra("pop_bundle", bundle);
		startActivityForResult(intent, requestCode);

	}

}
