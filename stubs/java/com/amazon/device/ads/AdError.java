/*
 * Stand-in for Amazon Publisher Services bidding, an ad service that no registry reached here
 * serves: only the members that this project calls.
 */
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
