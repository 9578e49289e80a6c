/*
 * Shows a pull-to-refresh list of cards for one planet domain, loaded in pages, with a bar at the
 * bottom for posting. That bar is a text box, or a button that opens a photo picker when
 * planetType is 2. onCreateView builds the views through AQuery, attaches the header, footer and
 * adapter, then starts the first load. requestData fetches pages of 20 into the shared datas list,
 * and both pull-to-refresh and the scroll listener set pageNum before calling it. submitMessage
 * posts a text card and, on success, reloads from page 1. The domain info returned with each page
 * is kept in mDomainInfo and feeds the title, the posting limit and the analytics labels of later
 * posts.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.solralix.local.Constants;
import com.solralix.request.BaseJsonRequest;
import com.solralix.request.impl.CardJsonReqeust;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PhotoPickersActivity;
import com.solralix.seoul.PlanetInfoEditActivity;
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

public class PictureCardFragment extends BaseCardFragment {
	private ListView mlistView;
	/**
	 * Backing list shared with the adapter; requestData clears or appends to it in place, so the
	 * adapter sees changes after notifyDataSetChanged.
	 */
	private ArrayList<CardInfo> datas = new ArrayList<CardInfo>();
	private CommonCardContentAdapter mAdapter;
	private View headView;
	private EditText mSendContent;
	private TextView mSendBtn;
	private AQuery mAquery;
	private TextView mTitle;
	private LinearLayout mSendPicLl;
	private LinearLayout mSendTextLl;
	private LinearLayout mPickerPhotosLl;
	private TextView mEarthEdit;
	public int type;

	private TextView mPickerPhotos;
	private TextView mCancel;
	private View mBlankView;
	private View mEmptyView;
	private PtrFrameLayout mPtr;
	private LoadMoreView mFootView;

	/**
	 * Lint's ValidFragment check is suppressed because this constructor takes arguments; the
	 * framework recreates fragments through the no-argument constructor below.
	 */
	@SuppressLint("ValidFragment")
	public PictureCardFragment(Bundle arguments) {
		super(arguments);
	}

	public PictureCardFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so the root layout params of activity_card are not applied
		// here.
		View view = inflater.inflate(R.layout.activity_card, null);
		// mAquery must be bound to the inflated view before initView, which looks up every child
		// view through it.
		mAquery = new AQuery(view);
		initView();
		mTitle.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
		// The field outlives the view, so a repeated onCreateView would otherwise show cards from
		// the previous view.
		datas.clear();
		mPtr.setPtrHandler(ptrHandler);
		mAdapter = new CommonCardContentAdapter(datas, getActivity());
		// Header and footer (added in initView) go in before setAdapter, as older ListView
		// versions reject header and footer views added after an adapter is set.
		mlistView.addHeaderView(headView);
		mlistView.setAdapter(mAdapter);

		Drawable setDrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.set_img);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its intrinsic minimum size.
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
		mEarthEdit.setCompoundDrawables(null, null, setDrawable, null);
		mSendBtn.setOnClickListener(clickListener);
		mEarthEdit.setOnClickListener(clickListener);
		mBlankView.setOnClickListener(clickListener);
		mlistView.setOnScrollListener(onScrollListener);

		// planetType 2 gets the picture-posting bar and every other value gets the text bar.
		if (planetType == 2) {
			mSendPicLl.setVisibility(View.VISIBLE);
			mSendTextLl.setVisibility(View.GONE);
			mSendPicLl.setOnClickListener(clickListener);

		} else {
			mSendPicLl.setVisibility(View.GONE);
			mSendTextLl.setVisibility(View.VISIBLE);
		}

		// Without a network nothing loads and the list stays empty until a pull-to-refresh
		// succeeds. A dialog from an earlier view is reused rather than created again.
		if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
			if (mDialog == null)
				mDialog = new ProgressDialog(getActivity());
			mDialog.setMessage(SolralixSeoulApplication.resources.getString(R.string.loading));
			mDialog.show();
			requestData(true);
		} else {

			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();

		}

		setCardViewPage(String.valueOf(planetType), String.valueOf(homelandId), headView);
		getDomainInfo();
		// Overrides the choice above, hiding both posting bars.
		if (fromSubApp) {
			mAquery.id(R.id.send_text_layout).visibility(View.GONE);
			mAquery.id(R.id.send_pic_layout).visibility(View.GONE);
		}

		return view;
	}

	private ProgressDialog mDialog;

	private PtrHandler ptrHandler = new PtrHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {

			// Pulling starts a refresh only when the list content is scrolled to its top.
			return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
				pageNum = 1;
				requestData(true);

			} else {
				Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				// Without a network no request runs, so the header is released here; otherwise
				// requestData's callback releases it.
				frame.refreshComplete();
			}

		}
	};

	/**
	 * Disables sending when the domain has allow == 1, the user's head face is non-empty and the
	 * user is not the domain master. Nothing here re-enables the button, so once disabled it stays
	 * disabled for this view.
	 */
	private void checkPostLimit(DomainInfo mDomainInfo) {
		if (mDomainInfo.getAllow() == 1 && !TextUtils.isEmpty(SolralixSeoulApplication.userInfo.getHeadFace()) && !SolralixSeoulApplication.userInfo.getUid().equals(mDomainInfo.getDomainMaster().getUid())) {
			mSendBtn.setClickable(false);
			mSendBtn.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray_font));
			mSendBtn.setHint(SolralixSeoulApplication.resources.getString(R.string.only_user_can_post));
		}
	}

	private void initView() {
		// The header is inflated separately, so its children are not reachable through mAquery.
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.card_activity_head, null);
		// The footer starts hidden; the scroll listener shows it while a page loads.
		mFootView = new LoadMoreView(SolralixSeoulApplication.app);
		mFootView.setVisibility(View.GONE);
		mSendContent = (EditText) mAquery.id(R.id.send_content).getView();
		mSendContent.setHintTextColor(SolralixSeoulApplication.resources.getColor(R.color.hint_color));
		mSendBtn = mAquery.id(R.id.send).getTextView();
		mEarthEdit = mAquery.id(R.id.title_other).getTextView();
		mlistView = (ListView) mAquery.id(R.id.list_datas).getView();
		mlistView.addFooterView(mFootView);
		mBlankView = mAquery.id(R.id.empty_view).getView();
		mPtr = (PtrFrameLayout) mAquery.id(R.id.ptr).getView();
		mTitle = mAquery.id(R.id.title_title).getTextView();
		mSendPicLl = (LinearLayout) mAquery.id(R.id.send_pic_layout).getView();
		mSendTextLl = (LinearLayout) mAquery.id(R.id.send_text_layout).getView();
		mPickerPhotosLl = (LinearLayout) mAquery.id(R.id.picker_photo_layout).getView();
		mEmptyView = mAquery.id(R.id.blank_view).getView();
		mPickerPhotos = (TextView) mAquery.id(R.id.picker_photos).getView();
		mCancel = (TextView) mAquery.id(R.id.cancel).getView();

	}


	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {

			case R.id.send:
				// The content check and submit run in the listener handed to LoginHelper.login,
				// not directly in this click.
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						String content = mSendContent.getText().toString();
						// Empty text only shows a tip, and no request is sent.
						if (TextUtils.isEmpty(content)) {

							Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.null_tip), Toast.LENGTH_SHORT).show();

						} else {
							submitMessage(content);

						}

					}
				});

				break;

			case R.id.title_other:
				Intent intent = new Intent(getActivity(), PlanetInfoEditActivity.class);
				intent.putExtra("domainId", homelandId);
				intent.putExtra("planetType", planetType);
				startActivity(intent);
				break;
			case R.id.send_pic_layout:
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Shows the picker overlay. Its three listeners are set again on each
						// click, and each setOnClickListener call replaces the previous listener.
						mPickerPhotosLl.setVisibility(View.VISIBLE);

						mPickerPhotos.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Hides the overlay before starting the picker so it is closed
								// when the user returns.
								mPickerPhotosLl.setVisibility(View.GONE);
								int selectedMode = 1;
								boolean showCamera = false;
								int maxNum = 9;
								Intent SelectPicIntent = new Intent(getActivity(), PhotoPickersActivity.class);
								SelectPicIntent.putExtra("domainId", homelandId);
								SelectPicIntent.putExtra("planetType", planetType);
								SelectPicIntent.putExtra("is_show_camera", showCamera);
								SelectPicIntent.putExtra("select_mode", selectedMode);
								SelectPicIntent.putExtra("max_num", maxNum);
								startActivity(SelectPicIntent);

							}
						});

						mCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mPickerPhotosLl.setVisibility(View.GONE);
							}
						});

						mEmptyView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mPickerPhotosLl.setVisibility(View.GONE);
							}
						});

					}
				});

				break;

			default:
				break;
			}

		}
	};


	private void submitMessage(final String content) {
		// Start time is kept so the callback can report how long the post took.
		final long startTime=System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("homelandid", String.valueOf(homelandId));
		params.put("content", content);
		String url = "";
		// Only types 1 and 2 have a post URL. Any other type leaves url empty, and the placeholder
		// replace and buildURL then work on an empty string.
		if (planetType == 1) {
			url = Constants.POST_TEXT_CARD;
		} else if (planetType == 2) {
			url = Constants.POST_PIC_TEXT_CARD;
		}
		url = url.replace("${planettype}", String.valueOf(planetType));
		url = HttpUtil.buildURL(params, url);

		mAquery.ajax(url, BaseJsonRequest.class, new AjaxCallback<BaseJsonRequest>() {
			@Override
			public void callback(String url, BaseJsonRequest object, AjaxStatus status) {
				super.callback(url, object, status);
				// The analytics events are sent on every response, failed ones included, and they
				// read mDomainInfo from the last loaded page.
				String planetName = Utils.getPlanetName(planetType);
				String label = Utils.groupString(mDomainInfo.getName(), planetName, content);
				Utils.googleSendCardEvent(label);
				if(planetType==1){
					Utils.googlePublishEvent(mDomainInfo.getName(), 1L);
					Utils.googleMathEvent(startTime,Constants.POST_TEXT_CARD);
				}else if(planetType==2){
					Utils.googlePublishEvent(mDomainInfo.getName(),2L);
					Utils.googleMathEvent(startTime,Constants.POST_PIC_TEXT_CARD);
				}

				// Only status 200 counts as success. The text is cleared, the keyboard hidden, and
				// the list reloaded from page 1 so the new card appears.
				if (object != null && object.getStatus() == 200) {
					mSendContent.setText("");
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSendContent.getWindowToken(), 0);
					pageNum = 1;
					requestData(true);
				} else {
					// Shows the server's message when a parsed body exists, otherwise the
					// transport status message.
					Toast.makeText(SolralixSeoulApplication.app, object != null ? object.getMessage() : status.getMessage(), Toast.LENGTH_SHORT).show();

				}

			}
		}, new BaseJsonRequest() {
			@Override
			public void parse(JSONObject json) {
				// The anonymous subclass only fills the common fields of the response.
				parseBaseConstructure(json);
			}
		});

	}


	/**
	 * Loads one page of 20 cards for pageNum. With isRefresh true the loaded page replaces datas,
	 * and otherwise it is appended. The caller sets pageNum first: onRefreshBegin resets it to 1
	 * and the scroll listener increments it. refreshPage and a successful post also reset it to 1,
	 * and a refresh from onCreateView keeps the current pageNum.
	 */
	private void requestData(final boolean isRefresh) {
		final long startTime=System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		params.put("pageno", String.valueOf(pageNum));
		params.put("pagesize", "20");
		String url = "";
		if (planetType == 1) {
			url = Constants.TEXT_PLANET_CARD;
		} else if (planetType == 2) {
			url = Constants.TEXT_PIC_PLANET_CARD;
		}
		params.put("homelandid", String.valueOf(homelandId));
		url = url.replace("${planettype}", String.valueOf(planetType));
		url = HttpUtil.buildURL(params, url);

		mAquery.ajax(url, CardJsonReqeust.class, new AjaxCallback<CardJsonReqeust>() {
			@Override
			public void callback(String url, CardJsonReqeust object, AjaxStatus status) {
				super.callback(url, object, status);
				if(planetType==1){
					Utils.googleMathEvent(startTime,Constants.TEXT_PLANET_CARD);
				}else if(planetType==2){
					Utils.googleMathEvent(startTime,Constants.TEXT_PIC_PLANET_CARD);
				}


				// Runs on every response, success or not, so neither the pull header nor the
				// loading dialog stays up.
				mPtr.refreshComplete();
				if (mDialog != null)
					mDialog.dismiss();
				// For load-more, the guard is released and a failed or empty page undoes the
				// increment. For example pageNum 3 becomes 4 on scroll, an empty page sets it back
				// to 3, and the next scroll asks for page 4 again. Page 1 is never decremented.
				if (!isRefresh) {
					isLoadingMore = false;
					if ((object == null || object.getStatus() != 200 || object.getDatas().size() == 0) && pageNum > 1)
						pageNum--;
				}
				if (object != null && object.getStatus() == 200) {
					ArrayList<CardInfo> lists = object.getDatas();
					// Replaced on each successful page, and checkPostLimit and submitMessage read
					// this value.
					mDomainInfo =object.getmDomainInfo();
					if (lists.size() > 0) {
						mTitle.setText(mDomainInfo.getName());
						mBlankView.setVisibility(View.GONE);
						mPtr.setVisibility(View.VISIBLE);
						if (isRefresh) {
							// A refresh replaces the list only when the new page has cards, so an
							// empty refresh keeps the old cards on screen.
							datas.clear();
						}
						datas.addAll(lists);

						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
						checkPostLimit(mDomainInfo);
					} else {
						// The blank view appears only when no cards are loaded at all.
						if(datas.size()>0){
							mBlankView.setVisibility(View.GONE);
						}else {
							mBlankView.setVisibility(View.VISIBLE);
						}
						mFootView.setVisibility(View.VISIBLE);
						mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_no_more));
						mFootView.hideProgressBar();

					}
				}
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				mFootView.setVisibility(View.GONE);

			}
		}, new CardJsonReqeust() {});

	}

	/**
	 * One-based page index sent as pageno; the callers set it before requestData.
	 */
	private int pageNum = 1;
	/**
	 * True from the scroll-triggered request until its response arrives, so repeated scroll events
	 * at the bottom start only one load.
	 */
	private boolean isLoadingMore;

	/**
	 * Loads the next page when a scroll state change leaves the last adapter row visible. The
	 * adapter count includes the header and footer, so the footer row being visible is what
	 * triggers it. pageNum is incremented before the request, and a failed or empty request rolls
	 * it back.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			int lastVisitePosition = absListView.getLastVisiblePosition();
			Adapter adapter = absListView.getAdapter();
			// Several state changes at the bottom, such as touch-scroll, fling and idle, are
			// ignored while a page is still loading.
			if (!isLoadingMore && lastVisitePosition == adapter.getCount() - 1) {
				if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
					mFootView.showProgressBar();
					pageNum++;
					isLoadingMore = true;
					requestData(false);
				} else {
					Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.app.getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_expect));
					mFootView.hideProgressBar();
				}

			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	public void refreshPage() {
		// Restarts from the first page, and the response replaces the current cards.
		pageNum = 1;
		requestData(true);
	}

	@Override
	public void setPageTitle(String activityTitle) {
		// A null or empty title leaves the domain name set by requestData in place.
		if (!TextUtils.isEmpty(activityTitle)) {
			mTitle.setText(activityTitle);
		}
	}
}
