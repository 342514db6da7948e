/*
 * Screen that edits one mood. The mood arrives serialized in the arguments, and a copy is handed
 * to EditPresenter. The presenter is created with this fragment as its EditMoodView, whose init
 * methods fill the image, note, main checkbox and buttons. Picking an emotion or toggling the
 * checkbox is passed to the presenter. Done writes the note into the presenter's mood and saves it
 * on a worker thread; when the mood is main, the other moods of the same day first lose their main
 * flag. Back leaves without writing anything.
 */
package zennetro.moodythemoodtracker.fragments.edit

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment

import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.database.Database
import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.modules.EmotionsDialog
import zennetro.moodythemoodtracker.modules.richedittext.NoteEditText
import zennetro.moodythemoodtracker.utils.EmotionsHelper
import zennetro.moodythemoodtracker.utils.hideSoftInput

class EditMoodFragment : Fragment(), EditMoodView {

    /**
     * Created together with the fragment, so it exists before the view does; both the checkbox and
     * saveMood read moodModel from it.
     */
    private val presenter = EditPresenter(this)

    companion object {
        private const val argsMood = "argsMood"

        // The mood travels in the arguments bundle, which the framework restores when the fragment
        // is re-created.
        fun getInstance(moodModel: MoodHolder): EditMoodFragment {
            val fragment = EditMoodFragment()
            val bundle = Bundle()
            bundle.putSerializable(argsMood, moodModel)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.edit_fragment_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter edits a copy, so leaving without saving changes nothing in the lists that
        // hold the original.
        presenter.init((requireArguments().getSerializable(argsMood) as MoodHolder).copy())
    }

    override fun initImageChooser() {
        view?.findViewById<ImageView>(R.id.editImage)?.setOnClickListener {
            // Each tap opens a new dialog, and the picked drawable resource goes to the presenter.
            EmotionsDialog(it.context) { emotionRes -> presenter.setNewImage(emotionRes) }.show()
        }
    }

    override fun initialImageSet(emotionRes: Int) {
        initImage(emotionRes)
    }

    override fun initImage(imgRes: Int) {
        view?.findViewById<ImageView>(R.id.editImage)?.setImageResource(imgRes)
        // The background colour is taken from the same emotion resource as the image.
        view?.background = ColorDrawable(EmotionsHelper.getEmotionBgColorByRes(context, imgRes))
    }

    /**
     * For example, on a day with moods 4 and 6, editing 4 finds 6 and shows the box, while a day
     * holding only this mood hides it. A null result from Database leaves the visibility as it
     * was.
     */
    override fun initCheckBox(day: Int, month: Int, year: Int) {
        val checkBox = view?.findViewById<CheckBox>(R.id.editSetAsMainCheckbox)
        // The checkbox gets the copy's flag before the listener is attached, so this initial value
        // does not reach setIsMain.
        checkBox?.isChecked = presenter.moodModel.isMainInDay
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            presenter.setIsMain(isChecked)
        }

        // The flag only matters when the day holds other moods.
        Database.getMoodsByDayMonthYear(day, month, year)?.observe(viewLifecycleOwner) { list ->
            checkBox?.isVisible = list.any { it.id != presenter.moodModel.id }
        }
    }

    override fun initEditText(text: String) {
        // The note is stored as HTML, so it is parsed back into styled text here and turned into
        // HTML again by toHtml on save.
        view?.findViewById<NoteEditText>(R.id.editEditText)?.fromHtml(text)
    }

    override fun initButtons() {
        view?.findViewById<ImageButton>(R.id.editBackButton)?.setOnClickListener {
            // Popping without saving drops the edited copy and leaves the stored mood untouched.
            hideSoftInput()
            activity?.supportFragmentManager?.popBackStack()
        }

        view?.findViewById<ImageButton>(R.id.editDoneButton)?.setOnClickListener {
            saveMood()
        }
    }

    private fun saveMood() {
        view?.findViewById<NoteEditText>(R.id.editEditText)?.let {
            // Removes the keyboard's composing state before the text is read, so unfinished
            // composition marks do not end up in the HTML.
            it.clearComposingText()
            presenter.setNewText(it.toHtml())
        }
        hideSoftInput()

        // Both references are read on the main thread before the worker starts; the worker then
        // uses them instead of the fragment.
        val mood = presenter.moodModel
        val activity = activity
        // The Sync read and the DAO writes block, so they run off the main thread, and the screen
        // is popped only after the writes finish.
        Thread {
            // Only one mood per day may be the main one.
            if (mood.isMainInDay) {
                Database.getMoodsByDayMonthYearSync(mood.day, mood.month, mood.year)
                    ?.filter { it.id != mood.id }
                    ?.forEach {
                        it.isMainInDay = false
                        Database.getMoodsDao()?.insertNewMood(it)
                    }
            }
            // The id is set, so the replace keeps the mood in its own row.
            Database.getMoodsDao()?.insertNewMood(mood)
            activity?.runOnUiThread {
                // activity is the reference captured above; if it was null, no pop happens.
                activity.supportFragmentManager.popBackStack()
            }
        }.start()
    }
}
