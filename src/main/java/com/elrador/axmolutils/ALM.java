/*
 * Connects native game code and the Java ad layer in both directions. The static native methods
 * are entry points whose bodies live in native code; they take an ad info string, consent flags
 * with additional consent ids, or error codes and messages. Each cpp_ method is a static entry
 * point that forwards its arguments to the AdManager singleton, except cpp_gV, which reads
 * AppLovinSdk.VERSION directly.
 */
package com.elrador.axmolutils;

import com.applovin.sdk.AppLovinSdk;

public class ALM {
    public static native void cADPRFA(String adInfo);
    public static native void cADLA(String adInfo);
    /**
     * Carries the geography flag, the consent flag and the additional consent ids in one call;
     * cADEG has the same shape without the geography flag.
     */
    public static native void cADI(boolean gdprGeography, boolean userConsent, int[] addtlConsentIds);
    public static native void cADDA(String adInfo);
    public static native void cADCA(String adInfo);
    public static native void cADCoA(String adInfo);
    public static native void cADEA(String adInfo);
    public static native void cADHA(String adInfo);
    public static native void cADEG(boolean userConsent, int[] addtlConsentIds);
    public static native void cADRUFA(String adInfo);
    /**
     * Unlike the other ad callbacks, this takes no ad info string: the format is given as an int
     * ad type plus the unit id, along with the error code and message.
     */
    public static native void cADFLA(int adType, String adUnitId, int errorCode, String errorMessage);
    /**
     * A display failure carries both the top-level error and the mediated network's own error code
     * and message.
     */
    public static native void cADFDA(String adInfo, int errorCode, String errorMessage, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage);

    public static void cpp_cfB(String adUnitId, boolean adaptive, String placement, int backgroundColor) {
        AdManager.getInstance().configureBanner(adUnitId, adaptive, placement, backgroundColor);
    }

    public static void cpp_clB() {
        AdManager.getInstance().clearBanner();
    }

    public static void cpp_crB() {
        AdManager.getInstance().showBanner();
    }

    /**
     * Returns AdManager's pixel height as a float, with no unit conversion here.
     */
    public static float cpp_gBH() {
        return AdManager.getInstance().getBannerHeightPx();
    }

    public static String cpp_gV() {
        return AppLovinSdk.VERSION;
    }

    public static void cpp_lAF(int adType) {
        AdManager.getInstance().loadAdFormat(adType);
    }

    public static void cpp_sAF(int adType, String placement) {
        AdManager.getInstance().showAdFormat(adType, placement);
    }

    public static void cpp_sAFUI(int adType, String unitId) {
        AdManager.getInstance().setAdFormatUnitId(adType, unitId);
    }

    public static void cpp_sAOAI() {
        AdManager.getInstance().enableAppOpenInterstitial();
    }

    /**
     * The flag is passed through unchanged as the age-restricted-user setting.
     */
    public static void cpp_sARU(boolean isAgeRestrictedUser) {
        AdManager.getInstance().setAgeRestrictedUser(isAgeRestrictedUser);
    }

    public static void cpp_sBRD(int delayInSec) {
        AdManager.getInstance().setBannerRefreshSeconds(delayInSec);
    }

    public static void cpp_sDNS(boolean doNotSell) {
        AdManager.getInstance().setDoNotSell(doNotSell);
    }

    public static void cpp_sGS() {
        AdManager.getInstance().showConsentFlow();
    }

    public static void cpp_sMD() {
        AdManager.getInstance().showMediationDebugger();
    }

    public static String cpp_gAMN() {
        return AdManager.getInstance().getMediatedNetworksJson();
    }

    public static void cpp_sUC(boolean hasUserConsent) {
        AdManager.getInstance().setUserConsent(hasUserConsent);
    }

    public static void cpp_tHB(boolean bShow) {
        // Native code passes whether the banner should show, but AdManager takes a hidden flag, so
        // the value is negated: true shows the banner and false hides it.
        AdManager.getInstance().setBannerHidden(!bShow);
    }

    public static void cpp_i(String sdkKey, boolean bEnabled) {
        AdManager.getInstance().initialize(sdkKey, bEnabled);
    }

    public static boolean cpp_iAFL(int adType) {
        return AdManager.getInstance().isAdFormatLoading(adType);
    }

    public static boolean cpp_iAFR(int adType) {
        return AdManager.getInstance().isAdFormatReady(adType);
    }
}
