/*
 * Keeps one billing client for the app's in-app products and mirrors what the user owns into
 * shared preferences. init stores the context, builds the client and connects, then asks for owned
 * purchases. Results from a purchase flow and from that query both go through
 * updatePurchasesLocally, which saves each product's purchased flag, consumes the tip product and
 * acknowledges the others. A consumed purchase in the purchased state also sends a local broadcast
 * with its product id. The object keeps shared mutable state (context, billingClient, one pending
 * completion), so init must run before any other call.
 */
package com.jaldarel.apps.bluetoothcontroller.purchases

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.jaldarel.apps.bluetoothcontroller.utils.SharedPreferencesHelper
import org.json.JSONException
import org.json.JSONObject

object PurchasesManager {
    private const val TAG = "PurchasesManager"

    /**
     * Set only by init and later used to build the client and to send local broadcasts; reading it
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var billingClient: BillingClient
    /**
     * Holds at most one callback: queryPurchases sets it, and purchasesResponseListener runs it
     * and then clears it. A second queryPurchases made before the first answers replaces the first
     * callback, so only the second one runs.
     */
    private var queryPurchasesCompletion: (() -> Unit)? = null

    fun init(ctx: Context) {
        context = ctx
        buildBillingClient()
        // A failed connection is only logged here; a later startServiceConnection tries again
        // because the client is still not ready.
        startServiceConnection(
            successTask = {
                Log.d(TAG, "PurchasesManager initialization, startServiceConnection success")
                queryPurchases {
                    Log.d(TAG, "PurchasesManager querying purchases completed.")
                }
            },
            failureTask = {
                Log.d(TAG, "PurchasesManager initialization, startServiceConnection failure; Try to restart the connection on the next request to Google Play")
            }
        )
    }

    fun buildBillingClient() {
        // The listener receives the results of every purchase flow launched on this client, and it
        // forwards them to updatePurchasesLocally.
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
    }

    /**
     * An ended client cannot be connected again, so a new one is built at once; callers must run
     * startServiceConnection again before their next query.
     */
    fun endConnection() {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }

