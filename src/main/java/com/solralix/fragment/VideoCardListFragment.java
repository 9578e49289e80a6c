/*
 * Shows a paged list of video cards for one homeland and planet type, and lets the user publish a
 * video picked from storage. Cards come from getVideoCards, which appends a page to the shared
 * cardInfos list or replaces it on refresh. A new request starts on the first view, on
 * pull-to-refresh, on refreshPage, or when the list is scrolled to its footer. The isLoadingMore
 * flag blocks overlapping load-more requests until the callback clears it. Picking a file goes
 * through a context menu, the system content picker and onActivityResult, then on to
 * PublishActivity. Full-screen playback goes out through StubActivity with request code 101 and
 * resumes in the adapter when it returns.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.solralix.commontools.dLog;
import com.solralix.entity.CardInfo;
import com.solralix.local.Constants;
import com.solralix.media.MediaUtils.MediaInfo;
import com.solralix.request.impl.VoiceCradRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.PublishActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.CameraUtil;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.LoginHelper;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Utils;
import com.solralix.view.LoadMoreView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class VideoCardListFragment extends MediaPlayerFragment {
	View view;
	public static final int SELECT_UPLOAD_FILE = 100;
	ListView mListView;
	private LoadMoreView mFootView;
	private boolean isLoadingMore;
	/**
	 * Loads more only once scrolling stops on the last row. ListView counts its header and footer
	 * in the adapter, so with 20 cards plus one header and one footer the count is 22 and index 21
	 * is the footer.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int lastRowIndex = view.getLastVisiblePosition();
			Adapter adapter = view.getAdapter();
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastRowIndex == adapter.getCount() - 1 && !isLoadingMore) {
				// Without a network the footer stays visible with a message and no spinner, and
				// isLoadingMore stays false so a later scroll can retry.
				if (NetUtil.getInstance(SolralixSeoulApplication.app).checkNetwork()) {
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_more));
					mFootView.showProgressBar();
					isLoadingMore = true;
					getVideoCards(false);
				} else {
					Toast.makeText(
							SolralixSeoulApplication.app,
							SolralixSeoulApplication.app.getResources().getString(
									R.string.no_net), Toast.LENGTH_SHORT).show();
					mFootView.setVisibility(View.VISIBLE);
					mFootView.setLoadText(SolralixSeoulApplication.resources.getString(R.string.load_expect));
					mFootView.hideProgressBar();
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			dLog.i("OnScroll", "first item:" + firstVisibleItem
					+ "  visible item count:" + visibleItemCount
					+ " total count:" + totalItemCount);

			// Lets the base class stop a playing video whose row has scrolled out of view.
			handlePlayListCardInfo(view, firstVisibleItem,
					(visibleItemCount == 0) ? 0 : visibleItemCount);

		}
	};

	private PtrFrameLayout frameLayout;
	private View headView;
	
	private PtrHandler ptrHandler = new PtrHandler() {
		
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
		
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (NetUtil.getInstance(getActivity()).checkNetwork()) {
				getVideoCards(true);
			}else{
				Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				// The pull header would stay in its refreshing state if no request is sent to
				// complete it.
				frameLayout.refreshComplete();
			}
		}
	};


	/**
	 * Android needs a public no-argument constructor to recreate the fragment.
	 */
	public VideoCardListFragment() {

	}


	public VideoCardListFragment(Bundle bundle) {
		super(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_video_play, container, false);
		// Must be set before initViews and setEvent, which look up views through it.
		mAquery = new AQuery(view);
		initViews();
		setEvent();
		
		mAdapter = new CommonCardContentAdapter(cardInfos, getActivity(), this,new CommonCardContentAdapter.FullScreenListener() {
			
			@Override
			public void onFullClick(CardInfo cardInfo, int mCurrentPosition) {
				Intent intent = new Intent(getActivity(),
						StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", cardInfo);
				bundle.putInt("progress", mCurrentPosition);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragment", FullScreenPlayFragment.class);
				// Code 101 is matched in onActivityResult, which passes the card and position back
				// to the adapter.
				startActivityForResult(intent, 101);
			}
		});
		
		
		mListView.setAdapter(mAdapter);

		mListView.setOnScrollListener(scrollListener);

		// A known domain name sets the title directly; otherwise getDomainInfo is called.
		if (domainName != null && domainName.length() > 0) {
			mAquery.id(R.id.title_title).text(domainName);
		} else {
			getDomainInfo();
		}

		// Relies on headView, which initViews has just inflated.
		setCardViewPage(String.valueOf(planetType), String.valueOf(homelandId), headView);

		// The list is still empty here, so no lastId is sent and the first page is requested.
		getVideoCards(false);

		if (fromSubApp) {
			mAquery.id(R.id.voice_create).visibility(View.GONE);
		}

		return view;
	}
	

	/**
	 * Adds the header and footer to the list before onCreateView sets the adapter.
	 */
	private void initViews() {
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.video_head_view, null);
		
		mAquery.id(R.id.title_title).text("视频列表");
		mFootView = new LoadMoreView(SolralixSeoulApplication.app);
		frameLayout = (PtrFrameLayout) mAquery.id(R.id.voice_ptr_view).getView();
		frameLayout.setPtrHandler(ptrHandler);
		
		mListView = mAquery.id(R.id.video_list).getListView();
		mListView.addFooterView(mFootView);
		mListView.addHeaderView(headView);
		
		mAquery.id(R.id.tran_voice).getImageView().setImageResource(R.drawable.video_select_icon);
		mAquery.id(R.id.send_view).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The menu is registered, opened and unregistered at once, so it appears only from
				// this click after login and never on a long press.
				LoginHelper.login(getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View clicked) {
						VideoCardListFragment.this.registerForContextMenu(v);
						VideoCardListFragment.this.getActivity().openContextMenu(v);
						VideoCardListFragment.this.unregisterForContextMenu(v);
					}
				});
			}


		});

	}

	private void setEvent() {
		TextView mEarthEdit = mAquery.id(R.id.title_other).getTextView();

		Drawable setDrawable = SolralixSeoulApplication.resources
				.getDrawable(R.mipmap.set_img);
		// setCompoundDrawables draws nothing for a drawable without bounds, so its minimum size is
		// set first.
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(),
				setDrawable.getMinimumHeight());
		mEarthEdit.setCompoundDrawables(null, null, setDrawable, null);
		mEarthEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PlanetInfoEditActivity.class);
				intent.putExtra("domainId", homelandId);
				intent.putExtra("planetType", 5);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Pages by the id of the last loaded card, 20 at a time. With 40 cards loaded, a load-more
	 * sends the 40th card's id as lastId. A refresh sends no lastId and clears the list only after
	 * a successful response, so a failed refresh keeps the old cards.
	 */
	public void getVideoCards(final boolean isRefresh) {
		final long startTime = System.currentTimeMillis();
		String domainUrl = Constants.VIDEO_CARD_LIST;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pagesize", "20");
		params.put("homelandId", String.valueOf(homelandId));
		params.put("planetType", String.valueOf(planetType));

		if (!isRefresh && cardInfos.size() > 0) {
			params.put("lastId", cardInfos.get(cardInfos.size() - 1).getId());
		}

		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		domainUrl = HttpUtil.buildURL(params, domainUrl);
		mAquery.ajax(domainUrl, VoiceCradRequest.class,
				new AjaxCallback<VoiceCradRequest>() {

					@Override
					public void callback(String url, VoiceCradRequest object,
							AjaxStatus status) {

						super.callback(url, object, status);
						
						Utils.googleMathEvent(startTime,Constants.VIDEO_CARD_LIST);
						// Only load-more requests set isLoadingMore, so only they clear it.
						if (!isRefresh) {
							isLoadingMore = false;
						}

						// Runs on every response, failed ones included, so the pull header never
						// stays stuck.
						frameLayout.refreshComplete();
						if (object != null && object.getStatus() == 200) {
							if (isRefresh) {
								// Playback stops before the list is cleared, so no video keeps
								// playing for a card that is being removed.
								mAdapter.stopInvisableVideoView();
								stopMediaPlayer();
								cardInfos.clear();
								
							}
							cardInfos.addAll(object.getVoiceCardInfos());
							if(mAdapter != null)
								mAdapter.notifyDataSetChanged();

						}
						// The footer is hidden on every response, success or not.
						mFootView.setVisibility(View.GONE);
					}

				}, new VoiceCradRequest());
	}


	/**
	 * Limits the picker to video MIME types; the result comes back under SELECT_UPLOAD_FILE.
	 */
	public void selectVideo() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*"); 
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SELECT_UPLOAD_FILE);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 1 is the one onContextItemSelected handles.
		menu.add(Menu.NONE, 1, Menu.NONE, "在文件中选择");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			selectVideo();
			break;

		default:
			break;
		}
		// Returns true for every item, so no other handler sees the selection.
		return true;
	}

	File videoFile = null;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is checked first for any request code. A result from the full-screen screen is
		// therefore read only when its result code is not RESULT_OK.
		if(resultCode == Activity.RESULT_OK){
			if (requestCode==SELECT_UPLOAD_FILE) {
				Uri uri=data.getData();	
				if(uri!=null){
					String path=null;
					path=CameraUtil.getPath(getActivity(), uri);
					// An empty resolved path ends the flow without a message.
					if(!TextUtils.isEmpty(path)){
						videoFile = new File(path);
						if(!videoFile.exists()){
							Toast.makeText(SolralixSeoulApplication.app, "您选择的文件不存在！", Toast.LENGTH_SHORT).show();
						}else{
							// Checks run in order: the file exists, then has a video extension,
							// then is not empty. Only a file that passes all three reaches
							// PublishActivity.
							if (!Utils.isVideoFormatFile(path)) {
								Toast.makeText(SolralixSeoulApplication.app, "请选择视频文件！", Toast.LENGTH_SHORT).show();
							}else if(videoFile.length()==0){
								Toast.makeText(SolralixSeoulApplication.app, "不能上传空文件!", Toast.LENGTH_SHORT).show();
							}else {
								MediaInfo info = new MediaInfo();
								info.setUrl(path);
								// The file's modification time is stored as its creation time
								// before fillMediaInfo reads the rest from the path.
								info.setFileCreateTime(videoFile.lastModified());
								MediaInfo.fillMediaInfo(info, path);
								Intent intent = new Intent(getActivity(), PublishActivity.class);
								intent.putExtra(PublishActivity.PUBLISH_CARD_TYPE_KEY, PublishActivity.TYPE_VIDEO);
								intent.putExtra("publish_card_homeland_key", homelandId);
								intent.putExtra("publish_card_mediainfo_key", info);
								startActivity(intent);
							}
						}
					}
				}else{
					Toast.makeText(SolralixSeoulApplication.app, "您没有选择视频文件", Toast.LENGTH_SHORT).show();
				}
			}
		}else if (requestCode==SELECT_UPLOAD_FILE&&resultCode==Activity.RESULT_CANCELED) {
			Toast.makeText(SolralixSeoulApplication.app, "您取消了上传视频", Toast.LENGTH_SHORT).show();
		}else if(requestCode == 101){
			if(data != null){
				CardInfo info = (CardInfo) data.getSerializableExtra("info");
				int progress = data.getIntExtra("progress", 0);
				mAdapter.rePlayFromFull(info,progress);
			}
		}else {
			Toast.makeText(SolralixSeoulApplication.app, "选择视频文件出错", Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public void refreshPage() {
		super.refreshPage();
		// true restarts from the first page, dropping the current cards once the response arrives.
		getVideoCards(true);
	}

	@Override
	public void setPageTitle(String domainName) {
		// An empty or null name falls back to a fixed title.
		if(!TextUtils.isEmpty(domainName))
			mAquery.id(R.id.title_title).text(domainName);
		else mAquery.id(R.id.title_title).text("视频帖子");
	}

	
	
}
