// Stand-in for Stripe's Android SDK.
package com.stripe.android.uicore.elements

interface TextFieldController

fun d(holder: Any?, controller: Any?, focus: Any?) = Unit
