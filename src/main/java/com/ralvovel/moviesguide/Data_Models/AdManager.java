package com.ralvovel.moviesguide.Data_Models;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the interstitial ad that MainActivity makes, for the details screens to show.
 */
public class AdManager {
    private static InterstitialAd ad;

    public static void setAd(InterstitialAd interstitialAd) {
        ad = interstitialAd;
    }

    /** Null until MainActivity has made the ad. */
    public static InterstitialAd getAd() {
        return ad;
    }
}
