/*
 * Lets the user pick a start and an end time, shows them, and returns both as Calendar extras to
 * the caller. onCreate reads the selection type and optional epoch-millisecond start and end
 * values from the launching intent. Tapping either row starts PopActivity for a result, and
 * onActivityResult stores the returned calendar and redisplays it. The confirm button runs
 * sureTime, which checks the pair according to the selection type before setResult and finish. The
 * two calendar fields are the state these methods share.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.solralix.utils.Utils;

import java.util.Calendar;

public class CalendarSelectActivity extends StatisticsBaseActivity {
	
	public static final int CALENDAR_SELECT_TYPE_LEAVE = 11;
	
	public static final int CALENDAR_SELECT_TYPE_REGISTER = 12;
	
	public static final String SELECT_CALENDAR_TYPE = "select_calendar_type";
	
	public static final String SELECT_CALENDAR_START_TIME = "select_calendar_start_time";
	
	public static final String SELECT_CALENDAR_END_TIME = "select_calendar_end_time";
	
	public static final String SELECT_RESULT_START_CALENDAR = "select_result_start_calendar";
	
	public static final String SELECT_RESULT_END_CALENDAR = "select_result_end_calendar";
	
	/**
	 * Used when the launching intent carries no type extra.
	 */
	private int selectType = CALENDAR_SELECT_TYPE_REGISTER;
	
	private AQuery aQuery;
	
	private TextView startTimeText;
	
	private TextView endTimeText;
	
	/**
	 * Stays null until set from the intent, from a picker result, or by selectTime; sureTime
	 * refuses to finish while either calendar is null.
	 */
	private Calendar startTimeCalendar;
	
	private Calendar endTimeCalendar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_select_activity);
		aQuery = new AQuery(this);
		Intent intent = getIntent();
		if(intent != null){
			selectType = intent.getIntExtra(SELECT_CALENDAR_TYPE, CALENDAR_SELECT_TYPE_REGISTER);
			long startTimeMill = intent.getLongExtra(SELECT_CALENDAR_START_TIME, 0);
			long endTimeMill = intent.getLongExtra(SELECT_CALENDAR_END_TIME, 0);
			
			// A missing extra reads as 0, so the calendar stays null and that field starts out
			// empty.
			if(startTimeMill > 0){
				startTimeCalendar = Calendar.getInstance();
				startTimeCalendar.setTimeInMillis(startTimeMill);
			}
			
			if(endTimeMill > 0){
				endTimeCalendar = Calendar.getInstance();
				endTimeCalendar.setTimeInMillis(endTimeMill);
			}
		}
		
		aQuery.id(R.id.title_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}).getImageView().setImageResource(R.mipmap.arrow_back);
		aQuery.id(R.id.title_title).text("选择时间");
		// The confirm button shares clickListener, which sends its id to sureTime.
		aQuery.id(R.id.title_other).text("确定").clicked(clickListener);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Needs setContentView and the intent parsing in onCreate to have run first, because it looks
	 * up views and shows the calendars read there.
	 */
	public void initView(){
		startTimeText = aQuery.id(R.id.start_time).getTextView();
		endTimeText = aQuery.id(R.id.end_time).getTextView();
		
		aQuery.id(R.id.start_time_layout).clicked(clickListener);
		aQuery.id(R.id.start_time).clicked(clickListener);
		
		aQuery.id(R.id.end_time).clicked(clickListener);
		aQuery.id(R.id.end_time_layout).clicked(clickListener);
		
		if(startTimeCalendar != null){
			startTimeText.setText(Utils.getCalendarString(startTimeCalendar, "HH:mm"));
		}
		
		if(endTimeCalendar != null){
			endTimeText.setText(Utils.getCalendarString(endTimeCalendar, "HH:mm"));
		}
		
	}
	
	/**
	 * For each row, the layout and its text view both go to selectTime, which tells start from end
	 * by the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_other:
				sureTime();
				break;
			case R.id.start_time_layout:
			case R.id.start_time:
				selectTime(v);
				break;
			case R.id.end_time:
			case R.id.end_time_layout:
				selectTime(v);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			String timeFormat = "";
			// The leave type shows a date, the register type shows hours and minutes, and any
			// other type falls back to the date format.
			switch (selectType) {
			case CALENDAR_SELECT_TYPE_LEAVE:
				timeFormat = "yyyy - MM - dd";
				break;
			case CALENDAR_SELECT_TYPE_REGISTER:
				timeFormat = "HH:mm";
				break;
			default:
				timeFormat = "yyyy - MM - dd";
				break;
			}
			// These request codes match those set in selectTime: 3001 updates the start, 3002 the
			// end, and any other code is ignored.
			switch (requestCode) {
			case 3001:
				startTimeCalendar = (Calendar) data.getSerializableExtra("data_time_result_time");
				startTimeText.setText(Utils.getCalendarString(startTimeCalendar, timeFormat));
				break;
			case 3002:
				endTimeCalendar = (Calendar) data.getSerializableExtra("data_time_result_time");
				endTimeText.setText(Utils.getCalendarString(endTimeCalendar, timeFormat));
				break;
			}
		}
	}

	public void selectTime(View view){
		Intent popIntent = new Intent(this, PopActivity.class);
		popIntent.putExtra("pop_type", 5);
		Bundle bundle = new Bundle();
		// A type other than the two constants puts no time-type entry in the bundle.
		switch (selectType) {
		case CALENDAR_SELECT_TYPE_LEAVE:
			bundle.putInt("data_time_type", 3);
			break;
		case CALENDAR_SELECT_TYPE_REGISTER:
			bundle.putInt("data_time_type", 4);
			break;

		default:
			break;
		}
		int requestCode = 0;
		switch (view.getId()) {
		case R.id.start_time_layout:
		case R.id.start_time:
			// Seeds the picker with the current time when nothing is chosen yet, and the field
			// keeps that calendar even if no result comes back.
			if(startTimeCalendar == null){
				startTimeCalendar = Calendar.getInstance();
			}
			bundle.putSerializable("data_time_calendar", startTimeCalendar);
			requestCode = 3001;
			break;
		case R.id.end_time_layout:
		case R.id.end_time:
			if(endTimeCalendar == null){
				endTimeCalendar = Calendar.getInstance();
			}
			bundle.putSerializable("data_time_calendar", endTimeCalendar);
			requestCode = 3002;
			break;

		default:
			break;
		}
		popIntent.putExtra("pop_bundle", bundle);
		startActivityForResult(popIntent, requestCode);
	}
	
	/**
	 * Finishes only when both calendars are set and the checks for the current type pass; on any
	 * failure it shows a toast and the screen stays open.
	 */
	public void sureTime(){
		if(startTimeCalendar == null || endTimeCalendar == null){
			Toast.makeText(SolralixSeoulApplication.app, "选择时间", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(selectType == CALENDAR_SELECT_TYPE_LEAVE){
			// For the leave type the start may not be earlier than now nor later than the end; a
			// start equal to the end passes, while a 10:00 start with a 09:00 end is rejected.
			if(startTimeCalendar.getTimeInMillis() < System.currentTimeMillis()){//当前时间
				Toast.makeText(SolralixSeoulApplication.app, "请假开始时间不能早于当前时间", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(startTimeCalendar.getTimeInMillis() > endTimeCalendar.getTimeInMillis()){//结束时间
				Toast.makeText(SolralixSeoulApplication.app, "请假开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if(selectType == CALENDAR_SELECT_TYPE_REGISTER){
			// Compares full timestamps, date included, so equal start and end pass.
			long startHour = startTimeCalendar.getTimeInMillis();
			long endHour = endTimeCalendar.getTimeInMillis();
			if(startHour > endHour){
				Toast.makeText(SolralixSeoulApplication.app, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// The caller reads both calendars under the two result keys once RESULT_OK comes back.
		Intent timeIntent = new Intent();
		timeIntent.putExtra(SELECT_RESULT_START_CALENDAR, startTimeCalendar);
		timeIntent.putExtra(SELECT_RESULT_END_CALENDAR, endTimeCalendar);
		setResult(RESULT_OK, timeIntent);
		finish();
	}
}
