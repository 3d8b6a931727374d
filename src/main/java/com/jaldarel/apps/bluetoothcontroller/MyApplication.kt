/*
 * Application subclass that publishes its running instance through a companion property and sets
 * up the app-wide helpers once per process, before any activity is created.
 */
package com.jaldarel.apps.bluetoothcontroller

import android.app.Application

import com.jaldarel.apps.bluetoothcontroller.corebt.MyBluetoothManager
import com.jaldarel.apps.bluetoothcontroller.purchases.PurchasesManager
import com.jaldarel.apps.bluetoothcontroller.utils.AdMobHelper
import com.jaldarel.apps.bluetoothcontroller.utils.NetworkConnectivityListener
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

class MyApplication : Application() {
    companion object {
        /**
         * Assigned only in onCreate; reading it before then throws because it is lateinit.
         */
        lateinit var instance: MyApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        SharedPreferencesHelper.init(this)
        MyBluetoothManager.init(this)
        NetworkConnectivityListener.initialize(this)
        PurchasesManager.init(this)
        AdMobHelper.init(this)
    }

    /**
     * Reads a boolean resource, so the value follows the resource qualifier that matches the
     * device.
     */
    fun isTablet(): Boolean = resources.getBoolean(R.bool.isTablet)
}
