/*
 * Callback that passes the chosen billing ProductDetails to the purchase handler.
 */
package com.jaldarel.apps.bluetoothcontroller.interfaces

import com.android.billingclient.api.ProductDetails

interface IOnInAppPurchaseSelected {
    fun onInAppPurchaseSelected(product: ProductDetails)
}
