/*
 * Shows the signed-in account's balance, tariff and remaining voice, internet and SMS allowances,
 * and opens the app's other screens from tiles and a side drawer. initView first fills the views
 * with cached values from shared preferences. initRequest then sends a balance request, and a
 * successful reply in handleBalance starts the tariff and free-unit requests, whose handlers
 * update the views and save the new values back to preferences. The free-unit reply is also kept
 * in fields, so a tap on a usage circle can pass its totals and percents to ChartActivity.
 * Accounts stored in Realm appear in a two-column grid; tapping one makes it primary, swaps the
 * stored token and login, and reloads everything.
 */
package com.app.uzmobile.screen.landing

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.uzmobile.BaseActivity
import com.app.uzmobile.C
import com.app.uzmobile.MainActivity
import com.app.uzmobile.MyUzmobileWidgetProvider
import com.app.uzmobile.R
import com.app.uzmobile.api.ApiFactory
import com.app.uzmobile.content.BaseRequest
import com.app.uzmobile.content.Detail
import com.app.uzmobile.content.Header
import com.app.uzmobile.content.JReceive
import com.app.uzmobile.content.JSend
import com.app.uzmobile.content.PackUsageData
import com.app.uzmobile.content.PercentFreeUnit
import com.app.uzmobile.content.Query
import com.app.uzmobile.content.RequestType
import com.app.uzmobile.content.Tarif
import com.app.uzmobile.persistant.Account
import com.app.uzmobile.screen.addnumber.AddNumberActivity
import com.app.uzmobile.screen.chart.ChartActivity
import com.app.uzmobile.screen.chart.plus
import com.app.uzmobile.screen.general.ChooseLangDialog
import com.app.uzmobile.screen.language.LanguageActivity
import com.app.uzmobile.screen.packs.PacksActivity
import com.app.uzmobile.screen.rates.RatesActivity
import com.app.uzmobile.screen.registration.confirm.ConfirmActivity
import com.app.uzmobile.screen.services.ServicesActivity
import com.app.uzmobile.screen.sessions.SessionsActivity
import com.app.uzmobile.screen.web.WebActivity
import com.app.uzmobile.utils.CustomContextWrapper
import com.app.uzmobile.widgets.CircleProgressbar
import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView

import io.realm.Realm

import java.util.ArrayList

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Acts as delegate for the language dialog and as callback for the numbers grid, so both report
 * their choices back to this screen.
 */
class LandingActivity : BaseActivity(), ChooseLangDialog.Delegate, NumbersAdapter.Callback {

    /**
     * initView assigns every view field. They stay null until then, which is why each use goes
     * through a safe call.
     */
    var drawer: DrawerLayout? = null
    var navigation: NavigationView? = null
    var title: TextView? = null
    var balance: TextView? = null
    var tarif: TextView? = null
    var minutes: TextView? = null
    var voiceContainer: RelativeLayout? = null
    var mbContainer: RelativeLayout? = null
    var smsContainer: RelativeLayout? = null
    var minutesPercent: CircleProgressbar? = null
    var mbytesPercent: CircleProgressbar? = null
    var smsPercent: CircleProgressbar? = null
    var mbytes: TextView? = null
    var sms: TextView? = null
    var myNumber: TextView? = null
    var ratesView: LinearLayout? = null
    var packsView: LinearLayout? = null
    var servicesView: LinearLayout? = null
    var menu: ImageView? = null
    var exit: Button? = null
    var adder: LinearLayout? = null
    var sessions: LinearLayout? = null
    var faq: LinearLayout? = null
    var market: LinearLayout? = null
    var langs: LinearLayout? = null
    var tarifLabel: TextView? = null
    var packsLabel: TextView? = null
    var servicesLabel: TextView? = null
    var myNumberDrawer: TextView? = null
    /**
     * smsVal, freeUnits, gprsVal and voiceVal are set only by handlePercentFreeUnit and read by
     * startChartActivity. A tap before the first reply therefore sends null totals and no
     * percents.
     */
    var smsVal: PackUsageData? = null
    var freeUnits: PercentFreeUnit? = null
    var gprsVal: Int? = null
    var voiceVal: Int? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    var banner: ImageView? = null
    var version: TextView? = null
    var slider: SliderLayout? = null
    var numbers: RecyclerView? = null
    var numbersAdapter: NumbersAdapter? = null

