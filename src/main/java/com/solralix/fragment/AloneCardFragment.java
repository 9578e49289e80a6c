/*
 * Shows a single card, chosen by an id passed in a Bundle, inside a pull-to-refresh list that uses
 * the inherited card adapter and card list. onCreateView inflates the layout, sets up the list and
 * the title's settings button, then requests the card detail and the domain info. The card id
 * comes from the constructor Bundle, is restored in onCreate and saved in onSaveInstanceState, and
 * is combined with planetType and homelandId to build the request URL. Full-screen playback is
 * started for a result, and the returned card and progress are handed back to the adapter.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.adapter.CommonCardContentAdapter;
import com.solralix.entity.CardInfo;
import com.solralix.request.impl.CardDetialRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.PlanetInfoEditActivity;
import com.solralix.seoul.StubActivity;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class AloneCardFragment extends MediaPlayerFragment {

	public static final String ALONE_CARD_ID = "alone_card_id";

	private View view;

	private ListView mCardList;

	private PtrFrameLayout mCardPtr;

	private int cardId;

	public AloneCardFragment() {
		super();
	}

	public AloneCardFragment(Bundle bundle) {
		super(bundle);

		// Without a bundle, cardId stays 0 unless restored state supplies one in onCreate.
		if (bundle != null) {
			cardId = bundle.getInt(ALONE_CARD_ID);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The constructor value is the default, so a missing saved key keeps it.
			cardId = savedInstanceState.getInt(ALONE_CARD_ID, cardId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ALONE_CARD_ID, cardId);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.card_alone_activity, null);
		mAquery = new AQuery(view);
		initView();
		getCardList(true);
		getDomainInfo();
		return view;
	}

	public void initView() {
		mCardPtr = (PtrFrameLayout) mAquery.id(R.id.voice_ptr_view).getView();
		mCardPtr.setPtrHandler(ptrHandler);
		mCardList = mAquery.id(R.id.card_list).getListView();
		mAdapter = new CommonCardContentAdapter(cardInfos, getActivity(), this, new CommonCardContentAdapter.FullScreenListener() {

			@Override
			public void onFullClick(CardInfo info, int progress) {

				Intent intent = new Intent(getActivity(), StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", info);
				bundle.putInt("progress", progress);
				intent.putExtra("bundle", bundle);
				// StubActivity receives the fragment class to host and its bundle; the card and
				// the current playback progress are passed so full-screen play can start from that
				// point.
				intent.putExtra("fragment", FullScreenPlayFragment.class);
				startActivityForResult(intent, 101);

			}
		});
		mCardList.setAdapter(mAdapter);
		TextView mEarthEdit = mAquery.id(R.id.title_other).getTextView();
		Drawable setDrawable = SolralixSeoulApplication.resources.getDrawable(R.mipmap.set_img);
		setDrawable.setBounds(0, 0, setDrawable.getMinimumWidth(), setDrawable.getMinimumHeight());
		mEarthEdit.setCompoundDrawables(null, null, setDrawable, null);
		mEarthEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), PlanetInfoEditActivity.class);

				// The editor receives homelandId under the key domainId and a fixed planet type of
				// 9, not this fragment's planetType field.
				intent.putExtra("domainId", homelandId);
				intent.putExtra("planetType", 9);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 101 matches the full-screen launch in onFullClick; the returned card and
		// progress, defaulting to 0, are passed to the adapter to resume playback in the list.
		if (requestCode == 101) {
			mAdapter.rePlayFromFull((CardInfo) data.getSerializableExtra("info"), data.getIntExtra("progress", 0));
		}
	}

	public void getCardList(final boolean isRefresh) {
		if (!NetUtil.getInstance(getActivity()).checkNetwork()) {

			Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}else {
			String url = "http://api.backend.example/m${planetType}/house/house-detail.json";
			// Fills the ${planetType} placeholder in the path; for example, planetType 9 produces
			// the segment m9.
			url = url.replace("${planetType}", String.valueOf(planetType));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("houseId", String.valueOf(cardId));
			params.put("homelandId", String.valueOf(homelandId));
			url = HttpUtil.buildURL(params, url);
			// The response is parsed into CardDetialRequest. The callback ends the pull-to-refresh
			// animation before checking for data, so a null result still releases the header.
			mAquery.ajax(url, CardDetialRequest.class, new AjaxCallback<CardDetialRequest>() {

				@Override
				public void callback(String url, CardDetialRequest object, AjaxStatus status) {
					super.callback(url, object, status);
					mCardPtr.refreshComplete();
					if (object == null) {
						return;
					}

					// On refresh, the single returned card replaces the list; otherwise it is
					// appended after the existing entries.
					if (isRefresh) {
						cardInfos.clear();
					}
					cardInfos.add(object.getCardInfo());
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}, new CardDetialRequest());
		}
	}

	@Override
	public void refreshPage() {
		super.refreshPage();
	}

	@Override
	public void setPageTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			mAquery.id(R.id.title_title).text(title);
		}

	}

	private PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// A refresh may start only when the library's default check reports that the content
			// can be pulled down.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (NetUtil.getInstance(getActivity()).checkNetwork())
				getCardList(true);
			else {
				Toast.makeText(getActivity(), SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
				// When there is no network, no request is made, so the refresh is ended here to
				// release the header.
				frame.refreshComplete();
			}
		}
	};
}
