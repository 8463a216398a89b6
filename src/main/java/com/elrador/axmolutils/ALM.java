package com.elrador.axmolutils;

import com.applovin.sdk.AppLovinSdk;

/**
 * Static entry points for the native side. Each cpp_ method forwards to the AdManager singleton,
 * so these calls share that instance's state.
 */
public class ALM {
    /**
     * These natives carry no Java body; the native library must be loaded before any of them is
     * called, or the call fails with UnsatisfiedLinkError.
     */
    public static native void cADPRFA(String s);
    public static native void cADLA(String s);
    public static native void cADI(boolean timestamp, boolean testDevice, int[] testDevices);
    public static native void cADDA(String key);
    public static native void cADCA(String s);
    public static native void cADCoA(String s);
    public static native void cADEA(String s);
    public static native void cADHA(String s);
    public static native void cADEG(boolean cmp, int[] ageRestriction);
    public static native void cADRUFA(String key);
    public static native void cADFLA(int adType, String unitId, int retries, String token);
    public static native void cADFDA(String finishedReason, int adType, String reason, int type, String crash);

    public static void cpp_cfB(String adUnitId, boolean adaptive, String adaptiveType, int refreshInterval) {
        AdManager.getInstance().configureBanner(adUnitId, adaptive, adaptiveType, refreshInterval);
    }

    public static void cpp_clB() {
        AdManager.getInstance().clearBanner();
    }

    public static void cpp_crB() {
        AdManager.getInstance().showBanner();
    }

    public static float cpp_gBH() {
        return AdManager.getInstance().getBannerHeightDp();
    }

    /**
     * Reads the AppLovin SDK version constant directly, so it works before AdManager is
     * initialized.
     */
    public static String cpp_gV() {
        return AppLovinSdk.VERSION;
    }

    public static void cpp_lAF(int adType) {
        AdManager.getInstance().loadAdFormat(adType);
    }

    public static void cpp_sAF(int adType, String unitId) {
        AdManager.getInstance().showAdFormat(adType, unitId);
    }

    public static void cpp_sAFUI(int adType, String unitId) {
        AdManager.getInstance().setAdFormatUnitId(adType, unitId);
    }

    public static void cpp_sAOAI() {
        AdManager.getInstance().enableAppOpenInterstitial();
    }

    /**
     * The flag is passed through unchanged as the age-restricted-user setting, whatever its
     * parameter name suggests.
     */
    public static void cpp_sARU(boolean adRefreshUsed) {
        AdManager.getInstance().setAgeRestrictedUser(adRefreshUsed);
    }

    public static void cpp_sBRD(int delayInSec) {
        AdManager.getInstance().setBannerRefreshSeconds(delayInSec);
    }

    /**
     * The flag is passed through unchanged as the do-not-sell setting.
     */
    public static void cpp_sDNS(boolean debug) {
        AdManager.getInstance().setDoNotSell(debug);
    }

    public static void cpp_sGS() {
        AdManager.getInstance().showConsentFlow();
    }

    public static void cpp_sMD() {
        AdManager.getInstance().showMediationDebugger2();
    }

    public static String cpp_gAMN() {
        return AdManager.getInstance().getMediatedNetworksJson();
    }

    public static void cpp_sUC(boolean validUserConsent) {
        AdManager.getInstance().setUserConsent(validUserConsent);
    }

    public static void cpp_tHB(boolean bShow) {
        AdManager.getInstance().setBannerHidden(!bShow);
    }

    public static void cpp_i(String unitId, boolean bEnabled) {
        AdManager.getInstance().initialize2(unitId, bEnabled);
    }

    public static boolean cpp_iAFL(int adType) {
        return AdManager.getInstance().isAdFormatLoading(adType);
    }

    public static boolean cpp_iAFR(int adType) {
        return AdManager.getInstance().isAdFormatReady(adType);
    }
}