    /**
     * Makes the tapped account the only primary one. For example, with A primary and B shown in
     * the grid, tapping B clears A's flag and sets B's. The grid then shows only A.
     */
    override fun onClick(item: Account) {
        val realm = Realm.getDefaultInstance()
        // The loop clears every account's flag and sets it again only on the number that matches,
        // so at most one account with that number ends up primary.
        realm.executeTransaction {
            val result = it.where(Account::class.java).findAll()
            for (i in 0 until result.size) {
                result[i].isPrimary = false
                if (result[i].number == item.number)
                    result[i].isPrimary = true
            }
        }
        // The instance must be closed after the transaction. The query below opens a new default
        // instance to read the committed flags.
        realm.close()
        // Token and login in preferences are what every request header reads, so they must change
        // before initRequest runs below.
        prefs.edit()
                .putString(C.TOKEN, item.token)
                .putString(C.LOGIN, item.number)
                .apply()
        myNumber?.text = getString(R.string.number, item.number)
        myNumberDrawer?.text = getString(R.string.number, item.number)
        val result = Realm.getDefaultInstance().where(Account::class.java).findAll()
        for (i in result) {
            Log.i("MUN", i.number)
        }
        // The grid lists every non-primary account, so the new primary drops out of it and the old
        // one comes back.
        numbersAdapter?.refreshItems(result.filter { !it.isPrimary })
        // Reloads balance, tariff and allowances for the newly selected account.
        initRequest()
    }

