/*
 * Stand-in for the Adivery ad SDK's native ad view (see Adivery.java): an empty view that never
 * loads an ad, so it keeps the visibility its layout gives it.
 */
package com.adivery.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdiveryNativeAdView extends FrameLayout {
    public AdiveryNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(AdiveryAdListener listener) {
    }

    /**
     * Loads nothing, unlike the SDK.
     */
    public void loadAd() {
    }
}
