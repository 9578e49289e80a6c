/*
 * Shows a pull-to-refresh list of domains in one of two modes. MODE_XFAN loads the logged-in
 * user's attention list, or recommended domains when logged out, in a single request. MODE_KP
 * pages through a classify-filtered list 20 at a time as the user scrolls. Both paths fill the
 * shared planetDatas list that the adapter draws, and for a logged-in user they move domains
 * pinned in TopDomainManager to the front. A long press opens PopActivity, whose result pins,
 * unpins or unfollows the remembered item. A local REFRESH_DOMAIN_ACTION broadcast, registered in
 * onCreate and unregistered in onDestroy, reloads the list.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.DomainListAdapter;
import com.solralix.db.TopDomainManager;
import com.solralix.entity.DomainInfo;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.InitRequest;
import com.solralix.request.impl.DomainRequest;
import com.solralix.seoul.CreateDoaminActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.KaiPaiMainActivity;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.PopActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDomainFragment extends Fragment {

	private DomainListAdapter mAdapter;
	private AQuery mAquery;
	private AQuery mHeaderQuery;
	/**
	 * Cleared when a KP page request starts and set again when its callback runs, so scrolling
	 * cannot start a second page request while one is pending; it starts false, so scrolling does
	 * nothing before the first response arrives.
	 */
	private boolean mCanGetData;
	/**
	 * Set once a KP page returns fewer than 20 items, which stops scroll loading until
	 * pull-to-refresh resets it.
	 */
	private boolean mIsRequestComplete;

	private View mHeaderView;
	private ListView mPtrListView;
	private PtrFrameLayout mPtrRefreshView;
	private LoadMoreView mFootView;
	private TextView back;


	public static final String REFRESH_DOMAIN_ACTION = "refresh_domain_action";

	/**
	 * Position of the last long-pressed row, read back in onActivityResult as an index into
	 * planetDatas to find the domain the popup acted on.
	 */
	private int itemLongClickPosition;
	/**
	 * Next KP page to fetch; incremented after each successful page and reset to 1 by
	 * pull-to-refresh.
	 */
	private int mPageNum = 1;

	public static final int MODE_XFAN = 0;
	public static final int MODE_KP = 1;
	private int mMode = 0;

	/** 列表的全部数据 */
	private ArrayList<DomainInfo> planetDatas = new ArrayList<DomainInfo>();
	/** 我置顶的列表 */
	private ArrayList<DomainInfo> topDomains = new ArrayList<DomainInfo>();
	/**
	 * Per-uid store of pinned domains, read when the view is created and updated whenever a pin is
	 * dropped, added or removed.
	 */
	private TopDomainManager manager;

	public MyDomainFragment(){
		super();
	}

	/**
	 * A missing "mode" key yields 0, i.e. MODE_XFAN; the mode is also written in
	 * onSaveInstanceState because the system recreates fragments through the no-argument
	 * constructor.
	 */
	@SuppressLint("ValidFragment")
	public MyDomainFragment(Bundle data){
		super();
		mMode = data.getInt("mode");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mMode = savedInstanceState.getInt("mode", mMode);
		}
		manager = TopDomainManager.getInstance();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment, not the view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshDomainReceiver, new IntentFilter(REFRESH_DOMAIN_ACTION));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_planet, null);

		mHeaderView = inflater.inflate(R.layout.fragment_creat_domain_header, null);
		mAquery = new AQuery(view);
		mHeaderQuery = new AQuery(mHeaderView);
		initView();
		// Being offline only shows a toast; the first request below is still sent.
		if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {


			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();

		}
		// Pinned domains are loaded before the first request so that its merge step can move them
		// to the front; logged out, topDomains stays empty.
		if(SolralixSeoulApplication.userInfo.isLogin == 1){
			topDomains = manager.getTopDomains(SolralixSeoulApplication.userInfo.getUid());
		}

		if(mMode == MODE_KP){
			getDataKP(true);
		}else{
			requestData(true);
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mMode);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initView() {


		mFootView = new LoadMoreView(SolralixSeoulApplication.app);
		mFootView.setVisibility(View.GONE);

		// When Constants.PID equals "1001" the title shows the learn string and tapping it does
		// nothing; otherwise a tap opens StubActivity hosting InterestFragment with an empty
		// bundle.
		if (Constants.PID.equals("1001")) {
			// 开拍
			mAquery.id(R.id.title_title).text(R.string.learn).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
				}
			});

		} else {
			mAquery.id(R.id.title_title).text(R.string.domain_title).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent toOfMargin = new Intent(getActivity(), StubActivity.class);
					Bundle bundle = new Bundle();
					toOfMargin.putExtra("bundle", bundle);
					toOfMargin.putExtra("fragment", InterestFragment.class);
					getActivity().startActivity(toOfMargin);
				}
			});
		}

		mPtrRefreshView = (PtrFrameLayout) mAquery.id(R.id.ptr_refresh_view).getView();
		mPtrListView = mAquery.id(R.id.ptr_listView).getListView();

		mPtrRefreshView.setPtrHandler(ptrHandler);

		// Header and footer are added before setAdapter, which older ListView versions require.
		mPtrListView.addHeaderView(mHeaderView);
		mPtrListView.addFooterView(mFootView);

		mAdapter = new DomainListAdapter(getActivity(), planetDatas);
		mAdapter.setLongClickDomain(longClickDomain);
		mPtrListView.setAdapter(mAdapter);

		// The title_other view shows an add icon on its right and opens the host's slide menu; the
		// host must be KaiPaiMainActivity or ExpandMainActivity for the cast to succeed.
		back = mAquery.id(R.id.title_other).getTextView();
		Drawable setDrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.add);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set from
		// its minimum size.
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
		back.setCompoundDrawables(null, null, setDrawable, null);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof KaiPaiMainActivity) {
					// 开拍
					((KaiPaiMainActivity)getActivity()).openSlidMenu();
				}else {
					((ExpandMainActivity)getActivity()).openSlidMenu();
				}
			}
		});


		mHeaderQuery.id(R.id.create_domain).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The create screen is opened from the listener handed to LoginHelper.login, not
				// directly.
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {


						Intent intent = new Intent(getActivity(),CreateDoaminActivity.class);
						startActivity(intent);

					}
				});
			}
		});

		// KP mode hides the create button and loads further pages from scroll events.
		if (mMode == MODE_KP) {
			mHeaderQuery.id(R.id.create_domain).getTextView().setVisibility(View.GONE);

			mPtrListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					int lastPosition = view.getLastVisiblePosition();
					// Checked only when the scroll state changes. Example: with 20 items the
					// threshold is 17, so a last visible position of 18 or more loads the next
					// page; positions include the header row.
					if (lastPosition > mAdapter.getCount() - 3 && !mIsRequestComplete && mCanGetData) {
						getDataKP(false);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

			});
		}

	}

	/**
	 * 获取星球的列表数据
	 * 
	 * @param isRefresh
	 *            是否刷新
	 */
	private void requestData(final boolean isRefresh) {
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> parmlam = new HashMap<String, String>();
		String url;
		// Logged in, the attention list is requested with uid and token; logged out, the
		// recommended URL is requested with no parameters.
		if(SolralixSeoulApplication.userInfo.isLogin ==1){
			parmlam.put("uid", SolralixSeoulApplication.userInfo.getUid());
			parmlam.put("token", SolralixSeoulApplication.userInfo.getToken());
			url = Constants.MINE_ATTENTION_LIST;
		}else {
			url = Constants.RECOMMEND_DOMAIN_URL;

		}


		url = HttpUtil.buildURL(parmlam, url);
		// Uses a 10000 ms timeout; the elapsed time is reported against whichever URL the login
		// test picks.
		mAquery.ajax(url, BaseJsonRequest.class, 10000L, new AjaxCallback<BaseJsonRequest>() {

			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);

				if(SolralixSeoulApplication.userInfo.isLogin ==1){
					Utils.googleMathEvent(startTime, Constants.MINE_ATTENTION_LIST);
				}else {
					Utils.googleMathEvent(startTime,Constants.RECOMMEND_DOMAIN_URL);

				}

				// Called on every response, failures included, so the pull header always retracts.
				mPtrRefreshView.refreshComplete();
				if (object != null && object.getStatus() == 200) {
					// The list is cleared only on a successful response, so a failed refresh keeps
					// the old rows.
					if (isRefresh) {
						planetDatas.clear();
					}
					JSONArray jsonArray = object.getAvailableJsonObject().optJSONArray("data");

					if (jsonArray != null && jsonArray.length() > 0) {

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.optJSONObject(i);

							DomainInfo info = new DomainInfo();
							info.fillThis(json);
							planetDatas.add(info);

						}

						// Example: topDomains [A,B], response [C,A,D]. A is found, marked pinned,
						// replaced in topDomains by the server copy and removed, leaving [C,D]. B
						// is missing, so it is deleted from the store and from topDomains.
						// Inserting [A] at the front gives [A,C,D].
						if(SolralixSeoulApplication.userInfo.isLogin ==1 && topDomains !=null && topDomains.size() >0 ){

							//筛选出置顶的星球
							for (int i = 0; i < topDomains.size(); i++) {
								DomainInfo topDomain = topDomains.get(i);
								boolean isExist = false;
								for (int j = 0; j < planetDatas.size(); j++) {

									if(topDomain.getId() == planetDatas.get(j).getId()){
										isExist = true;

										DomainInfo domain = planetDatas.get(j);
										domain.setDomainTopStatus(1);
										topDomains.set(i,domain);

										planetDatas.remove(j);

									}
								}
								if(!isExist){
									manager.deleteEntity(topDomain,SolralixSeoulApplication.userInfo.getUid());
									topDomains.remove(i);
									// Stepping i back keeps the loop on the element that shifted
									// into slot i after the removal.
									i--;
								}
							}

							//插入 数据
							planetDatas.addAll(0, topDomains);
						}

						if(mAdapter !=null){
							mAdapter.notifyDataSetChanged();
						}

					}else{

						mFootView.setVisibility(View.VISIBLE);
						mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_no_more));
						mFootView.hideProgressBar();
					}
				}
				mFootView.setVisibility(View.GONE);

			}
		}, new BaseJsonRequest() {

			@Override
			public void parse(JSONObject obj) {
				parseBaseConstructure(obj);
			}
		});
	}

	private BroadcastReceiver refreshDomainReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Always reloads through requestData, whatever the mode.
			requestData(true);
		}
	};

	private DomainListAdapter.onLongClickDomain longClickDomain = new DomainListAdapter.onLongClickDomain() {

		@Override
		public void onLongClick(int position, DomainInfo oneTableDomain) {

			// Acts only when the content view is not offset downward, i.e. no pull-to-refresh drag
			// is in progress.
			if (mPtrRefreshView.getContentView().getTop() <= 0){
				itemLongClickPosition = position;

				Intent domainPopIntent = new Intent(getActivity(), PopActivity.class);
				domainPopIntent.putExtra("pop_type", 3);

				Bundle bundle= new Bundle();
				// Passes the current pin state so the popup can offer pin or unpin; the attention
				// value is added only when the domain's master uid differs from the current
				// user's.
				if(oneTableDomain.getDomainTopStatus() == 1){
					bundle.putInt("my_domain_top_value", 1);
				}else{
					bundle.putInt("my_domain_top_value", 0);
				}
				if(!planetDatas.get(position).getDomainMaster().getUid().equals(SolralixSeoulApplication.userInfo.getUid())){
					bundle.putInt("my_domain_attention_value", 11);
				}

				domainPopIntent.putExtra("pop_bundle", bundle);
				// onActivityResult identifies this popup by its result code, not by request code
				// 1000.
				startActivityForResult(domainPopIntent, 1000);
			}
		}
	};

	PtrHandler ptrHandler = new PtrHandler() {


		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// A pull refresh is allowed only when PtrDefaultHandler finds the content can be
			// pulled down.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {


			if (NetUtil.getInstance(getActivity()).checkNetwork()) {
				// 有网络连接时
				if(mMode == MODE_KP){
					// A KP refresh resets paging before loading page 1 again.
					mPageNum = 1;
					mIsRequestComplete = false;
					getDataKP(true);
				}else{
					requestData(true);
				}
			} else {
				Toast.makeText(getActivity(),SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				// Offline, the refresh is completed at once so the header retracts.
				mPtrRefreshView.refreshComplete();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only popup results carrying MY_DOMAIN_RESULT_CODE and a data intent are handled.
		if(resultCode == PopActivity.MY_DOMAIN_RESULT_CODE && data != null){

			int clickValue = data.getIntExtra(PopActivity.MY_DOMAIN_CLICK_TYPE, 0);
			DomainInfo domain = planetDatas.get(itemLongClickPosition);

			if(clickValue == PopActivity.CLICK_TYPE_TOP){
				// 置顶 或者 取消置顶
				if(domain.getDomainTopStatus() == 1){
					for (int i = 0; i < topDomains.size(); i++) {
						if(topDomains.get(i).getId() == domain.getId()){
							topDomains.remove(i);
						}
					}
					planetDatas.remove(domain);
					domain.setDomainTopStatus(0);
					planetDatas.add(planetDatas.size(), domain);

					manager.deleteEntity(domain,SolralixSeoulApplication.userInfo.getUid());

				}else{

					// Pin: the domain goes to the front of both topDomains and planetDatas and is
					// saved in the store.
					domain.setDomainTopStatus(1);
					topDomains.add(0,domain);

					planetDatas.remove(domain);
					planetDatas.add(0,domain);

					manager.insertToCheckdTable(SolralixSeoulApplication.userInfo.getUid(), domain);

				}
				if(mAdapter !=null){
					mAdapter.notifyDataSetChanged();
				}
			}else if(clickValue == PopActivity.CLICK_TYPE_ATTENTION){
				// 取消关注
				attentionRequest(domain);
				// The row is removed locally right after the unfollow request is sent, without
				// waiting for its response; the bounds check covers a position left over from an
				// earlier list.
				if(planetDatas.size() >0 && itemLongClickPosition < planetDatas.size()){
					planetDatas.remove(itemLongClickPosition);
				}
				if(mAdapter !=null){
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Uses the same activity's LocalBroadcastManager as the registration in onCreate.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshDomainReceiver);

	}

	public void attentionRequest(DomainInfo domainInfo){

		// Returns without sending when the remembered position falls outside the range the check
		// allows.
		if (itemLongClickPosition < 0 || itemLongClickPosition > planetDatas.size()) {
			return;
		}
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandid", String.valueOf(domainInfo.getId()));
		params.put("planetType", String.valueOf(domainInfo.getPlanetType()));
		String url = Constants.CANNEL_ATTENTION_DOMAIN;
		url = HttpUtil.buildURL(params, url);
		// The callback only records timing; the list was already changed by the caller.
		mAquery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {

			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.CANNEL_ATTENTION_DOMAIN);
				if (object != null && object.getStatus() == 200) {
				}
			}
		}, new BaseJsonRequest() {

			@Override
			public void parse(JSONObject obj) {
				parseBaseConstructure(obj);
			}
		});



	}

	/**
	 * Requests page mPageNum; isClear replaces the list instead of appending to it.
	 */
	public void getDataKP(boolean isClear){

		mCanGetData = false;

		String url = Constants.GET_EACH_CLASSIFY_DOMAIN_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("classifyvalue", InitRequest.KP_CLASSIFY_VALUE);

		params.put("classifytype", InitRequest.KP_CLASSIFY_TYPE);
		params.put("pageno", String.valueOf(mPageNum));
		// The page size of 20 matches the under-20 end-of-data test in the callback.
		params.put("pagesize", "20");
		url = HttpUtil.buildURL(params, url);

		final boolean refresh = isClear;
		// Uses a new AQuery bound to the activity instead of the fragment's view AQuery.
		AQuery aQuery = new AQuery(getActivity());
		aQuery.ajax(url, DomainRequest.class, new AjaxCallback<DomainRequest>() {

			@Override
			public void callback(String url, DomainRequest object, AjaxStatus status) {

				super.callback(url, object, status);

				mPtrRefreshView.refreshComplete();
				if (object != null && object.getStatus()  == 200) {

					mPageNum++;
					// Example: a full page of 20 keeps scroll loading enabled, while a page of 13
					// marks the list complete.
					if (object.getDomainInfos().size() < 20 ) {
						mIsRequestComplete = true;
					}

					if (refresh) {
						planetDatas.clear();
					}
					planetDatas.addAll( object.getDomainInfos());


					// Pins are merged only on a refresh, so later pages appended by scrolling do
					// not insert the pinned domains again.
					if(refresh && SolralixSeoulApplication.userInfo.isLogin ==1 && topDomains !=null && topDomains.size() >0 ){

						//筛选出置顶的星球
						for (int i = 0; i < topDomains.size(); i++) {
							DomainInfo topDomain = topDomains.get(i);
							boolean isExist = false;
							for (int j = 0; j < planetDatas.size(); j++) {

								if(topDomain.getId() == planetDatas.get(j).getId()){
									isExist = true;

									DomainInfo domain = planetDatas.get(j);
									domain.setDomainTopStatus(1);
									topDomains.set(i,domain);

									planetDatas.remove(j);

								}
							}
							if(!isExist){
								manager.deleteEntity(topDomain,SolralixSeoulApplication.userInfo.getUid());
								topDomains.remove(i);
								i--;
							}
						}

						//插入 数据
						planetDatas.addAll(0, topDomains);
					}
					// 通知更新了数据
					mAdapter.notifyDataSetChanged();
				}
				// Reset even after a failure, so a later scroll can retry the same page.
				mCanGetData = true;
			}
		},new DomainRequest());

	}

}
