/*
 * CallResult counts as failed whenever error is set, whether or not a value is present, and
 * ErrorHandler logs that error at error level.
 */
package unnamed

import android.util.Log

class PromptClient

/** A call's outcome: a [value], or the [error] that failed it. */
class CallResult(val value: Any?, val error: Throwable? = null) {
    val isFailure get() = error != null
}

object ErrorHandler {
    fun handle(error: Throwable?) {
        Log.e("ErrorHandler", "Call failed", error)
    }
}
