/*
 * Adds an event with a ten-minute alert reminder to the device calendar through the calendar
 * content provider, filed under a local calendar whose account name is the user's name, or the app
 * name when the user's name is empty. Obtaining an instance resolves that account name, switches
 * to the legacy provider URIs on old SDKs and creates the calendar when no row matches.
 * makeCalendarEvent then looks up that calendar's id, inserts the event built from the
 * ScheduleInfo, adds the reminder and reports the outcome to a listener. The URI strings are
 * static fields shared by all instances and by the static deleteCalendarEvent.
 */
package com.solralix.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;

import com.solralix.X1038.R;
import com.solralix.commontools.dLog;
import com.solralix.entity.ScheduleInfo;
import com.solralix.seoul.SolralixSeoulApplication;

import java.util.TimeZone;

public class CalendarUtils {
	
	/**
	 * Static and not final: initCalendar overwrites all three URI fields on SDK 8 and below, so
	 * deleteCalendarEvent only sees the legacy value once an instance has been constructed.
	 */
	public static String calendarURL = CalendarContract.Calendars.CONTENT_URI.toString();  
	
	public static String calendarEventsURL = CalendarContract.Events.CONTENT_URI.toString();  
	
	public static String calendarRemiderURL = CalendarContract.Reminders.CONTENT_URI.toString(); 
	
	/**
	 * Passed to makeCalendarLitener.makeResult when the event and its reminder were inserted.
	 */
	public static final int RESULT_CODE_SUCCESS = 100;
	
	/**
	 * Passed when the provider returns event id 0.
	 */
	public static final int RESULT_CODE_FAIL = 101;
	
	/**
	 * Serves both as the lookup key in queries and as the account, display and owner name of a
	 * calendar created here.
	 */
	private String calendarAccountName;
	
	private Context mContext;
	private ScheduleInfo scheduleInfo;
	
	
	
	
	

	/**
	 * The account name must be resolved first, because isExist and createCalendar use it, and
	 * initCalendar must run before them so the queries go to the right URI.
	 */
	private CalendarUtils(Context context,ScheduleInfo scheduleInfo) {
		mContext = context;
		this.scheduleInfo = scheduleInfo;
		calendarAccountName = Utils.IsEmptyOrNullString(SolralixSeoulApplication.userInfo.getName())?SolralixSeoulApplication.resources.getString(R.string.app_name):SolralixSeoulApplication.userInfo.getName();
		initCalendar();
		if (!isExist(calendarAccountName)) {
			createCalendar(calendarAccountName);
		}

	}
	/**
	 * Every call runs the existence check and may insert a calendar row.
	 */
	public static CalendarUtils obtain(Context context,ScheduleInfo scheduleInfo){
		return new CalendarUtils(context,scheduleInfo);
	}
	
	private void initCalendar(){
		// SDK levels 8 and below use the older authority and paths instead of CalendarContract.
		if(Build.VERSION.SDK_INT<=8){
			dLog.e("sdk_int", ""+Build.VERSION.SDK_INT);
			calendarURL = "content://calendar/calendars";
			calendarEventsURL = "content://calendar/events";
			calendarRemiderURL = "content://calendar/reminders";
		}
	}
	
	
	/**
	 * The query filters on the calendarAccountName field, and userNick is then compared with the
	 * first returned row only. A null cursor, no rows or an empty account name all give false.
	 */
	private boolean isExist(String userNick) {
		Cursor userCursor = mContext.getContentResolver().query(Uri.parse(calendarURL), null, CalendarContract.Calendars.ACCOUNT_NAME+" =?", new String[]{calendarAccountName}, null);
		boolean isExist = false;
		if (userCursor != null&&userCursor.getCount()>0) {
			userCursor.moveToFirst();
			String accountName = userCursor.getString(userCursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
			if (!Utils.IsEmptyOrNullString(accountName)&&userNick.equals(accountName)) {
				isExist = true;
			}

		}

		return isExist;
	}
	
	
	 /**
	  * The calendar provider only lets a sync adapter create calendars, so the insert URI carries
	  * CALLER_IS_SYNCADAPTER together with the account name and the local account type.
	  */
	 private void createCalendar(String name) {  
		 ContentValues values = new ContentValues();
		 values.put(Calendars.ACCOUNT_NAME, name);
		 values.put(Calendars.ACCOUNT_TYPE, "LOCAL");
		 values.put(Calendars.NAME, name);
		 values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
		 // Root access level gives the owner full rights over the calendar and its events.
		 values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_ROOT);
		 values.put(Calendars.VISIBLE, 1);
		 values.put(Calendars.SYNC_EVENTS, 1);
		 values.put(Calendars.OWNER_ACCOUNT, name);

		 Uri calendarUri = Uri.parse(calendarURL);
		 calendarUri = calendarUri.buildUpon()
		     .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
		     .appendQueryParameter(Calendars.ACCOUNT_NAME, name)
		     .appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL")
		     .build();

		 Uri  mUri = mContext.getContentResolver().insert(calendarUri, values);
		 // The new calendar's id is the last path segment of the URI returned by the insert.
		 Long  mCalid = Long.valueOf(mUri.getLastPathSegment());  
    }  
	 
