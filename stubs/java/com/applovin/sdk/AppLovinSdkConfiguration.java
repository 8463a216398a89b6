/*
 * Stand-in for AppLovin MAX, an ad service whose SDK is under the vendor's own licence and is not
 * served here: only the members that this project calls.
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography { UNKNOWN, GDPR, OTHER }

    private final ConsentFlowUserGeography consentFlowUserGeography;

    AppLovinSdkConfiguration(ConsentFlowUserGeography consentFlowUserGeography) {
        this.consentFlowUserGeography = consentFlowUserGeography;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return consentFlowUserGeography;
    }
}
