/*
 * Callback that reports which ConnectionMode the user picked to its listener.
 */
package com.jaldarel.apps.bluetoothcontroller.interfaces

interface IOnConnectionModeSelected {
    fun onConnectionModeSelected(mode: ConnectionMode)
}
