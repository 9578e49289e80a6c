package com.solralix.entity;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.Serializable;

/**
 * A picked place: coordinates plus the names shown for it. 0,0 means no position.
 */
public class ScheduleLocation implements Serializable {

	private double latitude;
	private double longitude;
	private String scheduleTitle;
	private String scheduleCity;
	private String scheduleProvince;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * The place name shown to the user and sent as the address.
	 */
	public String getScheduleTitle() {
		return scheduleTitle;
	}

	public void setScheduleTitle(String scheduleTitle) {
		this.scheduleTitle = scheduleTitle;
	}

	public String getScheduleCity() {
		return scheduleCity;
	}

	public void setScheduleCity(String scheduleCity) {
		this.scheduleCity = scheduleCity;
	}

	public String getScheduleProvince() {
		return scheduleProvince;
	}

	public void setScheduleProvince(String scheduleProvince) {
		this.scheduleProvince = scheduleProvince;
	}

	/**
	 * Takes a location fix: its coordinates, city and province, with the street address as the
	 * title.
	 */
	public void fillFromAmapLocation(AMapLocation location) {
		// A null fix or search result changes nothing and keeps the place picked before.
		if (location == null) {
			return;
		}
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		scheduleCity = location.getCity();
		scheduleProvince = location.getProvince();
		// A location fix gives its street address as the title, while a search result gives its
		// own title.
		scheduleTitle = location.getAddress();
	}

	/**
	 * Takes a search result: its title, point, city and province.
	 */
	public void fillFromAmapLocation(PoiItem poiItem) {
		if (poiItem == null) {
			return;
		}
		scheduleTitle = poiItem.getTitle();
		LatLonPoint point = poiItem.getLatLonPoint();
		// Without a point the old coordinates stay, so a new title can sit with coordinates picked
		// earlier.
		if (point != null) {
			latitude = point.getLatitude();
			longitude = point.getLongitude();
		}
		// City and province are replaced even when the result has no point.
		scheduleCity = poiItem.getCityName();
		scheduleProvince = poiItem.getProvinceName();
	}
}
