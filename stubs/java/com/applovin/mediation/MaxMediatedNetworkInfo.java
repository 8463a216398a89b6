/*
 * Stand-in for AppLovin MAX, an ad service whose SDK is under the vendor's own licence and is not
 * served here: only the members that this project calls.
 */
package com.applovin.mediation;

public class MaxMediatedNetworkInfo {
    private final String name, adapterVersion, adapterClassName, sdkVersion;

    public MaxMediatedNetworkInfo(String name, String adapterVersion, String adapterClassName, String sdkVersion) {
        this.name = name;
        this.adapterVersion = adapterVersion;
        this.adapterClassName = adapterClassName;
        this.sdkVersion = sdkVersion;
    }

    public String getName() {
        return name;
    }

    public String getAdapterVersion() {
        return adapterVersion;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
