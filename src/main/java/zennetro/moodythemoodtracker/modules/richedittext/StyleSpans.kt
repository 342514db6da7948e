/*
 * Span helpers for NoteEditText: a code-to-span factory, a toggle for the plain styles, and check,
 * remove and add functions for foreground and background colors. Every add goes through setSpan
 * with inclusive-start, exclusive-end flags. Removal over a selection keeps any part of a span
 * outside it by re-adding the outer pieces. The leading piece reuses the original span object and
 * the trailing piece gets a fresh copy.
 */
package zennetro.moodythemoodtracker.modules.richedittext

import android.graphics.Typeface
import android.text.Editable
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.UnderlineSpan

object StyleSpans {
    /**
     * Codes accepted by span(); getSpanByStyle maps each one to a new span instance.
     */
    const val BOLD = 0
    const val ITALIC = 1
    const val UNDERLINE = 2
    const val STRIKETHROUGH = 3
    const val SUPERSCRIPT = 4
    const val SUBSCRIPT = 5
    const val TEXT_BIGGER = 6
    const val TEXT_SMALLER = 7

    /**
     * An unknown code yields a StyleSpan with the default typeface's style rather than throwing.
     * TEXT_BIGGER doubles the size, while TEXT_SMALLER sets a fixed 10dp size.
     */
    private fun getSpanByStyle(style: Int): Any {
        return when (style) {
            BOLD -> StyleSpan(Typeface.BOLD)
            ITALIC -> StyleSpan(Typeface.ITALIC)
            UNDERLINE -> UnderlineSpan()
            STRIKETHROUGH -> StrikethroughSpan()
            SUPERSCRIPT -> SuperscriptSpan()
            SUBSCRIPT -> SubscriptSpan()
            TEXT_BIGGER -> RelativeSizeSpan(2f)
            TEXT_SMALLER -> AbsoluteSizeSpan(10, true)
            else -> StyleSpan(Typeface.DEFAULT.style)
        }
    }

    private fun setSpan(text: Editable?, start: Int, end: Int, style: Any) {
        // INCLUSIVE_EXCLUSIVE: text inserted at the span's start joins it, while text inserted at
        // its end does not.
        text?.setSpan(style, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    // Toggles a style: existing spans of the same kind are removed or trimmed to outside the selection,
    // otherwise the style is applied to the selection
    fun span(text: Editable?, selectionStart: Int, selectionEnd: Int, spanStyle: Int) {
        var spans: List<Any>?
        val style = getSpanByStyle(spanStyle)
        // Only the class comes from the sample span, so any span of that class matches, whatever
        // its size factor.
        spans = text?.getSpans(selectionStart, selectionEnd, style.javaClass)?.toList()
        // Bold and italic are both StyleSpan, so filtering by style keeps a bold toggle from
        // removing italic and the reverse.
        if (style is StyleSpan) {
            spans = spans?.filter {
                (it as? StyleSpan)?.style == style.style
            }
        }
        // When matches exist, the call only removes or trims them and styles no uncovered part.
        // Example: bold on 0..5 with selection 3..8 leaves bold only on 0..3.
        if (!spans.isNullOrEmpty()) {
            for (s in spans) {
                val styleStart = text?.getSpanStart(s)
                val styleEnd = text?.getSpanEnd(s)
                if (styleStart == selectionStart && styleEnd == selectionEnd) {
                    text?.removeSpan(s)
                } else {
                    // A span lying wholly inside the selection has no outer piece, so it is simply
                    // removed.
                    if (styleStart != null && styleEnd != null) {
                        text?.removeSpan(s)
                        // The part before the selection keeps the span object; the part after it
                        // gets a new one, since setSpan on an attached span would move it.
                        // Example: a span over 0..10 with selection 3..6 ends up over 0..3 and 6..10.
                        if (styleStart < selectionStart) setSpan(
                            text,
                            styleStart,
                            selectionStart,
                            s
                        )
                        if (styleEnd > selectionEnd) setSpan(
                            text,
                            selectionEnd,
                            styleEnd,
                            getSpanByStyle(spanStyle)
                        )
                    }
                }
            }
        } else setSpan(text, selectionStart, selectionEnd, style)
    }

    /**
     * Returns false for null text; returns true if any foreground color span overlaps the
     * selection.
     */
    fun isTextColorSpanned(text: Editable?, selectionStart: Int, selectionEnd: Int): Boolean {
        val spans = text?.getSpans(
            selectionStart,
            selectionEnd,
            ForegroundColorSpan::class.java
        )?.toList()
        return spans?.isNotEmpty() ?: false
    }

    /**
     * Requires non-null text. It splits spans the same way as span(), and the trailing piece
     * copies the original's color.
     */
    fun removeTextColorSpan(text: Editable?, selectionStart: Int, selectionEnd: Int) {
        val spans = text!!.getSpans(
            selectionStart,
            selectionEnd,
            ForegroundColorSpan::class.java
        ).toList()
        for (span in spans) {
            val styleStart = text.getSpanStart(span)
            val styleEnd = text.getSpanEnd(span)
            if (styleStart == selectionStart && styleEnd == selectionEnd) {
                text.removeSpan(span)
            } else {
                text.removeSpan(span)
                if (styleStart < selectionStart) setSpan(
                    text,
                    styleStart,
                    selectionStart,
                    span
                )
                if (styleEnd > selectionEnd) setSpan(
                    text,
                    selectionEnd,
                    styleEnd,
                    ForegroundColorSpan(span.foregroundColor)
                )
            }
        }
    }

    /**
     * Adds the span without removing existing color spans, which stay in place.
     */
    fun setTextColorSpan(text: Editable?, selectionStart: Int, selectionEnd: Int, color: Int) {
        val colorSpan = ForegroundColorSpan(color)
        setSpan(text, selectionStart, selectionEnd, colorSpan)
    }

    /**
     * Background counterpart of isTextColorSpanned.
     */
    fun isBackgroundSpanned(text: Editable?, selectionStart: Int, selectionEnd: Int): Boolean {
        val spans = text?.getSpans(
            selectionStart,
            selectionEnd,
            BackgroundColorSpan::class.java
        )?.toList()
        return spans?.isNotEmpty() ?: false
    }

    /**
     * Background counterpart of removeTextColorSpan, also requiring non-null text.
     */
    fun removeBackgroundSpan(text: Editable?, selectionStart: Int, selectionEnd: Int) {
        val spans = text!!.getSpans(
            selectionStart,
            selectionEnd,
            BackgroundColorSpan::class.java
        ).toList()
        for (span in spans) {
            val styleStart = text.getSpanStart(span)
            val styleEnd = text.getSpanEnd(span)
            if (styleStart == selectionStart && styleEnd == selectionEnd) {
                text.removeSpan(span)
            } else {
                text.removeSpan(span)
                if (styleStart < selectionStart) setSpan(
                    text,
                    styleStart,
                    selectionStart,
                    span
                )
                if (styleEnd > selectionEnd) setSpan(
                    text,
                    selectionEnd,
                    styleEnd,
                    BackgroundColorSpan(span.backgroundColor)
                )
            }
        }
    }

    /**
     * Like setTextColorSpan, it leaves existing background spans in place.
     */
    fun spanBackgroundColor(text: Editable?, selectionStart: Int, selectionEnd: Int, color: Int) {
        val colorSpan = BackgroundColorSpan(color)
        setSpan(text, selectionStart, selectionEnd, colorSpan)
    }
}
