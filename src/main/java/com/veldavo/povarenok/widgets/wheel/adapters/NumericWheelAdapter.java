/*
 * Lists the integers from min to max inclusive as strings, each formatted by the given pattern,
 * for a wheel's labels.
 */
package com.veldavo.povarenok.widgets.wheel.adapters;

import android.content.Context;

/**
 * The numbers from min to max, each shown in the given format.
 */
public class NumericWheelAdapter {

    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(Context context, int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public int getItemsCount() {
        // Inclusive at both ends: min 0 and max 59 gives 60.
        return max - min + 1;
    }

    public String[] getItems() {
        String[] items = new String[getItemsCount()];
        for (int i = 0; i < items.length; i++) {
            // With the pattern %02d, 5 becomes "05".
            items[i] = String.format(format, min + i);
        }
        return items;
    }
}
