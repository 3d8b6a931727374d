/*
 * Sends a user-configured ON or OFF command to the connected remote device whenever a switch is
 * toggled. The two command strings come from SharedPreferencesHelper in onStart and are cached in
 * fields that the switch listener reads. Until the switch connection mode is marked as configured,
 * toggling sends nothing and instead shows a snackbar that can open SwitchConfigurationActivity.
 * Socket failures, Bluetooth turning off and remote disconnection each show a snackbar whose Ok
 * action finishes the activity.
 */
package com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection

import android.content.Intent
import android.os.Bundle
import android.widget.Switch
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.activities.initADBanner
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.configuration.SwitchConfigurationActivity
import com.jaldarel.apps.bluetoothcontroller.interfaces.ConnectionMode
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

class SwitchActivity : BaseConnectedDeviceActivity() {

    private lateinit var simpleSwitch: Switch
    /**
     * Both command fields are assigned only in onStart, so reading either one before the first
     * onStart throws UninitializedPropertyAccessException.
     */
    private lateinit var currentONCommand: String;
    private lateinit var currentOFFCommand: String;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_switch)
        initResources()

        hasConfigurationMenu = true
    }

    override fun onStart() {
        super.onStart()
        // Commands are reloaded on every start, so values saved in the configuration screen apply
        // as soon as the user returns here. Start comes before the restored switch state fires
        // the listener.
        currentONCommand = SharedPreferencesHelper.simpleSwitchGetOnValue()
        currentOFFCommand = SharedPreferencesHelper.simpleSwitchGetOffValue()
    }

    private fun initResources() {

        simpleSwitch = findViewById(R.id.simpleSwitch)
        simpleSwitch.setOnCheckedChangeListener { _, isChecked ->
            val connectionModeConfigured = SharedPreferencesHelper.isConnectionModeConfigured(ConnectionMode.simpleSwitch)
            // When the mode is unconfigured, the switch keeps its new checked state even though no
            // command was sent.
            if (!connectionModeConfigured) {
                showSnackbarWithAction(
                    simpleSwitch,
                    getString(R.string.configuration_switch_missing),
                    getString(R.string.configuration_configure)
                )
                { launchConfiguration() }
                return@setOnCheckedChangeListener
            }

            tryPlayingHapticFeedback(simpleSwitch)

            if (isChecked) {
                // The cached string is encoded with Kotlin's default UTF-8, so a command such as
                // "1" goes out as the single byte 0x31.
                writeToRemoteDevice(currentONCommand.toByteArray())
            } else {
                writeToRemoteDevice(currentOFFCommand.toByteArray())
            }
        }

        initADBanner(R.id.adBannerContainer_switch , R.id.banner_ad_view_switch)

    }

    /**
     * This is shared by the snackbar action and the configuration menu callback, so both open the
     * same screen.
     */
    fun launchConfiguration(){
        val intent=Intent(this, SwitchConfigurationActivity::class.java)
        startActivity(intent)
    }

    override fun onConfigurePressed() {
        launchConfiguration()
    }

    /**
     * All four handlers anchor their snackbar on the switch, and pressing Ok ends this screen.
     */
    override fun onBluetoothSocketConnectionFailed() = showSnackbarWithAction(
        simpleSwitch ,
        getString(R.string.connecting_error) , "Ok"
    ) { finish() }

    override fun onBluetoothSocketCreationFailed() = showSnackbarWithAction(
        simpleSwitch ,
        getString(R.string.connecting_error) , "Ok"
    ) { finish() }

    override fun onBluetoothStateOff() = showSnackbarWithAction(
        simpleSwitch ,
        getString(R.string.bluetooth_disabled) , "Ok"
    ) { finish() }

    override fun onBluetoothRemoteDeviceDisconnected() = showSnackbarWithAction(
        simpleSwitch ,
        getString(R.string.device_disconnection) , "Ok"
    ) { finish() }

}
