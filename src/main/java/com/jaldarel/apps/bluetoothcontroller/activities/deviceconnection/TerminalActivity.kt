/*
 * Acts as a simple text console for the connected device. Typed text is echoed into a scrolling
 * TextView and then written to the remote device as bytes. Strings that the base activity reports
 * as received are added to the same view on the UI thread. appendText is the only path into the
 * console: it clears the view once it gets long and scrolls to the bottom after each line.
 */
package com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.activities.initADBanner

class TerminalActivity : BaseConnectedDeviceActivity(){

    private lateinit var sendButton: ImageButton
    private  lateinit var editText: EditText
    private  lateinit var scrollView: ScrollView
    private lateinit var consoleTextView : TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terminal)
        initResources()
    }

    private fun initResources() {
        scrollView = findViewById(R.id.consoleScrollView)
		consoleTextView = findViewById(R.id.consoleTextView)
        sendButton = findViewById(R.id.sendButton)
        editText = findViewById(R.id.consoleEditText)
        sendButton.setOnClickListener {
            val text = editText.text.toString()
            // Empty or whitespace-only input is ignored, so nothing is echoed or sent.
            if (text.isNotBlank()) {
                appendText(text)
                // The input is cleared before sending, because the text has already been copied
                // into the local variable.
                editText.setText(null)
                writeToRemoteDevice(text.toByteArray())
            }
        }

        initADBanner(R.id.adBannerContainer_terminal , R.id.banner_ad_view_terminal)
    }

    private fun appendText(text : String){
        if (text.isNotBlank()) {
            // Clear the console once it holds 100 lines or more
            if (consoleTextView.lineCount >= 100) {
                consoleTextView.text = ""
            }
            // Each entry starts with a newline, so after a clear the console begins with an empty
            // first line.
            consoleTextView.append("\n$text")
            scrollView.fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    override fun onStringReceivedFromRemoteDevice(receivedString : String){
        super.onStringReceivedFromRemoteDevice(receivedString)
        // appendText touches views, so runOnUiThread sends it to the main thread when this
        // callback arrives on another thread.
        runOnUiThread { appendText(receivedString) }
    }

    /**
     * Both socket failures anchor their snackbar on the console, and its Ok action finishes the
     * activity.
     */
    override fun onBluetoothSocketConnectionFailed() = showSnackbarWithAction(
        scrollView ,
        getString(R.string.connecting_error) , "Ok"
    ) { finish() }

    override fun onBluetoothSocketCreationFailed() = showSnackbarWithAction(
        scrollView ,
        getString(R.string.connecting_error) , "Ok"
    ) { finish() }

}