    override fun chooseLang(lang: String?, country: String?) {
        changeLang(lang, country)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing)
        // A stored language of en starts a switch to ru. changeLang recreates the activity only
        // after the server accepts the change.
        if (prefs.getString(C.LANG, "ru") == "en")
            chooseLang("ru", "RU")
        initView()
    }

    override fun onResume() {
        super.onResume()
        initRequest()
    }

    /**
     * Tells the server about the new language. Only on success does it apply the locale locally,
     * save LANG and recreate the screen. Any failure is ignored and leaves the current language in
     * place.
     */
    private fun changeLang(lang: String?, country: String?) {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        // The safe calls mean these two lines set nothing when Header starts with a null account.
        header.account?.serviceNumber = getPrefs().getString(C.LOGIN, "")
        header.account?.pass = getPrefs().getString(C.PASSWORD, "")
        val requestType = Query<String>(null, RequestType.Lang.name, null, null, null, null, null)
        requestType.value = lang
        val request = BaseRequest(header, requestType)
        val jSend = JSend(request)
        ApiFactory.inPayService!!.changeLang(jSend)
                ?.subscribeOn(Schedulers.newThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe ({
                    setLocale(lang, country)
                    prefs.edit().putString(C.LANG, lang).apply()
                    // recreate rebuilds the activity, so onCreate and initView run again under the
                    // saved language.
                    recreate()
                },{

                })
    }

    /**
     * A null or empty language falls back to ru, and an empty country falls back to Ru, before the
     * context wrapper is applied.
     */
    fun setLocale(localeValue: String?, country: String?) {
        val localeVal = if (localeValue == null || localeValue.isEmpty()) "ru" else localeValue
        val countryFinal = if (TextUtils.isEmpty(country)) "Ru" else country
        CustomContextWrapper.wrap(this, localeVal, countryFinal)
    }


    /**
     * Binds every view, fills the numbers with values cached in preferences so the screen is not
     * blank while requests run, and wires the click listeners. It must run before initRequest's
     * handlers, which write into these fields.
     */
    fun initView() {

        drawer = findViewById(com.app.uzmobile.R.id.drawer_layout)
        navigation = findViewById(com.app.uzmobile.R.id.navigation_view)
        title = findViewById(com.app.uzmobile.R.id.title)
        balance = findViewById(com.app.uzmobile.R.id.balance)
        // The stored balance is a float whose default is 0.0f, so a first launch shows 0.0 until
        // handleBalance replies.
        balance?.text = getString(R.string.balance_val, getPrefs().getFloat(C.BALANCE, 0.0f).toString())
        tarif = findViewById(com.app.uzmobile.R.id.tarif)
        tarif?.text = getString(R.string.tarif, getPrefs().getString(C.TARIF, ""))
        minutes = findViewById(com.app.uzmobile.R.id.min)
        minutes?.text = getPrefs().getInt(C.MINUTES, 0).toString()
        mbytes = findViewById(com.app.uzmobile.R.id.mb)
        mbytes?.text = getPrefs().getInt(C.MB, 0).toString()
        sms = findViewById(com.app.uzmobile.R.id.sms_text)
        sms?.text = getPrefs().getInt(C.SMS, 0).toString()
        setHelvetica(minutes)
        setHelvetica(mbytes)
        setHelvetica(sms)
        voiceContainer = findViewById(R.id.voice_container)
        mbContainer = findViewById(R.id.mb_container)
        smsContainer = findViewById(R.id.sms_container)
        // Each usage circle and its number open the chart only when the shown count is not "0".
        // Flags 1, 2 and 3 select SMS, internet and minutes in startChartActivity.
        smsContainer?.setOnClickListener {
            if (!sms?.text?.equals("0")!!)
                startChartActivity(1)
        }
        mbContainer?.setOnClickListener {
            if (!mbytes?.text?.equals("0")!!)
                startChartActivity(2)
        }
        voiceContainer?.setOnClickListener {
            if (!minutes?.text?.equals("0")!!)
                startChartActivity(3)
        }
        sms?.setOnClickListener {
            if (!sms?.text?.equals("0")!!)
                startChartActivity(1)
        }
        mbytes?.setOnClickListener {
            if (!mbytes?.text?.equals("0")!!)
                startChartActivity(2)
        }
        minutes?.setOnClickListener {
            if (!minutes?.text?.equals("0")!!)
                startChartActivity(3)
        }
        minutesPercent = findViewById(R.id.minutes)
        // The minutes circle gets one colour. The internet circle gets three and SMS gets two,
        // which lets setAllProgressWithAnimation draw one arc per pack percent.
        minutesPercent?.setColor(ContextCompat.getColor(this, R.color.minutes_stroke))
        mbytesPercent = findViewById(R.id.mbytes)
        mbytesPercent?.setColor(ContextCompat.getColor(this, R.color.mb_stroke))
        mbytesPercent?.setSecondColor(ContextCompat.getColor(this, R.color.mb_second_pack))
        mbytesPercent?.setThirdColor(ContextCompat.getColor(this, R.color.mb_third_pack))
        smsPercent = findViewById(R.id.sms)
        smsPercent?.setColor(ContextCompat.getColor(this, R.color.sms_stroke))
        smsPercent?.setSecondColor(ContextCompat.getColor(this, R.color.sms_second_pack))

        myNumber = findViewById(com.app.uzmobile.R.id.number)
        myNumberDrawer = findViewById(com.app.uzmobile.R.id.num)
        myNumber?.text = getString(R.string.number, getPrefs().getString(C.LOGIN, ""))
        myNumberDrawer?.text = getString(R.string.number, getPrefs().getString(C.LOGIN, ""))
        ratesView = findViewById(R.id.rates_container)
        ratesView?.setOnClickListener { startRatesActivity() }
        servicesView = findViewById(R.id.services_container)
        servicesView?.setOnClickListener { startServicesActivity() }
        packsView = findViewById(R.id.packs_container)
        packsView?.setOnClickListener { startPacksActivity() }
        menu = findViewById(com.app.uzmobile.R.id.menu)
        menu?.setOnClickListener { triggerMenu() }
        exit = findViewById(com.app.uzmobile.R.id.exit)
        // removeData has to run before the login screen starts, because it clears the token and
        // accounts that the next screen would otherwise find.
        exit?.setOnClickListener {
            removeData()
            startLoginActivity()
        }
        adder = findViewById(R.id.adder)
        adder?.setOnClickListener {
            addNumber()
        }
        sessions = findViewById(R.id.sessions)
        sessions?.setOnClickListener { startSessionsActivity() }
        faq = findViewById(R.id.faq)
        faq?.setOnClickListener { openFAQ() }
        market = findViewById(R.id.market)
        market?.setOnClickListener { openMarketDep() }
        langs = findViewById(R.id.langs)
        langs?.setOnClickListener { startLanguageActivity() }

        tarifLabel = findViewById(R.id.tarif_label)
        setHelvetica(tarifLabel)
        servicesLabel = findViewById(R.id.services_label)
        setHelvetica(servicesLabel)
        packsLabel = findViewById(R.id.packs_label)
        setHelvetica(packsLabel)

        slider = findViewById(R.id.slider)

        // Three banners are added in the order 1, 3, 2 and cycle every 4000 ms with the page
        // indicator hidden.
        val textSliderView1 = DefaultSliderView(this)
        textSliderView1
                .image(R.drawable.uzmobile_banner_1).setScaleType(BaseSliderView.ScaleType.CenterInside)
        slider?.addSlider(textSliderView1)

        slider = findViewById(R.id.slider)
        val textSliderView3 = DefaultSliderView(this)
        textSliderView3
                .image(R.drawable.uzmobile_banner_3).setScaleType(BaseSliderView.ScaleType.CenterInside)
        slider?.addSlider(textSliderView3)

        slider = findViewById(R.id.slider)
        val textSliderView2 = DefaultSliderView(this)
        textSliderView2
                .image(R.drawable.uzmobile_banner_2).setScaleType(BaseSliderView.ScaleType.CenterInside)
        slider?.addSlider(textSliderView2)
        slider?.setPresetTransformer(SliderLayout.Transformer.Default)
        slider?.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom)
        slider?.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible)
        slider?.setDuration(4000L)


        swipeRefresh = findViewById(R.id.swiperefresh)
        swipeRefresh?.setOnRefreshListener { }
        // A pull-to-refresh reruns the whole request chain. The spinner is stopped by
        // handleBalance or by the balance error handler.
        swipeRefresh?.setOnRefreshListener {
            Log.i("MPAndroidChart", "onRefresh called from SwipeRefreshLayout")
            initRequest()
        }

        version = findViewById(R.id.version)
        version?.text = getString(R.string.version, "0.0.8")

        numbers = findViewById(R.id.numbers)
        // The grid lists only non-primary accounts, because the primary one is already shown as
        // myNumber.
        numbers?.layoutManager = GridLayoutManager(this, 2)
        val result = Realm.getDefaultInstance().where(Account::class.java).findAll()
        Log.i("TAG", result.size.toString())
        val list = result.filter { !it.isPrimary }
        // The adapter reports taps through callback, which is this activity's onClick.
        numbersAdapter = NumbersAdapter(this, list)
        numbersAdapter?.callback = this
        numbers?.adapter = numbersAdapter
    }

    private fun startLanguageActivity() {
        val intent = Intent(this, LanguageActivity::class.java)
        // The CHANGE extra marks this launch as a language change from the landing screen.
        intent.putExtra(LanguageActivity.CHANGE, true)
        startActivity(intent)
    }

    private fun openLangChooserDialog() {
        val dialog = ChooseLangDialog.getInstance()
        dialog.setDelegate(this)
        dialog.show(supportFragmentManager, "lang")
    }

    private fun startSessionsActivity() {
        startActivity(Intent(this, SessionsActivity::class.java))
    }

    // flag: 1 = SMS, 2 = internet, 3 = minutes
    private fun startChartActivity(flag: Int) {
        // TOTAL holds the SMS record's totalAmount for flag 1. For flags 2 and 3 it holds gprsVal
        // and voiceVal, which were already divided by 1024 and 60 in handlePercentFreeUnit.
        val intent = Intent(this, ChartActivity::class.java)
        if (flag == 1) {
            intent.putExtra(ChartActivity.TITLE, getString(R.string.sms_title))
            intent.putExtra(ChartActivity.TOTAL, smsVal?.totalAmount)
            intent.putExtra(ChartActivity.FLAG, flag)
        } else if (flag == 2) {
            intent.putExtra(ChartActivity.TITLE, getString(R.string.internet_title))
            intent.putExtra(ChartActivity.TOTAL, gprsVal)
            intent.putExtra(ChartActivity.FLAG, flag)
        } else if (flag == 3) {
            intent.putExtra(ChartActivity.TITLE, getString(R.string.minutes_title))
            intent.putExtra(ChartActivity.TOTAL, voiceVal)
            intent.putExtra(ChartActivity.FLAG, flag)
        }
        // Any flag other than 2 or 3 takes the SMS record, so an unknown flag gets the SMS
        // percents but no title or total.
        val usage = if (flag == 2) freeUnits?.gprs else if (flag == 3) freeUnits?.voice else smsVal
        intent.putStringArrayListExtra(ChartActivity.PERCENTS, usage?.percents as ArrayList<String>?)
        startActivity(intent)
    }

    override fun onStop() {
        // Stops the banner timer while the screen is hidden. onRestart starts it again.
        slider?.stopAutoCycle()
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        // The screen is visible again, so the slides that onStop stopped cycle again.
        slider?.startAutoCycle()
    }

    private fun addNumber() {
        startActivity(Intent(this, AddNumberActivity::class.java))
        // Opens the add-number screen with a slide-up animation instead of the default transition.
        overridePendingTransition(com.app.uzmobile.R.anim.slide_in_up, com.app.uzmobile.R.anim.slide_out_up)
    }

    private fun startPacksActivity() {
        startActivity(Intent(this, PacksActivity::class.java))
    }

    private fun startLoginActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish removes this screen from the back stack, so Back from login cannot return to a
        // signed-out landing screen.
        finish()
    }

    private fun startServicesActivity() {
        startActivity(Intent(this, ServicesActivity::class.java))
    }

    private fun startRatesActivity() {
        startActivity(Intent(this, RatesActivity::class.java))
    }

    /**
     * The token is read before the clear so deleteSession still gets it. deleteSession also builds
     * its header from preferences as soon as it is called, before the clear below. Clearing Realm
     * afterwards removes every stored account, not only the primary one.
     */
    private fun removeData() {
        val token = prefs.getString(C.TOKEN, "")
        deleteSession(token)
        prefs.edit().clear().apply()
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.deleteAll()
        }
        realm.close()
    }

    private fun updateWidget() {
        val intent = Intent(this, MyUzmobileWidgetProvider::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        val ids = AppWidgetManager.getInstance(this.application)
                .getAppWidgetIds(ComponentName(this.application, MyUzmobileWidgetProvider::class.java))
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
        sendBroadcast(intent)
    }

    private fun deleteSession(token: String?) {
        val header = Header()
        header.token = getPrefs().getString(C.TOKEN, "")
        header.account?.serviceNumber = getPrefs().getString(C.LOGIN, "")
        header.account?.pass = getPrefs().getString(C.PASSWORD, "")
        // Asks the server to delete the session for the given token. Success and failure are both
        // ignored, so logout goes ahead either way.
        val query = Query<Any>(null, RequestType.Token.name, null, "Del")
        query.value = token
        val request = BaseRequest(header, query)
        val jsend = JSend(request)
        val observable = ApiFactory.inPayService!!.deleteSession(jsend)
                ?.subscribeOn(Schedulers.newThread())
                ?.observeOn(AndroidSchedulers.mainThread())
        observable?.subscribe({
        }, {
        })
    }

    /**
     * Runs from onResume, pull-to-refresh and account switches. It sends only the balance request
     * here; the tariff and free-unit requests start from handleBalance when that reply succeeds.
     */
    private fun initRequest() {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        // Only the token identifies the account. The header's account fields are left as Header
        // sets them.
        val query = Query<String>(null, RequestType.Balance.name, null)
        val request = BaseRequest(header, query)
        val jsend = JSend(request)
        val observable = ApiFactory.inPayService!!.balanceRequest(jsend)
                ?.subscribeOn(Schedulers.newThread())
                ?.observeOn(AndroidSchedulers.mainThread())

        observable?.subscribe({
            handleBalance(it)
        }, {
            // A network failure stops the spinner and logs, keeping the values already on screen.
            swipeRefresh?.isRefreshing = false
            Log.d("TAG", "error balance")
        })
    }

    private fun handleBalance(res: JReceive<String>) {
        // A delivered balance reply, like a failed call, stops the pull-to-refresh spinner.
        swipeRefresh?.isRefreshing = false
        // The reply decides the next screen. A query type of sendNewPass moves to ConfirmActivity,
        // error "6.1" clears preferences and goes back to MainActivity, and anything else is
        // treated as a balance.
        if (res.response?.query?.type.equals("sendNewPass")) {
            startActivity(Intent(this, ConfirmActivity::class.java))
            finish()
        } else if (res.response?.error?.equals("6.1") == true) {
            getPrefs().edit().clear().apply()
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            val balance = res.response?.query?.balance?.uzs!!
            // The balance is cached so the next initView can show it before the network answers.
            getPrefs().edit().putFloat(C.BALANCE, balance).apply()
            this.balance?.text = getString(R.string.balance_val, balance.toString())
            // Both follow-up requests run in parallel, and only after a valid balance reply.
            tarifRequest()
            percentFreeUnitRequest()
        }
    }

    /**
     * The tariff query sends the token with a null account, like the free-unit query.
     */
    private fun tarifRequest() {
        val tarifheader = Header()
        tarifheader.token = getPrefs().getString(C.TOKEN, "")
        tarifheader.account = null
        val tarifrequest = BaseRequest(tarifheader, Query<Tarif>(null, RequestType.CurrentTarif.name, null))
        val tarifjsend = JSend(tarifrequest)
        val observable = ApiFactory.inPayService!!.currentTarif(tarifjsend)
                ?.subscribeOn(Schedulers.newThread())
                ?.observeOn(AndroidSchedulers.mainThread())
        observable?.subscribe({
            handleTarif(it)
        }, {
            Log.d("TAG", "error")
        })
    }

    private fun percentFreeUnitRequest() {
        val header = Header()
        header.token = getPrefs().getString(C.TOKEN, "")
        header.account = null
        val query = Query<PercentFreeUnit>(null, RequestType.PercentFreeUnit.name, null)
        val request = BaseRequest(header, query)
        val jsend = JSend(request)
        val observable = ApiFactory.inPayService!!.percentFreeUnits(jsend)
                ?.subscribeOn(Schedulers.newThread())
                ?.observeOn(AndroidSchedulers.mainThread())

        observable?.subscribe({
            handlePercentFreeUnit(it)
        }, {
            Log.d("TAG", "error")
        })
    }

    /**
     * Each allowance is converted with integer division and is drawn, shown and cached only when
     * its details list and amount exist. For example, a voice totalAmount of 150 becomes 2
     * minutes, and a gprs totalAmount of 3000 becomes 2.
     */
    private fun handlePercentFreeUnit(res: JReceive<PercentFreeUnit>) {
        var voiceMinutes: Int? = res.response?.query?.items?.voice?.totalAmount
        voiceMinutes = voiceMinutes?.div(60)
        // voiceVal and gprsVal hold the converted totals that startChartActivity passes as TOTAL,
        // and they become null when the reply lacks them.
        voiceVal = voiceMinutes
        val voiceDetails: List<Detail>? = res.response?.query?.items?.voice?.details
        if (voiceDetails != null && voiceMinutes != null) {
            // Each detail contributes one percent string, which becomes one arc of the circle.
            minutesPercent?.setAllProgressWithAnimation(getPercents(voiceDetails))
            minutes?.text = voiceMinutes.toString()
            prefs.edit().putInt(C.MINUTES, voiceMinutes).apply()
        }
        val gprsAmount: Int? = res.response?.query?.items?.gprs?.totalAmount
        val gprs: Int? = gprsAmount?.div(1024)
        gprsVal = gprs
        val gprsDetails: List<Detail>? = res.response?.query?.items?.gprs?.details
        if (gprsDetails != null && gprs != null) {
            mbytesPercent?.setAllProgressWithAnimation(getPercents(gprsDetails))
            mbytes?.text = gprs.toString()
            prefs.edit().putInt(C.MB, gprs).apply()
        }
        val smsAmount: Int? = res.response?.query?.items?.sms?.totalAmount
        // smsVal and freeUnits are replaced even when details are missing. They are the usage
        // records whose percents startChartActivity hands on.
        smsVal = res.response?.query?.items?.sms
        freeUnits = res.response?.query?.items
        val sms: List<Detail>? = res.response?.query?.items?.sms?.details
        // Unlike voice and internet, SMS is used unconverted, and the check covers only the
        // details list.
        if (sms != null) {
            smsPercent?.setAllProgressWithAnimation(getPercents(sms))
            this.sms?.text = smsAmount?.toString()
            prefs.edit().putInt(C.SMS, smsAmount!!).apply()
        }
    }

    private fun getSum(vals: List<Detail>?): Float {
        var sum = 0f
        for (v in vals!!) {
            sum = sum.plus(v.initial?.toFloat())
        }
        return sum
    }

    /**
     * Maps each detail's persent to its string form in order. An empty list gives an empty list,
     * which sets no arcs.
     */
    private fun getPercents(details: List<Detail>): List<String> {
        val list = ArrayList<String>()
        for (d in details) {
            list.add(d.persent!!.toString())
        }
        return list
    }

    private fun getPercent(total: Int, value: Int): Float = value.div(total) * 1.0f

    private fun handleTarif(res: JReceive<Tarif>) {
        // A missing tariff name shows the not_defined text, but the raw name, possibly null, is
        // what gets cached in preferences.
        tarif?.text = getString(R.string.tarif, res.response?.query?.items?.name ?: getString(R.string.not_defined))
        prefs.edit().putString(C.TARIF, res.response?.query?.items?.name).apply()
    }

    private fun triggerMenu() {
        // Toggles the drawer on the start edge: open closes it, closed opens it.
        if (drawer!!.isDrawerOpen(GravityCompat.START)) {
            drawer?.closeDrawer(GravityCompat.START)
        } else {
            drawer?.openDrawer(GravityCompat.START)
        }
    }

    /**
     * Opens the feedback page inside WebActivity, which reads the "link" and "title" extras.
     */
    private fun openFAQ() {
        val url = "http://m.carrier.example/ru/feedback/"
        val i = Intent(this, WebActivity::class.java)
        i.putExtra("link", url)
        i.putExtra("title", getString(R.string.feedback))
        startActivity(i)
    }

    /**
     * Opens the offices page in WebActivity with the same extras as openFAQ, but a different page
     * and title.
     */
    private fun openMarketDep() {
        val url = "http://m.carrier.example/ru/contacts/offices/tashkent/"
        val i = Intent(this, WebActivity::class.java)
        i.putExtra("link", url)
        i.putExtra("title", getString(R.string.market_dep))
        startActivity(i)
    }

    private fun openURL() {
        val url = "m.carrier.example"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }
}
