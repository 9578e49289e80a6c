/*
 * Shows an AlertDialog with a date picker and an optional time picker, and keeps a Calendar in
 * step with both pickers, showing its formatted value as the dialog title. The Calendar passed to
 * dateTimePicKDialog is used by reference, so picker changes alter the caller's object in place.
 * The positive button writes the formatted value into a TextView, and the negative button restores
 * the Calendar from a snapshot taken when the dialog opened. The change callbacks need the pickers
 * and the dialog, which are only set inside dateTimePicKDialog.
 */
package com.solralix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.androidquery.AQuery;
import com.solralix.X1038.R;
import com.solralix.entity.ActiveCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog dialog;
	private Context mContext;
	private Calendar dateTime;
	private Calendar userCalendar;
	/**
	 * A SimpleDateFormat pattern, used for both the title and the text written to the TextView.
	 */
	public String stringFromat ;
	/**
	 * Static, so a single instance is shared by every dialog.
	 */
	public static ActiveCalendar onlyCalendar = new ActiveCalendar();
	
	private String initDateTime;

	public DateTimePickDialogUtil(Context mContext) {
		this.mContext = mContext;
		dateTime = Calendar.getInstance();
		userCalendar = Calendar.getInstance();
	}

	/**
	 * A null calendar starts the pickers at the current time. Passing this to datePicker.init
	 * registers it for date changes.
	 */
	public void init(Calendar timeCalendar,DatePicker datePicker, TimePicker timePicker) {
		Calendar calendar = timeCalendar != null ? timeCalendar
				: Calendar.getInstance();
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				this);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}
	
	public AlertDialog dateTimePicKDialog(final TextView inputDate,
			Calendar timeCalendar,
			final String stringFromat,
			boolean onlyDate){
		this.stringFromat = stringFromat; 
		// This is the caller's Calendar object, not a copy.
		dateTime = timeCalendar;
		
		// The snapshot is copied by millis so that cancelling can undo changes made to the
		// caller's Calendar.
		userCalendar.setTimeInMillis(timeCalendar.getTimeInMillis());
		LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.common_datetime, null);
		AQuery query = new AQuery(dateTimeLayout);
		query.id(R.id.title_title).text("选择时间");
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);
		if (onlyDate) {
			timePicker.setVisibility(View.VISIBLE);
		}else {
			timePicker.setVisibility(View.GONE);
		}
		// Must run after both pickers are found. When the time picker is hidden, it still holds
		// the hour and minute set here, and onDateChanged reads them.
		init(timeCalendar,datePicker,timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(this);
		// The initial title is replaced right after show() by the onDateChanged call that follows,
		// which sets the formatted value.
		dialog = new AlertDialog.Builder(mContext)
				.setTitle(initDateTime)
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						inputDate.setText(getCalendarString(dateTime,stringFromat));
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Undoes every picker change already written into the caller's
								// Calendar.
								dateTime.setTimeInMillis(userCalendar.getTimeInMillis());
							}
						}).show();
		// 赋值操作
		onDateChanged(null, 0, 0, 0);
		return dialog;
	}
	

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		// Time changes reuse the date handler, whose arguments are ignored.
		onDateChanged(null, 0, 0, 0);
	}

	/**
	 * 日期控件的事件
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// All five fields are read from the pickers rather than the arguments, so calls with null
		// and zeros work. Seconds and milliseconds keep their earlier values.
		dateTime.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 
				timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		// A null or empty pattern yields a null title.
		dialog.setTitle(getCalendarString(dateTime, stringFromat));
	}

	/**
	 * Returns null when the calendar is null or the pattern is empty or null. Formatting uses the
	 * default locale and time zone.
	 */
	public String getCalendarString(Calendar calendar,String stringFormat){
		String calendarString = null;
		if (calendar != null&&!Utils.IsEmptyOrNullString(stringFormat)) {
			SimpleDateFormat sdf =new SimpleDateFormat(stringFormat);
			calendarString = sdf.format(calendar.getTime());
		}
		return calendarString;
	}

}
