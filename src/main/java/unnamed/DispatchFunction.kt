/*
 * Bundles twenty-one small callbacks into one Function1 class, with an integer tag given at
 * construction choosing which one runs. Each call to invoke casts the two captured values and the
 * single argument to the types that branch expects. It then delegates to another function, changes
 * shared objects such as trees, registries and notifications, or returns a disposer built from the
 * captured values. Branches that change a registry or handler set take the owner's lock first.
 * Callers must pair each tag with values of matching types, because a mismatch only shows up at
 * call time as a cast failure.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import android.view.View
import android.webkit.JsPromptResult
import com.stripe.android.common.taptoadd.TapToAddActivity
import com.stripe.android.customersheet.CustomerEphemeralKey
import com.stripe.android.customersheet.injection.StripeCustomerAdapterModule
import com.stripe.android.financialconnections.domain.ConfirmVerification
import com.stripe.android.financialconnections.features.common.c
import com.stripe.android.financialconnections.features.success.j
import com.stripe.android.financialconnections.ui.components.i
import com.stripe.android.uicore.elements.TextFieldController
import com.stripe.android.uicore.elements.d
import java.util.Objects
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Shared function object; [kind] selects which body runs, with [first] and [second] as captured values.
 */
class DispatchFunction(val kind: Int, val first: Any?, val second: Any?) : Function1<Any?, Any?> {
    /**
     * Fixed to tag 6, storing the range as first and the interaction as second, which is the
     * layout branch 6 reads back.
     */
    constructor(highlight: LinkHighlight, range: SpanRange, interaction: LinkInteraction) : this(kind = 6, first = range, second = interaction)

