/* Stand-in for Google Play Billing, which the registries do not serve: only the members this app calls. */
package com.android.billingclient.api;

/**
 * Details of one product as the stand-in store knows it: its id, its type and a name made from
 * the id (the last part of the id, capitalised). The stand-in store has no price list: every
 * in-app product gets a one-time purchase offer at one plain price, formatted as the store would.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        String last = productId.substring(productId.lastIndexOf('.') + 1);
        return last.isEmpty() ? last : Character.toUpperCase(last.charAt(0)) + last.substring(1);
    }

    public String getDescription() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails("$0.99") : null;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
