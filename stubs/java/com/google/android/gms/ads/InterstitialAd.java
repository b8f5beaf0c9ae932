// Stand-in for Google's ad SDK interstitial: it never loads an ad, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** No ad is ever requested, so the unit id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    /** No ad event ever happens, so the listener is not kept. */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * Requests nothing, unlike the SDK's loadAd, which fetches an ad asynchronously.
     */
    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is loaded: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void show() {
    }
}
