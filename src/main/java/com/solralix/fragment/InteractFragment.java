/*
 * Shows a map of domains inside the area the user is looking at. On creation it sets up the map,
 * then asks MapLocationUtil for the device position under a progress dialog and moves the camera
 * there. Each time a camera move finishes, the corners of the visible region are sent to the
 * lat-lng-list endpoint, guarded by isLoading so that one query runs at a time. A non-empty result
 * replaces activesDomains and redraws one marker per domain, passing its name. Tapping a marker
 * finds the domain again by coordinates and title and opens it through DomainUtils.clickCard.
 */
package com.solralix.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.VisibleRegion;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solralix.X1038.R;
import com.solralix.commontools.dLog;
import com.solralix.entity.DomainInfo;
import com.solralix.entity.ScheduleLocation;
import com.solralix.request.impl.DomainRequest;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.utils.DomainUtils;
import com.solralix.utils.HttpUtil;
import com.solralix.utils.MapLocationUtil;
import com.solralix.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户交互页面
 *
 */
@SuppressLint("ValidFragment")
public class InteractFragment extends BaseMapFragment{
    private View view;
    private MapView mapview;

    private AQuery mAquery;
    private ProgressDialog mProgress;
    private AMap aMap;
    private UiSettings mUiSettings;
    /**
     * Domains currently drawn as markers; replaced only by a successful, non-empty result and
     * searched by the marker click handler.
     */
    private ArrayList<DomainInfo> activesDomains=new ArrayList<>();

    public InteractFragment() {
    }

