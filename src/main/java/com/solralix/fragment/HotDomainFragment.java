/*
 * Shows a ranked list of domains fetched from the rank-list endpoint, below a header that holds a
 * search entry and a paged carousel. onCreateView builds the views and sends the first request at
 * once, and each pull-to-refresh sends it again. The request callback refills mHotDomainList and
 * notifies the adapter, whose row binder draws the name, icon, trend arrow, rank badge and a click
 * handler for each row. The carousel is started in onResume and stopped in onDestroy.
 */
package com.solralix.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.comm.adapter.CommAdapter;
import com.solralix.adapter.comm.viewholder.CommViewHolder;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.DomainInfoEx;
import com.solralix.request.impl.RankDomainListRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.SearchDomainActivity;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.ViewPagerUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotDomainFragment extends Fragment{
	private View mHeaderView;
	private PtrFrameLayout mRefreshView;
	private ListView mTopListView;
	CommAdapter<DomainInfoEx> mAdapter;
	/**
	 * Backing list given to the adapter; the request callback clears and refills this same object,
	 * then calls notifyDataSetChanged.
	 */
	List<DomainInfoEx> mHotDomainList = new ArrayList<DomainInfoEx>();
	AQuery mAquery;

	private ViewPagerUtils viewPagerUtils;
	
	/**
	 * Loaded once in initViews and given bounds there, then shared by every row the adapter binds.
	 */
	private Drawable upDrawable,downDrawable,noneDrawable; //上升下将图标
	
	public static HotDomainFragment newInstance(){
		HotDomainFragment fragment = new HotDomainFragment();
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hot_domain, null);
		mAquery = new AQuery(view);
		initViews();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Set in initViews and cleared in onDestroy, so the guard covers calls outside that span.
		if(viewPagerUtils != null)
			viewPagerUtils.startCarouse();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(viewPagerUtils != null)
		{
			// Nulling the field makes a later onResume skip the carousel instead of restarting it.
			viewPagerUtils.stopCarouse();
			viewPagerUtils = null;
		}
	}
	
	private void initViews(){
		mRefreshView = (PtrFrameLayout) mAquery.id(R.id.top_domain_refresh_view).getView();
		mRefreshView.setPtrHandler(ptrHandler);
		mTopListView = mAquery.id(R.id.top_domain_list).getListView();
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.top_domain_header, null);
		mHeaderView.findViewById(R.id.search_view).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SearchDomainActivity.class);
				// If SearchDomainActivity is already in the task, the activities above it are
				// finished rather than another copy being stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		viewPagerUtils=ViewPagerUtils.getInstance(getActivity());
		viewPagerUtils.setTopPagerView(mHeaderView);
		// The header is added before setAdapter below, the order older ListView versions require
		// for header views.
		mTopListView.addHeaderView(mHeaderView);

		upDrawable = SolralixSeoulApplication.resources.getDrawable(R.drawable.plant_up);					
		// setCompoundDrawables draws a drawable only inside its bounds, so each icon is given
		// bounds of its minimum size here, or it would not show in the rows.
		upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
		downDrawable = SolralixSeoulApplication.resources.getDrawable(R.drawable.plant_down);					
		downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
		noneDrawable = SolralixSeoulApplication.resources.getDrawable(R.drawable.plant_eq);					
		noneDrawable.setBounds(0, 0, noneDrawable.getMinimumWidth(), noneDrawable.getMinimumHeight());

		mTopListView.setAdapter(mAdapter = new CommAdapter<DomainInfoEx>(getActivity(),mHotDomainList, R.layout.hot_top_domain_item) {

			@Override
			public void convertView(CommViewHolder holder,DomainInfoEx domainInfo, int position) {
				holder.setText(R.id.plant_name, domainInfo.getName());
				holder.setText(R.id.plant_content_count, domainInfo.getHouseCountText());
				// The icon URL asks for a width of one fifth of the screen, for example 1080 / 5 =
				// 216 pixels, in png format.
				String planetTypeUrl=BitmapUtil.getPicUrl(String.valueOf(domainInfo.getIcon()), SolralixSeoulApplication.screenWidth/5,"png");
				holder.setImageView(R.id.plant_icon, planetTypeUrl, R.drawable.default_head);
				int rankStatus = domainInfo.getStatus();
				TextView domainSort = (TextView) holder.getView(R.id.plant_sort_value);
				TextView domainRankView = (TextView) holder.getView(R.id.plant_rank);
				
				// Status 1 shows the move count with the up icon and 2 with the down icon; any
				// other value clears the text and shows the level icon. Every branch sets both
				// text and icon because rows are reused.
				switch (rankStatus) {
				case 1:
					domainSort.setText(String.valueOf(domainInfo.getUpOrdownCount()));              
					domainSort.setCompoundDrawables(null, null, upDrawable, null);
					break;
				case 2:
					domainSort.setText(String.valueOf(domainInfo.getUpOrdownCount()));
					domainSort.setCompoundDrawables(null, null, downDrawable, null);
					break;

				default:
					domainSort.setText("");
					domainSort.setCompoundDrawables(null, null, noneDrawable, null);
					break;
				}
				// The first three positions get their own badge backgrounds; all later rows get
				// the plain one.
				switch (position) {
				case 0:
					domainRankView.setBackgroundResource(R.drawable.strong_user_king);
					break;
				case 1:
					domainRankView.setBackgroundResource(R.drawable.strong_user_silver);
					break;
				case 2:
					domainRankView.setBackgroundResource(R.drawable.strong_user_cop);
					break;

				default:
					domainRankView.setBackgroundResource(R.drawable.rank_txt_bg);
					break;
				}
				// Ranks are one-based: position 98 shows 99, and from position 99 (rank 100) on,
				// the badge shows an ellipsis.
				if(position+1>99){
					domainRankView.setText("...");
				}else{
					domainRankView.setText(String.valueOf(position+1));
				}
				
				// The listener is set on each bind, so a reused row always opens the item it
				// currently shows.
				setForwardEvent(holder.getConvertView(), domainInfo);
			}
		});
		requestRankList();
	}
	
	
	PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Refresh may start only when the library reports that the list can be pulled down,
			// that is, when it is scrolled to its top.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
		
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// The indicator is closed at once in both branches, so it does not wait for the
			// request. The request below is sent whether or not the network check passed, and its
			// callback calls refreshComplete again.
			mRefreshView.refreshComplete();
			if (!NetUtil.getInstance(getActivity()).checkNetwork()) {
				Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				mRefreshView.refreshComplete();
			}else {
				mRefreshView.refreshComplete();
			}
			requestRankList();
		}
	};
	
	private void requestRankList(){

		// An empty parameter map, so only the base endpoint is requested.
		String url = HttpUtil.buildURL(new HashMap<String, String>(),
				"http://api.service.example/m0/homeland/rank-list.json");
		mAquery.ajax(url, RankDomainListRequest.class, new AjaxCallback<RankDomainListRequest>(){
			@Override
			public void callback(String url, RankDomainListRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				// A null result only ends the refresh; the list keeps its old rows.
				if (object == null) {
					mRefreshView.refreshComplete();
					return;
				}
				// Status 200 replaces every row; any other status leaves the rows as they were and
				// shows the code and message.
				if (object.getStatus()==200) {
					mHotDomainList.clear();
					mHotDomainList.addAll(object.getDomainInfoExes());
					mAdapter.notifyDataSetChanged();

				}else {
					Toast.makeText(SolralixSeoulApplication.app, "错误码："+object.getStatus()+" "+object.getMessage(), Toast.LENGTH_SHORT).show();
				}
				mRefreshView.refreshComplete();
			}
		}, new RankDomainListRequest());
	}
	
	
	protected void setForwardEvent(View convertView,final DomainInfo info) {
		convertView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The item's unseen count is reset to 0 before the card is opened.
				info.setNoSeeHouseCount(0);
				DomainUtils.clickCard(getActivity(), info, null, info.getDomainChatGroup());
			}
		});
	}

	class Holder{
		TextView domainRankView; //星球排名
		ImageView domainIcon; // 星球icon
		TextView domainName;  //星球名称
		TextView domainCount; //星球有几篇日志
		TextView domainSort;
	}
	
	
}
