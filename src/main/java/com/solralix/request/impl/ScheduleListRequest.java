/*
 * Loads the signed-in user's schedule sections off the main thread and hands them to a UI
 * listener. onPreExecute signals loading, doInBackground runs three blocking requests in a fixed
 * order (registered, followed, recommended) and turns each non-empty reply into one UISchedule
 * section, and onPostExecute ends loading and reports either an empty result or the sections. For
 * the followed section it also reconciles locally stored pinned domains with the server list and
 * sorts pinned entries first. The listener is held weakly, so callbacks are skipped once it has
 * been collected.
 */
package com.solralix.request.impl;

import android.os.AsyncTask;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.solralix.db.TopDomainManager;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleDomainInfo;
import com.solralix.local.Constants;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.WXChatUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ScheduleListRequest extends AsyncTask<Void, Void, List<ScheduleListRequest.UISchedule>>{
	  /**
	   * Section type codes stored in UISchedule.type; each one is used by exactly one of the three
	   * requests in doInBackground.
	   */
	  public static final int SCHEDULE_INVISITE =0;
	  public static final int SCHEDULE_ATTENDTION = 1;
	  public static final int SCHEDULE_RECOMMEND = 2;
	  /**
	   * Weak so a running task does not keep the listener reachable; every callback first checks
	   * that it is still alive.
	   */
	  private WeakReference<NotityUIUpdateListener> mListener;
	  
	  public ScheduleListRequest(NotityUIUpdateListener listener){
		  mListener = new WeakReference<NotityUIUpdateListener>(listener);
	  }
	
	/**
	 * Runs on the UI thread before the background work and tells the listener that loading has
	 * started.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mListener!=null) {
			NotityUIUpdateListener listener = mListener.get();
			if(listener!=null)
				listener.loading(true);
		}
	}

	/**
	 * Each aQuery.sync call blocks this worker thread until its reply is parsed into the passed
	 * request object, so the requests run one after another. Sections therefore always come in the
	 * order registered, followed, recommended, with any empty reply skipped; the result holds zero
	 * to three sections and is never null.
	 */
	@Override
	protected List<UISchedule> doInBackground(Void... params) {
		AQuery aQuery = new AQuery(SolralixSeoulApplication.app);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uid", SolralixSeoulApplication.userInfo.getUid());
		paramMap.put("token",
				SolralixSeoulApplication.userInfo.getToken());
		String url = HttpUtil
				.buildURL(
						paramMap,
						"https://api.service.example/m11/schedule/v/my-schedule.json");
		ScheduleDomainInfoRequest request = new ScheduleDomainInfoRequest();
		AjaxCallback<ScheduleDomainInfoRequest> cb = new AjaxCallback<ScheduleDomainInfoRequest>();
		cb.url(url)
				.type(ScheduleDomainInfoRequest.class)
				.jsonResult(request);

		aQuery.sync(cb);
		List<UISchedule> list = new ArrayList<UISchedule>();
		// An empty reply adds no section, so the UI never gets an empty heading.
		if(request.getDomainInfos().size()>0){
			UISchedule uiSchedule = new UISchedule();
			uiSchedule.setType(SCHEDULE_INVISITE);
			uiSchedule.setDescr("我报名的会议");
			uiSchedule.getDomainInfos().addAll(request.getDomainInfos());
			list.add(uiSchedule);
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("uid", SolralixSeoulApplication.userInfo.getUid());
		param.put("token",
				SolralixSeoulApplication.userInfo.getToken());
		String attUrl;
		attUrl= Constants.MINE_ATTENTION_LIST;
		attUrl = HttpUtil
				.buildURL(param, attUrl);
		ScheduleDomainInfoRequest attenRequest = new ScheduleDomainInfoRequest();
		AjaxCallback<ScheduleDomainInfoRequest> attendCb = new AjaxCallback<ScheduleDomainInfoRequest>();
		attendCb.url(attUrl)
				.type(ScheduleDomainInfoRequest.class).jsonResult(attenRequest);

		aQuery.sync(attendCb);
		// Pin reconciliation and sorting happen only when the followed list is non-empty; an empty
		// reply leaves the stored pins untouched.
		if(attenRequest.getDomainInfos().size()>0){
			   UISchedule uiSchedule = new UISchedule();
			    uiSchedule.setType(SCHEDULE_ATTENDTION);
			    uiSchedule.setDescr("我关注的会议");
			   TopDomainManager manager = TopDomainManager.getInstance();
				List<DomainInfo> topDomainInfos = manager.getTopDomains(SolralixSeoulApplication.userInfo.getUid());
				List<ScheduleDomainInfo> serverDomain = attenRequest.getDomainInfos();
				// mark locally pinned domains as top; drop pins the server no longer lists
				for(DomainInfo domainInfo :topDomainInfos){
					// Every server entry whose id matches this pin gets top status 1.
					int id = domainInfo.getId();
					boolean exist = false;
					for(ScheduleDomainInfo sDomainInfo:serverDomain){
						if(id==sDomainInfo.getId()){
							sDomainInfo.setDomainTopStatus(1);
							exist = true;
						}
					}
					if(!exist){
						manager.deleteEntity(domainInfo, SolralixSeoulApplication.userInfo.getUid());
					}
				}
				// Must run after the marking loop, since the comparator reads the top status just
				// set.
				sortDomainInfoByTop(serverDomain);
			   uiSchedule.getDomainInfos().addAll(serverDomain);
			   list.add(uiSchedule);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", SolralixSeoulApplication.userInfo.getUid());
		map.put("token",
				SolralixSeoulApplication.userInfo.getToken());
		// Unlike the other two requests, the recommendation URL also carries the application id.
		map.put("appid", Constants.PID);
		String recommendUrl = HttpUtil
				.buildURL(
						map,
						"https://api.service.example/m0/follow/recommend-schedule-list.json");
		ScheduleDomainInfoRequest recommendRequest = new ScheduleDomainInfoRequest();
		AjaxCallback<ScheduleDomainInfoRequest> acb = new AjaxCallback<ScheduleDomainInfoRequest>();
		acb.url(recommendUrl)
				.type(ScheduleDomainInfoRequest.class)
				.jsonResult(recommendRequest);

		aQuery.sync(acb);
		if(recommendRequest.getDomainInfos().size()>0){
			UISchedule uiSchedule = new UISchedule();
			uiSchedule.setType(SCHEDULE_RECOMMEND);
			uiSchedule.setDescr("小编推荐的会议");
			uiSchedule.getDomainInfos().addAll(recommendRequest.getDomainInfos());
			list.add(uiSchedule);
		}
		return list;
	}

	/**
	 * Fills in last-message and unread data for the given domains through the chat utility;
	 * doInBackground does not call it.
	 */
	public static void getUnReadCount(List<DomainInfo> domainInfos){
		WXChatUtil.getTribeLastSchduleMessageAndUnread(domainInfos);
	}
	
	/**
	 * Runs on the UI thread with doInBackground's list; loading(false) is always sent before
	 * exactly one of empty or updateUI.
	 */
	@Override
	protected void onPostExecute(List<UISchedule> uiSchedules) {
		super.onPostExecute(uiSchedules);
		if(mListener!=null) {
			NotityUIUpdateListener listener = mListener.get();
			if(listener!=null){
				listener.loading(false);
				if(uiSchedules.size()==0){
					listener.empty();
				}else{
					listener.updateUI(uiSchedules);
				}
			}
		}
	}
	
	public interface NotityUIUpdateListener{
	   public void loading(boolean isStart);
	   public void empty();
	  public void updateUI(List<UISchedule> uiSchedules);
	}
	
	/**
	 * Non-static inner class, so each section keeps a reference to the task that built it. The
	 * getter returns the live domain list, which is how doInBackground fills it with addAll.
	 */
	public class UISchedule{
		public List<ScheduleDomainInfo> getDomainInfos() {
			return domainInfos;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getDescr() {
			return descr;
		}

		public void setDescr(String descr) {
			this.descr = descr;
		}

		int type;
		String descr;
		List<ScheduleDomainInfo> domainInfos = new ArrayList<ScheduleDomainInfo>();
	}
	
	
	/**
	 * Sorts in place with the stable Collections.sort, so entries equal on both keys keep server
	 * order. Example: A(top 1, time 5), B(top 0, time 9), C(top 0, time 3) sorts to A, B, C.
	 */
	public static void sortDomainInfoByTop(List<ScheduleDomainInfo> domainInfos){
		
		Collections.sort(domainInfos, new Comparator<DomainInfo>() {

			@Override
			public int compare(DomainInfo lhs, DomainInfo rhs) {
				// pinned first, then the latest modified first
				if (lhs.getDomainTopStatus() != rhs.getDomainTopStatus()) {
					return lhs.getDomainTopStatus() > rhs.getDomainTopStatus() ? -1 : 1;
				}
				// Compares times instead of subtracting them, which avoids overflow; the larger
				// modify time returns -1 and sorts earlier.
				return lhs.getModifyTime() == rhs.getModifyTime() ? 0
						: (lhs.getModifyTime() < rhs.getModifyTime() ? 1 : -1);
			}
		});
	}
	
	
}
