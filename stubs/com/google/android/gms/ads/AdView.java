/*
 * Stand-in for Google Mobile Ads' AdView, which the registry does not serve. No ad network is
 * reachable, so it is a plain empty View that records its settings and never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** No ad network is reachable: the unit id is not used. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Takes the ad size's place in the layout, as a banner does. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density));
    }

    /** No ad network is reachable: nothing loads. */
    public void loadAd(AdRequest request) {
    }
}
