/*
 * Sends a colour mix to the connected device whenever any of three seekbars changes. The command
 * is rebuilt from all three current progress values, not just from the bar that moved.
 */
package com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection

import android.os.Bundle
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.jaldarel.apps.bluetoothcontroller.R

class RGBControllerActivity : BaseConnectedDeviceActivity() {

    private lateinit var redSeekbar: AppCompatSeekBar
    private lateinit var greenSeekbar: AppCompatSeekBar
    private lateinit var blueSeekbar: AppCompatSeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rgbcontroller)
        initResources()
    }

    private fun initResources() {
        redSeekbar = findViewById(R.id.redSeekbar)
        greenSeekbar = findViewById(R.id.greenSeekbar)
        blueSeekbar = findViewById(R.id.blueSeekbar)

        val seekbarListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so programmatic progress changes also send, and each step
                // of a drag produces a separate write.
                writeColorMix()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        }
        redSeekbar.setOnSeekBarChangeListener(seekbarListener)
        greenSeekbar.setOnSeekBarChangeListener(seekbarListener)
        blueSeekbar.setOnSeekBarChangeListener(seekbarListener)
    }

    private fun writeColorMix() {
        // For example, red 255, green 0 and blue 12 produce "r255g0b12", with no separators or
        // padding between the numbers.
        val command = "r" + redSeekbar.progress + "g" + greenSeekbar.progress + "b" + blueSeekbar.progress
        writeToRemoteDevice(command.toByteArray())
    }
}
