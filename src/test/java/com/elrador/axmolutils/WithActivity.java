/*
 * Base class that gives each Robolectric test a fresh AxmolActivity. Before the activity is built
 * it drops the AdManager and NKI singletons, NWL's overlays and the recorded native calls. The
 * tests then use helpers to reach private fields, run the main looper, find the content frame and
 * filter recorded callbacks.
 */
package com.elrador.axmolutils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.axmol.lib.AxmolActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts each test in a new AxmolActivity with new singletons, as a fresh start of the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithActivity {
    AxmolActivity activity;

    @Before
    public void startGame() throws Exception {
        // Nulling the static field makes the next getInstance build a new manager, so no ad state
        // leaks between tests.
        field(AdManager.class, "instance").set(null, null);
        field(NKI.class, "instance").set(null, null);
        ((Map<?, ?>) field(NWL.class, "overlays").get(null)).clear();
        // Cleared before the activity starts, so each test sees only the calls made after setup
        // begins.
        NativeSide.calls.clear();
        activity = Robolectric.buildActivity(AxmolActivity.class).setup().get();
    }

    static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        // setAccessible lets tests read and reset private fields.
        field.setAccessible(true);
        return field;
    }

    static void idle() {
        // Runs only tasks due now; idleFor also advances the clock for delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * The native callbacks of that name received so far, in order.
     */
    static List<String> received(String name) {
        // The "(" keeps a name from matching a longer one: received("cADI") does not count
        // "cADIX(...)".
        return NativeSide.calls.stream().filter(call -> call.startsWith(name + "(")).collect(Collectors.toList());
    }
}
