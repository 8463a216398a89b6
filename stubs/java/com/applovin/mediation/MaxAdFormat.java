/*
 * Stand-in for AppLovin MAX, an ad service whose SDK is under the vendor's own licence and is not
 * served here: only the members that this project calls.
 */
package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat(320, 50);

    private final int width, height;

    private MaxAdFormat(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The size in dp.
     */
    public AppLovinSdkUtils.Size getSize() {
        return new AppLovinSdkUtils.Size(width, height);
    }

    /**
     * The activity's width in dp, and a height that grows with it from this format's height to
     * 90 dp at most.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthDp = Math.round(metrics.widthPixels / metrics.density);
        return new AppLovinSdkUtils.Size(widthDp, Math.max(height, Math.min(90, widthDp * height / width)));
    }
}
