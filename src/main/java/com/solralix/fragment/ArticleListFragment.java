/*
 * Lists article cards for one homeland in a pull-to-refresh ListView with a banner header and a
 * load-more footer. requestData fetches pages of 20. Pull-to-refresh and refreshPage reset to page
 * 1 and replace the list, while scrolling to the last row requests the next page and appends it.
 * pageNum and isLoadingMore are shared between the scroll listener and the request callback: the
 * listener advances the page and sets the flag, and the callback clears the flag. The first load
 * shows a progress dialog that the callback dismisses.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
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
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class ArticleListFragment extends BaseCardFragment {

	private View headView;
	private ListView mListView;
	private AQuery mAQuery;
	private PtrFrameLayout mPtrFrameLayout;
	private LoadMoreView mFootView;
	private TextView mDomainEdit;
	private ProgressDialog mDialog;
	private CommonCardContentAdapter mAdapter;
	private int pageNum = 1;
	/**
	 * Prevents a second load-more while one is running; only the scroll listener sets it, and only
	 * the callback of a non-refresh request clears it.
	 */
	private boolean isLoadingMore = false;
	private ArrayList<CardInfo> datas = new ArrayList<>();

	private TextView mTitle;

	public ArticleListFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public ArticleListFragment(Bundle bundle) {
		super(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_article_list, null);
		mAQuery = new AQuery(view);
		mTitle =mAQuery.id(R.id.title_title).getTextView();
		headView = inflater.inflate(R.layout.article_list_head, null);
		mPtrFrameLayout = (PtrFrameLayout) mAQuery.id(R.id.ptr).getView();
		mListView = (ListView) mAQuery.id(R.id.list_datas).getView();

		// The header and footer are added before setAdapter, which older ListView versions
		// require. The adapter then returned by getAdapter counts these rows as well as the cards.
		mListView.addHeaderView(headView);
		mDomainEdit = mAQuery.id(R.id.title_other).getTextView();

		Drawable setDrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.set_img);
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
		mDomainEdit.setCompoundDrawables(null, null, setDrawable, null);

		mPtrFrameLayout.setPtrHandler(ptrHandler);
		mFootView = new LoadMoreView(SolralixSeoulApplication.app);
		mAdapter = new CommonCardContentAdapter(datas, getActivity());
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(onScrollListener);
		// The footer stays hidden until the scroll listener reaches the end of the list.
		mFootView.setVisibility(View.GONE);

		mDomainEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), PlanetInfoEditActivity.class);
				intent.putExtra("domainId", homelandId);
				intent.putExtra("planetType", 3);
				startActivity(intent);
			}
		});

		// Without a network, nothing is requested and the list stays empty apart from the toast.
		if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			if (mDialog == null) {
				mDialog = new ProgressDialog(getActivity());
			}
			mDialog.setMessage(SolralixSeoulApplication.resources.getString(R.string.loading));
			mDialog.show();
			requestData(true);

			// The banner and the domain info are requested alongside the first page.
			setCardViewPage(String.valueOf(planetType), String.valueOf(homelandId), headView);

			getDomainInfo();
		} else {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}

		return view;
	}

	private void requestData(final boolean isRefresh) {
		// startTime lets the callback report the request duration for the article list URL through
		// Utils.googleMathEvent.
		final long startTime = System.currentTimeMillis();
		HashMap<String,String> params = new HashMap<>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("pageno", String.valueOf(pageNum));
		// The page size is fixed at 20, and pageno counts from 1.
		params.put("pagesize","20");
		String url = Constants.ARTICLE_LIST_URL;
		params.put("homelandid", String.valueOf(homelandId));
		// This template uses the lowercase placeholder ${planettype}.
		url = url.replace("${planettype}", String.valueOf(planetType));
		url = HttpUtil.buildURL(params,url);
		mAQuery.ajax(url, CardJsonReqeust.class, new AjaxCallback<CardJsonReqeust>(){

			@Override
			public void callback(String url, CardJsonReqeust object, AjaxStatus status) {
				super.callback(url, object, status);
				Utils.googleMathEvent(startTime,Constants.ARTICLE_LIST_URL);
				mPtrFrameLayout.refreshComplete();
				// Only load-more requests clear isLoadingMore and may undo the page increment. The
				// pageNum > 1 check keeps the counter from dropping below page 1.
				if (!isRefresh) {
					isLoadingMore = false;
					if ((object == null || object.getStatus() != 200) && pageNum > 1) {
						pageNum--;
					}
				}
				if (object != null && object.getStatus() == 200) {
					ArrayList<CardInfo> lists = object.getDatas();
					// A status-200 response with an empty list leaves the current items unchanged,
					// even on refresh, and switches the footer to the no-more text.
					if (lists.size() > 0) {
						if (isRefresh) {
							datas.clear();
						}
						datas.addAll(lists);
						// onCreateView already creates mAdapter, so this branch runs only if the
						// adapter is null at that point.
						if(mAdapter == null){
							mAdapter = new CommonCardContentAdapter(datas, getActivity());
							mListView.setAdapter(mAdapter);
						}else{
							mAdapter.notifyDataSetChanged();
						}
					} else {
						mFootView.setVisibility(View.VISIBLE);
						mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_no_more));
						mFootView.hideProgressBar();
					}
				}
				// Only the first network load from onCreateView creates and shows the dialog;
				// later callbacks find it already dismissed.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mFootView.setVisibility(View.GONE);

			}
		}, new CardJsonReqeust() {
		});

	}

	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			int lastVisiblePosition = absListView.getLastVisiblePosition();
			Adapter adapter = absListView.getAdapter();
			// Load-more starts on a scroll state change while the last adapter position is
			// visible. With 1 header, 20 cards and 1 footer the count is 22, so position 21, the
			// footer, must be on screen.
			if (lastVisiblePosition == adapter.getCount() - 1 && !isLoadingMore) {
				if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
					mFootView.showProgressBar();
					// pageNum is incremented before the request and rolled back in the callback if
					// the request fails, so a failed page is requested again on the next scroll.
					pageNum++;
					isLoadingMore = true;
					requestData(false);
				} else {
					// Without a network, pageNum and isLoadingMore are left unchanged and the
					// footer shows the load_expect text with no progress bar.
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

	private PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (NetUtil.getInstance(getActivity()).checkNetwork()) {
				// A refresh restarts at page 1, so the next scroll asks for page 2.
				pageNum = 1;
				requestData(true);
			}
			else {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				frame.refreshComplete();
			}
		}
	};

	@Override
	public void refreshPage() {
		// When there is no network, nothing happens and no toast is shown. The dub-published
		// broadcast received in BaseCardFragment is one caller.
		if(NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()){
			pageNum = 1;
			requestData(true);
		}
	}

	@Override
	public void setPageTitle(String title) {
		if(!TextUtils.isEmpty(title)){
			mTitle.setText(title);
		}
	}
}
