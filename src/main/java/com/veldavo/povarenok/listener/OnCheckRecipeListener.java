package com.veldavo.povarenok.listener;

/**
 * Whether a recipe is in the cookbook.
 */
public interface OnCheckRecipeListener {
    void onCheck(boolean isExist);
}
