package com.veldavo.povarenok.listener;

/**
 * Receives the number of the picked colour.
 */
public interface OnColorSelectListener {
    void onColorSelected(int number);
}
