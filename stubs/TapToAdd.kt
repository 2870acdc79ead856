// Stand-in for Stripe's Android SDK.
package com.stripe.android.common.taptoadd

class TapToAddActivity {
    companion object {
        fun m(activity: Any?, view: Any?, scope: Any?) = Unit
    }
}
