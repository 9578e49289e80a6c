/*
 * Runs AMap POI keyword searches and turns the hits into ScheduleLocation lists for a subclass.
 * doSearch shows a progress dialog, builds a query of 20 items per page and starts it
 * asynchronously. The listener then dismisses the dialog and sends converted results to
 * searchComplete followed by searchStart, or reports through searchError. Subclasses assign
 * mapview and aMap, and the lifecycle methods forward resume, pause, destroy and state saving to
 * the map view.
 */
package com.solralix.seoul;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.solralix.entity.ScheduleLocation;
import com.solralix.utils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSearchActivity extends BaseMapActivity {
	public MapView mapview;
	public AMap aMap;
	private PoiSearch poiSearch;
	public ProgressDialog mProgress;
	/**
	 * Latest query sent; results whose query differs from it are treated as stale.
	 */
	private PoiSearch.Query query;// Poi查询条件类
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch.OnPoiSearchListener poiSearchListener = new PoiSearch.OnPoiSearchListener() {

		@Override
		public void onPoiItemSearched(PoiItem poi, int rcode) {

		}

		@Override
		public void onPoiSearched(PoiResult result, int rcode) {

			// onDestroy nulls poiSearch, so a result arriving after destruction is ignored.
			if (poiSearch == null) {
				return;
			}
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			// Only rcode 1000 is handled as a result. Any other code, a missing query, or an empty
			// POI list goes to searchError.
			if (rcode == 1000) {
				if (result != null && result.getQuery() != null) {
					// A result for an earlier query that a newer doSearch has replaced is dropped
					// without any callback, though the dialog has already been dismissed.
					if (result.getQuery().equals(query)) {
						poiResult = result;
						List<PoiItem> poiItems = poiResult.getPois();
						if (poiItems != null && poiItems.size() > 0) {
							showSearchCompleteCity(rcode, poiItems);
						} else {
							searchError(rcode);
						}
					}
				} else {
					searchError(rcode);
				}
			} else {
				searchError(rcode);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mProgress = new ProgressDialog(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mapview != null) {
			mapview.onResume();
		}
	}
	
	public void doSearch(String keyword,String type,int queryNum,String locationCity){
		
		// A null or empty keyword starts nothing and shows no dialog.
		if(!AMapUtil.IsEmptyOrNullString(keyword)){
			if (aMap != null) {
				// Clears any map click listener while the search runs.
				aMap.setOnMapClickListener(null);
			}
			mProgress.setMessage("正在搜索...");
			mProgress.show();
			query = new PoiSearch.Query(keyword, type,locationCity);// 第一个参数表示查询关键字，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
			query.setPageSize(20);// 设置每页最多返回多少条poiitem
			// queryNum is passed through unchanged as the page to fetch.
			query.setPageNum(queryNum);// 设置查询页码
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(poiSearchListener);
			poiSearch.searchPOIAsyn();
			
		}
	}
	
	private void showSearchCompleteCity(int rcode, List<PoiItem> poiItems) {
		ArrayList<ScheduleLocation> locations = new ArrayList<ScheduleLocation>();
		
		if (poiItems != null && poiItems.size() > 0) {
			for (PoiItem poiItem : poiItems) {
				ScheduleLocation location = new ScheduleLocation();

				location.fillFromAmapLocation(poiItem);
				locations.add(location);

			}
		}
		searchComplete(rcode, locations);
		// searchStart runs after searchComplete, once per successful POI result.
		searchStart();
	}

	/**
	 * Each suggested city becomes a ScheduleLocation with only its title set to the city name;
	 * unlike the POI path, searchStart is not called.
	 */
	private void showSuggestCity(int rcode, List<SuggestionCity> infoList){
		
		ArrayList<ScheduleLocation> locations = new ArrayList<ScheduleLocation>();
		
		if (infoList != null && infoList.size() > 0) {
			for (SuggestionCity info : infoList) {
				ScheduleLocation location = new ScheduleLocation();
				location.setScheduleTitle(info.getCityName());
				locations.add(location);

			}
		}
		searchComplete(rcode, locations);
	}
	
	public abstract void searchComplete(int code,ArrayList<ScheduleLocation> infos);
	public abstract void searchError(int rcode);
	public abstract void searchStart();

	@Override
	protected void onPause() {
		super.onPause();
		if (mapview != null) {
			mapview.onPause();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (poiSearch != null) {
			// Detaching the listener before dropping the reference keeps a pending search from
			// calling back into a destroyed activity.
			poiSearch.setOnPoiSearchListener(null);
			poiSearch = null;
		}
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		if (mapview != null) {
			mapview.onDestroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mapview != null) {
			mapview.onSaveInstanceState(outState);
		}
	}
}
