/*
 * Drives AppLovin MAX ads for the native side through one lazily created instance. The ad objects
 * are built by the getters only after the SDK init callback and once a unit id is stored. A load
 * request goes from loadAdFormat to dispatchLoad, which either asks the registered FlagHolders to
 * apply their flag or loads at once; the holders report back through drainFormatListeners, whose
 * last call starts the held-back load. SDK callbacks clear the per-format loading flag and pass
 * JSON or error values to ALM. Banner view work is posted to the UI thread with runOnUiThread, and
 * consent comes from the IAB TCF values kept in the default shared preferences.
 */
package com.elrador.axmolutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.axmol.lib.AxmolActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that forwards AppLovin MAX ad events to ALM. Formats are plain ints: 0 interstitial, 1
 * rewarded, 2 banner and 3 app open. The per-format arrays have 4 entries, so any other index
 * throws ArrayIndexOutOfBoundsException.
 */
class AdManager {
    /**
     * Set by the first getInstance and never cleared, so every later caller shares the activity
     * and the ad objects captured here.
     */
    private static AdManager instance;

    private MaxInterstitialAd interstitialAd = null;
    private MaxRewardedAd rewardedAd = null;
    /**
     * appOpenAd serves format 3 only while appOpenAsInterstitial is false, and
     * appOpenInterstitialAd only once it is true.
     */
    private MaxAppOpenAd appOpenAd = null;
    private MaxInterstitialAd appOpenInterstitialAd = null;

    /**
     * A null unit id keeps the matching getter returning null. A null bannerUnitId makes
     * showBanner return before anything is posted.
     */
    private String interstitialUnitId = null, rewardedUnitId = null, appOpenUnitId = null, bannerUnitId = null, bannerPlacement = null;

    /**
     * sdkInitialized is written only in the SDK init callback. adaptiveBanner stays false until
     * configureBanner runs.
     */
    private boolean sdkInitialized = false, adaptiveBanner;

    private MaxAdView bannerAdView = null;

    /**
     * bannerBackgroundColor is 0 until configureBanner runs.
     */
    private int bannerRefreshSeconds = -1, bannerBackgroundColor;

    private boolean appOpenAsInterstitial = false;

    /**
     * Captured once in the constructor and used for the ad objects, the content view lookups and
     * runOnUiThread. createBanner and getBannerHeightPx read AxmolActivity.getContext() again
     * instead.
     */
    private AxmolActivity activity;

    /**
     * Per format, true from loadAdFormat until any callback of that format arrives, or until
     * dispatchLoad finds no ad to load. The banner (2) never sets it.
     */
    private boolean[] adFormatLoading = new boolean[4];

    /**
     * Per format, true once every registered FlagHolder has set its flag, and loads are held back
     * until then. Only removeBanner resets an entry (the banner's), so formats 0, 1 and 3 wait on
     * listeners at most once per manager.
     */
    private boolean[] adFormatListenersDone = new boolean[4];

    /**
     * Maps a format index to the FlagHolders that must all set their flag before that format's
     * first load.
     */
    private HashMap<Integer, ArrayList<FlagHolder>> formatListeners = new HashMap<Integer, ArrayList<FlagHolder>>();

    /**
     * Captures the current AxmolActivity. The cast fails if the context is some other class.
     */
    private AdManager() {
        this.activity = (AxmolActivity) AxmolActivity.getContext();
        // Only the keys 0 to 3 get a list; any other format makes formatListeners.get return null,
        // so dispatchLoad or createBanner would throw on isEmpty.
        for (int i = 0; i < 4; i++) {
            adFormatLoading[i] = false;
            adFormatListenersDone[i] = false;

            //always contain array (but can be empty)
            formatListeners.put(i,new ArrayList<FlagHolder>());
        }
    }

