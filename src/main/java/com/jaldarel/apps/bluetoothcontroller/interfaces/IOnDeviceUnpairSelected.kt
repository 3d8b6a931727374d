/*
 * Callback that passes the Bluetooth device chosen for unpairing to its listener.
 */
package com.jaldarel.apps.bluetoothcontroller.interfaces

import android.bluetooth.BluetoothDevice

interface IOnDeviceUnpairSelected {
    fun onDeviceUnpairSelected(device: BluetoothDevice)
}
