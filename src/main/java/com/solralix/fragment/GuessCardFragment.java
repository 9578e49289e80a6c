/*
 * Shows one homeland's content as three tabs: the newest cards, the hottest cards and a ranked
 * list of users, each in its own pull-to-refresh frame, with one frame visible at a time. Tab
 * clicks set currentListType and call clickTab, which swaps the active adapter and card list,
 * recolours the labels, slides the focus line and fetches that tab's data the first time it is
 * shown. getGuessCardList and getStrongUserList build query URLs and fetch through AQuery; on
 * status 200 they clear the backing list (on refresh) or append to it (on load-more), then notify
 * the adapter. Pulling down resets a page counter to 1, and scrolling to the last row increments
 * it and loads the next page. Full-screen playback opens StubActivity with request code 101 and
 * resumes in the list when it returns.
 */
package com.solralix.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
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
import com.solralix.media.MediaUtils.MediaVoiceManager;
import com.solralix.request.impl.GuessCardRequest;
import com.solralix.request.impl.StrongUserRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.PopActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lint suppression covers the Bundle constructor; homelandId is also written to the saved
 * state so that a fragment rebuilt through the no-argument constructor gets it back.
 */
@SuppressLint("ValidFragment")
public class GuessCardFragment extends MediaPlayerFragment {
	/**
	 * The tab indices are also used as the raw 0, 1 and 2 in clickListener, as the server "type"
	 * values 0 and 1, and as the cases in moveFocusLine, so all of these must stay in step.
	 */
	public static final int GUESS_LIST_NEW = 0;
	public static final int GUESS_LIST_HIGH = 1;
	public static final int GUESS_LIST_STRONG = 2;

	private View view;

	private TextView mNewText;
	private TextView mHighText;
	private TextView mStrongText;
	private LoadMoreView mFootView;
	private LoadMoreView mHighFootView;
	private View focusMainLine;
	private View moveLine;

	/**
	 * Starts at 0, the new tab, which matches the first load in initView.
	 */
	private int currentListType;

	private ArrayList<CardInfo> newCards = new ArrayList<CardInfo>();
	private ArrayList<CardInfo> highCards = new ArrayList<CardInfo>();
	private ArrayList<StrongUser> strongUsers = new ArrayList<StrongUser>();
	/**
	 * The page counters are 1-based; they are reset to 1 on pull-to-refresh and incremented just
	 * before a load-more request is sent.
	 */
	private int pageNewNum = 1;
	private int pageHighNum = 1;
	/**
	 * Shared by the new and high lists; it is set before a load-more request and cleared only in
	 * the callback of a non-refresh request.
	 */
	private boolean isLoadingMore;

	private int homelandId;

	private StrongUserAdapter strongUserAdapter;
	private CommonCardContentAdapter newAdapter;
	private CommonCardContentAdapter highAdapter;

	private PtrFrameLayout mNewPtr;
	private PtrFrameLayout mHighPtr;
	private PtrFrameLayout mStrongPtr;

	private ListView mNewList;
	private ListView mHighList;
	private ListView mStrongList;

	/**
	 * Reads the homeland id under "key_homeland_id"; the bundle must be non-null.
	 */
	public GuessCardFragment(Bundle bundle) {
		super(bundle);
		homelandId = bundle.getInt("key_homeland_id");
	}

