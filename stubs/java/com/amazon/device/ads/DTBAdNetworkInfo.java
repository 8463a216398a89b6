/*
 * Stand-in for Amazon Publisher Services bidding, an ad service that no registry reached here
 * serves: only the members that this project calls.
 */
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork adNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }
}
