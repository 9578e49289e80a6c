/*
 * Shows a paged card list fetched from TOP_CARD_LIST, 20 cards per page, with pull-to-refresh
 * above, load-more at the bottom and a banner carousel as the list header. The two flags
 * mRefreshing and mLoading block overlapping requests. Refresh resets pageNum to 1, load-more
 * increments it, and a failed load-more steps it back. The adapter and the cardInfos list it
 * displays come from MediaPlayerFragment. Tapping full screen starts FullScreenPlayFragment in
 * StubActivity under request 101; the card and playback progress it returns are handed back to the
 * adapter so play resumes.
 */
package com.solralix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.CommonCardContentAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.local.Constants;
import com.solralix.request.impl.MineCardListRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.utils.ViewPagerUtils;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

public class TopCardFragment extends MediaPlayerFragment{

	private AQuery mAquery;
	
	private PtrFrameLayout mPtr;
	
	private LoadMoreView mFootView;
	
	private View mHeaderView;
	
	private ViewPagerUtils viewPagerUtils;
	
	private ListView mListView;
	
	private int pageNum = 1;
	/**
	 * Each flag is set before a request starts and cleared in its callback, so at most one request
	 * runs at a time.
	 */
	private boolean mRefreshing,mLoading;
	
	PtrHandler ptrHandler = new PtrHandler() {
		
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// A pull is accepted only when the list content is scrolled to its top.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
		
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// With no network, or with a request already running, the header is closed immediately
			// instead of spinning.
			if(NetUtil.getInstance(getActivity()).checkNetwork()){
				if(!mRefreshing&&!mLoading){
					pageNum = 1;
					mRefreshing = true;
					requestData(true, -1);
				}else {
					mPtr.refreshComplete();
				}
			}else {
				Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				mPtr.refreshComplete();
			}
		}
	};
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The ListView's adapter here includes the header and footer, so the last index is the
			// footer row; with 20 cards the count is 22 and seeing position 21 triggers load-more.
			int lastVisibalePositon = view.getLastVisiblePosition();
			ListAdapter adapter = view.getAdapter();
			int adapterCount = adapter.getCount();
			if(lastVisibalePositon == adapterCount-1){
				if(NetUtil.getInstance(getActivity()).checkNetwork()){
					if(!mRefreshing&&!mLoading){
						// pageNum advances only when a load starts; a failed load steps it back.
						pageNum++;
						mLoading = true;
						requestData(false, -1);
					}
				}else {
					Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
					// Offline, the footer stays visible with a text message and no spinner.
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_expect));
					mFootView.hideProgressBar();
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Every scroll passes the visible range to the superclass so it can decide which card
			// should play.
			handlePlayListCardInfo(view, firstVisibleItem,visibleItemCount);
		}
	};
		
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The keep-screen-on flag applies to the whole activity window, not just this fragment.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		View view = inflater.inflate(R.layout.find_fragment, null);
		mHeaderView = inflater.inflate(R.layout.top_banner, null);
		mAquery = new AQuery(view);
		// A PID of "1001" selects both a different title and type=1 in requestData.
		if(Constants.PID.equals("1001")){
			mAquery.id(R.id.title_title).text(SolralixSeoulApplication.resources.getString(R.string.megagame));
		}else {
			mAquery.id(R.id.title_title).text(SolralixSeoulApplication.resources.getString(R.string.recommend));
		}
		mAquery.id(R.id.title_title).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mPtr = (PtrFrameLayout)mAquery.id(R.id.domain_ptr_view).getView();
		
		mListView = mAquery.id(R.id.domain_list).getListView();
		mFootView = new LoadMoreView(getActivity());
		// mAdapter and cardInfos are inherited; the full-screen listener sends the card and its
		// current progress to the player.
		mAdapter = new CommonCardContentAdapter(cardInfos,getActivity(),this, new CommonCardContentAdapter.FullScreenListener() {
			
			@Override
			public void onFullClick(CardInfo cardInfo, int progress) {
				Intent intent = new Intent(getActivity(), StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info",cardInfo);
				bundle.putInt("progress",progress);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragment",FullScreenPlayFragment.class);
				startActivityForResult(intent,101);
			}
		});
		mAdapter.setMarkFromType(2);
		mAdapter.setFromType(2);
		mAdapter.setMarkFromType(2);
		// Header and footer are added before setAdapter so the list wraps its adapter with them.
		mListView.addFooterView(mFootView);
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(scrollListener);
		mPtr.setPtrHandler(ptrHandler);
		// The only difference between the two calls is the requestValue passed to the ajax call:
		// -1 when online, 0 when offline.
		if(NetUtil.getInstance(getActivity()).checkNetwork()){
			requestData(true, -1);
		}else {
			requestData(true, 0);
			Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}

		// The banner header goes to the shared ViewPagerUtils; its carousel starts in onResume and
		// is stopped and released in onDestroy.
		viewPagerUtils = ViewPagerUtils.getInstance(getActivity());
		viewPagerUtils.setTopPagerView(mHeaderView);
		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the full-screen page returns without a result, and then nothing is
		// replayed.
		if(requestCode==101&&data!=null){
			mAdapter.rePlayFromFull((CardInfo)data.getSerializableExtra("info"), data.getIntExtra("progress", 0));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(viewPagerUtils!=null){
			viewPagerUtils.startCarouse();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void requestData(final boolean isRefresh,final int requestValue){
		final long startTime=System.currentTimeMillis();
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("pageno", String.valueOf(pageNum));
		params.put("pagesize", "20");
		if(Constants.PID.equals("1001")){
			params.put("type", "1");
		}else {
			params.put("type", "0");
		}
		String url = Constants.TOP_CARD_LIST;
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, MineCardListRequest.class, requestValue, new AjaxCallback<MineCardListRequest>() {
			@Override
			public void callback(String url, MineCardListRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				// Records how long the request took, measured from startTime.
				Utils.googleMathEvent(startTime,Constants.TOP_CARD_LIST);
				// The refresh header is closed on every response, successful or not.
				mPtr.refreshComplete();
				// A page counts as loaded only with status 200 and at least one card, so an empty
				// last page is treated as a failure: if page 3 comes back empty, pageNum drops
				// back to 2 and the next scroll asks for 3 again.
				if(object != null && object.getStatus() == 200 && object.getCardInfos().size()>0){
					if(isRefresh){
						// Before a refresh replaces the list, playing videos are stopped so no
						// player keeps pointing at a removed card.
						mAdapter.stopInvisableVideoView();
						stopMediaPlayer();
						cardInfos.clear();
					}
					cardInfos.addAll(object.getCardInfos());
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
				}else if(!isRefresh && pageNum > 1){
					pageNum--;
				}
				// The footer is hidden and both flags are cleared after every response, so the
				// next pull or scroll can start a new request.
				mFootView.setVisibility(View.GONE);
				mRefreshing = false;
				mLoading = false;
			}
		}, new MineCardListRequest());
	}

	@Override
	public void setPageTitle(String pageTitle) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(viewPagerUtils!=null){
			viewPagerUtils.stopCarouse();
			viewPagerUtils = null;
		}
		cardInfos.clear();
	}

}
