/*
 * Relays AppLovin MAX paid-revenue callbacks to ALM.cADPRFA as ad JSON, built by the owning
 * AdManager with constant 2, after a debug log.
 */
package com.elrador.axmolutils;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

class BannerRevenueListener implements MaxAdRevenueListener {
    final AdManager owner;

    BannerRevenueListener(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        Log.d("ALM", "onAdRevenuePaid");

        ALM.cADPRFA(owner.adInfoJson(ad, 2));
    }
}
