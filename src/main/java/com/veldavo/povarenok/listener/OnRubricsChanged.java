package com.veldavo.povarenok.listener;

/**
 * Told after the cookbook rubrics have changed.
 */
public interface OnRubricsChanged {
    void onUpdated();
}
