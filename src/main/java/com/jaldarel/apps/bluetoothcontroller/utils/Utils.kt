/*
 * Loads a typeface from the application's assets by path and applies it to a TextView, logging any
 * exception instead of rethrowing it.
 */
package com.jaldarel.apps.bluetoothcontroller.utils

import android.graphics.Typeface
import android.util.Log
import android.widget.TextView

import com.jaldarel.apps.bluetoothcontroller.MyApplication

object Utils {
    fun setFont(textview: TextView, font: String?) {
        try {
            val tf = Typeface.createFromAsset(MyApplication.instance.resources.assets, font)
            textview.typeface = tf
        } catch (e: Exception) {
            Log.e("Utils", e.toString())
        }

    }
}
