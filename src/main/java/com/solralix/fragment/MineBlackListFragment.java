/*
 * Shows the signed-in user's blacklist as a paged list with pull-to-refresh and load-more on
 * scroll. onCreateView builds the views through initView and requests page 1. The pull handler
 * restarts at page 1, and the scroll listener advances pageNum to ask for the next page. Both
 * paths go through getCardList, which sends pageno, pagesize, uid and token to the blacklist URL.
 * On a 200 reply it replaces (refresh) or extends (load-more) blcakUsers and notifies the adapter.
 * isLoading is shared between the scroll listener and the callback, so the listener starts no
 * request while one is in flight.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.BlackListAdapter;
import com.solralix.entity.UserInfo;
import com.solralix.local.Constants;
import com.solralix.request.impl.BlackUserRuquest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class MineBlackListFragment extends Fragment{
	private AQuery aQuery;
	private View view;
	
	/**
	 * 1-based page sent as pageno; set to 1 on first load and on pull, incremented on each
	 * load-more.
	 */
	private int pageNum=1;
	/**
	 * Set just before a request is sent and cleared first thing in its callback; the scroll
	 * listener reads it so no second page is asked for while one is pending.
	 */
	private boolean isLoading=false;
	private LoadMoreView mFootView;
	private PtrFrameLayout frameLayout;
	private ListView mCardList;
	private BlackListAdapter blackAdapter;
	/**
	 * Rows behind the list: cleared on a successful refresh and appended to on each successful
	 * page.
	 */
	private ArrayList<UserInfo> blcakUsers=new ArrayList<>();

	public MineBlackListFragment(){}
	/**
	 * The Bundle argument is ignored, so both constructors give the same fragment.
	 */
	public MineBlackListFragment(Bundle bundle){}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.mine_black_list_fragment, null);
		aQuery=new AQuery(view);
		initView();
		// Page 1 is requested only if the device is online at creation; otherwise the list starts
		// empty until the user pulls to refresh.
		if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			pageNum=1;
			getCardList(true);
		}else {
			Toast.makeText(
					SolralixSeoulApplication.app,
					SolralixSeoulApplication.resources
							.getString(R.string.no_net), Toast.LENGTH_SHORT)
					.show();
		}
		return view;
	}
	
	public void initView(){
		aQuery.id(R.id.title_title).text("黑名单");
		// The footer serves both as the load-more progress row and as the offline message row.
		mFootView=new LoadMoreView(SolralixSeoulApplication.app);
		frameLayout=(PtrFrameLayout) aQuery.id(R.id.domain_ptr_view).getView();
		frameLayout.setPtrHandler(ptrHandler);
		mCardList=aQuery.id(R.id.domain_list).getListView();
		blackAdapter=new BlackListAdapter(getActivity(), blcakUsers);
		blackAdapter.setBlackListener(clickBlackListener);
		// Added before setAdapter, which ListView on older platform versions requires; it also
		// makes the footer the last adapter position the scroll listener tests for.
		mCardList.addFooterView(mFootView);
		mCardList.setOnScrollListener(scrollListener);
		mCardList.setAdapter(blackAdapter);
	}
	
	public BlackListAdapter.clickBlackListener clickBlackListener=new BlackListAdapter.clickBlackListener() {
		
		@Override
		public void clickLitener(int i) {
			Toast.makeText(SolralixSeoulApplication.app, "移除黑名单", Toast.LENGTH_SHORT).show();
		}
	};
	
	private AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            int lastPosition=view.getLastVisiblePosition();
            Adapter adapter=view.getAdapter();
            // The adapter count includes the footer, so this fires when the footer row is the last
            // visible one; it runs only when scrolling stops and no request is in flight.
            if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading
                    && lastPosition==adapter.getCount()-1) {
				if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
					// Example: after the first page pageNum is 1, so reaching the footer sends
					// pageno=2 and appends those rows.
					pageNum++;
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
					mFootView.showProgressBar();
					getCardList(false);
					
				}else{
					// Offline: the footer stays visible with the load_expect text and no spinner,
					// and pageNum is left unchanged.
					Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                    mFootView.setVisibility(View.VISIBLE);
                    mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_expect));
                    mFootView.hideProgressBar();
				}
            }
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		
		}
	};
	/**
	 * 下拉刷新
	 */
	private PtrHandler ptrHandler=new PtrHandler() {
		
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (NetUtil.getInstance(getActivity()).checkNetwork()) {
				// Restarting at page 1 with isRefresh true makes the callback clear the list
				// before adding the reply.
				pageNum=1;
				getCardList(true);
			}else {
				Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		     	// No request is sent, so no callback will end the refresh; the header is closed
		     	// here instead.
		     	frameLayout.refreshComplete();
			}
		}
		
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {
			// Lets the pull start only when the list is scrolled to its top.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
	};
	
	/**
	 * 获取黑名单
	 */
	public void getCardList(final boolean isRefresh){
		// Offline it returns before isLoading is set, so a later scroll or pull can try again.
		if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;
		}
		// Signed-out users get no request; isLoading stays false and the list keeps its rows.
		if(SolralixSeoulApplication.userInfo.isLogin==0){
			return;
		}
		String domainUrl=Constants.MINE_BLACK_LIST;
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("pageno", String.valueOf(pageNum));
		// Asks the server for 11 rows per page.
		params.put("pagesize", "11");
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		domainUrl=HttpUtil.buildURL(params, domainUrl);
		
		isLoading=true;
		aQuery.ajax(domainUrl, BlackUserRuquest.class, new AjaxCallback<BlackUserRuquest>(){

			@Override
			public void callback(String url, BlackUserRuquest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				// Runs on success and failure alike, so load-more is unlocked and the refresh
				// header closes even when object is null.
				isLoading=false;
				frameLayout.refreshComplete();
				// A null object or any status other than 200 leaves blcakUsers as it was.
				if (object!=null && object.getStatus()==200) {
					// isRefresh is captured per request: true from first load and pull, false from
					// load-more.
					if (isRefresh) {
						blcakUsers.clear();
					}
					blcakUsers.addAll(object.getBlackUsers());
					if (blackAdapter!=null) {
						blackAdapter.notifyDataSetChanged();
					}
				}
				// The footer is hidden after every reply; the next load-more shows it again.
				mFootView.setVisibility(View.GONE);
			}
		},new BlackUserRuquest());
	}
	
}
