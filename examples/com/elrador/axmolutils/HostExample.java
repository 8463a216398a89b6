/*
 * The example: plays the game's part, calling the entry points as the game's native code does,
 * while NativeSide prints what the native side receives. Run it with: mvn -q test -Dtest=HostExample
 */
package com.elrador.axmolutils;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner supplies the Android classes, and the main looper runs posted work only
 * when the test idles it, so step() follows each call whose effects run on the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void playsTheGame() throws Exception {
        // setup() takes the activity through create, start and resume, so its content view exists
        // before the calls below add views to it.
        AxmolActivity activity = Robolectric.buildActivity(AxmolActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        System.out.println("game -> interstitial: set its unit id, start the ad SDK, load it, show it when ready");
        ALM.cpp_sAFUI(0, "interstitial-unit");
        ALM.cpp_i("sdk-key", true);
        step();
        ALM.cpp_lAF(0);
        step();
        // The show call is made only when the readiness check returns true.
        if (ALM.cpp_iAFR(0)) {
            ALM.cpp_sAF(0, "level-end");
        }
        step();

        System.out.println("game -> banner: configure it and create it");
        ALM.cpp_cfB("banner-unit", false, "menu", Color.BLACK);
        ALM.cpp_crB();
        step();

        System.out.println("game -> keyboard: open an editor; the player types and presses Done");
        NKI.cpp_oK(0, "");
        step();
        // The focused view is cast to EditText, so this relies on the previous step having focused
        // an editor inside the content view; a null or another view type would throw here.
        EditText field = (EditText) content.findFocus();
        field.setText("Ada");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // idleFor also advances the looper clock by 200 ms, so tasks posted with a delay inside
        // that window run as well as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        System.out.println("game -> wait overlay: show it, then hide it");
        NWL.cpp_s("saving");
        step();
        // The two counts, taken before and after hiding, show whether a view was added and then
        // removed.
        System.out.println("views in the content view: " + content.getChildCount());
        NWL.cpp_h("saving");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("views in the content view: " + content.getChildCount());

        System.out.println("game -> preferences dump");
        // commit writes synchronously, so the value is stored before the dump below reads the
        // preferences.
        activity.getSharedPreferences("AXPrefsFile", 0).edit().putString("player", "Ada").commit();
        System.out.println("SM.cpp_aDS() = " + SM.cpp_aDS());

        System.out.println("game -> manifest of the writable files, with HMAC values");
        // try-with-resources closes the file, so its bytes are written before the manifest call
        // reads the writable path.
        try (FileOutputStream save = new FileOutputStream(AxmolEngine.getWritablePath() + "/save.dat")) {
            save.write("level=3".getBytes(StandardCharsets.UTF_8));
        }
        SM.cpp_fHAU("secret".getBytes(StandardCharsets.UTF_8), true, true, List.of("writable"), Map.of(), "manifest-1");
        // The loop polls at most 100 times at 50 ms, about 5 seconds, until NativeSide has
        // recorded a call starting with "cFHAU(". It ends either way and asserts nothing.
        for (int i = 0; i < 100 && NativeSide.calls.stream().noneMatch(call -> call.startsWith("cFHAU(")); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Runs only tasks already due on the main looper, without advancing the clock as idleFor does.
     */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
