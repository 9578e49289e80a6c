/*
 * Shows the cards of one domain, picked by homelandid and planetType from the launching intent,
 * and lets the user post new cards to it. Cards are fetched page by page through requestData. A
 * pull refresh asks for page 1 and replaces the list, and scrolling to the list end asks for the
 * next page and appends it. submitMessage posts text and then reloads page 1. The datas list is
 * shared with the adapter and changed in place, while pageNum and mLoadingMore track which page
 * the next request asks for and whether a load-more is in flight. planetType 2 swaps the text box
 * for a picture-posting bar that opens a photo picker.
 */
package com.solralix.seoul;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.adapter.CommonCardContentAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.entity.DomainInfo;
import com.solralix.fragment.PhotoPostFragment;
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.impl.CardJsonReqeust;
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

import org.json.JSONObject;

/**
 * Extends BaseCardActivity, whose setCardViewPage and getDomainInfo are called at the end of
 * onCreate and whose refreshPage and setPageTitle hooks are overridden below.
 */
public class CardActivity extends BaseCardActivity {
	private AQuery mAquery;

	private PtrFrameLayout mPtr;

	private TextView mSendBtn;
	private EditText mSendContent;

	private ProgressDialog mDialog;
	private CommonCardContentAdapter mAdapter;
	private LoadMoreView mFootView;
	public static final String ENTITY = "entity";
	/**
	 * 1 selects the text-card endpoints and 2 the picture-and-text ones in both requestData and
	 * submitMessage. It is -1 when the intent carries neither an entity nor a planetType extra.
	 */
	private int planetType;
	/**
	 * Domain id sent as the homelandid request parameter and passed on to the edit and
	 * photo-picker screens.
	 */
	private int homelandid;
	private TextView mTitle;
	private LinearLayout mSendPicLl;
	private LinearLayout mSendTextLl;

	public static final int REQUEST_IMAGE = 66;
	public static final String EXTRA_SHOW_CAMERA = "ShowCamera";
	public static final String EXTRA_SELECT_MODE = "SelectMode";
	public static final String EXTRA_MAX_SELECT_NUM = "MaxSelectNum";
	public static final String EXTRA_ENABLE_CROP = "EnableCrop";
	public static final String EXTRA_ENABLE_PREVIEW = "EnablePreview";
	private LinearLayout mPickerPhotosLl;
	private TextView mPickerPhotos;
	private TextView mCancel;
	private View mEmptyView;
	private TextView mEarthEdit;
	/**
	 * Starts as the intent's entity, if any, and is replaced by the domain info of every
	 * successful list response, including one with no cards.
	 */
	private DomainInfo mDomainInfo;
	/**
	 * Placeholder with id empty_view, made visible only when a list response is empty and no cards
	 * are held yet.
	 */
	private View mBlankView;
	private ListView mlistView;
	private View headView;
	/**
	 * The same list object is handed to the adapter in onCreate. It must be changed in place with
	 * clear and addAll, never reassigned, and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<CardInfo> datas=new ArrayList<CardInfo>();
	/**
	 * Page asked for by the next requestData call. A pull refresh or a successful post resets it
	 * to 1, and each load-more increments it. For example, after two load-mores it is 3; a failed
	 * third attempt raises it to 4 and the callback returns it to 3.
	 */
	private int pageNum=1;
	/**
	 * Set when a load-more request starts and cleared in its response callback, so reaching the
	 * end again meanwhile does not start a second request.
	 */
	private boolean mLoadingMore;
	private PtrHandler ptrHandler=new PtrHandler() {
		
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// Without a network the refresh is not requested, so the pull header is released here.
			if(NetUtil.getInstance(CardActivity.this).checkNetwork()){
				pageNum=1;
				requestData(true);
			}else{
				Toast.makeText(CardActivity.this, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				frame.refreshComplete();
			}
		}
		
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {
			// Lets the pull start only when the list content is at its top, using the library's
			// default check.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
	};
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send:
				// The post action is handed to LoginHelper.login as a listener instead of running
				// directly. An empty text box gives a toast and sends nothing.
				LoginHelper.login(CardActivity.this, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String content=mSendContent.getText().toString();
						if (TextUtils.isEmpty(content)) {
							Toast.makeText(CardActivity.this, SolralixSeoulApplication.resources.getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
						}else{
							submitMessage(content);
						}
					}
				});
				break;
				
			case R.id.title_other:
				Intent intent=new Intent(CardActivity.this, PlanetInfoEditActivity.class);
				intent.putExtra("domainId", homelandid);
				intent.putExtra("planetType", planetType);
				startActivity(intent);
				break;
				
