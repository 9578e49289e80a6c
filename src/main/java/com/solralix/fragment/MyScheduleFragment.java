/*
 * Shows the signed-in user's schedule as an expandable list grouped by UISchedule entries, with
 * pull-to-refresh and a long-press menu. Login state decides whether the login view or the list is
 * visible; it is checked when the view is created and again when the fragment is unhidden.
 * ScheduleListRequest is handed this fragment and reports back through updateUI, empty and
 * loading. A long press records the pressed item and its positions, then opens PopActivity;
 * onActivityResult uses that record to pin or unpin the item through TopDomainManager, or to
 * remove it and send a request to Constants.CANNEL_ATTENTION_DOMAIN.
 */
package com.solralix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.ScheduleListAdapter2;
import com.solralix.db.TopDomainManager;
import com.solralix.entity.DomainInfo;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.impl.ScheduleListRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PopActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.Utils;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyScheduleFragment extends Fragment implements ScheduleListRequest.NotityUIUpdateListener{

	/**
	 * The adapter holds this same list object, so notifyList refills it in place rather than
	 * assigning a new list.
	 */
	List<ScheduleListRequest.UISchedule> mData = new ArrayList<ScheduleListRequest.UISchedule>();
	private ExpandableListView mDiamondList;
	private ScheduleListAdapter2 mAdapter;
	private LoadMoreView mFootView;
	/**
	 * Only loading() sets this flag; while it is true, a pull-to-refresh starts no new request.
	 */
	boolean isLoading;
	private PtrFrameLayout mPtrRefreshView;
	private View loginView;
	private AQuery mAquery;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.insterest_fragment, null);
		// Later lookups in initView and the ajax call in attentionRequest resolve through this
		// AQuery, so initView must run after it is created.
		mAquery = new AQuery(view);
		initView();
		return view;
	}

	public void initView(){
		mFootView = new LoadMoreView(SolralixSeoulApplication.app);
		mFootView.setVisibility(View.GONE);
		mPtrRefreshView = (PtrFrameLayout)mAquery.id(R.id.insterest_ptr).getView();
		loginView = mAquery.id(R.id.login).getView();
		mPtrRefreshView.setPtrHandler(ptrHandler);
		// Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
		// draws nothing without them.
		Drawable setDrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.add);
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
		TextView back = mAquery.id(R.id.title_other).getTextView();
		back.setCompoundDrawables(null, null, setDrawable, null);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mListener is null between onDetach and the next onAttach.
				if(mListener != null){
					mListener.onFragmentInteraction();
				}
				
			}
		});
		mAquery.id(R.id.title_title).text("我的活动").clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	
		mDiamondList = mAquery.id(R.id.insterest_list).getExpandableListView();
		mDiamondList.setGroupIndicator(null);
		mDiamondList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mAdapter = new ScheduleListAdapter2(getActivity(), mData);
		mAdapter.setLongClickLitener(longClickLitener);
		mDiamondList.setAdapter(mAdapter);
		mDiamondList.setOverScrollMode(ExpandableListView.OVER_SCROLL_NEVER);
		// The login view is also shown again after a logout, so it always gets its click.
		loginView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When LoginHelper invokes this inner listener, it switches to the list view and
				// requests the schedule, as the logged-in start path does.
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loginView.setVisibility(View.GONE);
						mPtrRefreshView.setVisibility(View.VISIBLE);
						new ScheduleListRequest(MyScheduleFragment.this).execute(null,null);
					}
				});
			}
		});
		// Only isLogin == 1 counts as logged in here; any other value shows the login view.
		if(SolralixSeoulApplication.userInfo.isLogin == 1){
			loginView.setVisibility(View.GONE);
			mPtrRefreshView.setVisibility(View.VISIBLE);
			new ScheduleListRequest(this).execute(null,null);	
		}else{
			loginView.setVisibility(View.VISIBLE);
			mPtrRefreshView.setVisibility(View.GONE);
		}
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
		// Only isLogin == 0 brings the login view back. The reload below runs only when mData is
		// empty, so returning to a tab that already holds data does not fetch again.
		if(!hidden && SolralixSeoulApplication.userInfo.isLogin == 0){
			loginView.setVisibility(View.VISIBLE);
			mPtrRefreshView.setVisibility(View.GONE);
		}
		
		if(!hidden && mData.size() == 0 && SolralixSeoulApplication.userInfo.isLogin == 1){
			loginView.setVisibility(View.GONE);
			mPtrRefreshView.setVisibility(View.VISIBLE);
			new ScheduleListRequest(this).execute(null,null);		
        }
    }

    PtrHandler ptrHandler = new PtrHandler() {
		
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {
			// The default check allows a pull only when the content is scrolled to its top.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
		
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// When a request is already running, none is started; the header then waits for the
			// refreshComplete call in loading().
			if(!isLoading){
				new ScheduleListRequest(MyScheduleFragment.this).execute(null,null);	
			}	
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * These three fields carry the long-pressed item from the listener to onActivityResult, and
	 * they keep their values until the next long press.
	 */
	private int groupLongClickPosition;
	private int itemLongClickPosition;
	private DomainInfo itemLongClickDomainInfo;
	
	private ScheduleListAdapter2.ItemLongClickLitener longClickLitener = new ScheduleListAdapter2.ItemLongClickLitener() {
		
		@Override
		public void itemLongClickLitener(DomainInfo d, int groupPosition,int childPosition) {
			// A positive content top means the refresh header is pulled down, so long presses
			// during a pull are ignored.
			if(mPtrRefreshView.getContentView().getTop() > 0){
				return;
			}
			itemLongClickDomainInfo = d;
			itemLongClickPosition = childPosition;
			groupLongClickPosition = groupPosition;
			Intent intent = new Intent(getActivity(), PopActivity.class);
			intent.putExtra("pop_type", 3);
			Bundle bundle = new Bundle();
			// The top value is 1 only when the status is exactly 1; any other status sends 0.
			if (d.getDomainTopStatus() == 1) {
				bundle.putInt("my_domain_top_value", 1);
			} else {
				bundle.putInt("my_domain_top_value", 0);
			}

			// The attention value 11 is added only when the master uid differs from the current
			// user; otherwise the key is absent from the bundle.
			if (!itemLongClickDomainInfo.getDomainMaster().getUid()
					.equals(SolralixSeoulApplication.userInfo.getUid())) {
				bundle.putInt("my_domain_attention_value", 11);
			}
			intent.putExtra("pop_bundle", bundle);
			// onActivityResult filters on the result code and the extra, not on this request code.
			startActivityForResult(intent, 1000);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == PopActivity.MY_DOMAIN_RESULT_CODE && data != null) {
			int clickValue = data.getIntExtra(PopActivity.MY_DOMAIN_CLICK_TYPE, 0);
					if(itemLongClickDomainInfo == null){
						return ;
					}
			
					if(clickValue == PopActivity.CLICK_TYPE_TOP){
						// Unpinning happens only when a stored entry with the same id is found; if
						// none matches, the status and the list stay unchanged.
						List<DomainInfo>tops = TopDomainManager.getInstance().getTopDomains(SolralixSeoulApplication.userInfo.getUid());
						if(itemLongClickDomainInfo.getDomainTopStatus() == 1){
							for(DomainInfo d:tops){
								if(d.getId() == itemLongClickDomainInfo.getId()){									
									itemLongClickDomainInfo.setDomainTopStatus(0);
									TopDomainManager.getInstance().deleteEntity(d, SolralixSeoulApplication.userInfo.getUid());
									// Only the group that holds the item is re-sorted, so the
									// change of pin state reorders that group alone.
									ScheduleListRequest.sortDomainInfoByTop(mData.get(groupLongClickPosition).getDomainInfos());
									mAdapter.notifyDataSetChanged();
									break;
								}			
							}
						}else{
							itemLongClickDomainInfo.setDomainTopStatus(1);
							TopDomainManager.getInstance().insertToCheckdTable(SolralixSeoulApplication.userInfo.getUid(),itemLongClickDomainInfo);
							ScheduleListRequest.sortDomainInfoByTop(mData.get(groupLongClickPosition).getDomainInfos());
							mAdapter.notifyDataSetChanged();
						}
					}else{
						if(itemLongClickDomainInfo != null){
							attentionRequest(itemLongClickDomainInfo);
							// Removal uses the stored child position, so the group must be
							// unchanged since the long press; for example, child 2 of group 0
							// leads to mData.get(0).getDomainInfos().remove(2). The item leaves
							// the list before the request answers.
							mData.get(groupLongClickPosition).getDomainInfos().remove(itemLongClickPosition);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
	}
	
    public void attentionRequest(final DomainInfo mDomainInfo){
		// The start time lets the callback pass the elapsed request time to Utils.googleMathEvent.
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", SolralixSeoulApplication.userInfo.getUid());
		map.put(
				"token",
				SolralixSeoulApplication.userInfo
						.getToken());
		map.put("homelandid",
				String.valueOf(mDomainInfo.getId()));
		map.put("planetType",String.valueOf(mDomainInfo.getPlanetType()));
		String api = Constants.CANNEL_ATTENTION_DOMAIN;
		// uid, token, item id and planet type are folded into the URL by HttpUtil.buildURL.
		api = HttpUtil.buildURL(map, api);
		mAquery.ajax(api, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						Utils.googleMathEvent(startTime, Constants.CANNEL_ATTENTION_DOMAIN);
						if (object != null && object.getStatus() == 200) {
							
							}
					}}, new BaseJsonRequest() {
				@Override
				public void parse(JSONObject json) {
					// The response JSON is parsed through parseBaseConstructure into the
					// BaseJsonRequest handed to the callback.
					parseBaseConstructure(json);
				}
			});
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void notifyList(List<ScheduleListRequest.UISchedule> data) {
		// The contents are replaced as a whole, so positions recorded from an earlier list no
		// longer match.
		mData.clear();
		mData.addAll(data);
		if(data != null){
			for(ScheduleListRequest.UISchedule uiSchedule : data){
				if(uiSchedule.getType() == 1){
				}
			}
		}
		// The adapter is notified first because the group count below is read from it.
		mAdapter.notifyDataSetChanged();
		//展示全部分组
		if(mAdapter.getGroupCount() > 0){
			// Every group is expanded after each update; with 3 groups, expandGroup runs for 0, 1
			// and 2.
			for(int i = 0;i < mAdapter.getGroupCount();i ++){
				mDiamondList.expandGroup(i);
			}
		}
	}

	private OnFragmentInteractionListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A failed cast becomes a RuntimeException that names the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new RuntimeException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the reference keeps title clicks from reaching an activity that is no longer
		// attached.
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction();
	}
	@Override
	public void updateUI(List<ScheduleListRequest.UISchedule> data) {
		notifyList(data);
		
	}
	@Override
	public void empty() {
		// mFootView is created in initView, so it is null until the view exists.
		if(mFootView != null){
			mFootView.setVisibility(View.VISIBLE);
			mFootView.hideProgressBar();
			mFootView.setLoadText("没有关注的活动");
		}		
	}
	@Override
	public void loading(boolean is) {
		// Every call ends the refresh animation, whether the flag is true or false.
		isLoading = is;
		if(mPtrRefreshView != null){
			mPtrRefreshView.refreshComplete();
		}
	}
}
