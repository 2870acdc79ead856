/*
 * Models text with annotated ranges and the styles a link takes when focused, hovered or pressed.
 * StyledText.derive rebuilds the range list through a transform such as SharedLambda, which keeps
 * every range and puts a style range right after the one it matches. LinkHighlight.rangeFor clips
 * a range to what a TextLayout shows. TextLayout turns offsets into selection paths and boxes
 * taken from the wrapped android Layout. LayerScopeImpl only records the shape and clip flag it is
 * given.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.text.Layout
import kotlin.jvm.internal.Ref

/** An annotation, [item], over [start] until [end]. */
data class SpanRange(val item: Any?, val start: Int, val end: Int)

data class StyledText(val text: String, val ranges: List<SpanRange> = emptyList()) {
    /** A copy whose ranges are each replaced by what [transform] returns. */
    fun derive(transform: (SpanRange) -> List<SpanRange>) = copy(ranges = ranges.flatMap(transform))
}

class StyleSlot(val source: StyledText) {
    var current = source
}

class LinkStyles(
    val style: TextStyle? = null,
    val focusedStyle: TextStyle? = null,
    val hoveredStyle: TextStyle? = null,
    val pressedStyle: TextStyle? = null,
)

class LinkAttachment(private val styles: LinkStyles?) {
    fun styles() = styles
}

data class TextStyle(val color: Int? = null, val underline: Boolean? = null) {
    /** The values that [other] sets win; a null [other] gives this style. */
    fun merge(other: TextStyle?) = if (other == null) this else TextStyle(other.color ?: color, other.underline ?: underline)
}

class LinkInteraction(val interactionState: InteractionState)

/** [flags]: bit 1 focused, 2 hovered, 4 pressed. */
class InteractionState(private val flags: Int) {
    fun flags() = flags
}

/** Kind 24: the range equal to [range] sets [found] and gains a [style] range over it; other ranges stay. */
class SharedLambda(val found: Ref.BooleanRef, val range: SpanRange, val style: TextStyle?, val kind: Int) : (SpanRange) -> List<SpanRange> {
    override fun invoke(other: SpanRange): List<SpanRange> {
        // Data-class equality decides the match, so any range with the same item, start and end
        // counts as this one.
        if (other != range) return listOf(other)
        found.element = true
        return listOf(other, SpanRange(style ?: TextStyle(), other.start, other.end))
    }
}

class LinkHighlight(val text: String, val layoutState: ValueHolder) {
    companion object {
        /** The part of [range] that [layout] shows, its end clipped to the last line's end; null when none is shown. */
        fun rangeFor(range: SpanRange, layout: TextLayout): SpanRange? {
            // For "see\nlink here" laid out whole, the last line ends at 13, so 4 to 8 stays 4 to
            // 8; with only the first 3 characters laid out, shownEnd is 3 and a range starting at
            // 4 gives null.
            val shownEnd = layout.paragraphs.run { getLineEnd(lineCount - 1) }
            return if (range.start < shownEnd) range.copy(end = minOf(range.end, shownEnd)) else null
        }
    }
}

fun Layout.lineForOffset(offset: Int) = getLineForOffset(offset)

class TextLayout(val input: StyledText, val paragraphs: Layout) {
    fun pathForRange(start: Int, end: Int) = GraphicsPath().also { paragraphs.getSelectionPath(start, end, it.path) }

    /** The box at [offset]: left and right at its horizontal position, top and bottom those of its line. */
    fun boundingBox(offset: Int): RectF {
        val line = paragraphs.lineForOffset(offset)
        val left = paragraphs.getPrimaryHorizontal(offset)
        // Left and right share one value, so the box has zero width.
        return RectF(left, paragraphs.getLineTop(line).toFloat(), left, paragraphs.getLineBottom(line).toFloat())
    }
}

class GraphicsPath(val path: Path = Path(), var matrix: Matrix? = null)

class PathShape(val graphicsPath: GraphicsPath)

interface LayerScope

class LayerScopeImpl : LayerScope {
    var shape: PathShape? = null
        private set
    var clip = false
        private set

    fun setShape(shape: PathShape) {
        this.shape = shape
    }

    fun setClip(clip: Boolean) {
        this.clip = clip
    }
}