	 /**
	  * Nothing is inserted and the listener is never called when no calendar row matches the
	  * account name. Otherwise the first row's _ID becomes the event's calendar.
	  */
	 public void makeCalendarEvent(makeCalendarLitener litener){
		 ContentResolver calendarRecsolver = mContext.getContentResolver();
		 ContentValues calendarValues = new ContentValues();
		 Cursor calendarCursor = calendarRecsolver.query(Uri.parse(calendarURL), null, CalendarContract.Calendars.ACCOUNT_NAME+" =?", new String[]{calendarAccountName}, null);
		 if (calendarCursor.getCount()>0) {
			 calendarCursor.moveToFirst();
			 String calId = calendarCursor.getString(calendarCursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID));
			 calendarValues.put(CalendarContract.Events.CALENDAR_ID, calId);
			 calendarValues.put(CalendarContract.Events.DTSTART, scheduleInfo.getScheduleSData());
			 calendarValues.put(CalendarContract.Events.DTEND, scheduleInfo.getScheduleEData());
			 calendarValues.put(CalendarContract.Events.HAS_ALARM, 1);
			 calendarValues.put(CalendarContract.Events.TITLE, scheduleInfo.getScheduleTitle());
			 calendarValues.put(CalendarContract.Events.DESCRIPTION, scheduleInfo.getScheduleDesc());
			 // Start and end time zones are both the device's default zone id.
			 calendarValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID().toString());
			 calendarValues.put(CalendarContract.Events.EVENT_END_TIMEZONE, TimeZone.getDefault().getID().toString());
			 Uri event = calendarRecsolver.insert(Uri.parse(calendarEventsURL), calendarValues);
			 // 事件提醒的设定
			 long eventID = Long.parseLong(event.getLastPathSegment());
			 
			 // An event id of 0 counts as a failed insert; no reminder is added and
			 // RESULT_CODE_FAIL is reported with that id.
			 if (eventID != 0) {
				 ContentValues values = new ContentValues();
				 values.put(CalendarContract.Reminders.EVENT_ID, eventID);
				 // The alert fires 10 minutes before the event's DTSTART.
				 values.put(CalendarContract.Reminders.MINUTES, 10 );
				 values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
				 calendarRecsolver.insert(Uri.parse(calendarRemiderURL), values);
				 if (litener!=null) {
					 litener.makeResult(RESULT_CODE_SUCCESS, eventID);
				 }
			 }else {
				 if (litener!=null) {
					 litener.makeResult(RESULT_CODE_FAIL, eventID);
				 }
			 }

		}
	 }
	 
	 
	 /**
	  * The id string is parsed as a long, so a non-numeric value throws NumberFormatException. For
	  * example, "57" deletes the row at the events URI with "/57" appended.
	  */
	 public static void deleteCalendarEvent(Context context,String eventId){
		 Uri deleteUri = ContentUris.withAppendedId(Uri.parse(calendarEventsURL), Long.parseLong(eventId));  
		 int rows = context.getContentResolver().delete(deleteUri, null, null);
	 }
	 
	 
	 
	 
	 /**
	  * Receives RESULT_CODE_SUCCESS or RESULT_CODE_FAIL along with the new event's id.
	  */
	 public interface makeCalendarLitener{
		public abstract void makeResult(int resultCode,long eventId);
	 }
	 
}
