/*
 * Keeps, per user, which domains are marked as top in the SQLite table top_domain_table, using the
 * database from AppDB. Saving first looks for a row with the same user id and topDomainId, then
 * inserts or updates. Reads turn rows back into DomainInfo objects, alone or wrapped in
 * InterestInfo, newest row first. Errors are caught, so callers get 0, false or a partial list
 * instead of an exception.
 */
package com.solralix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solralix.commontools.dLog;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.InterestInfo;
import com.solralix.seoul.SolralixSeoulApplication;

import java.util.ArrayList;

public class TopDomainManager {
	private SQLiteDatabase db;

	private static TopDomainManager topDomainManager;

	private TopDomainManager(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Creates the shared instance on first call. It is synchronized so two threads cannot each
	 * build one.
	 */
	public synchronized static TopDomainManager getInstance(){
		if(topDomainManager==null){
			topDomainManager = new TopDomainManager(AppDB.getInstance().getDb());
		}
		return topDomainManager;
	}
	
	/**
	 * Returns the new row id from insert (SQLiteDatabase gives -1 on a failed insert) or the count
	 * of updated rows. It returns 0 when entity is null or an exception is thrown.
	 */
	public long insertToCheckdTable(String uid,DomainInfo entity){
		long id = 0;
		try {
			if(entity!=null){
				if(!snatchOrderExist(uid, String.valueOf(entity.getId()))){
					id = db.insert("top_domain_table", null, fillContentValue(entity));
				}else {
					id = updateTopDomainInfo(entity,uid);
				}
			}
		} catch (Exception e) {
		}
		return id;
	}
	
	private int updateTopDomainInfo(DomainInfo entity,String userId){
		ContentValues values = fillContentValue(entity);
		int updateCount =db.update("top_domain_table", values, "user_id =? and topDomainId =?", new String[]{userId,String.valueOf(entity.getId())});
		return updateCount;
	}
	
	public void deleteEntity(DomainInfo entity, String uid){
		try{
			if(entity!=null){
				if(snatchOrderExist(uid,  String.valueOf(entity.getId()))){
					int deleteCount =db.delete("top_domain_table", "user_id=? and topDomainId=? ", new String[]{uid,String.valueOf(entity.getId())});
					dLog.e(TopDomainManager.class.getSimpleName(), "delete count"+deleteCount);
				}
			}
		}catch (Exception e) {
			dLog.e(TopDomainManager.class.getSimpleName(), "", e);
		}
	}
	
	
	public ArrayList<DomainInfo> getTopDomains(String userId){
		ArrayList<DomainInfo> domainInfos = new ArrayList<>();
		// Descending _id puts the latest inserted rows first, so rows with _id 1, 2, 3 yield
		// entries for 3, 2, 1. An update keeps a row's _id and therefore its place.
		String sql="select * from top_domain_table where user_id =? order by _id desc ";
		Cursor cursor=null;
		dLog.e("sql", sql);
		try {
			cursor = db.rawQuery(sql,new String[]{userId});
			// If a row lacks an expected column, getColumnIndexOrThrow throws, the catch logs it,
			// and the rows read so far are returned.
			while(cursor!=null&&cursor.moveToNext()){
				DomainInfo domainInfo = new DomainInfo();
				fillDomainInfoEntity(domainInfo, cursor);
				domainInfos.add(domainInfo);
			}
		} catch (Exception e) {
			dLog.e(TopDomainManager.class.getSimpleName(), "", e);
		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return domainInfos;
	}
	
	public ArrayList<InterestInfo> getTopInterInfo(String userId){
		ArrayList<InterestInfo> interestInfos = new ArrayList<>();
		String sql="select * from top_domain_table where user_id =? order by _id desc ";
		Cursor cursor=null;
		dLog.e("sql", sql);
		try {
			cursor = db.rawQuery(sql,new String[]{userId});
			while(cursor!=null&&cursor.moveToNext()){
				InterestInfo interestInfo = new InterestInfo();
				// Each entry gets treat value 1 and a DomainInfo filled the same way as in
				// getTopDomains.
				interestInfo.setTreateValue(1);
				DomainInfo domainInfo = new DomainInfo();
				fillDomainInfoEntity(domainInfo, cursor);
				interestInfo.setDomainInfo(domainInfo);
				interestInfos.add(interestInfo);
			}
		} catch (Exception e) {
			dLog.e(TopDomainManager.class.getSimpleName(), "", e);
		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return interestInfos;
	}
	
	private boolean snatchOrderExist(String uid,String topDomainId){
		boolean isExist =false;
		Cursor cursor = null;
		try {
			String rsql = "select * from top_domain_table where user_id =? and topDomainId =?";
			cursor = db.rawQuery(rsql, new String[]{uid,topDomainId});
			// A failed query is logged and counts as absent, which sends insertToCheckdTable down
			// the insert path.
			if(cursor!=null&&cursor.getCount()>0){
				isExist =true;
			}
		} catch (Exception e) {
			dLog.e(TopDomainManager.class.getSimpleName(), "", e);
		}
		finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return isExist;
	}
	
	private void fillDomainInfoEntity(DomainInfo entity,Cursor cursor){
		entity.setId(cursor.getInt(cursor.getColumnIndexOrThrow("topDomainId")));
		entity.setIcon(cursor.getInt(cursor.getColumnIndexOrThrow("icon")));
		entity.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		entity.setPlanetType(cursor.getInt(cursor.getColumnIndexOrThrow("planetType")));
		// Every domain read back from this table is marked with top status 1.
		entity.setDomainTopStatus(1);
	}
	
	private ContentValues fillContentValue(DomainInfo entity){
		ContentValues values = new ContentValues();
		// user_id comes from the application's current user info, not from an argument. The uid
		// given to insertToCheckdTable is used only for the existence check and the update match.
		values.put("user_id", SolralixSeoulApplication.userInfo.getUid());
		values.put("topDomainId", entity.getId());
		values.put("icon", entity.getIcon());
		values.put("name", entity.getName());
		values.put("planetType", entity.getPlanetType());
		return values;
	}
	
}
