/*
 * Lets the user choose a location on an AMap 2D map and returns it to the caller under
 * SCHEDULE_LOCATION. onCreate reads the incoming location, and onResume configures the map. The
 * map then centres on that location if it has coordinates, and otherwise starts a device location
 * lookup. Typing in the keyword box requests input tips, and choosing a tip moves the map and runs
 * a search whose results fill the list. Tapping a list row or a marker, or cancel, finishes with a
 * result; a map tap only places a marker and records the point in sLocation, which cancel returns.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.androidquery.AQuery;
import com.solralix.adapter.LocationAdapter;
import com.solralix.annotation.annotations.ActivityAnnotation;
import com.solralix.annotation.inject.InjectUtils;
import com.solralix.commontools.dLog;
import com.solralix.entity.ScheduleLocation;
import com.solralix.utils.AMapUtil;
import com.solralix.utils.MapLocationUtil;
import com.solralix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout named here is applied by InjectUtils.injectSetContentView in onCreate.
 */
@ActivityAnnotation.ContentView(R.layout.search_mapview)
public class LocationActivity extends BaseSearchActivity{

	/**
	 * Extra key used both for the location passed in and for the location returned in the result
	 * intent.
	 */
	public static final String SCHEDULE_LOCATION = "schedule_location";
	//request Type.
	public static final String LOCATION_REQUEST_TYPE = "location_request_type";
	public static final int HAVE_LOCATION_SCHEDULE = 1001;
	private UiSettings mUiSettings;
	private AutoCompleteTextView keyWordText;
	
