/*
 * Shows the stored ON and OFF commands for a simple switch and lets the user edit each one in
 * place. Tapping a row, or focusing an edit field, swaps that command's label for its EditText,
 * opens the keyboard and prefills the current command. Pressing Done stores the text through
 * SharedPreferencesHelper under the matching command, hides the editor and refreshes both labels.
 * Every listener works out which command is meant by comparing view ids with onCommandEdit and
 * offCommandEdit, so initResources must run before any callback fires.
 */
package com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.configuration

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.activities.BaseActivity
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper
import com.jaldarel.apps.bluetoothcontroller.utils.Utils

class SwitchConfigurationActivity : BaseActivity() {

    private lateinit var configHeader : TextView
    private lateinit var onCommand : TextView
    private lateinit var offCommand : TextView
    private lateinit var on: ImageView
    private lateinit var off: ImageView
    private lateinit var onCommandEdit : EditText
    private lateinit var offCommandEdit : EditText

    /**
     * Returns false in every case, so the editor action is never reported as consumed.
     */
    private val onEditorActionListener = TextView.OnEditorActionListener { view, actionId, event ->

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The text is read before the field is cleared; after the reset below, the command
            // would be stored as empty.
            val value = view.text.toString()
            // Reset the text view
            view.text = ""
            // Hides the keyboard
            hideKeyboard(view)
            val viewId = view.id
            // Hiding the editor first brings the label back, so populateCurrentCommands can show
            // the new value. A command that reads back empty is shown as the not-set text.
            showEditText(viewId, false)
            if (viewId == onCommandEdit.id) {
                SharedPreferencesHelper.simpleSwitchSetOnValue(value)
            } else if (viewId == offCommandEdit.id) {
                SharedPreferencesHelper.simpleSwitchSetOffValue(value)
            }

            tryPlayingHapticFeedback(view)
            populateCurrentCommands()
        }
        false
    }

    /**
     * Keeps editor visibility tied to focus. Leaving a field without pressing Done just hides it
     * again, because only the Done action writes preferences.
     */
    private val onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
        val viewId = view.id
        showEditText(viewId, hasFocus)
    }

    /**
     * Each row layout opens its own editor; clicks from any other id are ignored.
     */
    private val onClick = View.OnClickListener { v ->
        when (v.id) {
            R.id.onConfiguration -> {
                showEditText(onCommandEdit.id, true)
            }
            R.id.offConfiguration -> {
                showEditText(offCommandEdit.id, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        setContentView(R.layout.activity_switch_configuration)
        initResources()

        // Runs after initResources because it writes into the label views bound there.
        populateCurrentCommands()
    }

    private fun initResources() {

        configHeader = findViewById(R.id.config_switch_header)
        Utils.setFont(configHeader,"Roboto-Light.ttf")

        on = findViewById(R.id.config_on)
        off = findViewById(R.id.config_off)
        on.setColorFilter(resources.getColor(R.color.colorPrimaryDark, null))
        off.setColorFilter(resources.getColor(R.color.arduinoGray1, null))
        onCommand = findViewById(R.id.config_on_command)
        offCommand = findViewById(R.id.config_off_command)
        Utils.setFont(onCommand,"Roboto-Thin.ttf")
        Utils.setFont(offCommand,"Roboto-Thin.ttf")

        onCommandEdit = findViewById(R.id.config_on_commandEditText)
        offCommandEdit = findViewById(R.id.config_off_commandEditText)

        onCommandEdit.setOnEditorActionListener(onEditorActionListener)
        onCommandEdit.onFocusChangeListener = onFocusChangeListener
        offCommandEdit.setOnEditorActionListener(onEditorActionListener)
        offCommandEdit.onFocusChangeListener = onFocusChangeListener

        val configOnButton = findViewById<LinearLayout>(R.id.onConfiguration)
        configOnButton.setOnClickListener(onClick)
        val configOffButton = findViewById<LinearLayout>(R.id.offConfiguration)
        configOffButton.setOnClickListener(onClick)
    }

    /**
     * Toggles the edit text view according to the state
     */
    private fun showEditText(id : Int, show : Boolean) {
        // If it's an ON Or OFF command
        if (id == onCommandEdit.id) {
            // Label and editor are toggled in opposite directions, so exactly one of them is
            // visible for the ON command.
            onCommand.visibility = if(show) View.GONE else View.VISIBLE
            onCommandEdit.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                onCommandEdit.requestFocus()
                showKeyboard(onCommandEdit)
                // Only a real command is copied into the field. An empty label or the not-set
                // placeholder leaves the field as it is, which is blank after a Done reset.
                if (!TextUtils.isEmpty(onCommand.text.toString())) {
                    if (onCommand.text.toString() != getString(R.string.controller_command_not_set))
                        onCommandEdit.setText(onCommand.text.toString())
                }
            }
        } else if (id == offCommandEdit.id) {
            // Same swap as for ON, applied to the OFF label and editor.
            offCommand.visibility = if(show) View.GONE else View.VISIBLE
            offCommandEdit.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                offCommandEdit.requestFocus()
                showKeyboard(offCommandEdit)
                if (!TextUtils.isEmpty(offCommand.text.toString())) {
                    if (offCommand.text.toString() != getString(R.string.controller_command_not_set))
                        offCommandEdit.setText(offCommand.text.toString())
                }
            }
        }
    }

    private fun hideKeyboard(v : View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(v.windowToken, 0)
    }

    private fun showKeyboard(v : View) {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Called right after requestFocus in showEditText, because showSoftInput acts on the view
        // that holds input focus.
        inputMethodManager.showSoftInput(v,0)
    }

    private fun setStringForCommand(tv : TextView, command : String) {
        // Example: an empty command shows the not-set string in Roboto-Thin at 16sp, while
        // "LED_ON" is shown as itself in Roboto-Bold at 18sp.
        tv.text = if (TextUtils.isEmpty(command)) getString(R.string.controller_command_not_set) else command;
        Utils.setFont(tv,if (TextUtils.isEmpty(command)) "Roboto-Thin.ttf" else "Roboto-Bold.ttf")
        tv.textSize = if (TextUtils.isEmpty(command)) 16f else 18f
    }

    /**
     * Populate the text views with last ON and OFF commands got from SharedPreferences
     */
    private fun populateCurrentCommands() {
        // Reads both commands back from preferences rather than from the edit fields, so the
        // labels always match what is stored.
        setStringForCommand(onCommand, SharedPreferencesHelper.simpleSwitchGetOnValue())
        setStringForCommand(offCommand, SharedPreferencesHelper.simpleSwitchGetOffValue())
    }
}
