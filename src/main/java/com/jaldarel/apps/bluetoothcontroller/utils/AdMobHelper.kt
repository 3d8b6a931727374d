/*
 * Gathers user consent through Google's User Messaging Platform, then starts the Mobile Ads SDK
 * only if that consent allows ad requests, and checks purchases to decide whether ads should
 * appear at all. init must be called first, because every consent method reads the lateinit
 * context and consentInformation fields it sets. gatherConsent refreshes the consent state, then
 * loads and shows the consent form if one is required, and always finishes by calling the caller's
 * listener with either an error or null.
 */
package com.jaldarel.apps.bluetoothcontroller.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import com.jaldarel.apps.bluetoothcontroller.purchases.PurchasesChecker
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdMobHelper {
    /**
     * Set only by init. Reading it earlier throws UninitializedPropertyAccessException, and
     * initializeMobileAds depends on it.
     */
    lateinit var context: Context
    private lateinit var consentInformation: ConsentInformation
    const val TAG = "AdMobHelper"

    fun init(ctx: Context) {
        context = ctx
        consentInformation = UserMessagingPlatform.getConsentInformation(context)
    }


    /**
     * Only logs the SDK's initialization status. Nothing waits on it.
     */
    private val onInitializationCompleteListener =
        OnInitializationCompleteListener { initializationStatus ->
            Log.d(
                TAG,
                "onInitializationComplete() - InitializationStatus ${initializationStatus}"
            )
        }

    fun isPrivacyOptionsRequired() =
        consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    fun getCanRequestAds() = consentInformation.canRequestAds()

    /**
     * Runs the SDK start-up on the IO dispatcher so it does not block the caller's thread. The
     * scope is created here and is not tied to any lifecycle.
     */
    private fun initializeMobileAds() {
        CoroutineScope(Dispatchers.IO).launch {
            MobileAds.initialize(context, onInitializationCompleteListener)
        }
    }

    fun gatherConsent(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        val params =
            ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()

        // If the update fails, the listener gets the FormError straight away, and the form step
        // and ad initialization are both skipped.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // The consent information state was updated.
                // You are now ready to check if a form is available.
                loadAndShowConsentFormIfRequired(activity,onConsentGatheringCompleteListener)
            },
            { formError ->
                // Handle the error.
                onConsentGatheringCompleteListener.consentGatheringComplete(formError)
            }
        )
    }

    /**
     * Reached only after a successful consent update. UMP decides whether the form actually needs
     * to be shown.
     */
    private fun loadAndShowConsentFormIfRequired(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            activity,
            { loadAndShowError ->
                // Consent has been gathered.
                if (loadAndShowError != null) {
                    Log.d(
                        TAG,
                        loadAndShowError.errorCode.toString() + ": " + loadAndShowError.message
                    )
                }
                // Still runs after a form error, so earlier stored consent can still enable ads.
                // The listener is called whatever the outcome.
                if (getCanRequestAds()) initializeMobileAds()
                onConsentGatheringCompleteListener.consentGatheringComplete(loadAndShowError)
            }
        )
    }

    fun showPrivacyOptionsForm(
        activity: Activity,
        onConsentFormDismissedListener: ConsentForm.OnConsentFormDismissedListener
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(
            activity,
            onConsentFormDismissedListener
        )
    }

    /**
     * Ads are due only when none of the four purchases is owned. Any one of them, such as terminal
     * alone, turns ads off.
     */
    fun isAdvertisingDue(): Boolean {

        return !PurchasesChecker.isRemoveAdsPurchased() &&
                !PurchasesChecker.isUnlockEverythingPurchased() &&
                !PurchasesChecker.isGamepadPurchased() &&
                !PurchasesChecker.isTerminalPurchased()

    }

    interface OnConsentGatheringCompleteListener {
        fun consentGatheringComplete(error: FormError?)
    }
}
