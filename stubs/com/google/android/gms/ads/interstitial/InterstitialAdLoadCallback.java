/* Stand-in for Google Mobile Ads, which the registries do not serve: only the members this app calls. */
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
