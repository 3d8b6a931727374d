/* Stand-in for Google Mobile Ads, which the registries do not serve: only the members this app calls. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * A plain full-screen ad: loading always succeeds at once, and showing opens a dialog that holds
 * the grey "Ad" box; back or a tap outside closes it.
 */
public final class InterstitialAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback loadCallback) {
        loadCallback.onAdLoaded(new InterstitialAd());
    }

    public void show(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new AdView(activity, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }
}
