/*
 * Builds the Home activity through create, start, resume and visible, walks its decor view to
 * print each shown text and image description, then draws that same view into an ARGB bitmap and
 * saves it as a PNG. Native graphics mode makes the draw call produce real pixels.
 */
package com.sysator.ticketzen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): the API server stand-in, then the launcher activity Home under
 * Robolectric; prints what Home shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void start() throws Exception {
        System.out.println("API server stand-in at " + api.server.url());
        // visible() attaches the window, so the decor view is measured and laid out. Without it
        // the width and height could be 0, and createBitmap would throw.
        Home home = Robolectric.buildActivity(Home.class).setup().visible().get();
        View screen = home.getWindow().getDecorView();
        System.out.println("Home shows:");
        print(screen);

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target folder must already exist. The stream is closed even if compress fails, and
        // the quality of 100 is ignored for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/home.png");
    }

    private static void print(View view) {
        // isShown checks the view and all its ancestors, so a hidden branch and everything under
        // it are skipped.
        if (!view.isShown()) {
            return;
        }
        // TextView is tested first, so EditText and Button print as text, and a ViewGroup is only
        // walked when it is neither a text nor an image.
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            // The content description may be null, and then "null" is printed.
            System.out.println("  Image: " + view.getContentDescription());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
