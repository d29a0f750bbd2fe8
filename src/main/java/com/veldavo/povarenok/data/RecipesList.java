package com.veldavo.povarenok.data;

import java.util.ArrayList;

/**
 * One page of a listing: its recipes and the total that the server has for the query.
 */
public class RecipesList {

    public int count;
    public ArrayList<ItemRecipes> recipes = new ArrayList<>();

    public void add(ArrayList<ItemRecipes> items) {
        recipes.addAll(items);
        count = Math.max(count, recipes.size());
    }
}
