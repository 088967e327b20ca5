/*
 * Starts the app as the launcher would, inside Robolectric, and reports what its first screen
 * shows. The package manager supplies the launch intent, and its component names the activity
 * class. That class is built with the same intent and taken through setup, so it is created,
 * started and resumed. Afterwards the decor view is walked for visible text and drawn into a
 * bitmap that is written out as a PNG. Native graphics mode is what makes that drawing produce
 * real pixels.
 */
package com.brinovio.gkdcggg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the phone and starts the manifest's LAUNCHER activity, as Android
 * does; this prints what that screen shows and writes target/start.png.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brinovio.gkdcggg");
        // asSubclass throws ClassCastException if the launcher names a class that is not an
        // Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        View root = screen.getWindow().getDecorView();
        System.out.println("Started " + screen.getClass().getSimpleName() + ", which shows:");
        print(root);
        // The bitmap takes the decor view's measured size. A width or height of zero would make
        // createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target folder must already exist, or FileOutputStream throws. PNG is lossless, so
        // the quality of 100 has no effect.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Walks the views depth first and prints the text of each visible TextView that has any, which
     * includes button labels. A view that is not VISIBLE is skipped together with its whole
     * subtree, so text under a hidden parent never prints.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
