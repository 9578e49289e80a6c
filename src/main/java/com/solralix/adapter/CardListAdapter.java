/*
 * Extends the shared content adapter over CardInfo items. It adds a request that likes or unlikes
 * a card and a delete callback that drops a card from the list. Requests carry the logged-in
 * user's uid and token from the application object.
 */
package com.solralix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.solralix.entity.CardInfo;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.seoul.CardManageActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CardListAdapter extends CommonActionContentAdapter {
	
	public CardListAdapter(ArrayList<CardInfo> datas, Context mContext) {
		super(datas, mContext);
		this.mInflate=LayoutInflater.from(mContext);
	}

	
	private LayoutInflater mInflate;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	private int type;

	public void setType(int type) {
		this.type = type;
	}
	
	//点赞取消赞接口
		public void requestGoodState(String homelandid,String houseid ,int type,CardInfo cardinfo){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid",SolralixSeoulApplication.userInfo.getUid());
			params.put("token", SolralixSeoulApplication.userInfo.getToken());
			params.put("homelandid", homelandid);
			params.put("houseid", houseid);
			String url;
			if(type==1){
				url = Constants.GOOD_CARD;
			}else{
				url = Constants.CACEL_GOOD_CARD;
			}
			// Fills the ${planettype} placeholder from the card's domain, so cardinfo and its
			// domain info must be non-null.
			url = url.replace("${planettype}",String.valueOf(cardinfo.getDomainInfo().getPlanetType()));
			url = HttpUtil.buildURL(params, url);
			new AQuery(mContext).ajax(url,BaseJsonRequest.class , new AjaxCallback(), new BaseJsonRequest() {
				@Override
				public void parse(JSONObject json) {
					parseBaseConstructure(json);
				}
			});
		}
		
	
		public CardManageActivity.DelectCallback delectCallback= new CardManageActivity.DelectCallback() {
			
			@Override
			public void deleSuccess(int position) {
				// remove(Object) drops the first element equal to the card at this position, and
				// the view is then refreshed.
				datas.remove(datas.get(position));
				notifyDataSetChanged();
			}
		};
}
