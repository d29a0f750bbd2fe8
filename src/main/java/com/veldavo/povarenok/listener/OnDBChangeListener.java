package com.veldavo.povarenok.listener;

/**
 * Told after the shopping list's database has changed.
 */
public interface OnDBChangeListener {
    void onDataChanged();
}
