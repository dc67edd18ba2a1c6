/*
 * Stand-in for Google Mobile Ads' InterstitialAd (not served by the registry). No ad network is
 * reachable, so no ad ever loads: isLoaded() answers false and show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /** No ad is ever shown, so it never closes and the listener is not called. */
    public void setAdListener(AdListener adListener) {
    }
}
