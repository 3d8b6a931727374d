/*
 * Callback that passes the chosen available Bluetooth device to its listener.
 */
package com.jaldarel.apps.bluetoothcontroller.interfaces

import android.bluetooth.BluetoothDevice

interface IOnAvailableDeviceSelected {
    fun onAvailableDeviceSelected(device: BluetoothDevice)
}
