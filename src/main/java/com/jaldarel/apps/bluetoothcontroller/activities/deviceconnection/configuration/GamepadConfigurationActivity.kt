/*
 * Lets the user view and edit the text command bound to eight gamepad directions (up, right, down
 * and left for a left and a right control group), plus a hold-button setting, all stored through
 * SharedPreferencesHelper. Each direction has a label TextView and an EditText that take turns in
 * the same place: tapping the row or focusing the editor swaps the label for the editor, and
 * pressing Done stores the typed text and swaps back. After every store or reset,
 * populateCurrentCommands reloads all eight labels from preferences, so the labels show what was
 * saved. The hold switch and the delay picker write to preferences on every change, and the reset
 * button clears the commands and turns hold off.
 */
package com.jaldarel.apps.bluetoothcontroller.activities.deviceconnection.configuration

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.activities.BaseActivity
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper
import com.jaldarel.apps.bluetoothcontroller.utils.Utils

/**
 * Views are bound in initResources. The listener properties further down are initialised when the
 * object is constructed, so they already exist when initResources registers them. Their lambdas
 * only touch the lateinit views when an event arrives.
 */
class GamepadConfigurationActivity : BaseActivity() {
    /**
     * Offers four hold delays. showHoldDelayPicker shows it only while the hold switch is on.
     */
    private lateinit var picker: NumberPicker
    private lateinit var holdSwitch: SwitchCompat
    private lateinit var scroll: ScrollView
    private lateinit var resetButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        // The layout must be set before initResources looks up views. initResources must also run
        // before populateCurrentCommands, because that method reads the lateinit labels and would
        // throw UninitializedPropertyAccessException if they were still unset.
        setContentView(R.layout.activity_gamepad_configuration)
        initResources()
        populateCurrentCommands()
    }

    private fun initResources() {
        scroll = findViewById(R.id.config_gamepad_scroll)

        leftcontrols_up_command = findViewById(R.id.config_gamepad_leftcontrols_up_command)
        leftcontrols_up_commandEditText =
            findViewById(R.id.config_gamepad_leftcontrols_up_commandEditText)
        leftcontrols_right_command = findViewById(R.id.config_gamepad_leftcontrols_right_command)
        leftcontrols_right_commandEditText =
            findViewById(R.id.config_gamepad_leftcontrols_right_commandEditText)
        leftcontrols_down_command = findViewById(R.id.config_gamepad_leftcontrols_down_command)
        leftcontrols_down_commandEditText =
            findViewById(R.id.config_gamepad_leftcontrols_down_commandEditText)
        leftcontrols_left_command = findViewById(R.id.config_gamepad_leftcontrols_left_command)
        leftcontrols_left_commandEditText =
            findViewById(R.id.config_gamepad_leftcontrols_left_commandEditText)
        // Both listeners route by the EditText's id. Done stores the text, and focus changes open
        // or close the editor.
        leftcontrols_up_commandEditText.setOnEditorActionListener(onEditorActionListener)
        leftcontrols_up_commandEditText.setOnFocusChangeListener(onFocusChangeListener)
        leftcontrols_right_commandEditText.setOnEditorActionListener(onEditorActionListener)
        leftcontrols_right_commandEditText.setOnFocusChangeListener(onFocusChangeListener)
        leftcontrols_down_commandEditText.setOnEditorActionListener(onEditorActionListener)
        leftcontrols_down_commandEditText.setOnFocusChangeListener(onFocusChangeListener)
        leftcontrols_left_commandEditText.setOnEditorActionListener(onEditorActionListener)
        leftcontrols_left_commandEditText.setOnFocusChangeListener(onFocusChangeListener)

        rightcontrols_up_command = findViewById(R.id.config_gamepad_rightcontrols_up_command)
        rightcontrols_up_commandEditText =
            findViewById(R.id.config_gamepad_rightcontrols_up_commandEditText)
        rightcontrols_right_command = findViewById(R.id.config_gamepad_rightcontrols_right_command)
        rightcontrols_right_commandEditText =
            findViewById(R.id.config_gamepad_rightcontrols_right_commandEditText)
        rightcontrols_down_command = findViewById(R.id.config_gamepad_rightcontrols_down_command)
        rightcontrols_down_commandEditText =
            findViewById(R.id.config_gamepad_rightcontrols_down_commandEditText)
        rightcontrols_left_command = findViewById(R.id.config_gamepad_rightcontrols_left_command)
        rightcontrols_left_commandEditText =
            findViewById(R.id.config_gamepad_rightcontrols_left_commandEditText)
        rightcontrols_up_commandEditText.setOnEditorActionListener(onEditorActionListener)
        rightcontrols_up_commandEditText.setOnFocusChangeListener(onFocusChangeListener)
        rightcontrols_right_commandEditText.setOnEditorActionListener(onEditorActionListener)
        rightcontrols_right_commandEditText.setOnFocusChangeListener(onFocusChangeListener)
        rightcontrols_down_commandEditText.setOnEditorActionListener(onEditorActionListener)
        rightcontrols_down_commandEditText.setOnFocusChangeListener(onFocusChangeListener)
        rightcontrols_left_commandEditText.setOnEditorActionListener(onEditorActionListener)
        rightcontrols_left_commandEditText.setOnFocusChangeListener(onFocusChangeListener)

        // Tapping anywhere on a row opens its editor. onClick maps each row id to the matching
        // EditText id, because showEditText only recognises editor ids.
        findViewById<LinearLayout>(R.id.left_control_up_configuration).setOnClickListener(onClick)
        findViewById<LinearLayout>(R.id.left_control_right_configuration).setOnClickListener(onClick)
        findViewById<LinearLayout>(R.id.left_control_down_configuration).setOnClickListener(onClick)
        findViewById<LinearLayout>(R.id.left_control_left_configuration).setOnClickListener(onClick)

        findViewById<LinearLayout>(R.id.right_control_up_configuration).setOnClickListener(onClick)
        findViewById<LinearLayout>(R.id.right_control_right_configuration).setOnClickListener(onClick)
        findViewById<LinearLayout>(R.id.right_control_down_configuration).setOnClickListener(onClick)
        findViewById<LinearLayout>(R.id.right_control_left_configuration).setOnClickListener(onClick)

        picker = findViewById(R.id.config_gamepad_hold_button_picker)

        // Index i of this array is picker value i. The labels must keep the exact form "<number>
        // sec", because the listener parses the seconds out of the label and the initial selection
        // is found by matching the label text.
        val values: Array<String> =  arrayOf("1 sec", "0.5 sec", "0.1 sec", "0.05 sec")

        picker.minValue = 0
        picker.maxValue = 3
        picker.displayedValues = values
        // With wrapping off, scrolling past index 3 stops there instead of returning to index 0.
        picker.wrapSelectorWheel = false
        picker.setOnValueChangedListener { picker, oldVal, newVal ->
            val newValue = values[newVal]
            // Stores the selected delay in seconds, parsed from the displayed label
            try {
                // Example: choosing index 3 gives "0.05 sec", removeSuffix leaves "0.05", and
                // 0.05f is stored. A label that does not parse as a float reaches the catch block,
                // and nothing is stored.
                val seconds: Float =
                    newValue.removeSuffix(" sec").toFloat()
                SharedPreferencesHelper.setGamepadHoldButtonValue(
                    seconds
                )
            } catch (e: Exception) {

            }
        }

        val value: String =
            SharedPreferencesHelper.gamepadHoldButtonValue()
                .toString() + " sec"
        // Rebuilds the label text from the stored value and selects the entry whose label equals
        // it exactly. The stored value's string form therefore has to match one of the four labels
        // character for character.
        val indexValue: Int = values.indexOf(value)
        picker.value = indexValue

        // The picker visibility and the switch state are both seeded from the same stored flag.
        // The switch listener is attached only after isChecked is set, so this initial assignment
        // does not write back to preferences or play feedback.
        val enabled = SharedPreferencesHelper.gamepadHoldButtonEnabled()
        showHoldDelayPicker(enabled)

        holdSwitch = findViewById(R.id.config_gamepad_hold_button_switch)
        holdSwitch.isChecked = enabled
        holdSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            SharedPreferencesHelper.setGamepadHoldButtonEnabled(
                isChecked
            )
            showHoldDelayPicker(isChecked)
            // The scroll is posted to the message queue, so it runs after this event. By then the
            // picker's new visibility can be laid out and the bottom reached.
            scroll.post(Runnable { scroll.fullScroll(View.FOCUS_DOWN) })
            tryPlayingHapticFeedback(buttonView)
        }

        resetButton = findViewById(R.id.config_gamepad_reset_button)
        // clearAll may turn holdSwitch off, which fires the switch listener and posts a scroll to
        // the bottom. The FOCUS_UP post is queued after that one, so the view ends at the top.
        resetButton.setOnClickListener {
            clearAll()
            populateCurrentCommands()
            scroll.post { scroll.fullScroll(View.FOCUS_UP) }
        }
    }

    /**
     * Reads all eight commands back from preferences and renders each one. It must run after any
     * write for the labels to show the new values, which is why the Done handler and reset both
     * call it.
     */
    private fun populateCurrentCommands() {
        setStringForCommand(
            leftcontrols_up_command,
            SharedPreferencesHelper.gamepadGetLeftControls_up()
        )
        setStringForCommand(
            leftcontrols_right_command,
            SharedPreferencesHelper.gamepadGetLeftControls_right()
        )
        setStringForCommand(
            leftcontrols_down_command,
            SharedPreferencesHelper.gamepadGetLeftControls_down()
        )
        setStringForCommand(
            leftcontrols_left_command,
            SharedPreferencesHelper.gamepadGetLeftControls_left()
        )
        setStringForCommand(
            rightcontrols_up_command,
            SharedPreferencesHelper.gamepadGetRightControls_up()
        )
        setStringForCommand(
            rightcontrols_right_command,
            SharedPreferencesHelper.gamepadGetRightControls_right()
        )
        setStringForCommand(
            rightcontrols_down_command,
            SharedPreferencesHelper.gamepadGetRightControls_down()
        )
        setStringForCommand(
            rightcontrols_left_command,
            SharedPreferencesHelper.gamepadGetRightControls_left()
        )
    }

    /**
     * Clicks come only from the eight row layouts registered in initResources. Any other id
     * matches no branch and does nothing.
     */
    private val onClick =
        View.OnClickListener { v ->
            when (v.id) {
                R.id.left_control_up_configuration -> showEditText(
                    leftcontrols_up_commandEditText.id,
                    true
                )
                R.id.left_control_right_configuration -> showEditText(
                    leftcontrols_right_commandEditText.id,
                    true
                )
                R.id.left_control_down_configuration -> showEditText(
                    leftcontrols_down_commandEditText.id,
                    true
                )
                R.id.left_control_left_configuration -> showEditText(
                    leftcontrols_left_commandEditText.id,
                    true
                )
                R.id.right_control_up_configuration -> showEditText(
                    rightcontrols_up_commandEditText.id,
                    true
                )
                R.id.right_control_right_configuration -> showEditText(
                    rightcontrols_right_commandEditText.id,
                    true
                )
                R.id.right_control_down_configuration -> showEditText(
                    rightcontrols_down_commandEditText.id,
                    true
                )
                R.id.right_control_left_configuration -> showEditText(
                    rightcontrols_left_commandEditText.id,
                    true
                )
            }
        }

    /**
     * Gaining focus opens the editor, and losing it closes the editor without storing anything.
     * Only Done persists text; anything else the user typed stays in the hidden EditText.
     */
    private val onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        showEditText(v.id, hasFocus)
    }

    /**
     * Acts only on IME_ACTION_DONE. Any other action skips the block and returns false.
     */
    private val onEditorActionListener =
        TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val command = v.text.toString()
                // The field is cleared before it is hidden, so the next open starts empty unless
                // showEditText prefills it from the label.
                v.setText("")
                hideKeyboard(v)
                val vID = v.id
                // Swapping back to the label here, before storing, matters because hideKeyboard
                // alone does not change which view is visible.
                showEditText(vID, false)
                // Compares against editor ids, so each editor reaches only its own preference
                // setter. An id that matches none stores nothing, but the labels are still
                // repopulated below.
                if (vID == leftcontrols_up_commandEditText.id) {
                    SharedPreferencesHelper.gamepadSetLeftControls_up(command)
                } else if (vID == leftcontrols_left_commandEditText.id) {
                    SharedPreferencesHelper.gamepadSetLeftControls_left(command)
                } else if (vID == leftcontrols_down_commandEditText.id) {
                    SharedPreferencesHelper.gamepadSetLeftControls_down(command)
                } else if (vID == leftcontrols_right_commandEditText.id) {
                    SharedPreferencesHelper.gamepadSetLeftControls_right(command)
                } else if (vID == rightcontrols_up_commandEditText.id) {
                    SharedPreferencesHelper.gamepadSetRightControls_up(command)
                } else if (vID == rightcontrols_left_commandEditText.id) {
                    SharedPreferencesHelper.gamepadSetRightControls_left(command)
                } else if (vID == rightcontrols_down_commandEditText.id) {
                    SharedPreferencesHelper.gamepadSetRightControls_down(command)
                } else if (vID == rightcontrols_right_commandEditText.id) {
                    SharedPreferencesHelper.gamepadSetRightControls_right(command)
                }
                tryPlayingHapticFeedback(v)
                // Reloading from preferences, rather than copying command into the label, keeps
                // each label equal to the stored value. An empty submission therefore shows the
                // not-set placeholder.
                populateCurrentCommands()
            }
            // Returning false lets the TextView continue with its own default handling of the
            // action after this listener.
            false
        }

    /**
     * Null and empty commands are treated alike. For example, null or "" shows the
     * controller_command_not_set string in Roboto-Thin at 16, while "FWD" shows in Roboto-Bold at
     * 18. The textSize setter takes scaled pixels.
     */
    private fun setStringForCommand(tv: TextView, command: String?) {
        tv.text =
            if (TextUtils.isEmpty(command)) getString(R.string.controller_command_not_set) else command
        Utils.setFont(tv, if (TextUtils.isEmpty(command)) "Roboto-Thin.ttf" else "Roboto-Bold.ttf")
        tv.textSize = if (TextUtils.isEmpty(command)) 16f else 18f
    }

    /**
     * Given an EditText id, shows either that editor or its label, never both. The id must belong
     * to an editor, not a label or row; unknown ids change nothing. Opening the editor also
     * focuses it and requests the soft keyboard.
     */
    private fun showEditText(id: Int, show: Boolean) {
        if (id == leftcontrols_up_commandEditText.id) {
            leftcontrols_up_command.visibility = if (show) View.GONE else View.VISIBLE
            leftcontrols_up_commandEditText.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                leftcontrols_up_commandEditText.requestFocus()
                showKeyboard(leftcontrols_up_commandEditText)
                // Prefills the editor only when the label holds a real command. If the label reads
                // "FWD", the editor gets "FWD". If the label is empty or shows the placeholder,
                // the editor keeps whatever text it already had.
                if (TextUtils.isEmpty(leftcontrols_up_command.text.toString()) == false) if (leftcontrols_up_command.text.toString() != getString(
                        R.string.controller_command_not_set
                    )
                ) leftcontrols_up_commandEditText.setText(leftcontrols_up_command.text.toString())
            }
        } else if (id == leftcontrols_right_commandEditText.id) {
            leftcontrols_right_command.visibility = if (show) View.GONE else View.VISIBLE
            leftcontrols_right_commandEditText.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                leftcontrols_right_commandEditText.requestFocus()
                showKeyboard(leftcontrols_right_commandEditText)
                // Same prefill rule as the up editor, applied to the left group's right direction.
                if (TextUtils.isEmpty(leftcontrols_right_command.text.toString()) == false) if (leftcontrols_right_command.text.toString() != getString(
                        R.string.controller_command_not_set
                    )
                ) leftcontrols_right_commandEditText.setText(leftcontrols_right_command.text.toString())
            }
        } else if (id == leftcontrols_left_commandEditText.id) {
            leftcontrols_left_command.visibility = if (show) View.GONE else View.VISIBLE
            leftcontrols_left_commandEditText.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                leftcontrols_left_commandEditText.requestFocus()
                showKeyboard(leftcontrols_left_commandEditText)
                if (TextUtils.isEmpty(leftcontrols_left_command.text.toString()) == false) if (leftcontrols_left_command.text.toString() != getString(
                        R.string.controller_command_not_set
                    )
                ) leftcontrols_left_commandEditText.setText(leftcontrols_left_command.text.toString())
            }
        } else if (id == leftcontrols_down_commandEditText.id) {
            leftcontrols_down_command.visibility = if (show) View.GONE else View.VISIBLE
            leftcontrols_down_commandEditText.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                leftcontrols_down_commandEditText.requestFocus()
                showKeyboard(leftcontrols_down_commandEditText)
                if (TextUtils.isEmpty(leftcontrols_down_command.text.toString()) == false) if (leftcontrols_down_command.text.toString() != getString(
                        R.string.controller_command_not_set
                    )
                ) leftcontrols_down_commandEditText.setText(leftcontrols_down_command.text.toString())
            }
        } else if (id == rightcontrols_up_commandEditText.id) {
            rightcontrols_up_command.visibility = if (show) View.GONE else View.VISIBLE
            rightcontrols_up_commandEditText.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                rightcontrols_up_commandEditText.requestFocus()
                showKeyboard(rightcontrols_up_commandEditText)
                // The right control group repeats the same swap, focus, keyboard and prefill steps
                // against its own label and editor pair.
                if (TextUtils.isEmpty(rightcontrols_up_command.text.toString()) == false) if (rightcontrols_up_command.text.toString() != getString(
                        R.string.controller_command_not_set
                    )
                ) rightcontrols_up_commandEditText.setText(rightcontrols_up_command.text.toString())
            }
        } else if (id == rightcontrols_right_commandEditText.id) {
            rightcontrols_right_command.visibility = if (show) View.GONE else View.VISIBLE
            rightcontrols_right_commandEditText.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                rightcontrols_right_commandEditText.requestFocus()
                showKeyboard(rightcontrols_right_commandEditText)
                if (TextUtils.isEmpty(rightcontrols_right_command.text.toString()) == false) if (rightcontrols_right_command.text.toString() != getString(
                        R.string.controller_command_not_set
                    )
                ) rightcontrols_right_commandEditText.setText(rightcontrols_right_command.text.toString())
            }
        } else if (id == rightcontrols_down_commandEditText.id) {
            rightcontrols_down_command.visibility = if (show) View.GONE else View.VISIBLE
            rightcontrols_down_commandEditText.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                rightcontrols_down_commandEditText.requestFocus()
                showKeyboard(rightcontrols_down_commandEditText)
                if (TextUtils.isEmpty(rightcontrols_down_command.text.toString()) == false) if (rightcontrols_down_command.text.toString() != getString(
                        R.string.controller_command_not_set
                    )
                ) rightcontrols_down_commandEditText.setText(rightcontrols_down_command.text.toString())
            }
        } else if (id == rightcontrols_left_commandEditText.id) {
            rightcontrols_left_command.visibility = if (show) View.GONE else View.VISIBLE
            rightcontrols_left_commandEditText.visibility = if (show) View.VISIBLE else View.GONE
            if (show) {
                rightcontrols_left_commandEditText.requestFocus()
                showKeyboard(rightcontrols_left_commandEditText)
                if (TextUtils.isEmpty(rightcontrols_left_command.text.toString()) == false) if (rightcontrols_left_command.text.toString() != getString(
                        R.string.controller_command_not_set
                    )
                ) rightcontrols_left_commandEditText.setText(rightcontrols_left_command.text.toString())
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the picker takes no space and the scrollable height shrinks
     * when hold is off.
     */
    private fun showHoldDelayPicker(show: Boolean) {
        if (show) picker.visibility = View.VISIBLE else picker.visibility = View.GONE
    }

    /**
     * Empties all eight stored commands and turns hold off. The stored hold delay is left as it
     * was. Labels are not refreshed here; the reset button calls populateCurrentCommands
     * afterwards.
     */
    private fun clearAll() {
        SharedPreferencesHelper.gamepadSetRightControls_up("")
        SharedPreferencesHelper.gamepadSetRightControls_down("")
        SharedPreferencesHelper.gamepadSetRightControls_left("")
        SharedPreferencesHelper.gamepadSetRightControls_right("")
        SharedPreferencesHelper.gamepadSetLeftControls_up("")
        SharedPreferencesHelper.gamepadSetLeftControls_down("")
        SharedPreferencesHelper.gamepadSetLeftControls_left("")
        SharedPreferencesHelper.gamepadSetLeftControls_right("")
        SharedPreferencesHelper.setGamepadHoldButtonEnabled(false)
        showHoldDelayPicker(false)
        // If the switch was on, this fires its listener, which stores false again, hides the
        // picker again, posts a scroll and plays feedback. If it was already off, nothing fires.
        holdSwitch.isChecked = false
    }

    /**
     * Hiding uses the view's window token, so any view attached to the window where the keyboard
     * is showing will work.
     */
    private fun hideKeyboard(v: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * Flags of 0 request the keyboard without forcing it. showEditText calls this right after
     * requestFocus, because the input method acts on the focused view.
     */
    private fun showKeyboard(v: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(v, 0)
    }

    /**
     * Each direction has a label showing the saved command and an EditText for changing it, and
     * showEditText keeps exactly one of the pair visible. All sixteen are bound in initResources
     * and must not be read before it runs.
     */
    private lateinit var leftcontrols_up_command: TextView
    private lateinit var leftcontrols_up_commandEditText: EditText
    private lateinit var leftcontrols_right_command: TextView
    private lateinit var leftcontrols_right_commandEditText: EditText
    private lateinit var leftcontrols_down_command: TextView
    private lateinit var leftcontrols_down_commandEditText: EditText
    private lateinit var leftcontrols_left_command: TextView
    private lateinit var leftcontrols_left_commandEditText: EditText

    private lateinit var rightcontrols_up_command: TextView
    private lateinit var rightcontrols_up_commandEditText: EditText
    private lateinit var rightcontrols_right_command: TextView
    private lateinit var rightcontrols_right_commandEditText: EditText
    private lateinit var rightcontrols_down_command: TextView
    private lateinit var rightcontrols_down_commandEditText: EditText
    private lateinit var rightcontrols_left_command: TextView
    private lateinit var rightcontrols_left_commandEditText: EditText
}
