/* Stand-in for Google Mobile Ads, which the registries do not serve: only the members this app calls. */
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus{complete}";
    }
}
