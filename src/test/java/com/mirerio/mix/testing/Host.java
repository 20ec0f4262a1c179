package com.mirerio.mix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.mirerio.mix.dao.CommonDAO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the host does for the job tests: runs the main looper while the app works, starts the screens it asks for. */
public final class Host {

    private Host() {
    }

    /**
     * As a fresh start of the app's process: Robolectric makes a new Application (and closes the old one's
     * databases) for every test, while CommonDAO keeps its helper and open database, made with the first test's
     * Context, in static fields. Drops them, so that the app makes them again with this test's. Call it in @Before.
     */
    public static void freshProcess() {
        try {
            for (String name : new String[] { "dao", "db" }) {
                Field field = CommonDAO.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and so the app's AsyncTasks' results) until the condition holds; fails after 15 s. */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the activity asks to start another one, and returns that intent. */
    public static Intent nextStarted(Activity from) {
        Intent[] found = new Intent[1];
        until("an activity started from " + from.getClass().getSimpleName(), () -> {
            found[0] = shadowOf(from).getNextStartedActivity();
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Starts the activity an intent names, as the host does, and brings it to the resumed state. The AsyncTasks
     * the screen starts meanwhile begin once it is resumed: on a device their work (a call to the server first)
     * ends after the screen's own start-up, while here the server answers in-process at once and the main thread
     * is slowed by the host's loading of classes.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        List<Runnable> started = Collections.synchronizedList(new ArrayList<Runnable>());
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            synchronized (started) {
                started.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next screen that the activity starts, started by the host. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = nextStarted(from);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent.getComponent().getClassName());
        }
        return launch(intent);
    }
}
