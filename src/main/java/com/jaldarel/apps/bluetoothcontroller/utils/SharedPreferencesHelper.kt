/*
 * Keeps the app's settings in private SharedPreferences files, one file per concern: purchase
 * flags, a tutorial flag, switch on/off strings, a dimmer maximum, gamepad command strings with
 * hold settings, and a one-shot interstitial flag. init must be called with a Context first,
 * because every other member reaches storage through that stored context. Each setter writes with
 * commit, which writes synchronously before returning. Each getter returns a default when its key
 * is absent: false, an empty string, 0 or 0.5f. isConnectionModeConfigured reads back what the
 * setters stored to decide whether a mode has enough data to be used.
 */
package com.jaldarel.apps.bluetoothcontroller.utils

import android.content.Context
import android.content.SharedPreferences

import com.jaldarel.apps.bluetoothcontroller.interfaces.ConnectionMode

object SharedPreferencesHelper {

    /**
     * Passed as the mode to every getSharedPreferences call.
     */
    private val MODE = Context.MODE_PRIVATE
    /**
     * Name of the file that holds one boolean per product, with the product string itself used as
     * the key.
     */
    private val PURCHASES = "PURCHASES"
    /**
     * TUTORIAL names the file and TUTORIAL_KEY names the single boolean stored in it.
     */
    private val TUTORIAL = "TUTORIAL"
    private val TUTORIAL_KEY = "TUTORIAL_KEY"

    /**
     * Switch, dimmer and gamepad each get their own file, named by the CONFIG_* constant without a
     * suffix; the suffixed constants are keys inside that file.
     */
    private val CONFIG_SWITCH = "CONFIG_SWITCH"
    private val CONFIG_SWITCH_ON = "CONFIG_SWITCH_ON"
    private val CONFIG_SWITCH_OFF = "CONFIG_SWITCH_OFF"

    private val CONFIG_DIMMER = "CONFIG_DIMMER"
    private val CONFIG_DIMMER_MAX = "CONFIG_DIMMER_MAX"

    private val CONFIG_GAMEPAD = "CONFIG_GAMEPAD"
    private val CONFIG_GAMEPAD_ARROW_UP = "CONFIG_GAMEPAD_ARROW_UP"
    private val CONFIG_GAMEPAD_ARROW_DOWN = "CONFIG_GAMEPAD_ARROW_DOWN"
    private val CONFIG_GAMEPAD_ARROW_RIGHT = "CONFIG_GAMEPAD_ARROW_RIGHT"
    private val CONFIG_GAMEPAD_ARROW_LEFT = "CONFIG_GAMEPAD_ARROW_LEFT"
    private val CONFIG_GAMEPAD_BUTTON_UP = "CONFIG_GAMEPAD_BUTTON_UP"
    private val CONFIG_GAMEPAD_BUTTON_DOWN = "CONFIG_GAMEPAD_BUTTON_DOWN"
    private val CONFIG_GAMEPAD_BUTTON_RIGHT = "CONFIG_GAMEPAD_BUTTON_RIGHT"
    private val CONFIG_GAMEPAD_BUTTON_LEFT = "CONFIG_GAMEPAD_BUTTON_LEFT"
    /**
     * The hold settings live in the gamepad file, but isGamepadConfigured does not read them.
     */
    private val CONFIG_GAMEPAD_BUTTON_HOLD_ENABLED = "CONFIG_GAMEPAD_BUTTON_HOLD_ENABLED"
    private val CONFIG_GAMEPAD_BUTTON_HOLD_VALUE = "CONFIG_GAMEPAD_BUTTON_HOLD_VALUE"

    /**
     * INTERSTITIAL names the file and INTERSTITIAL_KEY the one-shot flag read by
     * shouldShowInterstitialAd.
     */
    private val INTERSTITIAL = "INTERSTITIAL"
    private val INTERSTITIAL_KEY = "INTERSTITIAL_KEY"

