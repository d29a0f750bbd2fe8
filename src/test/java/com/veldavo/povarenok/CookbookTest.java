/*
 * Checks the signed-in cookbook: signing in from the profile row, rubrics created on the server
 * appearing in the right drawer, listing or refreshing a rubric's recipes, and logging out.
 * Rubrics and recipes are added by calling the server's API directly with the token that sign-in
 * stored. The main screen then picks them up through a pause and resume.
 */
package com.veldavo.povarenok;

import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.TextView;

import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.data.RightMenu;
import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.server.ServerUtils;
import com.veldavo.povarenok.util.Preferences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CookbookTest extends AppTestBase {

    /**
     * Base URL for direct cookbook API calls that bypass the app.
     */
    private static final String API = "http://api.recipes-site.example/api/";

    /**
     * Server ids of the rubrics made by mainWithRubrics, in the order they were passed, so index 0
     * is the first rubric.
     */
    private final List<String> rubricIds = new ArrayList<>();

    private static String profile(ActivityMain main) {
        // The profile row shows the stored e-mail before sign-in and the user's title after it.
        return ((TextView) main.findViewById(R.id.left_m_profile)).getText().toString();
    }

    /**
     * Signs in from the profile row; the rubrics given are made on the server, and the screen
     * coming back to the front loads them.
     */
    private ActivityMain mainWithRubrics(String... rubrics) throws Exception {
        // Waits for the drawer's catalogue first, so the later rubric wait doesn't race the first
        // load.
        ActivityMain main = mainWithDrawer();
        main.findViewById(R.id.left_m_profile).performClick();
        signIn(main);
        // Waits for both the new title and RightMenu to finish loading, so the rubrics are added
        // only after the load that sign-in started.
        waitFor(() -> profile(main).equals("cook") && !RightMenu.getInstance().isLoading());
        String token = Preferences.getString("TOKEN");
        for (String rubric : rubrics) {
            rubricIds.add(addRubric(token, rubric));
        }
        // Bringing the screen back to the front is what loads the rubrics that were just added on
        // the server.
        controllerOf(main).pause().resume();
        // Waits for the last rubric's name in the drawer; an empty rubrics array throws an
        // ArrayIndexOutOfBoundsException here.
        waitFor(() -> findText(main.findViewById(R.id.main_right_drawer), rubrics[rubrics.length - 1]) != null);
        return main;
    }

    @Test
    public void profileRowSignsInAndShowsTheUsersTitle() throws Exception {
        ActivityMain main = startMain();
        assertEquals("cook@mail.example", profile(main));
        main.findViewById(R.id.left_m_profile).performClick();
        signIn(main);
        assertFalse(Preferences.getString("TOKEN").isEmpty());
        waitFor(() -> profile(main).equals("cook"));
        assertEquals("cook", Preferences.getString("title"));
    }

    @Test
    public void rubricsShowInTheDrawerAndListTheirRecipesOrTheEmptyText() throws Exception {
        ActivityMain main = mainWithRubrics("Супы", "Пусто");
        String token = Preferences.getString("TOKEN");
        // Puts recipe 1008 into the first rubric ("Супы") directly on the server.
        ServerUtils.get(API + "add-kk-recipe?token=" + token + "&rubric_id=" + rubricIds.get(0) + "&recipe_id=1008");
        GridView grid = grid(main);
        ((android.view.View) findText(main.findViewById(R.id.main_right_drawer), "Супы").getParent()).performClick();
        // Exactly one row is expected, the recipe that was just added.
        waitFor(() -> grid.getCount() == 1);
        assertEquals(1008, ((ItemRecipes) grid.getItemAtPosition(0)).id);

        ((android.view.View) findText(main.findViewById(R.id.main_right_drawer), "Пусто").getParent()).performClick();
        // A rubric with no recipes shows the not-found text in place of rows.
        waitFor(() -> shown(main, R.id.tv_not_found));
        assertEquals(str(R.string.empty_rubric), ((TextView) main.findViewById(R.id.tv_not_found)).getText().toString());

        // Back leaves the rubric for the fresh list, which is 20 recipes plus one extra row, 21 in
        // all.
        main.onBackPressed();
        waitFor(() -> grid.getCount() == 21);
    }

    @Test
    public void refreshThatTheServerRefusesCanBeTriedAgain() throws Exception {
        ActivityMain main = mainWithRubrics("Супы");
        ((android.view.View) findText(main.findViewById(R.id.main_right_drawer), "Супы").getParent()).performClick();
        // Waits for the rubric's first load to finish before the token is swapped.
        waitFor(() -> requested(0, "get-kk-recipes") && !shown(main, R.id.main_progress_bar));
        // Replaces the stored token, so the next rubric requests carry token=expired.
        Preferences.putString("TOKEN", "expired");
        // Two rounds: each must send a new request with the expired token and hide the progress
        // bar again, which shows that a refused refresh leaves the button usable.
        for (int i = 0; i < 2; i++) {
            // Taken before the click, so only requests caused by this click count.
            int before = server.requests.size();
            main.findViewById(R.id.refresh_button).performClick();
            waitFor(() -> requested(before, "get-kk-recipes", "token=expired") && !shown(main, R.id.main_progress_bar));
        }
    }

    @Test
    public void logoutForgetsTheTokenAndTheRubrics() throws Exception {
        ActivityMain main = mainWithRubrics("Супы");
        // When signed in, the profile row asks for confirmation instead of opening sign-in.
        main.findViewById(R.id.left_m_profile).performClick();
        idle();
        // idle() has run the click, so the confirmation dialog is showing and can be accepted.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Preferences.getString("TOKEN").isEmpty());
        assertTrue(Preferences.getString("title").isEmpty());
        // After logout, exactly one entry is left in the rubric list.
        assertEquals(1, RightMenu.getInstance().getRubricks().size());
    }
}
