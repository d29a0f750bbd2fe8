/*
 * Callback that receives a chosen time as a single long value.
 */
package com.veldavo.povarenok.listener;

public interface OnTimeSetListener {
    void onTimeSet(long time);
}
