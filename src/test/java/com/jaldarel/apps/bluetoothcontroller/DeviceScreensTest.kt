/*
 * Tests each device screen opened the way the main screen opens it: currentDevice is set, then the
 * activity is built. Classic screens talk over the shadow RFCOMM socket, so the screen's writes
 * are read from its outputStreamSink and the device's replies are written to its
 * inputStreamFeeder. LE screens go through the shadow BluetoothGatt instead, with a service and
 * its characteristics added before the connection is reported. connected waits for the screen's
 * reading thread before a test writes. received drains the sink, so each call returns only what
 * was written since the last one. Purchases and preferences are set before a screen opens, so the
 * screen sees them during setup.
 */
package com.jaldarel.apps.bluetoothcontroller

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.jaldarel.apps.bluetoothcontroller.AppDriver.app
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.DimmerActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.FullyCustomActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.GamepadActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.RGBControllerActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.SwitchActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.TerminalActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.configuration.DimmerConfigurationActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.configuration.GamepadConfigurationActivity
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.configuration.SwitchConfigurationActivity
import com.jaldarel.apps.bluetoothcontroller.corebt.MyBluetoothManager
import com.jaldarel.apps.bluetoothcontroller.purchases.PurchasesManager
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration
import java.util.UUID

