/*
 * A single Robolectric test checks that starting the main screen fills its grid, with the expected
 * recipe title at position 0.
 */
package com.veldavo.povarenok;

import com.veldavo.povarenok.data.ItemRecipes;
import com.veldavo.povarenok.screens.ActivityMain;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {

    @Test
    public void launcherWithStoredEmailReachesFirstRecipes() {
        ActivityMain main = startMain();
        ItemRecipes first = (ItemRecipes) grid(main).getItemAtPosition(0);
        assertEquals("Пирог — бабушкин рецепт", first.title);
    }
}
