/*
 * Gives recipe views a shared item-to-line-count map, a setter, and a saved flag.
 */
package com.veldavo.povarenok.listener;

import java.util.HashMap;

public interface OnRecipeViewEventsListener {
    HashMap<Integer, Integer> getItemsLinesCount();

    void putItemsLinesCount(int item, int count);

    boolean isSavedRecipe();

}
