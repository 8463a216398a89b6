/*
 * Stand-in for AppLovin MAX, an ad service whose SDK is under the vendor's own licence and is not
 * served here: only the members that this project calls. The banner is a real View that shows its ad as
 * soon as it loads, so it pays its revenue then. It loads only when asked: there is no refresh to
 * start or stop, and nothing beyond the view to destroy.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private String placement;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtraParameter(String key, String value) {
        // Only stored for a test to read, unlike the service, which applies extra parameters to
        // the ads it loads.
        extraParameters.put(key, value);
    }

    /**
     * What the view was last given under the key, for a test to read.
     */
    public String getExtraParameter(String key) {
        return extraParameters.get(key);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    /**
     * What the view was last given under the key, for a test to read.
     */
    public Object getLocalExtraParameter(String key) {
        return localExtraParameters.get(key);
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
    }

    public void loadAd() {
        LoadedAd.load(adUnitId, placement, listener,
                ad -> new Handler(Looper.getMainLooper()).post(() -> revenueListener.onAdRevenuePaid(ad)));
    }
}
