/*
 * Shows a dialog that can be cancelled by touching outside it, listing four connection modes, and
 * passes the user's choice to a listener supplied by the caller. onCreateDialog inflates the
 * layout, and initConnectionModeResources then fills the mode list and attaches an adapter wired
 * to an internal listener. A tap on a mode goes outward through that listener, which then
 * dismisses the dialog. The outer listener is read only when a mode is chosen, so it may be set
 * before or after the dialog is built.
 */
package com.jaldarel.apps.bluetoothcontroller.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.adapters.ConnectionModesAdapter
import com.jaldarel.apps.bluetoothcontroller.interfaces.ConnectionMode
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnConnectionModeSelected

class ConnectionModeDialogFragment : DialogFragment() {
    private var dialogView: View? = null
    /**
     * Stays null until a listener is set; a selection then only dismisses the dialog.
     */
    private var onConnectionModeSelected: IOnConnectionModeSelected? = null

    protected var connectionModes = mutableListOf<ConnectionMode>()
    protected lateinit var connectionModesRecyclerView : RecyclerView
    private lateinit var connectionMessage : TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        val inflater = activity!!.layoutInflater
        dialogView = inflater.inflate(R.layout.dialog_connection_mode, null)
        alertDialogBuilder.setView(dialogView)

        // Must come after dialogView is assigned, since the view lookups inside dereference it
        // with !!.
        initConnectionModeResources()

        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCanceledOnTouchOutside(true)
        return alertDialog
    }

    private fun initConnectionModeResources() {
        connectionMessage = dialogView!!.findViewById(R.id.messageText)
        // The order of these additions is the order in which the rows appear.
        connectionModes.add(ConnectionMode.gamepad)
        connectionModes.add(ConnectionMode.terminal)
        connectionModes.add(ConnectionMode.simpleSwitch)
        connectionModes.add(ConnectionMode.simpleDimmer)

        connectionModesRecyclerView = dialogView!!.findViewById(R.id.connectionModesRecyclerView)
        connectionModesRecyclerView.layoutManager = LinearLayoutManager(activity)
        connectionModesRecyclerView.adapter = ConnectionModesAdapter(connectionModes).apply {
            // The adapter gets the internal listener, not the caller's, so every selection also
            // closes the dialog.
            setOnConnectionModeSelected(localIOnConnectionModeSelected)
        }
        connectionModesRecyclerView.adapter!!.notifyDataSetChanged()
    }

    fun setOnConnectionModeSelected(onConnectionModeSelected : IOnConnectionModeSelected) {
        this.onConnectionModeSelected = onConnectionModeSelected
    }

    // Forwards the chosen mode to the registered listener and closes the dialog
    private val localIOnConnectionModeSelected = object : IOnConnectionModeSelected{
        override fun onConnectionModeSelected(mode: ConnectionMode) {
            onConnectionModeSelected?.onConnectionModeSelected(mode)
            dismiss()
        }
    }
}
