/*
 * Holds a text snapshot with its cursor position and restores both into a NoteEditText on revert.
 */
package zennetro.moodythemoodtracker.modules.richedittext

import android.text.SpannableString

data class UndoRedoModel(val oldText: SpannableString?,
                         val selectionPlace: Int) {
    fun revert(editText: NoteEditText) {
        editText.setText(oldText)
        editText.setSelection(selectionPlace)
    }
}
