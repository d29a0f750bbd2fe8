/*
 * Robolectric tests of the recipe screen and the screens it feeds: opening a recipe from the main
 * grid, following links in its WebView, the KK menu item, offline saving, the shopping list menu
 * item, right-menu results replayed by the main screen, and the saved list. Most tests begin with
 * openFirstRecipe, which keeps the recorded start-for-result request in opened. Later steps use
 * that request to relaunch the same recipe or to hand results back to main. Private state of
 * RecipeActivity is read through reflection, and API lets tests query the server directly to
 * confirm what a screen sent.
 */
package com.veldavo.povarenok;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.veldavo.povarenok.adapters.AdapterRightMenu;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.LocalRecipeDB;
import com.veldavo.povarenok.data.Note;
import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.screens.LoginActivity;
import com.veldavo.povarenok.screens.RecipeActivity;
import com.veldavo.povarenok.screens.ShoppingListActivity;
import com.veldavo.povarenok.server.ServerUtils;
import com.veldavo.povarenok.util.Constants;
import com.veldavo.povarenok.util.NoteDB;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.SaveUtils;
import com.veldavo.povarenok.widgets.ASavedRecipeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecipeTest extends AppTestBase {

    /**
     * Base of the API that the tests call through ServerUtils.get to check server-side state after
     * a screen action.
     */
    private static final String API = "http://api.recipes-site.example/api/";

    /**
     * Main screen from the last openFirstRecipe;
     * savedListShowsSavedRecipesOpensThemAndDropsDeletedOnes sets it by starting main directly.
     */
    private ActivityMain main;
    /**
     * Request recorded when the grid tap started the recipe. Tests relaunch the same recipe from
     * its intent, and return results to main with it.
     */
    private ShadowActivity.IntentForResult opened;

    /**
     * Opens the first recipe of the main screen's grid, as a tap does.
     */
    private RecipeActivity openFirstRecipe() {
        main = startMain();
        GridView grid = grid(main);
        grid.performItemClick(null, 0, 0);
        // The grid tap starts the recipe for a result with RECIPE_REQUEST_CODE. The shadow only
        // records that start, so the test launches RecipeActivity itself with the recorded intent.
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Constants.RECIPE_REQUEST_CODE, opened.requestCode);
        return launch(RecipeActivity.class, opened.intent);
    }

    /**
     * Reads RecipeActivity's private isInKK boolean through reflection; if that field is renamed,
     * this helper throws NoSuchFieldException.
     */
    private static boolean isInCookbook(RecipeActivity recipe) throws Exception {
        Field field = RecipeActivity.class.getDeclaredField("isInKK");
        field.setAccessible(true);
        return field.getBoolean(recipe);
    }

    /**
     * Returns the id of the ItemRecipes held in RecipeActivity's private recipe field; a null
     * field fails with NullPointerException.
     */
    private static int recipeId(RecipeActivity recipe) throws Exception {
        Field field = RecipeActivity.class.getDeclaredField("recipe");
        field.setAccessible(true);
        return ((ItemRecipes) field.get(recipe)).id;
    }

    @Test
    public void recipePageLoadsAndALinkToAnotherRecipeFollowsIt() throws Exception {
        RecipeActivity recipe = openFirstRecipe();
        WebView web = (WebView) recipe.findViewById(R.id.webView);
        // The first grid item is recipe 1044, and its page is loaded with v and os query
        // parameters appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.recipes.example/app/recipe/1044/?&v=2.0&os=android"));
        // The keep-screen-on window flag is set on the recipe screen by default; SettingsTimerTest
        // clears it through the settings.
        assertTrue((recipe.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A link to another recipe is handed to the WebViewClient as a tap would hand it. The
        // screen switches to recipe 1003 for a path ending in a slash, and below to 1004 for a
        // path with no slash and a query string.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.recipes-site.example/app/recipe/1003/");
        waitFor(() -> recipeId(recipe) == 1003);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.recipes-site.example/app/recipe/1004?from=news");
        waitFor(() -> recipeId(recipe) == 1004);
    }

    @Test
    public void tokenLinkWithoutBackUrlStoresTheTokenAndAddingAFavoriteMarksTheCookbook() {
        RecipeActivity recipe = openFirstRecipe();
        WebView web = (WebView) recipe.findViewById(R.id.webView);
        // A token link carries the token as its last path segment, here abc123, which ends up
        // stored under TOKEN.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://login.auth-service.example/app/token/abc123");
        assertEquals("abc123", Preferences.getString("TOKEN"));
        // Loading the add2fav resource for the recipe sets isCookBookUpdated.
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://www.recipes-site.example/ajax/app/add2fav/?id=1044");
        assertTrue(Preferences.getBoolean("isCookBookUpdated", false));
    }

    @Test
    public void cookbookItemAddsToANewRubricAndRemovesAfterConfirming() throws Exception {
        // The returned token is used below to ask the API directly about KK state and rubrics.
        String token = storeTokenWithRubric("Супы");
        RecipeActivity recipe = openFirstRecipe();
        // The test waits for the check-kk-recipe request and then idles before tapping, so the
        // menu item acts on the state the server reported.
        waitFor(() -> requested(0, "check-kk-recipe"));
        idle();
        shadowOf(recipe).clickMenuItem(R.id.menu_kk);
        Dialog add = ShadowDialog.getLatestDialog();
        // In the add dialog, btnCreate opens a second dialog for a new rubric. Saving it with a
        // name adds the recipe under that rubric.
        add.findViewById(R.id.btnCreate).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.etField)).setText("Выпечка");
        create.findViewById(R.id.btnSave).performClick();
        waitFor(() -> isInCookbook(recipe));
        // Asked directly, the API answers 1 from check-kk-recipe for recipe 1044, and its rubric
        // list contains the new name.
        assertTrue(ServerUtils.get(API + "check-kk-recipe?token=" + token + "&recipe_id=1044").contains("1"));
        assertTrue(ServerUtils.get(API + "get-kk-rubrics?token=" + token).contains("Выпечка"));

        // A second tap while the recipe is in KK asks for confirmation with delete_message_kk. The
        // positive button removes the recipe, after which the API answers 0.
        shadowOf(recipe).clickMenuItem(R.id.menu_kk);
        idle();
        assertEquals(str(R.string.delete_message_kk), shadowOf(latestAlert()).getMessage().toString());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !isInCookbook(recipe));
        assertTrue(ServerUtils.get(API + "check-kk-recipe?token=" + token + "&recipe_id=1044").contains("0"));
    }

    @Test
    public void cookbookItemWithoutTokenLeadsToSignIn() {
        RecipeActivity recipe = openFirstRecipe();
        shadowOf(recipe).clickMenuItem(R.id.menu_kk);
        // Without a stored token, the menu item starts LoginActivity for a result, with the why
        // extra set to kk.
        ShadowActivity.IntentForResult login = shadowOf(recipe).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("kk", login.intent.getStringExtra("why"));
    }

    @Test
    public void saveKeepsThePageForOfflineReadingAndDeleteDropsIt() throws Exception {
        RecipeActivity recipe = openFirstRecipe();
        shadowOf(recipe).clickMenuItem(R.id.menu_save);
        // Saving stores both a LocalRecipeDB entry and a page file for recipe 1044.
        waitFor(() -> LocalRecipeDB.isSaved(1044));
        assertTrue(SaveUtils.getPageFile(1044).exists());

        // With the network off, a fresh screen launched from the same intent shows the stored page
        // through loadDataWithBaseURL; that data contains the recipe-ings markup.
        setNetwork(false);
        RecipeActivity offline = launch(RecipeActivity.class, opened.intent);
        WebView web = (WebView) offline.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("recipe-ings"));

        // Tapping save on an already saved recipe asks before deleting. Confirming drops both the
        // database entry and the page file.
        shadowOf(offline).clickMenuItem(R.id.menu_save);
        idle();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(LocalRecipeDB.isSaved(1044));
        assertFalse(SaveUtils.getPageFile(1044).exists());
    }

    @Test
    public void saveBeyondTheLimitOrOfflineShowsItsDialog() {
        RecipeActivity recipe = openFirstRecipe();
        setNetwork(false);
        // Offline, the save item shows network_alert instead of saving.
        shadowOf(recipe).clickMenuItem(R.id.menu_save);
        assertEquals(str(R.string.network_alert), shadowOf(latestAlert()).getMessage().toString());
        setNetwork(true);
        // Saving ids 1 through MAX_SAVED_ITEMS fills the limit. The next save then shows
        // saved_saved_error_count, and 1044 stays unsaved.
        for (int id = 1; id <= Constants.MAX_SAVED_ITEMS; id++) {
            ItemRecipes item = new ItemRecipes();
            item.id = id;
            LocalRecipeDB.save(item);
        }
        shadowOf(recipe).clickMenuItem(R.id.menu_save);
        assertEquals(str(R.string.saved_saved_error_count), shadowOf(latestAlert()).getMessage().toString());
        assertFalse(LocalRecipeDB.isSaved(1044));
    }

    @Test
    public void shoppingItemAddsTheIngredientsAndRemovesThemAgain() {
        RecipeActivity recipe = openFirstRecipe();
        shadowOf(recipe).clickMenuItem(R.id.menu_shopping);
        // Adding to the shopping list stores a note for recipe 1044 with three ingredient lines.
        waitFor(() -> NoteDB.isHave(1044));
        assertEquals(3, NoteDB.getNotes().get(0).getList().size());
        recipe.findViewById(R.id.btn_shopping_list).performClick();
        ListView list = (ListView) follow(recipe, ShoppingListActivity.class).findViewById(R.id.lvList);
        // The shopping list's first row is that note, and it carries recipe data.
        assertTrue(((Note) list.getAdapter().getItem(0)).isRecipeDataHave());
        // A second tap on the same item removes the recipe's note again.
        shadowOf(recipe).clickMenuItem(R.id.menu_shopping);
        assertFalse(NoteDB.isHave(1044));
    }

    @Test
    public void shoppingItemWithoutIngredientsToReadAddsNothingAndCanBeTappedAgain() throws Exception {
        ItemRecipes unknown = new ItemRecipes();
        unknown.id = 999;
        unknown.title = "Нет на сайте";
        // Recipe 999 is passed in the intent's RECIPE extra, so no grid tap is needed.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RecipeActivity.class).putExtra("RECIPE", unknown);
        RecipeActivity recipe = launch(RecipeActivity.class, open);
        shadowOf(recipe).clickMenuItem(R.id.menu_shopping);
        // The first tap ends with the msg_ingredients_loading_faild toast. Taking the request
        // count here lets the next step show that a second tap requests get-ingredients-list for
        // 999 again, so a failed load does not block later taps.
        waitFor(() -> str(R.string.msg_ingredients_loading_faild).equals(ShadowToast.getTextOfLatestToast()));
        int before = server.requests.size();
        shadowOf(recipe).clickMenuItem(R.id.menu_shopping);
        waitFor(() -> requested(before, "get-ingredients-list", "recipeid=999"));
        assertFalse(NoteDB.isHave(999));

        LocalRecipeDB.save(unknown);
        // The parent directories are made first, because Files.write does not create missing
        // directories.
        SaveUtils.getPageFile(999).getParentFile().mkdirs();
        java.nio.file.Files.write(SaveUtils.getPageFile(999).toPath(), "<html><body><h1>Нет на сайте</h1></body></html>".getBytes("UTF-8"));
        // With the network off and only a saved page holding a heading, the tap leaves the first
        // note's ingredient list empty.
        setNetwork(false);
        shadowOf(launch(RecipeActivity.class, open)).clickMenuItem(R.id.menu_shopping);
        assertEquals(0, NoteDB.getNotes().get(0).getList().size());
    }

    @Test
    public void rightMenuPicksAreReplayedByTheMainScreen() {
        RecipeActivity recipe = openFirstRecipe();
        // The shopping list button starts ShoppingListActivity directly from the recipe screen.
        recipe.findViewById(R.id.btn_shopping_list).performClick();
        assertEquals(ShoppingListActivity.class.getName(), shadowOf(recipe).getNextStartedActivity().getComponent().getClassName());

        ExpandableListView list = (ExpandableListView) recipe.findViewById(R.id.main_right_drawer_list);
        ((AdapterRightMenu) list.getExpandableListAdapter()).getChildView(3, 1, false, null, list).performClick();
        assertTrue(recipe.isFinishing());
        shadowOf(main).receiveResult(opened.intent, shadowOf(recipe).getResultCode(), new Intent());
        waitFor(() -> requested(0, "destination=2") && grid(main).getCount() == 15);

        RecipeActivity second = launch(RecipeActivity.class, opened.intent);
        // The favorites button also finishes the recipe with a result, after which main shows the
        // saved list.
        second.findViewById(R.id.btn_favorites_btn).performClick();
        shadowOf(main).receiveResult(opened.intent, shadowOf(second).getResultCode(), new Intent());
        waitFor(() -> shown(main, R.id.lvSavedList));
    }

    @Test
    public void savedListShowsSavedRecipesOpensThemAndDropsDeletedOnes() {
        main = startMain();
        // Two recipes are saved, 1003 first and then 1004.
        for (int id : new int[]{1003, 1004}) {
            ItemRecipes item = new ItemRecipes();
            item.id = id;
            item.title = "Сохранённый " + id;
            LocalRecipeDB.save(item);
        }
        main.findViewById(R.id.btn_favorites_btn).performClick();
        ASavedRecipeView saved = (ASavedRecipeView) main.findViewById(R.id.lvSavedList);
        assertEquals(2, saved.getAdapter().getCount());
        // The list puts 1004, the one saved last, at position 0.
        assertEquals(1004, ((ItemRecipes) saved.getAdapter().getItem(0)).id);
        // Tapping that row starts a screen whose RECIPE extra is the same ItemRecipes.
        saved.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(1004, ((ItemRecipes) open.getSerializableExtra("RECIPE")).id);
        // Deleting straight from LocalRecipeDB shrinks the adapter without any further action on
        // the list.
        LocalRecipeDB.delete(1004);
        assertEquals(1, saved.getAdapter().getCount());
    }
}
