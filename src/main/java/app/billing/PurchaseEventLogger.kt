/*
 * Sends the in-app purchase records gathered by BillingClientWrapper to PurchaseLogManager once
 * the billing client is connected. initBilling first looks up the billing library's Purchase class
 * and then gets the wrapper. Depending on PurchaseLogManager.shouldQueryHistory(), it asks the
 * wrapper for either purchase history or current purchases of type "inapp". Both callbacks end in
 * clearPendingEvents, which logs the wrapper's shared purchases list and then empties it. Every
 * entry point first asks CrashGuard whether it is blocked and passes any Throwable to
 * CrashGuard.handle.
 */
package app.billing

import android.content.Context
import safety.CrashGuard

internal object PurchaseEventLogger {

    @JvmStatic
    fun initBilling(appContext: Context) {
        if (CrashGuard.isBlocked(PurchaseEventLogger::class.java)) {
            return
        }
        try {
            // Nothing to do without the billing library on the classpath
            if (BillingReflection.findClass("com.android.billingclient.api.Purchase") == null) {
                return
            }
            val service = BillingClientWrapper.getInstance(appContext) ?: return
            // When the client is not connected, the method returns without querying or logging
            // anything.
            if (BillingClientWrapper.isConnected.get()) {
                PurchaseLogManager.let { iapLogging ->
                    iapLogging.apply {
                        if (shouldQueryHistory()) {
                            service.queryPurchaseHistory("inapp") {
                                flushPendingEvents()
                            }
                        } else {
                            service.queryPurchases("inapp", ::flushPendingEventsFallback)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            CrashGuard.handle(t, PurchaseEventLogger::class.java)
        }
    }

    private fun clearPendingEvents() {
        if (CrashGuard.isBlocked(this)) {
            return
        }
        try {
            PurchaseLogManager.logPurchases(BillingClientWrapper.purchases, BillingClientWrapper.purchaseDetails)
            // The list is cleared only after logging succeeds, so a later flush does not log the
            // same purchases again; if logPurchases throws, the list keeps its entries.
            BillingClientWrapper.purchases.clear()
        } catch (e: Throwable) {
            CrashGuard.handle(e, this)
        }
    }

    private fun flushPendingEvents() {
        if (CrashGuard.isBlocked(PurchaseEventLogger::class.java)) {
            return
        }
        try {
            clearPendingEvents()
        } catch (e: Throwable) {
            CrashGuard.handle(e, PurchaseEventLogger::class.java)
        }
    }

    private fun flushPendingEventsFallback() {
        if (CrashGuard.isBlocked(PurchaseEventLogger::class.java)) {
            return
        }
        try {
            clearPendingEvents()
        } catch (e: Throwable) {
            CrashGuard.handle(e, PurchaseEventLogger::class.java)
        }
    }
}
