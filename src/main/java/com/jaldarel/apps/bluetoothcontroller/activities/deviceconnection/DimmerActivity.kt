/*
 * Shows a seek bar whose position is sent to the connected remote device as decimal text bytes and
 * echoed in a label. onCreate inflates the layout and wires the views through initResources, and
 * onResume reloads the bar's maximum from SharedPreferencesHelper. Starting a drag while simple
 * dimmer mode is unconfigured offers a snackbar that opens DimmerConfigurationActivity. Both
 * socket failure callbacks show an error snackbar whose action finishes the activity.
 */
package com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection

import android.content.Intent
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView

import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.activities.initADBanner
import com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.configuration.DimmerConfigurationActivity
import com.jaldarel.apps.bluetoothcontroller.interfaces.ConnectionMode
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

class DimmerActivity : BaseConnectedDeviceActivity() {
    /**
     * Also serves as the anchor view for every snackbar this screen shows.
     */
    private lateinit var seekbar: androidx.appcompat.widget.AppCompatSeekBar
    private lateinit var valueText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dimmer)
        initResources()
        hasConfigurationMenu = true
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume rather than once in onCreate, so a maximum changed in the
        // configuration screen applies on return.
        seekbar.max  =  SharedPreferencesHelper.dimmerGetMaxValue()
    }

    private fun initResources(){
        valueText =  findViewById(R.id.dimmerValue)
        seekbar =  findViewById<androidx.appcompat.widget.AppCompatSeekBar>(R.id.dimmerSeekbar).apply {
            setOnSeekBarChangeListener(object :  SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    this@DimmerActivity.valueText.text =  progress.toString()
                    // fromUser is ignored, so programmatic progress changes are sent too; progress
                    // 42 sends the two bytes of "42".
                    writeToRemoteDevice(progress.toString().toByteArray())
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Only warns: the drag continues and values are still written even without
                    // configuration.
                    if(!SharedPreferencesHelper.isConnectionModeConfigured(ConnectionMode.simpleDimmer)){
                        showSnackbarWithAction(this@DimmerActivity.seekbar,
                            getString(R.string.configuration_dimmer_missing),
                            getString(R.string.configuration_configure),
                            action = {
                                this@DimmerActivity.launchConfiguration()
                            }
                        )

                    }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
        }
        initADBanner(
            R.id.adBannerContainer_dimmer,
            R.id.banner_ad_view_dimmer
        )
    }

    fun launchConfiguration(){
        startActivity(Intent(this, DimmerConfigurationActivity::class.java))
    }



    override fun onConfigurePressed() {
       launchConfiguration()
    }

    override fun onBluetoothSocketConnectionFailed() {
       showSnackbarWithAction(
                seekbar,
                getString(R.string.connecting_error),
                "Ok",
                {
                    // Closing the screen is the only recovery offered once connecting has failed.
                    this.finish()
                }
        )
    }

    override fun onBluetoothSocketCreationFailed() {
        showSnackbarWithAction(
                seekbar,
                getString(R.string.connecting_error),
                "Ok",
                {
                    this.finish()
                }
        )
    }

}
