package com.alvozo.android.fieramilano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.FairServer;

/** Plays the host's part under Robolectric: starts what the app starts, hands results back, idles the looper. */
public final class Host {
    /** The app's start activity of the last start. */
    public static FieraMilanoActivity fiera;

    private Host() {}

    public static void idleUntil(BooleanSupplier done) {
        // A 20 s wall-clock cap. Each round idles the looper so posted work runs, and sleeps so
        // background threads move on.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Idles until the screens' background work has had time to answer (no handle on the task). */
    public static void settle() {
        // 400 ms of wall clock while idling the whole time, for background tasks the test has no
        // handle on.
        long end = System.currentTimeMillis() + 400;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Waits for the next activity that 'from' starts and starts it (created, started, resumed, visible). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> nextController(Activity from) {
        ShadowActivity shadow = shadowOf(from);
        // A one-element array lets the lambda keep the intent it found.
        Intent[] found = new Intent[1];
        idleUntil(() -> (found[0] = shadow.getNextStartedActivity()) != null);
        try {
            // Builds the class named in the intent and passes the intent on, so its extras reach
            // the new activity.
            Class<T> cls = (Class<T>) Class.forName(found[0].getComponent().getClassName());
            return Robolectric.buildActivity(cls, found[0]).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T next(Activity from) {
        return Host.<T>nextController(from).get();
    }

    /** Hands the finished child's result back to the activity that started it. */
    public static void back(Activity child, Activity parent) {
        ShadowActivity c = shadowOf(child);
        // The child's own start intent identifies the parent's request. The idle lets the parent's
        // result handling run before returning.
        shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a menu item of a screen the Dispatcher opened and returns the screen the Dispatcher opens next. */
    public static <T extends Activity> T choose(Activity from, int item, Activity dispatcher) {
        shadowOf(from).clickMenuItem(item);
        back(from, dispatcher);
        return next(dispatcher);
    }

    /** Starts the stand-in servers and the app, syncs its data and returns the main menu. */
    public static menuPrincipale start() throws Exception {
        FairServer.start();
        fiera = Robolectric.buildActivity(FieraMilanoActivity.class).setup().get();
        // The start activity first opens dbInit and opens the main menu only after dbInit's result
        // is handed back.
        dbInit init = next(fiera);
        idleUntil(init::isFinishing);
        back(init, fiera);
        return next(fiera);
    }
}
