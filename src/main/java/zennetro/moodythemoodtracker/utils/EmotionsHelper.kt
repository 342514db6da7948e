/*
 * Maps the ten emotion codes, 0 to 9, to face drawables, background colors and accent colors, and
 * maps a drawable id back to a code. Two parallel sets of fields hold the codes and the resource
 * ids. Each lookup is a chain of equality tests over one set, so adding an emotion needs a branch
 * in every method. The color lookups take a nullable context and return a fixed parsed color when
 * it is null. The drawable lookups fall back to a plain ColorDrawable when the resource cannot be
 * loaded.
 */
package zennetro.moodythemoodtracker.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import zennetro.moodythemoodtracker.R

object EmotionsHelper {
    /**
     * These are the emotion codes. Each pairs with the drawable field of the same name below, and
     * the lookups compare against these values.
     */
    val emotionHappyInt = 0
    val emotionTypicallyInt = 1
    val emotionSadInt = 2
    val emotionAngryInt = 3
    val emotionBadInt = 4
    val emotionMehInt = 5
    val emotionRedInt = 6
    val emotionLoveInt = 7
    val emotionCoolInt = 8
    val emotionTongueInt = 9

    /**
     * These are drawable resource ids. getEmotionNumberByResource and getEmotionBgColorByRes
     * compare them by value, so they work as keys as well as images.
     */
    val emotionHappy = R.drawable.emotion_happy
    val emotionTypically = R.drawable.emotion_normal
    val emotionSad = R.drawable.emotion_sad
    val emotionAngry = R.drawable.emotion_angry
    val emotionBad = R.drawable.emotion_depression
    val emotionMeh = R.drawable.emotion_meh
    val emotionRed = R.drawable.emotion_red
    val emotionLove = R.drawable.emotion_love
    val emotionCool = R.drawable.emotion_cool
    val emotionTongue = R.drawable.emotion_tongue

    /**
     * Maps a code to its large face drawable id. Any code outside 0 to 9, for example 11 or -1,
     * falls through to the happy face.
     */
    fun getEmotionResByInt(emotionNumber: Int): Int = when {
        emotionNumber == emotionHappyInt -> emotionHappy
        emotionNumber == emotionTypicallyInt -> emotionTypically
        emotionNumber == emotionBadInt -> emotionBad
        emotionNumber == emotionAngryInt -> emotionAngry
        emotionNumber == emotionSadInt -> emotionSad
        emotionNumber == emotionMehInt -> emotionMeh
        emotionNumber == emotionRedInt -> emotionRed
        emotionNumber == emotionLoveInt -> emotionLove
        emotionNumber == emotionCoolInt -> emotionCool
        emotionNumber == emotionTongueInt -> emotionTongue
        else -> emotionHappy
    }

    /**
     * This is the inverse of getEmotionResByInt, but it has no explicit branch for emotionBad.
     * That id reaches the else branch and still yields 4, and so does any id not listed. Example:
     * getEmotionResByInt(11) gives emotionHappy, which maps back to 0, not 11.
     */
    fun getEmotionNumberByResource(res: Int): Int = when {
        res == emotionSad -> emotionSadInt
        res == emotionHappy -> emotionHappyInt
        res == emotionTypically -> emotionTypicallyInt
        res == emotionAngry -> emotionAngryInt
        res == emotionMeh -> emotionMehInt
        res == emotionRed -> emotionRedInt
        res == emotionLove -> emotionLoveInt
        res == emotionCool -> emotionCoolInt
        res == emotionTongue -> emotionTongueInt
        else -> emotionBadInt
    }

    /**
     * Returns the background color for a drawable id. An id not among the ten gets colorPrimary. A
     * null context skips all resource lookups and returns the parsed fallback color.
     */
    fun getEmotionBgColorByRes(context: Context?, res: Int): Int = context?.let {
        when {
            res == emotionHappy -> ContextCompat.getColor(it, R.color.bgColorHappy)
            res == emotionTypically -> ContextCompat.getColor(it, R.color.bgColorTypically)
            res == emotionSad -> ContextCompat.getColor(it, R.color.bgColorSad)
            res == emotionBad -> ContextCompat.getColor(it, R.color.bgColorDepression)
            res == emotionAngry -> ContextCompat.getColor(it, R.color.bgColorAngry)
            res == emotionMeh -> ContextCompat.getColor(it, R.color.bgColorMeh)
            res == emotionRed -> ContextCompat.getColor(it, R.color.bgColorRed)
            res == emotionLove -> ContextCompat.getColor(it, R.color.bgColorLove)
            res == emotionCool -> ContextCompat.getColor(it, R.color.bgColorCool)
            res == emotionTongue -> ContextCompat.getColor(it, R.color.bgColorTongue)
            else -> ContextCompat.getColor(it, R.color.colorPrimary)
        }
    } ?: Color.parseColor("#eeede7")

