package com.veldavo.povarenok.screens;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.veldavo.povarenok.R;
import com.veldavo.povarenok.adapters.ShoppingListIngredientsAdapter;
import com.veldavo.povarenok.adapters.ShoppingListRecipesAdapter;
import com.veldavo.povarenok.gcm.OnEndListener;
import com.veldavo.povarenok.listener.OnDBChangeListener;
import com.veldavo.povarenok.listener.OnSimpleDialogFragmentListener;
import com.veldavo.povarenok.util.CommonUtils;
import com.veldavo.povarenok.util.Data;
import com.veldavo.povarenok.util.DialogUtils;
import com.veldavo.povarenok.util.NoteDB;
import com.veldavo.povarenok.widgets.AIngredientView;
import com.veldavo.povarenok.widgets.ATabView;

/**
 * The shopping list in two tabs, every ingredient or each recipe's, following the notes database.
 */
public class ShoppingListActivity extends AppCompatActivity implements OnDBChangeListener, OnEndListener {

    private ShoppingListIngredientsAdapter ingredientsAdapter;
    private ShoppingListRecipesAdapter recipesAdapter;
    private ListView list;
    private ATabView tabIngredients, tabRecipes;
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        CommonUtils.initToolbar(this);
        list = (ListView) findViewById(R.id.lvList);
        tabIngredients = addTab(R.string.tab_ingredients, R.drawable.ic_tab_ingredients, false);
        tabRecipes = addTab(R.string.tab_recipes, R.drawable.ic_tab_recipes, true);
        ingredientsAdapter = new ShoppingListIngredientsAdapter(this, false, this);
        recipesAdapter = new ShoppingListRecipesAdapter(this, false, this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof AIngredientView && ((AIngredientView) view).getNoteData().getType() != 2) {
                    ((AIngredientView) view).toggle();
                }
            }
        });
        setMode(Data.isRecipeModeInShoppingList());
        NoteDB.registerListener(this);
    }

    private ATabView addTab(int title, int icon, final boolean isRecipesMode) {
        ATabView tab = ATabView.generate(this, title, icon);
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(isRecipesMode);
            }
        });
        ((LinearLayout) findViewById(R.id.llTabs)).addView(tab);
        return tab;
    }

    private void setMode(boolean isRecipesMode) {
        Data.setIsRecipeModeInShoppingList(isRecipesMode);
        tabRecipes.setSelected(isRecipesMode);
        tabIngredients.setSelected(!isRecipesMode);
        list.setAdapter(isRecipesMode ? recipesAdapter : ingredientsAdapter);
    }

    private void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        ingredientsAdapter.setEdit(isEdit);
        recipesAdapter.setEdit(isEdit);
        ingredientsAdapter.notifyDataSetChanged();
        recipesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        ingredientsAdapter.update();
        recipesAdapter.update();
    }

    @Override
    public void onEnd() {
        setEdit(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shopping_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                setEdit(!isEdit);
                return true;
            case R.id.menu_clear:
                DialogUtils.showClearShoppingListDialog(this, new OnSimpleDialogFragmentListener() {
                    @Override
                    public void onApproved() {
                        NoteDB.removeAll();
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoteDB.unregisterListener(this);
    }
}
