// Stand-in for the wheel widget library's scroll listener (com.wheelview.OnWheelScrollListener).
package com.wheelview;

public interface OnWheelScrollListener {
    /** The wheel started moving under the user's finger. */
    void onScrollingStarted(WheelView wheel);

    /** The wheel came to rest on an item. */
    void onScrollingFinished(WheelView wheel);
}
