/*
 * Tip screen that sells one one-time product through PurchasesManager. On every resume it connects
 * to billing, queries product details, keeps the entry whose id matches the coffee tip, and puts
 * its formatted price on the button. A click starts the purchase flow with those details. Purchase
 * results arrive as a local broadcast, registered in onCreate and unregistered in onDestroy, which
 * also ends the billing connection. View updates from the callbacks go through runOnUiThread.
 */
package com.jaldarel.apps.bluetoothcontroller.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.billingclient.api.ProductDetails
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.purchases.PurchasesManager
import com.jaldarel.apps.bluetoothcontroller.purchases.PurchasesManager.InAppPurchase
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper

class DeveloperTipActivity : BaseActivity() {
    private lateinit var progress: ProgressBar
    lateinit var purchaseButton: Button
    /**
     * Stays null until a query finds exactly one matching product; clicks do nothing while it is
     * null.
     */
    var coffeeProductDetails: ProductDetails? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer_tip)
        title = ""

        initResources()

        LocalBroadcastManager.getInstance(this)
            .registerReceiver(broadcastReceiver, IntentFilter(PurchasesManager.productPurchasedIntent))
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val productId = intent.getStringExtra("productId")
            Log.d("receiver", "Product purchased: $productId")
            // Only the coffee tip id shows the confirmation; any other id is just logged.
            if (productId != null && productId == InAppPurchase.tipCoffee.id) {
                showSnackbarWithAction(purchaseButton, getString(R.string.tip_purchased), "Ok") {}
            }
        }
    }

    fun initResources() {
        progress = findViewById(R.id.developerTip_progress)
        purchaseButton = findViewById(R.id.developerTip_purchaseButton)
        // Stays hidden until a query ends; showProgress(false) makes it visible after either
        // success or failure.
        purchaseButton.visibility = View.INVISIBLE
        purchaseButton.setOnClickListener {
            coffeeProductDetails?.let {
                PurchasesManager.launchBillingFlow(this, it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this screen opens a new connection and query.
        queryProductsList()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        SharedPreferencesHelper.setShouldShowInterstitialAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        PurchasesManager.endConnection()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(broadcastReceiver)
    }

    private fun queryProductsList() {
        showProgress(true)
        PurchasesManager.startServiceConnection({
            Log.d(TAG, "PurchasesManager startServiceConnection success, querying product details")

            PurchasesManager.queryProductDetails({ productsDetails ->
                Log.d(TAG, "PurchasesManager queryProductDetails success")

                showProgress(false)
                val filteredProductList =
                    productsDetails.filter { it.productId == InAppPurchase.tipCoffee.id }
                // Requires exactly one match; zero or several leave the details and the button
                // text as they were.
                if (filteredProductList.size == 1) {
                    coffeeProductDetails = filteredProductList[0]
                    val coffeePrice =
                        if (coffeeProductDetails != null && coffeeProductDetails?.oneTimePurchaseOfferDetails != null)
                            // A missing offer yields null, which is passed to the format string as
                            // is.
                            coffeeProductDetails!!.oneTimePurchaseOfferDetails?.formattedPrice else null
                    runOnUiThread {
                        purchaseButton.text = getString(R.string.tip_purchase, coffeePrice)
                    }
                }
            },
                {
                    Log.d(TAG, "PurchasesManager queryProductDetails failure")
                    showProgress(false)
                })

        }, {
            Log.d(TAG, "PurchasesManager startServiceConnection failure")
            showProgress(false)
            // Retry repeats the whole connect-then-query sequence.
            showSnackbarWithAction(
                purchaseButton,
                getString(R.string.purchases_no_inapp_purchases_found_message),
                getString(R.string.action_retry),
            ) {
                queryProductsList()
            }
        })
    }

    private fun showProgress(show: Boolean) {
        runOnUiThread {
            if (show) {
                progress.visibility = View.VISIBLE
                purchaseButton.visibility = View.INVISIBLE
            } else {
                progress.visibility = View.GONE
                purchaseButton.visibility = View.VISIBLE
            }
        }
    }
}
