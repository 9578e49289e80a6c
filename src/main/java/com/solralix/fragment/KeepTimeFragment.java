/*
 * Shows a pull-to-refresh list of users loaded by a remote request for one domain id. The id comes
 * from the Bundle constructor or from saved state, and it is written back on save so it survives
 * recreation. onCreateView inflates the layout, binds the list to an adapter over the shared
 * keepTimeUsers list, and then requests data. A successful response refreshes those rows, and the
 * pull handler either repeats the same request or shows a no-network toast.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.KeepUserAdapter;
import com.solralix.entity.StrongUser;
import com.solralix.request.impl.KeepTimeRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lint check is suppressed for the Bundle constructor; when the framework recreates the
 * fragment it calls the empty one, leaving domainId null until onCreateView reads the saved state.
 */
@SuppressLint("ValidFragment")
public class KeepTimeFragment extends Fragment {

	/**
	 * Bundle key under which domainId is both read and saved.
	 */
	public static final String DOMAIN_ID ="keep_user_domain_id";

	private String domainId;

	public KeepTimeFragment() {
	}

	public KeepTimeFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			domainId = savedInstanceState.getString(DOMAIN_ID);
		}
	}

	private AQuery mAquery;
	private View view;
	private PtrFrameLayout frameLayout;
	private ListView mListView;
	private KeepUserAdapter mAdapter;
	private ArrayList<StrongUser> keepTimeUsers = new ArrayList<StrongUser>();


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Falls back to saved state only when the constructor left the id unset, so a
		// constructor-supplied value wins.
		if (domainId == null && savedInstanceState != null) {
			domainId = savedInstanceState.getString(DOMAIN_ID);
		}

		view = inflater.inflate(R.layout.keep_time_fragment, null);
		mAquery  = new AQuery(view);

		initView();

		getKeepUsers(true);

		return view;
	}

	public void initView(){
		// Lookups go through mAquery, so initView must run after it is built on the inflated view.
		frameLayout = (PtrFrameLayout)mAquery.id(R.id.keep_list_ptr).getView();
		frameLayout.setPtrHandler(ptrHandler);
		mListView = mAquery.id(R.id.keep_list).getListView();

		// The adapter holds the same list instance the callbacks mutate, so notifyDataSetChanged
		// is enough to show new rows.
		mAdapter = new KeepUserAdapter(getActivity(), keepTimeUsers);
		mListView.setAdapter(mAdapter);


	}


	/**
	 * isrefresh true clears existing rows before appending; false appends, e.g. 10 shown plus 10
	 * returned gives 20. Both shown callers pass true.
	 */
	public void getKeepUsers(final boolean isrefresh){
		String scheduleUrl = "https://api.appserver.example/m12/house/rank-list.json?";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("homelandId", domainId);
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		scheduleUrl = HttpUtil.buildURL(params, scheduleUrl);
		mAquery.ajax(scheduleUrl, KeepTimeRequest.class, new AjaxCallback<KeepTimeRequest>(){

			@Override
			public void callback(String url, KeepTimeRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);

				// Ends the pull indicator on every response, including failures, so the header
				// does not stay stuck.
				frameLayout.refreshComplete();

				// Rows change only on a non-null response whose status is 200; otherwise the
				// current list is kept.
				if (object != null && object.getStatus() == 200) {
					if (isrefresh) {
						keepTimeUsers.clear();
					}

					keepTimeUsers.addAll(object.getKeepTimeUsers());

					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		},new KeepTimeRequest());
	}


	private PtrHandler ptrHandler = new PtrHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Allows a refresh only when the content is scrolled to its top.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (NetUtil.getInstance(getActivity()).checkNetwork()) {
				getKeepUsers(true);
			}else {
				Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net),Toast.LENGTH_SHORT).show();
				// Completes the refresh here because no request is sent to do it.
				frameLayout.refreshComplete();
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the reads in the constructor and onCreateView so the id survives recreation.
		outState.putString(DOMAIN_ID, domainId);
	}

	@Override
	public void onResume() {
		super.onResume();
	}



}
