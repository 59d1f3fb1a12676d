/*
 * Shows the user's petty cash requests in a list with a total balance, lets two spinners narrow
 * that list, and logs the user out after 60 seconds of inactivity. onViewCreated wires things in
 * order: the activity-scoped view models come first because every observer and load uses them,
 * observers are registered before loadData asks for the list, and the timer is built before it is
 * first started. Responses from PettyCashViewModel arrive through LiveData observers, which update
 * the shimmer, the swipe-refresh indicator and the balance, and store the full list in
 * loadedRequests. initializeView then filters that list into pettyRequests and rebuilds the
 * adapter. Taps, scrolls and resumes restart the timer, and leaving the screen cancels it.
 */
package com.dev.common.view.pettycash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.common.R
import com.dev.common.common.ui.adapters.BaseRecyclerAdapter
import com.dev.common.data.SharedPref
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.models.pettycash.PettyCashCategory
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.models.pettycash.PettyCashSpending
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.OnRecyclerViewItemClick
import com.dev.common.utils.OnReloadClick
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.MaterialIntro
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.main.MainMenuFragment
import com.dev.common.view.notifications.Notifications
import com.dev.common.view.notifications.ui.notifications.NotificationsFragment
import com.dev.common.view.profile.ProfileFragment
import com.dev.common.view.salaryAdvance.SalaryAdvanceFragment
import com.getkeepsafe.taptargetview.TapTarget
import com.wang.avi.AVLoadingIndicatorView
import kotlinx.android.synthetic.main.petty_cash_fragment.*
import kotlinx.android.synthetic.main.petty_cash_fragment.view.*

class PettyCashFragment : Fragment(), AdapterView.OnItemSelectedListener {
    private lateinit var viewModel: PettyCashViewModel
    // The filtered list the adapter shows. Item clicks index into this list, not into
    // loadedRequests.
    private var pettyRequests: MutableList<PettyCashRequest>? = ArrayList()
    // The full list from the last successful response. Filtering never changes it, so a filter
    // change can be undone without a new request.
    private var loadedRequests: MutableList<PettyCashRequest>? = ArrayList()
    private var baseAdapter: BaseRecyclerAdapter<PettyCashRequest>? = null
    // An empty string means no filter. filterList sets both values from the spinners.
    private var categoryFilter: String = ""
    private var statusFilter: String = ""
    var balance: Int? = null
    private var avi: AVLoadingIndicatorView? = null


    // Stays null until sessionTimer builds it, which is why most calls use ?.; the !! calls rely
    // on sessionTimer having run first.
    var timer: CountDownTimer? = null


    // Any spinner change counts as user activity, so the inactivity deadline restarts before the
    // list is re-filtered.
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
        timer!!.cancel(); timer!!.start()
        filterList()
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {
    }


    // Position 0 means no filter and maps to an empty string. Any other position uses the selected
    // item's text. The list is then rebuilt from the requests already loaded.
    private fun filterList() {
        categoryFilter =
            if (requireView().spinner_categories.selectedItemPosition == 0) "" else requireView().spinner_categories.selectedItem.toString()
        statusFilter =
            if (requireView().spinner_status.selectedItemPosition == 0) "" else requireView().spinner_status.selectedItem.toString()
        initializeView()
    }

    companion object {
        fun newInstance() = PettyCashFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.petty_cash_fragment, container, false)

    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: initializeObservers, observeData, loadData and the timer's logout all
        // read viewModel or authviewModel.
        initializeViewModel()
        initializeView()
        initializeObservers()
        observeData()
        // Only builds the timer. The start on the next lines is what begins the 60-second count.
        sessionTimer()
        checkuserInteraction()
    
        timer?.cancel(); timer?.start()

        // checkuserInteraction has already set a listener on this button that only cancels the
        // timer. A view keeps one click listener, so this one replaces it.
        fab_create_request.setOnClickListener {
            showNewPettyCashRequestDialog()
        }
        // Fixed id that loadDatapetty passes on after an update response.
        resourceId = 1

        linear_back.setOnClickListener {
            timer?.cancel()
            activity?.onBackPressed()
        }

        img_help_petty.setOnClickListener {
            showIntro()
        }
        // The preference is set inside showIntro, so the intro appears by itself only until it has
        // been shown once. The help icon can still show it at any time.
        if (!PrefrenceManager(context!!).isPettyCashFragmentIntroStatus()) {
            timer?.cancel(); timer?.start()
            showIntro()
        }

