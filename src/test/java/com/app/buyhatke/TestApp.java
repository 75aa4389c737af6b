package com.app.buyhatke;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

/**
 * What the tests share: one backend stand-in, which the app's requests reach through the
 * shopwatch.backend setting, fresh preferences for each test, and waiting for answers.
 */
public final class TestApp {
    private static BackendStandIn backend;

    private TestApp() {
    }

    /** Starts the stand-in once, points the app at it and forgets the previous test's preferences. */
    public static synchronized BackendStandIn backend() {
        if (backend == null) {
            try {
                backend = BackendStandIn.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("shopwatch.backend", backend.getBaseUrl());
        ReflectionHelpers.setStaticField(HatkeSharedPrefManager.class, "sharedObj", null);
        return backend;
    }

    /** Runs the main looper, where Volley delivers answers, until done holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
