/*
 * Drives the main recipe grid against the server's data: paging on scroll, refresh, search,
 * category and dish picks from the right drawer, failure dialogs and retries, update prompts that
 * depend on the app's version name, and the rate prompt that depends on the launch count. Most
 * tests take the request log's size just before an action and pass it to requested, so only
 * requests caused by that action count. assertNoRepeatedRows checks that paging and reloads never
 * show the same recipe id twice.
 */
package com.veldavo.povarenok;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veldavo.povarenok.adapters.AdapterRightMenu;
import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.util.Preferences;
import com.veldavo.povarenok.util.RateDialogFragment;
import com.veldavo.povarenok.widgets.ARecipeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    private static ItemRecipes row(GridView grid, int position) {
        // In the fresh list, the extra row after the recipes has id -1 rather than a recipe id.
        return (ItemRecipes) grid.getItemAtPosition(position);
    }

    private static void scrollToEnd(GridView grid) {
        // Selecting the last row brings it into view, and idle() lets the adapter react and ask
        // for the next page.
        grid.setSelection(grid.getCount() - 1);
        idle();
    }

    private static AdapterRightMenu drawer(ActivityMain main) {
        // The drawer's content comes from its ExpandableListView's adapter, which is cast to the
        // app's AdapterRightMenu.
        return (AdapterRightMenu) ((ExpandableListView) main.findViewById(R.id.main_right_drawer_list)).getExpandableListAdapter();
    }

    private static void pick(ActivityMain main, int group, int child) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.main_right_drawer_list);
        // The child view is built from the adapter and clicked directly, without needing the group
        // to be expanded on screen.
        drawer(main).getChildView(group, child, false, null, list).performClick();
        idle();
    }

    /**
     * Scrolls to the placeholder until the server's total is shown.
     */
    private static void pageToTheEnd(GridView grid) {
        // Scrolls again on every round, because each page that arrives adds rows and moves the end
        // of the list; 45 is the count at which this server's fresh list stops.
        waitFor(() -> {
            scrollToEnd(grid);
            return grid.getCount() == 45;
        });
    }

    private static void assertNoRepeatedRows(GridView grid) {
        // HashSet.add returns false for an id it already holds, so any repeated row fails the
        // assertion.
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            assertTrue(ids.add(row(grid, i).id));
        }
    }

    @Test
    public void freshRecipesPageOnScrollWhileTheServerHasMore() {
        GridView grid = grid(startMain());
        // The first cell is drawn by the app's ARecipeView.
        assertTrue(grid.getAdapter().getView(0, null, grid) instanceof ARecipeView);
        // The first page is 20 recipes plus one extra row.
        assertEquals(21, grid.getCount());
        assertEquals(-1, row(grid, 20).id);
        pageToTheEnd(grid);
        // Pages are requested with skip=20 and then skip=40, which is 20 recipes per page.
        assertTrue(requested(0, "/recipes?", "skip=20"));
        assertTrue(requested(0, "/recipes?", "skip=40"));
        // The last of the 45 rows holds recipe 1000.
        assertEquals(1000, row(grid, 44).id);
        assertNoRepeatedRows(grid);
    }

    @Test
    public void refreshButtonReplacesTheRowsWithTheFirstPage() {
        ActivityMain main = startMain();
        GridView grid = grid(main);
        pageToTheEnd(grid);
        // The grid is scrolled back to the top so the refresh does not start from the paging
        // position.
        grid.setSelection(0);
        idle();
        int before = server.requests.size();
        main.findViewById(R.id.refresh_button).performClick();
        // Done once the skip=0 request has been sent, the list is showing and the progress bar is
        // hidden.
        waitFor(() -> requested(before, "/recipes?", "skip=0") && shown(main, R.id.main_list) && !shown(main, R.id.main_progress_bar));
        // The first page's first recipe is back at position 0.
        assertEquals("Пирог — бабушкин рецепт", row(grid, 0).title);
        assertNoRepeatedRows(grid);
    }

    @Test
    public void searchListsMatchesOrNothingFoundAndClosingRestoresTheFreshList() {
        ActivityMain main = startMain();
        GridView grid = grid(main);
        main.findViewById(R.id.searchview_button).performClick();
        SearchView search = (SearchView) main.findViewById(R.id.action_bar_searchview);
        assertTrue(shown(main, R.id.action_bar_searchview));
        // Passing true also submits the query.
        search.setQuery("блины", true);
        // The server has five recipes starting with Блины.
        waitFor(() -> grid.getCount() == 5);
        for (int i = 0; i < grid.getCount(); i++) {
            assertTrue(row(grid, i).title.startsWith("Блины"));
        }
        search.setQuery("арбуз", true);
        waitFor(() -> shown(main, R.id.tv_not_found));
        // The not-found text includes the query, here арбуз.
        assertEquals(str(R.string.nothing_found, "арбуз"), ((TextView) main.findViewById(R.id.tv_not_found)).getText().toString());
        main.findViewById(R.id.back_button).performClick();
        // Closing the search brings back the fresh list of 21 rows.
        waitFor(() -> grid.getCount() == 21);
        assertEquals("Пирог — бабушкин рецепт", row(grid, 0).title);

        main.findViewById(R.id.searchview_button).performClick();
        search.setQuery("блины", true);
        waitFor(() -> grid.getCount() == 5);
        // The logo also leaves the search and reloads the fresh list.
        main.findViewById(R.id.logo).performClick();
        waitFor(() -> grid.getCount() >= 21 && !shown(main, R.id.main_progress_bar));
        // Runs any remaining posted work before checking for repeated rows.
        idle();
        assertNoRepeatedRows(grid);
    }

    @Test
    public void categoryListsItsRecipesByRatingAndTheSortSpinnerReordersByDate() {
        ActivityMain main = mainWithDrawer();
        GridView grid = grid(main);
        // Group 1 of the drawer is Категории, and its child 0 is Выпечка.
        assertEquals("Категории", drawer(main).getGroup(1).title);
        pick(main, 1, 0);
        // The category lists 15 recipes and shows the sort spinner.
        waitFor(() -> grid.getCount() == 15 && shown(main, R.id.sort_spinner));
        assertTrue(requested(0, "/recipes?", "category=1"));
        // By default the list is ordered by score, highest first.
        assertTrue(row(grid, 0).score >= row(grid, 1).score);
        Spinner titles = (Spinner) main.findViewById(R.id.navigation_spinner);
        // The navigation spinner lists the picked title first and its group second.
        assertEquals("Выпечка", titles.getItemAtPosition(0));
        assertEquals("Категории", titles.getItemAtPosition(1));

        int before = server.requests.size();
        ((Spinner) main.findViewById(R.id.sort_spinner)).setSelection(0);
        waitFor(() -> requested(before, "category=1", "order=date") && grid.getCount() == 15);
        // Newer recipes come first.
        assertTrue(row(grid, 0).date.after(row(grid, 1).date));
    }

    @Test
    public void dishSearchesByItsTitleAndTheRootCrumbOpensTheDrawer() {
        ActivityMain main = mainWithDrawer();
        GridView grid = grid(main);
        assertEquals("Первые блюда", drawer(main).getChild(2, 0).title);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.main_right_drawer_list);
        // Clicking the Первые блюда row opens it, so Борщ becomes child 1 of group 2.
        drawer(main).getChildView(2, 0, false, null, list).performClick();
        assertEquals("Борщ", drawer(main).getChild(2, 1).title);
        pick(main, 2, 1);
        // Picking a dish searches by its title through /search rather than listing a category.
        waitFor(() -> grid.getCount() > 0 && requested(0, "/search?"));
        for (int i = 0; i < grid.getCount(); i++) {
            assertTrue(row(grid, i).title.startsWith("Борщ"));
        }
        Spinner titles = (Spinner) main.findViewById(R.id.navigation_spinner);
        // Three crumbs are shown; the last one, at index 2, is the root.
        assertEquals(3, titles.getCount());
        titles.setSelection(2);
        idle();
        // Selecting the root crumb opens the right drawer, which checks its toggle.
        assertTrue(((ToggleButton) main.findViewById(R.id.right_toggle_button)).isChecked());
    }

    @Test
    public void failedRequestShowsServerDialogWhoseButtonRetries() {
        ActivityMain main = mainWithDrawer();
        GridView grid = grid(main);
        pageToTheEnd(grid);
        grid.setSelection(0);
        idle();
        // Only the server goes down; the network still reports connected, so the server dialog
        // appears rather than the network one.
        setServerReachable(false);
        main.findViewById(R.id.refresh_button).performClick();
        waitFor(() -> latestAlert() != null);
        assertEquals(str(R.string.server_alert), shadowOf(latestAlert()).getMessage().toString());
        // The failed refresh leaves all 45 rows in place.
        assertEquals(45, grid.getCount());
        setServerReachable(true);
        int before = server.requests.size();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry asks for the first page again with skip=0.
        waitFor(() -> requested(before, "/recipes?", "skip=0") && !shown(main, R.id.main_progress_bar));
        assertNoRepeatedRows(grid);
    }

    @Test
    public void emptyGridShowsErrorAndReloadsWhenTheNetworkComesBack() {
        ActivityMain main = mainWithDrawer();
        GridView grid = grid(main);
        setServerReachable(false);
        main.findViewById(R.id.searchview_button).performClick();
        ((SearchView) main.findViewById(R.id.action_bar_searchview)).setQuery("пирог", true);
        // The failed search shows both a dialog and the error text in place of rows.
        waitFor(() -> latestAlert() != null);
        assertEquals(str(R.string.nothing_found_error), ((TextView) main.findViewById(R.id.tv_not_found)).getText().toString());
        setServerReachable(true);
        // A connectivity broadcast makes the empty grid reload, now that the server answers.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> grid.getCount() > 0);
        // The dialog is dismissed once the reload succeeds.
        assertNull(latestAlert());
        assertTrue(row(grid, 0).title.startsWith("Пирог"));
    }

    private ActivityMain startWithVersion(String version) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Changing the version name before startMain makes the main screen's update check compare
        // against this value.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = version;
        ActivityMain main = startMain();
        waitFor(() -> latestAlert() != null);
        return main;
    }

    @Test
    public void requiredUpdateDeclinedClosesTheApp() throws Exception {
        // Version 1.0 gets the required-update message, and declining it finishes the main screen.
        ActivityMain main = startWithVersion("1.0");
        assertEquals(str(R.string.update_need_message), shadowOf(latestAlert()).getMessage().toString());
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateAcceptedOpensTheStorePage() throws Exception {
        // Version 1.8 gets the optional-update message; accepting it opens the store page and the
        // app keeps running.
        ActivityMain main = startWithVersion("1.8");
        assertEquals(str(R.string.update_message), shadowOf(latestAlert()).getMessage().toString());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.veldavo.povarenok", store.getDataString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void ratePromptAsksOnTheFifthStartOnlyAndOpensTheStore() {
        // The count is stored as a string. With 3 stored, the main screen that startMain opens is
        // the fourth start, and the next launch is the fifth.
        Preferences.putString("launchCount", "3");
        ActivityMain fourth = startMain();
        assertNull(fourth.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG));
        ActivityMain fifth = launch(ActivityMain.class, null);
        idle();
        // Only the fifth start shows the rate dialog, which is found by its fragment tag.
        assertTrue(fifth.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG) != null);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the rate prompt opens the app's store page.
        assertTrue(shadowOf(fifth).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store"));
        ActivityMain sixth = launch(ActivityMain.class, null);
        idle();
        // The sixth start does not ask again.
        assertNull(sixth.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG));
    }
}
