/*
 * Feeds a list view with recipe rows from a list the caller passes in, reusing ARecipeView rows
 * and making itself each row's event listener. Paging works by adding a page with addAll, then
 * appending or removing one placeholder at the end. Line counts that rows report are kept per item
 * until clear.
 */
package com.veldavo.povarenok.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.listener.OnRecipeViewEventsListener;
import com.veldavo.povarenok.widgets.ARecipeView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Recipe rows as ARecipeView. A row with id -1 is the paging placeholder.
 */
public abstract class AdapterMainList extends BaseAdapter implements OnRecipeViewEventsListener {

    private final Context context;
    private final ArrayList<ItemRecipes> items;
    /**
     * Maps an item key to the line count a row reported through putItemsLinesCount. It is emptied
     * only by clear.
     */
    private final HashMap<Integer, Integer> linesCount = new HashMap<>();

    public AdapterMainList(Context context, ArrayList<ItemRecipes> items) {
        this.context = context;
        this.items = items;
    }

    public void clear() {
        items.clear();
        linesCount.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike clear, this does not call notifyDataSetChanged, so the caller must do that after
     * adding.
     */
    public void addAll(ArrayList<ItemRecipes> recipes) {
        items.addAll(recipes);
    }

    public void addProgressItem() {
        ItemRecipes progress = new ItemRecipes();
        progress.id = -1;
        items.add(progress);
    }

    /**
     * Removes the last row only when it is the id -1 placeholder. An empty list, or a real recipe
     * in last place, is left unchanged.
     */
    public void deleteProgressItem() {
        if (!items.isEmpty() && items.get(items.size() - 1).id == -1) {
            items.remove(items.size() - 1);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemRecipes getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ARecipeView. Otherwise a new one is built,
        // and either way the listener and data are set again.
        ARecipeView view = convertView instanceof ARecipeView ? (ARecipeView) convertView : new ARecipeView(context);
        view.setOnRecipeViewEventsListener(this);
        view.setRecipesData(getItem(position), position);
        return view;
    }

    @Override
    public HashMap<Integer, Integer> getItemsLinesCount() {
        return linesCount;
    }

    @Override
    public void putItemsLinesCount(int item, int count) {
        linesCount.put(item, count);
    }
}
