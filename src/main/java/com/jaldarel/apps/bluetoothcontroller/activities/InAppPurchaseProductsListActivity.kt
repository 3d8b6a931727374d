/*
 * Lists in-app products in a RecyclerView and starts a purchase when one is tapped. onCreate
 * builds the adapter around one shared mutable list. onResume first runs
 * PurchasesManager.queryPurchases, and its callback calls queryProductsList on the UI thread.
 * queryProductsList shows a progress dialog, opens the billing service connection, queries product
 * details and refills the list in place. An empty result or a failed connection shows a snackbar
 * whose retry action reruns the whole query.
 */
package com.jaldarel.apps.bluetoothcontroller.activities

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.ProductDetails
import com.jaldarel.apps.bluetoothcontroller.R
import com.jaldarel.apps.bluetoothcontroller.adapters.InAppPurchasesAdapter
import com.jaldarel.apps.bluetoothcontroller.interfaces.IOnInAppPurchaseSelected
import com.jaldarel.apps.bluetoothcontroller.purchases.PurchasesManager

import java.util.ArrayList

class InAppPurchaseProductsListActivity : BaseActivity() {

    lateinit var inAppPurchasesRecyclerView: RecyclerView
    /**
     * The adapter gets this same list instance, so it must be changed in place and never
     * reassigned, or the adapter keeps showing the old contents.
     */
    lateinit var inAppPurchases: MutableList<ProductDetails>
    private lateinit var inAppPurchasesAdapter: InAppPurchasesAdapter
    private lateinit var inAppPurchasesImage: ImageView
    /**
     * A new dialog is built on each queryProductsList call, so showProductsProgress needs at least
     * one such call to have run first.
     */
    private lateinit var productsListProgress: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inapp_purchases_products_list)
        title = ""
        inAppPurchasesImage = findViewById(R.id.inAppPurchasesMainImage)
        inAppPurchasesImage.setColorFilter(getColor(R.color.flatcolor_blue_mariner))
        initInAppPurchasesRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        // The product query waits for the queryPurchases callback and is moved to the UI thread
        // because queryProductsList creates a Dialog.
        PurchasesManager.queryPurchases{
            runOnUiThread {
                queryProductsList()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        productsListProgress.dismiss()
        PurchasesManager.endConnection()
    }

    fun queryProductsList() {
        // It is not cancelable, so the user can't dismiss it while the query is running.
        productsListProgress = ProgressDialog.progressDialog(this, getString(R.string.purchases_inapp_purchases), false)

        showProductsProgress(true)

        PurchasesManager.startServiceConnection(
            {
                Log.d(TAG, "PurchasesManager startServiceConnection success, querying product details")

                PurchasesManager.queryProductDetails(
                    { productsDetails ->
                        Log.d(TAG, "PurchasesManager queryProductDetails success")
                        showProductsProgress(false)
                        // Clearing before addAll means a retry replaces the rows instead of
                        // appending duplicates, for example 3 products fetched twice still show as
                        // 3.
                        inAppPurchases.clear()
                        inAppPurchases.addAll(productsDetails)

                        notifyDataSetChanged()

                        // An empty result hides the progress dialog but offers a retry that
                        // restarts the connection and the query.
                        if (inAppPurchases.size == 0) {
                            showSnackbarWithAction(inAppPurchasesRecyclerView, getString(R.string.purchases_no_inapp_purchases_found_message), getString(R.string.action_retry)) {
                                queryProductsList()
                            }
                        }
                    },
                    {
                        Log.d(TAG, "PurchasesManager queryProductDetails failure")
                        showProductsProgress(false)
                    })
            },
            {
                Log.d(TAG, "PurchasesManager startServiceConnection failure")
                showProductsProgress(false)
                // A failed connection gets the same retry snackbar and message as an empty product
                // list.
                showSnackbarWithAction(inAppPurchasesRecyclerView, getString(R.string.purchases_no_inapp_purchases_found_message), getString(R.string.action_retry)) {
                    queryProductsList()
                }
            })
    }

    private fun initInAppPurchasesRecyclerView() {
        inAppPurchasesRecyclerView = findViewById(R.id.inAppPurchasesRecyclerView)

        val layoutManager = LinearLayoutManager(this)
        inAppPurchasesRecyclerView.layoutManager = layoutManager

        inAppPurchases = ArrayList()
        inAppPurchasesAdapter = InAppPurchasesAdapter(inAppPurchases)
        inAppPurchasesAdapter.setOnInAppPurchaseSelected(onInAppPurchaseSelected)
        inAppPurchasesRecyclerView.adapter = inAppPurchasesAdapter

        // This first notify only renders the empty list, because products arrive later from
        // queryProductsList.
        notifyDataSetChanged()
    }

    /**
     * Selection is handed to PurchasesManager with this activity as the host of the billing flow.
     */
    private val onInAppPurchaseSelected = object : IOnInAppPurchaseSelected {
        override fun onInAppPurchaseSelected(product: ProductDetails) {
            Log.d(TAG, "onInAppPurchaseSelected $product")
            PurchasesManager.launchBillingFlow(this@InAppPurchaseProductsListActivity, product)
        }
    }

    fun showProductsProgress(show: Boolean) {
        // Billing callbacks may run off the main thread, so showing and dismissing the dialog is
        // posted to the UI thread.
        runOnUiThread{
            if (show) {
                productsListProgress.show()
            } else {
                productsListProgress.dismiss()
            }
        }
    }

    fun notifyDataSetChanged() {
        runOnUiThread {
            inAppPurchasesAdapter.notifyDataSetChanged()
        }
    }
}