    /**
     * Entry point for a load. While a format has unsatisfied listeners, it only asks each holder
     * to apply its flag. drainFormatListeners later marks the format done and calls back here, and
     * this time the else branch loads. If a getter returns null (SDK not initialized, or no unit
     * id), nothing is loaded and the loading flag is cleared, so a later request can load.
     */
    private void dispatchLoad(int format) {
        //if format has listeners (that are not satisfied)
        //then wait and let satisfying them load the format, otherwise load now
        if (!formatListeners.get(format).isEmpty() &&
                !adFormatListenersDone[format]) {
            //notify all satisfying listeners
            for (FlagHolder flagHolder : formatListeners.get(format)) {
                // adFormatLoading stays true while the holders are pending, so a repeated
                // loadAdFormat is dropped rather than asking the holders again.
                flagHolder.applyFlag(format);
            }
        } else {
            //otherwise load format
            switch (format) {
                // Format 2 has no case, since loadAdFormat never sends it here and
                // drainFormatListeners loads the banner view itself. Each getter is called twice,
                // but the second call returns the cached object and builds nothing.
                case 0:
                    if (getInterstitial() != null) {
                        getInterstitial().loadAd();
                    } else {
                        adFormatLoading[0] = false;
                    }
                    break;

                case 1:
                    if (getRewardedAd() != null) {
                        getRewardedAd().loadAd();
                    } else {
                        adFormatLoading[1] = false;
                    }
                    break;

                case 3:
                    // The flag set by enableAppOpenInterstitial picks which wrapper serves format
                    // 3.
                    if (appOpenAsInterstitial && getAppOpenInterstitial() != null) {
                        getAppOpenInterstitial().loadAd();
                    } else if (!appOpenAsInterstitial && getAppOpenAd() != null) {
                        getAppOpenAd().loadAd();
                    } else {
                        // Reached before the SDK callback, or when appOpenUnitId has not been set,
                        // for whichever wrapper the flag selects.
                        adFormatLoading[3] = false;
                    }
                    break;
            }
        }
    }

