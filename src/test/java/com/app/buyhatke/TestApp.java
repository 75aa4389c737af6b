package com.app.buyhatke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.app.buyhatke.utils.AppController;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/**
 * What the tests share: one backend stand-in, which the app's requests reach through the
 * shopwatch.backend setting, fresh preferences for each test, waiting for answers, a network
 * that is down and a main screen recreated as after a rotation.
 */
public final class TestApp {
    /** About a frame: each step of the clock runs at most one frame. */
    private static final Duration STEP = Duration.ofMillis(20);
    /** A loopback port that refuses every connection: a network that is down. */
    public static final String NO_SERVER = "http://127.0.0.1:1";
    private static BackendStandIn backend;

    private TestApp() {
    }

    /**
     * Starts the stand-in once, points the app at it, forgets the previous test's preferences and
     * gives the device an id.
     * Frames are drawn only as the looper's clock moves on (see idleUntil).
     */
    public static synchronized BackendStandIn backend() {
        ShadowChoreographer.setPaused(true);
        if (backend == null) {
            try {
                backend = BackendStandIn.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("shopwatch.backend", backend.getBaseUrl());
        ReflectionHelpers.setStaticField(HatkeSharedPrefManager.class, "sharedObj", null);
        // A device has an id, which the app's requests and logs send; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        return backend;
    }

    /**
     * Sends the app's requests to base from now on: NO_SERVER for a network that is down,
     * backend().getBaseUrl() for one that is back.
     */
    public static void backendAt(String base) {
        AppController.getInstance().getRequestQueue().stop();
        ReflectionHelpers.setField(AppController.getInstance(), "mRequestQueue", null);
        System.setProperty("shopwatch.backend", base);
    }

    /** Recreates the main screen from its saved state, as after a rotation, and returns the new one. */
    public static MainActivity recreate(MainActivity screen) {
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        Bundle state = new Bundle();
        device.callActivityOnPause(screen);
        device.callActivityOnStop(screen);
        device.callActivityOnSaveInstanceState(screen, state);
        device.callActivityOnDestroy(screen);
        return Robolectric.buildActivity(MainActivity.class).setup(state).get();
    }

    /**
     * Runs the main looper, where Volley delivers answers, until done holds (10 s at most). The
     * looper's clock moves on in steps of about a frame: some screens animate placeholders without
     * end, so frames that ran "until idle" would never return.
     */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Enough frames for what the last change asks for (layout, pages, child fragments).
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
        }
    }
}
