/* Stand-in for Google Play Billing, which the registries do not serve: only the members this app calls. */
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    private QueryPurchaseHistoryParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams();
        }
    }
}
