/*
 * Stand-in for AppLovin MAX, an ad service whose SDK is under the vendor's own licence and is not
 * served here: only the members that this project calls. The stand-in holds no privacy policy.
 */
package com.applovin.sdk;

import android.net.Uri;

public class AppLovinSdkSettings {
    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return new TermsAndPrivacyPolicyFlowSettings();
    }

    public static class TermsAndPrivacyPolicyFlowSettings {
        public Uri getPrivacyPolicyUri() {
            return null;
        }
    }
}
