// Stand-in for AMap location's request options (com.amap.api.location.AMapLocationClientOption).
package com.amap.api.location;

public class AMapLocationClientOption {

    /** How the position is found. */
    public enum AMapLocationMode {
        /** GPS and network positions both, the newer one wins. */
        Hight_Accuracy
    }

    /** Time between fixes when not a one-shot request, in milliseconds. */
    static final long INTERVAL = 2000;

    /**
     * Never read here; the real SDK also has Battery_Saving and Device_Sensors.
     */
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long httpTimeOut = 30000;
    private boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    /** Timeout of the positioning service's network calls; the stand-in makes none. */
    public void setHttpTimeOut(long timeOut) {
        this.httpTimeOut = timeOut;
    }

    /** True: one fix per startLocation. False: a fix every INTERVAL ms until stopLocation. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }
}
