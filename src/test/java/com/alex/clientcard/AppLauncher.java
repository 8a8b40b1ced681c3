/*
 * Launches ActivityMain through Robolectric, prints every visible text of its view tree, draws the
 * window into target/screen.png and names the activity it started next, if any.
 */
package com.alex.clientcard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android starts it: ActivityMain, the launcher
 * activity. Prints what the screen shows and saves it as target/screen.png. Not part of the test
 * run; README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // setup runs the activity through create, start and resume before it is drawn.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        View screen = activity.getWindow().getDecorView();
        // The class's native graphics mode lets draw fill the bitmap with real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved as target/screen.png");
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("== on top of it opens " + next.getComponent().getShortClassName());
    }

    private void print(View view) {
        // Hidden views and all their children are skipped; texts print depth first in view order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
