/*
 * Stand-in for Amazon Publisher Services bidding, an ad service that no registry reached here
 * serves: only the members that this project calls.
 */
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    /**
     * Answers on the main looper: a bid for the sizes, or an error when no app key is registered.
     */
    public void loadAd(DTBAdCallback callback) {
        // Makes no network request, unlike the real SDK, whose bid comes from the ad server.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRegistration.appKey == null || AdRegistration.appKey.isEmpty()) {
                callback.onFailure(new AdError("No app key is registered"));
            } else {
                callback.onSuccess(new DTBAdResponse(sizes));
            }
        });
    }
}