        // Runs after the observers are registered, so the LOADING and SUCCESS states from this
        // request reach them.
        loadData()

        pettycashDashboard.setOnClickListener {
            Dashboard()
        }
        SalaryAdvance_menu.setOnClickListener {
            SalaryAdvance()
        }
        imgProfile.setOnClickListener {
            myProfile()

        }
        imgNotifications_petty.setOnClickListener {
            notificationsFrafgment()
        }

    }

    @SuppressLint("ClickableViewAccessibility")
        private fun checkuserInteraction() {

        // A tap on the top area counts as activity and gives a fresh 60 s.
        upperlinearlayout.setOnClickListener {
            timer!!.cancel(); timer!!.start()
        }

        // onScrolled fires many times during one scroll, and each call restarts the timer.
        // onScrollStateChanged only logs.
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.v("scroll", "onScrollStateChanged newState $newState")

            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Log.v("tags", "onScrolled !!!!!")
                super.onScrolled(recyclerView, dx, dy)
                timer?.cancel(); timer?.start()

            }
        })



        menu_card.setOnClickListener {
            timer?.cancel(); timer?.start()
        }
        fab_create_request.setOnClickListener {
            timer?.cancel()
        }



    }


    private var avatar: ImageView? = null
    // Holds the first URL from the last successful image upload and is passed to loadImage.
    private var receiptImageUrl: String? = "  "
    fun loadData() {
        // Only starts the request. The result reaches the observer set in initializeObservers,
        // which updates the balance and the list.
        viewModel.getPettyCashRequests()

    }

    private fun notificationsFrafgment() {
        startFragment(NotificationsFragment.newInstance())
    }

    private fun Dashboard() {
        startFragment(MainMenuFragment.newInstance())
    }


    private fun myProfile() {
        startFragment(ProfileFragment.newInstance())
    }

    private fun SalaryAdvance() {
        startFragment(SalaryAdvanceFragment.newInstance())
    }

    // Cancels the timer before swapping this fragment out of R.id.container. The transaction goes
    // on the back stack, so Back returns here, and onResume then restarts the timer.
    private fun startFragment(fragment: androidx.fragment.app.Fragment) {
        timer?.cancel()
        activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container, fragment)
            ?.addToBackStack("")?.commit()
    }

    private fun notifications() {
        startActivity(Intent(activity, Notifications::class.java))

    }

    private var categories: List<PettyCashCategory>? = null

    private fun initializeObservers() {
        // Each emission first goes to ViewUtils.setStatus with the request count and a reload
        // callback that calls loadData again. The branches below then update this screen's own
        // views.
        viewModel.observePettyCashRequests()
            .observe(viewLifecycleOwner, Observer { resource ->
                ViewUtils.setStatus(
                    activity,
                    view,
                    resource!!.status,
                    resource.message,
                    true,
                    resource?.data?.PettyCash?.requests?.size,
                    errorViewType = ViewUtils.ErrorViewTypes.TOAST,
                    exception = resource.exception,
                    onClick = object : OnReloadClick {
                        override fun onClickListener() {
                            loadData()
                        }
                    }
                )
                when (resource.status) {
                    Status.SUCCESS -> {
                        // The balance text is the ksh string followed directly by totalBalance.
                        requireView().txt_total_balance.text =
                            getString(R.string.ksh) + "" + resource.data?.PettyCash?.totalBalance

                        // The list from the response replaces the loaded one. initializeView then
                        // rebuilds the adapter around the requests that pass the filters.
                        loadedRequests = resource.data?.PettyCash?.requests
                        initializeView()
                        requireView().shimmer_view_container.stopShimmer()
                        requireView().shimmer_view_container.visibility = View.GONE
                        CommonUtils.setSwipeRefreshing(requireView().swipe_view, false)

                    }
                    Status.LOADING -> {
                        requireView().txt_total_balance.text = getString(R.string.loading)
                        CommonUtils.setSwipeRefreshing(requireView().swipe_view, true)
                        requireView().shimmer_view_container.startShimmer()
                        requireView().shimmer_view_container.visibility = View.VISIBLE
                    }
                    // An error from the request list whose status is Unauthorized is an expired
                    // token: the user is logged out and sent to AuthActivity. Any other failure,
                    // such as no network, keeps the session and shows its message.
                    Status.ERROR -> {
                        requireView().txt_total_balance.text = "..."

                        requireView().shimmer_view_container.stopShimmer()
                        requireView().shimmer_view_container.visibility = View.GONE
                        CommonUtils.setSwipeRefreshing(requireView().swipe_view, false)
                        // return@Observer leaves only this callback, so the observer stays
                        // registered for later emissions.
                        if (resource.exception?.errorType != "Unauthorized") return@Observer
                        // Logs out through the auth view model before opening AuthActivity, so the
                        // login screen starts with no user session.
                        authviewModel.logout()
                        Toast.makeText(context, "Token Invalid, try logging in again", Toast.LENGTH_SHORT).show()
                        startActivity(
                            Intent(
                                context,
                                AuthActivity::class.java
                            )
                        )
                    }
                }
            })

        requireView().swipe_view.setOnRefreshListener {
            loadData()
        }
    }

    private lateinit var authviewModel: AuthViewModel

    // Called after each successful load and each filter change. Every call builds a new adapter
    // and layout manager instead of updating the old ones.
    fun initializeView() {
        // Hidden on every rebuild, so the category spinner is never visible on this screen.
        spinner_categories.visibility = View.GONE

        spinner_categories.onItemSelectedListener = this
        spinner_status.onItemSelectedListener = this
        // Returns before touching the adapter when the fragment has no context, such as after it
        // is detached.
        if (context == null) return

        // A null request list from the response becomes an empty list, so the adapter is never
        // built on null. An empty statusFilter or categoryFilter keeps every request.
        pettyRequests = (loadedRequests ?: ArrayList()).filter {
            (statusFilter.isEmpty() || it.statusName == statusFilter) && (categoryFilter.isEmpty() || it.category?.category == categoryFilter)
        }.toMutableList()
        // Example: loaded statuses Approved, Pending, Approved with statusFilter "Approved" leave
        // two items. Tapping position 1 opens the second Approved request, not Pending.
        baseAdapter = BaseRecyclerAdapter(
            context!!,
            pettyRequests!!,
            object : OnRecyclerViewItemClick {
                override fun onClickListener(position: Int) {
                    if (pettyRequests != null) {
                        startPettyCashDetailFragment(pettyRequests!![position])
                    }
                }

                override fun onLongClickListener(position: Int) {
                }
            }
        )
        val mLayoutManager = GridLayoutManager(context, 1)
        recycler_view.layoutManager = mLayoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = baseAdapter
        baseAdapter!!.notifyDataSetChanged()
    }

    private fun startPettyCashDetailFragment(pettyCashRequest: PettyCashRequest) {
        // Opening details counts as leaving the screen, so the countdown stops here. onResume
        // starts it again on return.
        timer?.cancel()
        activity?.startActivity(context?.let { PettyCashDetails.getIntent(it, pettyCashRequest) })
    }

    private var resourceId: Int? = null
    // Does nothing until onViewCreated sets resourceId. After that it passes
    // PettyCashRequest.view(1) to viewPettyCashRequest.
    fun loadDatapetty() {

        if (resourceId != null) {
            resourceId?.let { PettyCashRequest.view(it) }?.let { viewModel.viewPettyCashRequest(it) }
        }

    }

    private var pettyRequestSpendings: MutableList<PettyCashSpending>? = ArrayList()

    private fun observeData() {
        // Observes updates to a request. Both success and error show the response's message, stop
        // the loading indicators and then call loadDatapetty.
        viewModel.observeUpdatePettyCashRequest()
            .observe(viewLifecycleOwner, Observer { resource ->
                ViewUtils.setStatus(
                    activity,  view, resource!!.status, resource.message, false,
                    errorViewType = ViewUtils.ErrorViewTypes.TOAST
                )
                when (resource.status) {
                    Status.SUCCESS -> {
                        CommonUtils.toast(context, resource.data?.message)
                        requireView().shimmer_view_container.stopShimmer()
                        requireView().shimmer_view_container.visibility = View.GONE
                        CommonUtils.setSwipeRefreshing(requireView().swipe_view, false)
                        loadDatapetty()
                    }
                    Status.LOADING -> {
                        CommonUtils.setSwipeRefreshing(requireView().swipe_view, true)
                        requireView().shimmer_view_container.startShimmer()
                        requireView().shimmer_view_container.visibility = View.VISIBLE

                    }
                    Status.ERROR -> {
                        CommonUtils.toast(context, resource.data?.message)
                        requireView().shimmer_view_container.stopShimmer()
                        requireView().shimmer_view_container.visibility = View.GONE
                        CommonUtils.setSwipeRefreshing(requireView().swipe_view, false)
                        loadDatapetty()

                    }
                }
            })

        // Other statuses, including a null resource, only reach setStatus and change nothing here.
        viewModel.observeUploadImage()
            .observe(viewLifecycleOwner, Observer { uploadImageResource ->
                ViewUtils.setStatus(
                    activity, view,
                    uploadImageResource?.status, uploadImageResource?.message, false,
                    errorViewType = ViewUtils.ErrorViewTypes.TOAST,
                    exception = uploadImageResource?.exception
                )
                when (uploadImageResource?.status) {
                    Status.SUCCESS -> {
                        if (uploadImageResource.data?.data != null) {
                            // Only the first URL in the upload response is kept.
                            receiptImageUrl = uploadImageResource.data!!.data!!.urls?.get(0)?.hyperLinkUrl
                            // The image is loaded only when an avatar view has been set. Otherwise
                            // only the URL is stored.
                            if (avatar != null) {
                                CommonUtils().loadImage(context!!, receiptImageUrl, avatar!!)
                            }
                        }
                    }
                    else -> {}
                }
            })

        // This replaces the refresh listener set in initializeObservers, because observeData runs
        // later. A swipe reloads the list.
        requireView().swipe_view.setOnRefreshListener {
            loadData()
        }
    }

    private fun showNewPettyCashRequestDialog() {

        // Does not cancel the timer itself. Replacing this fragment triggers onPause, which
        // cancels it.
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.container, PettyCashCreate.newInstance())?.addToBackStack("")?.commit()

    }

    private fun initializeViewModel() {
        // Both view models are scoped to the activity, so they outlive this fragment's view and
        // the same instances are returned to any fragment that asks through the same activity.
        viewModel = ViewModelProviders.of(activity!!).get(PettyCashViewModel::class.java)
        authviewModel = ViewModelProviders.of(activity!!).get(AuthViewModel::class.java)
    }

    private fun showIntro() {
        // Two targets, ids 1 and 2, are shown in order. cancelable(false) makes each one wait for
        // its own dismissal instead of closing on an outside tap.
        val sequence: MutableList<TapTarget> = ArrayList()

        val btnTap =
            requireView().fab_create_request

        sequence.add(
            TapTarget.forView(
                btnTap,
                "Click the + button to create a new request",
                context?.resources?.getString(R.string.dismiss_intro)
            ).cancelable(
                false
            ).id(1).transparentTarget(true)
        )

        val imageTap =
            requireView().img_help_petty

        sequence.add(
            TapTarget.forView(
                imageTap,
                "Click here to see this introduction again",
                context?.resources?.getString(R.string.dismiss_intro)
            ).cancelable(
                false
            ).id(2).transparentTarget(true)
        )

        activity?.let { MaterialIntro.showIntroSequence(it, sequence) }

        // Marked as seen as soon as the sequence is started, not when the user finishes it.
        PrefrenceManager(context!!).setPettyCashFragmentIntroStatus(true)

    }

    fun sessionTimer() {
        // This is a 60-second inactivity timeout. start() on a running timer would add a second
        // tick chain (and a second onFinish), so every restart cancels it first and the deadline
        // is a full 60 s from now; user activity keeps the session alive. onTick only logs;
        // onFinish is what matters.
        timer = object : CountDownTimer(60000, 1000) {
            // adjust the milli seconds here

            override fun onTick(millisUntilFinished: Long) {
                Log.d("tags", "Service Started")

            }

            // Runs only when 60 s pass with no restart. onPause and onDestroy cancel the timer, so
            // time spent off this screen does not count.
            override fun onFinish() {
                Log.d("tags", "Call Logout by Service")

                Toast.makeText(
                    context,
                    "Session expired",
                    Toast.LENGTH_SHORT
                ).show()
                // Clears the session in three places (auth view model, admin flag and stored user)
                // before closing this activity and opening the login screen.
                authviewModel.logout()
                context?.let { SharedPref(it).setIsAdminLoggedin(0) }
                context?.let { SharedPref(it).clearUser() }
                activity?.finish()
                startActivity(
                    context?.let {
                        AuthActivity.getLoginIntent(
                            it
                        )
                    }
                )


            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground gives a full 60 s, not the time left before the pause.
        timer?.cancel(); timer?.start()
    }

       override fun onPause() {
        super.onPause()
        // Stops the countdown while the fragment is not in the foreground, including while another
        // fragment replaces it.
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any running countdown so onFinish cannot fire after the fragment is gone.
        timer?.cancel()
    }

}
