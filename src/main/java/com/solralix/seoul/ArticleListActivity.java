/*
 * Shows a paged, pull-to-refresh list of cards for one domain, identified either by a serialized
 * DomainInfo extra or by plain domainId and planetType extras. requestData sends every page
 * request. Its callback either replaces the list (refresh) or appends to it (load-more). pageNum
 * and isLoadingMore are shared between the scroll listener, the pull handler and that callback, so
 * only one load-more runs at a time. BaseCardActivity supplies the header carousel, the domain
 * lookup that may later retitle the page, and refreshPage calls after a broadcast.
 */
package com.solralix.seoul;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.adapter.CommonCardContentAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.local.Constants;
import com.solralix.request.impl.CardJsonReqeust;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleListActivity extends BaseCardActivity{
	private PtrFrameLayout mPtrFrameLayout;
	private ListView mListView;
	private CommonCardContentAdapter mAdapter;
	private int pageNum = 1;
	private AQuery mAQuery;
	private View headView;
	/**
	 * Backing list handed to the adapter at construction; it is cleared and refilled in place so
	 * the adapter sees each change after notifyDataSetChanged.
	 */
	private ArrayList<CardInfo> datas = new ArrayList<CardInfo>();
	private LoadMoreView mFootView;
	private TextView mTitle;
	private TextView mDomainEdit;//规划/编辑
	private int homelandid,planetType;
	private ProgressDialog mDialog;
	private DomainInfo mDomainInfo;
	/**
	 * True from the moment a load-more request is sent until its callback runs; it blocks further
	 * scroll-triggered loads.
	 */
	private boolean isLoadingMore;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);
		mAQuery=new AQuery(this);
		Intent intent=getIntent();
		mTitle=mAQuery.id(R.id.title_title).getTextView();
		mDomainInfo=(DomainInfo) intent.getSerializableExtra("entity");
		// Without the entity extra, missing ids fall back to -1 and the title stays blank until
		// the getDomainInfo callback calls setPageTitle.
		if(mDomainInfo!=null){
			homelandid=mDomainInfo.getId();
			planetType=mDomainInfo.getPlanetType();
			mTitle.setText(mDomainInfo.getName());
		}else{
			homelandid = intent.getIntExtra("domainId", -1);
			planetType = intent.getIntExtra("planetType", -1);
		}
		headView = LayoutInflater.from(this).inflate(R.layout.article_list_head,null);
		mPtrFrameLayout = (PtrFrameLayout) mAQuery.id(R.id.ptr).getView();
		mListView = (ListView) mAQuery.id(R.id.list_datas).getView();
		mListView.addHeaderView(headView);
		mDomainEdit=mAQuery.id(R.id.title_other).getTextView();
		Drawable setDrawable=SolralixSeoulApplication.resources.getDrawable(R.mipmap.set_img);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its intrinsic minimum size first.
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
		mDomainEdit.setCompoundDrawables(null, null, setDrawable, null);
		mPtrFrameLayout.setPtrHandler(ptrHandler);
		mFootView = new LoadMoreView(SolralixSeoulApplication.app);
		mAdapter = new CommonCardContentAdapter(datas, this);
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(onScrollListener);
		// The footer only appears once a load-more starts or the network is found missing at the
		// list end.
		mFootView.setVisibility(View.GONE);
		ImageView back=(ImageView) mAQuery.id(R.id.title_back).getView();
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		mDomainEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ArticleListActivity.this,PlanetInfoEditActivity.class);
				intent.putExtra("domainId", homelandid);
				intent.putExtra("planetType", 3);
				startActivity(intent);
			}
		});
		// Offline at start, nothing is requested and the list stays empty until a pull-to-refresh
		// or refreshPage succeeds.
		if(NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()){
			if (mDialog==null) {
				mDialog=new ProgressDialog(this);
			}
			mDialog.setMessage(SolralixSeoulApplication.resources.getString(R.string.loading));
			mDialog.show();
			requestData(true);
			setCardViewPage(String.valueOf(planetType), String.valueOf(homelandid),headView);
			getDomainInfo(String.valueOf(homelandid), String.valueOf(planetType));
		}else {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
		
	}
	private PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if(NetUtil.getInstance(ArticleListActivity.this).checkNetwork()){
				pageNum = 1;
				requestData(true);
			}else{
				Toast.makeText(ArticleListActivity.this, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				// No request is sent here, so the pull header must be released directly or it
				// would stay in its refreshing state.
				frame.refreshComplete();
			}
		}
	};
	/**
	 * isRefresh true reloads from the current pageNum, which callers reset to 1, and replaces the
	 * list; false appends the page the scroll listener already advanced to.
	 */
	private void requestData(final boolean isRefresh) {
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("pageno", String.valueOf(pageNum));
		params.put("pagesize", String.valueOf(20));
		String url =  Constants.ARTICLE_LIST_URL;
		params.put("homelandid", String.valueOf(homelandid));
		// planetType goes into the URL template's placeholder; the other values, including
		// homelandid, go into params for HttpUtil.buildURL.
		url=url.replace("${planettype}",String.valueOf(planetType));
		url = HttpUtil.buildURL(params, url);
		mAQuery.ajax(url, CardJsonReqeust.class, new AjaxCallback<CardJsonReqeust>(){
			@Override
			public void callback(String url, CardJsonReqeust object, AjaxStatus status) {
				super.callback(url, object, status);
				// Receives the start time taken before the request and the raw URL constant, not
				// the built URL.
				Utils.googleMathEvent(startTime, Constants.ARTICLE_LIST_URL);
				// Called for both request kinds, since a load-more can finish while a pull is
				// active.
				mPtrFrameLayout.refreshComplete();
				if(!isRefresh){
					isLoadingMore = false;
					// A missing object or a status other than 200 undoes the scroll listener's
					// increment. For example, pageNum 3 becomes 4 before the request and drops
					// back to 3 on failure.
					if(object == null || object.getStatus() != 200){
						pageNum--;
					}
				}
				if(object != null && object.getStatus() == 200){
					ArrayList<CardInfo> lists = object.getDatas();
					// An empty page leaves datas untouched, so a refresh returning nothing keeps
					// the old cards on screen.
					if(lists.size() > 0){
						if(isRefresh){
							datas.clear();
						}
						datas.addAll(lists);
						// onCreate always creates the adapter, so the notify branch is the one
						// normally taken.
						if(mAdapter == null){
							mAdapter = new CommonCardContentAdapter(datas, ArticleListActivity.this);
							mListView.setAdapter(mAdapter);
						}else{
							mAdapter.notifyDataSetChanged();
						}

					}else{
						mFootView.setVisibility(View.VISIBLE);
						mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_no_more));
						mFootView.hideProgressBar();
					}
				}
				// Closes the loading dialog shown in onCreate; later calls find it already
				// dismissed.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mFootView.setVisibility(View.GONE);
				
			}
		}, new CardJsonReqeust() {});
	}
	AbsListView.OnScrollListener onScrollListener= new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getAdapter here includes the header and footer, so the last index equals count - 1
			// when the footer row is reached.
			int lastItemIndex = view.getLastVisiblePosition();
			Adapter adapter=view.getAdapter();
			if(lastItemIndex == adapter.getCount() -1 && !isLoadingMore){
				if(NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()){
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
					mFootView.showProgressBar();
					// pageNum goes up before the request and is rolled back if the request
					// fails, so that page is requested again on the next load-more.
					pageNum++;
					isLoadingMore = true;
					requestData(false);
				}
				else{
					// Offline, pageNum and isLoadingMore are unchanged, so scrolling to the end
					// again retries the same page.
					Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_expect));
					mFootView.hideProgressBar();
				}
			}
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
	};
	@Override
	public void refreshPage() {
		if(NetUtil.getInstance(this).checkNetwork()){
			pageNum=1;
			requestData(true);
		}
		
	}
	@Override
	public void setPageTitle(String title) {
		// A null or empty name from the domain lookup leaves the current title, such as the one
		// set from the intent entity.
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		}
		
	}
	
	


}