    /**
     * init must run before any other member is used, or access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * Stores the Context for all later reads and writes; calling it again replaces the earlier
     * one.
     */
    fun init(ctx: Context) {
        context = ctx
    }

    /**
     * A product that was never stored reads as false, since false is the default for an absent
     * key.
     */
    fun isProductPurchased(product: String): Boolean {
        val sharedPref = context!!.getSharedPreferences(PURCHASES, MODE)
        return sharedPref.getBoolean(product, false)
    }

    fun setProductPurchased(product: String, purchased: Boolean) {
        val sharedPref = context!!.getSharedPreferences(PURCHASES, MODE)
        val editor = sharedPref.edit()
        editor.putBoolean(product, purchased)
        editor.commit()
    }

    fun isTutorialSkipped(): Boolean {
        val sharedPref = context.getSharedPreferences(TUTORIAL, MODE)
        return sharedPref.getBoolean(TUTORIAL_KEY, false)
    }

    /**
     * Only ever stores true; nothing in this object writes false back to TUTORIAL_KEY.
     */
    fun setTutorialSkipped() {
        val sharedPref = context.getSharedPreferences(TUTORIAL, MODE)
        val editor = sharedPref.edit()
        editor.putBoolean(TUTORIAL_KEY, true)
        editor.commit()
    }

    /**
     * Modes other than the three listed go to the else branch and report false.
     */
    fun isConnectionModeConfigured(mode: ConnectionMode): Boolean {
        var result = false
        when (mode) {
            ConnectionMode.simpleSwitch -> result = isSimpleSwitchConfigured()
            ConnectionMode.simpleDimmer -> result = isDimmerConfigured()
            ConnectionMode.gamepad -> result = isGamepadConfigured()
            else -> {}
        }
        return result
    }

    private fun isSimpleSwitchConfigured(): Boolean {
        val sharedPref = context.getSharedPreferences(CONFIG_SWITCH, MODE)
        val on = sharedPref.getString(CONFIG_SWITCH_ON, "")
        val off = sharedPref.getString(CONFIG_SWITCH_OFF, "")
        // Both strings must be non-empty; for example, on = "1" with off = "" gives false.
        return !on.isNullOrEmpty() && !off.isNullOrEmpty()
    }

    private fun isDimmerConfigured(): Boolean {
        val sharedPref = context.getSharedPreferences(CONFIG_DIMMER, MODE)
        val max = sharedPref.getInt(CONFIG_DIMMER_MAX, 0)
        // A stored 0 counts as unconfigured, the same as a missing key, because 0 is also the read
        // default.
        return max > 0
    }

    private fun isGamepadConfigured(): Boolean {
        val sharedPref = context.getSharedPreferences(CONFIG_GAMEPAD, MODE)
        val arrow_up = sharedPref.getString(CONFIG_GAMEPAD_ARROW_UP, "")
        val arrow_down = sharedPref.getString(CONFIG_GAMEPAD_ARROW_DOWN, "")
        val arrow_left = sharedPref.getString(CONFIG_GAMEPAD_ARROW_LEFT, "")
        val arrow_right = sharedPref.getString(CONFIG_GAMEPAD_ARROW_RIGHT, "")

        val button_up = sharedPref.getString(CONFIG_GAMEPAD_BUTTON_UP, "")
        val button_down = sharedPref.getString(CONFIG_GAMEPAD_BUTTON_DOWN, "")
        val button_left = sharedPref.getString(CONFIG_GAMEPAD_BUTTON_LEFT, "")
        val button_right = sharedPref.getString(CONFIG_GAMEPAD_BUTTON_RIGHT, "")

        // Unlike the switch check, one non-empty command is enough, and the result is false only
        // when all eight strings are empty; for example, only arrow_up set to "F" still gives
        // true.
        return ! (arrow_up.isNullOrEmpty() && arrow_down.isNullOrEmpty() && arrow_left.isNullOrEmpty() && arrow_right.isNullOrEmpty() &&
                button_up.isNullOrEmpty() && button_down.isNullOrEmpty() && button_left.isNullOrEmpty() && button_right.isNullOrEmpty())
    }

