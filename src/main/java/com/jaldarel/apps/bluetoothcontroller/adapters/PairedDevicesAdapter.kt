/*
 * Shows the paired Bluetooth devices as rows with a name, a fixed "not connected" subtitle, a type
 * icon and a delete button. RecyclerView builds and tints each row once in onCreateViewHolder and
 * fills it per position in onBindViewHolder. A tap goes to the selected listener. A long press and
 * the delete button both go to the long-selected listener. Either listener may be left null, and
 * then those gestures do nothing.
 */
package com.jaldarel.apps.bluetoothcontroller.adapters

import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldarel.apps.bluetoothcontroller.MyApplication
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnPairedDeviceLongSelected
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnPairedDeviceSelected
import com.jaldarel.apps.bluetoothcontroller.utils.BluetoothDeviceClassHelper
import com.jaldarel.apps.bluetoothcontroller.utils.Utils

/**
 * The device list is read by position only, so rows follow its order and its size.
 */
class PairedDevicesAdapter(private val dataSet: List<BluetoothDevice>) : RecyclerView.Adapter<PairedDevicesAdapter.MyViewHolder>() {

    class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var deviceTitle: TextView = itemLayoutView.findViewById(R.id.pairedDeviceTitle)
        var deviceSubtitle: TextView = itemLayoutView.findViewById(R.id.pairedDeviceSubtitle)
        var deviceTypeIcon: ImageView = itemLayoutView.findViewById(R.id.deviceIcon)
        var deleteImageButton: ImageButton = itemLayoutView.findViewById(R.id.deleteImageButton)
    }

    /**
     * Both listeners start as null and may be set back to null; each handler checks for null
     * before calling.
     */
    private var onPairedDeviceSelected: IOnPairedDeviceSelected? = null
    private var onPairedDeviceLongSelected: IOnPairedDeviceLongSelected? = null

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val adapterLayout = LayoutInflater.from(parent.context).inflate(R.layout.item_paired_device, parent, false)
        val viewHolder = MyViewHolder(adapterLayout)
        // The tint is applied once per holder, so every icon set later during binding shows in the
        // same colour.
        viewHolder.deviceTypeIcon.setColorFilter(MyApplication.instance.resources.getColor(R.color.arduinoOrange1, null))
        Utils.setFont(viewHolder.deviceTitle, "Roboto-Regular.ttf")
        Utils.setFont(viewHolder.deviceSubtitle, "Roboto-Light.ttf")

        return viewHolder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val item: BluetoothDevice = dataSet[position]

        // BluetoothDevice.name can be null, and then the title shows empty.
        holder.deviceTitle.text = item.name
        // The subtitle is always the "not connected" string at bind time; nothing here reflects
        // the device's real connection state.
        holder.deviceSubtitle.text = MyApplication.instance.getString(R.string.device_not_connected)

        // Devices that are neither mobile nor computer get the generic icon, so a recycled holder
        // never keeps the previous device's icon.
        if (BluetoothDeviceClassHelper.isDeviceMobile(item.bluetoothClass)) {
            holder.deviceTypeIcon.setImageDrawable(MyApplication.instance.resources.getDrawable(R.drawable.ic_phone_android_black_24dp, null))
        } else if (BluetoothDeviceClassHelper.isDeviceComputer(item.bluetoothClass)) {
            holder.deviceTypeIcon.setImageDrawable(MyApplication.instance.resources.getDrawable(R.drawable.ic_laptop_black_24dp, null))
        } else {
            holder.deviceTypeIcon.setImageDrawable(MyApplication.instance.resources.getDrawable(R.drawable.ic_devices_other_black_24dp, null))
        }

        // The click lambda captures the device bound now, so a recycled row acts on its latest
        // device.
        holder.itemView.setOnClickListener {
            if (onPairedDeviceSelected != null) {
                onPairedDeviceSelected!!.onPairedDeviceSelected(item)
            }
        }

        // Returning true consumes the long press, so a plain click does not also fire after it,
        // even when no listener is set.
        holder.itemView.setOnLongClickListener {
            if (onPairedDeviceLongSelected != null) {
                onPairedDeviceLongSelected!!.onPairedDeviceLongSelected(item)
            }
            true
        }

        // The delete button reports through the same long-selected callback as a long press, so
        // the receiver cannot tell the two gestures apart.
        holder.deleteImageButton.setOnClickListener {
            if (onPairedDeviceLongSelected != null) {
                onPairedDeviceLongSelected!!.onPairedDeviceLongSelected(item)
            }
        }

    }

    /**
     * Passing null turns off tap handling for every row, including rows already bound.
     */
    fun setOnPairedDeviceSelected(onPairedDeviceSelected: IOnPairedDeviceSelected?) {
        this.onPairedDeviceSelected = onPairedDeviceSelected
    }

    /**
     * Passing null turns off both the long press and the delete button for every row.
     */
    fun setOnPairedDeviceLongSelected(onPairedDeviceLongSelected: IOnPairedDeviceLongSelected?) {
        this.onPairedDeviceLongSelected = onPairedDeviceLongSelected
    }
}
