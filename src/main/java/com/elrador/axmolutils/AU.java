/*
 * Reports to the native side how many pixels of the activity window's bottom edge are covered,
 * read from the decor view's root insets.
 */
package com.elrador.axmolutils;

import android.app.Activity;
import android.view.WindowInsets;

import org.axmol.lib.AxmolActivity;

/**
 * Android layout values for the native side.
 */
public class AU {
    /**
     * The bottom inset in pixels that the system bars or a display cutout take from the
     * activity's window, 0 where there is none.
     */
    public static float cpp_gBP() {
        WindowInsets insets = ((Activity) AxmolActivity.getContext()).getWindow().getDecorView().getRootWindowInsets();
        // The root insets are null while the decor view is not attached to a window.
        if (insets == null) return 0;
        return insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()).bottom;
    }
}
