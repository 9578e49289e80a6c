package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.InterestAdapter;
import com.solralix.db.TopDomainManager;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.InterestInfo;
import com.solralix.entity.UserInsterest;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.impl.InterestInfoRequest;
import com.solralix.seoul.ExpandMainActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PopActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.utils.WXChatUtil;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class InterestFragment extends Fragment {
	private AQuery mAquery;
	private ExpandableListView mDiamondList;
	private InterestAdapter inAdapter;
	private View view;
	private int itemLongClickPosition;
	private LoadMoreView mFootView;
	private PtrFrameLayout mPtrRefreshView;
	private TopDomainManager manager;
	private int recommNum = 1;

	private ArrayList<UserInsterest> userInsterests = new ArrayList<UserInsterest>();
	private ArrayList<InterestInfo> topInterestInfos = new ArrayList<InterestInfo>();

	public InterestFragment() {
	}

	public InterestFragment(Bundle savedInstanceState) {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager = TopDomainManager.getInstance();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				refreshDomainReceiver,
				new IntentFilter("refresh_domain_action"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				refreshDomainReceiver,
				new IntentFilter(Constants.LOGIN_OUT_ACTION));

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.insterest_fragment, null);
		mAquery = new AQuery(view);
		mAquery.id(R.id.title_title).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		initView();

		if (SolralixSeoulApplication.userInfo.isLogin == 1) {
			topInterestInfos = manager.getTopInterInfo(SolralixSeoulApplication.userInfo.getUid());
		}

		return view;
	}

	public void initView() {

		mFootView = new LoadMoreView(SolralixSeoulApplication.app);
		mFootView.setVisibility(View.GONE);
		mPtrRefreshView = (PtrFrameLayout) mAquery.id(R.id.insterest_ptr)
				.getView();
		mPtrRefreshView.setPtrHandler(ptrHandler);

		Drawable setDrawable = SolralixSeoulApplication.resources
				.getDrawable(R.mipmap.add);
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(),
				setDrawable.getMinimumHeight());
		TextView back = mAquery.id(R.id.title_other).getTextView();
		back.setCompoundDrawables(null, null, setDrawable, null);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ExpandMainActivity) getActivity()).openSlidMenu();
			}
		});
		mAquery.id(R.id.title_title).text("\u5174\u8da3");

		mDiamondList = mAquery.id(R.id.insterest_list).getExpandableListView();

		mDiamondList.setGroupIndicator(null);

		mDiamondList.setOverScrollMode(View.OVER_SCROLL_NEVER);

		inAdapter = new InterestAdapter(this.userInsterests, getActivity());
		inAdapter.setLongClickLitener(longClickLitener);

		mDiamondList.setAdapter(inAdapter);
		mDiamondList.setOnScrollListener(scrollListener);
		mDiamondList.setOverScrollMode(View.OVER_SCROLL_NEVER);

	}

	@Override
	public void onResume() {
		super.onResume();
		getInterestList(true,1);
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			getUnReadCount();
		}else if (inAdapter!=null) {
			inAdapter.pausePlay();
		}

	}

	public void getInterestList(final boolean isRefresh,final int requestValue) {
		if (!NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String url = null;
		HashMap<String, String> params = new HashMap<String, String>();
		if (requestValue == 1) {
			if (SolralixSeoulApplication.userInfo.isLogin!=1) {
				getInterestList(true, 2);
				return;
			}
			params.put("uid", SolralixSeoulApplication.userInfo.getUid());
			params.put("token", SolralixSeoulApplication.userInfo.getToken());
			url = Constants.MINE_ATTENTION_LIST;
		}else if (requestValue == 2) {
			url = "https://api.appserver.example/m0/homeland/recommendListV2.json";
			params.put("uid", SolralixSeoulApplication.userInfo.getUid());
			params.put("token", SolralixSeoulApplication.userInfo.getToken());
			params.put("pagesize", "10");

			if (isRefresh) {
				recommNum = 1;
			}
			params.put("pageno", String.valueOf(recommNum));
		}
		url = HttpUtil.buildURL(params, url);
		InterestInfoRequest interRequest = new InterestInfoRequest();
		interRequest.setRequestValue(requestValue);
		mAquery.ajax(url, InterestInfoRequest.class, new AjaxCallback<InterestInfoRequest>() {
			@Override
			public void callback(String url, InterestInfoRequest object,
					com.androidquery.callback.AjaxStatus status) {
				super.callback(url, object, status);

				mPtrRefreshView.refreshComplete();

				if (object.getStatus() == 200) {
					boolean isExist = false;
					for (UserInsterest userInsterest : userInsterests) {
						if (userInsterest.getTreateType() != requestValue) {
							continue;
						}
						if (isRefresh) {
							userInsterest.getInterestInfos().clear();
						}

						isExist = true;

						break;
					}

					if (isExist) {
						for (UserInsterest userInsterest : userInsterests) {
							if (userInsterest.getTreateType() != requestValue) {
								continue;
							}
							userInsterest.getInterestInfos().addAll(
									object.getInterestInfos());
							break;
						}
					}else {
						UserInsterest userInsterest = new UserInsterest();
						userInsterest.setTreateType(requestValue);
						userInsterest.setInterestInfos(object.getInterestInfos());
						if (requestValue == 1) {
							userInsterests.add(0,userInsterest);
						}else {
							userInsterests.add(userInsterest);
						}
					}

					// Move pinned domains to the front of the followed list, dropping pins that are no longer followed
					if (SolralixSeoulApplication.userInfo.isLogin == 1 && topInterestInfos!= null &&
							topInterestInfos.size() >0 && requestValue == 1) {

						for (UserInsterest userInsterest : userInsterests) {
							if (userInsterest.getTreateType() != 1) {
								continue;
							}

							ArrayList<InterestInfo> requestInters = userInsterest.getInterestInfos();

							if (requestInters.size() > 0 ) {
								for (int i = 0; i < topInterestInfos.size(); i++) {
									DomainInfo topDomain = topInterestInfos.get(i).getDomainInfo();
									boolean exist = false;
									for (int j = 0; j < requestInters.size(); j++) {
										if (topDomain.getId() == requestInters.get(j).getDomainInfo().getId()) {
											exist = true;
											InterestInfo planeInfo = requestInters.get(j);
											planeInfo.getDomainInfo().setDomainTopStatus(1);
											topInterestInfos.set(i, planeInfo);
											requestInters.remove(j);

										}
									}
									if (!exist) {
										manager.deleteEntity(topDomain, SolralixSeoulApplication.userInfo.getUid());
										topInterestInfos.remove(i);
										i--;
									}

								}
								requestInters.addAll(0, topInterestInfos);
								userInsterest.setInterestInfos(requestInters);
							}
							break;
						}
					}

					if (requestValue == 1) {
						getUnReadCount();
						if (isRefresh) {
							getInterestList(true,2);
						}
					}

					notifyList();



				}
			}
		}, interRequest);

	}

	private BroadcastReceiver refreshDomainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SolralixSeoulApplication.userInfo.isLogin == 0 && userInsterests.size() > 0) {
				for (int i = 0; i < userInsterests .size(); i++) {
					if (userInsterests.get(i).getTreateType() == 1) {
						userInsterests.remove(i);
						break;
					}
				}
			}
			getInterestList(true,1);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == PopActivity.MY_DOMAIN_RESULT_CODE && data!= null) {
			int clickValue = data.getIntExtra(PopActivity.MY_DOMAIN_CLICK_TYPE, 0);

			for (UserInsterest userInsterest : userInsterests) {
				if (userInsterest.getTreateType() == 1) {
					ArrayList<InterestInfo> planetDatas = userInsterest.getInterestInfos();
					InterestInfo atteintionInster = planetDatas.get(itemLongClickPosition);

					if (clickValue == PopActivity.CLICK_TYPE_TOP) {
						if (atteintionInster.getDomainInfo().getDomainTopStatus() == 1) {

							for (int i = 0; i < topInterestInfos.size(); i++) {
								if (topInterestInfos.get(i).getDomainInfo().getId() == (atteintionInster.getDomainInfo().getId())) {
									topInterestInfos.remove(i);
								}
							}
							planetDatas.remove(atteintionInster);
							atteintionInster.getDomainInfo().setDomainTopStatus(0);
							planetDatas.add(planetDatas.size(), atteintionInster);
							manager.deleteEntity(atteintionInster.getDomainInfo(),SolralixSeoulApplication.userInfo.getUid());
						}else {
							atteintionInster.getDomainInfo().setDomainTopStatus(1);
							topInterestInfos.add(0, atteintionInster);
							planetDatas.remove(atteintionInster);
							planetDatas.add(0, atteintionInster);
							manager.insertToCheckdTable(SolralixSeoulApplication.userInfo.getUid(),atteintionInster.getDomainInfo());
						}
						notifyList();

					}else if (clickValue == PopActivity.CLICK_TYPE_ATTENTION) {

						attentionRequest(atteintionInster.getDomainInfo());
						if (planetDatas.size() > 0 && 
								itemLongClickPosition < planetDatas.size()) {
							planetDatas.remove(itemLongClickPosition);
						}

						notifyList();
					}
				}
			}


		}
	}


	public void attentionRequest(final DomainInfo mDomainInfo) {
		if (itemLongClickPosition >= 0) {
			final long startTime = System.currentTimeMillis();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", SolralixSeoulApplication.userInfo.getUid());
			params.put("token", SolralixSeoulApplication.userInfo.getToken());
			params.put("homelandid", String.valueOf(mDomainInfo.getId()));
			params.put("planetType", String.valueOf(mDomainInfo.getPlanetType()));
			String url = Constants.CANNEL_ATTENTION_DOMAIN;
			url = HttpUtil.buildURL(params, url);
			mAquery.ajax(url, BaseJsonRequest.class,
					new AjaxCallback<BaseJsonRequest>() {
						@Override
						public void callback(
								String url, BaseJsonRequest object,
								com.androidquery.callback.AjaxStatus status) {
							super.callback(url, object, status);
							Utils.googleMathEvent(startTime, Constants.CANNEL_ATTENTION_DOMAIN);
							if (object.getStatus() == 200) {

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

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {
			int lastItem = absListView.getLastVisiblePosition();
			Adapter adapter = absListView.getAdapter();
			if (lastItem == adapter.getCount() - 1) {
				if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources
							.getString(R.string.load_more));
					mFootView.showProgressBar();
					recommNum = recommNum + 1;
					getInterestList(false, 2);
				} else {
					Toast.makeText(SolralixSeoulApplication.app,
							SolralixSeoulApplication.app.getResources().getString(R.string.no_net),
							Toast.LENGTH_SHORT).show();
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_expect));
					mFootView.hideProgressBar();
				}
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int i, int j, int k) {

		}
	};

	public void getUnReadCount() {

		for (UserInsterest userInsterest : userInsterests) {
			if (userInsterest.getTreateType() != 1) {
				continue;
			}
			userInsterest.setInterestInfos(WXChatUtil.getTribeLastMessageAndUnread(userInsterest.getInterestInfos()));

			if (topInterestInfos != null && topInterestInfos.size()>0) {
				for (InterestInfo interestInfo : topInterestInfos) {

					for (InterestInfo requesInster : userInsterest.getInterestInfos()) {
						if (interestInfo.getId().equals(requesInster.getId())) {
							interestInfo.setNoReadCount(requesInster.getNoReadCount());
						}
					}
				}
			}
			notifyList();
			break;
		}
	}

	private InterestAdapter.itemLongClickLitener longClickLitener = new InterestAdapter.itemLongClickLitener() {
		@Override
		public void itemLognClick(UserInsterest userInsterest, int position) {
			if (mPtrRefreshView.getContentView().getTop()<=0) {
				DomainInfo domainInfo = userInsterest.getInterestInfos().get(position).getDomainInfo();
				itemLongClickPosition = position;

				Intent popIntent = new Intent(getActivity(),PopActivity.class);
				popIntent.putExtra("pop_type", 3);
				Bundle bundle = new Bundle();
				if (domainInfo.getDomainTopStatus() == 1) {
					bundle.putInt("my_domain_top_value", 1);
				}else {
					bundle.putInt("my_domain_top_value", 0);
				}

				if (!userInsterest.getInterestInfos().get(position).getDomainInfo().getDomainMaster().getUid().equals(SolralixSeoulApplication.userInfo.getUid())) {
					bundle.putInt("my_domain_attention_value", 11);
				}
				popIntent.putExtra("pop_bundle", bundle);
				startActivityForResult(popIntent, 1000);
			}

		}
	};

	PtrHandler ptrHandler = new PtrHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			getInterestList(true,1);

		}
	};


	@Override
	public void onPause() {
		super.onPause();
		if (inAdapter!= null) {
			inAdapter.pausePlay();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshDomainReceiver);

		if (inAdapter!=null) {
			inAdapter.stopPlay();
		}
	}


	public void notifyList() {
		if (inAdapter!= null) {
			inAdapter.notifyDataSetChanged();
		}

		if (inAdapter.getGroupCount()>0) {
			for (int i = 0; i < inAdapter.getGroupCount(); i++) {
				mDiamondList.expandGroup(i);
			}
		}

	}
}
