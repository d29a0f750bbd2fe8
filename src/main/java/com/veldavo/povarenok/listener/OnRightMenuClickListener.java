package com.veldavo.povarenok.listener;

import com.veldavo.povarenok.data.ItemDish;

import java.util.ArrayList;

/**
 * Picks made in the right menu of a screen.
 */
public interface OnRightMenuClickListener {
    void onSavedBtnClick();

    void onShoppingListBtnClick();

    void onFreshRecipesBtnClick();

    void onCookBookClick(String id, String title);

    void onCookBookItemClick(ItemDish category, ArrayList<ItemDish> breadcrumbs);
}