    /**
     * Tags 0 through 19 each have their own branch, and every other value, negative ones included,
     * falls to the else branch.
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> StripeCustomerAdapterModule.a(
            first as Context,
            second as CoroutineContext,
            arg as CustomerEphemeralKey,
        )
        1 -> j(first as CoroutineScope, second as ContentState, arg as PackedOffset)
        2 -> TapToAddActivity.m(first as TapToAddActivity, second as View, arg as EffectScope)
        3 -> EffectDisposer(
            8,
            first as ValueHolder,
            second as ValueSource,
        )
        4 -> {
            val action = first as () -> Unit
            val shouldClose = second as (() -> Boolean)?
            val session = arg as ClosableSession
            action.invoke()
            // The session is closed after the action has run, either when no predicate was
            // captured or when the predicate returns true.
            if (shouldClose == null || shouldClose()) session.close()
            Unit
        }
        5 -> d(
            first as ValueHolder,
            second as TextFieldController,
            arg as FocusSnapshot,
        )
        6 -> {
            val range = first as SpanRange
            val interaction = (second as LinkInteraction).interactionState
            val slot = arg as StyleSlot
            val attachment = range.item as LinkAttachment

            // Each set interaction bit merges the matching style on top of the previous result
            val baseStyle = attachment.styles()?.style
            // Worked case: flags 5 sets bits 1 and 4. Focused becomes base merged with the focused
            // style, and hovered starts null but becomes focused.merge(null). Pressed is that
            // result merged with the pressed style. When base is null, the focused style is kept
            // unmerged.
            var focusedStyle = if ((interaction.flags() and 1) != 0) attachment.styles()?.focusedStyle else null
            if (baseStyle != null) focusedStyle = baseStyle.merge(focusedStyle)
            var hoveredStyle = if ((interaction.flags() and 2) != 0) attachment.styles()?.hoveredStyle else null
            if (focusedStyle != null) hoveredStyle = focusedStyle.merge(hoveredStyle)
            var pressedStyle = if ((interaction.flags() and 4) != 0) attachment.styles()?.pressedStyle else null
            if (hoveredStyle != null) pressedStyle = hoveredStyle.merge(pressedStyle)
            // The final pressedStyle carries every merged layer, and the slot's value is derived
            // from it again on each invocation.
            slot.current = slot.source.derive(SharedLambda(Ref.BooleanRef(), range, pressedStyle, 24))
            Unit
        }
        7 -> {
            val highlight = first as LinkHighlight
            val range = second as SpanRange
            val scope = arg as LayerScope
            var shape: PathShape? = null
            // The clip is only computed while the layout state still matches this highlight's
            // text. A stale or null layout leaves shape null, and the layer scope is then left
            // unchanged.
            if (highlight.text == (highlight.layoutState.value as TextLayout?)?.input?.text) {
                val layout = highlight.layoutState.value as TextLayout?
                if (layout != null) {
                    val paragraphs = layout.paragraphs
                    val visibleRange: SpanRange? = LinkHighlight.rangeFor(range, layout)
                    if (visibleRange != null) {
                        val end = visibleRange.end
                        val start = visibleRange.start
                        val graphicsPath = layout.pathForRange(start, end)
                        val startBox = layout.boundingBox(start)
                        val lastBox = layout.boundingBox(end - 1)
                        val left = if (paragraphs.lineForOffset(start) == paragraphs.lineForOffset(end - 1)) minOf(lastBox.left, startBox.left) else 0.0f
                        val top = startBox.top
                        val matrix = graphicsPath.matrix
                        // A path without a matrix gets a new one, so the non-null assertions below
                        // hold.
                        if (matrix != null) matrix.reset() else graphicsPath.matrix = Matrix()
                        // Moves the range's top-left corner to the origin.
                        graphicsPath.matrix!!.setTranslate(-left, -top)
                        graphicsPath.path.transform(graphicsPath.matrix!!)
                        shape = PathShape(graphicsPath)
                    }
                }
            }
            if (shape != null) {
                val layerScope = scope as LayerScopeImpl
                layerScope.setShape(shape)
                layerScope.setClip(true)
            }
            Unit
        }
        8 -> {
            val placements = first as List<Pair<*, *>>?
            val lazyPlacements = second as List<Pair<*, *>>?
            val placer = arg as Placer
            // Eager placements are placed first, then lazy ones, and either list may be null and
            // is then skipped.
            if (placements != null) {
                for (pair in placements) Placer.placeAt(placer, pair.first as PlaceableItem, (pair.second as PackedOffset).packed)
            }
            if (lazyPlacements != null) {
                for (pair in lazyPlacements) {
                    val item = pair.first as PlaceableItem
                    val position = pair.second as (() -> PackedOffset)?
                    val packed = if (position != null) position.invoke().packed else 0L
                    Placer.placeAt(placer, item, packed)
                }
            }
            Unit
        }
        9 -> i(first as TopBarState, second as ValueHolder, arg as EffectScope)
        10 -> {
            val scope = first as CoroutineScope
            val node = second as TreeNode
            val effectScope = arg as EffectScope
            // With UNDISPATCHED, the task runs on the calling thread up to its first suspension
            // before launch returns.
            scope.launch(start = CoroutineStart.UNDISPATCHED) { NodeTask(node, null).run() }
            SimpleDisposer(3)
        }
        11 -> {
            val parent = first as TreeNode
            val child = second as TreeNode
            val effectScope = arg as EffectScope
            // The child joins the parent's list immediately, and the returned disposer holds both
            // nodes.
            parent.children.add(child)
            EffectDisposer(10, parent, child)
        }
        12 -> {
            val node = first as TreeNode
            val entry = second as NodeEntry
            val effectScope = arg as EffectScope
            EffectDisposer(11, node, entry)
        }
        13 -> {
            val node = first as TreeNode
            val listener = second as NodeListener
            val effectScope = arg as EffectScope
            node.listeners.add(listener)
            EffectDisposer(12, node, listener)
        }
        14 -> {
            val registry = first as Registry
            val key = second as EntryKey
            val state = arg as EntryState
            // Under the registry lock, an active state is stored under its key and an inactive one
            // removes that key.
            synchronized(registry.lock) {
                if (state.isActive()) registry.entries.put(key, state) else registry.entries.remove(key)
            }
            Unit
        }
        15 -> {
            val accumulator = first as DeltaAccumulator
            val callback = second as (Any?) -> Any?
            val long = arg as Long
            // The pending delta is read and reset to zero before the callback runs, so any amount
            // added during the callback is kept for the next call.
            val delta = accumulator.pending
            accumulator.pending = 0.0f
            callback.invoke(delta)
            Unit
        }
        16 -> {
            val host = first as HandlerHost
            val handler = second as PendingHandler
            val throwable = arg as Throwable?
            synchronized(host.lock) { host.handlers.remove(handler) }
            Unit
        }
        17 -> c(first as OtpState, second as ConfirmVerification.OTPError, arg as String)
        18 -> {
            val artworkKey = first as String
            val notification = second as PlayerNotification
            val bitmap = arg as Bitmap?
            if (artworkKey != notification.artworkKey) {
                if (LogConfig.enabled) Log.d("VideoPlayerNotification", "Ignoring outdated artwork for $artworkKey")
            } else if (bitmap != null) {
                notification.artwork = bitmap
                // When the player is ready, the update is posted to the notification's handler;
                // otherwise the stored artwork waits for a later play.
                if (notification.player.isReady()) {
                    notification.handler.post(SharedRunnable(10, notification, artworkKey))
                } else if (LogConfig.enabled) {
                    Log.d("VideoPlayerNotification", "Artwork loaded but player not ready, will show on next play")
                }
            }
            Unit
        }
        19 -> {
            val client = first as PromptClient
            val result = second as JsPromptResult
            val outcome = arg as CallResult
            // A failed call goes to the error handler, which requires a non-null error. A non-null
            // value confirms the prompt with it as a string, and a null value cancels it. This
            // branch returns null, not Unit.
            if (outcome.isFailure) {
                ErrorHandler.handle(Objects.requireNonNull(outcome.error))
            } else if (outcome.value != null) result.confirm(outcome.value as String?) else result.cancel()
            null
        }
        else -> {
            val attacher = first as ViewAttacher
            val view = second as View
            val effectScope = arg as EffectScope
            // The view is attached right away, and the returned disposer holds both the attacher
            // and the view.
            attacher.attach(view)
            EffectDisposer(13, attacher, view)
        }
    }
}
