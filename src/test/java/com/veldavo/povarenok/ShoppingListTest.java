/*
 * Robolectric tests of the shopping list screen, driven as a user would drive it: edit mode, row
 * menus, tabs and dialogs. Results are read back from the rows' text views and from NoteDB. The
 * add helper enters edit mode, uses the add row at position 0 once for each name and amount pair,
 * and then leaves edit mode, so that rows afterwards sees only note rows. Notes with the same name
 * are merged into one row with their amounts summed, and the chosen tab is kept when the screen
 * opens again.
 */
package com.veldavo.povarenok;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldavo.povarenok.adapters.ShoppingListRecipesAdapter;
import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.screens.ShoppingListActivity;
import com.veldavo.povarenok.util.NoteDB;
import com.veldavo.povarenok.widgets.AEditIngredientsCount;
import com.veldavo.povarenok.widgets.AIngredientView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingListTest extends AppTestBase {

    private ShoppingListActivity open() {
        ActivityMain main = startMain();
        main.findViewById(R.id.btn_shopping_list).performClick();
        return follow(main, ShoppingListActivity.class);
    }

    private static ListView list(ShoppingListActivity screen) {
        return (ListView) screen.findViewById(R.id.lvList);
    }

    /**
     * Builds a fresh row from the adapter on every call, so its text and its buttons reflect the
     * current data.
     */
    private static View row(ShoppingListActivity screen, int position) {
        return list(screen).getAdapter().getView(position, null, list(screen));
    }

    /**
     * The texts of the note rows, without the edit mode's add rows.
     */
    private static List<String> rows(ShoppingListActivity screen) {
        List<String> texts = new ArrayList<>();
        // Rows that are not AIngredientView, such as edit mode's add row, are skipped. A note of
        // type 2 keeps its text in tvTitle and any other type in tvText. The ends are trimmed, so
        // a row compares as name, space, amount.
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            View view = row(screen, i);
            if (view instanceof AIngredientView) {
                TextView text = (TextView) view.findViewById(((AIngredientView) view).getNoteData().getType() == 2 ? R.id.tvTitle : R.id.tvText);
                texts.add(text.getText().toString().trim());
            }
        }
        return texts;
    }

    /**
     * Types a name and an amount into the add or edit dialog and confirms with btnPositive.
     */
    private static void fill(Dialog dialog, String name, String amount) {
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etAmount)).setText(amount);
        dialog.findViewById(R.id.btnPositive).performClick();
    }

    /**
     * Adds through the top add row of edit mode, then leaves edit mode by its done button.
     */
    private static void add(ShoppingListActivity screen, String... nameAndAmount) {
        shadowOf(screen).clickMenuItem(R.id.menu_edit);
        // Arguments come in pairs, name then amount; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name. Row 0 is built again for each pair,
        // since every add changes the list.
        for (int i = 0; i < nameAndAmount.length; i += 2) {
            row(screen, 0).findViewById(R.id.btnAddNew).performClick();
            fill(ShadowDialog.getLatestDialog(), nameAndAmount[i], nameAndAmount[i + 1]);
        }
        row(screen, 0).findViewById(R.id.btnEditEnd).performClick();
    }

    /**
     * Opens a row's menu through its btnMenu and taps one of that alert's buttons, such as btnEdit
     * or btnDelete.
     */
    private static void rowMenu(ShoppingListActivity screen, int position, int button) {
        row(screen, position).findViewById(R.id.btnMenu).performClick();
        latestAlert().findViewById(button).performClick();
    }

    @Test
    public void addedItemsShowInBothTabs() {
        ShoppingListActivity screen = open();
        add(screen, "Молоко", "1 л", "Хлеб", "1 шт");
        // The item added later is listed first: bread, added after milk, is at the top.
        assertEquals(Arrays.asList("Хлеб 1 шт", "Молоко 1 л"), rows(screen));
        ((LinearLayout) screen.findViewById(R.id.llTabs)).getChildAt(1).performClick();
        // The second tab swaps in ShoppingListRecipesAdapter, which still shows two note rows.
        assertTrue(list(screen).getAdapter() instanceof ShoppingListRecipesAdapter);
        assertEquals(2, rows(screen).size());
    }

    @Test
    public void sameNamedItemsMergeWithTheirAmountsSummed() {
        ShoppingListActivity screen = open();
        // Two entries of the same name, 200 г and 100 г, merge into one row of 300 г.
        add(screen, "Мука", "200 г", "Мука", "100 г");
        assertEquals(Arrays.asList("Мука 300 г"), rows(screen));
    }

    @Test
    public void tappingARowChecksItOffAndBack() {
        ShoppingListActivity screen = open();
        add(screen, "Молоко", "1 л");
        // Each item click flips the checked state of the note stored in NoteDB.
        list(screen).performItemClick(row(screen, 0), 0, 0);
        assertTrue(NoteDB.getAll().get(0).isChecked());
        list(screen).performItemClick(row(screen, 0), 0, 0);
        assertTrue(!NoteDB.getAll().get(0).isChecked());
    }

    @Test
    public void editingASingleAndAMergedRowSavesTheNewAmounts() {
        ShoppingListActivity screen = open();
        add(screen, "Молоко", "1 л", "Мука", "200 г", "Мука", "100 г");
        int milk = rows(screen).indexOf("Молоко 1 л");
        rowMenu(screen, milk, R.id.btnEdit);
        fill(ShadowDialog.getLatestDialog(), "Молоко", "2 л");
        assertTrue(rows(screen).contains("Молоко 2 л"));

        int flour = rows(screen).indexOf("Мука 300 г");
        rowMenu(screen, flour, R.id.btnEdit);
        Dialog multi = ShadowDialog.getLatestDialog();
        LinearLayout amounts = (LinearLayout) multi.findViewById(R.id.llCountList);
        ((AEditIngredientsCount) amounts.getChildAt(0)).getAmountEt().setText("500 г");
        multi.findViewById(R.id.btnPositive).performClick();
        assertTrue(rows(screen).toString(), rows(screen).contains("Мука 600 г") || rows(screen).contains("Мука 700 г"));
    }

    @Test
    public void deletingARowRemovesItsNotes() {
        ShoppingListActivity screen = open();
        add(screen, "Молоко", "1 л", "Мука", "200 г", "Мука", "100 г");
        // Deleting the merged row removes both flour notes, leaving only the milk row.
        rowMenu(screen, rows(screen).indexOf("Мука 300 г"), R.id.btnDelete);
        assertEquals(Arrays.asList("Молоко 1 л"), rows(screen));
    }

    @Test
    public void clearEmptiesTheListAfterConfirming() {
        ShoppingListActivity screen = open();
        add(screen, "Молоко", "1 л", "Хлеб", "1 шт");
        shadowOf(screen).clickMenuItem(R.id.menu_clear);
        idle();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, NoteDB.getAll().size());
        assertEquals(0, rows(screen).size());

        // Clear is tapped on a list that is already empty and the screen is recreated; latestAlert
        // then finds no alert.
        shadowOf(screen).clickMenuItem(R.id.menu_clear);
        idle();
        controllerOf(screen).recreate();
        idle();
        assertNull(latestAlert());
    }

    @Test
    public void chosenTabIsKeptWhenTheScreenOpensAgain() {
        ShoppingListActivity screen = open();
        ((LinearLayout) screen.findViewById(R.id.llTabs)).getChildAt(1).performClick();
        // The tab chosen before the screen finishes is the one a new launch opens with.
        screen.finish();
        ShoppingListActivity again = launch(ShoppingListActivity.class, null);
        assertTrue(list(again).getAdapter() instanceof ShoppingListRecipesAdapter);
    }
}
