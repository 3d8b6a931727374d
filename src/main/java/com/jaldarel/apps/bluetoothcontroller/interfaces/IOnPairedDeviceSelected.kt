/*
 * Callback that passes a tapped paired Bluetooth device to its listener.
 */
package com.jaldarel.apps.bluetoothcontroller.interfaces

import android.bluetooth.BluetoothDevice

interface IOnPairedDeviceSelected {
    fun onPairedDeviceSelected(device: BluetoothDevice)
}
