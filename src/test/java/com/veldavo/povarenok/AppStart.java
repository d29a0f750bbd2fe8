package com.veldavo.povarenok;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldavo.povarenok.screens.ActivityMain;
import com.veldavo.povarenok.screens.EmailActivity;
import com.veldavo.povarenok.screens.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: Robolectric is the host. It launches the launcher activity as Android
 * would, types the e-mail given as -Dstart.email into the e-mail screen, presses its button, runs
 * until the main screen shows its recipes, prints the texts on screen and saves
 * target/main-screen.png. Run by JUnitCore, not by the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, null);
        EmailActivity email = follow(splash, EmailActivity.class);
        ((EditText) email.findViewById(R.id.login_email)).setText(System.getProperty("start.email", "cook@mail.example"));
        email.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(email).peekNextStartedActivity() != null);
        SplashActivity loading = follow(email, SplashActivity.class);
        waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
        ActivityMain main = follow(loading, ActivityMain.class);
        waitFor(() -> grid(main).getCount() > 0);
        View decor = main.getWindow().getDecorView();
        print(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
