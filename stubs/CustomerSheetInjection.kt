// Stand-in for Stripe's Android SDK.
package com.stripe.android.customersheet.injection

object StripeCustomerAdapterModule {
    fun a(context: Any?, workContext: Any?, key: Any?) = Unit
}
