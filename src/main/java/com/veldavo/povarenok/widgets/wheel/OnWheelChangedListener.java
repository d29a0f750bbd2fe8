package com.veldavo.povarenok.widgets.wheel;

/**
 * Told when the user turns a wheel to another item.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
