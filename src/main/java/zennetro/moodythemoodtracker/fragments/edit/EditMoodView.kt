/*
 * Callbacks the edit presenter calls to set up and refresh the mood editing screen's widgets.
 */
package zennetro.moodythemoodtracker.fragments.edit

interface EditMoodView {
    fun initImageChooser()
    fun initialImageSet(emotionRes: Int)
    fun initCheckBox(day: Int, month: Int, year: Int)
    fun initEditText(text: String)
    fun initButtons()
    fun initImage(imgRes: Int)
}