			case R.id.send_pic_layout:
				LoginHelper.login(CardActivity.this, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only opens the bottom picker panel. Its three listeners are attached
						// each time it opens, replacing the earlier ones.
						mPickerPhotosLl.setVisibility(View.VISIBLE);
						mPickerPhotos.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {

								mPickerPhotosLl.setVisibility(View.GONE);
								// Picker settings are selection mode 1, no camera entry and at
								// most 9 photos. They go to PhotoPickersActivity together with the
								// domain id and planet type.
								int selectedMode = 1;
								boolean showCamera = false;
								int maxNum = 9;

								Intent intent = new Intent(CardActivity.this, PhotoPickersActivity.class);
								intent.putExtra("domainId", homelandid);
								intent.putExtra("planetType", planetType);
								intent.putExtra("is_show_camera", showCamera);
								intent.putExtra("select_mode", selectedMode);
								intent.putExtra("max_num", maxNum);
								startActivity(intent);
							}
						});
						mCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mPickerPhotosLl.setVisibility(View.GONE);
							}
						});
						// Tapping the area around the panel (blank_view) closes it the same way
						// Cancel does.
						mEmptyView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mPickerPhotosLl.setVisibility(View.GONE);
							}
						});
					}
				});
				break;
			}
		}
	};
	AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// With a header and footer added, ListView.getAdapter returns the wrapping adapter
			// that counts them, so the last position equals count minus one once the footer row is
			// on screen.
			int lastPosition=view.getLastVisiblePosition();
			Adapter adapter=view.getAdapter();
			boolean isLast=lastPosition==adapter.getCount()-1;
			// Loading starts only when scrolling stops at the end and no load-more is in flight.
			// Without a network the footer shows a notice instead, and pageNum is left unchanged.
			if (isLast && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mLoadingMore) {
				if(NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()){
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
					mFootView.showProgressBar();
					// The page number is advanced before the request, and it is rolled back if
					// the request fails.
					pageNum++;
					mLoadingMore=true;
					requestData(false);
				}else{
					Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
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
	private PhotoPostFragment.RefreshDataCallback callback=new PhotoPostFragment.RefreshDataCallback() {
		
		@Override
		public void callback() {
			requestData(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);

		mAquery=new AQuery(this);
		// initView must run before the intent is read, because mTitle is looked up there through
		// mAquery, which is created just above.
		initView();
		Intent intent=getIntent();
		if (intent!=null) {
			mDomainInfo = (DomainInfo) intent.getSerializableExtra(ENTITY);
			mTitle.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
			if (mDomainInfo!=null) {
				homelandid=mDomainInfo.getId();
				planetType=mDomainInfo.getPlanetType();
				mTitle.setText(mDomainInfo.getName());
			}else {
				// Without a serialized entity the ids come from plain extras, defaulting to -1,
				// and the title is not set here.
				homelandid=intent.getIntExtra("domainId", -1);
				planetType=intent.getIntExtra("planetType", -1);
			}
		}

		ImageView back=mAquery.id(R.id.title_back).getImageView();
		back.setImageResource(R.mipmap.arrow_back);

		datas.clear();
		mPtr.setPtrHandler(ptrHandler);
		mAdapter=new CommonCardContentAdapter(datas, this);
		// The header is added here and the footer in initView, both before setAdapter, because
		// older ListView versions reject header and footer views added after an adapter is set.
		mlistView.addHeaderView(headView);
		mlistView.setAdapter(mAdapter);
		Drawable setDrawable=SolralixSeoulApplication.resources.getDrawable(R.mipmap.set_img);
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
		mEarthEdit.setCompoundDrawables(null, null, setDrawable, null);
		mSendBtn.setOnClickListener(clickListener);
		mEarthEdit.setOnClickListener(clickListener);
		mBlankView.setOnClickListener(clickListener);
		mlistView.setOnScrollListener(onScrollListener);

		// Picture planets (type 2) get the picture bar and its click handler; every other type
		// gets the text bar.
		if(planetType == 2){
			mSendPicLl.setVisibility(View.VISIBLE);
			mSendTextLl.setVisibility(View.GONE);
			mSendPicLl.setOnClickListener(clickListener);
		}else{
			mSendPicLl.setVisibility(View.GONE);
			mSendTextLl.setVisibility(View.VISIBLE);
		}

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The progress dialog is shown only for this first load. requestData's callback dismisses
		// it, and later reloads rely on the pull header instead.
		if(NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()){
			if (mDialog==null) {
                mDialog = new ProgressDialog(this);
            }
			mDialog.setMessage(SolralixSeoulApplication.resources.getString(R.string.loading));
			mDialog.show();
			requestData(true);
		}else {
			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
		// Both inherited calls receive the ids as strings and run whatever the network state.
		setCardViewPage(String.valueOf(planetType), String.valueOf(homelandid),headView);
		getDomainInfo(String.valueOf(homelandid), String.valueOf(planetType));

	}


	/**
	 * Disables, greys and re-hints the send button only when the domain's allow flag is 1, the
	 * current user has a non-empty head image, and the user is not the domain master. Otherwise
	 * the button is left unchanged.
	 */
	private void checkPostLimit(DomainInfo mDomainInfo){
		if (mDomainInfo.getAllow() == 1) {
			if(!TextUtils.isEmpty(SolralixSeoulApplication.userInfo.getHeadFace())){
				if (!SolralixSeoulApplication.userInfo.getUid().equals(mDomainInfo.getDomainMaster().getUid())) {
					mSendBtn.setClickable(false);
					mSendBtn.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray_font));
					mSendBtn.setHint(SolralixSeoulApplication.resources.getString(R.string.only_user_can_post));
				}
			}
		}

	}

	private void initView()
	{
		// Inflated without a parent; onCreate attaches it as the list header.
		headView=LayoutInflater.from(this).inflate(R.layout.card_activity_head, null);
		// The footer starts hidden and is shown around load-more attempts.
		mFootView=new LoadMoreView(SolralixSeoulApplication.app);
		mFootView.setVisibility(View.GONE);
		mSendContent=mAquery.id(R.id.send_content).getEditText();
		mSendContent.setHintTextColor(SolralixSeoulApplication.resources.getColor(R.color.hint_color));
		mSendBtn=mAquery.id(R.id.send).getTextView();
		mEarthEdit=mAquery.id(R.id.title_other).getTextView();
		mlistView=mAquery.id(R.id.list_datas).getListView();
		mlistView.addFooterView(mFootView);
		mBlankView=mAquery.id(R.id.empty_view).getView();
		mPtr=(PtrFrameLayout) mAquery.id(R.id.ptr).getView();


		mTitle=mAquery.id(R.id.title_title).getTextView();
		mSendPicLl=(LinearLayout) mAquery.id(R.id.send_pic_layout).getView();
		mSendTextLl=(LinearLayout) mAquery.id(R.id.send_text_layout).getView();
		mPickerPhotosLl=(LinearLayout) mAquery.id(R.id.picker_photo_layout).getView();
		mEmptyView=mAquery.id(R.id.blank_view).getView();
		mPickerPhotos=mAquery.id(R.id.picker_photos).getTextView();
		mCancel=mAquery.id(R.id.cancel).getTextView();
	}
	/**
	 * Posts content to the domain with the user's uid and token. The endpoint depends on
	 * planetType, and its ${planettype} placeholder is filled in before buildURL adds the
	 * parameters. startTime lets the callback report how long the request took.
	 */
	private void submitMessage(final String content){
		final long startTime=System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid",  SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandid", String.valueOf(homelandid));
		params.put("content", content);

		String url = "";
		if (planetType == 1) {
			url = Constants.POST_TEXT_CARD;
		}else if (planetType == 2) {
			url = Constants.POST_PIC_TEXT_CARD;
		}
		url = url.replace("${planettype}", String.valueOf(planetType));
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>(){
			
			@Override
			public void callback(String url, BaseJsonRequest object,
					AjaxStatus status) {
				super.callback(url, object, status);
	            String  planetName=Utils.getPlanetName(planetType);
	            // mDomainInfo is set from the intent or from a successful list response, and may
	            // still be null here.
	            String domainName=mDomainInfo!=null ? mDomainInfo.getName() : "";
	            // Analytics events are sent for every response, successful or not, labelled with
	            // the domain name, planet name and posted text.
	            String label=Utils.groupString(domainName, planetName,content) ;
	            Utils.googleSendCardEvent(label);
	            if (planetType == 1) {
	            	Utils.googlePublishEvent(domainName, 1L);
	            	Utils.googleMathEvent(startTime,Constants.POST_TEXT_CARD);
				}else if(planetType == 2){
					Utils.googlePublishEvent(domainName, 2L);
					Utils.googleMathEvent(startTime, Constants.POST_PIC_TEXT_CARD);
				}
	            // object is null when the request fails at the network level.
	            if (object!=null && object.getStatus()==200) {
	                	mSendContent.setText("");
	    				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    				imm.hideSoftInputFromWindow(mSendContent.getWindowToken(), 0);
	    				// After a successful post the list is reloaded from page 1, so the new
	    				// card appears and any extra pages loaded earlier are dropped.
	    				pageNum=1;
	    				requestData(true);
	                } else {
	    				Toast.makeText(CardActivity.this, object!=null ? object.getMessage() : status.getMessage(), Toast.LENGTH_SHORT).show();
	    			}
			}
		}, new BaseJsonRequest() {
			
			@Override
			public void parse(JSONObject json) {
				// Parses the response only through parseBaseConstructure, which the callback
				// relies on for getStatus and getMessage.
				parseBaseConstructure(json);
			}
		});
	}
	


	
	/**
	 * Fetches page pageNum with 20 cards per page. When isRefresh is true the shown list is
	 * replaced; when false the result is appended as the next page. Callers set pageNum before
	 * calling.
	 */
	private void requestData(final boolean isRefresh)
	{
		final long startTime=System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid",  SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("pageno", String.valueOf(pageNum));
		params.put("pagesize", "20");

		String url = "";
		if (planetType == 1) {
			url = Constants.TEXT_PLANET_CARD;
		}else if (planetType == 2) {
			url = Constants.TEXT_PIC_PLANET_CARD;
		}
		params.put("homelandid", String.valueOf(homelandid));
		url = url.replace("${planettype}", String.valueOf(planetType));
		url = HttpUtil.buildURL(params, url);
		
		mAquery.ajax(url, CardJsonReqeust.class, new AjaxCallback<CardJsonReqeust>(){


			@Override
			public void callback(String url, CardJsonReqeust object,
					AjaxStatus status) {
				super.callback(url, object, status);
				if (planetType==1) {
					Utils.googleMathEvent(startTime, Constants.TEXT_PLANET_CARD);
				}else if(planetType==2){
					Utils.googleMathEvent(startTime, Constants.TEXT_PIC_PLANET_CARD);
				}
				// Released first on every response so the pull header does not stay open, whatever
				// the outcome.
				mPtr.refreshComplete();
    			if(mDialog != null){
					mDialog.dismiss();
				}
    			// Only load-more calls set mLoadingMore, so only their responses clear it.
    			if (!isRefresh) {
    				mLoadingMore=false;
    			}
    			if (object!=null && object.getStatus()==200) {
					ArrayList<CardInfo> lists=object.getDatas();
					mDomainInfo=object.getmDomainInfo();
					// A page with cards sets the title from the response's domain info, hides the
					// placeholder and re-checks posting rights. The list is emptied first only on
					// a refresh.
					if (lists.size()>0) {
						mTitle.setText(mDomainInfo.getName());
						mBlankView.setVisibility(View.GONE);
						mPtr.setVisibility(View.VISIBLE);
						if (isRefresh) {
							datas.clear();
						}
						datas.addAll(lists);
						if (mAdapter!=null) {
						mAdapter.notifyDataSetChanged();
						}
						checkPostLimit(mDomainInfo);
					}else {
						// An empty page shows the placeholder only when nothing is held yet, as
						// for a domain with no cards on first load. An empty later page keeps the
						// cards already shown.
						if (datas.size()>0) {
							mBlankView.setVisibility(View.GONE);
						}else {
							
							mBlankView.setVisibility(View.VISIBLE);
						}
						
						mFootView.setVisibility(View.VISIBLE);
						mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_no_more));
						mFootView.hideProgressBar();
					}
					
				}else if (!isRefresh) {
					// A failed or non-200 load-more returns pageNum to the last page loaded, so
					// the next scroll asks for the same page again. A failed refresh needs no
					// rollback.
					pageNum--;
				}
        		if(mDialog != null && mDialog.isShowing())
        		{
        			mDialog.dismiss();
        		}
        		// The footer is hidden at the end of every response.
        		mFootView.setVisibility(View.GONE);
			}
		}, new CardJsonReqeust(){});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown=true;
		// Back first closes an open picker panel and consumes the key; otherwise the normal key
		// handling applies.
		if (keyCode==KeyEvent.KEYCODE_BACK && mPickerPhotosLl.getVisibility()==View.VISIBLE) {
			mPickerPhotosLl.setVisibility(View.GONE);
		}else {
			isDown=super.onKeyDown(keyCode, event);
		}
		return isDown;
	}

	@Override
	public void refreshPage()
	{

	}

	@Override
	public void setPageTitle(String title)
	{
		// Null or empty titles are ignored, so the current title stays.
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		}
	}




}