    fun simpleSwitchSetOnValue(on: String) {
        val sharedPref = context.getSharedPreferences(CONFIG_SWITCH, MODE)
        val editor = sharedPref.edit()
        editor.putString(CONFIG_SWITCH_ON, on)
        editor.commit()
    }
    fun simpleSwitchGetOnValue(): String {
        val sharedPref = context.getSharedPreferences(CONFIG_SWITCH, MODE)
        // A missing key yields the "" default rather than null, which the !! relies on.
        return sharedPref.getString(CONFIG_SWITCH_ON, "")!!
    }

    fun simpleSwitchSetOffValue(off: String) {
        val sharedPref = context.getSharedPreferences(CONFIG_SWITCH, MODE)
        val editor = sharedPref.edit()
        editor.putString(CONFIG_SWITCH_OFF, off)
        editor.commit()
    }
    fun simpleSwitchGetOffValue(): String {
        val sharedPref = context.getSharedPreferences(CONFIG_SWITCH, MODE)
        return sharedPref.getString(CONFIG_SWITCH_OFF, "")!!
    }


    fun dimmerSetMaxValue(max: Int) {
        // A negative value is dropped and the old maximum stays. A 0 is stored, and
        // isDimmerConfigured then reports false.
        if (max < 0) {
            return
        }

        val sharedPref = context.getSharedPreferences(CONFIG_DIMMER, MODE)
        val editor = sharedPref.edit()
        editor.putInt(CONFIG_DIMMER_MAX, max)
        editor.commit()
    }

    fun dimmerGetMaxValue(): Int {
        val sharedPref = context.getSharedPreferences(CONFIG_DIMMER, MODE)
        return sharedPref.getInt(CONFIG_DIMMER_MAX, 0)
    }




    /**
     * The command comes first and the key second, the reverse of putString's key-then-value order.
     */
    private fun gamepadSetCommandValue(cmd: String, key: String) {
        val sharedPref = context.getSharedPreferences(CONFIG_GAMEPAD, MODE)
        val editor = sharedPref.edit()
        editor.putString(key, cmd)
        editor.commit()
    }

    /**
     * Returns "" for a control that was never set.
     */
    private fun gamepadGetCommandValue(key: String): String {
        val sharedPref = context.getSharedPreferences(CONFIG_GAMEPAD, MODE)
        return sharedPref.getString(key, "")!!
    }


    /**
     * The left controls map to the ARROW keys, and the right controls below map to the BUTTON
     * keys.
     */
    fun gamepadSetLeftControls_up(command: String) {
        gamepadSetCommandValue(command, CONFIG_GAMEPAD_ARROW_UP)
    }

    fun gamepadGetLeftControls_up(): String {
        return gamepadGetCommandValue(CONFIG_GAMEPAD_ARROW_UP)
    }

    fun gamepadSetLeftControls_right(command: String) {
        gamepadSetCommandValue(command, CONFIG_GAMEPAD_ARROW_RIGHT)
    }

    fun gamepadGetLeftControls_right(): String {
        return gamepadGetCommandValue(CONFIG_GAMEPAD_ARROW_RIGHT)
    }

    fun gamepadSetLeftControls_down(command: String) {
        gamepadSetCommandValue(command, CONFIG_GAMEPAD_ARROW_DOWN)
    }

    fun gamepadGetLeftControls_down(): String {
        return gamepadGetCommandValue(CONFIG_GAMEPAD_ARROW_DOWN)
    }

    fun gamepadSetLeftControls_left(command: String) {
        gamepadSetCommandValue(command, CONFIG_GAMEPAD_ARROW_LEFT)
    }

    fun gamepadGetLeftControls_left(): String {
        return gamepadGetCommandValue(CONFIG_GAMEPAD_ARROW_LEFT)
    }


