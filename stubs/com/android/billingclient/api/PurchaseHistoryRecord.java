/* Stand-in for Google Play Billing, which the registries do not serve: only the members this app calls. */
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
}
