/*
 * Lets the user pick a dimmer maximum from 0 to upperLimit with a NumberPicker that opens at the
 * stored value and writes every change straight back through SharedPreferencesHelper, so there is
 * no separate save step.
 */
package com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.configuration

import android.os.Build
import android.os.Bundle
import android.widget.NumberPicker
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.activities.BaseActivity
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

class DimmerConfigurationActivity : BaseActivity() {

    private val upperLimit = 1024
    private lateinit var picker : NumberPicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dimmer_configuration)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        initResources()
    }

    private fun initResources() {
        picker = findViewById(R.id.dimmerMaxPicker)
        picker.setMinValue(0)
        picker.setMaxValue(upperLimit)
        // Assigned after the range is set, because NumberPicker keeps its value within the current
        // min and max.
        picker.value = SharedPreferencesHelper.dimmerGetMaxValue()
        picker.wrapSelectorWheel = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(resources.getColor(R.color.colorPrimaryDark,null))
        }

        // Fires on each scroll step, so every intermediate value is stored, not only the one the
        // user stops on.
        picker.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
            SharedPreferencesHelper.dimmerSetMaxValue(newVal)
        })
    }
}
