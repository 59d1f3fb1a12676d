/*
 * Drives the employee home screen: the petty cash, salary advance, profile and notification
 * entries open other screens, and the petty cash requests are drawn as a line chart of requested
 * and disbursed amounts and as a pie chart of disbursed amounts by category. AuthViewModel
 * supplies the profile, admin sign-in, account and app status and the notification count.
 * PettyCashViewModel supplies the request list, and each successful load redraws both charts. A
 * one-minute CountDownTimer acts as an inactivity session. It restarts on resume, on taps on the
 * toolbar and charts and on each successful load, stops on pause, destroy and navigation, and logs
 * the user out when it runs out. onViewCreated must create the view models and the timer before
 * onResume relies on them.
 */
package com.dev.common.view.main

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dev.badge.BadgeView
import com.dev.common.BadgeIntentService
import com.dev.common.R
import com.dev.common.data.SharedPref
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.listeners.OnViewItemClick
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.MaterialIntro
import com.dev.common.utils.viewUtils.SimpleDialogModel
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.notifications.Notifications
import com.dev.common.view.pettycash.PettyCashFragment
import com.dev.common.view.pettycash.PettyCashViewModel
import com.dev.common.view.profile.ProfileFragment
import com.dev.common.view.salaryAdvance.SalaryAdvanceFragment
import com.getkeepsafe.taptargetview.TapTarget
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.MPPointF
import com.google.android.material.card.MaterialCardView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

import me.leolin.shortcutbadger.ShortcutBadger

import timber.log.Timber

/**
 * Takes no arguments, so everything it shows is reloaded from the view models and preferences each
 * time its view is built.
 */
class MainMenuFragment : Fragment() {

    /**
     * Both view models come from ViewModelProviders.of(this), so they are scoped to the fragment
     * itself rather than to its view.
     */
    private lateinit var viewModel: AuthViewModel
    private lateinit var pettyviewmodel: PettyCashViewModel
    private lateinit var rootview: View
    /**
     * Created once per view in onViewCreated and bound to the notification icon each time a count
     * arrives.
     */
    private lateinit var qBadgeView: BadgeView
   /**
    * Built by sessionTimer and null until then, which is why every use goes through ?.; calling
    * cancel and then start restarts the full 60 seconds instead of resuming.
    */
   var timer: CountDownTimer? = null

    /**
     * On first display this runs after onViewCreated, and it runs again whenever the fragment
     * returns. Each return therefore refreshes the notification observers and the request list and
     * restarts the session countdown.
     */
    override fun onResume() {
        super.onResume()
        loadNotifications()
        loadData()
        timer?.cancel(); timer?.start()

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // fragment_home holds every view id looked up below; rootview is only kept to be returned.
        rootview = inflater.inflate(R.layout.fragment_home, container, false)

        return rootview
    }

    companion object {
        /**
         * Request code passed to startUpdateFlowForResult for the immediate update flow.
         */
        private const val REQUEST_UPDATE = 100
        private const val APP_UPDATE_TYPE_SUPPORTED =
            AppUpdateType.IMMEDIATE
        fun newInstance() = MainMenuFragment()
    }


