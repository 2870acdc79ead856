// Stand-in for Stripe's Android SDK.
package com.stripe.android.financialconnections.features.common

fun c(state: Any?, error: Any?, code: Any?) = Unit
