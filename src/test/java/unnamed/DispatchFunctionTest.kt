/*
 * Robolectric tests that build a DispatchFunction from a kind number and two captured values, call
 * it with one argument, and check what changed. The Stripe kinds only have to return Unit and cast
 * their argument. The other kinds are checked through disposer values, node lists, range lists,
 * clip shapes, placed items, posted notifications, logs and prompt results.
 */
package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import android.webkit.JsPromptResult
import com.stripe.android.common.taptoadd.TapToAddActivity
import com.stripe.android.customersheet.CustomerEphemeralKey
import com.stripe.android.financialconnections.domain.ConfirmVerification
import com.stripe.android.uicore.elements.TextFieldController
import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

private const val TEXT = "see\nlink here"

@RunWith(RobolectricTestRunner::class)
class DispatchFunctionTest {
    private val context = RuntimeEnvironment.getApplication()
    private val node = TreeNode()

    /**
     * arg defaults to a fresh EffectScope, the argument the disposer kinds below are called with.
     */
    private fun call(kind: Int, first: Any?, second: Any?, arg: Any? = EffectScope()) = DispatchFunction(kind, first, second)(arg)

    private fun disposer(kind: Int, first: Any, second: Any) = (call(kind, first, second) as EffectDisposer).let { listOf(it.kind, it.first, it.second) }

    @Test
    fun stripeKindsReachTheirCallsAndRejectWrongTypes() {
        // Each row holds the kind, the two captured values and the argument; a plain Any as
        // argument must throw ClassCastException.
        for ((kind, first, second, arg) in listOf(
            arrayOf(0, context, EmptyCoroutineContext, CustomerEphemeralKey()),
            arrayOf(1, CoroutineScope(EmptyCoroutineContext), ContentState(), PackedOffset(0)),
            arrayOf(2, TapToAddActivity(), View(context), EffectScope()),
            arrayOf(5, ValueHolder(), object : TextFieldController {}, FocusSnapshot()),
            arrayOf(9, TopBarState(), ValueHolder(), EffectScope()),
            arrayOf(17, OtpState(), ConfirmVerification.OTPError(), "123456"),
        )) {
            assertEquals(Unit, call(kind as Int, first, second, arg))
            assertThrows(ClassCastException::class.java) { call(kind, first, second, Any()) }
        }
    }

    @Test
    fun disposersCarryTheirValuesAndNodesGainTheirChildAndListener() {
        val (holder, source, entry) = listOf(ValueHolder(), ValueSource(), NodeEntry())
        val child = TreeNode()
        val listener = NodeListener {}
        // The disposer's kind differs from the kind dispatched: 3 gives 8, 11 gives 10, 12 gives
        // 11 and 13 gives 12.
        assertEquals(listOf(8, holder, source), disposer(3, holder, source))
        assertEquals(listOf(10, node, child), disposer(11, node, child))
        assertEquals(listOf(11, node, entry), disposer(12, node, entry))
        assertEquals(listOf(12, node, listener), disposer(13, node, listener))
        // Only kinds 11 and 13 change node, appending the child and the listener; kind 12 adds
        // nothing to either list.
        assertEquals(listOf(child, listener), node.children + node.listeners)
    }

    @Test
    fun actionRunsThenSessionClosesUnlessThePredicateSaysNo() {
        // A null predicate counts as true, so only a predicate returning false keeps the session
        // open; the action runs in all three cases.
        for (predicate in listOf(null, { true }, { false })) {
            var ran = false
            val session = ClosableSession()
            call(4, { ran = true }, predicate, session)
            assertEquals(listOf(true, predicate?.invoke() ?: true), listOf(ran, session.closed))
        }
    }

    @Test
    fun linkStyleMergesTheStyleOfEachSetInteractionBitInOrder() {
        val link = SpanRange(LinkAttachment(LinkStyles(TextStyle(1, false), TextStyle(2), TextStyle(3, true), TextStyle(underline = true))), 4, 8)
        val plain = SpanRange(LinkAttachment(null), 0, 3)
        val slot = StyleSlot(StyledText(TEXT, listOf(plain, link)))
        // Flags 1 or 4 set focused and pressed but not hovered, so TextStyle(2) merged with the
        // pressed underline gives TextStyle(2, true), placed right after the link range.
        DispatchFunction(LinkHighlight(TEXT, ValueHolder()), link, LinkInteraction(InteractionState(1 or 4)))(slot)
        assertEquals(listOf(plain, link, SpanRange(TextStyle(2, true), 4, 8)), slot.current.ranges)
        // Kind 6, given a range whose attachment has no styles, adds an empty TextStyle range
        // after it, even with all three bits set.
        call(6, plain, LinkInteraction(InteractionState(7)), slot)
        assertEquals(listOf(plain, SpanRange(TextStyle(), 0, 3), link), slot.current.ranges)
    }

    /**
     * Only the first end characters are laid out, at width 1000, so a smaller end leaves the rest
     * of the text out.
     */
    private fun layout(text: String, end: Int = text.length) = TextLayout(StyledText(text), StaticLayout.Builder.obtain(text, 0, end, TextPaint(), 1000).build())

    private fun clip(layout: TextLayout?, range: SpanRange) = LayerScopeImpl().also { call(7, LinkHighlight(TEXT, ValueHolder(layout)), range, it) }

