/*
 * Turns touches on eight on-screen buttons into command strings that are written to the connected
 * device through the base class's writeToRemoteDevice. A touch-down posts a ButtonRunnable on a
 * main-looper Handler. The runnable sends its command at once and, when hold is enabled, posts
 * itself again after a delay, until a release or cancel removes it. The eight command strings are
 * reloaded from SharedPreferencesHelper in each onResume. This lets changes made in the
 * configuration screen apply on return. Each send first checks that gamepad mode is configured,
 * and if it is not, offers a snackbar that opens the configuration.
 */
package com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import com.jaldarel.apps.bluetoothcontroller.MyApplication
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.activities.initADBanner
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.configuration.GamepadConfigurationActivity
import com.jaldarel.apps.bluetoothcontroller.interfaces.ConnectionMode
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

class GamepadActivity : BaseConnectedDeviceActivity() {

    /**
     * Bound to the main looper, so repeated sends run on the UI thread; it is created in
     * initResources, which must run before any touch arrives.
     */
    private lateinit var mainHandler: Handler
    private lateinit var leftButton: ImageButton
    private lateinit var rightButton: ImageButton
    private lateinit var upButton: ImageButton
    private lateinit var downButton: ImageButton
    private lateinit var leftArrow: ImageButton
    private lateinit var rightArrow: ImageButton
    private lateinit var upArrow: ImageButton
    private lateinit var downArrow: ImageButton

    /**
     * Only the most recent runnable is kept, so removeCallback can cancel just that one repeat.
     */
    private var buttonRunnable: ButtonRunnable? = null
    /**
     * Assigned in onResume, which follows onCreate before the user can touch a button, so
     * getCommandFromView never reads an unassigned value.
     */
    private lateinit var current_LEFT_UP_Command: String
    private lateinit var current_LEFT_RIGHT_Command: String
    private lateinit var current_LEFT_DOWN_Command: String
    private lateinit var current_LEFT_LEFT_Command: String
    private lateinit var current_RIGHT_UP_Command: String
    private lateinit var current_RIGHT_RIGHT_Command: String
    private lateinit var current_RIGHT_DOWN_Command: String
    private lateinit var current_RIGHT_LEFT_Command: String

    inner class ButtonRunnable(val buttonCommand: String, val buttonView: View) : Runnable {
        /**
         * Read once per press, so changing the setting mid-press does not affect it; the delay
         * below is instead re-read on every repeat.
         */
        val holdEnabled: Boolean

        init {
            holdEnabled = SharedPreferencesHelper.gamepadHoldButtonEnabled()
        }

        override fun run() {
            sendCommand(buttonCommand, buttonView)
            if (holdEnabled) {
                // The delay setting is scaled by 1000 into milliseconds; for example, a value of
                // 0.5 gives a 500 ms gap between sends.
                mainHandler.postDelayed(this, (1000 * SharedPreferencesHelper.gamepadHoldButtonValue()).toLong())
            }
        }
    }

