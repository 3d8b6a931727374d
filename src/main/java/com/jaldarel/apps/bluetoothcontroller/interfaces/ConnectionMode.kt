/*
 * Enumerates the six controller modes; PurchasesChecker treats custom, gamepad and terminal as
 * paid.
 */
package com.jaldarel.apps.bluetoothcontroller.interfaces

enum class ConnectionMode {
    simpleSwitch, simpleDimmer, terminal, rgbController, custom, gamepad
}
