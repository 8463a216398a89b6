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

    static void receive(String name, Object... arguments) {
        String list = Arrays.deepToString(arguments);
        String call = name + "(" + list.substring(1, list.length() - 1) + ")";
        System.out.println("native <- " + call);
        calls.add(call);
    }

    @Implements(ALM.class)
    public static class ShadowALM {
        @Implementation
        protected static void cADPRFA(String s) {
            receive("cADPRFA", s);
        }

        @Implementation
        protected static void cADLA(String s) {
            receive("cADLA", s);
        }

        @Implementation
        protected static void cADI(boolean timestamp, boolean testDevice, int[] testDevices) {
            receive("cADI", timestamp, testDevice, testDevices);
        }

        @Implementation
        protected static void cADDA(String key) {
            receive("cADDA", key);
        }

        @Implementation
        protected static void cADCA(String s) {
            receive("cADCA", s);
        }

        @Implementation
        protected static void cADCoA(String s) {
            receive("cADCoA", s);
        }

        @Implementation
        protected static void cADEA(String s) {
            receive("cADEA", s);
        }

        @Implementation
        protected static void cADHA(String s) {
            receive("cADHA", s);
        }

        @Implementation
        protected static void cADEG(boolean cmp, int[] ageRestriction) {
            receive("cADEG", cmp, ageRestriction);
        }

        @Implementation
        protected static void cADRUFA(String key) {
            receive("cADRUFA", key);
        }

        @Implementation
        protected static void cADFLA(int adType, String unitId, int retries, String token) {
            receive("cADFLA", adType, unitId, retries, token);
        }

        @Implementation
        protected static void cADFDA(String finishedReason, int adType, String reason, int type, String crash) {
            receive("cADFDA", finishedReason, adType, reason, type, crash);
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
