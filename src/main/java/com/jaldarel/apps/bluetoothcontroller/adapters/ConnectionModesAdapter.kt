/*
 * Lists connection modes as RecyclerView rows, each with a title, subtitle, mode icon and a lock
 * icon showing whether the mode may be used. Colors and fonts that every row shares are set once
 * when a row view is created. Each bind runs three helpers, each with a when over the mode, to
 * fill text, icon and lock state, then attaches a click listener. That listener forwards the mode
 * to the callback set by setOnConnectionModeSelected, which must be set before any row is clicked.
 * Purchase state comes from PurchasesChecker and is read again on every bind.
 */
package com.jaldarel.apps.bluetoothcontroller.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldarel.apps.bluetoothcontroller.MyApplication
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.interfaces.ConnectionMode
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnConnectionModeSelected
import com.jaldarel.apps.bluetoothcontroller.purchases.PurchasesChecker
import com.jaldarel.apps.bluetoothcontroller.utils.Utils

class ConnectionModesAdapter(private val dataSet: List<ConnectionMode>) :
    RecyclerView.Adapter<ConnectionModesAdapter.MyViewHolder>() {
    /**
     * Being lateinit, reading this before setOnConnectionModeSelected has run throws
     * UninitializedPropertyAccessException, which is what a click would do.
     */
    private lateinit var onConnectionModeSelected: IOnConnectionModeSelected

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_connection_mode, parent, false)
        val vh = MyViewHolder(itemLayoutView)
        // The tint stays on the ImageView and also colors each icon that setImageForMode later
        // sets, so binding never has to re-tint.
        vh.connectionModeImage.setColorFilter(
            MyApplication.instance.getResources().getColor(R.color.colorPrimaryDark, null)
        )
        vh.connectionModeLockImage.setColorFilter(
            MyApplication.instance.getResources().getColor(R.color.arduinoGray1, null)
        )
        Utils.setFont(vh.connectionModeTitle, "Roboto-Light.ttf")
        Utils.setFont(vh.connectionModeSubtitle, "Roboto-Thin.ttf")
        vh.connectionModeTitle.setTextColor(
            MyApplication.instance.getResources().getColor(R.color.colorPrimary, null)
        )
        vh.connectionModeSubtitle.setTextColor(
            MyApplication.instance.getResources().getColor(R.color.colorPrimaryDark, null)
        )
        return vh
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val mode = dataSet[position]
        // The three helpers touch separate views, so their order does not matter.
        setTextForMode(mode, holder.connectionModeTitle, holder.connectionModeSubtitle)
        setImageForMode(mode, holder.connectionModeImage)
        setLockImageForMode(mode, holder.connectionModeLockImage)
        // A new listener replaces the old one on each bind, so a recycled row reports the mode it
        // now shows.
        holder.itemView.setOnClickListener {
            onConnectionModeSelected.onConnectionModeSelected(mode)
        }
    }

    fun setOnConnectionModeSelected(onConnectionModeSelected: IOnConnectionModeSelected) {
        this.onConnectionModeSelected = onConnectionModeSelected
    }

    /**
     * Sets the title and subtitle string resources for the shown modes. A mode with no branch here
     * would leave both views with whatever text the holder had from its last bind.
     */
    private fun setTextForMode(mode: ConnectionMode, connectionModeTitle: TextView, subtitle: TextView) {
        when (mode) {
            ConnectionMode.simpleSwitch -> {
                connectionModeTitle.setText(R.string.connection_mode_switch_title)
                subtitle.setText(R.string.connection_mode_switch_subtitle)
            }
            ConnectionMode.simpleDimmer -> {
                connectionModeTitle.setText(R.string.connection_mode_dimmer_title)
                subtitle.setText(R.string.connection_mode_dimmer_subtitle)
            }
            ConnectionMode.rgbController -> {
                connectionModeTitle.setText(R.string.connection_mode_rgb_title)
                subtitle.setText(R.string.connection_mode_rgb_subtitle)
            }
            ConnectionMode.gamepad -> {
                connectionModeTitle.setText(R.string.connection_mode_gamepad_title)
                subtitle.setText(R.string.connection_mode_gamepad_subtitle)
            }
            ConnectionMode.terminal -> {
                connectionModeTitle.setText(R.string.connection_mode_terminal_title)
                subtitle.setText(R.string.connection_mode_terminal_subtitle)
            }
            ConnectionMode.custom -> {
                connectionModeTitle.setText(R.string.connection_mode_custom_title)
                subtitle.setText(R.string.connection_mode_custom_subtitle)
            }
        }
    }

    /**
     * Picks the 48dp icon for each mode. It is tinted by the color filter set in
     * onCreateViewHolder, and a mode with no branch keeps the holder's previous icon.
     */
    private fun setImageForMode(mode: ConnectionMode, connectionIcon: ImageView) {
        when (mode) {
            ConnectionMode.simpleSwitch -> connectionIcon.setImageDrawable(
                MyApplication.instance.getResources().getDrawable(R.drawable.ic_power_black_48dp, null)
            )
            ConnectionMode.simpleDimmer -> connectionIcon.setImageDrawable(
                MyApplication.instance.getResources()
                    .getDrawable(R.drawable.ic_lightbulb_on_black_48dp, null)
            )
            ConnectionMode.rgbController -> connectionIcon.setImageDrawable(
                MyApplication.instance.getResources()
                    .getDrawable(R.drawable.ic_video_input_component_black_48dp, null)
            )
            ConnectionMode.gamepad -> connectionIcon.setImageDrawable(
                MyApplication.instance.getResources()
                    .getDrawable(R.drawable.ic_gamepad_square_black_48dp, null)
            )
            ConnectionMode.terminal -> connectionIcon.setImageDrawable(
                MyApplication.instance.getResources()
                    .getDrawable(R.drawable.ic_application_brackets_black_48dp, null)
            )
            ConnectionMode.custom -> connectionIcon.setImageDrawable(
                MyApplication.instance.getResources()
                    .getDrawable(R.drawable.ic_view_dashboard_edit_outline_black_48dp, null)
            )
        }
    }

    /**
     * The two PurchasesChecker answers are used separately. For example, a mode that is both
     * allowed and free first gets the open-lock icon and is then hidden by the check below. A mode
     * that is neither allowed nor free shows the closed lock.
     */
    private fun setLockImageForMode(mode: ConnectionMode, connectionLockIcon: ImageView) {
        val isModeAllowed = PurchasesChecker.isConnectionModeAllowed(mode)
        val isModeFree = PurchasesChecker.isConnectionModeFree(mode)
        if (isModeAllowed) {
            connectionLockIcon.setImageDrawable(
                MyApplication.instance.getResources()
                    .getDrawable(R.drawable.ic_lock_open_check_outline_black_48dp, null)
            )
        } else {
            connectionLockIcon.setImageDrawable(
                MyApplication.instance.getResources().getDrawable(R.drawable.ic_lock_black_48dp, null)
            )
        }

        // INVISIBLE, unlike GONE, keeps the icon's space in the row layout. Nothing in this
        // adapter sets it visible again.
        if (isModeFree) {
            connectionLockIcon.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Resolves the four row views once per inflated layout in init, so binding only updates their
     * content.
     */
    class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var connectionModeTitle: TextView
        var connectionModeSubtitle: TextView
        var connectionModeImage: ImageView
        var connectionModeLockImage: ImageView

        init {
            connectionModeTitle = itemLayoutView.findViewById(R.id.connectionModeTitle)
            connectionModeSubtitle = itemLayoutView.findViewById(R.id.connectionModeSubtitle)
            connectionModeImage = itemLayoutView.findViewById(R.id.connectionModeImage)
            connectionModeLockImage = itemLayoutView.findViewById(R.id.connectionModeLockImage)
        }
    }
}