    /**
     * The bundle is ignored, so both constructors leave the fragment in the same state.
     */
    public InteractFragment(Bundle bundle) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.interact_fragment,null);
        // Order matters: initView obtains mapview and calls its onCreate, initMapView then reads
        // aMap from it, and locationSearch needs aMap set by the time its callback moves the
        // camera.
        initView(savedInstanceState);
        initMapView();
        locationSearch();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs its host to forward lifecycle events; this, onPause and onDestroy mirror
        // the onCreate call in initView.
        mapview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       mapview.onDestroy();
        // Also shuts down the location helper that locationSearch started.
        MapLocationUtil.obtain(getActivity()).locationDeatory();
    }

    public void initView(Bundle savedInstanceState){
        mAquery=new AQuery(view);
        mAquery.id(R.id.title_title).text("附近会议");
        mapview= (MapView) mAquery.id(R.id.mapView).getView();
        // Passing savedInstanceState lets the map view restore its own state.
        mapview.onCreate(savedInstanceState);
        mProgress=new ProgressDialog(getActivity());
    }
    public void locationSearch(){
		mProgress.setMessage("正在确认您的位置...");
		mProgress.show();
		// The dialog shown here is dismissed in serchListener, whatever the result.
		MapLocationUtil.obtain(getActivity()).locationSummary(serchListener);
	}
    /**
     * True from sending a range query until its callback runs; the camera listener sends no new
     * query meanwhile. The callback resets it on every path, failures included.
     */
    private boolean isLoading;
    public void initMapView(){

        aMap=mapview.getMap();
        mUiSettings=aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        // Null listeners leave plain map taps and info-window taps unhandled.
        aMap.setOnMapClickListener(null);
        aMap.setOnMarkerClickListener(markerClickLister);
        aMap.setOnCameraChangeListener(cameraChangeListener);
        aMap.setOnInfoWindowClickListener(null);

        aMap.setInfoWindowAdapter(infoWindowAdapter);
        mUiSettings.setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(false);
    }

    public MapLocationUtil.onSerchListener serchListener=new MapLocationUtil.onSerchListener() {
        @Override
        public void onLocationChanged(int resultCode, ScheduleLocation location, AMapLocation amapLocation) {
            if (mProgress!=null&&mProgress.isShowing()){
                mProgress.dismiss();
            }
            // Only resultCode 101 with a non-null location moves the camera; any other code shows
            // a failure toast, and 101 with a null location does nothing further.
            if (resultCode==101){
             if (location!=null){
                 movePositionToMapView(aMap, new LatLng(location.getLatitude(), location.getLongitude()));
             }
            }else {
                Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
            }


        }
    };

    private AMap.OnMarkerClickListener markerClickLister=new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            LatLng latLng=marker.getPosition();

            if (latLng!=null){
                dLog.i("marker", "latitude: " + latLng.latitude + " latLng: " + latLng.longitude);
                for (int i=0;i<activesDomains.size();i++){
                    DomainInfo domainInfo=activesDomains.get(i);
                    // Exact double comparison can match because the markers were built from these
                    // same getLatitude and getLongitude values; the name check separates domains
                    // that share a point, and the first match in the list wins.
                    if (domainInfo.getLocation().getLatitude()==latLng.latitude&&domainInfo.getLocation().getLongitude()==latLng.longitude&&domainInfo.getName().equals(marker.getTitle())){
                        DomainUtils.clickCard(getActivity(), domainInfo, null,domainInfo.getDomainChatGroup());
                        // Returning false in every case keeps the map's default handling of the
                        // tap.
                        return false;
                    }
                }
            }
            return false;
        }
    };

    private AMap.InfoWindowAdapter infoWindowAdapter=new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            // Builds a new view on each call and shows only the marker title through senderMarker;
            // getInfoContents below builds the same view.
            View locationView=LayoutInflater.from(getActivity()).inflate(R.layout.schedule_marker_layout,null);
            senderMarker(locationView,marker);
            return locationView;
        }

        @Override
        public View getInfoContents(Marker marker) {

            View locationView=LayoutInflater.from(getActivity()).inflate(R.layout.schedule_marker_layout,null);
            senderMarker(locationView,marker);
            return locationView;
        }
    };

    private AMap.OnCameraChangeListener cameraChangeListener=new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // The northeast and southwest corners of the visible region become the query
            // rectangle.
            VisibleRegion visibleRegion=aMap.getProjection().getVisibleRegion();
            LatLngBounds latLngBounds=visibleRegion.latLngBounds;
            if (NetUtil.getInstance(getActivity()).checkNetwork()){
                if (!isLoading){
                    LatLng latLng1 =latLngBounds.northeast;
                    LatLng latLng2=latLngBounds.southwest;
                    try {
                    getActivesList(latLng1,latLng2);
                    }catch (Exception e){

                    }
                }
            }


        }
    };

    public void senderMarker(View view, Marker marker){
       if (marker!=null){
           AQuery aquery=new AQuery(view);
           TextView locationText=aquery.id(R.id.schedule_location).getTextView();
           locationText.setText(marker.getTitle());
       }
    }
    public void getActivesList(LatLng latLng1,LatLng latLng2){

        // Checked again so that a direct call with no network shows a toast and sends nothing.
        if (!NetUtil.getInstance(getActivity()).checkNetwork()) {
            Toast.makeText(SolralixSeoulApplication.app, SolralixSeoulApplication.resources.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            return ;
        }else {
            mProgress.setMessage("正在搜索附近的活动...");
            mProgress.show();
            isLoading=true;
        }

        String url="http://api.service.example/m0/homeland/lat-lng-list.json?";
        HashMap<String,String> params=new HashMap<>();
        // latLng1 is the northeast corner and latLng2 the southwest; for corners (31.3, 121.6) and
        // (31.1, 121.4) this sends southwestLongitude=121.4, southwestLatitude=31.1,
        // northeastLongitude=121.6 and northeastLatitude=31.3.
        params.put("southwestLongitude", String.valueOf(latLng2.longitude));
        params.put("southwestLatitude",String.valueOf(latLng2.latitude));
        params.put("northeastLongitude", String.valueOf(latLng1.longitude));
        params.put("northeastLatitude",String.valueOf(latLng1.latitude));
        url= HttpUtil.buildURL(params,url);
        mAquery.ajax(url, DomainRequest.class, new AjaxCallback<DomainRequest>(){
            @Override
            public void callback(String url, DomainRequest object, AjaxStatus status) {
                if (mProgress!=null&&mProgress.isShowing()){
                    mProgress.dismiss();
                }
               // A null, non-200 or empty result leaves the previous markers and activesDomains
               // untouched.
               if (object!=null&&object.getStatus()==200&&object.getDomainInfos().size()>0){
                   activesDomains.clear();
                   activesDomains.addAll(object.getDomainInfos());
                   // Every earlier marker is removed before one marker per returned domain is
                   // added, so the map matches activesDomains.
                   aMap.clear();
                   for (DomainInfo d:activesDomains){
                       LatLng laglng=new LatLng(d.getLocation().getLatitude(),d.getLocation().getLongitude());
                       addMarkToAmap(aMap,laglng,true,d.getName());
                   }
                   aMap.invalidate();

               }
                // Reset on every path, so the next camera move can send a new query.
                isLoading=false;
            }
        } ,new DomainRequest());
    }
}
