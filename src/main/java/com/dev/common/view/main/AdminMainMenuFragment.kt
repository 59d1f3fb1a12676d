/*
 * Runs the admin home screen. It shows a greeting and balance cards that stay masked until tapped,
 * draws a line chart and a pie chart from the admin petty-cash requests, and hosts a tab pager
 * with three admin fragments. onViewCreated gets the two view models, creates the session timer,
 * wires the click listeners and registers observers. onResume masks the balances again and
 * re-registers the balance and notification observers. The CountDownTimer in timer is the shared
 * session clock: taps and fresh petty-cash data restart it, pause, destroy and navigation cancel
 * it, and it logs the user out when it runs out.
 */
package com.dev.common.view.main

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.dev.badge.BadgeView
import com.dev.common.InteractionService
import com.dev.common.R
import com.dev.common.adapters.ViewPagerAdapter
import com.dev.common.data.SharedPref
import com.dev.common.listeners.OnViewItemClick
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.SimpleDialogModel
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.payments.AdminPayments
import com.dev.common.view.pettycash.AdminPettyCashFragment
import com.dev.common.view.pettycash.PettyCashViewModel
import com.dev.common.view.profile.ProfileFragment
import com.dev.common.view.salaryAdvance.AdminSalaryAdvanceFragment
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.google.android.material.tabs.TabLayout
import com.google.android.play.core.install.model.AppUpdateType

import kotlinx.android.synthetic.main.fragment_admin_home.*

import kotlin.properties.Delegates

import timber.log.Timber

class AdminMainMenuFragment : Fragment() {

