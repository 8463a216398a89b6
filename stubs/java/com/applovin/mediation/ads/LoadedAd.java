/*
 * Stand-in for AppLovin MAX, an ad service whose SDK is under the vendor's own licence and is not
 * served here: only the members that this project calls. This is the ad that a load serves, and the
 * load itself, which answers on the main looper as the service does.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.function.Consumer;

class LoadedAd implements MaxAd {
    private final String adUnitId;
    private String placement;

    private LoadedAd(String adUnitId, String placement) {
        this.adUnitId = adUnitId;
        this.placement = placement;
    }

    /**
     * A load with no unit id fails. Otherwise the ad is handed to loaded, then reported loaded.
     */
    static void load(String adUnitId, String placement, MaxAdListener listener, Consumer<LoadedAd> loaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new LoadError());
                return;
            }
            // Any non-empty unit id always loads here, whereas the service can fail a load, for
            // instance when no network fills it.
            LoadedAd ad = new LoadedAd(adUnitId, placement);
            loaded.accept(ad);
            listener.onAdLoaded(ad);
        });
    }

    void setPlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public double getRevenue() {
        // Always 0 here, unlike the service, which reports what the ad earned.
        return 0;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }

    @Override
    public String getNetworkPlacement() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    static class LoadError implements MaxError {
        @Override
        public int getCode() {
            return -1;
        }

        @Override
        public String getMessage() {
            return "No ad unit id";
        }

        @Override
        public int getMediatedNetworkErrorCode() {
            return 0;
        }

        @Override
        public String getMediatedNetworkErrorMessage() {
            return "";
        }
    }
}
