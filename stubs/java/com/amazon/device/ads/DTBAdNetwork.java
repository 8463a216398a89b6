/*
 * Stand-in for Amazon Publisher Services bidding, an ad service that no registry reached here
 * serves: only the members that this project calls.
 */
package com.amazon.device.ads;

public enum DTBAdNetwork { MAX }
