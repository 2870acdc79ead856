// Stand-in for Stripe's Android SDK.
package com.stripe.android.customersheet

class CustomerEphemeralKey
