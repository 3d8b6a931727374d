/*
 * Connected-device screen that only inflates its own layout, adding no behaviour to
 * BaseConnectedDeviceActivity.
 */
package com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection

import android.os.Bundle

import com.jaldarel.apps.bluetoothcontroller.R

class FullyCustomActivity : BaseConnectedDeviceActivity(){

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullycustom)
    }
}