    /**
     * Order matters here. The view models must exist before the helpers and listeners use them,
     * and sessionTimer must run before any timer?.start() can take effect.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // BadgeView needs a context, so it is created here, once per view, not at construction.
        qBadgeView = BadgeView(context)
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        pettyviewmodel = ViewModelProviders.of(this).get(PettyCashViewModel::class.java)
        viewModel.updateFirebaseToken()
        getpettycashrequest()
        sessionTimer()
        checkuserInteraction()

        requireView().findViewById<LinearLayoutCompat>(R.id.cardPettyCash).setOnClickListener {
            pettyCash()
        }


        requireView().findViewById<LinearLayoutCompat>(R.id.cardSalaryAdvance).setOnClickListener {
            salaryAdvance()
        }


        requireView().findViewById<LinearLayoutCompat>(R.id.imgProfile).setOnClickListener {
            myProfile()
        }
        requireView().findViewById<LinearLayoutCompat>(R.id.imgNotifications).setOnClickListener {
            notifications()
        }

        // Hidden until the account-status observer in loadNotifications reports an inactive
        // account.
        requireView().findViewById<MaterialCardView>(R.id.inactivecard).visibility = View.GONE




       // checkPermission requests WRITE_SETTINGS with code 101. The block below requests it again
       // with code 1, making the same call whether or not a rationale should be shown.
       checkPermission()
        val context = requireContext()
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_SETTINGS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.WRITE_SETTINGS
                )
            ) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.WRITE_SETTINGS), 1
                )
            } else {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.WRITE_SETTINGS), 1
                )
            }
        }

        // Kotlin string concatenation turns a null first_name into the text "null" after the
        // greeting.
        requireView().findViewById<TextView>(R.id.welcome_txt).text =
            CommonUtils.getCurrentTimeGreetings() + " " + viewModel.getProfile().profile?.first_name
        // The intro shows at most once, and only for admins (wiselywallet_admin == 1) while the
        // intro preference is unset; showIntro sets it.
        if (!(PrefrenceManager(requireContext()).isAdminDashboardIntroStatus())) {
            if (viewModel.getProfile().profile?.wiselywallet_admin == 1) {
                showIntro()
            }
        }
        // An admin whose willing-switch preference is 0 is logged out and passed to
        // employeetoAdminSwitch. The return skips the update check, the chart observers and the
        // status requests, so on this pass the dashboard gets no data.
        if (viewModel.getProfile().profile?.wiselywallet_admin == 1) {
            if (PrefrenceManager(requireContext()).getIswillingSwitch() == 0) {
                viewModel.logout()
                employeetoAdminSwitch()
                return
            }
        }
        // Reached only when the admin switch above did not return early.
        checkForUpdates()
        initializeObservers()
        viewModel.getAppStatus()
        viewModel.getAccountStatus()
    }

    /**
     * The activity == null test short-circuits, so requireActivity is not called on a detached
     * fragment. In that case the request still goes through the fragment with code 101.
     */
    private fun checkPermission() {
        val permissionHomeScreen = arrayOf<String>(Manifest.permission.WRITE_SETTINGS)
        if (activity == null || ContextCompat.checkSelfPermission(
                requireActivity(),
                Manifest.permission.WRITE_SETTINGS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(permissionHomeScreen, 101)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Signs in as admin with the temporary password and phone stored in SharedPref, and on success
     * opens AdminMainActivity.
     */
    private fun employeetoAdminSwitch() {
        // Returns early when the fragment is detached, since requireContext below would throw.
        if (context == null) {
            return
        }
        val signInBody = Oauth(Profile())
        // Runs only while the admin-logged-in flag is 0. Once a sign-in has succeeded and set it
        // to 1, later calls do nothing.
        if (SharedPref(requireContext()).getIsAdminLoggedIn() == 0) {

            signInBody.profile?.password = SharedPref(requireContext()).gettemp_password()
            signInBody.profile?.role = Constants.Admin.name
            signInBody.profile?.mobile = SharedPref(requireContext()).gettemp_phone()

            viewModel.signInAdmin(signInBody)
            // Each call adds a new observer tied to the fragment's lifecycle, and every sign-in
            // result goes through ViewUtils.setStatus as a toast.
            viewModel.observeSignIn().observe(this, Observer {
                ViewUtils.setStatus(
                    activity,
                    view,
                    it.status,
                    it.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST,
                    it.exception
                )

                // The flag is set before AdminMainActivity starts, so a later pass through
                // onViewCreated skips the sign-in.
                if (it.status == Status.SUCCESS) {
                    it.data?.let { it1 -> viewModel.saveProfile(it1) }
                    viewModel.updateFirebaseToken()
                    context?.let { it1 -> SharedPref(it1).setIsAdminLoggedin(1) }
                    startActivity(Intent(activity, AdminMainActivity::class.java))
                }

            })
        }
    }

    /**
     * Only these five views restart the countdown. The cards that navigate away cancel it instead,
     * through startFragment or onPause.
     */
    private fun checkuserInteraction() {

        requireView().findViewById<Toolbar>(R.id.employee_toolbar).setOnClickListener {
            timer?.cancel(); timer?.start()
        }
        requireView().findViewById<LineChart>(R.id.lineChart_employee).setOnClickListener {
            timer?.cancel(); timer?.start()
        }
        requireView().findViewById<RelativeLayout>(R.id.employee_linechart_card).setOnClickListener {
            timer?.cancel(); timer?.start()
        }
        requireView().findViewById<PieChart>(R.id.pieChart).setOnClickListener {
            timer?.cancel(); timer?.start()
        }
        requireView().findViewById<LinearLayout>(R.id.employee_piechart_card).setOnClickListener {
            timer?.cancel(); timer?.start()
        }


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }


    /**
     * Asks Play Core for update info asynchronously. handleUpdate runs only on success, and a
     * failed lookup is ignored.
     */
    private fun checkForUpdates() {
        val appUpdateManager = AppUpdateManagerFactory.create(requireContext())

        val appUpdateInfo = appUpdateManager.appUpdateInfo

        appUpdateInfo.addOnSuccessListener {
            handleUpdate(appUpdateManager, appUpdateInfo)
        }
    }

    /**
     * Forwards to the immediate path; no other update type is handled.
     */
    private fun handleUpdate(appUpdateManager: AppUpdateManager, appUpdateInfo: Task<AppUpdateInfo>) {
        handleImmediateUpdate(appUpdateManager, appUpdateInfo)
    }

    private fun handleImmediateUpdate(appUpdateManager: AppUpdateManager, appUpdateInfo: Task<AppUpdateInfo>) {

        // Reading result is valid here because this runs from the success listener. The flow
        // starts only when an update is available or a developer-triggered update is in progress,
        // and only if the immediate type is allowed.
        if ((appUpdateInfo.result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE || appUpdateInfo.result.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) && appUpdateInfo.result.isUpdateTypeAllowed(
                AppUpdateType.IMMEDIATE
            )) {
            // Request the update.
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo.result,
                // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                AppUpdateType.IMMEDIATE,
                // The current activity making the update request.
                requireActivity(),
                REQUEST_UPDATE
            )
        }
    }


    private fun pettyCash() {

        startFragment(PettyCashFragment.newInstance())
    }


    /**
     * Only triggers the load. The list reaches the charts through the observer set in
     * initializeObservers.
     */
    private fun getpettycashrequest() {
        pettyviewmodel.getPettyCashRequests()
    }


    private fun salaryAdvance() {
        startFragment(SalaryAdvanceFragment.newInstance())
    }

    private fun myProfile() {
        startFragment(ProfileFragment.newInstance())
    }

    /**
     * Notifications is an activity, so this fragment pauses and onPause cancels the timer;
     * onResume restarts it on return.
     */
    private fun notifications() {
        startActivity(Intent(activity, Notifications::class.java))


    }


    /**
     * The timer is cancelled first because the replaced fragment leaves the screen. The back stack
     * entry lets Back bring this fragment back, which rebuilds its view, creates a new timer and
     * restarts it. With no activity, nothing happens.
     */
    private fun startFragment(fragment: Fragment) {
        timer?.cancel()
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.container, fragment)?.addToBackStack("")?.commit()
    }


    /**
     * Registers the account-status, app-status and notification-count observers on the fragment's
     * lifecycle, in place of those of the previous resume. It then requests the notification count.
     */
    private fun loadNotifications() {

        viewModel.observeAccountStatus().removeObservers(this)
        viewModel.observeAppStatus().removeObservers(this)
        viewModel.observeNotificationCount().removeObservers(this)
        // Attached after removeObservers(this), so observers from earlier resumes do not pile up
        // and repeat toasts.
        viewModel.observeAccountStatus().observe(this, Observer {

            ViewUtils.setStatus(activity, view, it.status, it.message, false, ViewUtils.ErrorViewTypes.TOAST)
            if (it.status == Status.SUCCESS) {
                // A profile status of exactly 1 shows the inactive card with the server message.
                // Any other value, null included, reloads the requests, enables the three controls
                // and hides the card.
                if (it.data?.profile?.status != 1) {
                    pettyviewmodel.getPettyCashRequests()

                    requireView().findViewById<LinearLayoutCompat>(R.id.imgNotifications).isEnabled = true
                    requireView().findViewById<LinearLayoutCompat>(R.id.cardPettyCash).isEnabled = true
                    requireView().findViewById<LinearLayoutCompat>(R.id.cardSalaryAdvance).isEnabled = true
                    requireView().findViewById<MaterialCardView>(R.id.inactivecard).visibility = View.GONE
                } else {

                    CommonUtils.toast(context, it.data?.message)
                    requireView().findViewById<MaterialCardView>(R.id.inactivecard).visibility = View.VISIBLE

                    requireView().findViewById<TextView>(R.id.message).text = it.data?.message



                }
            } else if (it.status == Status.LOADING) {

            } else if (it.status == Status.ERROR) {


            }
        })

        viewModel.observeAppStatus().observe(this, Observer {

            ViewUtils.setStatus(activity, view, it.status, it.message, false, ViewUtils.ErrorViewTypes.TOAST)
            if (it.status == Status.SUCCESS) {


                try {
                    // If the context is null, pInfo and version are both null, and the comparison
                    // below then depends only on the server value.
                    val pInfo: PackageInfo? = context?.packageName?.let { it1 ->
                        context?.packageManager?.getPackageInfo(it1, 0)
                    }
                    val version: String? = pInfo?.versionName
                    // Compares the server's versionCode field, as text, with the installed
                    // versionName. Any inequality, including null on one side, raises the toast
                    // and the dialog on every successful status reply.
                    if (it?.data?.version?.versionCode != version) {
                        CommonUtils.toast(context, "New Update Available")

                        // context!! throws if the fragment is detached when the reply arrives. The
                        // dialog model supplies only a positive label.
                        ViewUtils.simpleYesNoDialog(
                            context!!, getString(R.string.update_dialog_title), getString(
                                R.string.update_dialog_message
                            ), (SimpleDialogModel(getString(R.string.update_dialog_yes), null, null)),

                            object : OnViewItemClick {
                                // setPackage limits the view intent to the store app. If that app
                                // is not installed, startActivity throws
                                // ActivityNotFoundException.
                                override fun onPositiveClick() {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")
                                    intent.setPackage("com.android.vending")
                                    startActivity(intent)
                                }

                                override fun onNegativeClick() {

                                }

                                override fun onNeutral() {

                                }
                            })


                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // Only getPackageInfo throws NameNotFoundException; it is printed and no
                    // dialog is shown.
                    e.printStackTrace()
                }
            } else if (it.status == Status.LOADING) {

            } else if (it.status == Status.ERROR) {


            }
        })

        // Ignores replies without data. Otherwise it updates the in-app badge, the launcher icon
        // badge and the badge service with the same count.
        viewModel.observeNotificationCount().observe(this, Observer {

            if (it?.data != null) {
                // Binding the same BadgeView again on each reply keeps a single badge on the
                // notification icon.
                val badge =
                    qBadgeView.bindTarget(requireView().findViewById<LinearLayoutCompat>(R.id.imgNotifications))
                // A null inner count shows as the text "null" here, while count below falls back
                // to 0.
                badge.setBadgeText("" + it.data?.data)

                var count = 0

                try {
                    count = it.data?.data ?: 0
                } catch (ignored: NumberFormatException) {
                }

                //Set the count to badger
                ShortcutBadger.applyCount(context, count)
                //Check if the launcher support badger after setting the count
                ShortcutBadger.isBadgeCounterSupported(context)
                // The count is passed to BadgeIntentService under the extra key "badgeCount".
                activity?.startService(
                    Intent(context, BadgeIntentService::class.java)
                        .putExtra("badgeCount", count)
                )
            }

        })
        // Requested only after the observers above are attached, so the reply has a listener.
        viewModel.notificationCount()
    }


    /**
     * Public; onResume calls it on each return to reload the request list.
     */
    fun loadData() {

        pettyviewmodel.getPettyCashRequests()
    }

    private fun initializeObservers() {
        // Tied to viewLifecycleOwner, so the observer goes away with the view. A rebuilt view
        // attaches a new one in onViewCreated.
        pettyviewmodel.observePettyCashRequests().observe(viewLifecycleOwner, Observer {
            if (it.status == Status.SUCCESS) {

                // The charts are redrawn only when statusCode is 1 and requests is non-null.
                // Otherwise they keep what they last showed.
                if (it.data?.statusCode == 1 && it.data?.PettyCash?.requests != null) {
                    val expenses = it.data?.PettyCash?.requests

                    linechart(expenses!!)
                    pieChart(expenses)
                    // A successful load counts as activity and restarts the session countdown.
                    timer?.cancel(); timer?.start()

                }


            } else if (it.status == Status.LOADING) {

            } else if (it.status == Status.ERROR) {
                // An Unauthorized error is an invalid token: the user is logged out and sent to
                // AuthActivity. Any other failure, such as no network, keeps the session.
                if (it.exception?.errorType != "Unauthorized") return@Observer
                viewModel.logout()
                Toast.makeText(getContext(), "Token Invalid, try logging in again", Toast.LENGTH_SHORT).show()
                startActivity(Intent(getContext(), AuthActivity::class.java))


            }
        })


    }


    /**
     * Colour index 0 goes to the disbursed series and index 1 to the requested series, picked
     * through i % colors.size.
     */
    private val colors =
        intArrayOf(ColorTemplate.VORDIPLOM_COLORS[0], ColorTemplate.VORDIPLOM_COLORS[1])

    /**
     * IndexAxisValueFormatter maps x index j to entry j of this list. Each series starts it anew,
     * so the labels are those of the last series drawn, the requested one.
     */
    val xAxisValues = ArrayList<String>()

    private var pettyRequests: ArrayList<PettyCashRequest> = ArrayList()






    /**
     * Builds two series from the requests, disbursed (first) and requested (second). Each point
     * has an index as its x value and a parsed amount as its y value, and the x labels are
     * month-day text cut from the timestamps.
     */
    private fun linechart(expenses: ArrayList<PettyCashRequest>) {
        // Used for the legend text and the right axis text.
        val blackColor = ContextCompat.getColor(
            requireContext(),
            R.color.black
        )

        Timber.d("In the line chart now")


        requireView().findViewById<LineChart>(R.id.lineChart_employee).setDrawGridBackground(false)


        requireView().findViewById<LineChart>(R.id.lineChart_employee).setDrawBorders(false)
        // Only the left axis is drawn. Drag and scale are on, and with pinch zoom off the library
        // scales x and y separately.
        requireView().findViewById<LineChart>(R.id.lineChart_employee).description.isEnabled = false
        // no description text
        requireView().findViewById<LineChart>(R.id.lineChart_employee).axisLeft.isEnabled =
            true // draw y-axis label from left
        requireView().findViewById<LineChart>(R.id.lineChart_employee).axisLeft.setDrawAxisLine(true)
        requireView().findViewById<LineChart>(R.id.lineChart_employee).axisLeft.setDrawGridLines(false)
        requireView().findViewById<LineChart>(R.id.lineChart_employee).axisRight.isEnabled =
            false // draw y-axis label from right
        requireView().findViewById<LineChart>(R.id.lineChart_employee).axisRight.setDrawAxisLine(true)
        requireView().findViewById<LineChart>(R.id.lineChart_employee).axisRight.setDrawGridLines(false)
        requireView().findViewById<LineChart>(R.id.lineChart_employee).xAxis.setDrawAxisLine(false)
        requireView().findViewById<LineChart>(R.id.lineChart_employee).xAxis.setDrawGridLines(false)
        requireView().findViewById<LineChart>(R.id.lineChart_employee).axisRight.textColor =
            blackColor
        requireView().findViewById<LineChart>(R.id.lineChart_employee).setTouchEnabled(true)
        requireView().findViewById<LineChart>(R.id.lineChart_employee).isDragEnabled = true
        requireView().findViewById<LineChart>(R.id.lineChart_employee).setScaleEnabled(true)

        requireView().findViewById<LineChart>(R.id.lineChart_employee).setPinchZoom(false)

        val xAxis: XAxis = requireView().findViewById<LineChart>(R.id.lineChart_employee).xAxis

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setTextColor(Color.BLACK)
        // A granularity of 1 keeps the x labels on whole indices, so each label lines up with one
        // entry position.
        xAxis.granularity = 1f
        xAxis.setCenterAxisLabels(false)
        xAxis.setDrawAxisLine(true)


        // Both axes animate over 2000 ms.
        requireView().findViewById<LineChart>(R.id.lineChart_employee).animateXY(2000, 2000)
        val legend = requireView().findViewById<LineChart>(R.id.lineChart_employee).legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.textColor = blackColor
        legend.setDrawInside(false)

        val dataSets = ArrayList<ILineDataSet>()

        val requestedAmounts = ArrayList<String>()
        val requestlabelCategories = ArrayList<String>()


       // Every request adds an amount, but a label is added only when createdAt is non-null. One
       // missing createdAt leaves more amounts than labels, and the indices after it shift.
       for (i in expenses){
            val requested = i.requestedAmount
            val requestlabelCategory = i.createdAt


            Log.d("CHART_RESPONSE","category: "+requested)
            // The !! makes a null requestedAmount throw, so every request must carry one.
            requestedAmounts.add(requested!!)
            // For a timestamp shaped like "a-b-c d", substringAfter and substringBefore keep
            // "b-c".
            requestlabelCategory?.substringAfter("-")?.substringBefore(" ")
                ?.let { requestlabelCategories.add(it) }


        }



        Timber.d("RequestedAmount: $requestedAmounts")

        val disburseddate = ArrayList<String>()
        val disbursedAmount = ArrayList<String>()
        // The date and the amount are added together and only when disbursedAt is present, so
        // these two lists always stay the same length. disbursedAmount must then be non-null or
        // the !! throws.
        for (i in expenses) {
           val disdate = i.disbursedAt
            val disamount = i.disbursedAmount
            val da = disdate?.substringAfter("-")?.substringBefore(" ")

            Log.d("CHART_RESPONSE","month: "+da)

            if(da!=null){
                disburseddate.add(da)
                disbursedAmount.add(disamount!!)
            }
        }
               Log.d("CHART_RESPONSE","month:"+disburseddate+" ")
        Timber.d("Disbursed Amount: $disburseddate")
        val pairedRequestLabels :ArrayList<String> = ArrayList();
        val pairedRequestedAmounts :ArrayList<String> = ArrayList();
        val pairedDisbursedDates :ArrayList<String> = ArrayList();
        val pairedDisbursedAmounts :ArrayList<String> = ArrayList();

        // Entries missing in any of the lists are logged and skipped
        for (i in 0..disburseddate.size) {
            try {

                val rq = requestlabelCategories[i]

                val rqa = requestedAmounts[i]
                val dd = disburseddate[i]
                val dqa = disbursedAmount[i]



                pairedRequestLabels.add(rq)
                pairedRequestedAmounts.add(rqa)

                pairedDisbursedDates.add(dd)
                pairedDisbursedAmounts.add(dqa)


                Log.d("CHART_RESPONSE","disdate: "+pairedDisbursedDates+" ")


            } catch (e: IndexOutOfBoundsException) {
                Timber.d(e)
            }
        }







        // Two passes: i == 0 builds the disbursed series and i == 1 the requested series. Since
        // xAxisValues is cleared each time, the formatter keeps the labels of the second pass.
        for (i in 0..1) {
            xAxisValues.clear()
            val yVals1 = ArrayList<Entry>()
            val disdate = ArrayList<String>()
            val disamount = ArrayList<String>()

            val seriesLabels :ArrayList<String>
            val seriesAmounts :ArrayList<String>

        if(i==0){
            seriesLabels = disburseddate
            seriesAmounts = disbursedAmount
        }
        else{
            seriesLabels = requestlabelCategories
            seriesAmounts = requestedAmounts
        }

                // Iterates over the labels and reads the amount at the same index. For example,
                // amounts ["150", "80.5"] give points (0, 150) and (1, 80.5), and an amount that
                // is not a number makes toFloat throw NumberFormatException.
                for (j in seriesLabels.indices) {
                    val strg = seriesAmounts[j]
                    val valy = strg.toFloat()

                    yVals1.add(
                        Entry(
                           j.toFloat(), valy
                        )
                    )

            xAxisValues.add(seriesLabels[j])

        }
        val xAxis: XAxis = requireView().findViewById<LineChart>(R.id.lineChart_employee).xAxis

            // Reassigned on each pass, so the last series' formatter is the one the axis keeps.
            xAxis.valueFormatter =
                IndexAxisValueFormatter(xAxisValues)

            // create a dataset and give it a type
            var set1: LineDataSet? = null
            if (i == 0) {

                set1 = LineDataSet(yVals1, "Disbursed Amount")
            } else {
                set1 = LineDataSet(yVals1, "Requested Amount ")

            }

            // Same width and circle size for both series; only the colour differs.
            set1.setLineWidth(2.5f)
            set1.setCircleRadius(4f)

            // i = 0 gives colors[0] and i = 1 gives colors[1].
            val color = colors[i % colors.size]
            set1.color = color
            set1.setCircleColor(color)

            dataSets.add(set1)
        }



        // create a data object with the data sets
        (dataSets[0] as LineDataSet).color = ColorTemplate.VORDIPLOM_COLORS[3]
        // The line above recolours the disbursed line with VORDIPLOM_COLORS[3], while its circles
        // keep the colors[0] tone set in the loop.
        val data = LineData(dataSets)

        // set data
        requireView().findViewById<LineChart>(R.id.lineChart_employee).setData(data)
        requireView().findViewById<LineChart>(R.id.lineChart_employee).invalidate()
        // Flips each set's value-label flag. Sets start with value labels on by library default,
        // so this hides them, and the invalidate below redraws.
        for (set in requireView().findViewById<LineChart>(R.id.lineChart_employee).data.getDataSets()) (set as LineDataSet).setDrawValues(
            !set.isDrawValuesEnabled
        )

        requireView().findViewById<LineChart>(R.id.lineChart_employee).invalidate()


    }








    /**
     * Draws one slice per category with the disbursed amounts summed. Slices show percentages of
     * the total and are labelled with the category names.
     */
    private fun pieChart(pettycash: List<PettyCashRequest>) {
        requireView().findViewById<PieChart>(R.id.pieChart).setUsePercentValues(true)
        requireView().findViewById<PieChart>(R.id.pieChart).description.isEnabled = false
        requireView().findViewById<PieChart>(R.id.pieChart).setExtraOffsets(5f, 10f, 5f, 5f)
        requireView().findViewById<PieChart>(R.id.pieChart).dragDecelerationFrictionCoef = 0.95f
        requireView().findViewById<PieChart>(R.id.pieChart).isDrawHoleEnabled = true
        requireView().findViewById<PieChart>(R.id.pieChart).setHoleColor(Color.WHITE)
        requireView().findViewById<PieChart>(R.id.pieChart).setTransparentCircleColor(Color.WHITE)
        requireView().findViewById<PieChart>(R.id.pieChart).setTransparentCircleAlpha(130)
        requireView().findViewById<PieChart>(R.id.pieChart).holeRadius = 58f
        requireView().findViewById<PieChart>(R.id.pieChart).transparentCircleRadius = 61f
        requireView().findViewById<PieChart>(R.id.pieChart).setDrawCenterText(true)
        requireView().findViewById<PieChart>(R.id.pieChart).rotationAngle = 0f
        requireView().findViewById<PieChart>(R.id.pieChart).isRotationEnabled = true
        requireView().findViewById<PieChart>(R.id.pieChart).isHighlightPerTapEnabled = true
        requireView().findViewById<PieChart>(R.id.pieChart).animateY(1400, Easing.EaseInOutQuad)

        val legend = requireView().findViewById<PieChart>(R.id.pieChart).legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.setDrawInside(false)
        legend.xEntrySpace = 10f
        legend.yEntrySpace = 0f
        legend.yOffset = 0f
        // The legend is disabled; the category names appear as slice labels instead.
        legend.isEnabled = false

        requireView().findViewById<PieChart>(R.id.pieChart).setEntryLabelColor(Color.BLACK)
        requireView().findViewById<PieChart>(R.id.pieChart).setEntryLabelTextSize(10f)

        val disburseAmount: ArrayList<String?> = ArrayList()
        val category: ArrayList<String?> = ArrayList()

        for (i in pettycash) {
            val pa = i.disbursedAmount
            val pc = i.category?.category
            // Skips requests with a null amount, an amount of exactly "0" or a null category. The
            // amount and category are added together, so the two lists stay index-aligned.
            if(pa!=null && pa != "0") {
                if(pc!=null ) {
                    disburseAmount.add(pa)
                    category.add(pc)

                }
            }
        }




        // Sum the amounts of repeated categories into their first occurrence
     for (c in 0 until category.size)

        {
            // The range of c was fixed at the start. Once removals shrink the lists, a later c
            // finds j already at or past the end and reads nothing.
            var j = c + 1
            while (j < category.size)
            {
                if(category[c]==category[j])
                {
                // Example: categories [A, B, A] with amounts [10, 5, 7.5] become [A, B] with
                // [17.5, 5].
                val sum  = disburseAmount[c]!!.toDouble() + disburseAmount[j]!!.toDouble()
                    // The sum is stored as Double text. For example, "10" and "7.5" give "17.5",
                    // and "10" and "5" give "15.0".
                    disburseAmount[c]= sum.toString()
                    disburseAmount.removeAt(j)
                    category.removeAt(j)
                    // j-- followed by j++ leaves j on the same index, which now holds the element
                    // that slid left, so that element is checked too.
                    j--

                }
                j++

            }


        }
        Log.d(ContentValues.TAG, "pieChart: "+disburseAmount+","+category)
        Timber.d("Amara: $disburseAmount")
        Timber.d("Amara: $category")

        val entries =
            ArrayList<PieEntry>()
        for (i in 0 until disburseAmount.size) {
            // The !! holds because nulls were filtered out above; toFloat still throws on a
            // non-numeric amount.
            val value = disburseAmount[i]!!.toFloat()
            // Both lists have the same length, so i % category.size is just i.
            val label = category[i % category.size]
            entries.add(
                PieEntry(value, label)
            )
        }

        val dataSet = PieDataSet(entries, " ")
        dataSet.setDrawIcons(true)
        dataSet.sliceSpace = 3f
        dataSet.iconsOffset = MPPointF(0f, 40f)
        dataSet.selectionShift = 10f
        val colors: ArrayList<Int> =
            ArrayList()
        // The palettes are concatenated in this order, and the library reuses them cyclically when
        // there are more slices than colours.
        for (c in ColorTemplate.VORDIPLOM_COLORS) colors.add(c)
        for (c in ColorTemplate.JOYFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.COLORFUL_COLORS) colors.add(c)
        for (c in ColorTemplate.LIBERTY_COLORS) colors.add(c)
        for (c in ColorTemplate.PASTEL_COLORS) colors.add(c)
        colors.add(ColorTemplate.getHoloBlue())
        dataSet.colors = colors
        // Overrides the 10f set above, so a tapped slice is not pushed outward.
        dataSet.selectionShift = 0f
        val data = PieData(dataSet)

        // With percent values on, amounts 30 and 10 show as 75 % and 25 %.
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(11f)
        data.setValueTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        requireView().findViewById<PieChart>(R.id.pieChart).data = data
        requireView().findViewById<PieChart>(R.id.pieChart).setUsePercentValues(true)
        requireView().findViewById<PieChart>(R.id.pieChart).highlightValues(null)
        requireView().findViewById<PieChart>(R.id.pieChart).invalidate()

    }



    /**
     * Points a single non-cancelable tap target at the profile button. MaterialIntro runs it only
     * when an activity is attached.
     */
    private fun showIntro() {
        val taps: MutableList<TapTarget> = ArrayList()
        taps.add(
            TapTarget.forView(
                requireView().findViewById<LinearLayoutCompat>(R.id.imgProfile),
                "Click the profile button to switch to Admin Account",
                context?.resources?.getString(R.string.dismiss_intro)
            ).cancelable(false)
                .id(1)
                .transparentTarget(true)
        )
        activity?.let {
            MaterialIntro.showIntroSequence(
                it,
                taps
            )
        }

        // The flag is set as soon as the sequence is launched, whether or not it is completed, so
        // the intro is not shown again.
        PrefrenceManager(requireContext()).setAdminDashboardIntoStatus(true)
    }






     /**
      * Replaces timer with a 60-second countdown ticking every second. It does not start the
      * timer; onResume and the interaction handlers do that.
      */
     fun sessionTimer() {
         timer =   object :CountDownTimer(60000L,1000L){


                override fun onTick(p0: Long) {

                    Log.d("tags", "Service Started")


                }

                // On expiry it logs out, clears the admin flag and the stored user, finishes the
                // hosting activity and opens the login intent from AuthActivity.
                override fun onFinish() {
                    Log.d("tags", "Call Logout by Service")
                    Toast.makeText(context, "Session expired", Toast.LENGTH_SHORT).show()
                    viewModel.logout()
                    context?.let {
                        SharedPref(it).setIsAdminLoggedin(0)
                    }
                    context?.let {
                        SharedPref(it).clearUser()
                    }
                    activity?.finish()
                    startActivity(context?.let { AuthActivity.getLoginIntent(it) })

                }


            }

    }

    /**
     * Time away from the screen is not counted. onResume restarts from a full minute rather than
     * resuming.
     */
    override fun onPause() {
        super.onPause()
        timer?.cancel()

    }

    /**
     * Stops the countdown so onFinish cannot run after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()


    }



}
