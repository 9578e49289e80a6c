/*
 * Shows a homeland's cards in three tabs: newest, high, and a ranked user list. Each tab has its
 * own pull-to-refresh frame, and only the selected one is visible. currentListType decides what
 * refresh and load-more requests fetch: getBickerCards serves the two card tabs and
 * getStrongUserList serves the ranked tab. On a tab change, clickTab stops a marked video,
 * repoints the inherited mAdapter and cardInfos, loads an empty tab, and slides the underline. The
 * loadingMore flag keeps the scroll listener from sending another page request while one is
 * pending.
 */
package com.solralix.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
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
import com.solralix.adapter.StrongUserAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.entity.StrongUser;
import com.solralix.local.Constants;
import com.solralix.media.MediaUtils.MediaManager;
import com.solralix.request.impl.BickerListRequest;
import com.solralix.request.impl.BickerTopListRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.PublishBickerActivity;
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

/**
 * The ValidFragment suppression is needed because of the Bundle-taking constructor; the framework
 * recreates fragments only through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class BickerCardListFragment extends MediaPlayerFragment {
	
	/**
	 * Tab codes. 1 and 2 are also sent unchanged as the tab query parameter of the card list
	 * request.
	 */
	public final static int BICKER_LIST_NEW = 1; 
	public final static int BICKER_LIST_HIGH = 2; 
	public final static int BICKER_LIST_STRONG = 3; 
	
	private int currentListType = BICKER_LIST_NEW;
	private PtrFrameLayout frameLayout;
	private PtrFrameLayout hotFrameLayout;
	private ListView mList;
	private LoadMoreView mFootView;
	private LoadMoreView mHotFootView;
	/**
	 * True only while a load-more request is pending; refreshes never set it. It is shared by both
	 * card lists, so a pending page on one tab also blocks load-more on the other.
	 */
	private boolean loadingMore;
	
	/**
	 * Backing lists of the two card adapters. They are cleared and refilled in place, so the
	 * adapters keep seeing the same list objects.
	 */
	ArrayList<CardInfo> newCardInfos = new ArrayList<CardInfo>();
	ArrayList<CardInfo>  hotCardInfos = new ArrayList<CardInfo>();
	
	private View mStartPush;
	private TextView mNewText, mHighText, mStrongText;
	private View moveLine, focusMainLine; // 线性 动画
	
	CommonCardContentAdapter mNewAdapter;
	CommonCardContentAdapter mHotAdapter;
	
	
	private PtrFrameLayout topFrameLayout;
	private ListView hotList;
	private ListView topList;
	StrongUserAdapter mTopAdapter;
	/**
	 * Ranked users for the third tab, filled in place for mTopAdapter in the same way as the card
	 * lists.
	 */
	private ArrayList<StrongUser> strongUsers = new ArrayList<StrongUser>();
	
	
	public BickerCardListFragment(Bundle args) {
		super(args);
	}
	public BickerCardListFragment() {
		super();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_bicker_card_list, container, false);
		mAquery = new AQuery(view);
		ImageView back = (ImageView) mAquery.id(R.id.title_back).getView();
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TextView mEarthEdit = mAquery.id(R.id.title_other).getTextView();
		// setCompoundDrawables draws nothing without bounds, so the drawable is given its minimum
		// size first.
		Drawable setDrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.set_img);
		setDrawable.setBounds(0,0,setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
		mEarthEdit.setCompoundDrawables(null, null, setDrawable, null);
		mEarthEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						PlanetInfoEditActivity.class);
				// planetType 8 is the same value sent with every request in this class.
				intent.putExtra("domainId", homelandId);
				intent.putExtra("planetType", 8);
				startActivity(intent);
			}
		});
		// initView must run before the title and list requests, because they and their callbacks
		// use the views and adapters it creates.
		initView();
		// A domain name already held by the inherited field is shown directly; otherwise the
		// inherited getDomainInfo is called.
		if(domainName != null && domainName.length() > 0){
			mAquery.id(R.id.title_title).text(domainName);
		}else {
			getDomainInfo();
		}
		// Only the newest tab is loaded up front; the other tabs load on their first selection in
		// clickTab.
		if (NetUtil.getInstance(getActivity()).checkNetwork()) {
			getBickerCards(true);
		} else {
			Toast.makeText(
					getActivity(),
					SolralixSeoulApplication.resources
							.getString(R.string.no_net), Toast.LENGTH_SHORT)
					.show();
		}
		
		// When opened from a sub-app, the publish button is hidden.
		if(fromSubApp){
			mAquery.id(R.id.start_vote).visibility(View.GONE);
		}
		return view;
	}
	
	private void initView() {
		mFootView = new LoadMoreView(SolralixSeoulApplication.app);
		mHotFootView = new LoadMoreView(SolralixSeoulApplication.app);
		// Each tab takes a third of the screen width, and moveFocusLine slides by that same width.
		// For example, on a 1080-pixel screen the line is 360 wide and sits at 0, 360 or 720.
		focusMainLine =mAquery.id(R.id.commodity_tab_line).getView();
		focusMainLine.getLayoutParams().width = SolralixSeoulApplication.screenWidth / 3;//底部显示动画线性tab的宽度 
		moveLine = mAquery.id(R.id.focus_move_line).getView();
		moveLine.getLayoutParams().width = SolralixSeoulApplication.screenWidth
				/ 3;
		
		mNewText = mAquery.id(R.id.guess_new).getTextView();
		mHighText = mAquery.id(R.id.guess_high).getTextView();
		mStrongText = mAquery.id(R.id.guess_strong).getTextView();
		// The third tab's label is set in code, replacing any text from the layout.
		mStrongText.setText("最奇葩");
		// 初始化页面
		frameLayout = (PtrFrameLayout) mAquery.id(R.id.vote_ptr_view).getView();
		mList = mAquery.id(R.id.vote_list).getListView();
		hotFrameLayout = (PtrFrameLayout) mAquery.id(R.id.vote_ptr_view_hot).getView();
		topFrameLayout = (PtrFrameLayout) mAquery.id(R.id.vote_ptr_top_list).getView();
		
		hotList = mAquery.id(R.id.vote_list_hot).getListView();
		topList = mAquery.id(R.id.vote_list_top).getListView();
		
		// All three frames share one handler. It picks what to reload from currentListType, not
		// from the frame that was pulled.
		frameLayout.setPtrHandler(ptrHandler);
		hotFrameLayout.setPtrHandler(ptrHandler);
		topFrameLayout.setPtrHandler(ptrHandler);
		
		mNewAdapter = new CommonCardContentAdapter(newCardInfos,getActivity());
		
	
		mList.setAdapter(mNewAdapter);
		// The newest tab starts active, so the inherited mAdapter and cardInfos point at it until
		// clickTab switches them.
		mAdapter = mNewAdapter;
		cardInfos = newCardInfos;
		mHotAdapter = new CommonCardContentAdapter(hotCardInfos,getActivity());
		hotList.setAdapter(mHotAdapter);
		mTopAdapter = new StrongUserAdapter(getActivity(), strongUsers, 8);
		topList.setAdapter(mTopAdapter);
		// Only the two card lists page on scroll; the ranked list gets neither a scroll listener
		// nor a footer.
		mList.setOnScrollListener(scrollListener);
		hotList.setOnScrollListener(scrollListener);
		// Each card list has its own footer view instance.
		mList.addFooterView(mFootView);
		hotList.addFooterView(mHotFootView);
		mStartPush = mAquery.findView(R.id.start_vote);
		setListener();
	}
	
	
	private void setListener() {
		mStartPush.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Publishing goes through LoginHelper, which is handed the listener that opens the
				// publish screen with the homeland id and name.
				LoginHelper.login(getActivity(), new View.OnClickListener() {
		 			@Override
		 			public void onClick(View v) {
		 				Intent intent = new Intent(getActivity(),
		 						PublishBickerActivity.class);
		 				intent.putExtra("homeland_id", homelandId);
		 				// Falls back to the domainName field when no domain info object is held.
		 				if(mDomainInfo == null){
		 					intent.putExtra("domain_name", domainName);
		 				}else{
		 					intent.putExtra("domain_name", mDomainInfo.getName());
		 				}
		 				startActivity(intent);
		 			
		 			}
		 		});
				
			}
		});
		mNewText.setOnClickListener(clickListener);
		mHighText.setOnClickListener(clickListener);
		mStrongText.setOnClickListener(clickListener);
	}
	
	
	/**
	 * Loads one page of 20 cards for currentListType. When refresh is true, the list is replaced.
	 * Otherwise, the page is appended after the last card's id of the tab being loaded, which is
	 * sent as the offset.
	 */
	private void getBickerCards(final boolean refresh){
		// The start time is reported in the callback through Utils.googleMathEvent, together with
		// the endpoint.
		final long startTime = System.currentTimeMillis();
		final int listType = currentListType;
		if(!refresh){
			loadingMore = true;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		
		// For a load-more, offset is the id of the last card already in that tab; with 20 cards
		// loaded, it is the 20th card's id. A refresh or an empty list sends no offset and so asks
		// for the first page.
		ArrayList<CardInfo> shown = currentListType == BICKER_LIST_HIGH ? hotCardInfos : newCardInfos;
		if(!refresh && shown.size()>0){
			params.put("offset",shown.get(shown.size()-1).getId());
		}
		params.put("pagesize", "20");
		// tab is the raw tab code: 1 for newest, 2 for high.
		params.put("tab", String.valueOf(currentListType));
		params.put("homelandId", String.valueOf(homelandId));
		params.put("planetType", String.valueOf(8));
		String url = Constants.BICKER_CARD_LIST;
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BickerListRequest.class, new AjaxCallback<BickerListRequest>(){
			
			@Override
			public void callback(String url, BickerListRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime, Constants.BICKER_CARD_LIST);
				// Cleared before the status check, so a null or failed response still lets the
				// user scroll to the bottom and try again.
				if(!refresh){
					loadingMore = false;
				}
				if(object != null && object.getStatus() == 200){	
					// The tab is the one current when the request was sent, so the page goes to
					// that tab's list even if the user switches tabs in between.
					if(listType == BICKER_LIST_HIGH){
						hotFrameLayout.refreshComplete();
						if(refresh){
							// A refresh replaces the list; a load-more appends the page after the
							// cards already shown.
							hotCardInfos.clear();
						}
						hotCardInfos.addAll(object.getCardInfos());
						mHotAdapter.notifyDataSetChanged();
					}
					if(listType == BICKER_LIST_NEW){
						frameLayout.refreshComplete();
						if(refresh){
							newCardInfos.clear();
						}
						newCardInfos.addAll(object.getCardInfos());
						mNewAdapter.notifyDataSetChanged();
					}
					(listType == BICKER_LIST_HIGH ? mHotFootView : mFootView).setVisibility(View.GONE);
				}else {
					// On failure, both card frames stop their refresh indicator; the footer is
					// left as it was.
					hotFrameLayout.refreshComplete();
					frameLayout.refreshComplete();
				}
			}
		}, new BickerListRequest());
	}
	
	/**
	 * Loads the ranked list for the third tab with no paging. isRefresh clears the old entries
	 * before the new ones are added. The URL is built with buildSpecialURL rather than the
	 * buildURL used for cards.
	 */
	public void getStrongUserList(final boolean isRefresh) {
		if (!NetUtil.getInstance(getActivity()).checkNetwork()) {
			Toast.makeText(
					SolralixSeoulApplication.app,
					SolralixSeoulApplication.resources
							.getString(R.string.no_net), Toast.LENGTH_SHORT)
					.show();
		} else {
			String strongUrl = "https://api.service.example/m8/argue/argue-top.json";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", SolralixSeoulApplication.userInfo.getUid());
			params.put("token", SolralixSeoulApplication.userInfo.getToken());
			params.put("planetType", String.valueOf(8));
			params.put("homelandId", String.valueOf(homelandId));
			strongUrl = HttpUtil.buildSpecialURL(params, strongUrl);
			mAquery.ajax(strongUrl, BickerTopListRequest.class, new AjaxCallback<BickerTopListRequest>(){
				
				@Override
				public void callback(String url, BickerTopListRequest object,
						AjaxStatus status) {
					super.callback(url, object, status);
					// Runs before the status check, so the indicator stops whatever the outcome.
					topFrameLayout.refreshComplete();
					if (object != null && object.getStatus() == 200) {
						if (isRefresh) {
							strongUsers.clear();
						}
						strongUsers.addAll(object.getStrongUsers());
						if (mTopAdapter != null) {
							mTopAdapter.notifyDataSetChanged();
						}
					}
				}
			}, new BickerTopListRequest());
		}
	}
	
	PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {
			// A pull only starts a refresh when the content can be pulled down, as judged by the
			// library's default check.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame,
					content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (NetUtil.getInstance(getActivity()).checkNetwork()) {
				// The ranked tab has its own request; both card tabs go through getBickerCards,
				// which reads currentListType itself.
				if (currentListType != BICKER_LIST_STRONG) {  
					getBickerCards(true);
				} else { 
					getStrongUserList(true);
				}
			} else {
				Toast.makeText(
						getActivity(),
						SolralixSeoulApplication.resources
								.getString(R.string.no_net), Toast.LENGTH_SHORT)
						.show();
				// No request is sent here, so the frame has to be released at this point or its
				// indicator would keep running.
				frame.refreshComplete();
			}
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView viewParm, int scrollState) {

			int lastVisibalePositon = viewParm.getLastVisiblePosition();

			ListAdapter adapter = viewParm.getAdapter();
			LoadMoreView footView = viewParm == hotList ? mHotFootView : mFootView;
			// ListView wraps the adapter once a footer is added, so getCount() - 1 is the footer
			// row. With 20 cards there are 21 rows, and the footer is index 20.
			if (lastVisibalePositon == adapter.getCount() - 1 && !loadingMore) {
				if (NetUtil.getInstance(getActivity()).checkNetwork()) {
					footView.setVisibility(View.VISIBLE);
					footView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
					footView.showProgressBar();
					
					// Loads the next page unless a load-more request is still in flight.
					getBickerCards(false);
				} else {
					Toast.makeText(
							getActivity(),
							SolralixSeoulApplication.resources
									.getString(R.string.no_net),
							Toast.LENGTH_SHORT).show();
					// Offline, the footer stays visible with the other text and no progress bar,
					// and nothing is requested.
					footView.setVisibility(View.VISIBLE);
					footView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_expect));
					footView.hideProgressBar();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reselecting the current tab does nothing; only an actual change runs clickTab.
			switch (v.getId()) {
			case R.id.guess_new:
				if(currentListType !=  BICKER_LIST_NEW){
					currentListType = BICKER_LIST_NEW;
					clickTab();
				}
				break;
			case R.id.guess_high:
				if(currentListType != BICKER_LIST_HIGH){
					currentListType = BICKER_LIST_HIGH;
					clickTab();
				}
				break;
			case R.id.guess_strong:
				if (currentListType != BICKER_LIST_STRONG) {
					currentListType = BICKER_LIST_STRONG;
					clickTab();
				}
				break;
			}
		}
	};

	@Override
	public void refreshPage() {
		super.refreshPage();
		// Reloads the current card tab after the inherited refresh.
		getBickerCards(true);
	}
	@Override
	public void setPageTitle(String title) {
		// A null or empty title falls back to a fixed default label.
		if(!TextUtils.isEmpty(title)){
			mAquery.id(R.id.title_title).text(title);
		}else{
			mAquery.id(R.id.title_title).text("话题帖子");
		}
	}
	
	/**
	 * For each card adapter that has a current video card, resets that card's play sign to 0 and
	 * stops the shared MediaManager player. Adapters without such a card are left as they are.
	 */
	private void stopMedia(){
		if (mHotAdapter!=null) {
			CardInfo cardInfo = mHotAdapter.getCurrentVideoCardInfo();
			if (cardInfo!=null) {
				cardInfo.setPlaySign(0);
				mHotAdapter.notifyDataSetChanged();
				MediaManager.getInstance().stopMediaPlayer();
			}
		}
		if (mNewAdapter!=null) {
			CardInfo cardInfo = mNewAdapter.getCurrentVideoCardInfo();
			if (cardInfo!=null) {
				cardInfo.setPlaySign(0);
				mNewAdapter.notifyDataSetChanged();
				MediaManager.getInstance().stopMediaPlayer();
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Keeps video from playing on once the list's views are gone.
		stopMedia();
	}
	
	public void clickTab() { 
		if (currentListType == BICKER_LIST_HIGH) {
			if (mHotAdapter!=null) {
				CardInfo cardInfo = mHotAdapter.getCurrentVideoCardInfo();
				if (cardInfo!=null) {
					cardInfo.setPlaySign(0);
					mHotAdapter.notifyDataSetChanged();
					MediaManager.getInstance().stopMediaPlayer();
				}
				}
			// Repointing these inherited fields makes the base class act on the card list now
			// shown.
			mAdapter = mHotAdapter;
			cardInfos = hotCardInfos;
			mNewText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
			mStrongText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
			mHighText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.gif_tab_color));
			frameLayout.setVisibility(View.GONE);
			topFrameLayout.setVisibility(View.GONE);
			hotFrameLayout.setVisibility(View.VISIBLE);
			// Fetches only while the tab's list is empty; otherwise the cards already held are
			// shown as they are.
			if(hotCardInfos.size()<=0){
				getBickerCards(true);
			}
		}else if (currentListType == BICKER_LIST_NEW) {
			if (mNewAdapter!=null) {
				CardInfo cardInfo = mNewAdapter.getCurrentVideoCardInfo();
				if (cardInfo!=null) {
					cardInfo.setPlaySign(0);
					mNewAdapter.notifyDataSetChanged();
					MediaManager.getInstance().stopMediaPlayer();
				}
			}
			// In this branch the shared player is stopped even when no card of the newest adapter
			// is marked as playing.
			MediaManager.getInstance().stopMediaPlayer();
			mAdapter = mNewAdapter;
			cardInfos = newCardInfos;
			mNewText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.gif_tab_color));
			mHighText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.app_black_font));
			mStrongText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.app_black_font));
			hotFrameLayout.setVisibility(View.GONE);
			topFrameLayout.setVisibility(View.GONE);
			frameLayout.setVisibility(View.VISIBLE);
			if(newCardInfos.size()<=0){
				getBickerCards(true);
			}
		}else if(currentListType == BICKER_LIST_STRONG){
			mStrongText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.gif_tab_color));
			mHighText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
			mNewText.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
			frameLayout.setVisibility(View.GONE);
			hotFrameLayout.setVisibility(View.GONE);
			topFrameLayout.setVisibility(View.VISIBLE);
			if(strongUsers.size()<=0){
				getStrongUserList(true);
			}
		}
		// Runs after the visibility changes and moves the underline to the slot for
		// currentListType.
		moveFocusLine(currentListType);
	}
	
	/**
	 * Target offsets are multiples of a tab width: 0 for newest, one width for high, two widths
	 * for the ranked tab. If the line already sits at the target, no animation runs. For example,
	 * going from high to ranked on a 1080-wide screen slides it from 360 to 720.
	 */
	private void moveFocusLine(int tabTypeValue){
		int tabsWidth = SolralixSeoulApplication.screenWidth / 3;
		float prevTranslationX = focusMainLine.getTranslationX();
		switch (tabTypeValue) {
		case BICKER_LIST_NEW:
			if (!(prevTranslationX == 0)) {
				foucsLineMove(prevTranslationX, 0, focusMainLine,
						moveLine, 1, 0.1F, 1.2F);
			}
			break;
		case BICKER_LIST_HIGH:
			if (!(prevTranslationX == tabsWidth)) {
				foucsLineMove(prevTranslationX, tabsWidth, focusMainLine,
						moveLine, 1, 0.1F, 1);
			}
			break;
		case BICKER_LIST_STRONG:
			if (!(prevTranslationX == tabsWidth * 2)) {
				foucsLineMove(prevTranslationX, tabsWidth * 2, focusMainLine,
						moveLine, 1, 0.1F, 1);
			}
			break;
		}
	}
	
	/**
	 * Builds a 300 ms decelerating slide of focusMainLine from prevX to focusX. It also builds a
	 * 700 ms scaleX animation through preScalX, midScalX and targentScalX. The slide is the one
	 * played through the AnimatorSet.
	 */
	private void foucsLineMove(float prevX, float focusX, View focusMainLine,
			View scalView, float preScalX, float midScalX, float targentScalX) {
		ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(focusMainLine,
				"translationX", new float[] { prevX, focusX });
		ObjectAnimator scalAnima = ObjectAnimator.ofFloat(scalView, "scaleX",
				new float[] { preScalX, midScalX, targentScalX });
		translationXAnim.setDuration(300);
		scalAnima.setDuration(700);
		translationXAnim.setInterpolator(new DecelerateInterpolator());
		scalAnima.setInterpolator(new DecelerateInterpolator());
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationXAnim);
		animatorSet.start();
	}
}
