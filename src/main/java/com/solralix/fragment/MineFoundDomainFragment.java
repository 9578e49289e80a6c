/*
 * Shows a paged list of domains for the signed-in user, with pull-to-refresh, load-more on scroll
 * and a back button. type picks one of two endpoints and titles: MYCREATED or MYINVITED. type
 * comes from the Bundle constructor and is kept across recreation through the saved instance
 * state. onCreateView builds the view once and loads the first page; the pull handler resets
 * pageNum to 1 and the scroll listener advances it, both calling getDomainList. Its callback
 * replaces or extends domainInfos, steps pageNum back when a load-more fails, and shows the empty
 * view whenever the list ends up with no rows.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.DomainListAdapter;
import com.solralix.entity.DomainInfo;
import com.solralix.local.Constants;
import com.solralix.request.impl.DomainRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lint is silenced because of the Bundle constructor; on framework recreation the no-arg
 * constructor runs and type comes back from the saved state.
 */
@SuppressLint("ValidFragment")
public class MineFoundDomainFragment extends Fragment{
	private AQuery aQuery;
	private View view;
	
	/**
	 * Key for type in both the argument Bundle and the saved state; any value other than MYCREATED
	 * selects the joined list.
	 */
	public static final String TYPE_KEY="type_key";
	public static final int MYCREATED=0;
	public static final int MYINVITED=1;
	
	private int pageNum=1;
	/**
	 * Set only for load-more requests and cleared in their callback, so a pull-to-refresh in
	 * flight does not block load-more.
	 */
	private boolean isLoadingMore;
	private PtrFrameLayout frameLayout;
	private ListView mDomainList;
	private LoadMoreView mFootView;

	private DomainListAdapter domainAdapter;
	private int type=0;//0:我占领的,1:我参与的
	private ArrayList<DomainInfo> domainInfos=new ArrayList<>();
	
	public MineFoundDomainFragment(){}
	public MineFoundDomainFragment(Bundle bundle){
		// A missing key falls back to MYCREATED.
		type=bundle.getInt(TYPE_KEY, 0);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on recreation; the saved value then replaces the no-arg constructor's default of 0.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt(TYPE_KEY, type);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that the no-arg constructor path can restore type in onCreate.
		outState.putInt(TYPE_KEY, type);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept in a field and reused, so when the fragment's view is recreated the
		// list keeps its rows and no new first page is fetched.
		if (view==null) {
			view=inflater.inflate(R.layout.mine_found_domain_fragment, null);
			aQuery=new AQuery(view);
			if (type==MYCREATED) {
				aQuery.id(R.id.title_title).text("我占领的星球");
			}else{
				aQuery.id(R.id.title_title).text("我参与的星球");
			}
			ImageView back=(ImageView) aQuery.id(R.id.title_back).getView();
			back.setImageResource(R.mipmap.arrow_back);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finishFragment();
				}
			});
			initView();
			if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
				// pageNum still holds its initial 1 here, since this branch runs only on the first
				// view creation.
				getDomainList(true);
			}else {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			}
		}
		return view;
	}
	
	public void initView(){
		mFootView=new LoadMoreView(SolralixSeoulApplication.app);
		
		frameLayout=(PtrFrameLayout) aQuery.id(R.id.domain_ptr_view).getView();
		frameLayout.setPtrHandler(ptrHandler);
		mDomainList=aQuery.id(R.id.domain_list).getListView();
		domainAdapter=new DomainListAdapter(getActivity(), domainInfos);
		// Added before setAdapter, which also makes the footer the last adapter position the
		// scroll listener compares against.
		mDomainList.addFooterView(mFootView);
		mDomainList.setOnScrollListener(scrollListener);
		mDomainList.setAdapter(domainAdapter);
	}
	
	private AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
            // There is no scroll-state check, so any state change while the footer is the last
            // visible row can start a load.
            int lastPosition=view.getLastVisiblePosition();
            Adapter adapter=view.getAdapter();
            // The adapter count includes the footer, so this triggers when the footer row is the
            // last visible one, once until the page asked for has come back.
            if (lastPosition==adapter.getCount()-1 && !isLoadingMore) {
				if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
					// The page number is advanced before the request and is rolled back on
					// failure.
					pageNum++;
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
					mFootView.showProgressBar();
					getDomainList(false);
					
				}else{
					// Offline: the footer shows the load_expect text without a spinner, and
					// pageNum is not advanced.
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
				// Back to the first page; the callback then clears domainInfos before adding the
				// reply.
				pageNum=1;
				getDomainList(true);
			}else {
				Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		     	// No request means no callback to end the refresh, so the header is closed here.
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
	 * 获取我占领或参与的星球
	 */
	public void getDomainList(final boolean isRefresh){
		// Taken before the checks and URL building; the elapsed time is reported from the
		// callback.
		final long startTime=System.currentTimeMillis();
		if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
			return;
		}
		// Signed out: no request is sent, the footer is hidden and the empty view shown, and
		// isLoadingMore stays false.
		if(SolralixSeoulApplication.userInfo.isLogin==0){
			mFootView.setVisibility(View.GONE);
			aQuery.id(R.id.empty_view).visibility(View.VISIBLE);
			return;
		}
		String domainUrl;
		// type selects the endpoint: MYCREATED uses the found-domain list, any other value the
		// joined-domain list.
		if (type==MYCREATED) {
			domainUrl=Constants.MINE_FOUND_DOMAIN_LIST;
		}else{
			domainUrl=Constants.MINE_DOMAIN_LIST;
		}
		
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("pageno", String.valueOf(pageNum));
		// Asks the server for 11 rows per page.
		params.put("pagesize", "11");
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		domainUrl=HttpUtil.buildURL(params, domainUrl);
		if (!isRefresh) {
			isLoadingMore=true;
		}
		
		aQuery.ajax(domainUrl, DomainRequest.class, new AjaxCallback<DomainRequest>(){

			@Override
			public void callback(String url, DomainRequest domainsRequest,
					AjaxStatus status) {
				super.callback(url, domainsRequest, status);
				if (!isRefresh) {
					isLoadingMore=false;
				}
				// Reported under MINE_FOUND_DOMAIN_LIST whichever endpoint was called.
				Utils.googleMathEvent(startTime, Constants.MINE_FOUND_DOMAIN_LIST);
				// Closed after every reply, successful or not, so the pull header never stays
				// open.
				frameLayout.refreshComplete();
				if (domainsRequest!=null && domainsRequest.getStatus()==200) {
					if (isRefresh) {
						domainInfos.clear();
					}
					domainInfos.addAll(domainsRequest.getDomainInfos());
					if (domainAdapter!=null) {
						domainAdapter.notifyDataSetChanged();
					}
				} else if (!isRefresh && pageNum>1) {
					pageNum--;
				}
				// Checked after every reply, so a failed first load with no earlier rows also
				// shows the empty view.
				if (domainInfos.size()<=0) {
					aQuery.id(R.id.empty_view).visibility(View.VISIBLE);
				}else{
					aQuery.id(R.id.empty_view).visibility(View.GONE);
				}
				mFootView.setVisibility(View.GONE);
			}
		},new DomainRequest());
	}
	
	/**
	 * Pops the top back stack entry when there is one, otherwise finishes the hosting activity;
	 * does nothing once the fragment has no activity.
	 */
	public void finishFragment(){
		if(getActivity() != null){
			if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0){
				getActivity().getSupportFragmentManager().popBackStack();
			}else{
				getActivity().finish();
			}
		}
	}
	
}
