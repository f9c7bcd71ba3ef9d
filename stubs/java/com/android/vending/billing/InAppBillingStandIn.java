// Plain stand-in for the app store's in-app billing service; not the real thing.
// Real billing can't be had here, so every purchase answers unpaid unless a test says otherwise.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InAppBillingStandIn {

    public interface PurchaseListener {
        void onPurchaseFinished(boolean isPaid, long expiresAtTimestampInUtc);
    }

    private static volatile boolean paidAnswerSet;
    private static volatile long paidExpiresAtTimestampInUtc;

    private InAppBillingStandIn() {
    }

    /** Answers on the main thread: unpaid (false, 0) unless a test has set a paid answer. */
    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        final boolean isPaid = paidAnswerSet;
        final long expiresAt = isPaid ? paidExpiresAtTimestampInUtc : 0L;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPurchaseFinished(isPaid, expiresAt);
            }
        });
    }

    /** Tests only; nothing in the app calls this. Makes purchase() answer (true, expiry). */
    public static void setPaidAnswerForTest(long expiresAtTimestampInUtc) {
        paidExpiresAtTimestampInUtc = expiresAtTimestampInUtc;
        paidAnswerSet = true;
    }

    /** Tests only; nothing in the app calls this. Restores the unpaid answer. */
    public static void clearPaidAnswerForTest() {
        paidAnswerSet = false;
        paidExpiresAtTimestampInUtc = 0L;
    }
}
