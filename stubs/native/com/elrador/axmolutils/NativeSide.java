/*
 * Stand-in for the game's native side, which implements the native callbacks in C++: Robolectric
 * shadows of ALM, NKI and SM, named in robolectric.properties, that print each callback with its
 * arguments and keep it, in order, in calls.
 */
package com.elrador.axmolutils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class NativeSide {
    /**
     * Each callback received, as name(argument, ...), with arrays written out.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Instead of running game code, each callback is formatted and kept: receive("cADI", true,
     * false, new int[]{1, 2}) deep-prints as [true, false, [1, 2]], the outer brackets are cut,
     * and cADI(true, false, [1, 2]) is printed and added to calls.
     */
    static void receive(String name, Object... arguments) {
        String list = Arrays.deepToString(arguments);
        String call = name + "(" + list.substring(1, list.length() - 1) + ")";
        System.out.println("native <- " + call);
        calls.add(call);
    }

    @Implements(ALM.class)
    public static class ShadowALM {
        @Implementation
        protected static void cADPRFA(String adInfo) {
            receive("cADPRFA", adInfo);
        }

        @Implementation
        protected static void cADLA(String adInfo) {
            receive("cADLA", adInfo);
        }

        @Implementation
        protected static void cADI(boolean gdprGeography, boolean userConsent, int[] addtlConsentIds) {
            receive("cADI", gdprGeography, userConsent, addtlConsentIds);
        }

        @Implementation
        protected static void cADDA(String adInfo) {
            receive("cADDA", adInfo);
        }

        @Implementation
        protected static void cADCA(String adInfo) {
            receive("cADCA", adInfo);
        }

        @Implementation
        protected static void cADCoA(String adInfo) {
            receive("cADCoA", adInfo);
        }

        @Implementation
        protected static void cADEA(String adInfo) {
            receive("cADEA", adInfo);
        }

        @Implementation
        protected static void cADHA(String adInfo) {
            receive("cADHA", adInfo);
        }

        @Implementation
        protected static void cADEG(boolean userConsent, int[] addtlConsentIds) {
            receive("cADEG", userConsent, addtlConsentIds);
        }

        @Implementation
        protected static void cADRUFA(String adInfo) {
            receive("cADRUFA", adInfo);
        }

        @Implementation
        protected static void cADFLA(int adType, String adUnitId, int errorCode, String errorMessage) {
            receive("cADFLA", adType, adUnitId, errorCode, errorMessage);
        }

        @Implementation
        protected static void cADFDA(String adInfo, int errorCode, String errorMessage, int mediatedNetworkErrorCode, String mediatedNetworkErrorMessage) {
            receive("cADFDA", adInfo, errorCode, errorMessage, mediatedNetworkErrorCode, mediatedNetworkErrorMessage);
        }
    }

    @Implements(NKI.class)
    public static class ShadowNKI {
        @Implementation
        protected void cDUT(int editorId, String text) {
            receive("cDUT", editorId, text);
        }

        @Implementation
        protected void cDH(int editorId) {
            receive("cDH", editorId);
        }
    }

    @Implements(SM.class)
    public static class ShadowSM {
        @Implementation
        protected static void cFHAU(String callbackId, String jsManifest) {
            receive("cFHAU", callbackId, jsManifest);
        }
    }
}