/**
 * Each device screen opened as the main screen opens it, on a device made in Robolectric's
 * Bluetooth shadows: what the screen writes is read from the shadow socket's or GATT's side, and
 * what the device sends is fed there.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceScreensTest {
    /**
     * Classic by the default type argument of AppDriver.device; open uses it unless a test passes
     * another device.
     */
    private val classic = AppDriver.device("00:11:22:33:44:55", "HC-06")
    /**
     * The service UUID the socket getter asks the shadow for.
     */
    private val serial = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    /**
     * Granted before each test, so screens connect without a permission prompt.
     */
    @Before
    fun permissions() = AppDriver.grantBluetoothUpFront()

    /** The shadows hand every RFCOMM socket out as one: the device's end of the connection. */
    private val socket: BluetoothSocket get() = classic.createRfcommSocketToServiceRecord(serial)

    /**
     * currentDevice is set before building because the screens read it during setup, which runs
     * create, start and resume.
     */
    private fun <T : Activity> open(type: Class<T>, device: BluetoothDevice = classic): T {
        MyBluetoothManager.currentDevice = device
        return Robolectric.buildActivity(type).setup().get()
    }

    /**
     * Reads connectedThread by reflection from the activity's direct superclass, so every screen
     * tested this way must extend a class declaring that field; it polls until the field is
     * non-null.
     */
    private fun connected(activity: Activity) = AppDriver.waitUntil("the reading thread") {
        val field = activity.javaClass.superclass.getDeclaredField("connectedThread").apply { isAccessible = true }
        field.get(activity) != null
    }

    /**
     * Reads every byte available in the sink. A call right after the screen wrote "LED ON" returns
     * "LED ON", and a second call with no write in between returns "".
     */
    private fun received(): String {
        val sink = shadowOf(socket).outputStreamSink
        val bytes = ByteArray(sink.available())
        sink.read(bytes)
        return String(bytes)
    }

    private fun Activity.snackbarText() = AppDriver.snackbarText(this)

    private fun Activity.snackbarAction() = AppDriver.tapSnackbarAction(this)

    @Test
    fun terminalSendsTypedTextAndShowsWhatTheDeviceSends() {
        val terminal = open(TerminalActivity::class.java)
        connected(terminal)
        val input = terminal.findViewById<EditText>(R.id.consoleEditText)
        val console = terminal.findViewById<TextView>(R.id.consoleTextView)
        // Sent text reaches the device unchanged and is echoed into the console.
        input.setText("LED ON")
        terminal.findViewById<View>(R.id.sendButton).performClick()
        assertEquals("LED ON", received())
        assertTrue(console.text.contains("LED ON"))

        // Input that is only whitespace sends nothing.
        input.setText("   ")
        terminal.findViewById<View>(R.id.sendButton).performClick()
        assertEquals("", received())

        // The newline ends the device's line; the reply is read on another thread and reaches the
        // console through the main looper, so the test polls.
        shadowOf(socket).inputStreamFeeder.write("Ack: LED ON\n".toByteArray())
        AppDriver.waitUntil("the device's line") { console.text.contains("Ack: LED ON") }
        AppDriver.screenshot(terminal, "terminal")
    }

    @Test
    fun terminalClearsTheConsoleAtAHundredLines() {
        val terminal = open(TerminalActivity::class.java)
        connected(terminal)
        val console = terminal.findViewById<TextView>(R.id.consoleTextView)
        val input = terminal.findViewById<EditText>(R.id.consoleEditText)
        // Each send adds a newline and then the text, so after 99 sends the console holds an empty
        // first line plus 99 lines, 100 in all. Measuring and laying out after each send keeps
        // lineCount current, and the 1000-pixel width keeps short lines from wrapping.
        for (i in 1..99) {
            input.setText("line $i")
            terminal.findViewById<View>(R.id.sendButton).performClick()
            console.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
            console.layout(0, 0, 1000, console.measuredHeight)
        }
        assertEquals(100, console.lineCount)
        input.setText("line 100")
        terminal.findViewById<View>(R.id.sendButton).performClick()
        // The hundredth send clears the console before appending, leaving only its own entry.
        assertEquals("\nline 100", console.text.toString())
    }

    @Test
    fun switchSendsTheConfiguredCommands() {
        // Commands are saved before the screen opens.
        SharedPreferencesHelper.simpleSwitchSetOnValue("ON")
        SharedPreferencesHelper.simpleSwitchSetOffValue("OFF")
        val screen = open(SwitchActivity::class.java)
        connected(screen)
        val toggle = screen.findViewById<Switch>(R.id.simpleSwitch)
        // The first click switches on and sends the on command; the second sends the off command.
        toggle.performClick()
        assertEquals("ON", received())
        toggle.performClick()
        assertEquals("OFF", received())
        AppDriver.screenshot(screen, "switch")
    }

    @Test
    fun switchKeepsItsStateWhenTheScreenIsRecreated() {
        SharedPreferencesHelper.simpleSwitchSetOnValue("ON")
        SharedPreferencesHelper.simpleSwitchSetOffValue("OFF")
        MyBluetoothManager.currentDevice = classic
        // Built by hand rather than with open, because recreate needs the controller and open
        // returns only the activity.
        val screen = Robolectric.buildActivity(SwitchActivity::class.java).setup()
        screen.get().findViewById<Switch>(R.id.simpleSwitch).isChecked = true
        // recreate replaces the activity, so the checked state must come back from saved state.
        screen.recreate()
        assertTrue(screen.get().findViewById<Switch>(R.id.simpleSwitch).isChecked)
    }

    @Test
    fun unconfiguredSwitchSendsNothingAndOffersTheConfiguration() {
        // No commands are saved in this test, so a click has nothing to send.
        val screen = open(SwitchActivity::class.java)
        connected(screen)
        screen.findViewById<Switch>(R.id.simpleSwitch).performClick()
        assertEquals("", received())
        assertEquals(app.getString(R.string.configuration_switch_missing), screen.snackbarText())
        // The snackbar action and the configuration menu item each start the switch configuration
        // screen.
        screen.snackbarAction()
        assertEquals(SwitchConfigurationActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        shadowOf(screen).clickMenuItem(R.id.configurationconfigure)
        assertEquals(SwitchConfigurationActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /**
     * Tapping the row shows its edit field; the done action from the keyboard is what saves and
     * shows the command.
     */
    private fun type(activity: Activity, row: Int, edit: Int, text: String) {
        activity.findViewById<View>(row).performClick()
        val field = activity.findViewById<EditText>(edit)
        field.setText(text)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    @Test
    fun switchConfigurationSavesAndShowsTheCommands() {
        val config = Robolectric.buildActivity(SwitchConfigurationActivity::class.java).setup().get()
        val onLabel = config.findViewById<TextView>(R.id.config_on_command)
        // Before anything is saved, the label shows the not-set text.
        assertEquals(app.getString(R.string.controller_command_not_set), onLabel.text)
        type(config, R.id.onConfiguration, R.id.config_on_commandEditText, "ON")
        type(config, R.id.offConfiguration, R.id.config_off_commandEditText, "OFF")
        assertEquals("ON", SharedPreferencesHelper.simpleSwitchGetOnValue())
        assertEquals("OFF", SharedPreferencesHelper.simpleSwitchGetOffValue())
        assertEquals("ON", onLabel.text)
        assertEquals(View.VISIBLE, onLabel.visibility)
        AppDriver.screenshot(config, "switch-configuration")
    }

    @Test
    fun dimmerSendsItsValueUpToTheConfiguredMaximum() {
        // The maximum is saved before opening, and the bar takes it as its max.
        SharedPreferencesHelper.dimmerSetMaxValue(255)
        val screen = open(DimmerActivity::class.java)
        connected(screen)
        val bar = screen.findViewById<SeekBar>(R.id.dimmerSeekbar)
        assertEquals(255, bar.max)
        // Discards anything written before the change, so the next read holds only the new value.
        received()
        bar.progress = 42
        // The progress is sent as decimal text, and the same text appears in the value label.
        assertEquals("42", received())
        assertEquals("42", screen.findViewById<TextView>(R.id.dimmerValue).text)
        AppDriver.screenshot(screen, "dimmer")
    }

    @Test
    fun unconfiguredDimmerOffersTheConfiguration() {
        // No connected wait is needed, because the missing-configuration check runs before
        // anything is sent.
        val screen = open(DimmerActivity::class.java)
        val bar = screen.findViewById<SeekBar>(R.id.dimmerSeekbar)
        // A press 10 pixels in, at half the bar's height.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, bar.height / 2f, 0)
        bar.dispatchTouchEvent(down)
        assertEquals(app.getString(R.string.configuration_dimmer_missing), screen.snackbarText())
        screen.snackbarAction()
        assertEquals(DimmerConfigurationActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun dimmerConfigurationSavesTheMaximum() {
        val config = Robolectric.buildActivity(DimmerConfigurationActivity::class.java).setup().get()
        val picker = config.findViewById<NumberPicker>(R.id.dimmerMaxPicker)
        // The picker offers values up to 1024; its change listener is called directly with 512,
        // and the value is saved at once.
        assertEquals(1024, picker.maxValue)
        shadowOf(picker).onValueChangeListener.onValueChange(picker, 0, 512)
        assertEquals(512, SharedPreferencesHelper.dimmerGetMaxValue())
        AppDriver.screenshot(config, "dimmer-configuration")
    }

    /**
     * Gives each of the eight controls a distinct single letter, so the joined output shows which
     * control sent what.
     */
    private fun configureGamepad() {
        SharedPreferencesHelper.gamepadSetLeftControls_up("F")
        SharedPreferencesHelper.gamepadSetLeftControls_down("B")
        SharedPreferencesHelper.gamepadSetLeftControls_left("L")
        SharedPreferencesHelper.gamepadSetLeftControls_right("R")
        SharedPreferencesHelper.gamepadSetRightControls_up("T")
        SharedPreferencesHelper.gamepadSetRightControls_down("X")
        SharedPreferencesHelper.gamepadSetRightControls_left("S")
        SharedPreferencesHelper.gamepadSetRightControls_right("O")
    }

    /**
     * Idling after each event runs whatever the screen posted on the main looper.
     */
    private fun touch(view: View, action: Int) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0))
        AppDriver.idle()
    }

    @Test
    fun gamepadSendsEachControlsCommandInLandscape() {
        // The gamepad screen needs this purchase, so it is reported before the screen opens.
        AppDriver.reportPurchase(PurchasesManager.InAppPurchase.gamepad.id)
        configureGamepad()
        // The qualifier is set before opening, so the screen is created in landscape.
        RuntimeEnvironment.setQualifiers("+land")
        val pad = open(GamepadActivity::class.java)
        connected(pad)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pad.requestedOrientation)
        // Each control is pressed and released, then the sink is drained. The expected "FBLRTXSO"
        // pairs the arrows with the left controls' commands and the buttons with the right
        // controls'.
        val sent = listOf(R.id.arrowUP, R.id.arrowDOWN, R.id.arrowLEFT, R.id.arrowRIGHT,
            R.id.buttonUP, R.id.buttonDOWN, R.id.buttonLEFT, R.id.buttonRIGHT).joinToString("") {
            val control = pad.findViewById<View>(it)
            touch(control, MotionEvent.ACTION_DOWN)
            touch(control, MotionEvent.ACTION_UP)
            received()
        }
        assertEquals("FBLRTXSO", sent)
        AppDriver.screenshot(pad, "gamepad")
    }

    @Test
    fun heldControlRepeatsAtTheDelayUntilReleasedOrCancelled() {
        AppDriver.reportPurchase(PurchasesManager.InAppPurchase.gamepad.id)
        configureGamepad()
        SharedPreferencesHelper.setGamepadHoldButtonEnabled(true)
        // With a 0.5 hold value, 1000 ms of holding yields "FFF": one send on the press plus
        // repeats at 500 and 1000 ms.
        SharedPreferencesHelper.setGamepadHoldButtonValue(0.5f)
        val pad = open(GamepadActivity::class.java)
        connected(pad)
        val up = pad.findViewById<View>(R.id.arrowUP)
        touch(up, MotionEvent.ACTION_DOWN)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("FFF", received())
        // After release, 2000 more ms produce no repeats.
        touch(up, MotionEvent.ACTION_UP)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals("", received())

        touch(up, MotionEvent.ACTION_DOWN)
        // A new press sends once at once, and a cancel stops the repeats just as a release does.
        assertEquals("F", received())
        touch(up, MotionEvent.ACTION_CANCEL)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertEquals("", received())
    }

    @Test
    fun unconfiguredGamepadOffersTheConfiguration() {
        AppDriver.reportPurchase(PurchasesManager.InAppPurchase.gamepad.id)
        // Not configured, so a press shows the snackbar; no connection is awaited.
        val pad = open(GamepadActivity::class.java)
        touch(pad.findViewById(R.id.buttonUP), MotionEvent.ACTION_DOWN)
        assertEquals(app.getString(R.string.configuration_gamepad_missing), pad.snackbarText())
    }

    @Test
    fun gamepadConfigurationSavesShowsAndResets() {
        val config = Robolectric.buildActivity(GamepadConfigurationActivity::class.java).setup().get()
        type(config, R.id.left_control_up_configuration, R.id.config_gamepad_leftcontrols_up_commandEditText, "F")
        type(config, R.id.right_control_left_configuration, R.id.config_gamepad_rightcontrols_left_commandEditText, "S")
        assertEquals("F", SharedPreferencesHelper.gamepadGetLeftControls_up())
        assertEquals("S", SharedPreferencesHelper.gamepadGetRightControls_left())
        assertEquals("F", config.findViewById<TextView>(R.id.config_gamepad_leftcontrols_up_command).text)
        // Turning hold on saves it and shows the delay picker.
        config.findViewById<SwitchCompat>(R.id.config_gamepad_hold_button_switch).performClick()
        assertTrue(SharedPreferencesHelper.gamepadHoldButtonEnabled())
        val picker = config.findViewById<NumberPicker>(R.id.config_gamepad_hold_button_picker)
        assertEquals(View.VISIBLE, picker.visibility)
        // Picker value 3 is saved as 0.05f.
        shadowOf(picker).onValueChangeListener.onValueChange(picker, 1, 3)
        assertEquals(0.05f, SharedPreferencesHelper.gamepadHoldButtonValue())
        AppDriver.screenshot(config, "gamepad-configuration")

        // Reset clears the commands to empty, turns hold off and sets the labels back to the
        // not-set text.
        config.findViewById<View>(R.id.config_gamepad_reset_button).performClick()
        assertEquals("", SharedPreferencesHelper.gamepadGetLeftControls_up())
        assertEquals(false, SharedPreferencesHelper.gamepadHoldButtonEnabled())
        assertEquals(app.getString(R.string.controller_command_not_set),
            config.findViewById<TextView>(R.id.config_gamepad_leftcontrols_up_command).text)
    }

    @Test
    fun rgbControllerSendsTheThreeValues() {
        val screen = open(RGBControllerActivity::class.java)
        connected(screen)
        // The write caused by the red change is drained, so the next read holds only the write
        // caused by the blue change.
        screen.findViewById<SeekBar>(R.id.redSeekbar).progress = 255
        received()
        screen.findViewById<SeekBar>(R.id.blueSeekbar).progress = 128
        // Each change sends all three channels as r, g and b followed by their values; green was
        // never moved, so it reads 0.
        assertEquals("r255g0b128", received())
        AppDriver.screenshot(screen, "rgb")
    }

    @Test
    fun fullyCustomOpensAndConnects() {
        val screen = open(FullyCustomActivity::class.java)
        connected(screen)
        // The socket getter returns the same socket the screen connected, so this checks the
        // screen's own connection.
        assertTrue(socket.isConnected)
        AppDriver.screenshot(screen, "fully-custom")
    }

    /** An LE device with one service holding a characteristic for each of the given properties. */
    private fun leDevice(vararg properties: Int): Pair<BluetoothDevice, List<BluetoothGattCharacteristic>> {
        // Every characteristic has a random UUID and permissions 0, all sit in one primary
        // service, and they are returned in argument order so tests index them by property.
        val le = AppDriver.device("AA:BB:CC:DD:EE:FF", "BLE", BluetoothDevice.DEVICE_TYPE_LE)
        val service = BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val chars = properties.map { BluetoothGattCharacteristic(UUID.randomUUID(), it, 0) }
        chars.forEach { service.addCharacteristic(it) }
        return le to chars
    }

    private fun connectGatt(device: BluetoothDevice, service: BluetoothGattService, notifying: BluetoothGattCharacteristic? = null): BluetoothGatt {
        // Waits for the screen's connectGatt call, then takes the latest client. The service is
        // added before the connection is reported, so the discovery that follows finds it. Idling
        // runs the callbacks.
        AppDriver.waitUntil("the GATT client") { shadowOf(device).bluetoothGatts.isNotEmpty() }
        val gatt = shadowOf(device).bluetoothGatts.last()
        shadowOf(gatt).addDiscoverableService(service)
        notifying?.let { shadowOf(gatt).allowCharacteristicNotification(it) }
        shadowOf(gatt).notifyConnection(device.address)
        AppDriver.idle()
        return gatt
    }

    @Test
    fun leDeviceWritesToTheNoResponseCharacteristicAndShowsNotifications() {
        val (le, chars) = leDevice(BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
        // The client configuration descriptor on the notify characteristic, which the screen
        // writes to turn notifications on.
        val clientConfiguration = BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"),
            BluetoothGattDescriptor.PERMISSION_WRITE)
        chars[2].addDescriptor(clientConfiguration)
        val terminal = open(TerminalActivity::class.java, le)
        val gatt = connectGatt(le, chars[0].service, chars[2])
        // The last GATT write after connecting is the enable value to that descriptor.
        assertTrue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE.contentEquals(shadowOf(gatt).latestWrittenBytes))
        terminal.findViewById<EditText>(R.id.consoleEditText).setText("hello")
        terminal.findViewById<View>(R.id.sendButton).performClick()
        // The text goes to the write-without-response characteristic, chars[1], rather than the
        // plain write one.
        assertEquals("hello", String(shadowOf(gatt).latestWrittenBytes))
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, chars[1].writeType)
        assertEquals("hello", String(chars[1].value))

        // A notification, as the Bluetooth stack hands it to the GATT callback.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, chars[2], "from LE".toByteArray())
        AppDriver.idle()
        // Each console entry starts with a newline, for sent text and notifications alike.
        assertEquals("\nhello\nfrom LE", terminal.findViewById<TextView>(R.id.consoleTextView).text.toString())
    }

    @Test
    fun leDeviceWithoutANoResponseCharacteristicWritesWithResponse() {
        // A read-only characteristic comes first; it has the default write type too.
        val (le, chars) = leDevice(BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PROPERTY_WRITE)
        // The text must land on the writable characteristic, not on the read-only one before it.
        val withResponse = chars[1]
        val terminal = open(TerminalActivity::class.java, le)
        val gatt = connectGatt(le, withResponse.service)
        terminal.findViewById<EditText>(R.id.consoleEditText).setText("hi")
        terminal.findViewById<View>(R.id.sendButton).performClick()
        assertEquals("hi", String(withResponse.value))
        assertEquals("hi", String(shadowOf(gatt).latestWrittenBytes))
    }

    @Test
    fun aSocketThatFailsToConnectIsToldAndItsActionCloses() {
        // The screen gets this same socket, already closed, so its connection attempt fails.
        socket.close()
        val terminal = open(TerminalActivity::class.java)
        // The failure is reported from the connecting thread, so the test polls for the snackbar.
        AppDriver.waitUntil("the failure") { terminal.snackbarText() != null }
        assertEquals(app.getString(R.string.connecting_error), terminal.snackbarText())
        // The snackbar action finishes the screen.
        terminal.snackbarAction()
        assertTrue(terminal.isFinishing)
    }

    @Test
    fun bluetoothOffAndADisconnectingDeviceAreTold() {
        val screen = open(SwitchActivity::class.java)
        connected(screen)
        // A disconnect from another device shows nothing, since the screen reacts only to its own
        // device.
        val headphones = AppDriver.device("66:77:88:99:AA:BB", "Headphones")
        AppDriver.broadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headphones))
        assertEquals(null, screen.snackbarText())
        // Bluetooth turning off shows its own message.
        AppDriver.broadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        assertEquals(app.getString(R.string.bluetooth_disabled), screen.snackbarText())
        // A disconnect from the connected device shows a message whose action finishes the screen.
        AppDriver.broadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, classic))
        assertEquals(app.getString(R.string.device_disconnection), screen.snackbarText())
        screen.snackbarAction()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun leavingADeviceScreenAsksForAnInterstitialWhenAdvertisingIsDue() {
        // Clears any flag left earlier, so the assertion below sees only the flag set by leaving
        // the screen.
        SharedPreferencesHelper.shouldShowInterstitialAd()
        val screen = open(FullyCustomActivity::class.java)
        // Leaving the device screen sets the flag that MainActivity.onResume reads.
        screen.onBackPressed()
        assertTrue(SharedPreferencesHelper.shouldShowInterstitialAd())
    }

    @Test
    fun bannersShowOnlyWhileAdvertisingIsDue() {
        // Without the ad-removal purchase the banner shows. After it is reported, a newly opened
        // screen hides its banner; each screen has its own container id.
        val shown = open(TerminalActivity::class.java)
        assertEquals(View.VISIBLE, shown.findViewById<View>(R.id.adBannerContainer_terminal).visibility)
        AppDriver.reportPurchase(PurchasesManager.InAppPurchase.removeAds.id)
        val gone = open(SwitchActivity::class.java)
        assertEquals(View.GONE, gone.findViewById<View>(R.id.adBannerContainer_switch).visibility)
    }
}
