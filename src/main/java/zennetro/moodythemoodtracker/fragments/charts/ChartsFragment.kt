/*
 * Shows how often each emotion was recorded, either for all moods or for one chosen month, as a
 * pie chart, a row of counts and a background tinted by the leading emotion. The fragment is the
 * view side of an MVP pair: onViewCreated calls presenter.init, and the presenter calls back into
 * getDataForCharts. That method observes a LiveData query from the Database DAO and hands each
 * emitted list to presenter.setData. setData then calls initBackground, initPieChart,
 * initBottomBar and, once a month is set, initTitle. Picking a month in the dialog calls
 * presenter.setNewDate, which repeats the query for the new range. Only one query at a time is
 * observed, and chartMoods holds it.
 */
package zennetro.moodythemoodtracker.fragments.charts

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry

import zennetro.moodythemoodtracker.R
import zennetro.moodythemoodtracker.database.Database
import zennetro.moodythemoodtracker.database.MoodHolder
import zennetro.moodythemoodtracker.dialogs.monthpicker.MonthPickerDialog
import zennetro.moodythemoodtracker.fragments.BaseFragment
import zennetro.moodythemoodtracker.modules.ChartPair
import zennetro.moodythemoodtracker.utils.EmotionsHelper
import zennetro.moodythemoodtracker.utils.animateAppear
import zennetro.moodythemoodtracker.utils.animateDrawableAppear

class ChartsFragment : BaseFragment(), ChartsView {

    /**
     * Built with this fragment as its view, so the presenter's calls land on the ChartsView
     * methods below. It also keeps the chosen month and year across range changes.
     */
    private val presenter = ChartsPresenter(this)
    /**
     * Kept so that getDataForCharts can detach the query it observes before it observes another
     * one. Without this, both ranges would keep feeding setData.
     */
    private var chartMoods: LiveData<List<MoodHolder>>? = null

    /*
    *   fragment override functions;
    * */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.chart_fragment_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs here rather than in onCreateView because the query it triggers is observed
        // with viewLifecycleOwner, which only exists once the view has been created. Month and
        // year start at -1, so all moods load first.
        presenter.init()

        view.findViewById<ImageButton>(R.id.chartBackButton).setOnClickListener {
            activity?.onBackPressed()
        }

        // Percent values are on, but setDrawValues(false) on each data set hides the value labels,
        // so slices show only their icons. The empty description and the disabled tap highlight
        // keep extra text and selection off the chart.
        view.findViewById<PieChart>(R.id.chartPie).apply {
            legend.isEnabled = false
            setUsePercentValues(true)
            holeRadius = 0f
            setDrawHoleEnabled(false)
            description = Description().apply {
                text = ""
            }
            isHighlightPerTapEnabled = false
            animateX(300)
        }

