// Stand-in for the interstitial ad of Google Mobile Ads, an ad service that is not rebuilt here:
// it loads nothing and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void show() {
    }
}
