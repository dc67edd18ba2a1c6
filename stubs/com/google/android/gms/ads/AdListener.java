/*
 * Stand-in for Google Mobile Ads' AdListener (not served by the registry).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
