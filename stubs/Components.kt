// Stand-in for Stripe's Android SDK.
package com.stripe.android.financialconnections.ui.components

fun i(state: Any?, holder: Any?, scope: Any?) = Unit
