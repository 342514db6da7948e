/*
 * Drives the note editor on the add screen and the StyleSpans helpers under Robolectric. The first
 * test opens the add screen from the month screen's emotion button. It types, undoes and redoes,
 * styles ranges through the toolbar buttons and the colour dialogs, and saves. It then waits until
 * the stored note's HTML carries each style in front of the right word. The second test works on a
 * bare SpannableStringBuilder and checks that removing a style or colour from part of a span
 * splits that span rather than dropping it.
 */
package zennetro.moodythemoodtracker

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import zennetro.moodythemoodtracker.modules.richedittext.NoteEditText
import zennetro.moodythemoodtracker.modules.richedittext.StyleSpans

@RunWith(RobolectricTestRunner::class)
class NoteEditorTest {

    /**
     * Depth-first search for the first GridLayout under v, v itself included, or null if there is
     * none; the test uses it to reach the grid in the latest colour dialog and click its children
     * by index.
     */
    private fun grid(v: View): GridLayout? =
        v as? GridLayout ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { grid(g.getChildAt(it)) } }

    @Test
    fun stylesAndColoursOnTheAddScreenAreKeptInTheSavedNote() {
        val a = startMain()
        a.findViewById<View>(R.id.emotionFab).performClick()
        settle()
        a.findViewById<View>(R.id.popupHappyEmotion).performClick()
        settle()
        val note = a.findViewById<NoteEditText>(R.id.addEditText)
        // Sets the selection first, so every button press in this test acts on exactly the
        // from..to range.
        fun tap(from: Int, to: Int, button: Int) = note.setSelection(from, to).also { a.findViewById<View>(button).performClick() }
        note.append("Hello")
        note.append(" world")
        // Only " world" is undone, so each append is its own undo step, and redo puts it back.
        note.undo()
        assertEquals("Hello", note.text.toString())
        note.redo()
        assertEquals("Hello world", note.text.toString())

        tap(0, 5, R.id.addBold)
        tap(6, 11, R.id.addItalic)
        tap(0, 11, R.id.addUnderline)
        val styled = note.toHtml()
        // With a collapsed selection at 3, pressing all three style buttons must leave the
        // existing spans alone, so the HTML stays as it was.
        listOf(R.id.addBold, R.id.addItalic, R.id.addUnderline).forEach { tap(3, 3, it) }
        assertEquals(styled, note.toHtml())
        tap(0, 5, R.id.addTextColor)
        grid(ShadowDialog.getLatestDialog().window!!.decorView)!!.getChildAt(0).performClick()
        tap(6, 11, R.id.addBackgroundColor)
        grid(ShadowDialog.getLatestDialog().window!!.decorView)!!.getChildAt(1).performClick()

        a.findViewById<View>(R.id.addDoneButton).performClick()
        val html = waitFor("saved note") { dao().getAllMoodsSync().singleOrNull()?.note }
        // The regex allows only tags between the marker and the word, so "<b><u>Hello" satisfies
        // both "<b>" and "<u>" for Hello, while other text in between fails.
        for ((tag, word) in listOf("<b>" to "Hello", "<u>" to "Hello", "color:#F44336;\">" to "Hello",
                "<i>" to "world", "<u>" to "world", "background-color:#E91E63;\">" to "world")) {
            assertTrue("$tag $word in $html", Regex(Regex.escape(tag) + "(<[^>]*>)*" + word).containsMatchIn(html))
        }
    }

    @Test
    fun togglingOffPartOfAStyleKeepsItOutsideTheSelection() {
        val text = SpannableStringBuilder("0123456789")
        fun ranges(style: Int) = text.getSpans(0, 10, StyleSpan::class.java).filter { it.style == style }
            .map { text.getSpanStart(it) to text.getSpanEnd(it) }.sortedBy { it.first }
        StyleSpans.span(text, 0, 10, StyleSpans.BOLD)
        StyleSpans.span(text, 0, 10, StyleSpans.ITALIC)
        // Bolding 3..6 inside a fully bold 0..10 turns bold off there, leaving 0..3 and 6..10,
        // while italic stays one span.
        StyleSpans.span(text, 3, 6, StyleSpans.BOLD)
        assertEquals(listOf(0 to 3, 6 to 10), ranges(Typeface.BOLD))
        assertEquals(listOf(0 to 10), ranges(Typeface.ITALIC))
        // 6..10 is already all bold, so the call removes it and only 0..3 is left.
        StyleSpans.span(text, 6, 10, StyleSpans.BOLD)
        assertEquals(listOf(0 to 3), ranges(Typeface.BOLD))

        fun <T> ranges(type: Class<T>) = text.getSpans(0, 10, type).map { text.getSpanStart(it) to text.getSpanEnd(it) }.sortedBy { it.first }
        StyleSpans.setTextColorSpan(text, 0, 10, Color.RED)
        // Removing the colour from 4..5 splits the 0..10 span into 0..4 and 5..10; the background
        // check below expects the same split.
        StyleSpans.removeTextColorSpan(text, 4, 5)
        assertEquals(listOf(0 to 4, 5 to 10), ranges(ForegroundColorSpan::class.java))
        StyleSpans.spanBackgroundColor(text, 0, 10, Color.RED)
        StyleSpans.removeBackgroundSpan(text, 4, 5)
        assertEquals(listOf(0 to 4, 5 to 10), ranges(BackgroundColorSpan::class.java))
    }
}