    /**
     * Gives the same background colors as getEmotionBgColorByRes, keyed by code instead. For n in
     * 0 to 9, getEmotionBgColorByInt(c, n) equals getEmotionBgColorByRes(c,
     * getEmotionResByInt(n)). For n = 11 the results differ: this method returns colorPrimary,
     * while the other route returns the happy background.
     */
    fun getEmotionBgColorByInt(context: Context?, emotionInt: Int): Int = context?.let {
        when {
            emotionInt == emotionHappyInt -> ContextCompat.getColor(it, R.color.bgColorHappy)
            emotionInt == emotionTypicallyInt -> ContextCompat.getColor(it, R.color.bgColorTypically)
            emotionInt == emotionSadInt -> ContextCompat.getColor(it, R.color.bgColorSad)
            emotionInt == emotionBadInt -> ContextCompat.getColor(it, R.color.bgColorDepression)
            emotionInt == emotionAngryInt -> ContextCompat.getColor(it, R.color.bgColorAngry)
            emotionInt == emotionMehInt -> ContextCompat.getColor(it, R.color.bgColorMeh)
            emotionInt == emotionRedInt -> ContextCompat.getColor(it, R.color.bgColorRed)
            emotionInt == emotionLoveInt -> ContextCompat.getColor(it, R.color.bgColorLove)
            emotionInt == emotionCoolInt -> ContextCompat.getColor(it, R.color.bgColorCool)
            emotionInt == emotionTongueInt -> ContextCompat.getColor(it, R.color.bgColorTongue)
            else -> ContextCompat.getColor(it, R.color.colorPrimary)
        }
    } ?: Color.parseColor("#eeede7")

    /**
     * Returns the accent color for a code, taken from the color* resources rather than the
     * bgColor* ones. Out-of-range codes get colorPrimary, and a null context gets the parsed
     * fallback, as in the background lookups.
     */
    fun getEmotionColorByInt(context: Context?, emotionInt: Int): Int = context?.let {
        when {
            emotionInt == emotionHappyInt -> ContextCompat.getColor(it, R.color.colorHappy)
            emotionInt == emotionTypicallyInt -> ContextCompat.getColor(it, R.color.colorNormal)
            emotionInt == emotionSadInt -> ContextCompat.getColor(it, R.color.colorSad)
            emotionInt == emotionBadInt -> ContextCompat.getColor(it, R.color.colorBad)
            emotionInt == emotionAngryInt -> ContextCompat.getColor(it, R.color.colorAngry)
            emotionInt == emotionMehInt -> ContextCompat.getColor(it, R.color.colorMeh)
            emotionInt == emotionRedInt -> ContextCompat.getColor(it, R.color.colorRed)
            emotionInt == emotionLoveInt -> ContextCompat.getColor(it, R.color.colorLove)
            emotionInt == emotionCoolInt -> ContextCompat.getColor(it, R.color.colorCool)
            emotionInt == emotionTongueInt -> ContextCompat.getColor(it, R.color.colorTongue)
            else -> ContextCompat.getColor(it, R.color.colorPrimary)
        }
    } ?: Color.parseColor("#eeede7")

    /**
     * Needs a non-null context. Each branch loads the large face drawable. If getDrawable returns
     * null, it substitutes a ColorDrawable filled with that emotion's background color. Unknown
     * codes get the normal face.
     */
    fun getDrawableByEmotion(context: Context, emotionInt: Int): Drawable =
        when (emotionInt) {
            emotionTypicallyInt -> ContextCompat.getDrawable(context, R.drawable.emotion_normal)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorTypically))
            emotionHappyInt -> ContextCompat.getDrawable(context, R.drawable.emotion_happy)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorHappy))
            emotionSadInt -> ContextCompat.getDrawable(context, R.drawable.emotion_sad)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorSad))
            emotionBadInt -> ContextCompat.getDrawable(context, R.drawable.emotion_depression)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorDepression))
            emotionAngryInt -> ContextCompat.getDrawable(context, R.drawable.emotion_angry)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorAngry))
            emotionMehInt -> ContextCompat.getDrawable(context, R.drawable.emotion_meh)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorMeh))
            emotionRedInt -> ContextCompat.getDrawable(context, R.drawable.emotion_red)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorRed))
            emotionLoveInt -> ContextCompat.getDrawable(context, R.drawable.emotion_love)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorLove))
            emotionCoolInt -> ContextCompat.getDrawable(context, R.drawable.emotion_cool)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorCool))
            emotionTongueInt -> ContextCompat.getDrawable(context, R.drawable.emotion_tongue)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorTongue))
            else -> ContextCompat.getDrawable(context, R.drawable.emotion_normal)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorTypically))
        }

    /**
     * Works like getDrawableByEmotion but uses the *_mini drawables, with the same
     * background-color fallback for each code. Unknown codes get the normal mini face.
     */
    fun getMiniDrawableByEmotion(context: Context, emotionInt: Int): Drawable =
        when (emotionInt) {
            emotionTypicallyInt -> ContextCompat.getDrawable(context, R.drawable.emotion_normal_mini)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorTypically))
            emotionHappyInt -> ContextCompat.getDrawable(context, R.drawable.emotion_happy_mini)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorHappy))
            emotionSadInt -> ContextCompat.getDrawable(context, R.drawable.emotion_sad_mini)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorSad))
            emotionBadInt -> ContextCompat.getDrawable(context, R.drawable.emotion_depression_mini)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorDepression))
            emotionAngryInt -> ContextCompat.getDrawable(context, R.drawable.emotion_angry_mini)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorAngry))
            emotionMehInt -> ContextCompat.getDrawable(context, R.drawable.emotion_meh_mini)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorMeh))
            emotionRedInt -> ContextCompat.getDrawable(context, R.drawable.emotion_red_mini)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorRed))
            emotionLoveInt -> ContextCompat.getDrawable(context, R.drawable.emotion_love_mini)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorLove))
            emotionCoolInt -> ContextCompat.getDrawable(context, R.drawable.emotion_cool_mini)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorCool))
            emotionTongueInt -> ContextCompat.getDrawable(context, R.drawable.emotion_tongue_mini)!!
            else -> ContextCompat.getDrawable(context, R.drawable.emotion_normal_mini)
                    ?: ColorDrawable(ContextCompat.getColor(context, R.color.bgColorTypically))
        }
}