    /**
     * Builds the interstitial lazily, once the SDK is initialized and a unit id is set, and
     * returns null otherwise. The object is kept, so a later unit id change does not replace it.
     * Any caller, including isAdFormatReady, can trigger its creation.
     */
    private MaxInterstitialAd getInterstitial() {
        // Checked first, so no object is built before the SDK callback even when a unit id is
        // already stored.
        if (!sdkInitialized) return null;

        // Once built, the object is returned as is on every later call; with no unit id the field
        // stays null and null is returned.
        if (interstitialAd == null && interstitialUnitId != null) {
            // The activity captured in the constructor is passed, not the current context.
            interstitialAd = new MaxInterstitialAd(interstitialUnitId, activity);

            // Every callback clears the loading flag, not only the load outcome. Each then
            // forwards to ALM tagged with format 0.
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.d("ALM", "Interstitial: onAdLoaded");

                    adFormatLoading[0] = false;

                    // The format travels only inside the JSON, for example
                    // {"revenue":0.0,"format":0,"adUnitId":"..."}.
                    ALM.cADLA(adInfoJson(ad, 0));
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.d("ALM", "Interstitial: onAdLoadFailed");

                    adFormatLoading[0] = false;

                    // A load failure has no MaxAd, so the format, the unit id, the error code and
                    // the message are passed separately instead of JSON, with a null message sent
                    // as "".
                    ALM.cADFLA(0, adUnitId, error.getCode(), nullToEmpty(error.getMessage()));
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.d("ALM", "Interstitial: onAdDisplayed");

                    adFormatLoading[0] = false;

                    ALM.cADDA(adInfoJson(ad, 0));
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.d("ALM", "Interstitial: onAdHidden");

                    adFormatLoading[0] = false;

                    ALM.cADHA(adInfoJson(ad, 0));
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.d("ALM", "Interstitial: onAdClicked");

                    adFormatLoading[0] = false;

                    ALM.cADCA(adInfoJson(ad, 0));
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.d("ALM", "Interstitial: onAdDisplayFailed");

                    adFormatLoading[0] = false;

                    // Display failures carry the ad JSON together with both the SDK's error and
                    // the mediated network's code and message.
                    ALM.cADFDA(adInfoJson(ad, 0), error.getCode(), nullToEmpty(error.getMessage()),
                            error.getMediatedNetworkErrorCode(), nullToEmpty(error.getMediatedNetworkErrorMessage()));
                }
            });

            // Revenue events leave the loading flag alone.
            interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    Log.d("ALM", "Interstitial: onAdRevenuePaid");

                    ALM.cADPRFA(adInfoJson(ad, 0));
                }
            });
        }
        return interstitialAd;
    }

    /**
     * Runs on the UI thread via clearBanner and createBanner. Resetting the banner's done flag
     * makes the next createBanner wait on listeners again.
     */
    private void removeBanner() {
        // A null view means no banner is shown, so a second clearBanner does nothing and leaves
        // the done flag as it is.
        if (bannerAdView != null) {
            ViewGroup rootView = activity.findViewById(android.R.id.content);
            // The view is removed from the same content view that createBanner added it to, and
            // only then is it destroyed.
            rootView.removeView(bannerAdView);
            bannerAdView.stopAutoRefresh();
            bannerAdView.destroy();
            // With the field null, setBannerVisibility, updateBannerRefresh,
            // setLocalExtraParameter and drainFormatListeners all skip the banner.
            bannerAdView = null;
            adFormatListenersDone[2] = false;
        }
    }

    /**
     * Runs on the UI thread via showBanner. Removes a banner already shown, then adds a full-width
     * banner pinned to the bottom of the content view.
     */
    private void createBanner() {
        // Runs first so that an old view leaves the layout and is destroyed before the field is
        // replaced.
        removeBanner();
        // Unlike the other ad objects, the view is built with AxmolActivity.getContext() rather
        // than the captured activity. Both listeners are handed this manager.
        bannerAdView = new MaxAdView(bannerUnitId, (Activity) AxmolActivity.getContext());
        bannerAdView.setListener(new BannerAdListener(this));
        bannerAdView.setRevenueListener(new BannerRevenueListener(this));

        int width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Both terms are in pixels. A 50 dp phone banner at density 2.0 gives 100, plus whatever
        // AU.cpp_gBP() returns.
        int heightPx = (int) getBannerHeightPx() + (int) AU.cpp_gBP();

        // The inset is added to the height, so with BOTTOM gravity the view also covers the inset
        // area along the bottom edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, heightPx, android.view.Gravity.BOTTOM);
        bannerAdView.setLayoutParams(params);

        bannerAdView.setBackgroundColor(bannerBackgroundColor);

        if (adaptiveBanner) {
            // Set before any load, so the first request already carries it.
            bannerAdView.setExtraParameter("adaptive_banner", "true");
        }

        // The default -1 leaves the SDK's own refresh interval in place.
        if (bannerRefreshSeconds > 0) {
            bannerAdView.setExtraParameter("ad_refresh_seconds", Integer.toString(bannerRefreshSeconds));
        }

        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // The view is added before it loads, so it is attached whether it loads here or later in
        // drainFormatListeners.
        rootView.addView(bannerAdView);

        // Auto refresh starts even when the first load is held back for listeners.
        bannerAdView.startAutoRefresh();

        // The placement is set before both the load below and the deferred load in
        // drainFormatListeners.
        bannerAdView.setPlacement(bannerPlacement);

        //if tertiary listener present and not satisfied...
        if (!formatListeners.get(2).isEmpty() &&
                !adFormatListenersDone[2]) {
            //notify listeners
            for (FlagHolder flagHolder : formatListeners.get(2)) {
                // No load is made here; the view stays attached and empty until the last holder's
                // flag reaches drainFormatListeners.
                flagHolder.applyFlag(2);
            }
        } else {
            // With no pending banner listeners the banner loads at once; otherwise
            // drainFormatListeners loads it.
            bannerAdView.loadAd();
        }
    }

    /**
     * Unlike createBanner, this writes the value even when it is zero or negative.
     */
    private void updateBannerRefresh() {
        // With no banner, the value waits in bannerRefreshSeconds for the next createBanner, which
        // applies it only when it is above 0.
        if (bannerAdView != null) {
            bannerAdView.setExtraParameter("ad_refresh_seconds", Integer.toString(bannerRefreshSeconds));
        }
    }

    /**
     * Visibility is not stored, so a banner built by a later showBanner starts visible even if the
     * previous one was hidden.
     */
    private void setBannerVisibility(boolean hidden) {
        //bannerAdView is null while no banner is shown
        if (bannerAdView != null) {
            // INVISIBLE keeps the banner's layout space; the view stays attached.
            int visibility = (hidden) ? View.INVISIBLE : View.VISIBLE;
            bannerAdView.setVisibility(visibility);
        }
    }

    /**
     * Same lazy pattern as getInterstitial, except the object comes from MaxRewardedAd.getInstance
     * rather than a constructor.
     */
    private MaxRewardedAd getRewardedAd() {
        // Logs the three values the getter checks on every call, including readiness checks and
        // shows.
        Log.d("ALM", "rewardedAd() " + sdkInitialized + " / " + (rewardedAd != null) + " / " + rewardedUnitId);
        if (!sdkInitialized) return null;

        if (rewardedAd == null && rewardedUnitId != null) {
            // The listeners below are set on the object getInstance returns, and only once, since
            // the field is non-null afterwards.
            rewardedAd = MaxRewardedAd.getInstance(rewardedUnitId, activity);

            // Same rules as the interstitial listener, tagged with format 1. onUserRewarded
            // additionally reaches ALM.cADRUFA.
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.d("ALM", "Rewarded: onAdLoaded");

                    adFormatLoading[1] = false;

                    ALM.cADLA(adInfoJson(ad, 1));
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.d("ALM", "Rewarded: onAdLoadFailed");

                    adFormatLoading[1] = false;

                    ALM.cADFLA(1, adUnitId, error.getCode(), nullToEmpty(error.getMessage()));
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.d("ALM", "Rewarded: onAdDisplayed");

                    adFormatLoading[1] = false;

                    ALM.cADDA(adInfoJson(ad, 1));
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.d("ALM", "Rewarded: onAdHidden");

                    adFormatLoading[1] = false;

                    ALM.cADHA(adInfoJson(ad, 1));
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.d("ALM", "Rewarded: onAdClicked");

                    adFormatLoading[1] = false;

                    ALM.cADCA(adInfoJson(ad, 1));
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.d("ALM", "Rewarded: onAdDisplayFailed");

                    adFormatLoading[1] = false;

                    ALM.cADFDA(adInfoJson(ad, 1), error.getCode(), nullToEmpty(error.getMessage()),
                            error.getMediatedNetworkErrorCode(), nullToEmpty(error.getMediatedNetworkErrorMessage()));
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    Log.d("ALM", "Rewarded: onUserRewarded");

                    adFormatLoading[1] = false;

                    // Only the ad JSON is passed; the MaxReward itself is not forwarded.
                    ALM.cADRUFA(adInfoJson(ad, 1));
                }

                // Video start and completion are ignored, so they neither clear the loading flag
                // nor reach ALM.
                @Override
                public void onRewardedVideoStarted(MaxAd ad) {

                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {

                }
            });

            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    Log.d("ALM", "Rewarded: onAdRevenuePaid");

                    ALM.cADPRFA(adInfoJson(ad, 1));
                }
            });
        }
        return rewardedAd;
    }

    private AppLovinSdk getSdk() {
        return AppLovinSdk.getInstance(this.activity);
    }

    /**
     * Applied to MaxError messages, so the strings passed on are never null.
     */
    final String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Builds the event payload passed to ALM. revenue and format are always present, while string
     * fields are added only when non-null and non-empty. For example, a format 1 ad with revenue
     * 0.002 and no strings gives {"revenue":0.002,"format":1}. Returns "" if building the JSON
     * fails.
     */
    final String adInfoJson(MaxAd maxAd, int format) {
        JSONObject json = new JSONObject();
        try {
            // getRevenue is a double; org.json rejects NaN or infinite doubles with a
            // JSONException, which makes the method return "".
            json.put("revenue", maxAd.getRevenue());
            json.put("format", format);

            // Each getter is called twice, and an empty string is skipped the same way as null, so
            // a key is left out rather than written empty.
            if (maxAd.getNetworkName() != null && !maxAd.getNetworkName().isEmpty()) {
                json.put("networkName", maxAd.getNetworkName());
            }
            if (maxAd.getNetworkPlacement() != null && !maxAd.getNetworkPlacement().isEmpty()) {
                json.put("networkPlacement", maxAd.getNetworkPlacement());
            }
            if (maxAd.getAdUnitId() != null && !maxAd.getAdUnitId().isEmpty()) {
                json.put("adUnitId", maxAd.getAdUnitId());
            }
            if (maxAd.getCreativeId() != null && !maxAd.getCreativeId().isEmpty()) {
                json.put("creativeId", maxAd.getCreativeId());
            }
            if (maxAd.getPlacement() != null && !maxAd.getPlacement().isEmpty()) {
                json.put("placement", maxAd.getPlacement());
            }
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    /**
     * Parses the IAB TCF additional-consent string of the form "version~id.id...". For example,
     * "1~7.89.2526" gives [7, 89, 2526], and a non-numeric id becomes -1. A missing key, an empty
     * value, or no second section gives an empty array; "1~" counts as no second section because
     * split drops the trailing empty part.
     */
    private int[] getAddtlConsentIds() {
        // IAB TCF keeps its values in the default shared preferences of the current context.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String addtlConsent = sharedPreferences.getString("IABTCF_AddtlConsent", "");
        if (!addtlConsent.isEmpty()) {
            String[] sections = addtlConsent.split("~");
            if (sections.length > 1) {
                // The dot is escaped because split takes a regex, where an unescaped "." would
                // match every character.
                String[] idStrings = sections[1].split("\\.");
                // Only sections[1] is read, so a third section is ignored; for example "1~7~9"
                // gives [7].
                int[] ids = new int[idStrings.length];
                for (int i = 0; i < idStrings.length; i++) {
                    try {
                        ids[i] = Integer.parseInt(idStrings[i]);
                    } catch (Exception e) {
                        ids[i] = -1;
                    }
                }
                return ids;
            }
        }
        return new int[0];
    }

    /**
     * Reads the IAB TCF purpose-consent bit string, where character i stands for purpose i+1, and
     * requires purposes 1, 8 and 10. "1111111111" passes. A string shorter than 10 characters, or
     * one with '0' at index 0, 7 or 9, fails.
     */
    private boolean hasPurposeConsents() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String purposeConsents = sharedPreferences.getString("IABTCF_PurposeConsents", "");
        // The length check makes isEmpty redundant but ensures evaluation stops before any charAt
        // could go past the end.
        return !purposeConsents.isEmpty() && purposeConsents.length() >= 10 && purposeConsents.charAt(0) == '1' && purposeConsents.charAt(7) == '1' && purposeConsents.charAt(9) == '1';
    }

    /**
     * Returns null once app open is routed through an interstitial, so after
     * enableAppOpenInterstitial only getAppOpenInterstitial serves format 3.
     */
    private MaxAppOpenAd getAppOpenAd() {
        if (!sdkInitialized || appOpenAsInterstitial) return null;

        // Nothing clears appOpenAd when enableAppOpenInterstitial runs, so a built object stays in
        // the field but can no longer be reached through this getter.
        if (appOpenAd == null && appOpenUnitId != null) {
            appOpenAd = new MaxAppOpenAd(appOpenUnitId, activity);

            // Same rules as the interstitial listener, tagged with format 3.
            appOpenAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.d("ALM", "AppOpen: onAdLoaded");

                    adFormatLoading[3] = false;

                    ALM.cADLA(adInfoJson(ad, 3));
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.d("ALM", "AppOpen: onAdLoadFailed");

                    adFormatLoading[3] = false;

                    ALM.cADFLA(3, adUnitId, error.getCode(), nullToEmpty(error.getMessage()));
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.d("ALM", "AppOpen: onAdDisplayed");

                    adFormatLoading[3] = false;

                    ALM.cADDA(adInfoJson(ad, 3));
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.d("ALM", "AppOpen: onAdHidden");

                    adFormatLoading[3] = false;

                    ALM.cADHA(adInfoJson(ad, 3));
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.d("ALM", "AppOpen: onAdClicked");

                    adFormatLoading[3] = false;

                    ALM.cADCA(adInfoJson(ad, 3));
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.d("ALM", "AppOpen: onAdDisplayFailed");

                    adFormatLoading[3] = false;

                    ALM.cADFDA(adInfoJson(ad, 3), error.getCode(), nullToEmpty(error.getMessage()),
                            error.getMediatedNetworkErrorCode(), nullToEmpty(error.getMediatedNetworkErrorMessage()));
                }
            });

            appOpenAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    Log.d("ALM", "AppOpen: onAdRevenuePaid");

                    ALM.cADPRFA(adInfoJson(ad, 3));
                }
            });
        }
        return appOpenAd;
    }

    /**
     * Counterpart of getAppOpenAd: a MaxInterstitialAd on the app open unit id that reports as
     * format 3. Returns null until enableAppOpenInterstitial has run.
     */
    private MaxInterstitialAd getAppOpenInterstitial() {
        if (!sdkInitialized || !appOpenAsInterstitial) return null;

        if (appOpenInterstitialAd == null && appOpenUnitId != null) {
            // Shares appOpenUnitId with the app open wrapper, so one setAdFormatUnitId(3, ...)
            // serves whichever mode is active.
            appOpenInterstitialAd = new MaxInterstitialAd(appOpenUnitId, activity);

            // Same rules as the interstitial listener, tagged with format 3.
            appOpenInterstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    // Both wrappers report format 3 to ALM, so these log tags are what tells them
                    // apart.
                    Log.d("ALM", "AppOpen/Interstitial: onAdLoaded");

                    adFormatLoading[3] = false;

                    ALM.cADLA(adInfoJson(ad, 3));
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Log.d("ALM", "AppOpen/Interstitial: onAdLoadFailed");

                    adFormatLoading[3] = false;

                    ALM.cADFLA(3, adUnitId, error.getCode(), nullToEmpty(error.getMessage()));
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.d("ALM", "AppOpen/Interstitial: onAdDisplayed");

                    adFormatLoading[3] = false;

                    ALM.cADDA(adInfoJson(ad, 3));
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.d("ALM", "AppOpen/Interstitial: onAdHidden");

                    adFormatLoading[3] = false;

                    ALM.cADHA(adInfoJson(ad, 3));
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.d("ALM", "AppOpen/Interstitial: onAdClicked");

                    adFormatLoading[3] = false;

                    ALM.cADCA(adInfoJson(ad, 3));
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.d("ALM", "AppOpen/Interstitial: onAdDisplayFailed");

                    adFormatLoading[3] = false;

                    ALM.cADFDA(adInfoJson(ad, 3), error.getCode(), nullToEmpty(error.getMessage()),
                            error.getMediatedNetworkErrorCode(), nullToEmpty(error.getMediatedNetworkErrorMessage()));
                }
            });

            appOpenInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    Log.d("ALM", "AppOpen/Interstitial: onAdRevenuePaid");

                    ALM.cADPRFA(adInfoJson(ad, 3));
                }
            });
        }
        return appOpenInterstitialAd;
    }

    /**
     * Reads the current context on every call, unlike the activity field.
     */
    private Context getContext() {
        return AxmolActivity.getContext();
    }

    /**
     * Lazy singleton without synchronization. The first call must happen while
     * AxmolActivity.getContext() is the activity.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            // Later calls return this same object, still holding the activity it captured here.
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Starts the SDK with MAX mediation. The getters return null until the callback sets
     * sdkInitialized, so loads, readiness checks and shows before that do nothing.
     */
    public void initialize(String sdkKey, boolean selfTrack) {
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, activity)
                .setMediationProvider("max")
                .build();

        getSdk().initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration sdkConfiguration) {
                // Set before the consent work, so the getters already return ad objects when
                // ALM.cADI and anything it triggers run.
                sdkInitialized = true;

                boolean isConsentFlowUserGeographyGdpr = false;

                boolean userConsent = true;
                int[] addtl = new int[0];

                // In GDPR geography, consent is read from the stored TCF values. Elsewhere,
                // consent is set to true and reported with an empty id list.
                if (sdkConfiguration.getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
                    isConsentFlowUserGeographyGdpr = true;

                    // Unlike the else branch, nothing is written to AppLovinPrivacySettings here;
                    // the stored TCF values are only read and reported.
                    userConsent = hasPurposeConsents();
                    addtl = getAddtlConsentIds();
                } else {
                    AppLovinPrivacySettings.setHasUserConsent(true, getContext());
                }

                // For example, a GDPR-geography user whose purpose string has '0' at index 7 and
                // whose additional consent is "1~7.89" gives (true, false, [7, 89]).
                ALM.cADI(isConsentFlowUserGeographyGdpr, userConsent, addtl);

                Log.d("ALM", "onSdkInitialized");
            }
        });
    }

    //note: returns true from a load request until the ad format loads or fails to load
    public boolean isAdFormatLoading(int format) {
        Log.d("ALM", "isAdFormatLoading " + format);
        return adFormatLoading[format];
    }

    /**
     * The getters create the ad object as a side effect. The banner (2) and unknown formats report
     * false.
     */
    public boolean isAdFormatReady(int format) {
        Log.d("ALM", "isAdFormatReady " + format);

        boolean adFormatReady = false;

        switch (format) {
            case 0:
                // Before the SDK callback or without a unit id the getter is null and the result
                // stays false.
                adFormatReady = getInterstitial() != null && getInterstitial().isReady();
                break;

            case 1:
                adFormatReady = getRewardedAd() != null && getRewardedAd().isReady();
                break;

            case 3:
                // The flag picks the wrapper, so after enableAppOpenInterstitial an app open ad
                // that had loaded no longer counts as ready.
                adFormatReady = appOpenAsInterstitial ? getAppOpenInterstitial() != null && getAppOpenInterstitial().isReady() : getAppOpenAd() != null && getAppOpenAd().isReady();
                break;
        }

        return adFormatReady;
    }

    /**
     * Banner loads go through showBanner instead. A repeated call while the flag is set is
     * ignored. The format must be 0 to 3.
     */
    public void loadAdFormat(int format) {
        Log.d("ALM", "loadAdFormat " + format);

        if (format != 2 && !adFormatLoading[format]) {
            //set flag to true to indicate load request was received
            adFormatLoading[format] = true;
            dispatchLoad(format);
        }
    }

    /**
     * Only stores the id; an ad object already built keeps its old one. Format 2 is ignored here,
     * since the banner id comes from configureBanner.
     */
    public void setAdFormatUnitId(int format, String adUnitId) {
        Log.d("ALM", "setAdFormatUnitId: " + adUnitId);

        // Passing null clears the stored id, so an object not yet built for that format will not
        // be built.
        switch (format) {
            case 0:
                interstitialUnitId = adUnitId;
                break;

            case 1:
                rewardedUnitId = adUnitId;
                break;

            case 3:
                appOpenUnitId = adUnitId;
                break;
        }
    }

    /**
     * The getters build the ad object if it is missing, so a bid that holds back the first load
     * reaches the ad that this load then uses. The banner's view exists only between showBanner and
     * clearBanner; otherwise the value is dropped.
     */
    public void setLocalExtraParameter(String key, Object value, int format) {
        switch (format) {
            case 0:
                // Before the SDK callback the getter returns null and the value is dropped, not
                // kept for later.
                if (getInterstitial() != null) {
                    getInterstitial().setLocalExtraParameter(key, value);
                }
                break;

            case 1:
                if (getRewardedAd() != null) {
                    getRewardedAd().setLocalExtraParameter(key, value);
                }
                break;

            case 2:
                if (bannerAdView != null) {
                    bannerAdView.setLocalExtraParameter(key, value);
                }
                break;

            case 3:
                // Goes to whichever wrapper the flag selects now; a value set before
                // enableAppOpenInterstitial stays on the old app open object.
                if (appOpenAsInterstitial) {
                    if (getAppOpenInterstitial() != null) {
                        getAppOpenInterstitial().setLocalExtraParameter(key, value);
                    }
                } else {
                    if (getAppOpenAd() != null) {
                        getAppOpenAd().setLocalExtraParameter(key, value);
                    }
                }
                break;
        }
    }

    public void setAgeRestrictedUser(boolean isAgeRestrictedUser) {
        Log.d("ALM", "setAgeRestrictedUser");
        // Passed straight to the SDK's privacy settings with the current context; nothing is kept
        // in this class.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrictedUser, getContext());
    }

    /**
     * One-way switch. Format 3 uses whichever wrapper matches the flag at each call.
     */
    public void enableAppOpenInterstitial() {
        // adFormatLoading[3] is left as it is; a load already running on the app open ad still
        // clears it through that ad's own listener.
        appOpenAsInterstitial = true;
    }

    /**
     * Stored for banners created later, and pushed to the current banner on the UI thread.
     */
    public void setBannerRefreshSeconds(int secs) {
        // Written on the calling thread before the posted task reads it.
        bannerRefreshSeconds = secs;
        this.activity.runOnUiThread(() -> updateBannerRefresh());
    }

    public void setDoNotSell(boolean doNotSell) {
        Log.d("ALM", "setDoNotSell");
        AppLovinPrivacySettings.setDoNotSell(doNotSell, getContext());
    }

    public void setUserConsent(boolean hasUserConsent) {
        Log.d("ALM", "setUserConsent");
        // Outside GDPR geography the init callback sets consent to true, so a
        // setUserConsent(false) made before that callback is overwritten.
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, getContext());
    }

    /**
     * Shows only an ad that is ready. Otherwise nothing happens and nothing is reported.
     */
    public void showAdFormat(int format, String placement) {
        Log.d("ALM", "showAdFormat " + format + " " + placement);

        boolean adFormatLoaded = false;

        // Format 2 and unknown ints match no case, so a banner cannot be shown through this
        // method.
        switch (format) {
            case 0:
                adFormatLoaded = getInterstitial() != null && getInterstitial().isReady();
                if (adFormatLoaded) {
                    getInterstitial().showAd(placement);
                }
                break;

            case 1:
                adFormatLoaded = getRewardedAd() != null && getRewardedAd().isReady();
                if (adFormatLoaded) {
                    getRewardedAd().showAd(placement);
                }
                break;

            case 3:
                if (appOpenAsInterstitial) {
                    adFormatLoaded = getAppOpenInterstitial() != null && getAppOpenInterstitial().isReady();
                    if (adFormatLoaded) {
                        getAppOpenInterstitial().showAd(placement);
                    }
                } else {
                    adFormatLoaded = getAppOpenAd() != null && getAppOpenAd().isReady();
                    if (adFormatLoaded) {
                        getAppOpenAd().showAd(placement);
                    }
                }
                break;
        }
    }

    /**
     * Shows the consent flow again for an existing user. On error, it opens the privacy policy URI
     * if the SDK settings hold one. Either way it re-reads the stored TCF consent and reports it
     * through ALM.cADEG.
     */
    public void showConsentFlow() {
        // The flow is hosted by the captured activity, and the listener runs once the flow ends,
        // with or without an error.
        getSdk().getCmpService().showCmpForExistingUser(activity, new AppLovinCmpService.OnCompletedListener() {
            @Override
            public void onCompleted(AppLovinCmpError error) {
                if (error != null) {
                    // An error occurred during the flow
                    if (getSdk().getSettings() != null && getSdk().getSettings().getTermsAndPrivacyPolicyFlowSettings() != null && getSdk().getSettings().getTermsAndPrivacyPolicyFlowSettings().getPrivacyPolicyUri() != null) {
                        Context ctx = AxmolActivity.getContext();
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, getSdk().getSettings().getTermsAndPrivacyPolicyFlowSettings().getPrivacyPolicyUri()));
                    }
                }

                // Read after the flow ends, so the reported values reflect whatever the flow
                // stored, also after an error.
                boolean userConsent = hasPurposeConsents();
                int[] addtl = getAddtlConsentIds();

                ALM.cADEG(userConsent, addtl);
            }
        });
    }

    public void showMediationDebugger() {
        getSdk().showMediationDebugger();
    }

    /**
     * The view change runs on the UI thread.
     */
    public void setBannerHidden(boolean hidden) {
        this.activity.runOnUiThread(() -> setBannerVisibility(hidden));
    }

    /**
     * Called as holders set their flags. It returns while any holder for the type still lacks its
     * flag; the last one marks the type done and starts the deferred load. For the banner with no
     * view yet, only the done flag is set, so the next createBanner loads directly. Synchronized
     * so that two callers cannot both pass the check and load twice.
     */
    public synchronized void drainFormatListeners(FlagHolder flagHolder, boolean success, int listenerType) {
        //if listeners for given type not yet satisfied...
        if (!adFormatListenersDone[listenerType]) {
            // The loop checks every registered holder, not only the caller; with holders A and B,
            // A's call returns here and only B's call goes on to load.
            for (FlagHolder fh : formatListeners.get(listenerType)) {
                //wait until every listener has set its flag for this type
                if (!fh.isFlagSet(listenerType)) return;
            }

            // Set before the load, so any later call for this type, including one made during the
            // load, finds it done and does nothing.
            adFormatListenersDone[listenerType] = true;

            if (listenerType == 2) {
                if (bannerAdView != null) {
                    bannerAdView.loadAd();
                }
            } else {
                dispatchLoad(listenerType);
            }
        }
    }

    /**
     * A holder joins every format whose text field is non-null. Registering after a format is done
     * does not affect its loads, and registering the same holder twice adds it twice.
     */
    public void registerFormatListener(FlagHolder flagHolder) {
        //if listener contains string for given type, add to listeners for given type
        if (flagHolder.primaryText != null) {
            // primaryText, secondaryText, tertiaryText and quaternaryText map to formats 0, 1, 2
            // and 3 in that order.
            formatListeners.get(0).add(flagHolder);
        }

        if (flagHolder.secondaryText != null) {
            formatListeners.get(1).add(flagHolder);
        }

        if (flagHolder.tertiaryText != null) {
            formatListeners.get(2).add(flagHolder);
        }

        if (flagHolder.quaternaryText != null) {
            formatListeners.get(3).add(flagHolder);
        }
    }

    public void clearBanner() {
        Log.d("ApplovinManager", "clearBanner");

        // When called off the UI thread the task is queued, so a showBanner queued earlier builds
        // its banner first and this then removes it.
        this.activity.runOnUiThread(() -> removeBanner());
    }

    /**
     * Only stores the settings. They apply at the next showBanner, not to a banner already shown.
     */
    public void configureBanner(String bannerAdUnitId, boolean adaptive, String placement, int backgroundColor) {
        Log.d("ALM", "configureBanner: " + bannerAdUnitId + " / " + adaptive + " / " + backgroundColor);

        adaptiveBanner = adaptive;
        bannerUnitId = bannerAdUnitId;
        // The placement may be null; createBanner passes it to setPlacement unchanged.
        bannerPlacement = placement;
        bannerBackgroundColor = backgroundColor;
    }

    /**
     * Nothing is created without a configured unit id.
     */
    public void showBanner() {
        // Checked on the calling thread before posting, while createBanner reads the configured
        // fields only when the UI task runs.
        if (bannerUnitId == null) return;

        this.activity.runOnUiThread(() -> createBanner());
    }

    /**
     * Lists adapters as objects with name, adapterVersion, adapterClassName and sdkVersion.
     * Returns "" if building the JSON fails.
     */
    public String getMediatedNetworksJson() {
        List<MaxMediatedNetworkInfo> mediatedNetworks = getSdk().getAvailableMediatedNetworks();

        try {
            JSONArray networks = new JSONArray();
            // An empty list gives "[]"; org.json drops a key whose value is null, so a missing
            // field leaves that key out of its object.
            for (MaxMediatedNetworkInfo networkInfo : mediatedNetworks) {
                JSONObject network = new JSONObject();
                network.put("name", networkInfo.getName());
                network.put("adapterVersion", networkInfo.getAdapterVersion());
                network.put("adapterClassName", networkInfo.getAdapterClassName());
                network.put("sdkVersion", networkInfo.getSdkVersion());

                networks.put(network);
            }
            return networks.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Returns pixels: 50 dp on phones, 90 dp on tablets, or the SDK's adaptive height when
     * adaptive, converted with dpToPx. A phone at density 3.0 gives 150.
     */
    public float getBannerHeightPx() {
        boolean isTablet = AppLovinSdkUtils.isTablet(AxmolActivity.getContext());

        // The dp height is picked first and one dpToPx call converts whichever height applies; a
        // tablet at density 2.0 gives 90 dp, or 180 px.
        int staticBannerHeightDp = (isTablet ? 90 : 50);

        // The adaptive size is computed from the captured activity, while the tablet check and the
        // conversion use the current context.
        return AppLovinSdkUtils.dpToPx(AxmolActivity.getContext(), adaptiveBanner ? MaxAdFormat.BANNER.getAdaptiveSize(this.activity).getHeight() : staticBannerHeightDp);
    }
}
