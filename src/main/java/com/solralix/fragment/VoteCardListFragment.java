/*
 * Shows a paged list of vote cards for one homeland, with pull-to-refresh, load-more on scroll,
 * and a panel for starting a new vote. Every load goes through getVoteCards, which builds the
 * request from the current pageNum and homelandId. Its callback either replaces or extends the
 * shared cardInfos list, depending on the mRefreshing flag. The mRefreshing and mLoading flags
 * stop a refresh and a load-more from running at the same time, and only the callback clears them.
 * Refresh, a successful vote post and refreshPage all reset pageNum to 1, while scrolling to the
 * bottom advances it.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.CommonCardContentAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.local.Constants;
import com.solralix.request.impl.CardJsonReqeust;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.PushVoteActivity;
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

@SuppressLint("ValidFragment")
public class VoteCardListFragment extends BaseCardFragment {
	private TextView mPushPic, mPushText, mPushCancel;
	public View mPushView;
	private ListView mList;
	private CommonCardContentAdapter mAdapter;
	private View mStartPush;
	private View headView;
	private LoadMoreView mFootView;
	private PtrFrameLayout frameLayout;
	/**
	 * True while a load-more request is in flight; set by the scroll listener and cleared in the
	 * request callback.
	 */
	private boolean mLoading;
	/**
	 * True while a first-page reload is in flight; the callback reads it to decide whether to
	 * clear the list before appending.
	 */
	private boolean mRefreshing;
	/**
	 * One-based page number sent as "pageno"; it grows by one per load-more and goes back to 1 on
	 * any full reload.
	 */
	private int pageNum = 1;
	/**
	 * This same list instance is handed to the adapter, so the callback edits it in place and then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<CardInfo> cardInfos = new ArrayList<>();

	public VoteCardListFragment() {
		super();
	}

	public VoteCardListFragment(Bundle bundle) {
		super(bundle);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView depends on mAquery being bound to this inflated view, so the AQuery must be
		// created first.
		View view = inflater.inflate(R.layout.fragment_vote, null);
		mAquery = new AQuery(view);
		ImageView back = (ImageView) mAquery.id(R.id.title_back).getView();
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TextView mEarthEdit = (TextView) mAquery.id(R.id.title_other).getTextView();
		Drawable setDrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.set_img);
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
		mEarthEdit.setCompoundDrawables(null, null, setDrawable, null);
		mEarthEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), PlanetInfoEditActivity.class);
				intent.putExtra("domainId", homelandId);
				// The planetType value 6 is a fixed extra passed as-is to the edit screen.
				intent.putExtra("planetType", 6);
				startActivity(intent);
			} 
		});
		initView();
		// With no domain name from the arguments, the title is left for getDomainInfo to fill in.
		if (domainName != null && domainName.length() > 0) {
			mAquery.id(R.id.title_title).text(domainName);
		} else {
			getDomainInfo();
		}

		if (NetUtil.getInstance(getActivity()).checkNetwork()) {
			getVoteCards(-1);
		} else {
			// offline: serve the cached list
			getVoteCards(0);
			Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
		// The header view created in initView is handed to the base class to fill, so initView
		// must run before this call.
		setCardViewPage(String.valueOf(planetType), String.valueOf(homelandId), headView);
		// When fromSubApp is set, the start-vote button is hidden, so the push panel cannot be
		// opened.
		if(fromSubApp){
			mAquery.id(R.id.start_vote).visibility(View.GONE);
		}
		return view;
	}
	private void initView(){
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.vote_card_head, null);
		mFootView = new LoadMoreView(SolralixSeoulApplication.app);
		frameLayout = (PtrFrameLayout) mAquery.id(R.id.vote_ptr_view).getView();
		frameLayout.setPtrHandler(ptrHandler);
		mList = mAquery.id(R.id.vote_list).getListView();
		// The header and footer added here are counted by the list's adapter, and the scroll
		// listener's bottom test relies on that.
		mList.addHeaderView(headView);
		mPushView = mAquery.findView(R.id.push_vote_view);
		mPushPic = (TextView) mAquery.findView(R.id.push_pic_text_vote);
		mPushText = (TextView) mAquery.findView(R.id.push_text_vote);
		mPushCancel = (TextView) mAquery.findView(R.id.push_vote_cancel);
		mStartPush = mAquery.findView(R.id.start_vote);
		mAdapter = new CommonCardContentAdapter(cardInfos, getActivity());
		mList.setAdapter(mAdapter);
		mList.setOnScrollListener(scrollListener);
		mList.addFooterView(mFootView);
		setListener();
	}
	private void setListener(){
		mStartPush.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The push panel is an overlay: this button shows it, and tapping the panel itself
				// or cancel hides it.
				mPushView.setVisibility(View.VISIBLE);
			}
		});
		mPushView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPushView.setVisibility(View.GONE);
			}
		});
		mPushPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launch of the vote editor is passed as the callback to LoginHelper.login, so
				// the editor opens only through that helper.
				LoginHelper.login(getActivity(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), PushVoteActivity.class);
						// Type 1 is sent from the picture option and type 0 from the text option;
						// everything else in the two handlers is the same.
						intent.putExtra("type", 1);
						intent.putExtra("homeland_id", homelandId);
						// If no domain name is available, the name is taken from mDomainInfo,
						// which getDomainInfo is expected to have loaded.
						if(TextUtils.isEmpty(domainName)){
							intent.putExtra("domain_name", mDomainInfo.getName());
						}else{
							intent.putExtra("domain_name", domainName);
						}
						startActivityForResult(intent, 111);
						mPushView.setVisibility(View.GONE);
					}
				});
			}
		});
		mPushText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginHelper.login(getActivity(), new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), PushVoteActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("homeland_id", homelandId);
						if(TextUtils.isEmpty(domainName)){
							intent.putExtra("domain_name", mDomainInfo.getName());
						}else{
							intent.putExtra("domain_name", domainName);
						}
						startActivityForResult(intent, 111);
						mPushView.setVisibility(View.GONE);
					}
				});
			}
		});
		mPushCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPushView.setVisibility(View.GONE);
			}
		});
	}
	PtrHandler ptrHandler = new PtrHandler() {
		
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {
			// Uses the library's default rule, so a pull only starts a refresh when the list is
			// already scrolled to its top.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
		
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if(NetUtil.getInstance(getActivity()).checkNetwork()){
				// If a load is already running, the indicator is closed at once; the running
				// request's callback will update the list.
				if(!mRefreshing && !mLoading){
					pageNum = 1;
					mRefreshing = true;
					getVoteCards(-1);
				}else{
					frameLayout.refreshComplete();
				}
			}else{
				Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				// Each path that sends no request must call refreshComplete itself, or the pull
				// indicator keeps spinning.
				frameLayout.refreshComplete();
			}
		}
	};
	OnScrollListener scrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int lastVisibalePositon = view.getLastVisiblePosition();
			ListAdapter adapter = view.getAdapter();
			// The count includes the header and footer. With 20 cards it is 22, so this matches
			// only when position 21, the footer, is the last visible row. The check runs only when
			// the scroll state changes.
			if(lastVisibalePositon == adapter.getCount() - 1){
				if(NetUtil.getInstance(getActivity()).checkNetwork()){
					if(!mRefreshing && !mLoading){
						pageNum++;
						mLoading = true;
						getVoteCards(-1);
					}
				}else{
					Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
					// Offline, the footer stays visible with a text message and no spinner instead
					// of loading.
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
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result reloads page 1, whatever the request code is, so a newly posted
		// vote appears at the top.
		if(resultCode == Activity.RESULT_OK){
			pageNum = 1;
			mRefreshing = true;
			getVoteCards(-1);
		}
	}
	/**
	 * The requestValue is passed as the third argument to mAquery.ajax: -1 is used for network
	 * loads and 0 for the offline start.
	 */
	private void getVoteCards(int requestValue) {
		// The start time is captured so the callback can report how long the request took.
		long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("pageno", String.valueOf(pageNum));
		params.put("pagesize", "20");
		params.put("homelandId", String.valueOf(homelandId));
		String url = Constants.VOTE_LIST;
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, CardJsonReqeust.class, requestValue, new AjaxCallback<CardJsonReqeust>(){

			@Override
			public void callback(String url,
					CardJsonReqeust object, AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.VOTE_LIST);
				// The callback runs on success and on failure, so the refresh indicator, footer
				// and both flags are always reset here.
				frameLayout.refreshComplete();
				if(object != null && object.getStatus()==200){
					if(mRefreshing){
						// Clearing only on refresh means a load-more appends page N's cards after
						// the ones already shown.
						cardInfos.clear();
					}
					cardInfos.addAll(object.getDatas());
					if(mAdapter!=null){
						mAdapter.notifyDataSetChanged();
					}
				}
				mFootView.setVisibility(View.GONE);
				mRefreshing = false;
				mLoading = false;
			}}, new CardJsonReqeust());
	}
	@Override
	public void refreshPage() {
		super.refreshPage();
		pageNum = 1;
		mRefreshing = true;
		getVoteCards(-1);
	}
	@Override
	public void setPageTitle(String title) {
		// An empty or null title falls back to a fixed label.
		if(!TextUtils.isEmpty(title)){
			mAquery.id(R.id.title_title).text(title);
		}else{
			mAquery.id(R.id.title_title).text("话题帖子");
		}
	}
}
