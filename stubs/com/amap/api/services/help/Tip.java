// Stand-in for AMap search's input tip (com.amap.api.services.help.Tip): a suggested place name
// and, when it is a place, its position.
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

    private final String name;
    private final LatLonPoint point;

    public Tip(String name, LatLonPoint point) {
        this.name = name;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    /** The place's position, or null when the tip is not a single place. */
    public LatLonPoint getPoint() {
        return point;
    }
}
