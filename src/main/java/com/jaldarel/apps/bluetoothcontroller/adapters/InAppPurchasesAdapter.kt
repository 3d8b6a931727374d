/*
 * Shows a list of Play Billing products as rows with a name, a description and either a price or a
 * lock icon, and reports a tapped product to one listener. RecyclerView calls onCreateViewHolder
 * to build and style each row once, then onBindViewHolder to fill it for a given position. Whether
 * a product counts as bought comes from SharedPreferencesHelper at bind time, so a row only
 * changes after it is bound again. The listener must be set through setOnInAppPurchaseSelected
 * before any row can be tapped.
 */
package com.jaldarel.apps.bluetoothcontroller.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.ProductDetails
import com.jaldarel.apps.bluetoothcontroller.MyApplication
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.interfaces.ConnectionMode
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnInAppPurchaseSelected
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper
import com.jaldarel.apps.bluetoothcontroller.utils.Utils

/**
 * The product list is read by position, so its order is the row order and its size is the row
 * count.
 */
class InAppPurchasesAdapter(private val dataSet: List<ProductDetails>) : RecyclerView.Adapter<InAppPurchasesAdapter.MyViewHolder>(){

    /**
     * Holds the four child views of one row, looked up once, so that binding does not search the
     * layout again.
     */
    class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var inAppPurchaseTitle: TextView = itemLayoutView.findViewById(R.id.inAppPurchaseTitle)
        var inAppPurchaseSubtitle: TextView = itemLayoutView.findViewById(R.id.inAppPurchaseSubtitle)
        var inAppPurchasePrice: TextView = itemLayoutView.findViewById(R.id.inAppPurchasePrice)
        var inAppPurchaseLockImage: ImageView = itemLayoutView.findViewById(R.id.inAppPurchaseLockImage)
    }

    /**
     * Being lateinit, tapping a row before setOnInAppPurchaseSelected has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onInAppPurchaseSelected: IOnInAppPurchaseSelected

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Fonts and text colours do not depend on the product, so they are set here once per holder
     * rather than on every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val adapterLayout = LayoutInflater.from(parent.context).inflate(R.layout.item_inapp_purchase, parent, false)
        val viewHolder = MyViewHolder(adapterLayout)
        Utils.setFont(viewHolder.inAppPurchaseTitle, "Roboto-Light.ttf")
        Utils.setFont(viewHolder.inAppPurchaseSubtitle, "Roboto-Thin.ttf")
        viewHolder.inAppPurchaseTitle.setTextColor(MyApplication.instance.resources.getColor(R.color.colorPrimary, null))
        viewHolder.inAppPurchaseSubtitle.setTextColor(MyApplication.instance.resources.getColor(R.color.colorPrimaryDark, null))

        return viewHolder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {


        val item = dataSet[position]

        holder.inAppPurchaseTitle.text = item.name


        holder.inAppPurchaseSubtitle.text = item.description

        // formattedPrice is null for a product with no one-time offer, which leaves the price text
        // empty.
        holder.inAppPurchasePrice.text = item.oneTimePurchaseOfferDetails?.formattedPrice

        // Both visibilities are reset before the check because holders are recycled; without this,
        // a row reused after a bought product would keep its lock and hide its price.
        holder.inAppPurchaseLockImage.setVisibility(View.GONE)
        holder.inAppPurchasePrice.setVisibility(View.VISIBLE)
        if (SharedPreferencesHelper.isProductPurchased(item.productId)) {
            holder.inAppPurchaseLockImage.setVisibility(View.VISIBLE)
            holder.inAppPurchasePrice.setVisibility(View.GONE)
        }

        // The lambda captures the product bound at this moment, so a recycled row reports whatever
        // product it was last bound to.
        holder.itemView.setOnClickListener {
            onInAppPurchaseSelected.onInAppPurchaseSelected(item)
        }

    }

    fun setOnInAppPurchaseSelected(onInAppPurchaseSelected: IOnInAppPurchaseSelected) {
        this.onInAppPurchaseSelected = onInAppPurchaseSelected
    }

    /**
     * Sets the title and subtitle string resources for six connection modes; any other mode falls
     * to the empty branch, which leaves both views unchanged.
     */
    private fun setTextForMode(mode: ConnectionMode, titleTextView: TextView, subtitleTextView: TextView) {
        when (mode) {
            ConnectionMode.simpleSwitch -> {
                titleTextView.setText(R.string.connection_mode_switch_title)
                subtitleTextView.setText(R.string.connection_mode_switch_subtitle)
            }
            ConnectionMode.gamepad -> {
                titleTextView.setText(R.string.connection_mode_gamepad_title)
                subtitleTextView.setText(R.string.connection_mode_gamepad_subtitle)
            }
            ConnectionMode.terminal -> {
                titleTextView.setText(R.string.connection_mode_terminal_title)
                subtitleTextView.setText(R.string.connection_mode_terminal_subtitle)
            }
            ConnectionMode.simpleDimmer -> {
                titleTextView.setText(R.string.connection_mode_dimmer_title)
                subtitleTextView.setText(R.string.connection_mode_dimmer_subtitle)
            }
            ConnectionMode.custom -> {
                titleTextView.setText(R.string.connection_mode_custom_title);
                subtitleTextView.setText(R.string.connection_mode_custom_subtitle);
            }
            ConnectionMode.rgbController -> {
                titleTextView.setText(R.string.connection_mode_rgb_title)
                subtitleTextView.setText(R.string.connection_mode_rgb_subtitle)
            }
            else -> {}
        }
    }

}
