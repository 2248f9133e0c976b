/*
 * Stand-in for the Adivery ad SDK, which no package registry serves. It is an ad service, so it
 * is not rebuilt: it never has an ad, and every screen works without one.
 */
package com.adivery.sdk;

import android.app.Application;
import android.content.Context;

public class Adivery {
    public static void configure(Application application, String appId) {
    }

    public static void prepareInterstitialAd(Context context, String placementId) {
    }

    public static boolean isLoaded(String placementId) {
        // Always false here, unlike the SDK once an ad loads.
        return false;
    }

    public static void showAd(String placementId) {
    }
}
