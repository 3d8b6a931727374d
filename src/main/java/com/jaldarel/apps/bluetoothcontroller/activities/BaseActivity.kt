/*
 * Activity base that records the concrete class name as a log tag, closes the screen on the
 * toolbar up button, and offers haptic and snackbar helpers. An extension function either loads a
 * banner ad or hides its container, depending on whether ads are due.
 */
package com.jaldarel.apps.bluetoothcontroller.activities

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.jaldarel.apps.bluetoothcontroller.utils.AdMobHelper

open class BaseActivity : AppCompatActivity()  {
    var TAG:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the runtime subclass name, so each screen logs under its own tag; TAG stays null
        // until onCreate runs.
        TAG = this.javaClass.simpleName
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    protected fun tryPlayingHapticFeedback(view: View) {
        // CONFIRM needs API 30; older versions fall back to VIRTUAL_KEY and ignore the global
        // haptic setting.
        if (Build.VERSION.SDK_INT >= 30) {
            view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
        } else {
            view.performHapticFeedback(
                HapticFeedbackConstants.VIRTUAL_KEY,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
        }
    }

    fun showSimpleSnackbar(view:View, message:String) {
        Snackbar.make(view,"$message", Snackbar.LENGTH_SHORT).show()
    }

    fun showSnackbarWithAction(view:View, message:String, actionMessage:String, action: () -> Unit) {
        // Indefinite length keeps the snackbar up until it is acted on, dismissed or replaced.
        val snackbar = Snackbar.make(view,"$message", Snackbar.LENGTH_INDEFINITE)
        snackbar.setAction(actionMessage) { action() }
        snackbar.setActionTextColor(Color.parseColor("#00FF00"))
        snackbar.show()
    }
}

fun BaseActivity.initADBanner(bannerContainerId: Int, bannerId: Int) {
    val bannerContainer = findViewById<RelativeLayout>(bannerContainerId)
    bannerContainer.apply {
        // When ads are not due, the container is removed from layout rather than left as empty
        // space.
        if (AdMobHelper.isAdvertisingDue()) {
            val bannerAd = this@initADBanner.findViewById<AdView>(bannerId)
            val adRequest = AdRequest.Builder().build()
            bannerAd.loadAd(adRequest)
        } else {
            visibility = View.GONE
        }
    }
}
