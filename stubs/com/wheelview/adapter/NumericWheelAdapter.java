// Stand-in for the wheel widget library's number adapter (com.wheelview.adapter.NumericWheelAdapter):
// the items are the whole numbers from min to max, each written with the format (if any) and
// followed by the label.
package com.wheelview.adapter;

import android.content.Context;

public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /** Text written after each number, e.g. a unit. */
    public void setLabel(String label) {
        this.label = label;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }
}
