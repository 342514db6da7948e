/*
 * Turns a list of stored moods into per-emotion counts and pushes them to a ChartsView. Month and
 * year start at -1, meaning all moods. setNewDate changes them and asks the view to query again,
 * and the view hands each result back through setData. calculatePieChart then counts every mood,
 * keeps the nonzero counts as ChartPair values in a fixed order, and calls the view for
 * background, pie chart and bottom bar in that order.
 */
package zennetro.moodythemoodtracker.fragments.charts

import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.modules.ChartPair
import zennetro.moodythemoodtracker.utils.EmotionsHelper
import zennetro.moodythemoodtracker.utils.calendar.CalendarHelper

/*
*   This is the Presenter of ChartsFragment for MVP;
* */

class ChartsPresenter(val view: ChartsView?) {

    /**
     * The last list the view's query delivered, replaced whole on each setData.
     */
    private var listOfData: List<MoodHolder> = listOf()
    /**
     * A value of -1 in month and year means no month is chosen. init passes them unchanged, so the
     * first load covers all moods.
     */
    var month = -1
    var year = -1
    /**
     * Highest single count from the last calculation, or 0 when no emotion was counted. It is set
     * after the pie chart is drawn.
     */
    var biggestEmotion = -1

    /*
    *   call this function for initialize all ChartsView components;
    * */

    fun init() {
        view?.getDataForCharts(month, year)
    }

    /*
    *   function set new month date;
    * */

    fun setNewDate(month: Int, year: Int) {
        this.month = month
        this.year = year
        view?.getDataForCharts(month, year)
    }

    /**
     * Runs on every emission of the observed query, so the chart, background and counts are
     * rebuilt whenever the stored moods change.
     */
    fun setData(list: List<MoodHolder>) {
        listOfData = list
        calculatePieChart()
        if (month != -1 && year != -1) {
            view?.initTitle(CalendarHelper.monthFormatDate(year, month))
        }
    }

    private fun calculatePieChart() {
        if (listOfData.isEmpty()) {
            view?.initPieChart(listOf())
        }

        var ehc = 0; var enc = 0; var eac = 0;
        var esc = 0; var ebc = 0; var emc = 0;
        var erc = 0; var elc = 0; var ecc = 0;
        var etc = 0

        // A mood whose emotion matches none of the ten values is counted nowhere.
        for (it in listOfData) {
            when (it.emotion) {
                EmotionsHelper.emotionHappyInt -> { ehc++; }
                EmotionsHelper.emotionAngryInt -> { eac++; }
                EmotionsHelper.emotionBadInt -> { ebc++; }
                EmotionsHelper.emotionSadInt -> { esc++; }
                EmotionsHelper.emotionTypicallyInt -> { enc++; }
                EmotionsHelper.emotionMehInt -> { emc++ }
                EmotionsHelper.emotionRedInt -> { erc++ }
                EmotionsHelper.emotionLoveInt -> { elc++ }
                EmotionsHelper.emotionCoolInt -> { ecc++ }
                EmotionsHelper.emotionTongueInt -> { etc++ }
            }
        }

        // Only emotions with at least one mood get a pair, in this fixed order. That order sets
        // the slice order in the chart and decides which emotion wins a tie in getBiggerEmotion.
        val emotionsArray = arrayListOf<ChartPair>()

        if (ehc > 0) emotionsArray.add(ChartPair(EmotionsHelper.emotionHappyInt, ehc))
        if (enc > 0) emotionsArray.add(ChartPair(EmotionsHelper.emotionTypicallyInt, enc))
        if (eac > 0) emotionsArray.add(ChartPair(EmotionsHelper.emotionAngryInt, eac))
        if (ebc > 0) emotionsArray.add(ChartPair(EmotionsHelper.emotionBadInt, ebc))
        if (esc > 0) emotionsArray.add(ChartPair(EmotionsHelper.emotionSadInt, esc))

        if (emc > 0) emotionsArray.add(ChartPair(EmotionsHelper.emotionMehInt, emc))
        if (erc > 0) emotionsArray.add(ChartPair(EmotionsHelper.emotionRedInt, erc))
        if (elc > 0) emotionsArray.add(ChartPair(EmotionsHelper.emotionLoveInt, elc))
        if (ecc > 0) emotionsArray.add(ChartPair(EmotionsHelper.emotionCoolInt, ecc))
        if (etc > 0) emotionsArray.add(ChartPair(EmotionsHelper.emotionTongueInt, etc))

        view?.initBackground(
            getBiggerEmotion(emotionsArray)
        )

        view?.initPieChart(emotionsArray)

        biggestEmotion = getBiggerEmotionNumber(emotionsArray)

        // Arguments follow initBottomBar's parameter order: happy, angry, normal, sad, bad, then
        // meh, red, love, cool, tongue.
        view?.initBottomBar(ehc, eac, enc, esc, ebc, emc, erc, elc, ecc, etc)
    }

    /**
     * Finds the highest count first, then the first pair that holds it. With happy 3, sad 3 and
     * angry 1 the result is happy, because happy comes before sad in the array. An empty array
     * gives -1.
     */
    private fun getBiggerEmotion(array: List<ChartPair>): Int {
        var biggestNumber = 0
        array.forEach {
            if (biggestNumber == 0 || biggestNumber < it.emotionCount) {
                biggestNumber = it.emotionCount
            }
        }
        if (biggestNumber == 0) {
            return -1
        }
        return array.find { it.emotionCount == biggestNumber }?.emotionInt ?: -1
    }

    private fun getBiggerEmotionNumber(array: List<ChartPair>): Int {
        var biggestNumber = 0
        array.forEach {
            if (biggestNumber == 0 || biggestNumber < it.emotionCount) {
                biggestNumber = it.emotionCount
            }
        }
        return biggestNumber
    }

    private fun sum(vararg number: Int): Int {
        return number.sumBy { it }
    }

    /**
     * Gives a relative size for an emotion: its share of sum times 3, kept within fixed bounds,
     * with the emotion that equals biggestNum always at full size.
     */
    fun getScale(emotionNum: Int, sum: Int, biggestNum: Int): Float {
        if (emotionNum == biggestNum) { return 1f }
        // With sum 10, a count of 2 gives 0.6 and stays, a count of 1 gives 0.3 and becomes 0.5,
        // and a count of 4 gives 1.2 and becomes 0.8.
        var scale = (emotionNum.toFloat() / sum) * 3
        scale = when {
            scale < 0.4f -> {
                0.5f
            } scale > 1f -> {
                0.8f
            } else -> {
                scale
            }
        }
        return scale
    }
}
