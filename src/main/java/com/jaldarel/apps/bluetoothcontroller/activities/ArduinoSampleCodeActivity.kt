package com.jaldarel.apps.bluetoothcontroller.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

class ArduinoSampleCodeActivity : BaseActivity() {
    private lateinit var arduinoSketch: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_arduino_sample_code)
        initResources()
        title = getString(R.string.arduino_sample_code)
    }

    /**
     * The interstitial flag is set after the default back handling has already started closing
     * this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        SharedPreferencesHelper.setShouldShowInterstitialAd()
    }

    fun initResources() {
        arduinoSketch = findViewById(R.id.arduinoSketch)
        arduinoSketch.text = sketch
        initADBanner(R.id.adBannerContainer_arduinoSketch, R.id.banner_ad_view_arduino)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.arduino_sketch, menu)
        if (menu != null) {
            // Expects the sketch action to be the first menu item. getItem(0) throws if the menu
            // has no items.
            val icon = menu.getItem(0).icon
            if (icon != null) {
                // Mutating first gives this icon its own drawable state, so the white tint does
                // not spread to other users of the same drawable.
                icon.mutate()
                icon.setTint(resources.getColor(R.color.white, null))
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.sketchAction) {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                // Shares exactly the sketch text shown on screen.
                putExtra(Intent.EXTRA_TEXT, sketch)
                type = "text/plain"
            }
            val shareIntent = Intent.createChooser(sendIntent, resources.getText(R.string.share))
            startActivity(shareIntent)
            true
        } else super.onOptionsItemSelected(item)
    }
}
