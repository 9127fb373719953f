package com.fenravo.fenravo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Does the host's part for the tests: starts activities as the system would and waits for the app's work. */
public final class AppHost {
    private AppHost() {
    }

    private static Context booted;

    /**
     * What the system does before the app's first screen: WorkManager's start-up provider (a manifest merger
     * would declare it) initialises WorkManager, here with an in-memory database and work run at once.
     */
    public static void boot() {
        Context app = ApplicationProvider.getApplicationContext();
        if (app == booted) return;
        booted = app;
        freshProcess();
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /**
     * Each test runs as a new install in a new process: the app's process-wide caches of its
     * preferences (bound to the previous test's files) start empty again.
     */
    private static void freshProcess() {
        try {
            for (String[] f : new String[][]{{"com.fenravo.common.utils.SharedPrefUtil", "instance"},
                    {"com.fenravo.common.utils.CommonPreferences", "lang"}}) {
                java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity an intent names and resumes it. */
    public static Activity start(Intent intent) {
        boot();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that {@code from} asked the system to start, or returns null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Follows the activities each screen starts and finishes in favour of, until one stays. */
    public static Activity settle(Activity a) {
        while (a.isFinishing()) {
            Activity n = next(a);
            if (n == null) return a;
            a = n;
        }
        return a;
    }

    /** Runs the main looper until the condition holds, letting the app's network calls finish. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes what the activity shows to a PNG file. */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target", name + ".png");
        try (FileOutputStream o = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return out;
    }
}
