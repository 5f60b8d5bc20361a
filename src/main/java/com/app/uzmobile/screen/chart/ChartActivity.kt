/*
 * Shows a pie chart and a list for one kind of package usage, chosen by the integer flag passed in
 * the launching intent. onCreate reads the title and the flag, wires the back button and the list,
 * then sends one percent-free-unit request built from the token and login kept in prefs. The
 * response comes back on the main thread in handlePercentFreeUnit. It picks the sms, gprs or voice
 * block by flag, rescales each detail's unused value in place, gives the details to the adapter
 * and draws the chart through initChartAlter and setDataAlter. The flag also picks the divisor
 * (1024 for flag 2, 60 for flag 3), the unit label and the slice colours.
 */
package com.app.uzmobile.screen.chart

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.uzmobile.BaseActivity
import com.app.uzmobile.C
import com.app.uzmobile.MainActivity
import com.app.uzmobile.R
import com.app.uzmobile.api.ApiFactory
import com.app.uzmobile.content.BaseRequest
import com.app.uzmobile.content.Detail
import com.app.uzmobile.content.Header
import com.app.uzmobile.content.JReceive
import com.app.uzmobile.content.JSend
import com.app.uzmobile.content.PackUsageData
import com.app.uzmobile.content.Packet
import com.app.uzmobile.content.PercentFreeUnit
import com.app.uzmobile.content.Query
import com.app.uzmobile.content.RequestType
import com.app.uzmobile.content.Unused
import com.app.uzmobile.widgets.CustomValueFormatter
import com.app.uzmobile.widgets.SimpleDividerItemDecoration
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ChartActivity : BaseActivity() {

    /**
     * Keys for the intent extras; onCreate reads TITLE as the header text and FLAG as the usage
     * kind.
     */
    companion object {
        const val TOTAL = "total"
        const val PERCENTS = "percents"
        const val TITLE = "title"
        const val FLAG = "flag"
    }

    /**
     * The view fields are null until onCreate looks them up, so every later access goes through a
     * safe call.
     */
    var chart: PieChart? = null
    var title: TextView? = null
    var backButton: ImageView? = null
    var list: RecyclerView? = null
    var listAdapter: ChartAdapter? = null
    var titleVal: String? = null
    var total: String? = null
    /**
     * 1 selects SMS, 2 gprs and 3 voice. Any other value falls back to SMS in the data, unit and
     * colour choices, but getCenterText then returns an empty string and getCalculatedValue leaves
     * values unscaled.
     */
    private var flag: Int = 1
    var percents: ArrayList<String> = ArrayList()
    /**
     * Holds the percent-free-unit request so that onDestroy can cancel it.
     */
    var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart)
        backButton = findViewById(R.id.menu)
        backButton?.setOnClickListener { finish() }
        title = findViewById(R.id.title)
        titleVal = intent.getStringExtra(TITLE)
        // A missing extra gives 1, so the screen defaults to SMS usage.
        flag = intent.getIntExtra(FLAG, 1)
        title?.text = titleVal
        list = findViewById(R.id.list)
        // The adapter starts empty; handlePercentFreeUnit fills it when the response arrives.
        listAdapter = ChartAdapter(this)
        list?.layoutManager = LinearLayoutManager(this)
        list?.adapter = listAdapter
        list?.addItemDecoration(SimpleDividerItemDecoration(this))
        chart = findViewById(R.id.chart)
        // Runs on every onCreate, so a recreated activity, for example after rotation, sends the
        // request again.
        percentFreeUnitRequest()
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy keeps a late response from reaching
        // handlePercentFreeUnit and touching views of a destroyed activity.
        subscription?.unsubscribe()
        super.onDestroy()
    }

    private fun freeUnit(){
        val header = Header()
        header.token = this.prefs.getString(C.TOKEN, "")
        header.account?.serviceNumber = prefs.getString(C.LOGIN, "")
        header.account?.pass = prefs.getString(C.PASSWORD, "")
        val baseRequest = BaseRequest(header, Query(null, RequestType.FreeUnit.name))
        val jSend = JSend(baseRequest)
        ApiFactory.inPayService!!.freeUnitRequest(jSend)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    res: JReceive<List<Packet>> ->
                    res.response?.query?.items!!
                }.subscribe(
                        {
                            res: List<Packet> -> handleUnits(res)
                        },
                        {
                            Log.d("TAG", "error")
                        })
    }

    private fun handleUnits(response: List<Packet>){
        val filteredList = arrayListOf<Packet>()
        response.forEach {
            if (flagFilter(it)){
                filteredList.add(it)
            }
        }

        initChart(filteredList)
    }


    private fun flagFilter(pack: Packet): Boolean {
        var matches = false
        if (flag == 1){
            matches = pack.type?.equals("SMS")!!
        }else if(flag == 2){
            matches = pack.type?.equals("GPRS")!!
        }else if (flag == 3){
            matches = pack.type?.equals("Voice")!!
        }else {
            matches = pack.type?.equals("SMS")!!
        }

        return matches
    }

    private fun initChart(amounts: List<Packet>) {
        chart?.setUsePercentValues(true)
        chart?.description!!.isEnabled = false
        chart?.setExtraOffsets(5f, 10f, 5f, 5f)

        chart?.dragDecelerationFrictionCoef = 0.95f

        chart?.centerTextSize = 25f

        var text = "${getMaxValue(amounts)}"
        if (flag == 1){
            text += " \u0421\u041c\u0421"
        }else if(flag == 2){
            text += " M\u0411"
        }else if (flag == 3){
            text += " \u041c\u0438\u043d"
        }

        chart?.setCenterText(text)
        chart?.setCenterTextColor(Color.BLACK)

        chart?.holeRadius = 58f
        chart?.setTransparentCircleRadius(58f)
        chart?.setDrawCenterText(true)

        chart?.rotationAngle = 270f
        chart?.isRotationEnabled = true
        chart?.setHighlightPerTapEnabled(true)

        setData(amounts)

        val l = chart?.legend
        l?.setDrawInside(true)
        l?.setXEntrySpace(7f)
        l?.setYEntrySpace(0f)
        l?.setYOffset(1000f)

        chart?.visibility = View.VISIBLE
        chart?.animateY(1400, Easing.EasingOption.EaseInOutQuad)
    }

    private fun setData(amount: List<Packet>) {
        val entries = ArrayList<PieEntry>()
        // NOTE: The order of the entries when being added to the entries array determines their position around the center of
        // the chart.
        for (i in amount){
            entries.add(
                    PieEntry(getSum(i.unused),
                            "",
                            resources.getDrawable(R.drawable.ic_arrow_left)))
        }


        val dataSet = PieDataSet(entries, titleVal)
        dataSet.setDrawIcons(false)

        dataSet.sliceSpace = 3f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f

        // add a lot of colors

        val colors = ArrayList<Int>()

        for (c in ColorTemplate.JOYFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.COLORFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.LIBERTY_COLORS)
            colors.add(c)

        for (c in ColorTemplate.PASTEL_COLORS)
            colors.add(c)

        colors.add(ColorTemplate.getHoloBlue())

        dataSet.colors = colorsList

        val data = PieData(dataSet)

        data.setValueFormatter(CustomValueFormatter(getMaxValue(amount), getString(R.string.sms_title)))
        data.setValueTextSize(9f)
        data.setValueTextColor(Color.WHITE)
        chart?.data = data

        // undo all highlights
        chart?.highlightValues(null)

        chart?.invalidate()
    }

    private fun getMaxValue(vals: List<Packet>): Int {
        var sum = 0f
        vals.forEach {
            sum += getSum(it.unused)
        }
        if (flag == 2){
            sum /= 1024
        }else if (flag == 3){
            sum /= 60
        }
        return sum.toInt()
    }

    private fun getSum(vals: List<Unused>?): Float {
        var sum = 0f
        vals!!.forEach {
            sum = sum plus it.value?.toFloat()
        }
        if (flag == 2){
            sum /= 1024
        }else if (flag == 3){
            sum /= 60
        }
        return sum
    }

    //second Request
    private fun percentFreeUnitRequest(){
        // Missing prefs give empty strings. If the header's account is null, the safe calls skip
        // the login and password and only the token is sent.
        val header = Header()
        header.token = this.prefs.getString(C.TOKEN, "")
        header.account?.serviceNumber = prefs.getString(C.LOGIN, "")
        header.account?.pass = prefs.getString(C.PASSWORD, "")
        val baseRequest = BaseRequest(header, Query(null, RequestType.PercentFreeUnit.name, null))
        val jSend = JSend(baseRequest)
        // The network call runs on a new thread and the result is delivered on the main thread
        // because the handler updates views. Errors are only logged, so the list stays empty and
        // the chart is not configured.
        subscription = ApiFactory.inPayService!!.percentFreeUnits(jSend)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            res: JReceive<PercentFreeUnit> -> handlePercentFreeUnit(res)
                        },
                        {
                            Log.d("TAG", "error")
                        })
    }

    /**
     * A response without an error field is shown like a successful one. Error "6.1" wipes all
     * stored preferences, including the token and credentials, and returns to MainActivity.
     */
    private fun handlePercentFreeUnit(res: JReceive<PercentFreeUnit>){
        if (res.response?.error?.equals("6.1") == true){
            prefs.edit().clear().apply()
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            // finish() removes this screen from the back stack, so Back cannot return to it after
            // the credentials are cleared.
            finish()
        }else {
            // Starting from the sms block makes it the result for any flag outside 1 to 3.
            var data: PackUsageData? = res.response?.query?.items?.sms
            if (flag == 1) {
                data = res.response?.query?.items?.sms
            } else if (flag == 2) {
                data = res.response?.query?.items?.gprs

            } else if (flag == 3) {
                data = res.response?.query?.items?.voice
            }
            // When details is null the list keeps its contents, but initChartAlter still runs and
            // draws the center text.
            data?.details?.let {
                // getCalculatedList divides each Detail's unused in place, so the adapter and
                // setDataAlter share the same scaled objects; for flag 2 an unused of 2048 becomes
                // 2.0. Running it twice on the same objects would divide twice.
                listAdapter?.list = getCalculatedList(it as ArrayList<Detail>?)!!
                listAdapter?.notifyDataSetChanged()
            }
            // Called even when data is null; the chart is then configured but gets no new entries.
            initChartAlter(data)
        }
    }

    /**
     * Mutates and returns the same list rather than a copy. A null list or a null unused field
     * throws NullPointerException through the !! operators. For flag 3, 90 becomes 1.5.
     */
    private fun getCalculatedList(details: ArrayList<Detail>?): ArrayList<Detail>? {
        for (i in details!!.indices){
            details[i].unused = getCalculatedValue(details[i].unused!!).toFloat()
        }
        return details
    }

    private fun getPercents(total: Int, list: List<Detail>): List<String> {
        val perc = arrayListOf<String>()
        list.forEach {
            val per = it.persent
            perc.add(per!!.toString())
        }
        return perc
    }

    /**
     * setUsePercentValues makes the chart pass each slice's share of the whole to the value
     * formatter, not the raw amount. A rotation angle of 270 degrees starts the first slice at the
     * top.
     */
    private fun initChartAlter(usage: PackUsageData?) {
        chart?.setUsePercentValues(true)
        chart?.description!!.isEnabled = false
        chart?.setExtraOffsets(5f, 10f, 5f, 5f)
        chart?.dragDecelerationFrictionCoef = 0.95f
        chart?.centerTextSize = 25f
        // Uses the raw totalAmount with integer division, so for flag 2 a total of 3000 shows 2
        // above the unit label. A null total prints as "null".
        chart?.setCenterText(getCenterText(usage?.totalAmount))

        chart?.setCenterTextColor(Color.BLACK)

        chart?.holeRadius = 58f
        chart?.setTransparentCircleRadius(58f)
        chart?.setDrawCenterText(true)

        chart?.rotationAngle = 270f
        chart?.isRotationEnabled = true
        chart?.setHighlightPerTapEnabled(true)

        // With null usage no new data is set, and any earlier chart data stays.
        usage?.let {
            setDataAlter(it)
        }

        val l = chart?.legend
        l?.setDrawInside(true)
        l?.setXEntrySpace(7f)
        l?.setYEntrySpace(0f)
        l?.setYOffset(1000f)

        // The chart is made visible only here, after its data is set, and the slices animate in
        // over 1400 ms.
        chart?.visibility = View.VISIBLE
        chart?.animateY(1400, Easing.EasingOption.EaseInOutQuad)
    }

    /**
     * Builds one slice per detail in detail order. Each slice value is the unused amount that
     * getCalculatedList has already scaled, and a null unused throws. Slices have empty labels,
     * and the attached drawable is hidden by setDrawIcons(false).
     */
    private fun setDataAlter(usageData: PackUsageData) {
        val entries = ArrayList<PieEntry>()
        // NOTE: The order of the entries when being added to the entries array determines their position around the center of
        // the chart.
        if (usageData.details != null){
            usageData.details!!.let {
                for (i in it){
                    entries.add(
                            PieEntry(i.unused!!,
                                    "",
                                    resources.getDrawable(R.drawable.ic_arrow_left)))
                }
            }

        }


        val dataSet = PieDataSet(entries, titleVal)
        dataSet.setDrawIcons(false)

        dataSet.sliceSpace = 3f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 5f

        // add a lot of colors

        val colors = ArrayList<Int>()

        for (c in ColorTemplate.JOYFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.COLORFUL_COLORS)
            colors.add(c)

        for (c in ColorTemplate.LIBERTY_COLORS)
            colors.add(c)

        for (c in ColorTemplate.PASTEL_COLORS)
            colors.add(c)

        colors.add(ColorTemplate.getHoloBlue())

        // The colours come from colorsList for the current flag. The chart library repeats the
        // list when there are more than five slices.
        dataSet.colors = colorsList

        val data = PieData(dataSet)
        // A null totalAmount throws at the !! below.
        val totalAm = usageData.totalAmount?.toFloat()

        // The formatter gets the total in display units, cut to an Int: for flag 3 a total of 150
        // gives 2.5, then 2. It also gets the unit string from getProperValue.
        data.setValueFormatter(CustomValueFormatter(getCalculatedValue(totalAm!!).toInt(), getProperValue()))
        data.setValueTextSize(9f)
        data.setValueTextColor(Color.WHITE)
        chart?.data = data

        // undo all highlights
        chart?.highlightValues(null)

        // Redraws the chart with the new data.
        chart?.invalidate()
    }

    /**
     * Widens to Double before dividing: flag 2 divides by 1024, so 512 gives 0.5; flag 3 divides
     * by 60; any other flag returns the value unchanged.
     */
    private fun getCalculatedValue(amount: Float): Double {
        var am = amount.toDouble()
        if (flag == 2){
            am /= 1024.toDouble()
        }else if (flag == 3){
            am /= 60.toDouble()
        }

        return am
    }

    /**
     * Picks the unit string resource for the value formatter; unknown flags use the SMS string.
     */
    private fun getProperValue(): String {
        return if (flag == 1){
            getString(R.string.sms_title)
        }else if (flag == 2){
            getString(R.string.internet_value)
        }else if (flag == 3){
            getString(R.string.voice_val)
        }else {
            getString(R.string.sms_title)
        }
    }

    /**
     * The integers are divided before display, so fractions are dropped: for flag 3 a total of 119
     * shows 1. The count and the unit sit on separate lines inside the chart hole.
     */
    private fun getCenterText(total: Int?): String {
        var text = ""
        return if (flag == 1){
            text = "${total}\n\u0421\u041c\u0421"
            text
        }else if(flag == 2){
            text = "${total?.div(1024)}\nM\u0411"
            text
        }else if (flag == 3){
            text = "${total?.div(60)}\n\u041c\u0438\u043d"
            text
        }else text
    }

    /**
     * Recomputed on every read, so each access builds a new list of five colours for the current
     * flag.
     */
    private val colorsList: List<Int>
        get() {
            return if (flag == 1){
                getSMSColors()
            }else if (flag == 2){
                getMBColors()
            }else if (flag == 3){
                getVoiceColors()
            }else {
                getSMSColors()
            }
        }

    /**
     * The first two colours come from resources, so the first two slices match the app's SMS
     * theme; the rest are fixed system colours.
     */
    private fun getSMSColors() : List<Int>{
        val colors = arrayListOf<Int>()
        colors.add(ContextCompat.getColor(this@ChartActivity, R.color.sms_stroke))
        colors.add(ContextCompat.getColor(this@ChartActivity, R.color.sms_second_pack))
        colors.add(Color.BLUE)
        colors.add(Color.RED)
        colors.add(Color.MAGENTA)
        return colors
    }

    /**
     * Only the first slice uses a themed resource colour; the next four are fixed colours.
     */
    private fun getVoiceColors() : List<Int>{
        val colors = arrayListOf<Int>()
        colors.add(ContextCompat.getColor(this@ChartActivity, R.color.minutes_stroke))
        colors.add(Color.CYAN)
        colors.add(Color.MAGENTA)
        colors.add(Color.RED)
        colors.add(Color.BLUE)
        return colors
    }

    /**
     * The first three slices use resource colours for the data theme, and the last two are fixed.
     */
    private fun getMBColors(): List<Int>{
        val colors = arrayListOf<Int>()
        colors.add(ContextCompat.getColor(this@ChartActivity, R.color.mb_stroke))
        colors.add(ContextCompat.getColor(this@ChartActivity, R.color.mb_second_pack))
        colors.add(ContextCompat.getColor(this@ChartActivity, R.color.mb_third_pack))
        colors.add(Color.RED)
        colors.add(Color.MAGENTA)
        return colors
    }

}
