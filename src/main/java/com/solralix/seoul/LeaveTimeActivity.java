/*
 * Collects a leave period for the home land whose id arrives in the intent, then submits it to a
 * JSON endpoint. Each of the two selector views starts PopActivity for a result with the same
 * extras, and only the request code differs. onActivityResult uses that code to store the returned
 * Calendar's milliseconds in mStartTime or mEndTime and shows it as month and day. The submit
 * handler checks that both times are set and in order. applyLeave then sends them with the user's
 * uid and token, and finishes the activity on status 200.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.request.BaseJsonRequest;
import com.solralix.utils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class LeaveTimeActivity extends StatisticsBaseActivity {
	
	/**
	 * Intent extra key for the home land id, read in onCreate with 0 as the default when the extra
	 * is absent.
	 */
	public static final String HOMELANDID_KEY = "homelandid";
	
	private View mStartTimeView;
	private View mEndTimeView;
	private TextView mStartTimeShow;
	private TextView mEndTimeShow;
	private TextView mSubmitText;
	private int mHomeLandId;
	/**
	 * Epoch milliseconds of the chosen start and end times; 0 means not chosen yet, and the submit
	 * handler rejects that value.
	 */
	private long mStartTime;
	private long mEndTime;
	/**
	 * Request codes that onActivityResult uses to tell which time a returned Calendar belongs to.
	 */
	private final static int START_REQUEST = 111;
	private final static int END_REQUEST = 123;
	
	private AQuery mAQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_time);
		
		mHomeLandId = getIntent().getIntExtra(HOMELANDID_KEY, 0);
		
		mAQuery = new AQuery(this);
		
		init();
	}

	private void init() {
		
		mStartTimeView = mAQuery.findView(R.id.start_time_select);
		mEndTimeView = mAQuery.findView(R.id.end_time_select);
		mStartTimeShow = (TextView)mAQuery.findView(R.id.start_time_show);
		mEndTimeShow = (TextView)mAQuery.findView(R.id.end_time_show);
		mSubmitText = (TextView)mAQuery.findView(R.id.submit_apply);
		
		mStartTimeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent popIntent = new Intent(LeaveTimeActivity.this, PopActivity.class);
				popIntent.putExtra("pop_type", 5);
				Bundle bundle = new Bundle();
				bundle.putInt("data_time_type", 3);
				// The current time is sent as the initial calendar each time, so a second pick
				// does not start from the value chosen earlier.
				bundle.putSerializable("data_time_calendar", Calendar.getInstance());
				popIntent.putExtra("pop_bundle", bundle);
				startActivityForResult(popIntent, START_REQUEST);
			}
		});
		
		mEndTimeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent popIntent = new Intent(LeaveTimeActivity.this, PopActivity.class);
				popIntent.putExtra("pop_type", 5);
				Bundle bundle = new Bundle();
				bundle.putInt("data_time_type", 3);
				bundle.putSerializable("data_time_calendar", Calendar.getInstance());
				popIntent.putExtra("pop_bundle", bundle);
				startActivityForResult(popIntent, END_REQUEST);
			}
		});
		
		mSubmitText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run as start missing, then end missing, then order; equal times pass
				// because only a strictly later start is rejected, e.g. start 5000 and end 5000 go
				// on to applyLeave.
				if (mStartTime == 0){
					Toast.makeText(LeaveTimeActivity.this, SolralixSeoulApplication.app.getString(R.string.select_start_time), Toast.LENGTH_SHORT).show();
					return;
				}
				if (mEndTime == 0){
					Toast.makeText(LeaveTimeActivity.this, SolralixSeoulApplication.app.getString(R.string.select_end_time), Toast.LENGTH_SHORT).show();
					return;
				}
				if (mStartTime > mEndTime){
					Toast.makeText(LeaveTimeActivity.this, SolralixSeoulApplication.app.getString(R.string.error_time), Toast.LENGTH_SHORT).show();
					return;
				}
				applyLeave();
			}
		});
		
		mAQuery.id(R.id.title_title).text(SolralixSeoulApplication.app.getString(R.string.leave_apply));
		mAQuery.id(R.id.title_back).getImageView().setImageResource(R.mipmap.arrow_back);
		mAQuery.id(R.id.title_back).getImageView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or a null Calendar leaves the earlier value and its label unchanged;
		// any other request code is ignored.
		if (resultCode == RESULT_OK){
			Calendar calendar = (Calendar)data.getSerializableExtra("data_time_result_time");
			if (calendar != null){
				if (requestCode == START_REQUEST){
					mStartTime = calendar.getTimeInMillis();
					mStartTimeShow.setText(getDataString(mStartTime));
				}else if (requestCode == END_REQUEST){
					mEndTime = calendar.getTimeInMillis();
					mEndTimeShow.setText(getDataString(mEndTime));
				}
			}
		}
	}
	
	private void applyLeave(){

		String url = "https://api.leaveapp.example/m12/house/v/leave.json";
		HashMap<String, String> map = new HashMap<String, String>();
		// Times are sent in the full yyyy-MM-dd HH:mm:ss form from getData, not the month-day form
		// shown on screen.
		map.put("homelandId", String.valueOf(mHomeLandId));
		map.put("leaveStartTime", getData(mStartTime));
		map.put("leaveEndTime", getData(mEndTime));
		map.put("uid", SolralixSeoulApplication.userInfo.getUid());
		map.put("token", SolralixSeoulApplication.userInfo.getToken());
		// The parameter map and base URL are handed to HttpUtil.buildURL, and the URL it returns
		// is the one requested.
		url = HttpUtil.buildURL(map, url);
		mAQuery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){

			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				// Success needs a parsed object whose status is 200; the screen then closes, and
				// on any other result it stays open so the user can resubmit.
				if (object != null && object.getStatus() == 200){
					Toast.makeText(LeaveTimeActivity.this, SolralixSeoulApplication.app.getString(R.string.leave_success), Toast.LENGTH_SHORT).show();
					finish();
				}else{
					// Shows the server's message when a response object exists, otherwise the
					// transport message from AjaxStatus.
					Toast.makeText(LeaveTimeActivity.this, object != null ? object.getMessage() : status.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
		}, new BaseJsonRequest() {
			
			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
		});
	}
	
	/**
	 * Display form with no year, in the default time zone; for example the fifth of March becomes
	 * 03月05日.
	 */
	private String getDataString(long time){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
		String tim = simpleDateFormat.format(new Date(time));
		return tim;
	}
	
	/**
	 * Four-digit year, month, day and 24-hour time to the second, formatted in the device's
	 * default time zone.
	 */
	private String getData(long time){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String tim = simpleDateFormat.format(new Date(time));
		return tim;
	}

}
