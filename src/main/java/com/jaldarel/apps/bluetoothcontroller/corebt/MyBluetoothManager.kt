package com.jaldarel.apps.bluetoothcontroller.corebt

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.pm.PackageManager

object MyBluetoothManager {
    private lateinit var context: Context

    /**
     * The device that the next device screen connects to; the main screen sets it before opening
     * one.
     */
    var currentDevice: BluetoothDevice? = null

    fun init(ctx: Context) {
        context = ctx
    }

    fun isBLESupported(): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
}
