/*
 * Removes a fading overlay from its parent only when its alpha animation ends, so the view stays
 * attached and visible for the whole fade.
 */
package com.elrador.axmolutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class OverlayFadeOutListener extends AnimatorListenerAdapter {
    final ViewGroup parentGroup;
    final FrameLayout overlayLayout;

    OverlayFadeOutListener(ViewGroup group, FrameLayout layout) {
        parentGroup = group;
        overlayLayout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        parentGroup.removeView(overlayLayout);
    }
}
