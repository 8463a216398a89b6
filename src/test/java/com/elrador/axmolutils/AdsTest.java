/*
 * Drives the ALM entry points under Robolectric and checks two things: the callback strings
 * recorded in NativeSide.calls, and the AppLovin SDK's own privacy and view state. Each test
 * starts from the fresh activity that WithActivity builds. Most tests call startSdk first, because
 * loads and shows are expected to record nothing before it. The main looper is idled after each
 * step so that work posted to it has run before the assertions read the list.
 */
package com.elrador.axmolutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdsTest extends WithActivity {
    /**
     * Event JSON for format 0, cut before the closing brace. Tests append "}" for a load event or
     * ",\"placement\":...}" for show events. The comparison is by exact string, so the key order
     * is part of what is checked.
     */
    private static final String INTERSTITIAL = "{\"revenue\":0,\"format\":0,\"networkName\":\"AppLovin\",\"adUnitId\":\"inter\"";

    /**
     * Idling runs what ALM.cpp_i posted to the main looper, which every test here expects to
     * include one cADI call.
     */
    private void startSdk() {
        ALM.cpp_i("sdk-key", true);
        idle();
    }

    private void storeTcf(String purposeConsents, String addtlConsent) {
        // commit writes synchronously, so the strings are stored before the next startSdk reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("IABTCF_PurposeConsents", purposeConsents)
                .putString("IABTCF_AddtlConsent", addtlConsent).commit();
    }

    @Test
    public void startOutsideGdprSetsAndReportsConsent() {
        // Consent starts false, so the assertTrue below shows that starting outside GDPR turned it
        // on.
        AppLovinPrivacySettings.setHasUserConsent(false, activity);
        startSdk();
        assertEquals(List.of("cADI(false, true, [])"), NativeSide.calls);
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    public void startInGdprReadsTheStoredTcfValues() {
        AppLovinSdk.getInstance(activity).setConsentFlowUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR);
        storeTcf("1111111111", "1~7.89.x");
        startSdk();
        storeTcf("1111111011", "1~");
        startSdk();
        storeTcf("111111111", "");
        startSdk();
        storeTcf("0111111111", "2~5");
        startSdk();
        // Pairs each restart with its stored strings, in order. Ten 1s with "1~7.89.x" give true
        // and [7, 89, -1], the unparsable "x" becoming -1. A 0 as the eighth character gives
        // false. Nine characters give false. A leading 0 gives false, while "2~5" still yields
        // [5].
        assertEquals(List.of("cADI(true, true, [7, 89, -1])", "cADI(true, false, [])", "cADI(true, false, [])", "cADI(true, false, [5])"),
                NativeSide.calls);
    }

    @Test
    public void interstitialLoadsAndShows() {
        ALM.cpp_sAFUI(0, "inter");
        startSdk();
        // Right after cpp_lAF the format counts as loading but not ready; once the looper is idled
        // the two flags swap.
        ALM.cpp_lAF(0);
        assertTrue(ALM.cpp_iAFL(0));
        assertFalse(ALM.cpp_iAFR(0));
        idle();
        assertFalse(ALM.cpp_iAFL(0));
        assertTrue(ALM.cpp_iAFR(0));
        ALM.cpp_sAF(0, "level-end");
        idle();
        String shown = INTERSTITIAL + ",\"placement\":\"level-end\"})";
        // A show records display, revenue and hidden callbacks in that order, each with the
        // placement added after adUnitId.
        assertEquals(List.of("cADI(false, true, [])", "cADLA(" + INTERSTITIAL + "})", "cADDA(" + shown, "cADPRFA(" + shown, "cADHA(" + shown),
                NativeSide.calls);
        // Showing uses up the ad, so ready stays false until another load.
        assertFalse(ALM.cpp_iAFR(0));
    }

    @Test
    public void rewardedRewardsAndLeavesEmptyFieldsOut() {
        ALM.cpp_sAFUI(1, "rewarded");
        startSdk();
        ALM.cpp_lAF(1);
        idle();
        ALM.cpp_sAF(1, "");
        idle();
        // The empty placement passed to cpp_sAF leaves the placement key out entirely rather than
        // writing an empty string.
        String event = "{\"revenue\":0,\"format\":1,\"networkName\":\"AppLovin\",\"adUnitId\":\"rewarded\"})";
        // subList skips the leading cADI entry; the rewarded flow adds cADRUFA between the revenue
        // and hidden callbacks.
        assertEquals(List.of("cADLA(" + event, "cADDA(" + event, "cADPRFA(" + event, "cADRUFA(" + event, "cADHA(" + event),
                NativeSide.calls.subList(1, NativeSide.calls.size()));
    }

    @Test
    public void appOpenMovesToTheInterstitialWrapper() {
        ALM.cpp_sAFUI(3, "open");
        startSdk();
        ALM.cpp_lAF(3);
        idle();
        assertTrue(ALM.cpp_iAFR(3));
        ALM.cpp_sAOAI();
        // cpp_sAOAI drops the ready state of format 3 even though an ad had loaded, so a second
        // load is needed before the show.
        assertFalse(ALM.cpp_iAFR(3));
        ALM.cpp_lAF(3);
        idle();
        assertTrue(ALM.cpp_iAFR(3));
        ALM.cpp_sAF(3, "start");
        idle();
        // Both loads reached the native side, and the single show kept format 3 and the "open"
        // unit id.
        assertEquals(2, received("cADLA").size());
        assertEquals(List.of("cADHA({\"revenue\":0,\"format\":3,\"networkName\":\"AppLovin\",\"adUnitId\":\"open\",\"placement\":\"start\"})"),
                received("cADHA"));
    }

    @Test
    public void nothingIsShownOrLoadedWithoutItsConditions() {
        ALM.cpp_sAFUI(0, "inter");
        ALM.cpp_lAF(0);
        idle();
        // A load before startSdk records nothing and, as the last assertion shows, is not replayed
        // after start.
        assertTrue(NativeSide.calls.isEmpty());
        startSdk();
        ALM.cpp_sAF(0, "early");
        ALM.cpp_lAF(2);
        assertFalse(ALM.cpp_iAFL(2));
        ALM.cpp_sAFUI(1, "");
        ALM.cpp_lAF(1);
        idle();
        // Showing an unloaded format, and loading format 2, record nothing. An empty unit id fails
        // at once with cADFLA and leaves format 1 not loading.
        assertEquals(List.of("cADI(false, true, [])", "cADFLA(1, , -1, No ad unit id)"), NativeSide.calls);
        assertFalse(ALM.cpp_iAFL(1));
        ALM.cpp_lAF(0);
        idle();
        assertEquals(List.of("cADLA(" + INTERSTITIAL + "})"), received("cADLA"));
    }

    @Test
    public void bannerIsPinnedToTheBottomAndFollowsItsEntryPoints() {
        // The unit id, adaptive flag and placement passed here reappear in the banner's extras and
        // event JSON below.
        ALM.cpp_cfB("banner", false, "menu", Color.BLUE);
        ALM.cpp_sBRD(30);
        ALM.cpp_crB();
        idle();
        MaxAdView banner = (MaxAdView) content().getChildAt(content().getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        // The layout height is 50 dp plus AU.cpp_gBP() cast to int, while cpp_gBH reports the 50
        // dp alone. For example, at density 2 with cpp_gBP returning 24.0, the height is 124 and
        // cpp_gBH gives 100.
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 50) + (int) AU.cpp_gBP(), params.height);
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 50), ALM.cpp_gBH(), 0);
        // The refresh value set before cpp_crB arrives as a string extra; a later cpp_sBRD on the
        // live banner updates it.
        assertEquals("30", banner.getExtraParameter("ad_refresh_seconds"));
        String event = "{\"revenue\":0,\"format\":2,\"networkName\":\"AppLovin\",\"adUnitId\":\"banner\",\"placement\":\"menu\"})";
        // A banner load records load and revenue callbacks with format 2, but no display or hidden
        // ones.
        assertEquals(List.of("cADLA(" + event, "cADPRFA(" + event), NativeSide.calls);

        ALM.cpp_tHB(false);
        // INVISIBLE rather than GONE, so the hidden banner keeps its space in the layout.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        ALM.cpp_tHB(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ALM.cpp_sBRD(-1);
        assertEquals("-1", banner.getExtraParameter("ad_refresh_seconds"));
        ALM.cpp_clB();
        assertEquals(-1, content().indexOfChild(banner));
    }

    @Test
    public void adaptiveBannerTakesTheAdaptiveHeight() {
        ALM.cpp_cfB("banner", true, "menu", Color.BLUE);
        ALM.cpp_crB();
        MaxAdView banner = (MaxAdView) content().getChildAt(content().getChildCount() - 1);
        int adaptiveHeight = com.applovin.mediation.MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight();
        // The adaptive height from MaxAdFormat is in dp and is converted to pixels before
        // comparing.
        assertEquals(AppLovinSdkUtils.dpToPx(activity, adaptiveHeight), ALM.cpp_gBH(), 0);
        assertEquals("true", banner.getExtraParameter("adaptive_banner"));
        // No cpp_sBRD call precedes this banner, so no refresh extra is set.
        assertEquals(null, banner.getExtraParameter("ad_refresh_seconds"));
    }

    @Test
    public void privacySettingsReachTheSdk() {
        ALM.cpp_sUC(true);
        ALM.cpp_sARU(true);
        ALM.cpp_sDNS(false);
        // Each setter is checked with both values, so a call that ignored its argument would fail
        // one half.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        assertFalse(AppLovinPrivacySettings.isDoNotSell(activity));
        ALM.cpp_sUC(false);
        ALM.cpp_sARU(false);
        ALM.cpp_sDNS(true);
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(activity));
        assertTrue(AppLovinPrivacySettings.isDoNotSell(activity));
    }

    @Test
    public void consentFlowReportsTheStoredConsent() {
        storeTcf("1111111111", "1~7");
        ALM.cpp_sGS();
        idle();
        // Only cADEG is recorded, with no cADI, carrying the same consent result and
        // additional-consent ids that startup derives.
        assertEquals(List.of("cADEG(true, [7])"), NativeSide.calls);
    }

    @Test
    public void debuggerNetworksAndVersion() throws Exception {
        ALM.cpp_sMD();
        // Only that some dialog opened is checked, not its content.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // cpp_gAMN returns a JSON array whose first entry names AppLovin with the SDK version
        // string, which cpp_gV also returns.
        JSONArray networks = new JSONArray(ALM.cpp_gAMN());
        assertEquals("AppLovin", networks.getJSONObject(0).getString("name"));
        assertEquals(AppLovinSdk.VERSION, networks.getJSONObject(0).getString("sdkVersion"));
        assertEquals(AppLovinSdk.VERSION, ALM.cpp_gV());
    }
}
