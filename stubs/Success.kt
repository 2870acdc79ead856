// Stand-in for Stripe's Android SDK.
package com.stripe.android.financialconnections.features.success

fun j(scope: Any?, state: Any?, offset: Any?) = Unit
