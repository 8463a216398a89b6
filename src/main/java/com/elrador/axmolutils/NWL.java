/*
 * Shows and hides named full-screen loading overlays over the activity content: a dimmed black
 * background with a centered spinner. cpp_s and cpp_h only post work to the UI thread, so the
 * overlays map is touched there alone. addOverlay ignores a name that is already shown, and
 * removeOverlay ignores a name it does not know. Showing fades the overlay in over 300 ms. Hiding
 * drops the name at once and fades the overlay out, leaving the view's removal to
 * OverlayFadeOutListener.
 */
package com.elrador.axmolutils;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;

import org.axmol.lib.AxmolActivity;

public class NWL {
    private static HashMap<String, FrameLayout> overlays = new HashMap<String, FrameLayout>();

    private  static
    void removeOverlay(String overlayName, AxmolActivity activity) {

        if (overlays.containsKey(overlayName)) {
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            FrameLayout overlayLayout = overlays.get(overlayName);
            // Because the name is dropped before the fade ends, a cpp_s with the same name during
            // the fade-out builds a new overlay instead of being ignored.
            overlays.remove(overlayName);
            overlayLayout.animate().setDuration(300).alpha(0.0f).setListener(new OverlayFadeOutListener(contentView, overlayLayout));
        }

    }

    public static
    void cpp_h(String overlayName) {
        AxmolActivity activity = (AxmolActivity) AxmolActivity.getContext();
        activity.runOnUiThread(() -> removeOverlay(overlayName, activity));
    }

    public static
    void cpp_s(String overlayName) {
        AxmolActivity activity = (AxmolActivity) AxmolActivity.getContext();
        activity.runOnUiThread(()-> addOverlay(overlayName, activity));
    }

    private static
    void addOverlay(String overlayName, AxmolActivity activity) {
        if (!overlays.containsKey(overlayName)) {

            ViewGroup contentView = activity.findViewById(android.R.id.content);

            FrameLayout overlayLayout = new FrameLayout(AxmolActivity.getContext());
            FrameLayout.LayoutParams overlayLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            overlayLayout.setLayoutParams(overlayLayoutParams);
            // Clickable so that the overlay takes touches and views below it do not get them.
            overlayLayout.setClickable(true);

            FrameLayout backgroundLayout = new FrameLayout(AxmolActivity.getContext());
            backgroundLayout.setLayoutParams(overlayLayoutParams);
            backgroundLayout.setBackgroundColor(Color.BLACK);
            // This 0.7 alpha is separate from the overlay's own alpha, which runs from 0 to 1, so
            // the fully shown dim is black at 0.7.
            backgroundLayout.setAlpha(0.7f);

            ProgressBar spinner =  new ProgressBar(AxmolActivity.getContext(), null, android.R.attr.progressBarStyleLarge);
            spinner.setIndeterminate(true);
            spinner.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams spinnerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            spinnerLayoutParams.gravity = Gravity.CENTER;
            spinner.setLayoutParams(spinnerLayoutParams);

            overlayLayout.addView(backgroundLayout);
            overlayLayout.addView(spinner);

            overlays.put(overlayName, overlayLayout);

            contentView.addView(overlayLayout);
            // The overlay starts transparent once attached, so the animation below fades it in
            // from nothing.
            overlayLayout.setAlpha(0.0f);
            overlayLayout.setVisibility(View.VISIBLE);
            overlayLayout.animate().setDuration(300).alpha(1.0f);
        }
    }
}