    private val touchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (event?.action == MotionEvent.ACTION_DOWN) {
                // Cancelling the previous repeat first means that touching a second button
                // replaces the running repeat instead of running two at once.
                removeCallback()
                v?.let {
                    buttonRunnable = ButtonRunnable(getCommandFromView(v), v)
                    mainHandler.post(buttonRunnable!!)
                }
            } else if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) {
                // A release or a cancelled gesture stops the repeat; other actions such as
                // ACTION_MOVE leave a held command repeating.
                removeCallback()
            }
            // Returning true consumes the gesture, so the later ACTION_UP or ACTION_CANCEL reaches
            // this listener and stops the repeat.
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gamepad)
        if (!MyApplication.instance.isTablet()) {
            // Phones are locked to landscape, while tablets keep whatever orientation the system
            // gives them.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        initResources()
        hasConfigurationMenu = true
    }

    private fun initResources() {
        mainHandler = Handler(Looper.getMainLooper())
        leftButton = findViewById(R.id.buttonLEFT)
        rightButton = findViewById(R.id.buttonRIGHT)
        upButton = findViewById(R.id.buttonUP)
        downButton = findViewById(R.id.buttonDOWN)
        leftArrow = findViewById(R.id.arrowLEFT)
        rightArrow = findViewById(R.id.arrowRIGHT)
        upArrow = findViewById(R.id.arrowUP)
        downArrow = findViewById(R.id.arrowDOWN)

        leftButton.setOnTouchListener(touchListener)
        rightButton.setOnTouchListener(touchListener)
        upButton.setOnTouchListener(touchListener)
        downButton.setOnTouchListener(touchListener)
        leftArrow.setOnTouchListener(touchListener)
        rightArrow.setOnTouchListener(touchListener)
        upArrow.setOnTouchListener(touchListener)
        downArrow.setOnTouchListener(touchListener)

        this.initADBanner(R.id.adBannerContainer_gamepad, R.id.banner_ad_view_gamepad)
    }

    override fun onResume() {
        super.onResume()

        // Load commands configuration
        current_LEFT_UP_Command = SharedPreferencesHelper.gamepadGetLeftControls_up()
        current_LEFT_RIGHT_Command = SharedPreferencesHelper.gamepadGetLeftControls_right()
        current_LEFT_DOWN_Command = SharedPreferencesHelper.gamepadGetLeftControls_down()
        current_LEFT_LEFT_Command = SharedPreferencesHelper.gamepadGetLeftControls_left()

        current_RIGHT_UP_Command = SharedPreferencesHelper.gamepadGetRightControls_up()
        current_RIGHT_RIGHT_Command = SharedPreferencesHelper.gamepadGetRightControls_right()
        current_RIGHT_DOWN_Command = SharedPreferencesHelper.gamepadGetRightControls_down()
        current_RIGHT_LEFT_Command = SharedPreferencesHelper.gamepadGetRightControls_left()
    }

    private fun sendCommand(command: String, view: View) {
        // Haptic feedback plays even when the send is refused below, including on every repeat of
        // a held button.
        tryPlayingHapticFeedback(view)
        if (!SharedPreferencesHelper.isConnectionModeConfigured(ConnectionMode.gamepad)) {
            // While a button is held with repeat on, this snackbar is shown again on each repeat,
            // because the runnable keeps posting itself.
            showSnackbarWithAction(view, getString(R.string.configuration_gamepad_missing), getString(R.string.configuration_configure))
            {
                launchConfiguration()
            }
            return
        }
        // Kotlin's toByteArray() without arguments encodes the command as UTF-8.
        writeToRemoteDevice(command.toByteArray())
    }

    override fun onConfigurePressed() {
        launchConfiguration()
    }

    private fun launchConfiguration() {
        startActivity(Intent(this, GamepadConfigurationActivity::class.java))
    }

    override fun onBluetoothSocketConnectionFailed() {
        // leftButton serves only as the snackbar anchor; choosing Ok closes the activity.
        showSnackbarWithAction(leftButton, getString(R.string.connecting_error), "Ok") {
            finish()
        }
    }

    override fun onBluetoothSocketCreationFailed() {
        showSnackbarWithAction(leftButton, getString(R.string.connecting_error), "Ok") {
            finish()
        }
    }

    private fun removeCallback() {
        if (buttonRunnable != null) {
            // buttonRunnable is left non-null afterwards, and removing an already-finished
            // runnable has no effect, so calling this again does no harm.
            mainHandler.removeCallbacks(buttonRunnable!!)
        }
    }

    // Action buttons send the right-side controls, arrows the left-side ones
    private fun getCommandFromView(view: View): String {
        if (view == leftButton) {
            return current_RIGHT_LEFT_Command
        } else if (view == rightButton) {
            return current_RIGHT_RIGHT_Command
        } else if (view == upButton) {
            return current_RIGHT_UP_Command
        } else if (view == downButton) {
            return current_RIGHT_DOWN_Command
        } else if (view == leftArrow) {
            return current_LEFT_LEFT_Command
        } else if (view == rightArrow) {
            return current_LEFT_RIGHT_Command
        } else if (view == upArrow) {
            return current_LEFT_UP_Command
        } else if (view == downArrow) {
            return current_LEFT_DOWN_Command
        }
        // An unmatched view yields an empty command, which sendCommand still passes on as zero
        // bytes.
        return ""
    }
}
