/*
 * Shows the user's schedules as an expandable list of groups, each holding domain entries, loaded
 * by ScheduleListRequest, which reports back through updateUI, empty and loading. A
 * pull-to-refresh, showing the hidden fragment again, or a successful apply starts a new load, and
 * each result replaces mData and expands every group. A long press stores the entry and its group
 * and item positions, then opens PopActivity. The returned choice either toggles the entry's top
 * status in TopDomainManager and resorts its group, or sends an unfollow request and drops the
 * entry locally. An apply answered with status 600 asks for profile details first, then retries
 * with the saved homeland id.
 */
package com.solralix.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.solralix.seoul.MailAddActivity;
import com.solralix.seoul.PopActivity;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.Utils;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyScheduleFragment2 extends Fragment implements 
        ScheduleListRequest.NotityUIUpdateListener, ScheduleListAdapter2.ApplyListener{

	/**
	 * The same list instance is handed to the adapter; notifyList refills it in place, and
	 * long-press results index into it by group position.
	 */
	List<ScheduleListRequest.UISchedule> mData = new ArrayList<ScheduleListRequest.UISchedule>();
	
	private PtrFrameLayout mPtrRefreshView;
	private AQuery mAquery;
	private ExpandableListView mDiamondList;
	private ScheduleListAdapter2 mAdapter;
	/**
	 * Set by loading(); while true, a pull-to-refresh does not start another request.
	 */
	boolean isLoading;
	private LoadMoreView mFootView;

	private OnFragmentInteractionListener mListener;
	
	/**
	 * Item and group positions and the entry from the last long press; onActivityResult uses them
	 * to resort or remove that entry, so they must still match mData when the popup result
	 * arrives.
	 */
	private int itemLongClickPosition;
	
	private int groupLongClickPosition;
	
	private DomainInfo itemLongClickDomainInfo;
	
	/**
	 * Homeland id of the latest apply attempt, kept so a REQUEST_CODE_FILL_INFO result can repeat
	 * the same apply.
	 */
	private String  homeLandId;

	public static final int REQUEST_CODE_FILL_INFO = 100;
	
	
	private ScheduleListAdapter2.ItemLongClickLitener longClickLitener = new ScheduleListAdapter2.ItemLongClickLitener() {
		
		@Override
		public void itemLongClickLitener(DomainInfo mDomainInfo,int groupPosition, int itemPosition) {
			// Acts only when the list content is not pulled down, so a long press during a refresh
			// gesture opens no popup.
			if(mPtrRefreshView.getContentView().getTop() <= 0){
				itemLongClickDomainInfo = mDomainInfo;
				/**当前位置*/
				itemLongClickPosition = itemPosition;
				groupLongClickPosition = groupPosition;
				Intent popIntent = new Intent(getActivity(), PopActivity.class);
				popIntent.putExtra("pop_type", 3);
				Bundle bundle = new Bundle();
				// The popup gets 1 for an entry already on top and 0 otherwise, plus attention
				// value 11 only when the current user is not the domain's master.
				if (mDomainInfo.getDomainTopStatus() == 1) {
					bundle.putInt("my_domain_top_value", 1);
				}else {
					bundle.putInt("my_domain_top_value", 0);
				}
				if (!itemLongClickDomainInfo.getDomainMaster().getUid().equals(SolralixSeoulApplication.userInfo.getUid())) {
					/**不是自己的圈子*/
					bundle.putInt("my_domain_attention_value", 11);
				}
				popIntent.putExtra("pop_bundle", bundle);
				// Started from the host activity with request code 1000, so the result goes to
				// that activity; the MY_DOMAIN_RESULT_CODE branch below matches on the result code
				// alone.
				getActivity().startActivityForResult(popIntent, 1000);
			}
		}
	};
	
	public MyScheduleFragment2() {
        // Required empty public constructor
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.insterest_fragment, null);
		mAquery = new AQuery(view);
		initView();
		return view;
	}
	

	public void initView() {
		// Built with the application context and kept hidden until empty() shows it.
		mFootView = new LoadMoreView(SolralixSeoulApplication.app);
		mFootView.setVisibility(View.GONE);
		mPtrRefreshView = (PtrFrameLayout) mAquery.id(R.id.insterest_ptr).getView();

		mPtrRefreshView.setPtrHandler(ptrHandler);


		Drawable setDrawable= SolralixSeoulApplication.resources.getDrawable(R.mipmap.add);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; without them the icon would not show.
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
		
		TextView forwardButton = mAquery.id(R.id.title_other).getTextView();
		forwardButton.setCompoundDrawables(null, null, setDrawable, null);


		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null after onDetach, so clicks then do nothing.
				if (mListener != null) {
					mListener.onFragmentInteraction();
				}
			}
		});
		
		AQuery aQuery = mAquery.id(R.id.title_title);
		aQuery.clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		}).text("我的活动");

		
		mDiamondList = mAquery.id(R.id.insterest_list).getExpandableListView();
		mDiamondList.setGroupIndicator(null);
		
		mDiamondList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mAdapter = new ScheduleListAdapter2(getActivity(), mData);
		mAdapter.setLongClickLitener(longClickLitener);
		mAdapter.setmAppListener(this);
		mDiamondList.setAdapter(mAdapter);
		mDiamondList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The first load starts as soon as the views exist; its callbacks fill mData and end the
		// refresh state.
		new ScheduleListRequest(this).execute((Void)null, (Void)null);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again, each condition starts its own request, so a user with
		// isLogin 0 and an empty list triggers two loads.
		if(!hidden && SolralixSeoulApplication.userInfo.isLogin == 0){
			new ScheduleListRequest(this).execute((Void)null, (Void)null);
		}
		if (!hidden && mData.size() == 0) {
			if (mPtrRefreshView != null)
				mPtrRefreshView.setVisibility(View.VISIBLE);
			new ScheduleListRequest(this).execute((Void)null, (Void)null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == PopActivity.MY_DOMAIN_RESULT_CODE) {
			if(data != null){
				int clickValue = data.getIntExtra(PopActivity.MY_DOMAIN_CLICK_TYPE, 0);
				if (itemLongClickDomainInfo != null) {
					if(clickValue == PopActivity.CLICK_TYPE_TOP){
						List<DomainInfo> domainInfos = TopDomainManager
								.getInstance().getTopDomains(
										SolralixSeoulApplication.userInfo.getUid());
						// Un-topping needs the stored DomainInfo with the same id, so the entry
						// changes only when TopDomainManager's list for this user holds a match;
						// otherwise nothing happens.
						if (itemLongClickDomainInfo.getDomainTopStatus() == 1) {
							/**取消置顶*/
							for (DomainInfo d : domainInfos) {
								if (d.getId() == itemLongClickDomainInfo
										.getId()) {
									/**更改展示数据*/
									itemLongClickDomainInfo
											.setDomainTopStatus(0);
									/**更改数据库*/
									TopDomainManager.getInstance().deleteEntity(d, SolralixSeoulApplication.userInfo.getUid());
									ScheduleListRequest.sortDomainInfoByTop(mData.get(groupLongClickPosition).getDomainInfos());
									mAdapter.notifyDataSetChanged();
									break;
								}
							}
						} else {
							/**置顶*/
							itemLongClickDomainInfo.setDomainTopStatus(1);
							// The status is set before the insert and resort, so
							// sortDomainInfoByTop moves the entry up within its own group.
							TopDomainManager.getInstance().insertToCheckdTable(SolralixSeoulApplication.userInfo.getUid(), itemLongClickDomainInfo);
							ScheduleListRequest.sortDomainInfoByTop(mData.get(groupLongClickPosition).getDomainInfos());
							mAdapter.notifyDataSetChanged();
						}
					}else if(itemLongClickDomainInfo != null){
						/**取消关注这个圈子*/
						attentionRequest(itemLongClickDomainInfo);
						// Removed locally right after the unfollow request is sent, without
						// waiting for its response; the indexes come from the last long press.
						mData.get(groupLongClickPosition).getDomainInfos().remove(itemLongClickPosition);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}else if(requestCode == REQUEST_CODE_FILL_INFO && resultCode == Activity.RESULT_OK){
			// Profile details were filled in after a 600 apply response, so the apply is repeated
			// with the saved id.
			applyGuest(homeLandId);
		}
	}
	public void attentionRequest(final DomainInfo mDomainInfo) {
		// Captured before the request so the callback can report the elapsed time for this
		// endpoint.
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		// The server identifies the domain by the entry's id and planet type, both sent as
		// strings.
		params.put("homelandid", String.valueOf(mDomainInfo.getId()));
		params.put("planetType", String.valueOf(mDomainInfo.getPlanetType()));
		String url = Constants.CANNEL_ATTENTION_DOMAIN;
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						Utils.googleMathEvent(startTime, Constants.CANNEL_ATTENTION_DOMAIN);
						if (object != null && object.getStatus() == 200) {
						}
					}
				}, new BaseJsonRequest() {

					@Override
					public void parse(JSONObject json) {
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
	
	PtrHandler ptrHandler = new PtrHandler() {
		
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// A refresh gesture while a load is running starts no second request.
			if (!isLoading) {
				new ScheduleListRequest(MyScheduleFragment2.this).execute((Void)null, (Void)null);
			}
		}
		
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Delegates to the library check, which allows a pull only when the content cannot
			// scroll further up.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
	};
	

	public void notifyList(List<ScheduleListRequest.UISchedule> data) {
		// Clearing and refilling keeps the list instance the adapter was built with; every group
		// is then expanded so its entries show without a tap.
		mData.clear();
		mData.addAll(data);
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getGroupCount() > 0) {
			for (int i = 0; i < mAdapter.getGroupCount(); i++) {
				mDiamondList.expandGroup(i);

			}
		}
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails here at attach time, not later on a
        // click.
        if (!(activity instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    
    
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction();
    }

	@Override
	public void updateUI(List<ScheduleListRequest.UISchedule> data) {
		notifyList(data);
	}

	@Override
	public void empty() {
		// Null before initView has run, so an early empty callback is ignored.
		if (mFootView != null) {
			mFootView.setVisibility(View.VISIBLE);
			mFootView.hideProgressBar();
			mFootView.setLoadText("没有关注的活动");
		}
		
	}

	@Override
	public void loading(boolean loading) {
		// refreshComplete is called on every change, both when a load starts and when it ends.
		isLoading = loading;
		if (mPtrRefreshView != null) {
			mPtrRefreshView.refreshComplete();
		}
	}

	@Override
	public void apply(String homelandId) {
		applyGuest(homelandId);

	}

	private void applyGuest(final String homelandId){
		// Stored before the request so a later profile-fill result can repeat this apply.
		this.homeLandId = homelandId;	
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("homelandId", String.valueOf(homeLandId));
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		String url = "https://api.appserver.example".concat("/m11/schedule/v/apply-guest.json");
		url = HttpUtil.buildURL(params, url);
		// A new AQuery bound to the activity, separate from the one that wraps the fragment's
		// view.
		AQuery mAquery = new AQuery(getActivity());
		mAquery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						if (object == null) {
							return;
						}
						// 200 reloads the list and confirms submission; 600 asks the user to
						// complete their profile; any other status is shown with its message.
						if (object.getStatus() == 200) {
							new ScheduleListRequest(MyScheduleFragment2.this).execute((Void)null, (Void)null);
							Toast.makeText(SolralixSeoulApplication.app, "已提交审核", Toast.LENGTH_SHORT).show();
						}else if(object.getStatus() == 600){
							DialogUtils.buildEnsureDialog(getActivity(), "提示", "去完善个人信息", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(getActivity(),MailAddActivity.class);
									intent.putExtra("homeland_id", String.valueOf(homelandId));
									intent.putExtra("fill_self", true);
									// Started from the fragment, so the REQUEST_CODE_FILL_INFO
									// result returns to this fragment's onActivityResult, which
									// then repeats the apply.
									startActivityForResult(intent,REQUEST_CODE_FILL_INFO);
								}
							}).show();
						}else{
							Toast.makeText(SolralixSeoulApplication.app, "status:" + object.getStatus() + " " + object.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new BaseJsonRequest() {

					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				});
	}


}
