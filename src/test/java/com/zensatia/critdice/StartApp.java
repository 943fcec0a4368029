/*
 * Builds the activity, runs its pending main-thread work, then draws the whole window at its
 * laid-out size into a bitmap and writes that bitmap under target.
 */
package com.zensatia.critdice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as its host (the README's start command; not part of the test
 * run): prints the toolbar title and the number of tabs and saves the first screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Drains the main looper before reading the title and drawing, so work posted during
        // startup has run.
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Tabs: " + pager.getAdapter().getCount());

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode is what makes draw produce real pixels. The size comes from the
        // decor view's own layout, so layout must have happened first.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If there is no target folder,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/first-screen.png");
    }
}