	/**
	 * Used when the system recreates the fragment; homelandId stays 0 until onCreate restores it
	 * from the saved state.
	 */
	public GuessCardFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The constructor's value is the fallback if the saved state has no id.
			homelandId = savedInstanceState.getInt("key_homeland_id", homelandId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("key_homeland_id", homelandId);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.guess_card_list_fragment, null);
		// All view lookups in initView go through this AQuery, so it must be created before
		// initView runs.
		mAquery = new AQuery(view);
		initView();
		return view;		
	}

	public void initView() {

		ImageView back = (ImageView) mAquery.id(R.id.title_back).getView();
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		TextView mEarthEdit = mAquery.id(R.id.title_other).getTextView();

		Drawable setDrawable = SolralixSeoulApplication.resources
				.getDrawable(R.mipmap.set_img);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size first.
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(),
				setDrawable.getMinimumHeight());

		mEarthEdit.setCompoundDrawables(null, null, setDrawable, null);
		mEarthEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						PlanetInfoEditActivity.class);
				intent.putExtra("domainId", homelandId);
				intent.putExtra("planetType", 9);
				startActivity(intent);
			}
		});

		// The footers start hidden; scrollListener shows them once the last row is reached.
		mFootView = new LoadMoreView(getActivity());
		mFootView.setVisibility(View.GONE);
		mHighFootView = new LoadMoreView(getActivity());
		mHighFootView.setVisibility(View.GONE);

		focusMainLine = mAquery.id(R.id.commodity_tab_line).getView();
		// Each tab takes a third of the screen width, and the lines match it, so translationX
		// values of 0, w and 2w sit under tabs 0, 1 and 2. For example, a 1080 px screen gives 360
		// px lines at 0, 360 and 720.
		focusMainLine.getLayoutParams().width = SolralixSeoulApplication.screenWidth / 3;
		moveLine = mAquery.id(R.id.focus_move_line).getView();
		moveLine.getLayoutParams().width = SolralixSeoulApplication.screenWidth / 3;

		mNewText = mAquery.id(R.id.guess_new).getTextView();
		mHighText = mAquery.id(R.id.guess_high).getTextView();
		mStrongText = mAquery.id(R.id.guess_strong).getTextView();

		mNewPtr = (PtrFrameLayout) mAquery.id(R.id.new_ptr_view).getView();
		mHighPtr = (PtrFrameLayout) mAquery.id(R.id.high_ptr_view).getView();
		mStrongPtr = (PtrFrameLayout) mAquery.id(R.id.strong_ptr_view).getView();

		mNewList = mAquery.id(R.id.new_card_list).getListView();
		mHighList = mAquery.id(R.id.high_card_list).getListView();
		mStrongList = mAquery.id(R.id.strong_card_list).getListView();

		mNewText.setOnClickListener(clickListener);
		mHighText.setOnClickListener(clickListener);
		mStrongText.setOnClickListener(clickListener);
		mAquery.id(R.id.guess_card).clicked(clickListener);

		mNewPtr.setPtrHandler(ptrHandler);
		mHighPtr.setPtrHandler(ptrHandler);
		mStrongPtr.setPtrHandler(ptrHandler);

		// Both card adapters use the same full-screen handler. It passes the current progress so
		// that playback can resume at the same point, and it uses request code 101, which
		// onActivityResult checks.
		newAdapter = new CommonCardContentAdapter(newCards, getActivity(),
				GuessCardFragment.this, new CommonCardContentAdapter.FullScreenListener() {

					@Override
					public void onFullClick(CardInfo cardInfo, int progress) {
						Intent intent = new Intent(getActivity(),
								StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", cardInfo);
						bundle.putInt("progress", progress);
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragment",
								FullScreenPlayFragment.class);
						GuessCardFragment.this.startActivityForResult(intent,
								101);
					}
				});
		// mAdapter and cardInfos start on the new tab's adapter and list; clickTab switches them
		// for the other card tab.
		mAdapter = newAdapter;
		highAdapter = new CommonCardContentAdapter(highCards, getActivity(),
				GuessCardFragment.this, new CommonCardContentAdapter.FullScreenListener() {

					@Override
					public void onFullClick(CardInfo cardInfo, int progress) {
						Intent intent = new Intent(getActivity(),
								StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", cardInfo);
						bundle.putInt("progress", progress);
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragment",
								FullScreenPlayFragment.class);
						GuessCardFragment.this.startActivityForResult(intent,
								101);
					}
				});
		strongUserAdapter = new StrongUserAdapter(getActivity(), strongUsers,
				9);

		// Footers are added before setAdapter because older ListView versions reject addFooterView
		// after an adapter is set.
		mHighList.addFooterView(mHighFootView);
		mNewList.addFooterView(mFootView);

		mHighList.setAdapter(highAdapter);
		mNewList.setAdapter(newAdapter);
		mStrongList.setAdapter(strongUserAdapter);

		// Only the two card lists get the scroll listener, so the ranked user list is never paged.
		mHighList.setOnScrollListener(scrollListener);
		mNewList.setOnScrollListener(scrollListener);
		cardInfos = newCards;
		getGuessCardList(true, GUESS_LIST_NEW);

		if (fromSubApp) {
			mAquery.id(R.id.guess_card).visibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the full-screen screen closes without a result. A missing progress
		// value defaults to 0, and the resume goes to whichever card adapter is active on return.
		if (requestCode == 101 && data != null) {
			CardInfo replayInfo = (CardInfo) data
					.getSerializableExtra("info");
			int progress = data.getIntExtra("progress", 0);
			mAdapter.rePlayFromFull(replayInfo, progress);
		}
	}


	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab case acts only when that tab is not already selected, so tapping the active
			// tab does not reload it.
			switch (v.getId()) {
			case R.id.guess_new:
				if (currentListType != GUESS_LIST_NEW) {
					currentListType = 0;
					clickTab();
				}
				break;
			case R.id.guess_high:
				if (currentListType != GUESS_LIST_HIGH) {
					currentListType = 1;
					clickTab();
				}
				break;
			case R.id.guess_strong:
				if (currentListType != GUESS_LIST_STRONG) {
					currentListType = 2;
					clickTab();
				}
				break;
			// Opens PopActivity with pop_type 2 and passes the homeland id inside a nested bundle.
			case R.id.guess_card:
				Intent intent = new Intent(getActivity(), PopActivity.class);
				intent.putExtra("pop_type", 2);
				Bundle bundle = new Bundle();
				bundle.putInt("guess_take_video_domain_id", homelandId);
				intent.putExtra("pop_bundle", bundle);
				getActivity().startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * currentListType must already be set. Playback is stopped on the adapter being left, based on
	 * the global MediaVoiceManager state. A fetch runs only when the target list is empty, so
	 * returning to a tab keeps its loaded pages and page counter.
	 */
	public void clickTab() {
		if (currentListType == GUESS_LIST_HIGH) {
			if (newAdapter != null
					&& MediaVoiceManager.getInstance().isPlaying()) {
				newAdapter.stopGifCardPlay();
			}
			mAdapter = highAdapter;
			cardInfos = highCards;
			mNewText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.app_black_font));
			mStrongText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.app_black_font));
			mHighText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.gif_tab_color));
			mNewPtr.setVisibility(View.GONE);
			mStrongPtr.setVisibility(View.GONE);
			mHighPtr.setVisibility(View.VISIBLE);
			if (highCards.size() <= 0) {
				getGuessCardList(true, GUESS_LIST_HIGH);
			}
		} else if (currentListType == GUESS_LIST_NEW) {
			if (highAdapter != null
					&& MediaVoiceManager.getInstance().isPlaying()) {
				highAdapter.stopGifCardPlay();
			}
			mAdapter = newAdapter;
			cardInfos = newCards;
			mNewText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.gif_tab_color));
			mHighText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.app_black_font));
			mStrongText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.app_black_font));
			mHighPtr.setVisibility(View.GONE);
			mStrongPtr.setVisibility(View.GONE);
			mNewPtr.setVisibility(View.VISIBLE);
			if (newCards.size() <= 0) {
				getGuessCardList(true, GUESS_LIST_NEW);
			}
		} else if (currentListType == GUESS_LIST_STRONG) {
			// Either card adapter could be playing, so both are stopped. mAdapter and cardInfos
			// are left pointing at the last card tab.
			if (highAdapter != null
					&& MediaVoiceManager.getInstance().isPlaying()) {
				highAdapter.stopGifCardPlay();
			}
			if (newAdapter != null
					&& MediaVoiceManager.getInstance().isPlaying()) {
				newAdapter.stopGifCardPlay();
			}
			mStrongText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.gif_tab_color));
			mHighText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.app_black_font));
			mNewText.setTextColor(SolralixSeoulApplication.resources
					.getColor(R.color.app_black_font));
			mHighPtr.setVisibility(View.GONE);
			mNewPtr.setVisibility(View.GONE);
			mStrongPtr.setVisibility(View.VISIBLE);
			if (strongUsers.size() <= 0) {
				getStrongUserList(true, GUESS_LIST_STRONG);
			}
		}
		moveFocusLine(currentListType);
	}

	/**
	 * isRefresh true replaces the list for listTypeValue and false appends to it. With no network
	 * it shows a toast and returns with no callback, so nothing in the list or flags changes.
	 */
	public void getGuessCardList(final boolean isRefresh,
			final int listTypeValue) {

		if (!NetUtil.getInstance(getActivity()).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app,
					SolralixSeoulApplication.resources.getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String url = "https://api.service.example/m9/house/list.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		// Twenty cards per page; "type" and "pageno" follow listTypeValue, and values other than 0
		// or 1 send neither. For example, the high tab on page 3 sends type=1 and pageno=3.
		params.put("planetType", String.valueOf(9));
		params.put("homelandId", homelandId + "");
		params.put("pagesize", "20");
		if (listTypeValue == 0) {
			params.put("type", "0"); // 0 获取最新猜图，1获取最热猜图
		} else if (listTypeValue == 1) {
			params.put("type", "1"); // 0 获取最新猜图，1获取最热猜图
		}
		if (listTypeValue == 0) {
			params.put("pageno", pageNewNum + "");
		} else if (listTypeValue == 1) {
			params.put("pageno", pageHighNum + "");
		}
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, GuessCardRequest.class, 3000,
				new AjaxCallback<GuessCardRequest>() {
					@Override
					public void callback(String url, GuessCardRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						// Only load-more requests release the guard, so a refresh finishing does
						// not open the way for a duplicate page request.
						if (!isRefresh) {
							isLoadingMore = false;
						}
						// Both card frames are completed whatever the list type, because the
						// request does not record which frame started it.
						mNewPtr.refreshComplete();
						mHighPtr.refreshComplete();
						if (object != null && object.getStatus() == 200) {
							// A null response or a non-200 status leaves the lists and adapters
							// untouched.
							if (isRefresh) {// 刷新是清除列表数据
								if (listTypeValue == GUESS_LIST_HIGH) {
									highCards.clear();
								} else if (listTypeValue == GUESS_LIST_NEW) {
									newCards.clear();
								}
							}
							if (listTypeValue == GUESS_LIST_NEW) {
								newCards.addAll(object.getCardInfos());
								if (newAdapter != null) {
									newAdapter.notifyDataSetChanged();
								}
							} else if (listTypeValue == GUESS_LIST_HIGH) {
								highCards.addAll(object.getCardInfos());
								if (highAdapter != null) {
									highAdapter.notifyDataSetChanged();
								}
							}
						}
						// The title comes from the first card's domain info, preferring the high
						// list; when both lists are empty it falls back to getDomainInfo.
						if (highCards.size() > 0) {
							mAquery.id(R.id.title_title).text(
									highCards.get(0).getDomainInfo().getName());
						} else if (newCards.size() > 0) {
							mAquery.id(R.id.title_title).text(
									newCards.get(0).getDomainInfo().getName());
						} else {
							getDomainInfo();
						}
					}
				}, new GuessCardRequest());
	}

	/**
	 * Acts only for list type 2. It loads the whole ranking in one request with no page number or
	 * homeland id, and it builds the URL with buildSpecialURL.
	 */
	public void getStrongUserList(final boolean isRefresh,
			final int listTypeValue) {

		if (!NetUtil.getInstance(getActivity()).checkNetwork()) {
			Toast.makeText(SolralixSeoulApplication.app,
					SolralixSeoulApplication.resources.getString(R.string.no_net),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (listTypeValue == 2) {
			String url = "https://api.service.example/m9/house/v/rank-list.json";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("uid", SolralixSeoulApplication.userInfo.getUid());
			params.put("token", SolralixSeoulApplication.userInfo.getToken());
			params.put("type", "2");
			url = HttpUtil.buildSpecialURL(params, url);
			mAquery.ajax(url, StrongUserRequest.class, 3000,
					new AjaxCallback<StrongUserRequest>() {
						@Override
						public void callback(String url,
								StrongUserRequest object, AjaxStatus status) {
							super.callback(url, object, status);
							mStrongPtr.refreshComplete();
							if (object != null && object.getStatus() == 200) {
								if (isRefresh) {// 刷新是清除列表数据
									strongUsers.clear();
								}
								strongUsers.addAll(object.getStrongUsers());
								if (strongUserAdapter != null) {
									strongUserAdapter.notifyDataSetChanged();
								}
							}
						}
					}, new StrongUserRequest());
		}
	}

	/**
	 * One handler serves all three frames. A pull is allowed only when the content is at its top,
	 * and the refresh is chosen by currentListType rather than by the frame, since only the
	 * current tab's frame is visible.
	 */
	private PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
					header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (NetUtil.getInstance(getActivity()).checkNetwork()) {
				if (currentListType != GUESS_LIST_STRONG) {
					if (currentListType == GUESS_LIST_NEW) {
						pageNewNum = 1;
					} else {
						pageHighNum = 1;
					}
					getGuessCardList(true, currentListType);
				} else {
					getStrongUserList(true, currentListType);
				}

			} else {
				Toast.makeText(getActivity(),
						SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT)
						.show();
				// Without network the frame is completed at once so that its header does not stay
				// open.
				frame.refreshComplete();
			}

		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			view.getFirstVisiblePosition();

			int lastVisiblePosition = view.getLastVisiblePosition();
			Adapter adapter = view.getAdapter();
			// The ListView's adapter counts the footer row, so this fires when the footer's
			// position is visible. For example, 20 cards plus a footer give a count of 21, so it
			// fires at position 20.
			if (lastVisiblePosition == adapter.getCount() - 1 && !isLoadingMore) {
				// Every tab except high uses mFootView here, including the strong tab.
				LoadMoreView footView = currentListType == GUESS_LIST_HIGH ? mHighFootView : mFootView;
				if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
					footView.setVisibility(View.VISIBLE);
					footView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
					footView.showProgressBar();
					if (currentListType != GUESS_LIST_STRONG) {
						if (currentListType == GUESS_LIST_NEW) {
							pageNewNum++;
						} else {
							pageHighNum++;
						}
						// The flag is set before the request so that further scroll-state changes
						// send no second request until the callback clears it.
						isLoadingMore = true;
						getGuessCardList(false, currentListType);
					}
				} else {
					Toast.makeText(
							SolralixSeoulApplication.app,
							SolralixSeoulApplication.app.getResources().getString(
									R.string.no_net), Toast.LENGTH_SHORT).show();
					footView.setVisibility(View.VISIBLE);
					// Offline, the footer shows a different text and no spinner, and no page is
					// requested.
					footView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_expect));
					footView.hideProgressBar();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Each scroll event passes the visible window to the inherited handlePlayListCardInfo.
			handlePlayListCardInfo(view, firstVisibleItem, visibleItemCount);
		}
	};

	/**
	 * The target X is the tab index times a third of the screen width, and the animation is
	 * skipped when the line is already there. For example, on a 1080 px screen, moving from tab 0
	 * to tab 2 goes from 0 to 720.
	 */
	private void moveFocusLine(int tabTypeValue) {
		int tabsWidth = SolralixSeoulApplication.screenWidth / 3;
		float prevTranslationX = focusMainLine.getTranslationX();
		switch (tabTypeValue) {
		case 0:

			if (prevTranslationX != 0) {
				foucsLineMove(prevTranslationX, 0, focusMainLine, moveLine,
						1.0f, 0.1f, 1.2f);
			}
			break;

		case 1:
			if (prevTranslationX != tabsWidth) {
				foucsLineMove(prevTranslationX, tabsWidth, focusMainLine,
						moveLine, 1.0f, 0.1f, 1.0f);
			}
			break;
		case 2:
			if (prevTranslationX != tabsWidth * 2) {
				foucsLineMove(prevTranslationX, tabsWidth * 2, focusMainLine,
						moveLine, 1.0f, 0.1f, 1.0f);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The line slides from prevX to focusX over 300 ms, slowing as it arrives.
	 */
	private void foucsLineMove(float prevX, float focusX,
			View focusMainLine, View scalView, float preScalX, float midScalX,
			float targentScalX) {
		ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(
				focusMainLine, "translationX", prevX, focusX);

		ObjectAnimator scalAnima = ObjectAnimator.ofFloat(scalView, "scaleX",
				preScalX, midScalX, targentScalX);
		translationXAnim.setDuration(300);
		scalAnima.setDuration(700);
		translationXAnim.setInterpolator(new DecelerateInterpolator());
		scalAnima.setInterpolator(new DecelerateInterpolator());
		// only the translation is played; the scale animation is built but not started
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationXAnim);
		animatorSet.start();
	}

	@Override
	public void setPageTitle(String title) {
		// A null or empty title is ignored, so the current title is not blanked.
		if (!TextUtils.isEmpty(title)) {
			mAquery.id(R.id.title_title).text(title);
		}
	}
	@Override
public void refreshPage() {
	super.refreshPage();
	// Forces the new tab and restarts it at page 1; the high tab's page counter is left unchanged.
	currentListType=0;
	pageNewNum = 1;
	clickTab();
	// clickTab fetches only when the new list is empty, so this call makes sure the new tab is
	// always reloaded from page 1.
	getGuessCardList(true, currentListType);
}
}