    /**
     * Created once per fragment instance and handed to the pager adapter in setupViewPager, so
     * each tab keeps the same page fragment for the life of this fragment.
     */
    val pettyCashFragment = AdminPettyCashFragment()
    private val salaryAdvanceFragment = AdminSalaryAdvanceFragment()
    private val paymentsFragment = AdminPayments()
    /**
     * Created in onViewCreated and bound to imgProfile each time a notification count arrives.
     */
    private lateinit var qBadgeView: BadgeView
    private lateinit var viewModel: AuthViewModel
    private lateinit var pettyviewmodel:PettyCashViewModel
    /**
     * Latest amount stored by the balance observer. It starts as a blank, so unlocking before the
     * first successful fetch shows only the currency prefix.
     */
    private var balanceValue: String = " "
    private var balanceValueRenlarix: String = " "
    private var balanceValueZalda: String = " "
    private var balanceValueDaproim: String = " "
    /**
     * The balance TextView showing exactly this text is how the lock click handler knows the
     * balance is hidden, so this string is both the mask and the lock state.
     */
    private val lockedBalanceaText = "KES *******"
    /**
     * Session countdown created by sessionTimer. It is null until then, which is why every use
     * goes through a safe call.
     */
    var timer: CountDownTimer? = null
    var stopService by Delegates.notNull<Boolean>()
    lateinit var startService: ComponentName
    private var pettyRequests: List<PettyCashRequest>? = ArrayList()
    /**
     * Each resume hides the balances again (the superadmin cards show their plain labels) and
     * restarts the countdown, so a balance left showing before the pause is not still showing on
     * return.
     */
    override fun onResume() {
        super.onResume()
        loadNotifications()
        lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_outline_black_24dp))
        balance.text = lockedBalanceaText
        zalda_lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_outline_black_24dp))
        zalda_txt.text = "Zalda"
        renlarix_lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_outline_black_24dp))
        renlarix_txt.text = "Renlarix"
        daproim_lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_outline_black_24dp))
        daproim_txt.text = "Daproim"
        // Cancelling before starting is the restart pattern used throughout the class: the
        // countdown begins again from its full 60 seconds whether or not it was running.
        timer?.cancel(); timer?.start()
        // These observers only store the latest amounts. The visible text changes only when a card
        // is tapped to unlock it. Those of the previous resume are removed first.
        viewModel.getBalance().apply { removeObservers(viewLifecycleOwner) }.observe(viewLifecycleOwner,
            { resource ->
                if (resource.status == Status.SUCCESS) {
                    // Only a success that carries a balance replaces the stored amount. A success
                    // without one keeps the previous value.
                    if (resource.data?.balance != null) {
                        balanceValue = resource.data!!.balance!!.amount!!
                    }
                } else if (resource.status == Status.ERROR) {
                    // Errors only raise a toast. The stored amount and the masked text stay as
                    // they were.
                    CommonUtils.toast(context, resource.message)
                }
            })
        // The three superadmin balances follow the same pattern, and each has its own field that
        // its card's click handler reads.
        viewModel.getBalanceRenlarix().apply { removeObservers(viewLifecycleOwner) }.observe(viewLifecycleOwner, { resource ->
            if (resource.status == Status.SUCCESS) {
                if (resource.data?.balance != null) {
                    balanceValueRenlarix = resource.data!!.balance!!.amount!!
                }
            } else if (resource.status == Status.ERROR) {
                CommonUtils.toast(context, resource.message)
            }
        })
        viewModel.getBalanceZalda().apply { removeObservers(viewLifecycleOwner) }.observe(viewLifecycleOwner, { resource ->
            if (resource.status == Status.SUCCESS) {
                if (resource.data?.balance != null) {
                    balanceValueZalda = resource.data!!.balance!!.amount!!
                }
            } else if (resource.status == Status.ERROR) {
                CommonUtils.toast(context, resource.message)
            }
        })
        viewModel.getBalanceDaproim().apply { removeObservers(viewLifecycleOwner) }.observe(viewLifecycleOwner, { resource ->
            if (resource.status == Status.SUCCESS) {
                if (resource.data?.balance != null) {
                    balanceValueDaproim = resource.data!!.balance!!.amount!!
                }
            } else if (resource.status == Status.ERROR) {
                CommonUtils.toast(context, resource.message)
            }
        })
    }

    private fun loadNotifications() {
        val adminFlag = viewModel.getProfile().profile?.wiselywallet_admin
        adminFlag?.toInt()

        // The observer is registered before notificationCount() triggers the fetch, so the result
        // reaches the badge. The one of the previous resume is removed first.
        viewModel.observeNotificationCount().removeObservers(this)
        viewModel.observeNotificationCount()
            .observe(this, { resource ->
                if (resource?.data != null) {
                    // bindTarget attaches the badge to the profile image, and the count becomes
                    // its text as a string, for example 3 shows as "3".
                    qBadgeView
                        .bindTarget(imgProfile)
                        .badgeText = "" + resource.data.data
                }
            })
        // Triggers the count request whose result reaches the observer registered just above.
        viewModel.notificationCount()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_admin_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // BadgeView needs a context, so it is created here and not at construction.
        // loadNotifications in onResume relies on it existing, which holds because onViewCreated
        // runs before onResume.
        qBadgeView = BadgeView(context)

        // ViewModelProviders.of(this) scopes both view models to this fragment, so they keep their
        // LiveData across configuration changes.
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        pettyviewmodel = ViewModelProviders.of(this).get(PettyCashViewModel::class.java)
        val profile =viewModel.getProfile().profile
        // Without a stored profile the session is treated as ended: the view model logs out and
        // the login screen is started. The rest of the setup below still runs.
        if(profile != null)
        {
            viewModel.updateFirebaseToken()
        }else{
            viewModel.logout()
            startActivity(context?.let { AuthActivity.getLoginIntent(it) })
        }
        // Only creates the countdown. onResume starts it, and the listeners and observers wired
        // below restart it.
        sessionTimer()
        checkuserInteraction()
        getpettycashrequest()
        // Uses viewLifecycleOwner, so the observer is dropped with the view and registered again
        // with the next view.
        initializeObservers_admin()
        val viewPager = view.findViewById<ViewPager>(R.id.viewpager)
        setupViewPager(viewPager)
        view.findViewById<TabLayout>(R.id.tabs).apply {
            tabGravity = TabLayout.GRAVITY_FILL
        }
        // setupWithViewPager creates one tab per adapter page, so setupTabIcons must come after
        // it. Before that, getTabAt returns null and the safe calls skip the titles.
        view.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(view.findViewById(R.id.viewpager))
        setupTabIcons()
        imgProfile.setOnClickListener {
            myProfile()
        }

        // String templates print a null as the word null, so a missing profile or first name shows
        // up in the greeting that way.
        welcome_txt.text =
            "${CommonUtils.getCurrentTimeGreetings()} ${viewModel.getProfile().profile?.first_name}"
        lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_outline_black_24dp))
        balance.text = lockedBalanceaText

        // Starts the app-status request that observables() answers with the update check.
        viewModel.getAppStatus()

        // Any access level other than exactly "superadmin", including a missing profile, gets the
        // single balance card. Superadmins get the scrolling row of three cards.
        if(viewModel.getProfile().profile?.access_level !="superadmin") {
            view.findViewById<CardView>(R.id.admin_balance_card).visibility = View.VISIBLE
            view.findViewById<HorizontalScrollView>(R.id.superadmin_balance_card).visibility =
                View.GONE
            // Each tap on the lock starts InteractionService and switches the single balance
            // between the mask and the stored amount, based on what the TextView shows at that
            // moment.
            lock.setOnClickListener {
                activity!!.startService(
                    Intent(
                        activity,
                        InteractionService::class.java
                    )
                )!!
                // Example: with the mask showing and balanceValue "1200", the text becomes "KES
                // 1200" and the open-lock icon appears. The next tap masks it again.
                if (requireView().findViewById<TextView>(R.id.balance).text == lockedBalanceaText) {
                    activity!!.startService(
                        Intent(
                            activity,
                            InteractionService::class.java
                        )
                    )!!
                    lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_open_black_24dp))
                    requireView().findViewById<TextView>(R.id.balance).text =
                        "KES $balanceValue"
                } else {
                    activity!!.startService(
                        Intent(
                            activity,
                            InteractionService::class.java
                        )
                    )!!
                    lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_outline_black_24dp))
                    requireView().findViewById<TextView>(R.id.balance).text = lockedBalanceaText
                }
            }
        }else{
            // The three superadmin cards work the same way. A tap restarts the session countdown,
            // then switches the card between its plain label and "KES " plus its stored amount,
            // using the label text as the locked state.
            zalda_balance.setOnClickListener {
                timer?.cancel(); timer?.start()
                if(requireView().findViewById<TextView>(R.id.zalda_txt).text == "Zalda"){
                    zalda_lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_open_black_24dp))
                    requireView().findViewById<TextView>(R.id.zalda_txt).text = "KES $balanceValueZalda"
                } else {
                    zalda_lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_outline_black_24dp))
                    requireView().findViewById<TextView>(R.id.zalda_txt).text = "Zalda"
                }
            }
            renlarix_card.setOnClickListener {
                timer?.cancel(); timer?.start()
                if(requireView().findViewById<TextView>(R.id.renlarix_txt).text == "Renlarix"){
                    renlarix_lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_open_black_24dp))
                    requireView().findViewById<TextView>(R.id.renlarix_txt).text = "KES $balanceValueRenlarix"
                } else {
                    renlarix_lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_outline_black_24dp))
                    requireView().findViewById<TextView>(R.id.renlarix_txt).text = "Renlarix"
                }
            }
            daproim_card.setOnClickListener {
                timer?.cancel(); timer?.start()
                if(requireView().findViewById<TextView>(R.id.daproim_txt).text == "Daproim"){
                    daproim_lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_open_black_24dp))
                    requireView().findViewById<TextView>(R.id.daproim_txt).text = "KES $balanceValueDaproim"
                } else {
                    daproim_lock.setImageDrawable(resources.getDrawable(R.drawable.ic_lock_outline_black_24dp))
                    requireView().findViewById<TextView>(R.id.daproim_txt).text = "Daproim"
                }
            }
        }
        observables()

        // These open full-screen admin fragments through startFragment, which also stops the
        // session countdown.
        cardSalaryAdvance.setOnClickListener {
            startFragment(AdminSalaryAdvanceFragment.newInstance())
        }
        cardPettyCash.setOnClickListener {
            startFragment(AdminPettyCashFragment.newInstance())
        }
        zalegopay.setOnClickListener{
            startFragment(AdminPayments.newInstance())
        }
        // Replaces the profile listener set after the tab setup. Both listeners open the profile
        // screen.
        imgProfile.setOnClickListener {
            startFragment(ProfileFragment.newInstance())
        }
    }

    private fun checkuserInteraction() {
        // Taps on the toolbar, on both charts and on their cards count as activity and push the
        // automatic logout back by a full minute.
        toolbar.setOnClickListener {
            timer?.cancel(); timer?.start()
        }
        lineChart_admin.setOnClickListener{
            timer?.cancel(); timer?.start()
        }
        linechart_card.setOnClickListener {
            timer?.cancel(); timer?.start()
        }
        pieChart_admin.setOnClickListener{
            timer?.cancel(); timer?.start()
        }
        admin_piechart_card.setOnClickListener{
            timer?.cancel(); timer?.start()
        }
    }

    private fun getpettycashrequest() {
        // Requests the admin petty-cash list with the argument 1. The result arrives through the
        // observer set in initializeObservers_admin.
        pettyviewmodel.getAdminPettyCash(1)
    }

    fun loadData() {
        // Makes the same request as getpettycashrequest, but it is public, so code outside the
        // fragment can refresh the charts.
        pettyviewmodel.getAdminPettyCash(1)
    }

    private fun initializeObservers_admin() {

        // Each successful delivery stores the list, restarts the session countdown and redraws
        // both charts. Loading and error states change nothing on screen.
        pettyviewmodel.observePettyCashRequests().observe(viewLifecycleOwner,
            { resource ->
                if (resource.status == Status.SUCCESS) {
                    pettyRequests = resource.data?.requests
                    Log.d(
                        "TAG",
                        "initializeObservers_admin: ${resource.data?.PettyCash?.requests?.size}"
                    )
                    timer?.cancel(); timer?.start()
                    if (pettyRequests != null) {
                        // The casts expect the delivered list to be an ArrayList. Both chart
                        // methods only read it.
                        linechart(pettyRequests as ArrayList<PettyCashRequest>)
                        pieChart(pettycash = pettyRequests as ArrayList<PettyCashRequest>)
                    }
                } else if (resource.status != Status.LOADING) {
                    if (resource.status == Status.ERROR) {
                    }
                }
            })
    }

    /**
     * Two line colours picked by data-set index in linechart: index 0 gets the first and index 1
     * the second.
     */
    private val colors = intArrayOf(
        ColorTemplate.VORDIPLOM_COLORS[0],
        ColorTemplate.VORDIPLOM_COLORS[1]
    )
    private fun linechart(expenses: ArrayList<PettyCashRequest>) {
        val blackColor = ContextCompat.getColor(requireContext(), R.color.black)
        Timber.d("In the line chart now")
        lineChart_admin.setDrawGridBackground(false)
        lineChart_admin.setDrawBorders(false)
        lineChart_admin.description.isEnabled = false
        lineChart_admin.axisLeft.apply {
            isEnabled = true
            setDrawAxisLine(true)
            setDrawGridLines(false)
        }
        lineChart_admin.axisRight.apply {
            isEnabled = false
            setDrawAxisLine(true)
            setDrawGridLines(false)
            textColor = blackColor
        }
        lineChart_admin.xAxis.apply {
            setDrawAxisLine(false)
            setDrawGridLines(false)
        }
        //initialize touch and zoom
        lineChart_admin.setTouchEnabled(true)
        lineChart_admin.isDragEnabled = true
        lineChart_admin.setScaleEnabled(true)
        lineChart_admin.setPinchZoom(false)
        // x values are list positions, so a granularity of 1 keeps axis labels on whole positions.
        val xAxis = lineChart_admin.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textColor = Color.BLACK
        xAxis.setCenterAxisLabels(false)
        xAxis.granularity = 1f
        xAxis.setDrawAxisLine(true)
        lineChart_admin.animateXY(2000, 2000)
        //settings for legend
        val l = lineChart_admin.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.orientation = Legend.LegendOrientation.VERTICAL
        l.textColor = blackColor
        l.setDrawInside(false)

        //Requested expenses
        var requestedAmounts: List<String> = ArrayList<String>()
        var requestedDate: List<String> = ArrayList<String>()
        for (expense in expenses) {
            val requestedAmount = expense.requestedAmount
            val createdAt = expense.createdAt
            Log.d("CHART_RESPONSE", "category: $requestedAmount")
            if (requestedAmount != null) {
                requestedAmounts = requestedAmounts + requestedAmount
            }
            if (createdAt != null) {
                requestedDate = requestedDate + createdAt
            }
        }
        Timber.d("RequestedAmount: $requestedAmounts")

        //Disbursed expenses
        //gather data for x and y axis
        var disdate: List<String> = ArrayList<String>()
        var Disbursedamount: List<String> = ArrayList<String>()
        // A request with nothing disbursed yet (no disbursedAmount) counts as 0.
        for (expense in expenses) {
            val disbursedAmount = expense.disbursedAmount
            val createdAt = expense.createdAt
            Log.d("CHART_RESPONSE", "month: $createdAt")
            if (createdAt != null) {
                disdate = disdate + createdAt
                Disbursedamount = Disbursedamount + (disbursedAmount ?: "0")
            }
        }
        Log.d("CHART_RESPONSE", "month:$disdate ")
        Timber.d("Disbursed Amount: $disdate")

        //dataset for x and y of both line graphs
        val RequestedAmount = ArrayList<String>()
        val category = ArrayList<String>()
        val dataset1month = ArrayList<String>()
        val dataset1Disbamount = ArrayList<String>()
        // Walks one index past the last request. Any index missing from one of the four lists
        // throws IndexOutOfBoundsException before anything is added, so the four output lists
        // always stay the same length, and the past-the-end index is always dropped this way.
        for (i in 0..expenses.size)
            if (i <= expenses.size) {
                try {
                    val m = requestedDate[i]
                    val n = requestedAmounts[i]
                    val a = disdate[i]
                    val b = Disbursedamount[i]
                    try {
                        category.add(m)
                        RequestedAmount.add(n)
                        dataset1month.add(a)
                        dataset1Disbamount.add(b)
                        Log.d("CHART_RESPONSE", "disdate: $dataset1month ")
                    } catch (e: IndexOutOfBoundsException) {
                        Timber.d(e)
                    }
                } catch (e: IndexOutOfBoundsException) {
                    Timber.d(e)
                }
            }

        // Builds two data sets: z 0 plots disbursed amounts and z 1 plots requested amounts, each
        // against the request's position in the list, not its date.
        val dataSets = ArrayList<LineDataSet>()
        for (z in 0..1) {
            val values = ArrayList<Entry>()

            val xAxis: ArrayList<Any?>
            val yAxis: ArrayList<Any?>
            if (z == 0) {
                xAxis = dataset1month as ArrayList<Any?>
                yAxis = dataset1Disbamount as ArrayList<Any?>
            } else {
                xAxis = category as ArrayList<Any?>
                yAxis = RequestedAmount as ArrayList<Any?>
            }

            // Each amount must parse as a float, or parseFloat throws NumberFormatException. The x
            // value is the index, so the third request is plotted at x 2.
            for (p in xAxis.indices) {
                val y = java.lang.Float.parseFloat(yAxis[p].toString())
                values.add(Entry(p.toFloat(), y))
            }
            val d: LineDataSet
            if (z == 0)
                d = LineDataSet(values, "Disbursed Amount")
            else
                d = LineDataSet(values, "Requested Amount ")

            d.lineWidth = 2.5f
            d.circleRadius = 4f
            val color = colors[z % colors.size]
            d.color = color
            d.setCircleColor(color)
            dataSets.add(d)
       }

        // Overrides only the line colour of the disbursed set. Its circles keep the colour set in
        // the loop.
        dataSets[0].color = ColorTemplate.VORDIPLOM_COLORS[3]

        val data = LineData(dataSets as List<ILineDataSet>)
        lineChart_admin.data = data

        lineChart_admin.invalidate()
        // Flips each set's value-label flag. The library draws values by default, so this hides
        // the numbers over the points, and the second invalidate redraws without them.
        for (set in lineChart_admin.getData().getDataSets())
            set.setDrawValues(!set.isDrawValuesEnabled)

        lineChart_admin.invalidate()

    }
    private fun pieChart(pettycash: List<PettyCashRequest>) {

        // enable usage of %
        pieChart_admin.setUsePercentValues(true)
        val description = pieChart_admin.description
        description.isEnabled = false

        pieChart_admin.setExtraOffsets(5f, 10f, 5f, 5f)
        pieChart_admin.dragDecelerationFrictionCoef = 0.95f
        pieChart_admin.isDrawHoleEnabled = true
        pieChart_admin.setHoleColor(Color.WHITE)
        pieChart_admin.setTransparentCircleColor(Color.WHITE)
        pieChart_admin.setTransparentCircleAlpha(110)
        // Both radii are percentages of the pie radius: the hole covers 58 % and the translucent
        // ring reaches 61 %.
        pieChart_admin.holeRadius = 58f
        pieChart_admin.transparentCircleRadius = 61f
        pieChart_admin.setDrawCenterText(true)
        pieChart_admin.rotationAngle = 0f
        // enable rotation of the chart by touch
        pieChart_admin.isRotationEnabled = true
        pieChart_admin.isHighlightPerTapEnabled = true

        pieChart_admin.animateY(1400, Easing.EaseInOutQuad)
        val l = pieChart_admin.legend
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        l.orientation = Legend.LegendOrientation.VERTICAL
        l.setDrawInside(false)
        l.xEntrySpace = 10f
        l.yEntrySpace = 0f
        l.yOffset = 0f
        // With the legend disabled, the alignment and spacing settings above have no visible
        // effect.
        l.isEnabled = false

        // entry label styling
        pieChart_admin.setEntryLabelColor(Color.BLACK)
        pieChart_admin.setEntryLabelTextSize(12f)
        val requestedamount: MutableList<String> = ArrayList()
        val categories: MutableList<String> = ArrayList()
        // Only requests with both an amount and a category name become slices, so the two lists
        // stay aligned index for index.
        for (expense in pettycash) {
            val amount = expense.requestedAmount
            val categoryName = expense.category?.category
            Timber.d("month: ${expense.category?.category}")
            if (amount != null && categoryName != null) {
                requestedamount.add(amount)
                categories.add(categoryName)
            }
        }

        // merge the amounts of entries that share a category
        val len = categories.size
        // Duplicates are folded into the first occurrence and removed. j is stepped back after a
        // removal so the element shifted into slot j is also checked. Example: [A, B, A] with
        // [100, 50, 30.5] becomes [A, B] with [130.5, 50].
        for (i in 0 until len) {
            var j = i + 1
            while (j < categories.size) {
                // compare list.get(i) and list.get(j)
                if (categories[i] == categories[j]) {
                    val value = requestedamount[i].toDouble() + requestedamount[j].toDouble()
                    requestedamount[i] = value.toString()
                    requestedamount.removeAt(j)
                    categories.removeAt(j)
                    j--
                }
                j++
            }
        }
        Timber.d("pieChart: $requestedamount,$categories")

        //Requested amount
        Timber.d("Alex: $requestedamount")
        //categories
        Timber.d("Alex: $categories")
        val entries = java.util.ArrayList<PieEntry>()
        for (p in requestedamount.indices) {
            val y = requestedamount[p].toFloat()
            // After the merge both lists have the same length, so p % categories.size is just p.
            // An empty list skips the loop, so the modulo never divides by zero.
            val category = categories[p % categories.size]
            entries.add(
                PieEntry(
                    y,
                    category
                )
            )
        }

        // With percent values and PercentFormatter, each slice shows its share of the total. For
        // example, merged amounts 130.5 and 50 show about 72.3 % and 27.7 %.
        val dataSet = PieDataSet(entries, " ")
        dataSet.setDrawIcons(false)
        dataSet.sliceSpace = 3f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 10f
        // add a lot of colors

        val colors: java.util.ArrayList<Int?> = java.util.ArrayList()
        // Slices take these colours in order, and the library reuses them cyclically if the slices
        // outnumber them.
        for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
        for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
        for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
        colors.add(ColorTemplate.getHoloBlue())
        dataSet.colors = colors
        // Overrides the 10 set above, so a tapped slice is highlighted without moving outward.
        dataSet.selectionShift = 0f
        val data = PieData(dataSet)
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(11f)
        data.setValueTextColor(Color.DKGRAY)
        pieChart_admin.data = data
        // undo all highlights
        pieChart_admin.highlightValues(null)
        pieChart_admin.invalidate()


    }

    fun observables() {
        // ViewUtils.setStatus receives every state of the app-status request and shows errors as a
        // toast.
        viewModel.observeAppStatus().observe(viewLifecycleOwner,
            { resource ->
                ViewUtils.setStatus(
                    activity,
                    view,
                    resource.status,
                    resource.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST
                )
                if (resource.status == Status.SUCCESS) {
                    try {
                        val packageInfo =  context?.getPackageName()?.let {
                            context?.getPackageManager()?.getPackageInfo(
                                it, 0
                            )
                        }
                        // Compares the installed versionName with the server's versionCode as
                        // strings. Any difference, including only one side being null, shows the
                        // prompt: installed "1.4" against server "1.5" prompts, and equal strings
                        // do nothing.
                        val version = packageInfo?.versionName
                        val update = resource.data?.version?.versionCode
                        if (!update.equals(version) ) {
                            CommonUtils.toast(context, "New Update Available")
                            // Only the yes button gets a label. Choosing it opens the app's store
                            // listing, and setPackage limits the intent to the platform store app.
                            ViewUtils.simpleYesNoDialog(
                                context!!,
                                getString(
                                    R.string.update_dialog_title
                                ),
                                getString(R.string.update_dialog_message_m),
                                SimpleDialogModel(
                                    getString(
                                        R.string.update_dialog_yes
                                    ), null, null
                                ),
                                object : OnViewItemClick {
                                    override fun onPositiveClick() {
                                        val intent =
                                            Intent(Intent.ACTION_VIEW)
                                        intent.data =
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.renlarix.pettycashadmin")
                                        intent.setPackage("com.android.vending")
                                        startActivity(intent)
                                    }

                                    override fun onNeutral() {}
                                    override fun onNegativeClick() {
                                        return
                                    }
                                })
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                } else if (resource.status != Status.LOADING) {
                    if (resource.status == Status.ERROR) {
                    }
                }
            })
    }

    companion object {

        private const val APP_UPDATE_TYPE_SUPPORTED = AppUpdateType.IMMEDIATE
        private const val REQUEST_UPDATE = 100

        fun newInstance(): AdminMainMenuFragment {
            return AdminMainMenuFragment()
        }
    }

    private fun myProfile() {
        startFragment(ProfileFragment.newInstance())
    }



    private fun startFragment(fragment: Fragment) {
        // Cancelled before leaving, so the logout cannot fire while another screen covers this
        // one. The transaction goes on the back stack, so Back returns here and onResume restarts
        // the countdown.
        timer?.cancel()
        activity?.let {
            it.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.container, fragment)
                ?.addToBackStack("")
                ?.commit()
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(childFragmentManager)
        adapter.addFragment(pettyCashFragment, "Petty Cash")
        adapter.addFragment(salaryAdvanceFragment, "Salary Advance")
        adapter.addFragment(paymentsFragment, "Renlarix Pay")
        // Keeps one page on each side of the current tab alive, so switching to a neighbouring tab
        // does not rebuild its fragment.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = adapter
    }

    private fun setupTabIcons() {
        // Overwrites the titles taken from the adapter with the same strings, one per page in
        // adapter order.
        tabs.getTabAt(0)?.text = "Petty Cash"
        tabs.getTabAt(1)?.text = "Salary Advance"
        tabs.getTabAt(2)?.text = "Renlarix Pay"
    }



    ///Logout the user
    fun sessionTimer() {
        // Counts 60 000 ms with a tick every 1 000 ms, and the ticks only log. Creating the timer
        // does not start it.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d("tags", "Service Started")
            }

            // Logs out through the view model, clears the admin login flag and the stored user,
            // closes the host activity and opens the login screen. Context is read through safe
            // calls because the fragment may no longer be attached.
            override fun onFinish() {
                Log.d("tags", "Call Logout by Service")
                Toast.makeText(context, "Session expired", Toast.LENGTH_SHORT).show()
                viewModel.logout()
                context?.let { SharedPref(it).setIsAdminLoggedin(0) }
                context?.let { SharedPref(it).clearUser() }
                activity?.finish()
                startActivity(context?.let { AuthActivity.getLoginIntent(it) })
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown while the screen is not in front. onResume starts it again from the
        // full minute.
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels again on destroy, so a countdown still running cannot reach onFinish after the
        // fragment is gone.
        timer?.cancel()
    }

}
