/*
 * Checks that ALM ad loads wait for every bid source registered with AdManager before going out,
 * and then go out exactly once. APSA.cpp_c configures the Amazon bidding here; the
 * com.amazon.device.ads DTBAdRequest answers on the main looper and fails when the registered app
 * key is empty. Private state is read back through WithActivity.field.
 */
package com.elrador.axmolutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BidsTest extends WithActivity {
    @Test
    public void firstLoadWaitsForTheBidAndCarriesIt() throws Exception {
        // Only the app key and the interstitial slot are set; the other slot arguments stay empty.
        APSA.cpp_c("app-key", "inter-slot", "", "", "");
        ALM.cpp_sAFUI(0, "inter");
        ALM.cpp_i("sdk-key", true);
        idle();
        ALM.cpp_lAF(0);
        idle();
        MaxInterstitialAd ad = (MaxInterstitialAd) field(AdManager.class, "interstitialAd").get(AdManager.getInstance());
        // The bid response must already sit on the interstitial as a local extra when its load
        // completes.
        assertTrue(ad.getLocalExtraParameter("amazon_ad_response") instanceof DTBAdResponse);
        assertEquals(1, received("cADLA").size());
    }

    @Test
    public void loadGoesOutOnceWhenTheLastSourceAnswers() {
        List<Integer> asked = new ArrayList<>();
        // This source never answers on its own; it only records the formats it is asked about, so
        // loads stay pending until the test drains it.
        FlagHolder slowSource = new FlagHolder() {
            @Override
            public void applyFlag(int flag) {
                asked.add(flag);
            }
        };
        slowSource.primaryText = "slot";
        AdManager.getInstance().registerFormatListener(slowSource);
        // Empty app key, so the Amazon bid fails on the next idle and the slow source is left as
        // the last one still pending.
        APSA.cpp_c("", "inter-slot", "", "", "");
        ALM.cpp_sAFUI(0, "inter");
        ALM.cpp_i("sdk-key", true);
        idle();
        ALM.cpp_lAF(0);
        // Two load requests while waiting must still produce only one cADLA later.
        ALM.cpp_lAF(0);
        idle();
        assertTrue(received("cADLA").isEmpty());
        assertTrue(ALM.cpp_iAFL(0));

        slowSource.flags[0] = true;
        // Marking format 0 and draining releases the pending load; only then does cADLA appear.
        AdManager.getInstance().drainFormatListeners(slowSource, true, 0);
        idle();
        assertEquals(1, received("cADLA").size());
        ALM.cpp_lAF(0);
        idle();
        assertEquals(2, received("cADLA").size());
        // The slow source was asked once, for format 0, although three loads were requested.
        assertEquals(List.of(0), asked);
    }

    @Test
    public void eachNewBannerWaitsForItsBidAgain() {
        // Only a banner slot is set; with no app key every bid answers with an AdError, which each
        // banner must carry before loading.
        APSA.cpp_c("", "", "", "banner-slot", "");
        ALM.cpp_cfB("banner", false, "menu", Color.BLUE);
        for (int banner = 1; banner <= 2; banner++) {
            ALM.cpp_crB();
            MaxAdView view = (MaxAdView) content().getChildAt(content().getChildCount() - 1);
            idle();
            assertTrue(view.getLocalExtraParameter("amazon_ad_error") instanceof AdError);
            assertEquals(banner, received("cADLA").size());
            ALM.cpp_clB();
        }
    }
}
