/*
 * Starts the server replacement, builds the launcher activity under Robolectric, then alternates
 * real sleeps with main looper time so replies and image loads are handled. It then prints the
 * text of every visible TextView on screen and saves a PNG of the whole decor view.
 */
package com.talnemex.travel.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnemex.travel.client.activity.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import stubserver.TravelServer;

/**
 * The start command (README). It starts the server replacement, builds the
 * launcher activity under Robolectric, lets it load, prints what the screen shows and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("server replacement: " + TravelServer.start());
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // 55 rounds give 5.5 s of looper time, past the banner's 3 s turn, while each 50 ms sleep
        // gives server and loader threads real time to post their replies.
        for (int i = 0; i < 55; i++) { // network replies and Picasso arrive on the main looper; the banner turns at 3 s
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size, set by the w400dp-h860dp qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // An invisible or gone view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getGlobalVisibleRect is false for views scrolled or clipped off screen, so only text a
        // user could see is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
