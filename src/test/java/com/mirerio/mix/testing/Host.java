/*
 * Test helpers that act for the Android host around the app: they reset process-wide static state,
 * run the main looper until a condition holds, launch the activities the app asks for, and read
 * views and list rows. until is the base: nextStarted waits on it for an intent, follow checks
 * that intent's class, and launch builds the activity while holding back the AsyncTasks it starts
 * until it is resumed. The network switch keeps the last active NetworkInfo in a static field so
 * it can be given back later.
 */
package com.mirerio.mix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraTro.R;
import com.mirerio.mix.dao.CommonDAO;
import com.mirerio.mix.util.ConfigUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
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
     * Context, in static fields. Drops them, so that the app makes them again with this test's. Gives the app the
     * device's shared storage as an app that targets below 29 has it: legacy, one folder for the process (the app
     * read its path once), with the standard public folders. Call it in @Before.
     */
    public static void freshProcess() {
        try {
            // Both static fields are cleared by reflection; a renamed or removed field ends in
            // AssertionError rather than a database left over from an earlier test.
            for (String name : new String[] { "dao", "db" }) {
                Field field = CommonDAO.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Every test gets the same folder, ConfigUtil.ROOT_SRC, so files written by one test
        // remain for the next.
        ShadowEnvironment.setExternalStorageDirectory(new File(ConfigUtil.ROOT_SRC).toPath());
        ShadowEnvironment.setIsExternalStorageLegacy(true);
        // mkdirs on a folder that exists just returns false, so repeating this each test changes
        // nothing.
        for (String dir : Environment.STANDARD_DIRECTORIES) {
            new File(ConfigUtil.ROOT_SRC, dir).mkdirs();
        }
        // the device's shared storage ignores case: the app's "download" is the Download folder
        Path download = Paths.get(ConfigUtil.ROOT_SRC, "download");
        try {
            // NOFOLLOW_LINKS makes an existing link count even if its target is missing, so a
            // second call does not try to create the link again and fail.
            if (!Files.exists(download, LinkOption.NOFOLLOW_LINKS)) {
                // The target is relative, so it resolves against the link's own folder, ROOT_SRC.
                Files.createSymbolicLink(download, Paths.get(Environment.DIRECTORY_DOWNLOADS));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and so the app's AsyncTasks' results) until the condition holds; fails after 15 s. */
    public static void until(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time rather than the looper's clock, because the awaited
        // work may run on real background threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round first runs what is due on the main looper, so results posted from
            // background threads are delivered before the condition is checked; the 20 ms sleep
            // then gives those threads time.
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
        // A one-element array lets the lambda hand the intent out, since a lambda may only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        until("an activity started from " + from.getClass().getSimpleName(), () -> {
            // getNextStartedActivity hands back each started intent once, so repeated calls walk
            // through the activities in the order they were started.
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
        // While the override is in place, tasks the screen executes during setup are only recorded
        // here instead of running.
        List<Runnable> started = Collections.synchronizedList(new ArrayList<Runnable>());
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        try {
            // The intent must name a component; an implicit intent fails here with
            // NullPointerException.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible
            // before it is returned.
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
            // Iterating a synchronized list requires holding its lock.
            synchronized (started) {
                started.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
            }
            // Delivers whatever the tasks have already posted back before the caller sees the
            // activity.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The next screen that the activity starts, started by the host. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = nextStarted(from);
        // Fails naming both classes when the next started screen is not the expected one.
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent.getComponent().getClassName());
        }
        return launch(intent);
    }

    /** The group's current child activity, attached to the group as Android attaches it (Robolectric leaves getParent() null). */
    public static Activity hosted(ActivityGroup group) {
        Activity child = group.getLocalActivityManager().getCurrentActivity();
        // Setting the parent again on each call just sets the same group.
        shadowOf(child).setParent(group);
        return child;
    }

    /** The text of the screen's TextView with the id. */
    public static String text(Activity a, int id) {
        // The id must name a TextView on the screen; a missing id gives NullPointerException and
        // another view type ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the id inside the view (a row, say). */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The list's own adapter, without the header and footer rows. */
    public static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // ListView wraps its adapter in HeaderViewListAdapter when it has headers or footers;
        // unwrapping makes position 0 the first data row.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row at the position of the list's own adapter (header and footer rows left out), built as the list builds it. */
    public static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row each call, not attached to the
        // list.
        return rows(list).getView(position, null, list);
    }

    /** The row of the list (header and footer rows included) whose view id shows the text, built as the list builds it. */
    public static View row(ListView list, int id, String text) {
        // Walks list.getAdapter(), so header rows count; rows without a view of that id are
        // skipped, and null is returned when no row matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView t = v == null ? null : v.findViewById(id);
            if (t != null && text.equals(t.getText().toString())) {
                // The matching position is stored in the row's tag under R.id.tv_title, so a
                // caller can read back which row it got.
                v.setTag(R.id.tv_title, i);
                return v;
            }
        }
        return null;
    }

    /**
     * The network that was active when it was last turned off; network(false) twice keeps the
     * first saved value, and network(true) before any network(false) sets no network.
     */
    private static NetworkInfo connected;

    /** Takes the device's network away, or gives it back. */
    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on && cm.getActiveNetworkInfo() != null) {
            connected = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? connected : null);
    }
}
