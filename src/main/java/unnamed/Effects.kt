/*
 * Plain holders and markers that effect calls pass around. Disposers record a kind and the values
 * their teardown needs, Placer records each placed item's packed position, ClosableSession flips
 * to closed once, and HandlerHost keeps its handler list beside a lock object.
 */
package unnamed

import android.view.View

class EffectScope
class ValueSource
class ContentState
class FocusSnapshot
class TopBarState
class OtpState
class PlaceableItem
class PendingHandler

/** What an effect returns: the values its teardown needs. */
class EffectDisposer(val kind: Int, val first: Any?, val second: Any?)

/** An effect result that captures nothing. */
class SimpleDisposer(val kind: Int)

class ValueHolder(var value: Any? = null)

class PackedOffset(val packed: Long)

class ClosableSession {
    var closed = false
        private set

    fun close() {
        closed = true
    }
}

class Placer {
    /** Each placed item with its packed position. */
    val placed = mutableMapOf<PlaceableItem, Long>()

    companion object {
        // The map is keyed by item, so placing the same item again overwrites its earlier
        // position.
        fun placeAt(placer: Placer, item: PlaceableItem, position: Long) {
            placer.placed[item] = position
        }
    }
}

class DeltaAccumulator(var pending: Float = 0f)

class HandlerHost {
    val lock = Any()
    val handlers = mutableListOf<PendingHandler>()
}

class ViewAttacher {
    val views = mutableListOf<View>()

    fun attach(view: View) {
        views.add(view)
    }
}