    @Test
    fun highlightClipStartsAtTheOriginOnlyForTheCurrentLayout() {
        // Whether the range stays on one line (4 to 8) or crosses the newline (2 to 6), the clip
        // path's bounds must start at 0, 0.
        for (range in listOf(SpanRange(null, 4, 8), SpanRange(null, 2, 6))) {
            val scope = clip(layout(TEXT), range)
            val bounds = RectF().also { scope.shape!!.graphicsPath.path.computeBounds(it, true) }
            assertEquals(listOf(0f, 0f, true), listOf(bounds.left, bounds.top, scope.clip))
        }
        // No shape or clip is set when the layout's text differs, when there is no layout, or when
        // the layout ends at 3, before the range starts at 4.
        for (layout in listOf(layout("other text"), null, layout(TEXT, 3))) {
            assertEquals(listOf(null, false), clip(layout, SpanRange(null, 4, 8)).run { listOf(shape, clip) })
        }
    }

    @Test
    fun itemsArePlacedEagerlyAndLazily() {
        val (eager, lazy, unplaced) = List(3) { PlaceableItem() }
        val placer = Placer()
        // Eager items go to their offsets, lazy ones to what their lambda returns, and a null
        // lambda places at 0; the second call, with null lists, places nothing and must not fail.
        call(8, listOf(eager to PackedOffset(5)), listOf(lazy to { PackedOffset(7) }, unplaced to null), placer)
        call(8, null, null, placer)
        assertEquals(mapOf(eager to 5L, lazy to 7L, unplaced to 0L), placer.placed)
    }

    @Test
    fun taskStartsBeforeTheDispatcherRuns() {
        val started = mutableListOf<TreeNode>()
        node.listeners.add { started.add(it) }
        // The executor drops every task, so the listener can only have been called before
        // dispatch.
        assertEquals(3, (call(10, CoroutineScope(Executor {}.asCoroutineDispatcher()), node) as SimpleDisposer).kind)
        assertEquals(listOf(node), started)
    }

    @Test
    fun registryKeepsOnlyActiveStates() {
        val registry = Registry()
        val key = EntryKey()
        val state = EntryState()
        call(14, registry, key, state)
        assertEquals(mapOf(key to state), registry.entries)
        // An inactive state removes the key's entry rather than being stored.
        call(14, registry, key, EntryState(false))
        assertEquals(0, registry.entries.size)
    }

    @Test
    fun pendingDeltaIsDeliveredOnceAndFinishedHandlerDropped() {
        val accumulator = DeltaAccumulator(2.5f)
        val delivered = mutableListOf<Any?>()
        // Two runs deliver 2.5 and then 0, so the pending delta is handed over and reset to zero.
        repeat(2) { call(15, accumulator, { it: Any? -> delivered.add(it) }, 0L) }
        val host = HandlerHost()
        val (done, waiting) = List(2) { PendingHandler() }
        host.handlers += listOf(done, waiting)
        // Kind 16 removes only the handler it was given from the host.
        call(16, host, done, null)
        assertEquals(listOf(2.5f, 0f, waiting), delivered + host.handlers)
    }

    @Test
    fun artworkIsShownOnlyWhenCurrentAndThePlayerIsReady() {
        val player = PlayerHandle()
        val notification = PlayerNotification(context, player, Handler(Looper.getMainLooper())).apply { artworkKey = "a" }
        val artwork = Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888)
        fun load(key: String, bitmap: Bitmap?): List<Notification> {
            call(18, key, notification, bitmap)
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        }
        LogConfig.enabled = true
        // With logging on and the player not ready, loading the current artwork stores it, posts
        // nothing and logs once under VideoPlayerNotification.
        assertEquals(listOf(listOf<Any>(), artwork), listOf(load("a", artwork), notification.artwork))
        assertEquals(1, ShadowLog.getLogsForTag("VideoPlayerNotification").size)
        player.ready = true
        notification.artwork = null
        load("old", artwork)
        // A null bitmap for the current key posts nothing and leaves artwork null.
        assertEquals(listOf(listOf<Any>(), null), listOf(load("a", null), notification.artwork))
        call(18, "a", notification, artwork)
        // The work is queued on the main looper, so changing artworkKey before the looper idles
        // makes the queued show see a stale key and post nothing.
        notification.artworkKey = "b"
        assertEquals(listOf<Any>(), load("b", null))
        notification.artworkKey = "a"
        // Once the key matches again, idling posts one notification with the bitmap as its large
        // icon.
        assertTrue(artwork.sameAs(load("a", artwork).single().getLargeIcon().bitmap))
    }

    @Test
    fun promptIsConfirmedCancelledOrLeftToTheErrorHandler() {
        val confirmed = mutableListOf<String?>()
        val results = listOf(CallResult(null, Exception("failed")), CallResult("yes"), CallResult(null)).map {
            JsPromptResult { confirmed.add((it as JsPromptResult).stringResult) }.also { result -> call(19, PromptClient(), result, it) }
        }
        // A failure goes to ErrorHandler without cancelling, a value confirms the prompt, and a
        // null value with no error cancels it.
        assertEquals(listOf(false, false, true), results.map { shadowOf(it).wasCancelled() })
        assertEquals(listOf("yes"), confirmed)
        assertEquals("failed", ShadowLog.getLogsForTag("ErrorHandler").single().throwable.message)
    }

    @Test
    fun otherKindsAttachTheView() {
        val attacher = ViewAttacher()
        val view = View(context)
        // Kind 99 has no case of its own; it attaches the view and returns a disposer of kind 13.
        assertEquals(listOf(13, attacher, view), disposer(99, attacher, view))
        assertEquals(listOf(view), attacher.views)
    }
}
