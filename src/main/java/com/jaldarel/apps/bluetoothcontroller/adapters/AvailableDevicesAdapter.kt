/*
 * Shows a list of Bluetooth devices as RecyclerView rows, each with the device name, its address
 * and an icon picked from its Bluetooth class. Styling that is the same for every row (icon tint,
 * fonts) is applied once when a row view is created, while per-device content and the click
 * handler are set on each bind. A click passes that row's device to the listener given through
 * setOnAvailableDeviceSelected, so that setter must be called before any row can be clicked.
 */
package com.jaldarel.apps.bluetoothcontroller.adapters

import android.bluetooth.BluetoothDevice
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaldarel.apps.bluetoothcontroller.MyApplication
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnAvailableDeviceSelected
import com.jaldarel.apps.bluetoothcontroller.utils.BluetoothDeviceClassHelper
import com.jaldarel.apps.bluetoothcontroller.utils.Utils

class AvailableDevicesAdapter(private val dataSet: List<BluetoothDevice>) :
    RecyclerView.Adapter<AvailableDevicesAdapter.MyViewHolder>() {
    /**
     * Being lateinit, reading this before setOnAvailableDeviceSelected has run throws
     * UninitializedPropertyAccessException, which is what a click would do.
     */
    private lateinit var onAvailableDeviceSelected: IOnAvailableDeviceSelected

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_available_device, parent, false)

        val vh = MyViewHolder(itemLayoutView)
        // The tint stays on the ImageView and applies to whichever drawable onBindViewHolder later
        // puts in it, so it is never re-applied per bind.
        vh.deviceTypeIcon.setColorFilter(
            MyApplication.instance.getResources().getColor(R.color.arduinoOrange1, null)
        )
        Utils.setFont(vh.deviceTitle, "Roboto-Light.ttf")
        Utils.setFont(vh.deviceSubtitle, "Roboto-Thin.ttf")
        return vh
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val device = dataSet[position]
        holder.deviceTitle.text = device.name
        holder.deviceSubtitle.text = device.address
        // Devices that are neither mobile nor computer get the generic icon, so a recycled holder
        // never keeps the icon of the last device it showed.
        if (BluetoothDeviceClassHelper.isDeviceMobile(device.bluetoothClass)) {
            holder.deviceTypeIcon.setImageDrawable(
                MyApplication.instance.getResources()
                    .getDrawable(R.drawable.ic_phone_android_black_24dp, null)
            )
        } else if (BluetoothDeviceClassHelper.isDeviceComputer(device.bluetoothClass)) {
            holder.deviceTypeIcon.setImageDrawable(
                MyApplication.instance.getResources()
                    .getDrawable(R.drawable.ic_laptop_black_24dp, null)
            )
        } else {
            holder.deviceTypeIcon.setImageDrawable(
                MyApplication.instance.getResources()
                    .getDrawable(R.drawable.ic_devices_other_black_24dp, null)
            )
        }

        // A new listener replaces the old one on every bind, so a recycled row reports the device
        // it currently shows rather than an earlier one.
        holder.itemView.setOnClickListener {
            onAvailableDeviceSelected.onAvailableDeviceSelected(device)
        }
    }

    fun setOnAvailableDeviceSelected(onAvailableDeviceSelected: IOnAvailableDeviceSelected) {
        this.onAvailableDeviceSelected = onAvailableDeviceSelected
    }


    /**
     * Looks up the three row views once per inflated layout, so binding only sets their content.
     */
    class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var deviceTitle: TextView = itemLayoutView.findViewById(R.id.availableDeviceTitle)
        var deviceSubtitle: TextView = itemLayoutView.findViewById(R.id.availableDeviceSubtitle)
        var deviceTypeIcon: ImageView = itemLayoutView.findViewById(R.id.deviceIcon)
    }
}
