package com.veldavo.povarenok.listener;

import com.veldavo.povarenok.data.Ingredient;

/**
 * Receives the ingredient entered in the input dialog.
 */
public interface OnEventCreateListener {
    void onCreate(Ingredient ingredient);
}
