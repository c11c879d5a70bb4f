/*
 * Starts the app through Host.start in Italian on a 360 by 640 dp screen, then walks the main
 * menu's content view to print every button label. It then draws the menu window's decor view into
 * an ARGB bitmap and writes it as a PNG.
 */
package com.alvozo.android.fieramilano;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): starts the stand-in servers and the app under Robolectric, plays the
 * host's part until the main menu shows, prints its labels and saves a screenshot in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "it-rIT-w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        menuPrincipale menu = Host.start();
        ViewGroup buttons = (ViewGroup) menu.findViewById(android.R.id.content);
        System.out.println("Menu principale:");
        print(buttons);
        View root = menu.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Host.start opens the menu with setup(),
        // which lays the window out, so createBitmap gets the qualifier's screen size and not
        // zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, so target/ must already exist
        // there, or the stream cannot be opened and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Schermata: target/menu.png");
    }

    /**
     * Recurses depth first, so labels print in layout order. A Button is printed and not searched
     * further, any other ViewGroup is descended into, and plain views are skipped.
     */
    private static void print(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof Button) System.out.println("  [" + ((Button) v).getText() + "]");
            else if (v instanceof ViewGroup) print((ViewGroup) v);
        }
    }
}
