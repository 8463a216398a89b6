/*
 * Exercises NKI's editor layers and NWL's overlays, reading views back out of the activity's
 * content frame. Editor ids start at 1 in each test, and each id tags the cDUT and cDH callbacks
 * of its editor. Layers and overlays leave on a timer, so the tests advance the looper clock in
 * milliseconds to see them removed.
 */
package com.elrador.axmolutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.List;

import org.junit.Test;

public class KeyboardAndOverlayTest extends WithActivity {
    private EditText openEditor(int keyboardType, String initialText) {
        NKI.cpp_oK(keyboardType, initialText);
        idle();
        // The tests expect the newly opened editor to hold focus.
        return (EditText) content().findFocus();
    }

    @Test
    public void editorReportsEachChangeAndGoesAfterDone() {
        int children = content().getChildCount();
        // cpp_oK returns the new editor's id; it is 1 for the first editor of a fresh test.
        assertEquals(1, NKI.cpp_oK(0, "Ad"));
        idle();
        EditText field = (EditText) content().findFocus();
        assertEquals("Ad", field.getText().toString());
        field.append("a");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // cDUT carries the whole text, "Ad" plus "a", and Done records cDH with the same id.
        assertEquals(List.of("cDUT(1, Ada)", "cDH(1)"), NativeSide.calls);
        idleFor(199);
        // The layer still stands at 199 ms and is gone at 200 ms.
        assertEquals(children + 1, content().getChildCount());
        idleFor(1);
        assertEquals(children, content().getChildCount());
    }

    @Test
    public void editorsRequestedTogetherKeepTheirIds() throws Exception {
        int children = content().getChildCount();
        // Opening from another thread means the layers are built later on the main looper, yet ids
        // must still follow call order.
        Thread game = new Thread(() -> {
            NKI.cpp_oK(0, "");
            NKI.cpp_oK(0, "");
        });
        game.start();
        game.join();
        idle();
        ViewGroup firstLayer = (ViewGroup) content().getChildAt(children);
        ((EditText) ((ViewGroup) firstLayer.getChildAt(0)).getChildAt(0)).append("a");
        ((EditText) content().findFocus()).append("b");
        // The first layer's editor reports id 1 and the focused second one reports id 2.
        assertEquals(List.of("cDUT(1, a)", "cDUT(2, b)"), NativeSide.calls);
    }

    @Test
    public void keyboardTypesAndTapOutside() {
        EditText password = openEditor(1, "");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        EditText email = openEditor(2, "");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
                email.getInputType());
        View layer = (View) email.getParent().getParent();
        // A touch at (5, 5) on the layer, away from the editor, closes it just as Done does.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(List.of("cDH(2)"), NativeSide.calls);
        idleFor(200);
        assertEquals(-1, content().indexOfChild(layer));
    }

    @Test
    public void overlayShowsASpinnerAndFadesOut() {
        int children = content().getChildCount();
        NWL.cpp_s("saving");
        // A second show with the same tag must not add a second overlay.
        NWL.cpp_s("saving");
        idleFor(300);
        assertEquals(children + 1, content().getChildCount());
        ViewGroup overlay = (ViewGroup) content().getChildAt(children);
        assertEquals(1f, overlay.getAlpha(), 0);
        assertTrue(overlay.getChildAt(1) instanceof ProgressBar);
        // Hiding a tag that was never shown leaves the "saving" overlay in place.
        NWL.cpp_h("loading");
        idleFor(300);
        assertEquals(children + 1, content().getChildCount());
        NWL.cpp_h("saving");
        idleFor(300);
        assertEquals(children, content().getChildCount());
    }
}
