package com.veldavo.povarenok.listener;

/**
 * A screen that redraws its right menu.
 */
public interface OnRightMenuListener {
    void populateRightMenu();
}
