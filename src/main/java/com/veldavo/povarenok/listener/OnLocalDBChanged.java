package com.veldavo.povarenok.listener;

/**
 * Told when a saved recipe has been deleted.
 */
public interface OnLocalDBChanged {
    void onDelete(int id);
}
