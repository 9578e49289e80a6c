/*
 * Loads answers for one house in pages of 20 from a fixed endpoint into mDatas, and AnswerAdapter
 * renders them. The first page is requested in onCreateView when a network is available. A pull
 * sends a page-one request whose reply replaces the list, while reaching the footer raises pageNum
 * and appends the next page. isLoadingMore keeps no more than one next-page request pending at a
 * time.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.GuessCardAnswer;
import com.solralix.request.impl.GuessCardAnswerRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.view.LoadMoreView;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Guess-card answer list with pull-to-refresh and paging by page number. The house id is read in
 * the Bundle constructor and kept across recreation.
 */
@SuppressLint("ValidFragment")
public class GuessCardAnswerListFragment extends Fragment {
	
	/**
	 * The same key is used for the id passed in the constructor's Bundle and for the saved
	 * instance state.
	 */
	public static final String HOUSE_ID_KEY = "house_id_key";
	
	private int homelandId;
	private ListView mList;
	private LoadMoreView mFootView;
	private AQuery mAquery;
	private List<GuessCardAnswer> mDatas = new ArrayList<GuessCardAnswer>();
	private PtrFrameLayout frameLayout;
	/**
	 * Holds the last page requested by scrolling. It starts at 1 because onCreateView loads page
	 * one.
	 */
	private int pageNum = 1;
	private boolean isLoadingMore;
	AnswerAdapter mAdapter;
	
	public GuessCardAnswerListFragment(){}
	
	/**
	 * If there is no bundle, or the key is absent, homelandId stays 0.
	 */
	public GuessCardAnswerListFragment(Bundle bundle){
		if (bundle != null) {
			homelandId = bundle.getInt(HOUSE_ID_KEY, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the fragment is recreated the saved id is read back, and if the key is absent the
		// current value is kept.
		if (savedInstanceState != null) {
			homelandId = savedInstanceState.getInt(HOUSE_ID_KEY, homelandId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(HOUSE_ID_KEY, homelandId);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.guess_card_answer_list_fragment, null);
		mAquery = new AQuery(view);
		initViews();
		if (NetUtil.getInstance(getActivity()).checkNetwork()) {
			requestAnswerList(true);
		}else {
			Toast.makeText(SolralixSeoulApplication.app, R.string.no_net,Toast.LENGTH_SHORT).show();
		}
		return view;
	}
	
	private void initViews(){
		
		mAquery.id(R.id.title_title).text("答题列表");
		mFootView = new LoadMoreView(SolralixSeoulApplication.app);
		mList = mAquery.id(R.id.answer_list).getListView();
		frameLayout = (PtrFrameLayout) mAquery.id(R.id.guess_card_refresh_view).getView();
		frameLayout.setPtrHandler(ptrHandler);
		mAdapter = new AnswerAdapter();
		mList.setAdapter(mAdapter);
		mList.addFooterView(mFootView);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				int lastVisibalePositon = view.getLastVisiblePosition();
				ListAdapter adapter = view.getAdapter();
				// The footer row is included in the count, so this fires when the footer is
				// visible, once until the page asked for has come back. pageNum goes up even if
				// that request later fails, so that page is skipped next time.
				if (lastVisibalePositon == (adapter.getCount() - 1) && !isLoadingMore) {
					if (NetUtil.getInstance(getActivity()).checkNetwork()) {
						isLoadingMore = true;
						pageNum++;
						requestAnswerList(false);
					}else {
						Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
                        // Without a network the footer is shown with the load_expect text and its
                        // progress bar hidden, so it acts as a notice rather than a loading row.
                        mFootView.setVisibility(View.VISIBLE);
                        mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_expect));
                        mFootView.hideProgressBar();
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				
			}
		});
	}
	
	/**
	 * Sends houseId, the page, a page size of 20, and the user's uid and token. The callback
	 * closes the pull header and hides the footer whether or not the reply is usable.
	 */
	private void requestAnswerList(final boolean isRefresh){
		
		String url = "https://api.cardhouse.example/m9/house/v/answer-list.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("houseId", String.valueOf(homelandId));
		// A refresh asks for page 1; pageNum is only reset to 1 once the reply arrives.
		params.put("pageno", String.valueOf(isRefresh ? 1 : pageNum));
		params.put("pagesize", String.valueOf(20));
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, GuessCardAnswerRequest.class, new AjaxCallback<GuessCardAnswerRequest>(){

			@Override
			public void callback(String url,GuessCardAnswerRequest object,AjaxStatus status) {
				super.callback(url, object, status);
				// Only next-page calls set the flag, so only they clear it.
				if (!isRefresh) {
					isLoadingMore = false;
				}
				
				if (object != null && object.getStatus() == 200) {
					if (isRefresh) {
						// A good refresh reply resets paging, so if the user had paged up to 4,
						// the next scroll after a refresh asks for page 2.
						pageNum = 1;
						mDatas.clear();
					}
					mDatas.addAll(object.getDatas());
					mAdapter.notifyDataSetChanged();
				}else if (object != null) {
					Toast.makeText(SolralixSeoulApplication.app, "请求失败：" + object.getStatus() + " " + object.getMessage(), Toast.LENGTH_SHORT).show();
				}
				frameLayout.refreshComplete();
				mFootView.setVisibility(android.view.View.GONE);
			}
		},new GuessCardAnswerRequest());
	}
	
	/**
	 * Each row maps to one entry of mDatas. The footer row is supplied by the ListView and is not
	 * counted here.
	 */
	class AnswerAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// A row is inflated only when there is no view to reuse. The holder keeps the subviews
			// it found, so findViewById runs only on inflation.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.card_guess_answer_item, null);
				viewHolder = new ViewHolder();
				viewHolder.answerContentView = (TextView) convertView.findViewById(R.id.guess_card_answer_content);
				viewHolder.createTimeView = (TextView) convertView.findViewById(R.id.card_guess_card_time);
				viewHolder.nickNameView = (TextView) convertView.findViewById(R.id.user_nickname);
				viewHolder.headFaceImage = (ImageView) convertView.findViewById(R.id.user_headface);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			GuessCardAnswer guessCardAnswer = mDatas.get(position);
			// The head image URL asks BitmapUtil for size 100 in jpg format. Picasso shows
			// default_head until the image loads and then applies the shared circle
			// transformation.
			String headfaceUrl = BitmapUtil.getPicUrl(guessCardAnswer.getUserInfo().getHeadFace(), 100, "jpg");
			
			Picasso.with(SolralixSeoulApplication.app).load(headfaceUrl).placeholder(R.drawable.default_head).
			transform(SolralixSeoulApplication.mCircleTransformation).into(viewHolder.headFaceImage);
			
			viewHolder.nickNameView.setText(guessCardAnswer.getUserInfo().getName());
			viewHolder.answerContentView.setText(guessCardAnswer.getContent());
			viewHolder.createTimeView.setText(Utils.getBeforeTimeChinese(guessCardAnswer.getCreateTime()));
			
			return convertView;
		}
	}
	
	class ViewHolder{
		
		private TextView answerContentView;
		private TextView createTimeView;
		private TextView nickNameView;
		private ImageView headFaceImage;
	}
	
	private PtrHandler ptrHandler = new PtrHandler(){

		// A pull is allowed only when the list is at its top. Without a network, the header is
		// closed here because no request will run to close it.
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,View header) {
			
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			
			if (NetUtil.getInstance(getActivity()).checkNetwork()) {
				requestAnswerList(true);
			}else {
				Toast.makeText(SolralixSeoulApplication.app, R.string.no_net,Toast.LENGTH_SHORT).show();
				frameLayout.refreshComplete();
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
