package com.jaldarel.apps.bluetoothcontroller

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.jaldarel.apps.bluetoothcontroller.AppDriver.app
import com.jaldarel.apps.bluetoothcontroller.activities.MainActivity
import com.jaldarel.apps.bluetoothcontroller.activities.TutorialActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: Android starts MyApplication, then the manifest's launcher
 * activity; the splash timer runs out, the tutorial is swiped through and confirmed, and the main
 * screen asks for Bluetooth permissions, which are granted. A paired device and a discovered one
 * are made in Robolectric's Bluetooth shadows, so that both lists show a row. Each screen reached
 * is saved as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTheApp {
    @Test
    fun start() {
        val paired = AppDriver.device("00:11:22:33:44:55", "HC-06")
        shadowOf(AppDriver.adapter).setEnabled(true)
        shadowOf(AppDriver.adapter).setBondedDevices(setOf(paired))

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className)
            .asSubclass(android.app.Activity::class.java), launch).setup().get()
        println("screen: " + AppDriver.screenshot(splash, "1-splash"))
        waitForSplashTimer(splash)

        val tutorial = AppDriver.follow(splash, TutorialActivity::class.java).get()
        println("screen: " + AppDriver.screenshot(tutorial, "2-tutorial"))
        tutorial.findViewById<ViewPager2>(R.id.tutorialViewPager).currentItem = 2
        AppDriver.idle()
        println("screen: " + AppDriver.screenshot(tutorial, "3-tutorial-last"))
        tutorial.findViewById<android.view.View>(R.id.tutorialOkButton).performClick()

        val main = AppDriver.follow(tutorial, MainActivity::class.java).get()
        AppDriver.grantPermissions(main)
        AppDriver.broadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED))
        AppDriver.broadcast(Intent(BluetoothDevice.ACTION_FOUND)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, AppDriver.device("66:77:88:99:AA:BB", "ESP32")))
        println("screen: " + AppDriver.screenshot(main, "4-main"))
    }

    companion object {
        /** The splash screen opens the next one from a timer thread after 1.5 s. */
        fun waitForSplashTimer(splash: android.app.Activity) {
            val deadline = System.currentTimeMillis() + 5000
            while (!splash.isFinishing && System.currentTimeMillis() < deadline) Thread.sleep(50)
            AppDriver.idle()
        }
    }
}
