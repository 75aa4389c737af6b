/*
 * Drives the app from its launcher entry through every screen it opens by itself, under
 * Robolectric with native graphics so views really render. For each activity reached, it lets the
 * main looper settle and draws the window to a numbered PNG. It also prints the window's visible
 * text. It then moves the clock on 1.5 s and builds whatever activity was started meanwhile,
 * stopping once a screen starts nothing.
 */
package com.app.buyhatke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command's launcher, the host's part only: starts the backend stand-in, launches the
 * app's launcher activity, lets the splash timer run, and for each screen reached writes a PNG to
 * target/screens/ and prints its visible text. Run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Walks the view tree depth first and appends each non-empty TextView's text, indented two
     * spaces, in layout order. isShown also requires every ancestor to be visible, so text inside
     * hidden containers is left out.
     */
    private static void printText(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Draws the decor view, so the status and action bars appear as well as the content. It relies
     * on setup having laid the window out: a zero width or height makes createBitmap throw.
     */
    private static void show(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, screen 1 reached as SplashActivity is written to
        // target/screens/1-SplashActivity.png, relative to the working directory.
        File file = new File("target/screens", number + "-" + activity.getClass().getSimpleName() + ".png");
        // mkdirs only matters on the first screen; its false result when the folder already exists
        // is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder text = new StringBuilder();
        printText(root, text);
        System.out.println("Screen " + number + ": " + activity.getClass().getSimpleName() + " -> " + file + "\n" + text);
    }

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + TestApp.backend().getBaseUrl());
        // The same MAIN/LAUNCHER intent a home screen would send, aimed at the splash activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Screens are numbered from 1; a null activity means the previous screen started nothing
        // within its 1.5 s.
        for (int screen = 1; activity != null; screen++) {
            TestApp.idleUntil(() -> false);
            show(activity, screen);
            // 1.5 s of looper time lets the splash screen's timer fire and start the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The next screen is built from the class named in the started intent, and that intent
            // is passed on so its extras reach it. getNextStartedActivity takes one intent per
            // round from the queue.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
