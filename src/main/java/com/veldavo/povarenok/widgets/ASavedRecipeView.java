/*
 * A list of the recipes kept in LocalRecipeDB, filled again from the database by load each time
 * the list is shown. A tapped row opens RecipeActivity with that recipe, started for a result with
 * RECIPE_REQUEST_CODE. The view registers with the database in its constructor to hear about
 * deletions and unregisters when detached.
 */
package com.veldavo.povarenok.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldavo.povarenok.adapters.AdapterMainList;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.LocalRecipeDB;
import com.veldavo.povarenok.listener.OnLocalDBChanged;
import com.veldavo.povarenok.screens.RecipeActivity;
import com.veldavo.povarenok.util.Constants;

import java.util.ArrayList;

/**
 * The saved recipes, newest first; a row opens the recipe screen, and a deleted recipe's row goes.
 */
public class ASavedRecipeView extends ListView implements OnLocalDBChanged {

    private final AdapterMainList adapter;

    public ASavedRecipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // isSavedRecipe returns true, which tells the shared main-list adapter that these rows are
        // saved recipes.
        adapter = new AdapterMainList(context, new ArrayList<ItemRecipes>()) {
            @Override
            public boolean isSavedRecipe() {
                return true;
            }
        };
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), RecipeActivity.class);
                // The recipe object itself goes in the RECIPE extra.
                intent.putExtra("RECIPE", adapter.getItem(position));
                ((Activity) getContext()).startActivityForResult(intent, Constants.RECIPE_REQUEST_CODE);
            }
        });
        // Registered for the whole life of the view, until onDetachedFromWindow.
        LocalRecipeDB.getInstance().registerListener(this);
    }

    public void show() {
        setVisibility(VISIBLE);
        load();
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void load() {
        // Clear before adding, so that reloading never duplicates rows.
        adapter.clear();
        adapter.addAll(LocalRecipeDB.getAll());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(int id) {
        // A hidden list ignores deletions, because show reloads it anyway.
        if (getVisibility() == VISIBLE) {
            load();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalRecipeDB.getInstance().unregisterListener(this);
    }
}
