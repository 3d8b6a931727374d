package com.jaldarel.apps.bluetoothcontroller.activities

import android.content.Intent
import android.os.Bundle

import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

import java.util.Timer
import java.util.TimerTask

class SplashActivity : BaseActivity() {

    private val timer = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // After 1500 ms, opens the main screen if the tutorial was skipped, otherwise the
        // tutorial. TimerTask runs on a background thread, and onDestroy cancels the timer if the
        // activity is left before then.
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (SharedPreferencesHelper.isTutorialSkipped()) {
                    launchMainActivity()
                } else {
                    launchTutorial()
                }
            }
        }, 1500)
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }

    private fun launchMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finish so that pressing back does not return to the splash screen.
        finish()
    }

    private fun launchTutorial() {
        startActivity(Intent(this, TutorialActivity::class.java))
        finish()
    }
}
