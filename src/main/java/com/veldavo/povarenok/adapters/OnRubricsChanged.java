/*
 * Callback pair reporting that rubric loading began and that rubrics were updated.
 */
package com.veldavo.povarenok.adapters;

public interface OnRubricsChanged {
    void onStartLoading();
    void onUpdated();
}
