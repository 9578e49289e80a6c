/*
 * Shows a paged grid picked from the server in one of two modes, chosen by the int stored under
 * TYPE in the fragment's bundle. Planet mode shows 20 entries per page in two columns, and a tap
 * opens a domain-creation screen. Any other type value shows logo icons, 35 per page in four
 * columns, and a tap posts the chosen icon for mDomainInfo and returns it to the calling activity
 * as a result. Pull-to-refresh and scrolling to the end share pageNum and isRefresh, and each
 * response appends to the one list that matches the mode.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.PlanetInfo;
import com.solralix.entity.PlanetLogos;
import com.solralix.request.BaseJsonRequest;
import com.solralix.seoul.CreateDoaminActivity;
import com.solralix.seoul.CreateSignDomainActivity;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.BitmapUtil;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.NetUtil;
import com.solralix.utils.Tool;
import com.solralix.utils.Utils;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SelectPlanetFragment extends Fragment {
	private AQuery mAquery;
	private GridView mGridView;
	private PlanetAdapter mAdapter;
	private PtrFrameLayout mPtrRefreshView;
	private ArrayList<PlanetInfo> datas = new ArrayList<>();
	private ArrayList<PlanetLogos> dataLogos = new ArrayList<>();
	public static final String PLANET_LOGO_ID = "planet_logo_id";
	/**
	 * True from the start of a pull-to-refresh until the next response arrives; it blocks a second
	 * refresh and tells the callback to clear the list before adding the page.
	 */
	private boolean isRefresh;
	/**
	 * One-based page sent as "pageno"; pull-to-refresh resets it to 1 and each end-of-list scroll
	 * adds one.
	 */
	private int pageNum = 1;
	/**
	 * Stays 0 when no bundle is given, and getInt falls back to -1 when the key is missing; both
	 * values take the logo branch wherever type is tested.
	 */
	private int type;
	public static final String TYPE = "type";
	public static final int PLANET_LIST = 1;
	public static final int PLANET_LOGO_LIST = 2;
	private DomainInfo mDomainInfo;
	/**
	 * Kept in onSaveInstanceState so that a fragment rebuilt through the no-argument constructor
	 * can restore its arguments in onCreate.
	 */
	public Bundle bundle;

	public SelectPlanetFragment() {

	}

	public SelectPlanetFragment(Bundle b) {
		this.bundle = b;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An argument bundle passed through the constructor wins; the saved copy is only read when
		// the fragment was re-created empty.
		if (bundle == null && savedInstanceState != null) {
			bundle = savedInstanceState.getBundle("bundle");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("bundle", bundle);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_planet, null);
		mAquery = new AQuery(view);
		mGridView = (GridView) mAquery.id(R.id.gv).getView();
		mPtrRefreshView = (PtrFrameLayout) mAquery.id(R.id.ptr_refresh_view)
				.getView();
		mPtrRefreshView.setPtrHandler(ptrHandler);
		ImageView mTitleBack = mAquery.id(R.id.title_back).getImageView();
		mTitleBack.setImageResource(R.mipmap.arrow_back);
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The "entity" domain is only read by the logo tap handler, which needs it to be non-null
		// to build its request.
		if (bundle != null) {
			type = bundle.getInt(TYPE, -1);
			mDomainInfo = (DomainInfo) bundle.getSerializable("entity");
		}
		// The first page is requested here, before the adapter exists; the callback arrives later
		// on the main thread, after mAdapter has been assigned below.
		if (type == PLANET_LIST) {
			requestPlanetsId();
			mGridView.setNumColumns(2);
			mAquery.id(R.id.title_title)
					.text(SolralixSeoulApplication.resources
							.getString(R.string.channel_type));
		} else {
			requestPlanetLogos();
			mGridView.setNumColumns(4);
			mAquery.id(R.id.title_title)
					.text(SolralixSeoulApplication.resources
							.getString(R.string.select_channel_icon));
		}
		mAdapter = new PlanetAdapter();
		mGridView.setAdapter(mAdapter);

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// load the next page once scrolling stops at the last item
				if (scrollState == SCROLL_STATE_IDLE
						&& absListView.getLastVisiblePosition() == absListView
								.getCount() - 1) {
					// The page number goes up whenever scrolling stops on the last item, whatever
					// the last response held; with an empty grid both the last visible position
					// and count minus one are -1, so this also fires.
					pageNum++;
					if (type == PLANET_LIST) {
						requestPlanetsId();
					} else {
						requestPlanetLogos();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		return view;
	}

	/**
	 * Starts a reload from page 1 if the network is reachable and no refresh is already running;
	 * otherwise it shows a toast and closes the pull header straight away.
	 */
	PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {

			return PtrDefaultHandler
					.checkContentCanBePulledDown(frame, content, header);
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			if (NetUtil.getInstance(getActivity()).checkNetwork()) {
				if (!isRefresh) {
					pageNum = 1;
					isRefresh = true;
					if (type == PLANET_LIST) {
						requestPlanetsId();
					} else {
						requestPlanetLogos();
					}
				}
			} else {
				Toast.makeText(
						getActivity(),
						SolralixSeoulApplication.resources
								.getString(R.string.no_net), Toast.LENGTH_SHORT)
						.show();
				// Without this the header would stay open, because no request is sent and so no
				// callback will close it.
				mPtrRefreshView.refreshComplete();
			}
		}
	};

	private void requestPlanetsId() {
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageno", String.valueOf(pageNum));
		// Planet pages hold 20 items, while logo pages hold 35.
		params.put("pagesize", 20 + "");
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		String url = "https://api.sample-host.example/m0/planet/list.json";
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						Utils.googleMathEvent(startTime,
								"http://api.sample-host.example/m0/planet/list.json");
						// Runs before the status check, so the refresh header closes even when the
						// request fails.
						mPtrRefreshView.refreshComplete();
						if (object.getStatus() == 200) {
							// The old list is only cleared once a successful response arrives, so
							// a failed refresh keeps the old items on screen.
							if (isRefresh) {
								datas.clear();
							}
							JSONObject jsonObject = object
									.getAvailableJsonObject();
							if (jsonObject != null) {
								JSONArray jsonArray = jsonObject
										.optJSONArray("data");
								// An empty or missing "data" array leaves the list as it was and
								// skips the redraw.
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json = jsonArray
												.optJSONObject(i);
										PlanetInfo info = new PlanetInfo();
										info.fillThis(json);
										datas.add(info);
									}
									mAdapter.notifyDataSetChanged();
								}
							}
						}
						// Reset on every response, success or failure, so the next pull can start
						// a new refresh.
						isRefresh = false;
					}
				}, new BaseJsonRequest() {
					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				});
	}

	private void requestPlanetLogos() {
		final long startTime = System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageno", String.valueOf(pageNum));
		// Logos use pages of 35; otherwise this follows the same flow as requestPlanetsId, but
		// fills dataLogos.
		params.put("pagesize", 35 + "");
		params.put("uid", SolralixSeoulApplication.userInfo.getUid());
		params.put("token", SolralixSeoulApplication.userInfo.getToken());
		String url = "https://api.sample-host.example/m0/homelandicon/list.json";
		url = HttpUtil.buildURL(params, url);
		mAquery.ajax(url, BaseJsonRequest.class,
				new AjaxCallback<BaseJsonRequest>() {
					@Override
					public void callback(String url, BaseJsonRequest object,
							AjaxStatus status) {
						super.callback(url, object, status);
						Utils.googleMathEvent(startTime,
								"http://api.sample-host.example/m0/homelandicon/list.json");
						mPtrRefreshView.refreshComplete();
						if (object.getStatus() == 200) {
							if (isRefresh) {
								dataLogos.clear();
							}
							JSONObject jsonObject = object
									.getAvailableJsonObject();
							if (jsonObject != null) {
								JSONArray jsonArray = jsonObject
										.optJSONArray("data");
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json = jsonArray
												.optJSONObject(i);
										PlanetLogos info = new PlanetLogos();
										info.fillThis(json);
										dataLogos.add(info);
									}
									mAdapter.notifyDataSetChanged();
								}
							}
						}
						isRefresh = false;
					}
				}, new BaseJsonRequest() {
					@Override
					public void parse(JSONObject json) {
						parseBaseConstructure(json);
					}
				});
	}

	/**
	 * Reads whichever list matches type, so datas and dataLogos never appear in the grid together.
	 */
	class PlanetAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = 0;
			if (type == PLANET_LIST) {
				size = datas.size() == 0 ? 0 : datas.size();
			} else {
				size = dataLogos.size() == 0 ? 0 : dataLogos.size();
			}
			return size;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A new item view is inflated for every position, and the recycled view argument is
			// not used.
			View view2 = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_select_planet_item, null);
			ImageView img = (ImageView) view2.findViewById(R.id.planet_img);
			TextView PlanetName = (TextView) view2.findViewById(R.id.planet_name);
			String url = null;
			int size = 0;
			if (type == PLANET_LIST) {
				final PlanetInfo info = datas.get(i);
				PlanetName.setText(info.getPlanetName());
				// Cell edge for the two-column grid: for example, a 1080-pixel screen with dp2px
				// returning 30 gives (1080 - 30) / 2 = 525 pixels, which sets both the requested
				// picture size and the Picasso resize.
				size = (SolralixSeoulApplication.screenWidth - Tool.dp2px(
						getActivity(), 10)) / 2;

				url = BitmapUtil.getPicUrl(String.valueOf(info.getPlanetMid()),
						size, "png");
				Picasso.with(getActivity()).load(url).resize(size, size)
						.placeholder(R.drawable.empty_img).into(img);
				view2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = null;
						if (info.getPlanetType() == 12) {// 签约频道
							intent = new Intent(getActivity(),
									CreateSignDomainActivity.class);
						} else {
							intent = new Intent(getActivity(),
									CreateDoaminActivity.class);
						}
						// Every extra is sent as a String, so the receiving activities read them
						// back with getStringExtra.
						intent.putExtra("planet_icon",
								String.valueOf(info.getPlanetMid()));
						intent.putExtra("planet_name",
								String.valueOf(info.getPlanetName()));
						intent.putExtra("planet_type",
								String.valueOf(info.getPlanetType()));
						intent.putExtra("planet_id",
								String.valueOf(info.getPlanetType()));
						startActivity(intent);
					}
				});
			} else {
				final PlanetLogos infoLog = dataLogos.get(i);
				// Logo cells use a sixth of the width minus 20 dp: for example, with a 1080-pixel
				// screen and dp2px returning 60 this gives (1080 - 60) / 6 = 170 pixels.
				size = (SolralixSeoulApplication.screenWidth - Tool.dp2px(
						getActivity(), 20)) / 6;
				url = BitmapUtil.getPicUrl(String.valueOf(infoLog.getMediaId()),
						size, "png");
				Picasso.with(getActivity()).load(url).resize(size, size)
						.placeholder(R.drawable.empty_img).into(img);
				view2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String icon = String.valueOf(infoLog.getMediaId());
						ModifyPlanetLogo(icon);
					}
				});
			}
			return view2;
		}

		/**
		 * Posts the chosen media id as the logo of mDomainInfo, along with its id and planet type;
		 * on status 200 the hosting activity finishes with RESULT_OK and the icon under
		 * PLANET_LOGO_ID.
		 */
		private void ModifyPlanetLogo(final String icon) {
			final long startTime = System.currentTimeMillis();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("icon", icon + "");
			params.put("homelandid", mDomainInfo.getId() + "");
			params.put("planetType", mDomainInfo.getPlanet().getPlanetType()
					+ "");
			params.put("uid", SolralixSeoulApplication.userInfo.getUid());
			params.put("token", SolralixSeoulApplication.userInfo.getToken());
			String url = "https://api.sample-host.example/m0/homeland/v/update-homeland-logo.json";
			url = HttpUtil.buildURL(params, url);
			mAquery.ajax(url, BaseJsonRequest.class,
					new AjaxCallback<BaseJsonRequest>() {
						@Override
						public void callback(String url, BaseJsonRequest object,
								AjaxStatus status) {
							super.callback(url, object, status);
							Utils.googleMathEvent(startTime,
									"http://api.sample-host.example/m0/homeland/v/update-homeland-logo.json");
							// The response can arrive after the fragment has left its activity,
							// and the calls below would then fail on a null activity.
							if (getActivity() == null) {
								return;
							}
							if (object.getStatus() == 200) {
								Intent intent = new Intent();
								intent.putExtra(PLANET_LOGO_ID, icon);
								getActivity().setResult(Activity.RESULT_OK,
										intent);
								getActivity().finish();
							} else {
								Toast.makeText(getActivity(),
										object.getMessage(), Toast.LENGTH_SHORT)
										.show();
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

}
