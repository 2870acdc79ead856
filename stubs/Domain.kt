// Stand-in for Stripe's Android SDK.
package com.stripe.android.financialconnections.domain

class ConfirmVerification {
    class OTPError : Exception()
}
