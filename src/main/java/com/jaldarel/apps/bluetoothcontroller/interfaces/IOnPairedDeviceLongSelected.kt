/*
 * Callback that passes a long-pressed paired Bluetooth device to its listener.
 */
package com.jaldarel.apps.bluetoothcontroller.interfaces

import android.bluetooth.BluetoothDevice

interface IOnPairedDeviceLongSelected {
    fun onPairedDeviceLongSelected(device: BluetoothDevice)
}