	private TextView cancleText;
	private ListView locationList;
	private LocationAdapter locationAdapter;
	private AQuery mAquery;
	/**
	 * The same list instance backs locationAdapter, so searchComplete refills it in place and then
	 * notifies the adapter.
	 */
	private ArrayList<ScheduleLocation> locations = new ArrayList<ScheduleLocation>();
	/**
	 * keyWords and latLngs are parallel lists: entry i of each comes from the same tip, and both
	 * are filled together in inputtipsListener.
	 */
	private ArrayList<String> keyWords = new ArrayList<String>();
	private ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
	/**
	 * Location returned on cancel: it starts as the incoming extra, is replaced by a device fix,
	 * and has its coordinates overwritten by map taps.
	 */
	private ScheduleLocation sLocation;
	/**
	 * City passed to input-tip queries and searches; it stays empty until a device fix sets it
	 * from getScheduleProvince.
	 */
	private String locationCity = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		InjectUtils.injectSetContentView(this);
		mAquery = new AQuery(this);
		// The map is configured only in onResume, which runs after onCreate, so initMapView
		// already sees the sLocation read below.
		initView(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			sLocation = (ScheduleLocation) intent.getSerializableExtra(SCHEDULE_LOCATION);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so listeners are reset each time; once a fix has set sLocation,
		// later resumes centre on it instead of locating again.
		initMapView();
		
	}
	public void initView(Bundle savedInstanceState) {
		cancleText = mAquery.id(R.id.calcel_search).getTextView();
		mapview = (MapView)mAquery.id(R.id.mapView).getView();
		// The MapView gets its onCreate call with the saved state before getMap is used in
		// initMapView.
		mapview.onCreate(savedInstanceState);
		keyWordText = (AutoCompleteTextView) mAquery.id(R.id.keyWord).getView();
		locationList = mAquery.id(R.id.user_location).getListView();
		locationAdapter = new LocationAdapter(this, locations);
		locationList.setAdapter(locationAdapter);
		locationList.setOnItemClickListener(locationItemClickListener);
		keyWordText.addTextChangedListener(textChangeListener);
		keyWordText.setOnItemClickListener(keyWordItemClickListener);
		cancleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns sLocation in whatever state it has reached, which may be a device fix or
				// a tapped point rather than the original; if null, the activity finishes without
				// a result.
				setResultLocation(sLocation);
			}
		});
		
	}

	private void initMapView() {
		aMap = mapview.getMap();
		aMap.setOnMapClickListener(mapClickListener);//点击地图监听 获取点标示。
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		aMap.setOnMarkerClickListener(markerClickLister);
		aMap.setOnInfoWindowClickListener(null);
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		aMap.setOnInfoWindowClickListener(null);
		aMap.setOnCameraChangeListener(cameraChangeListener);
		mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
		// Coordinates count as present when either one is non-zero, so (0, 0) is treated as no
		// location and triggers a lookup.
		if (sLocation != null && (sLocation.getLatitude()!=0 || sLocation.getLongitude()!=0)) {
			movePositionToMapView(aMap, new LatLng(sLocation.getLatitude(), sLocation.getLongitude()),true, sLocation.getScheduleTitle());
			if (!Utils.IsEmptyOrNullString(sLocation.getScheduleTitle())) {}
		}else {
			locationSearch();
		}
	}
	public void locationSearch() {
		// The dialog is dismissed in serchListener when the lookup reports back.
		mProgress.setMessage("正在确认您的位置...");
		mProgress.show();
		MapLocationUtil.obtain(this).locationSummary(serchListener);
	}
	
	public void senderMarker(View view,Marker marker) {
		if (marker != null) {
			TextView location = new AQuery(view).id(R.id.schedule_location).getTextView();
			location.setText(marker.getTitle());
		}
	}
	
	/**
	 * A tap drops a marker and updates sLocation's coordinates, creating it if needed, without
	 * finishing; any title or province it already held is kept.
	 */
	private AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
		
		@Override
		public void onMapClick(LatLng latLng) {
			addMarkToAmap(aMap, latLng, true, "");
			if (sLocation == null) {
				sLocation = new ScheduleLocation();
			}
			sLocation.setLatitude(latLng.latitude);
			sLocation.setLongitude(latLng.longitude);
		}
	};
	/**
	 * Both callbacks inflate the same layout and put the marker title into its schedule_location
	 * text view.
	 */
	private AMap.InfoWindowAdapter infoWindowAdapter  = new AMap.InfoWindowAdapter() {
		
		@Override
		public View getInfoWindow(Marker marker) {
			View location = LayoutInflater.from(LocationActivity.this).inflate(R.layout.schedule_marker_layout, null);
			senderMarker(location,marker);
			return location;
		}
		
		@Override
		public View getInfoContents(Marker marker) {
			View location = LayoutInflater.from(LocationActivity.this).inflate(R.layout.schedule_marker_layout, null);
			senderMarker(location,marker);
			return location;
		}
	};
	
	private AMap.OnMarkerClickListener markerClickLister = new AMap.OnMarkerClickListener() {
		
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Finishes at once with a new location that holds only the marker's coordinates, no
			// title or province.
			ScheduleLocation location = new ScheduleLocation();
			location.setLatitude(marker.getPosition().latitude);
			location.setLongitude(marker.getPosition().longitude);
			setResultLocation(location);
			return false;
		}
	};
	
	private AdapterView.OnItemClickListener locationItemClickListener =  new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ScheduleLocation location = locations.get(position);
			setResultLocation(location);
		
		}
	};
	
	private AdapterView.OnItemClickListener keyWordItemClickListener =  new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The dropdown adapter holds only names, so the clicked text is looked up in keyWords
			// to find its LatLng; a duplicate name resolves to its first occurrence, and a miss
			// (-1) does nothing.
			int index = keyWords.indexOf(parent.getItemAtPosition(position));
			if (index >= 0) {
				movePositionToMapView(aMap, latLngs.get(index),true, "");
				doSearch(keyWords.get(index),"",0,locationCity);
				hideSoftInput();
			}
		}
	};
	
	private AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
		
		@Override
		public void onCameraChangeFinish(CameraPosition cameraPosition) {
			// Re-registers the same map click listener after every camera move.
			aMap.setOnMapClickListener(mapClickListener);
		}
		
		@Override
		public void onCameraChange(CameraPosition cameraPosition) {
			
		}
	};
	
	public MapLocationUtil.onSerchListener serchListener = new MapLocationUtil.onSerchListener() {
		@Override
		public void onLocationChanged(int resultCode,ScheduleLocation location,AMapLocation maparecode) {
			if (mProgress!=null&&mProgress.isShowing()) {
				mProgress.dismiss();
			}
			// 101 is treated as success; with a null location, the success toast still shows but
			// the map does not move and the city stays unchanged.
			if (resultCode == 101) {
				if (location!= null) {
					locationCity = location.getScheduleProvince();
					String address = maparecode.getAddress();
					sLocation = location;
					dLog.i("address",address);
				}	
				// mListener's onLocationChanged has an empty body, so this forwards the fix
				// without effect.
				if (mListener!=null&&maparecode != null) {
					mListener.onLocationChanged(maparecode);
				}
				Toast.makeText(SolralixSeoulApplication.app, "定位成功", Toast.LENGTH_SHORT).show();
				if (location != null) {
					movePositionToMapView(aMap, new LatLng(location.getLatitude(), location.getLongitude()), true, "");
				}
			}else {
				Toast.makeText(LocationActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private LocationSource.OnLocationChangedListener mListener = new LocationSource.OnLocationChangedListener() {
		
		@Override
		public void onLocationChanged(Location location) {
		}
	};
	
	private TextWatcher textChangeListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Each non-empty edit starts a new asynchronous tips request, and inputtipsListener
			// handles the reply.
			String newText = s.toString().trim();
			if (!AMapUtil.IsEmptyOrNullString(newText)) {
				InputtipsQuery inputquery = new InputtipsQuery(newText, locationCity);
				Inputtips inputTips = new Inputtips(LocationActivity.this, inputquery);
				inputTips.setInputtipsListener(inputtipsListener);
				inputTips.requestInputtipsAsyn();
			}
		}
	};
	
	private Inputtips.InputtipsListener inputtipsListener = new Inputtips.InputtipsListener() {
		
		@Override
		public void onGetInputtips(List<Tip> tipList, int rCode) {
			// On code 1000, both lists are rebuilt and tips without a point are dropped, so the
			// indices stay aligned; any other code falls back to a full search on the current
			// text.
			if (rCode == 1000) {// 正确返回
				keyWords.clear();
				latLngs.clear();
				for (int i = 0; i < tipList.size(); i++) {
					if (tipList.get(i).getPoint() != null) {
						keyWords.add(tipList.get(i).getName());
						latLngs.add(new LatLng(tipList.get(i).getPoint().getLatitude(),tipList.get(i).getPoint().getLongitude()));
					}
				}
				// A new adapter over keyWords is set on every reply, so the dropdown shows the
				// latest tips.
				ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
						getApplicationContext(), R.layout.route_inputs, keyWords);
				keyWordText.setAdapter(aAdapter);
				aAdapter.notifyDataSetChanged();
			}else {
				if (!AMapUtil.IsEmptyOrNullString(keyWordText.getText().toString().trim())) {
					String keyWord = keyWordText.getText().toString();
					doSearch(keyWord,"",0,locationCity);
				}
			}
		}
	};
	
	@Override
	public void searchStart() {
	}

	@Override
	public void searchComplete(int resCode,
			ArrayList<ScheduleLocation> locations) {
		// A null or empty result leaves the previously shown list unchanged.
		if (locations != null && locations.size() > 0) {
			this.locations.clear();
			this.locations.addAll(locations);
			if (locationAdapter != null) {
				locationAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void searchError(int resCode) {
		Toast.makeText(this, "搜索失败", Toast.LENGTH_SHORT).show();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location helper that locationSearch obtained through the same obtain call.
		MapLocationUtil.obtain(this).locationDeatory();
	}
	
	public void setResultLocation(ScheduleLocation location) {
		// With a null location no result is set, so the caller receives the default cancelled
		// result.
		if (location != null) {
			Intent createScheduleItent = new Intent();
			createScheduleItent.putExtra(SCHEDULE_LOCATION, location);
			setResult(RESULT_OK, createScheduleItent);
		}
		finish();
	}
	
	
	public void hideSoftInput() {
		InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput with HIDE_NOT_ALWAYS toggles the keyboard's visibility rather than only
		// hiding it.
		in.toggleSoftInput(
				0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