        view.findViewById<TextView>(R.id.chartTitle).setOnClickListener {
            // A month of -1 means the all-moods view, so the dialog opens on its own default.
            // Otherwise it opens on the month and year the chart shows now.
            val dialog = if (presenter.month == -1) {
                MonthPickerDialog(it.context)
            } else {
                MonthPickerDialog(
                    it.context,
                    presenter.month,
                    presenter.year
                )
            }
            dialog.setCallback { month, year ->
                // By setting the new date we also get data for current chart;
                presenter.setNewDate(month, year)
            }
            dialog.show()
        }
    }

    /*
    *   functions that from ChartsView;
    * */

    override fun initTitle(month: String) {
        // Only the presenter's setData calls this, and only once a month is chosen, so the
        // all-moods view keeps the layout's own title text.
        view?.findViewById<TextView>(R.id.chartTitle)?.text = month
        view?.findViewById<TextView>(R.id.chartTitle)?.animateAppear()
    }

    override fun initBottomBar(
        happyNum: Int,
        angryNum: Int,
        normalNum: Int,
        sadNum: Int,
        badNum: Int,
        mehNum: Int,
        redNum: Int,
        loveNum: Int,
        coolNum: Int,
        tongueNum: Int
    ) {
        // Each id is the count text for one emotion. Arguments are matched to ids by parameter
        // name, not position, because the presenter passes them as happy, angry, normal, sad, bad
        // and then the rest.
        setVisibilityAndText(view?.findViewById(R.id.chartEHC), happyNum)
        setVisibilityAndText(view?.findViewById(R.id.chartESC), sadNum)
        setVisibilityAndText(view?.findViewById(R.id.chartEBC), badNum)
        setVisibilityAndText(view?.findViewById(R.id.chartENC), normalNum)
        setVisibilityAndText(view?.findViewById(R.id.chartEAC), angryNum)
        setVisibilityAndText(view?.findViewById(R.id.chartEMC), mehNum)
        setVisibilityAndText(view?.findViewById(R.id.chartERC), redNum)
        setVisibilityAndText(view?.findViewById(R.id.chartELC), loveNum)
        setVisibilityAndText(view?.findViewById(R.id.chartECC), coolNum)
        setVisibilityAndText(view?.findViewById(R.id.chartETC), tongueNum)
    }

    override fun initPieChart(emotions: List<ChartPair>) {
        // With no moods, a single gray slice of value 1 fills the whole circle. An empty range
        // therefore draws a full gray disk instead of keeping the slices from the range shown
        // before.
        if (emotions.isEmpty()) {
            val chartData = PieData(
                PieDataSet(
                    listOf(
                        PieEntry(1f)
                    ),
                    ""
                ).apply {
                    setDrawValues(false)
                    colors = listOf(Color.GRAY)
                }
            )
            view?.findViewById<PieChart>(R.id.chartPie)?.data = chartData
            view?.findViewById<PieChart>(R.id.chartPie)?.invalidate()
            return
        }

        val entries = arrayListOf<PieEntry>()
        val colors = arrayListOf<Int>()
        // Entries and colors are filled in the same order, so the i-th color paints the i-th
        // slice. With counts of happy 3 and sad 1, the slices take 3/4 and 1/4 of the circle.
        emotions.forEach { (emotionIntValue, emotionCountValue) ->
            entries.add(
                PieEntry(
                    emotionCountValue.toFloat(),
                    EmotionsHelper.getMiniDrawableByEmotion(
                        requireContext(),
                        emotionIntValue
                    )
                )
            )
            colors.add(EmotionsHelper.getEmotionColorByInt(context, emotionIntValue))
        }

        val dataSet = PieDataSet(entries, "").apply {
            setDrawValues(false)
            setColors(colors)
        }

        val data = PieData(dataSet)
        view?.findViewById<PieChart>(R.id.chartPie)?.data = data
        view?.findViewById<PieChart>(R.id.chartPie)?.invalidate()
    }

    /**
     * The presenter passes the emotion with the highest count, or -1 when the range has no moods.
     * The call uses a plain dot on a nullable layout, so animateDrawableAppear takes a nullable
     * receiver.
     */
    override fun initBackground(biggerEmotionInt: Int) {
        view?.findViewById<ConstraintLayout>(R.id.chartContainer).animateDrawableAppear(
            EmotionsHelper.getEmotionBgColorByInt(context, biggerEmotionInt)
        )
    }

    /*
    *   working function;
    * */

    override fun getDataForCharts(month: Int, year: Int) {
        // -1 in either field means no month is chosen, so every mood is loaded. The range shown
        // before stops being observed, and the observer goes with the view.
        chartMoods?.removeObservers(viewLifecycleOwner)
        if (month == -1 || year == -1) {
            // If getMoodsDao gives null, chartMoods becomes null and nothing is observed, so the
            // chart keeps what it last showed.
            chartMoods = Database.getMoodsDao()?.getAllMoods()
            // Observing with viewLifecycleOwner stops delivery when the view is destroyed. Each
            // emission, including the current value on first observe, goes to presenter.setData.
            chartMoods?.observe(viewLifecycleOwner, Observer {
                presenter.setData(it)
            })
        } else {
            chartMoods = Database.getMoodsDao()?.getMoodsForMonth(month, year)
            chartMoods?.observe(viewLifecycleOwner, Observer {
                presenter.setData(it)
            })
        }
    }

    /**
     * Shows or hides the whole row that holds a count, found as the text view's LinearLayout
     * parent. A count of 0 hides the row and leaves its old text as it was. A count above 0 shows
     * the row and writes the number. A parent that is not a LinearLayout is never hidden, but its
     * text still updates for positive counts.
     */
    private fun setVisibilityAndText(textView: TextView?, emotionCount: Int) {
        val container = textView?.parent as? LinearLayout
        if (emotionCount == 0 && container != null) {
            if (container.visibility == View.VISIBLE) {
                container.visibility = View.GONE
                return
            }
        }
        if (emotionCount > 0) {
            if (container != null && container.visibility != View.VISIBLE) {
                container.visibility = View.VISIBLE
            }
            textView?.text = emotionCount.toString()
        }
    }
}