    fun gamepadSetRightControls_up(command: String) {
        gamepadSetCommandValue(command, CONFIG_GAMEPAD_BUTTON_UP)
    }

    fun gamepadGetRightControls_up(): String {
        return gamepadGetCommandValue(CONFIG_GAMEPAD_BUTTON_UP)
    }

    fun gamepadSetRightControls_right(command: String) {
        gamepadSetCommandValue(command, CONFIG_GAMEPAD_BUTTON_RIGHT)
    }

    fun gamepadGetRightControls_right(): String {
        return gamepadGetCommandValue(CONFIG_GAMEPAD_BUTTON_RIGHT)
    }

    fun gamepadSetRightControls_down(command: String) {
        gamepadSetCommandValue(command, CONFIG_GAMEPAD_BUTTON_DOWN)
    }

    fun gamepadGetRightControls_down(): String {
        return gamepadGetCommandValue(CONFIG_GAMEPAD_BUTTON_DOWN)
    }

    fun gamepadSetRightControls_left(command: String) {
        gamepadSetCommandValue(command, CONFIG_GAMEPAD_BUTTON_LEFT)
    }

    fun gamepadGetRightControls_left(): String {
        return gamepadGetCommandValue(CONFIG_GAMEPAD_BUTTON_LEFT)
    }

    /**
     * Returns false until setGamepadHoldButtonEnabled stores a value.
     */
    fun gamepadHoldButtonEnabled(): Boolean {
        val sharedPref = context.getSharedPreferences(CONFIG_GAMEPAD, MODE)
        return sharedPref.getBoolean(CONFIG_GAMEPAD_BUTTON_HOLD_ENABLED, false)
    }

    fun setGamepadHoldButtonEnabled(enabled: Boolean) {
        val sharedPref = context.getSharedPreferences(CONFIG_GAMEPAD, MODE)
        val editor = sharedPref.edit()
        editor.putBoolean(CONFIG_GAMEPAD_BUTTON_HOLD_ENABLED, enabled)
        editor.commit()
    }

    fun gamepadHoldButtonValue(): Float {
        val sharedPref = context.getSharedPreferences(CONFIG_GAMEPAD, MODE)
        // Returns 0.5f until setGamepadHoldButtonValue stores a value; the setter does not check
        // any range on write.
        return sharedPref.getFloat(CONFIG_GAMEPAD_BUTTON_HOLD_VALUE, 0.5f)
    }

    fun setGamepadHoldButtonValue(value: Float) {
        val sharedPref = context.getSharedPreferences(CONFIG_GAMEPAD, MODE)
        val editor = sharedPref.edit()
        editor.putFloat(CONFIG_GAMEPAD_BUTTON_HOLD_VALUE, value)
        editor.commit()
    }






    /**
     * Reading consumes the flag: it is reset to false before the stored value is returned. For
     * example, after setShouldShowInterstitialAd, the first call gives true and an immediate
     * second call gives false.
     */
    fun shouldShowInterstitialAd(): Boolean {
        val sharedPref = context.getSharedPreferences(INTERSTITIAL, MODE)
        val shouldShow = sharedPref.getBoolean(INTERSTITIAL_KEY, false)

        // first, reset boolean to false
        resetShouldShowInterstitialAd()

        // then, send to the caller if it should show the interstitial ad
        return shouldShow
    }

    /**
     * Arms the flag so that the next shouldShowInterstitialAd call returns true.
     */
    fun setShouldShowInterstitialAd() {
        setShouldShowInterstitialAd(true)
    }

    private fun resetShouldShowInterstitialAd() {
        setShouldShowInterstitialAd(false)
    }

    /**
     * Private overload shared by the public setter and the reset, chosen by its Boolean argument.
     */
    private fun setShouldShowInterstitialAd(show: Boolean) {
        val sharedPref = context.getSharedPreferences(INTERSTITIAL, MODE)
        val editor = sharedPref.edit()
        editor.putBoolean(INTERSTITIAL_KEY, show)
        editor.commit()
    }




}
