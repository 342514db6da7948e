/*
 * Contract for a charts view: a month title, a background chosen by an emotion int, ten emotion
 * counts for a bottom bar, a pie chart of ChartPair items, and a data request by month and year.
 */
package zennetro.moodythemoodtracker.fragments.charts

import zennetro.moodythemoodtracker.modules.ChartPair

interface ChartsView {
    fun initTitle(month: String)
    fun initBackground(biggerEmotionInt: Int)
    fun initBottomBar(happyNum: Int, angryNum: Int, normalNum: Int, sadNum: Int, badNum: Int, mehNum: Int, redNum: Int,
                      loveNum: Int, coolNum: Int, tongueNum: Int)
    fun initPieChart(emotions: List<ChartPair>)
    fun getDataForCharts(month: Int, year: Int)
}
