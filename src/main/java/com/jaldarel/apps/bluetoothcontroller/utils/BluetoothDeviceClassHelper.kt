/*
 * Sorts a Bluetooth device's class into phone or computer groups by matching the full device-class
 * code against Android's BluetoothClass.Device constants. A null class, or any code not listed,
 * gives false from both functions. The two lists share no constant, so one device can never match
 * both groups.
 */
package com.jaldarel.apps.bluetoothcontroller.utils

import android.bluetooth.BluetoothClass

object BluetoothDeviceClassHelper {

    fun isDeviceMobile(deviceClass: BluetoothClass?): Boolean {
        if (deviceClass == null) return false

        // Matches the full major-plus-minor code, not just the major class, so a phone code
        // missing from this list falls to false.
        return when (deviceClass.deviceClass) {
            BluetoothClass.Device.PHONE_CELLULAR,
            BluetoothClass.Device.PHONE_CORDLESS,
            BluetoothClass.Device.PHONE_SMART,
            BluetoothClass.Device.PHONE_UNCATEGORIZED,
            BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY,
            BluetoothClass.Device.PHONE_ISDN -> true
            else -> false
        }
    }

    fun isDeviceComputer(deviceClass: BluetoothClass?): Boolean {
        if (deviceClass == null) return false

        return when (deviceClass.deviceClass) {
            BluetoothClass.Device.COMPUTER_DESKTOP,
            BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA,
            BluetoothClass.Device.COMPUTER_LAPTOP,
            BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA,
            BluetoothClass.Device.COMPUTER_SERVER,
            BluetoothClass.Device.COMPUTER_UNCATEGORIZED,
            BluetoothClass.Device.COMPUTER_WEARABLE -> true
            else -> false
        }
    }
}
