/*
 * Stores small app settings in Android SharedPreferences and in a Java-serialized file, reaching
 * both through the application object SolralixSeoulApplication.app. Static methods handle the
 * analytics key and a comma-joined string of schedule ids. Instances from getInstance wrap one
 * preferences file chosen by name and hold one set of voice-send fields plus a top-domain user id,
 * domain id and planet type. Every preferences write ends in commit, which writes synchronously.
 * writeScheduleObject and readObject keep a HashMap in a file named scheduleids, separate from the
 * schedule id string kept in preferences.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.solralix.request.InitRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.Utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class SharePrefrenceUtils {
	
	/**
	 * SCHEDULE_SP names the file, and SCHEDULE_SP_KEY is the only key that setScheduleIds leaves
	 * in it.
	 */
	public static final String SCHEDULE_SP="schedule_sp";
	public static final String SCHEDULE_SP_KEY="schedule_sp_key";
	/**
	 * Both fields hold the same text, so the file name and the key inside it are equal; they are
	 * non-final, so reassigning either at run time changes where reads and writes go.
	 */
	public static String UMENG_KEY_SP="umeng_key_sp";
	public static String UMENG_KEY="umeng_key_sp";
	public static String getUMENGKEY(){
		SharedPreferences mUmengKeySp = SolralixSeoulApplication.app.getSharedPreferences(UMENG_KEY_SP, Context.MODE_PRIVATE);
		// Returns the default from InitRequest until setUMENGKEY has stored a value.
		String key = mUmengKeySp.getString(UMENG_KEY,InitRequest.DEFAULT_UMNEG_ANAYLTICS_KEY);
		return key;
	}
	
	public static void setUMENGKEY(String key){
		SharedPreferences mUmengKeySp = SolralixSeoulApplication.app.getSharedPreferences(UMENG_KEY_SP, Context.MODE_PRIVATE);
		Editor editor = mUmengKeySp.edit();
		editor.putString(UMENG_KEY, key);
		editor.commit();
	}

	/**
	 * Never returns an empty array: with nothing stored, "".split(",") gives one empty string, so
	 * callers get [""]; a stored "3,7" gives ["3","7"].
	 */
	public static String[] getScheduleIds(){
		SharedPreferences spf = SolralixSeoulApplication.app.getSharedPreferences(SCHEDULE_SP, Context.MODE_PRIVATE);
		String key = spf.getString(SCHEDULE_SP_KEY, "");
		
		String[] keys = key.split(",");
		return  keys;
	}
	
	/**
	 * Appends without checking for duplicates: starting empty, adding "3" stores "3", adding "7"
	 * then stores "3,7", and adding "3" again stores "3,7,3".
	 */
	public static void setScheduleIds(String id){
		SharedPreferences spf = SolralixSeoulApplication.app.getSharedPreferences(SCHEDULE_SP, Context.MODE_PRIVATE);
		String key = spf.getString(SCHEDULE_SP_KEY, "");
		if (!TextUtils.isEmpty(key)) {
			key +=",";
		}
		key+=id;
		Editor edit = spf.edit();
		// clear removes every other key in the schedule_sp file in the same commit, so only
		// SCHEDULE_SP_KEY remains.
		edit.clear();
		edit.putString(SCHEDULE_SP_KEY, key);
		edit.commit();
	}
	
	
	public static final String KEY_TOP_DOMAIN_ID = "top_domain_id";
	public static final String KEY_TOP_DOMAIN_USER_ID = "top_domain_user_id";
	public static final String KEY_TOP_DOMAIN_PLANET_TYPE = "top_domain_planet_type";
	/**
	 * Each call builds a new instance and calls getSharedPreferences again; nothing is cached
	 * here.
	 */
	public static SharePrefrenceUtils getInstance(String sharePerStr){
		return new SharePrefrenceUtils(sharePerStr);
	}
	
	/**
	 * These names are non-final and matched with equals in the constructor, so the names accepted
	 * are whatever these fields hold when getInstance runs.
	 */
	public static String SOLRALIX_VOICE_SP="solralix_sp";

	public static String SOLRALIX_DOMAIN_TOP = "solralix_domain_top";
	
	/**
	 * Values stored under KEY_SEND_SIGN; getSendSign falls back to SEND_VOCE_SUCCESS.
	 */
	public static final int SEND_VOCE_SUCCESS = 1;
	public static final int SEND_VOCE_FAIL = 0;
	private static String KEY_SEND_SIGN = "send_sign";
	private static String KEY_SEND_DOMAIN_ID = "send_domain_id";
	private static String KEY_SEND_MESSAGE = "send_message";
	private static String KEY_SEND_FILE_PATH = "send_file_path";
	private static String KEY_SEND_FILE_DURATION = "send_file_duration";
	private static String KEY_SEND_FILE_MILLIS="send_file_millis";
	
	/**
	 * Every instance method uses this one handle, so both the voice keys and the top-domain keys
	 * land in whichever file the name selected.
	 */
	public SharedPreferences mSolraLixVoiceSp;
	/**
	 * Only the names solralix_sp and solralix_domain_top open a file. Any other name leaves
	 * mSolraLixVoiceSp null. Every instance method then does nothing on write and returns its
	 * default on read: null, 0, or SEND_VOCE_SUCCESS for getSendSign.
	 */
	private SharePrefrenceUtils(String sharePerStr){
		if(SOLRALIX_VOICE_SP.equals(sharePerStr)){
			mSolraLixVoiceSp = SolralixSeoulApplication.app.getSharedPreferences(
					SOLRALIX_VOICE_SP, Context.MODE_PRIVATE);
		}else if(SOLRALIX_DOMAIN_TOP.equals(sharePerStr)){
			mSolraLixVoiceSp = SolralixSeoulApplication.app.getSharedPreferences(
					SOLRALIX_DOMAIN_TOP, Context.MODE_PRIVATE);
		}
		
	}

	/**
	 * 保存发送失败的录音
	 * 
	 * @param domainId
	 * @param message
	 */
	public void setSendFailVoice(int sign,String domainId, String message,
			String filePath, int duration,long millis) {
		// All six values go through one editor and one commit, while the single-field setters
		// below each commit on their own.
		if (mSolraLixVoiceSp != null) {
			Editor edit = mSolraLixVoiceSp.edit();
			edit.putInt(KEY_SEND_SIGN, sign);
			edit.putString(KEY_SEND_DOMAIN_ID, domainId);
			edit.putString(KEY_SEND_MESSAGE, message);
			edit.putString(KEY_SEND_FILE_PATH, filePath);
			edit.putInt(KEY_SEND_FILE_DURATION, duration);
			edit.putLong(KEY_SEND_FILE_MILLIS, millis);
			edit.commit();
		}
	}
	
	public void setDomainId(String domainId){
		if (mSolraLixVoiceSp != null) {
			Editor edit = mSolraLixVoiceSp.edit();
			edit.putString(KEY_SEND_DOMAIN_ID, domainId);
			edit.commit();
		}
	}

	public String getDomainId() {
		return mSolraLixVoiceSp!=null?mSolraLixVoiceSp.getString(KEY_SEND_DOMAIN_ID, null):null;
	}
	
	public void setSendFileMillis(long millis) {
		if (mSolraLixVoiceSp != null) {
			Editor edit = mSolraLixVoiceSp.edit();
			edit.putLong(KEY_SEND_FILE_MILLIS, millis);
			edit.commit();
		}
	}
	
	public long getSendFileMills() {
		return mSolraLixVoiceSp==null?0:mSolraLixVoiceSp.getLong(KEY_SEND_FILE_MILLIS, 0);
	}
	
	public void setSendFailPath(String path){
		if (mSolraLixVoiceSp!=null) {
			Editor edit = mSolraLixVoiceSp.edit();
			edit.putString(KEY_SEND_FILE_PATH, path);
			edit.commit();
		}
	}
	
	public void setSendFailMessage(String message) {
		if (mSolraLixVoiceSp != null) {
			Editor edit = mSolraLixVoiceSp.edit();
			edit.putString(KEY_SEND_MESSAGE,message);
			edit.commit();
		}
	}
	
	public void setSendFailSign(int sign){
		if (mSolraLixVoiceSp != null) {
			Editor edit = mSolraLixVoiceSp.edit();
			edit.putInt(KEY_SEND_SIGN, sign);
			edit.commit();
		}
	}
	
	public void setSendDuration(int duration){
		if (mSolraLixVoiceSp!=null) {
			Editor edit = mSolraLixVoiceSp.edit();
			edit.putInt(KEY_SEND_FILE_DURATION, duration);
			edit.commit();
		}
	}
	/**
	 * 获取录音是否发送成功
	 * @return 0 发送失败，1 发送成功
	 */
	public int getSendSign(){
		// A missing value and a missing file both read as success.
		return mSolraLixVoiceSp==null?SEND_VOCE_SUCCESS:mSolraLixVoiceSp.getInt(KEY_SEND_SIGN, SEND_VOCE_SUCCESS);
	}
	
	public int getSendDuration(){
		return mSolraLixVoiceSp==null?0:mSolraLixVoiceSp.getInt(KEY_SEND_FILE_DURATION, 0);
	}
	
	public String getSendMessage(){
		return mSolraLixVoiceSp==null?null:mSolraLixVoiceSp.getString(KEY_SEND_MESSAGE, null);
	}
	
	public String getSendFilePath(){
		return mSolraLixVoiceSp==null?null:mSolraLixVoiceSp.getString(KEY_SEND_FILE_PATH, null);
	}
	
	/**
	 * Resets the values instead of removing the keys, so afterwards getDomainId, getSendMessage
	 * and getSendFilePath return "" rather than the null they return before any write.
	 */
	public void deleteFailVoice(){
		if (mSolraLixVoiceSp!=null) {
			Editor edit = mSolraLixVoiceSp.edit();
			edit.putInt(KEY_SEND_SIGN, SEND_VOCE_SUCCESS);
			edit.putString(KEY_SEND_DOMAIN_ID, "");
			edit.putString(KEY_SEND_MESSAGE, "");
			edit.putString(KEY_SEND_FILE_PATH, "");
			edit.putInt(KEY_SEND_FILE_DURATION, 0);
			edit.putLong(KEY_SEND_FILE_MILLIS, 0);
			edit.commit();
		}
	}

	/**
	 * Writes all three top-domain values in a single commit.
	 */
	public void setTopDomain(String userId,String domainId,int planetType) {
		if (mSolraLixVoiceSp == null) return;
		Editor edit = mSolraLixVoiceSp.edit();
		edit.putString(KEY_TOP_DOMAIN_USER_ID, userId);
		edit.putString(KEY_TOP_DOMAIN_ID, domainId);
		edit.putInt(KEY_TOP_DOMAIN_PLANET_TYPE,planetType);
		edit.commit();
	}

	public String getTopUserId(){
		return mSolraLixVoiceSp!=null?mSolraLixVoiceSp.getString(KEY_TOP_DOMAIN_USER_ID, null):null;
	}

	public String getTopDomainId(){
		return mSolraLixVoiceSp!=null?mSolraLixVoiceSp.getString(KEY_TOP_DOMAIN_ID, null):null;
	}

	public int getTopDomainPlanetType(){
		return mSolraLixVoiceSp!=null?mSolraLixVoiceSp.getInt(KEY_TOP_DOMAIN_PLANET_TYPE, 0):0;
	}

	/**
	 * Like deleteFailVoice, this stores "" and 0 instead of removing the keys, so getTopUserId and
	 * getTopDomainId return "" afterwards, not null.
	 */
	public void clearTopDomainInfo(){
		if (mSolraLixVoiceSp == null) return;

		Editor edit = mSolraLixVoiceSp.edit();
		edit.putString(KEY_TOP_DOMAIN_ID, "");
		edit.putString(KEY_TOP_DOMAIN_USER_ID, "");
		edit.putInt(KEY_TOP_DOMAIN_PLANET_TYPE, 0);
		edit.commit();
	}
	
	/**
	 * FileOutputStream without append replaces the file, so each call stores the whole map; any
	 * exception is printed and swallowed, and the caller gets no signal of failure.
	 */
	public static void writeScheduleObject( Context contex,HashMap<String, String> scheduleIds){
		try {
			String lathPath = Utils.getDownloadFilePath(contex, "scheduleids");
			FileOutputStream outfile = new FileOutputStream(lathPath);
			ObjectOutputStream out = new ObjectOutputStream(outfile);
			out.writeObject(scheduleIds);
			out.close();
			System.out.println("successful");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Never returns null: a missing file, a read error or an unknown class leaves scheduleIds
	 * null, and it is then replaced with an empty map. The cast to HashMap<String, String> is
	 * unchecked.
	 */
	public static HashMap<String, String> readObject(Context context) {
			
			HashMap<String, String> scheduleIds = null;
			FileInputStream freader = null;
			try {
				
				String lathPath = Utils.getDownloadFilePath(context, "scheduleids");
				freader = new FileInputStream(lathPath);
				ObjectInputStream in = new ObjectInputStream(freader);
				scheduleIds = (HashMap<String, String>)in.readObject();
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Runs even when building the ObjectInputStream or readObject throws, so the file
				// stream is closed on every path where it was opened.
				if (freader != null) {
					try {
						freader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (scheduleIds==null) {
				scheduleIds = new HashMap<String, String>();
			}
			
			return scheduleIds;

		}
}
