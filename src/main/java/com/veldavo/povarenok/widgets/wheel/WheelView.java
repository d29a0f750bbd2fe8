/*
 * Makes NumberPicker act as a wheel of items indexed from 0. The labels come from a
 * NumericWheelAdapter, and the platform's value-change callback is passed on to every listener
 * added.
 */
package com.veldavo.povarenok.widgets.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.veldavo.povarenok.widgets.wheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;

/**
 * A wheel of numbered items on the platform's NumberPicker; item indexes start at 0.
 */
public class WheelView extends NumberPicker {

    /**
     * Every listener is told of each change, in the order it was added; the same listener can be
     * added twice.
     */
    private final ArrayList<OnWheelChangedListener> listeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // oldVal and newVal are item indexes, not the numbers shown.
                for (OnWheelChangedListener listener : listeners) {
                    listener.onChanged(WheelView.this, oldVal, newVal);
                }
            }
        });
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        // Old labels are cleared before the range changes, because NumberPicker rejects a label
        // array shorter than the new range.
        setDisplayedValues(null);
        setMinValue(0);
        // An adapter with 60 items gives the range 0 to 59.
        setMaxValue(adapter.getItemsCount() - 1);
        setDisplayedValues(adapter.getItems());
    }

    public void setCyclic(boolean isCyclic) {
        setWrapSelectorWheel(isCyclic);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    public void setCurrentItem(int index) {
        // index is 0-based; NumberPicker keeps it within the range it was given.
        setValue(index);
    }
}
