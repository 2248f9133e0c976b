/*
 * Stand-in for the Adivery ad SDK's listener (see Adivery.java): no ad ever loads, so it is never
 * called.
 */
package com.adivery.sdk;

public abstract class AdiveryAdListener {
    public void onAdLoaded() {
    }
}
