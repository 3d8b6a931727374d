/* Stand-in for Google Play Billing, which the registries do not serve: only the members this app calls. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
