/*
 * Decides whether a connection mode may be used and which products are owned, by reading stored
 * purchase flags from SharedPreferencesHelper keyed by PurchasesManager.InAppPurchase ids. The
 * unlockEverything flag alone satisfies the remove-ads, gamepad and terminal checks.
 */
package com.jaldarel.apps.bluetoothcontroller.purchases

import com.jaldarel.apps.bluetoothcontroller.interfaces.ConnectionMode
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

object PurchasesChecker {
    /**
     * Free means any mode except custom, gamepad and terminal, matching the else branch of
     * isConnectionModeAllowed, so simpleDimmer is both free and allowed.
     */
    fun isConnectionModeFree(mode: ConnectionMode): Boolean {
        return  mode != ConnectionMode.custom && mode != ConnectionMode.gamepad && mode != ConnectionMode.terminal
    }

    fun isConnectionModeAllowed(mode: ConnectionMode): Boolean {
        // Paid modes defer to their own purchase check.
        return when (mode) {
            ConnectionMode.gamepad -> isGamepadPurchased()
            ConnectionMode.terminal -> isTerminalPurchased()
            ConnectionMode.custom -> isCustomModePurchased()
            else -> true
        }
    }

    private fun isCustomModePurchased(): Boolean {
        return false
    }

    fun isUnlockEverythingPurchased(): Boolean {
        return SharedPreferencesHelper.isProductPurchased(PurchasesManager.InAppPurchase.unlockEverything.id)
    }

    fun isRemoveAdsPurchased(): Boolean {
        // Owning unlockEverything counts as owning removeAds even when the removeAds flag is
        // unset.
        return isUnlockEverythingPurchased() || SharedPreferencesHelper.isProductPurchased(PurchasesManager.InAppPurchase.removeAds.id)
    }

    fun isGamepadPurchased(): Boolean {
        return isUnlockEverythingPurchased() || SharedPreferencesHelper.isProductPurchased(PurchasesManager.InAppPurchase.gamepad.id)
    }

    fun isTerminalPurchased(): Boolean {
        return isUnlockEverythingPurchased() || SharedPreferencesHelper.isProductPurchased(PurchasesManager.InAppPurchase.terminal.id)
    }
}
