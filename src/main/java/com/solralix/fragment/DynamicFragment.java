/*
 * Shows a homeland's card feed in a pull-to-refresh list and handles the user's guest application
 * for that homeland. Cards come from house/list.json in pages of 20: a pull resets to page 1 and
 * clears the list, scrolling near the end appends the next page, and a short page marks the feed
 * as complete. On view creation it also fetches the user's guest permission, which sets permission
 * and the apply button's look; tapping the button logs in and applies only while permission is 20.
 * A 600 reply routes through MailAddActivity and the application is sent again on RESULT_OK.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.solralix.adapter.CommonCardContentAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.impl.CardJsonReqeust;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.MailAddActivity;
import com.solralix.seoul.PhotoPickersActivity;
import com.solralix.utils.DialogUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DynamicFragment extends BaseCardFragment{

	public static final int REQUEST_CODE_FILL_INFO = 100;
	private ListView mListView;
	private CommonCardContentAdapter mAdapter;
	private ArrayList<CardInfo> mList = new ArrayList<CardInfo>();
	/**
	 * Next page to request, starting at 1; getData increments it after each successful page.
	 */
	private int mPageNo;
	/**
	 * Set when a page returns fewer than 20 cards; it blocks scroll loads until a pull-to-refresh
	 * clears it.
	 */
	private boolean mIsGetAll;
	/**
	 * True while a list request is in flight, so scrolling does not start a second one.
	 */
	private boolean mIsGetData;
	private PtrFrameLayout mPtrFrameLayout;
	// 10: signed up, 0: under review, 20: may apply
	private int permission = 20;
	private TextView mApplyView;
	public DynamicFragment() {
	}
	/**
	 * The bundle must carry a DomainInfo under "domain", since its id is read at once into
	 * homelandId, which every request here sends.
	 */
	public DynamicFragment(Bundle bundle){
		super(bundle);
		mDomainInfo = (DomainInfo) bundle.getSerializable("domain");
		homelandId = mDomainInfo.getId();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void setPageTitle(String title) {

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dynamic, null);
		mAquery = new AQuery(view);
		// Starting at page 1 with isClear true makes the first reply replace any cards still held
		// in mList, a field kept across view recreation.
		mPageNo = 1;
		init();
		setListener();
		getData(true);
		if (mDomainInfo==null) {
			getDomainInfo();
		}
		getGuestPermission();
		return view;
	}
	private void init(){
		mApplyView = mAquery.id(R.id.apply).getTextView();
		mListView = (ListView) mAquery.findView(R.id.dynamic_listview);
		mAdapter = new CommonCardContentAdapter(mList, getActivity());
		mListView.setAdapter(mAdapter);

		mPtrFrameLayout = (PtrFrameLayout) mAquery.findView(R.id.dynamic_ptr);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull restarts paging: page 1, the end flag cleared, and isClear so the reply
				// replaces the list.
				mPageNo = 1;
				mIsGetAll = false;
				getData(true);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void setListener(){
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more when the last visible row is one of the final two, e.g. with 20 cards
				// when position 18 or 19 is visible; checked only when the scroll state changes.
				if (view.getLastVisiblePosition() > mAdapter.getCount()-3) {
					if (!mIsGetData && !mIsGetAll) {
						getData(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		mAquery.id(R.id.send_text_layout).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPublishPage();
			}
		});
		mAquery.id(R.id.apply).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login comes first; the callback applies only when permission is 20, so users
				// already signed up (10) or under review (0) send nothing.
				LoginHelper.login(getActivity(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(permission == 20)
							applyGuest();
					}
				});;
				
			}
		});
		
	}
	
	
	/**
	 * Does nothing without a network. The callback ends the refresh indicator and clears
	 * mIsGetData before checking the reply, so a failed page can be requested again; mPageNo
	 * advances only on status 200.
	 */
	private void getData(final boolean isClear){
    	if(NetUtil.getInstance(getActivity()).checkNetwork()){
    		mIsGetData = true;
    		String url = "https://api.starclub.example/m11/house/list.json";
    		HashMap<String, String> map = new HashMap<String,String>();
    		map.put("planetType", String.valueOf(11));
    		map.put("homelandId", String.valueOf(homelandId));
    		map.put("pageno", String.valueOf(mPageNo));
    		map.put("pagesize", "20");
    		map.put("uid", SolralixSeoulApplication.userInfo.getUid());
    		map.put("token", SolralixSeoulApplication.userInfo.getToken());
    		url = HttpUtil.buildURL(map, url);
    		mAquery.ajax(url, CardJsonReqeust.class, new AjaxCallback<CardJsonReqeust>(){
    			
    			public void callback(String url, CardJsonReqeust object, AjaxStatus status) {
    				mPtrFrameLayout.refreshComplete();
    				mIsGetData = false;
    				if(object != null && object.getStatus()==200){
    					mPageNo ++;
    					if(isClear){
    						mList.clear();
    					}
    					// A page shorter than the page size of 20 is the last, e.g. 7 cards sets
    					// mIsGetAll and stops scroll loads.
    					if (object.getDatas().size()<20) {
							mIsGetAll = true;
						}
    					mList.addAll(object.getDatas());
    					mAdapter.notifyDataSetChanged();
    					mIsGetData = false;
    				}	
    			}
    		}, new CardJsonReqeust());
    	}	
    }
    /**
     * Sends the guest application and ignores a null reply. Status 200 sets permission to 0 with
     * the under-review label and background, 600 offers a dialog opening MailAddActivity with
     * request code 100 (REQUEST_CODE_FILL_INFO's value), and other statuses show the code and
     * message.
     */
    private void applyGuest(){
    	HashMap<String, String> params = new HashMap<String, String>();
    	params.put("homelandId", String.valueOf(homelandId));
    	params.put("uid", SolralixSeoulApplication.userInfo.getUid());
    	params.put("token", SolralixSeoulApplication.userInfo.getToken());
    	String url = HttpUtil.buildURL(params, "https://api.starclub.example/m11/schedule/v/apply-guest.json");
    	AQuery mAquery = new AQuery(getActivity());
    	mAquery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){

			
			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if(object == null){
					return;
				}
				if(object.getStatus() == 200){
					permission = 0;
					mApplyView.setText("审核中");
					mApplyView.setBackgroundResource(R.drawable.dynamic_appling);
					Toast.makeText(SolralixSeoulApplication.app, "已提交审核", Toast.LENGTH_SHORT).show();
				}else if(object.getStatus() == 600){
					DialogUtils.buildEnsureDialog(getActivity(), "提示", "去完善个人信息", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(getActivity(), MailAddActivity.class);
	    	    			intent.putExtra("homeland_id", String.valueOf(homelandId));
	    	    			intent.putExtra("fill_self", true);
	    	    			startActivityForResult(intent, 100);
						}
					}).show();
					
				}else{
					Toast.makeText(SolralixSeoulApplication.app, "status:"+object.getStatus()+" "+object.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}    		
    	}, new BaseJsonRequest(){

			@Override
			public void parse(JSONObject json) {
				parseBaseConstructure(json);
			}
    		
    	});
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// An OK return from the info form sends the application again.
    	if (requestCode == REQUEST_CODE_FILL_INFO && resultCode == Activity.RESULT_OK) {
    		applyGuest();
		}
    }

	/**
	 * Opens the photo picker for a post to this homeland with planet type 11, camera hidden,
	 * select mode 1 and at most 9 images.
	 */
	private void startPublishPage() {
		Intent SelectPicIntent = new Intent(getActivity(),
				PhotoPickersActivity.class);
		SelectPicIntent.putExtra("domainId", homelandId);
		SelectPicIntent.putExtra("planetType", 11);
		SelectPicIntent.putExtra("is_show_camera", false);
		SelectPicIntent.putExtra("select_mode", 1);
		SelectPicIntent.putExtra("max_num", 9);
		startActivity(SelectPicIntent);
	}

	/**
	 * Reads the reply's "attachment" field into permission: 10 and 0 get the applied background
	 * with their own labels, and any other value, 20 included, gets the apply background and
	 * label. A missing or non-200 reply leaves permission unchanged, at 20 unless an application
	 * already set it to 0.
	 */
	private void getGuestPermission(){
	      	HashMap<String, String> params = new HashMap<String, String>();
	      	params.put("homelandId", String.valueOf(homelandId));
	      	params.put("uid", SolralixSeoulApplication.userInfo.getUid());
	      	params.put("token", SolralixSeoulApplication.userInfo.getToken());
	      	String url = HttpUtil.buildURL(params, "https://api.starclub.example/m11/schedule/v/guest-permission.json");

	    	mAquery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){

				@Override
				public void callback(String url, JSONObject object,
						AjaxStatus status) {
					super.callback(url, object, status);
					if(object!=null&&object.optInt("status")==200){
						permission = object.optInt("attachment");
						if(permission == 10){
							mApplyView.setBackgroundResource(R.drawable.dynamic_appling);
							mApplyView.setText("已报名");
						}else if (permission == 0) {
							mApplyView.setText("审核中");
							mApplyView.setBackgroundResource(R.drawable.dynamic_appling);
						}else{
							mApplyView.setText("报名");
							mApplyView.setBackgroundResource(R.drawable.dynamic_apply);
						}
					}
				}    		
	    	});
	      	
	    }
}
