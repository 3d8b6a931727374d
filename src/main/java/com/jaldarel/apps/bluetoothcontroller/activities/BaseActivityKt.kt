@file:JvmName("BaseActivityKt")

package com.jaldarel.apps.bluetoothcontroller.activities

import android.view.View
import android.widget.RelativeLayout
import com.jaldarel.apps.bluetoothcontroller.utils.AdMobHelper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

/**
 * Loads the banner only when advertising is due. Otherwise the whole container is removed from
 * layout, so no empty space is left behind.
 */
fun BaseActivity.initADBanner(bannerContainerId: Int, bannerId: Int) {
    val bannerContainer = findViewById<RelativeLayout>(bannerContainerId)
    bannerContainer.apply {
        if (AdMobHelper.isAdvertisingDue()) {
            val bannerAd = this@initADBanner.findViewById<AdView>(bannerId)
            val adRequest = AdRequest.Builder().build()
            bannerAd.loadAd(adRequest)
        } else {
            visibility = View.GONE
        }
    }
}
