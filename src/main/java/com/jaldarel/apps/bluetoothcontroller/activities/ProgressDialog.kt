/*
 * Builds a non-shown Dialog from the progress_dialog layout with the given message in its
 * progressBarText view. Callers must show and dismiss it themselves.
 */
package com.jaldarel.apps.bluetoothcontroller.activities

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.TextView

import com.jaldarel.apps.bluetoothcontroller.R

class ProgressDialog {

    companion object {

        /**
         * Custom layout progress dialog
         */
        fun progressDialog(context: Context, message: String, cancelable: Boolean = true) : Dialog {
            val alertDialog = Dialog(context)
            val layout = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null)

            val progressView = layout.findViewById<TextView>(R.id.progressBarText)
            progressView.text = message

            alertDialog.setContentView(layout)
            alertDialog.setCancelable(cancelable)
            // The transparent window background removes the default dialog frame, so only the
            // inflated layout is visible. The code assumes the Dialog has a window.
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            return alertDialog
        }

    }
}
