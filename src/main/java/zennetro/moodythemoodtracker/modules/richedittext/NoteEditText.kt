/*
 * Rich-text note editor that toggles styles, colors and quote blocks on the selection and keeps a
 * short undo/redo history. Each style action saves a snapshot of the text, spans included, and
 * then hands the span edit to StyleSpans. Typed changes are saved through the TextWatcher hook.
 * Undo and redo move snapshots between two capped lists and restore them through
 * UndoRedoModel.revert. The isUndo flag stops the restoring setText from saving itself or clearing
 * redo.
 */
package zennetro.moodythemoodtracker.modules.richedittext

import android.content.Context
import android.os.Parcel
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.QuoteSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.utils.px

class NoteEditText : AppCompatEditText,
                     TextWatcher {


    constructor(context: Context) : this(context, null, R.attr.editTextStyle)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, R.attr.editTextStyle)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    private val undoList: MutableList<UndoRedoModel> = mutableListOf()
    private val redoList: MutableList<UndoRedoModel> = mutableListOf()

    /**
     * Shared cap for both lists; once full, adding drops the oldest entry first.
     */
    private val maxUndoSize: Int = 2

    /**
     * True only while undo/redo restores a snapshot, so the setText fired by revert adds no undo
     * entry and keeps redo intact.
     */
    private var isUndo: Boolean = false

    private var isBold: Boolean = false
    private var isItalic: Boolean = false
    private var isUnderline: Boolean = false
    private var isStrikeThrough: Boolean = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Adding here and removing on detach keeps a single listener across attach cycles; text
        // set while detached records no undo entry.
        addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        removeTextChangedListener(this)
        super.onDetachedFromWindow()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // Every typed change pushes a full snapshot, so with a cap of 2 only the last two changes
        // can be undone. Span changes do not fire this, which is why each style action calls
        // addToUndo itself. A typed change also ends what redo could restore.
        addToUndo(text)
        if (!isUndo) redoList.clear()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * Every style toggle below is a no-op on an empty selection and snapshots before the span
     * edit, so undo brings back the unstyled text.
     */
    fun bold() {
        if (selectionStart < selectionEnd) {
            addToUndo(text)
            StyleSpans.span(text, selectionStart, selectionEnd, StyleSpans.BOLD)
        }
    }

    fun italic() {
        if (selectionStart < selectionEnd) {
            addToUndo(text)
            StyleSpans.span(text, selectionStart, selectionEnd, StyleSpans.ITALIC)
        }
    }

    fun underline() {
        if (selectionStart < selectionEnd) {
            addToUndo(text)
            StyleSpans.span(text, selectionStart, selectionEnd, StyleSpans.UNDERLINE)
        }
    }

    fun strikethrough() {
        if (selectionStart < selectionEnd) {
            addToUndo(text)
            StyleSpans.span(text, selectionStart, selectionEnd, StyleSpans.STRIKETHROUGH)
        }
    }

    fun superscript() {
        if (selectionStart < selectionEnd) {
            addToUndo(text)
            StyleSpans.span(text, selectionStart, selectionEnd, StyleSpans.SUPERSCRIPT)
        }
    }

    fun subscript() {
        if (selectionStart < selectionEnd) {
            addToUndo(text)
            StyleSpans.span(text, selectionStart, selectionEnd, StyleSpans.SUBSCRIPT)
        }
    }

    /**
     * Returns false only when a non-empty selection has no foreground color span, changing
     * nothing; otherwise, even for an empty selection, it returns true after stripping any color
     * spans.
     */
    fun changeTextColor() : Boolean {
        var isSpanned = true
        if (selectionStart < selectionEnd) {
            isSpanned = StyleSpans.isTextColorSpanned(text, selectionStart, selectionEnd)
            if (isSpanned) {
                addToUndo(text)
                StyleSpans.removeTextColorSpan(text, selectionStart, selectionEnd)
            }
        }
        return isSpanned
    }

    /**
     * Unlike the toggles, it checks no selection length and removes no existing color spans before
     * adding one.
     */
    fun spanTextColor(color: Int) {
        addToUndo(text)
        StyleSpans.setTextColorSpan(text, selectionStart, selectionEnd, color)
    }


    /**
     * Same contract as changeTextColor, for background color spans.
     */
    fun changeBackgroundColor() : Boolean {
        var isSpanned = true
        if (selectionStart < selectionEnd) {
            isSpanned = StyleSpans.isBackgroundSpanned(text, selectionStart, selectionEnd)
            if (isSpanned) {
                addToUndo(text)
                StyleSpans.removeBackgroundSpan(text, selectionStart, selectionEnd)
            }
        }
        return isSpanned
    }

    fun spanBackgroundColor(color: Int) {
        addToUndo(text)
        StyleSpans.spanBackgroundColor(text, selectionStart, selectionEnd, color)
    }

    fun biggerText() {
        if (selectionStart < selectionEnd) {
            addToUndo(text)
            StyleSpans.span(text, selectionStart, selectionEnd, StyleSpans.TEXT_BIGGER)
        }
    }

    fun smallerText() {
        if (selectionStart < selectionEnd) {
            addToUndo(text)
            StyleSpans.span(text, selectionStart, selectionEnd, StyleSpans.TEXT_SMALLER)
        }
    }

    fun quote() {
        addToUndo(text)
        // The quote starts at the beginning of the line holding the selection start
        var lineStart: Int
        // The scan starts at the character before the cursor; if no newline is found, lineStart
        // stays 0. Example: for text ab, newline, cd with the cursor at 4, the newline sits at
        // index 2, so lineStart is 3.
        if (selectionStart != 0 && text?.get(selectionStart - 1) != '\n') {
            lineStart = 0
            for (i in (selectionStart - 1) downTo 0) {
                if (text?.get(i) == '\n') {
                    lineStart = i + 1
                    break
                }
            }
        } else {
            lineStart = selectionStart
        }
        val quotes = text?.getSpans(lineStart, selectionEnd, QuoteSpan::class.java)
        // Toggle: any quote overlapping lineStart..selectionEnd is removed whole; a new one is
        // added only when none exists.
        if (quotes.isNullOrEmpty()) {
            // QuoteSpan's Parcel constructor reads the color, then the stripe and gap widths, so
            // the writes follow that order; rewinding to 0 lets it read from the start.
            val parcel = Parcel.obtain()
            parcel.writeInt(ContextCompat.getColor(context, R.color.colorPrimary))
            parcel.writeInt(2.px)
            parcel.writeInt(8.px)
            parcel.setDataPosition(0)
            val quote = QuoteSpan(parcel)
            text?.setSpan(quote, lineStart, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            parcel.recycle()
        } else {
            for (q in quotes) {
                text?.removeSpan(q)
            }
        }
    }

    /**
     * SpannableString keeps its own copy of characters and span ranges, so later edits to the live
     * text leave the snapshot intact; the cursor is stored too.
     */
    private fun addToUndo(oldText: Editable?) {
        if (!isUndo) {
            if (undoList.size >= maxUndoSize) undoList.removeFirst()
            val undoModel = UndoRedoModel(SpannableString(oldText), selectionStart)
            undoList.add(undoModel)
        }
    }

    /**
     * No isUndo check here, because undo calls it while the flag is set.
     */
    private fun addToRedo(oldText: Editable?) {
        if (redoList.size >= maxUndoSize) redoList.removeFirst()
        val redoModel = UndoRedoModel(SpannableString(oldText), selectionStart)
        redoList.add(redoModel)
    }

    /**
     * The current text goes to redo before the newest undo snapshot is popped and restored under
     * the isUndo flag.
     */
    fun undo() {
        if (undoList.isNotEmpty() && text != null) {
            isUndo = true
            addToRedo(text)
            val undoModel = undoList.removeLast()
            undoModel.revert(this)
            isUndo = false
        }
    }

    /**
     * The current text is saved to undo before isUndo is raised, since addToUndo ignores calls
     * while the flag is up.
     */
    fun redo() {
        if (redoList.isNotEmpty()) {
            addToUndo(text)
            isUndo = true
            val redoModel = redoList.removeLast()
            redoModel.revert(this)
            isUndo = false
        }
    }

    fun toHtml() : String {
        return Html.toHtml(text)
    }

    /**
     * If parsing throws, the raw string is shown as plain text. While attached, this setText also
     * saves an undo entry.
     */
    fun fromHtml(string: String) {
        try {
            setText(Html.fromHtml(string))
        } catch (e : Exception) {
            e.printStackTrace()
            setText(string)
        }
    }

}