        buildBillingClient()
    }

    fun startServiceConnection(successTask: () -> Unit, failureTask: () -> Unit) {
        // When the client is already connected, successTask runs right away on the calling thread;
        // otherwise it runs later from the setup callback.
        if (billingClient.isReady) {
            successTask()
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    Log.d(TAG, "BillingClient onBillingSetupFinished(), responseCode='${billingResult.responseCode}', billingResult='${billingResult.debugMessage}'")
                    // Success is judged by isReady rather than by the response code, so any result
                    // that leaves the client unconnected goes to failureTask.
                    if (billingClient.isReady) {
                        successTask()
                    } else {
                        failureTask()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.d(TAG, "BillingClient onBillingServiceDisconnected(); Try to restart the connection on the next request to Google Play")
                    // This can also fire long after a successful setup, so a caller's failureTask
                    // may run after its successTask has already run.
                    failureTask()
                }
            })
        }
    }

    @SuppressLint("WrongConstant")
    fun queryProductDetails(
        successTask: (List<ProductDetails>) -> Unit,
        failureTask: () -> Unit
    ) {
        // Query the details of all the in-app products
        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        // Asks for every enum constant as an INAPP product, the consumable tip included, so six
        // products are requested.
        for (product in InAppPurchase.values()) {
            val productToQuery = QueryProductDetailsParams.Product
                .newBuilder()
                .setProductId(product.id)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            productList.add(productToQuery)
        }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()
        
        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams) { billingResult,
                                         productDetailsList ->
            Log.d(TAG, "BillingClient onProductDetailsResponse(), responseCode='${billingResult.responseCode}', billingResult='${billingResult.debugMessage}'; products count ${productDetailsList.size}")
            // check billingResult
            // process returned productDetailsList
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Sort the products to make the "remove ads" latest
                reorderProductsListToPresent(productList = productDetailsList)
                // The list is reordered in place before it is handed on, so callers get the
                // "remove ads" product last, e.g. [removeAds, terminal, gamepad] becomes
                // [terminal, gamepad, removeAds].
                successTask(productDetailsList)
            } else {
                failureTask()
            }
        }
    }

    fun launchBillingFlow(activity: Activity, product: ProductDetails) {

        // An activity reference from which the billing flow will be launched.
        // Retrieve a value for "productDetails" by calling queryProductDetailsAsync()
        val productDetailsParamsList =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                    .setProductDetails(product)
                    .build()
            )

        val billingFlowParams =
            BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

        // Launch the billing flow
        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        // The returned result only tells whether the flow could start; the purchase outcome comes
        // later through purchasesUpdatedListener.
        Log.d(TAG, "billingResult " + billingResult)
    }

    /**
     * Expects a connected client, since it does not call startServiceConnection itself.
     */
    fun queryPurchases(completionTask: () -> Unit) {
        queryPurchasesCompletion = completionTask
        Log.d(TAG, "PurchasesManager querying Purchases")
        val queryPurchasesParams =
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
        billingClient.queryPurchasesAsync(queryPurchasesParams.build(), purchasesResponseListener)
    }

    // Query purchase history from user account.
    private fun queryPurchasesHistory() {
        Log.d(TAG, "PurchasesManager querying Purchases history")
        val queryPurchasesHistoryParams =
            QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)

        // The records that come back are only logged and never stored.
        billingClient.queryPurchaseHistoryAsync(queryPurchasesHistoryParams.build(), purchaseHistoryResponseListener)
    }

    private fun updatePurchasesLocally(purchasesFromResponse: List<Purchase>) {
        for (purchase in purchasesFromResponse) {
            // Any state other than PURCHASED writes false, so a pending purchase stores the
            // product as not purchased.
            val isPurchased = purchase.purchaseState == Purchase.PurchaseState.PURCHASED
            for (product in purchase.products) {
                SharedPreferencesHelper.setProductPurchased(product, isPurchased)
                Log.d(TAG, "PurchasesManager updating purchase '${product}' locally, is purchased '${isPurchased}'")
            }

            val isConsumable = isConsumable(purchase = purchase)
            if (isConsumable) {
                // One consume call is made per product id, each with the same purchase token.
                // Consuming happens whatever the purchase state, while the broadcast is sent only
                // for purchased ones, right away and without waiting for the consume response.
                for (product in purchase.products) {
                    val consumeParams =
                        ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    billingClient.consumeAsync(consumeParams, consumeResponseListener)

                    if (isPurchased) {
                        sendProductPurchasedBroadcast(productId = product)
                    }
                }
            } else {
                // Non-consumables are acknowledged whatever their state, but only once, because
                // already acknowledged purchases are skipped.
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams.build(),
                        acknowledgePurchaseResponseListener
                    )
                }
            }
        }
    }

    //
    // BillingClient Listeners
    //

    // Action of the local broadcast sent when a consumable product is purchased
    val productPurchasedIntent = "productPurchasedIntent"

    private val purchasesUpdatedListener = object : PurchasesUpdatedListener {
        override fun onPurchasesUpdated(
            billingResult: BillingResult,
            purchases: MutableList<Purchase>?
        ) {
            Log.d(TAG, "purchasesUpdatedListener onPurchasesUpdated() - billingResult " + billingResult)

            // An OK code that comes with a null list changes nothing, and so does every other
            // code.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                updatePurchasesLocally(purchases)
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Nothing to do when the user cancels the purchase flow
            } else {
                // Other error codes are ignored
            }
        }
    }

    private val purchasesResponseListener = object : PurchasesResponseListener {
        override fun onQueryPurchasesResponse(
            billingResult: BillingResult,
            purchases: MutableList<Purchase>
        ) {
            Log.d(TAG, "purchasesResponseListener onQueryPurchasesResponse() - billingResult " + billingResult)

            // Runs whatever the response code is; an error usually comes with an empty list, so
            // nothing is stored, but the completion still runs.
            updatePurchasesLocally(purchases)
            queryPurchasesCompletion?.invoke()
            // Clearing after invoking means a later response finds no callback and runs none.
            queryPurchasesCompletion = null
        }
    }

    private val purchaseHistoryResponseListener = object : PurchaseHistoryResponseListener {
        override fun onPurchaseHistoryResponse(
            billingResult: BillingResult,
            purchaseHistoryRecords: MutableList<PurchaseHistoryRecord>?
        ) {
            Log.d(TAG, "purchaseHistoryResponseListener onPurchaseHistoryResponse() - billingResult " + billingResult)
        }
    }

    private val acknowledgePurchaseResponseListener = object : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            Log.d(TAG, "acknowledgePurchaseResponseListener onAcknowledgePurchaseResponse() - billingResult " + billingResult)
        }
    }

    private val consumeResponseListener = object: ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
            Log.d(TAG, "consumeResponseListener onConsumeResponse() - billingResult " + billingResult)
        }
    }

    private fun sendProductPurchasedBroadcast(productId: String) {
        // Receivers must register for this action with LocalBroadcastManager and read the
        // "productId" extra; the broadcast stays inside this process.
        val intent = Intent(productPurchasedIntent)
        intent.putExtra("productId", productId)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Each id is sent unchanged to the billing service as the product id, so it must match the
     * product set up in the store exactly.
     */
    internal enum class InAppPurchase(val id: String) {
        unlockEverything("com.jaldarel.apps.bluetoothserialmonitor.purchases.unlockeverything"),
        terminal("com.jaldarel.apps.bluetoothserialmonitor.purchases.terminal"),
        gamepad("com.jaldarel.apps.bluetoothserialmonitor.purchases.gamepad"),
        fullyCustom("com.jaldarel.apps.bluetoothserialmonitor.purchases.fullyCustom"),
        removeAds("com.jaldarel.apps.bluetoothserialmonitor.purchases.removeads"),
        tipCoffee("com.jaldarel.apps.bluetoothserialmonitor.purchases.consumable.coffee")
    }

    private fun isConsumable(purchase: Purchase): Boolean {
        // A purchase counts as consumable if any of its product ids is the tip id, so every
        // product in a mixed purchase is then handled as consumable.
        return purchase.products.find {
            it.equals(InAppPurchase.tipCoffee.id)
        } != null
    }

    private fun reorderProductsListToPresent(
        productList: MutableList<ProductDetails>
    ) {
        // Move the 'remove ads' product to the end of the list
        val removeAdsInAppPurchase = productList.find {
            // Only the first match is moved; if no product has this id, the list stays as it is.
            it.productId.equals(InAppPurchase.removeAds.id)
        }
        if (removeAdsInAppPurchase != null) {
            productList.remove(removeAdsInAppPurchase)
            productList.add(removeAdsInAppPurchase)
        }
    }

    /**
     * Prefers the purchaseState field read straight from the purchase's original JSON over the
     * parsed accessor value.
     */
    private fun getUnmaskedPurchaseState(purchase: Purchase): Int {
        var purchaseState = purchase.purchaseState
        try {
            val jo = JSONObject(purchase.originalJson)
            // A missing key gives UNSPECIFIED_STATE, while JSON that cannot be parsed leaves the
            // accessor's value in place.
            purchaseState = jo.optInt("purchaseState", Purchase.PurchaseState.UNSPECIFIED_STATE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return purchaseState
    }
}
