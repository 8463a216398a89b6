/*
 * Stand-in for AppLovin MAX, an ad service whose SDK is under the vendor's own licence and is not
 * served here: only the members that this project calls. Answers come on the main looper, as from the service.
 */
package com.applovin.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.Collections;
import java.util.List;

public class AppLovinSdk {
    public static final String VERSION = "1.0.0-stand-in";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration sdkConfiguration);
    }

    private static AppLovinSdk instance;

    private final Context context;
    private AppLovinSdkConfiguration.ConsentFlowUserGeography consentFlowUserGeography = AppLovinSdkConfiguration.ConsentFlowUserGeography.OTHER;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    /**
     * One SDK for each context, so a new activity starts with a new one.
     */
    public static AppLovinSdk getInstance(Context context) {
        // The service keeps one SDK for the whole app whatever context is passed; here a different
        // context replaces it.
        if (instance == null || instance.context != context) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    /**
     * Where the service would place the user; only a test sets it, and it is OTHER otherwise.
     */
    public void setConsentFlowUserGeography(AppLovinSdkConfiguration.ConsentFlowUserGeography geography) {
        consentFlowUserGeography = geography;
    }

    public void initialize(AppLovinSdkInitializationConfiguration initConfig, SdkInitializationListener listener) {
        AppLovinSdkConfiguration sdkConfiguration = new AppLovinSdkConfiguration(consentFlowUserGeography);
        // The configuration is ignored and initialization always succeeds, unlike the service,
        // which starts up with the SDK key it carries.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(sdkConfiguration));
    }

    public AppLovinCmpService getCmpService() {
        return new AppLovinCmpService();
    }

    public AppLovinSdkSettings getSettings() {
        return new AppLovinSdkSettings();
    }

    /**
     * The stand-in serves its ads itself, so it is the one network listed.
     */
    public List<MaxMediatedNetworkInfo> getAvailableMediatedNetworks() {
        return Collections.singletonList(new MaxMediatedNetworkInfo("AppLovin", VERSION, MaxInterstitialAd.class.getName(), VERSION));
    }

    /**
     * Shows a dialog that lists the mediated networks.
     */
    public void showMediationDebugger() {
        String[] names = getAvailableMediatedNetworks().stream().map(MaxMediatedNetworkInfo::getName).toArray(String[]::new);
        new AlertDialog.Builder(context).setTitle("Mediation debugger").setItems(names, null).show();
    }
}
