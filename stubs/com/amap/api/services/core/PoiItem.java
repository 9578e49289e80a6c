// Stand-in for AMap search's point of interest (com.amap.api.services.core.PoiItem).
// The search stand-in finds none; this is the shape a result item has.
package com.amap.api.services.core;

public class PoiItem {

    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String cityName;
    private final String provinceName;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String cityName,
            String provinceName) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.cityName = cityName;
        this.provinceName = provinceName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    /** The place's name. */
    public String getTitle() {
        return title;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
