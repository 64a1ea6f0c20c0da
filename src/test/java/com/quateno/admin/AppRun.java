package com.quateno.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import shopserver.ShopServer;

/** Runs the app as its users do: against the shop server stand-in, one screen after another. */
final class AppRun {
    /**
     * The longest any wait in poll may take, in milliseconds. It is turned into nanoseconds (times
     * 1000000) to compare with System.nanoTime.
     */
    private static final long WAIT_MS = 30000;

    private AppRun() {
    }

    static void serve() {
        ShopServer.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run (request callbacks arrive there) until the condition holds. */
    static void until(String what, BooleanSupplier done) {
        if (!poll(done)) fail("timed out waiting for " + what);
    }

    /** Lets the main looper run until the state is the expected one; past the wait, the last state is the failure. */
    static <T> void untilShows(T expected, Supplier<T> state) {
        // On time-out the state is read once more, so the failure message shows the latest value
        // rather than a stale one.
        if (!poll(() -> expected.equals(state.get()))) assertEquals(expected, state.get());
    }

    /**
     * Idles the main looper before each check so queued callbacks have run. The condition is
     * always tested at least once. Between checks it sleeps 20 ms, so work on other threads can
     * progress.
     */
    private static boolean poll(BooleanSupplier done) {
        long end = System.nanoTime() + WAIT_MS * 1000000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.nanoTime() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed, which would let the wait
                // go on.
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app starts, waited for. */
    static Intent nextActivity() {
        // A one-slot array lets the lambda hand back the Intent. getNextStartedActivity takes the
        // Intent off the queue, so a second call would not see it again.
        final Intent[] next = new Intent[1];
        until("an activity to start", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The start chain from the launcher (categories into SQLite); answers the Intent of the home it starts. */
    static Intent start() {
        serve();
        ShopServer.setStoreSetting("app_active", true); // the store's plan includes the app: a test's own call

        open(SplashScreen.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashScreen.class));
        Intent main = nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** The home screen after the start chain, its category rows loaded and laid out. */
    static MainActivity home() {
        return home(start());
    }

    /** The home screen the app starts with this Intent, each of its category rows showing its products. */
    static MainActivity home(Intent main) {
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = open(MainActivity.class, main);
        RecyclerView list = home.findViewById(R.id.catList);
        // rows() renders an empty product list as "name: ". Waiting until no row ends that way
        // means every category row has its products bound, not just its name.
        until("the home rows", () -> list.getAdapter() != null && rows(list).size() > 1
                && rows(list).stream().noneMatch(row -> row.endsWith(": ")));
        return home;
    }

    /** Lays the list out at full length so that every item is bound, then reads the texts with this id. */
    static List<String> shown(View list, int id) {
        // An exact 20000 px height makes the RecyclerView bind every item instead of only those
        // that fit a screen. Items past 20000 px would not be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return texts(list, id);
    }

    /** A home or sub-category list's rows as "name: product, product". */
    static List<String> rows(RecyclerView rows) {
        // Called only for its layout pass; the texts it returns are dropped.
        shown(rows, R.id.catName);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // get(0) assumes every row has a catName view; a row without one throws.
            out.add(texts(row, R.id.catName).get(0) + ": " + String.join(", ", texts(row, R.id.prod_name)));
        }
        return out;
    }

    /** The first view under root showing the text, or null. */
    static View find(View root, String text) {
        // contentEquals compares against the CharSequence as shown, which need not be a String.
        // The search is depth-first, children in order, so the first match wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts shown by the TextViews with this id under root, in order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView) out.add(((TextView) root).getText().toString());
        else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully shown
        // on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the activity the app starts next, which must be {@code screen}. */
    static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextActivity();
        // nextActivity has already taken the Intent off the queue, so a mismatch here cannot be
        // retried.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }
}
