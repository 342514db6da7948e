/*
 * Holds one mood record while it is edited and sends its values to an optional view. init stores
 * the record and fills the image chooser, emotion image, date checkbox, note text and buttons. The
 * later setters change that same stored record in place, and the emotion setters also refresh the
 * shown image.
 */
package zennetro.moodythemoodtracker.fragments.edit

import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.utils.EmotionsHelper

class EditPresenter(val view: EditMoodView?) {

    var moodModel: MoodHolder = MoodHolder.createEmpty()

    fun init(model: MoodHolder) {
        moodModel = model
        view?.initImageChooser()
        view?.initialImageSet(EmotionsHelper.getEmotionResByInt(moodModel.emotion))
        view?.initCheckBox(moodModel.day, moodModel.month, moodModel.year)
        // init needs a non-null note; a record with a null note throws here before the buttons are
        // set up.
        view?.initEditText(moodModel.note!!)
        view?.initButtons()
    }

    fun setNewText(text: String) {
        moodModel.note = text
    }

    fun setNewImage(imgRes: Int) {
        moodModel.emotion = EmotionsHelper.getEmotionNumberByResource(imgRes)
        view?.initImage(imgRes)
    }

    fun setNewEmotion(emotionInt: Int) {
        moodModel.emotion = emotionInt
        view?.initImage(EmotionsHelper.getEmotionResByInt(emotionInt))
    }

    fun setIsMain(isMain: Boolean) {
        moodModel.isMainInDay = isMain
    }
}
