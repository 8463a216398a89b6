/*
 * Stand-in for AppLovin MAX, an ad service whose SDK is under the vendor's own licence and is not
 * served here: only the members that this project calls. This is what the interstitial, rewarded and
 * app open ads share.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.HashMap;
import java.util.Map;

public class FullscreenAd {
    private final String adUnitId;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private LoadedAd readyAd;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    /**
     * What the ad was last given under the key, for a test to read.
     */
    public Object getLocalExtraParameter(String key) {
        return localExtraParameters.get(key);
    }

    public void loadAd() {
        LoadedAd.load(adUnitId, null, listener, ad -> readyAd = ad);
    }

    /**
     * True from a load until the ad is shown.
     */
    public boolean isReady() {
        return readyAd != null;
    }

    /**
     * A ready ad is displayed, pays its revenue, rewards where it rewards, and is hidden.
     */
    public void showAd(String placement) {
        LoadedAd ad = readyAd;
        if (ad == null) return;
        readyAd = null;
        ad.setPlacement(placement);
        // Nothing takes the screen here: displayed, revenue, reward and hidden run back to back in
        // one main-looper task, whereas the service reports hidden only when the user closes the
        // ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdDisplayed(ad);
            revenueListener.onAdRevenuePaid(ad);
            reward(ad);
            listener.onAdHidden(ad);
        });
    }

    void reward(MaxAd ad) {
    }
}
