/*
 * Relays each AppLovin MAX ad-view callback to a matching static ALM method, after a debug log
 * under the "ALM" tag. Ad details go as JSON from the shared AdManager's adInfoJson, always called
 * with the constant 2. Failure callbacks also send error codes and messages.
 */
package com.elrador.axmolutils;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

class BannerAdListener implements MaxAdViewAdListener {
    /**
     * Shared AdManager that builds the JSON and message strings. It is set once in the
     * constructor.
     */
    final AdManager owner;

    BannerAdListener(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Log.d("ALM", "onAdLoaded");
        ALM.cADLA(owner.adInfoJson(ad, 2));
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Log.d("ALM", "onAdLoadFailed");

        // A failed load has no MaxAd, so the constant 2 and the ad unit id are sent instead of ad
        // JSON.
        ALM.cADFLA(2, adUnitId, error.getCode(), owner.nullToEmpty(error.getMessage()));
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.d("ALM", "onAdDisplayed");
        ALM.cADDA(owner.adInfoJson(ad, 2));
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.d("ALM", "onAdHidden");

        ALM.cADHA(owner.adInfoJson(ad, 2));
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Log.d("ALM", "onAdClicked");

        ALM.cADCA(owner.adInfoJson(ad, 2));
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        Log.d("ALM", "onAdExpanded");

        ALM.cADEA(owner.adInfoJson(ad, 2));
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        Log.d("ALM", "onAdCollapsed");

        ALM.cADCoA(owner.adInfoJson(ad, 2));
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Log.d("ALM", "onAdDisplayFailed");

        // Sends the MAX error and the mediated network's error, each message passed through
        // nullToEmpty.
        ALM.cADFDA(owner.adInfoJson(ad, 2), error.getCode(), owner.nullToEmpty(error.getMessage()),
                error.getMediatedNetworkErrorCode(), owner.nullToEmpty(error.getMediatedNetworkErrorMessage()));
    }
}
