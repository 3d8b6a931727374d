/* Stand-in for Google User Messaging Platform, which the registries do not serve: only the members this app calls. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
