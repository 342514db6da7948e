/*
 * Setup calls that a presenter makes on the add-mood screen's view.
 */
package zennetro.moodythemoodtracker.fragments.add

interface AddView {
    fun initTitle(text: String)
    fun initMoodText()
    fun initTitleOnClick()
    fun initButtons()
    fun initIsMain(day: Int, month: Int, year: Int)
    fun initEmotionImage()
}
