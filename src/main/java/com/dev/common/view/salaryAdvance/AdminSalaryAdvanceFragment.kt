/*
 * Shows an admin the list of salary advance requests for the position chosen in a status spinner,
 * with a 60-second inactivity timer that logs the user out. onViewCreated gets two activity-scoped
 * view models, wires the list and spinners, attaches the observer, creates the timer, and then
 * asks for the data. Each LiveData state drives the shimmer and the swipe spinner. On success the
 * list is stored and the adapter is rebuilt over it. Spinner selections, list scrolls, toolbar
 * clicks and onResume restart the timer. Navigation, onPause and onDestroy cancel it.
 */
package com.dev.common.view.salaryAdvance

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dev.common.R
import com.dev.common.common.ui.adapters.BaseRecyclerAdapter
import com.dev.common.data.SharedPref
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.OnRecyclerViewItemClick
import com.dev.common.utils.OnReloadClick
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.main.AdminMainMenuFragment
import com.dev.common.view.payments.AdminPayments
import com.dev.common.view.pettycash.AdminPettyCashFragment
import com.dev.common.view.profile.ProfileFragment
import com.facebook.shimmer.ShimmerFrameLayout

/**
 * The fragment is the selection listener for both spinners, so selections in either one reach the
 * same callbacks.
 */
class AdminSalaryAdvanceFragment : Fragment(), AdapterView.OnItemSelectedListener {
    private lateinit var viewModel: SalaryAdvanceViewModel
    private lateinit var authviewModel: AuthViewModel
    /**
     * Holds the list from the last successful load. The adapter and the click handler both index
     * into it.
     */
    var salaryAdvanceRequest: List<SalaryAdvanceRequest>? = ArrayList()
    private var baseAdapter: BaseRecyclerAdapter<SalaryAdvanceRequest>? = null
    /**
     * Counts onItemSelected calls from both spinners and is never reset.
     */
    var check = 0
    /**
     * Stays null until sessionTimer runs, so every use goes through a null-safe call.
     */
    var timer: CountDownTimer? = null


    companion object {
        fun newInstance(): AdminSalaryAdvanceFragment {
            return AdminSalaryAdvanceFragment()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Cancelling and starting again restarts the countdown from the full 60 seconds, so each
        // selection counts as activity.
        timer?.cancel(); timer?.start()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        timer?.cancel(); timer?.start()
        check++
        // Skip the selection callback fired when the spinner is first set up
        if (check > 1) {
            // On the first callback check becomes 1 and nothing loads. On the second it becomes 2
            // and the data is fetched again.
            filterList()
        }
    }

    /**
     * Filtering works by fetching again. loadData reads the status spinner's current position.
     */
    private fun filterList() {
        loadData()
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.admin_salary_advance_fragment, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view models must exist before the observers and loadData use viewModel. Observers
        // are attached before the request, so the states it produces are seen.
        initializeViewModel()
        initializeView()
        initializeObservers()
        sessionTimer()
        checkuserInteraction()
        // Each navigation click goes through startFragment, which cancels the timer before this
        // fragment is replaced.
        requireView().findViewById<LinearLayoutCompat>(R.id.cardPettyCash).setOnClickListener {
            startFragment(AdminPettyCashFragment.newInstance())
        }
        requireView().findViewById<LinearLayoutCompat>(R.id.zalegopay).setOnClickListener {
            startFragment(AdminPayments.newInstance())
        }

        requireView().findViewById<LinearLayoutCompat>(R.id.imgProfile_advance).setOnClickListener {
            startFragment(ProfileFragment.newInstance())
        }

        requireView().findViewById<LinearLayoutCompat>(R.id.admindashboardlayout).setOnClickListener {
            startFragment(AdminMainMenuFragment.newInstance())
        }
        loadData()
    }

    /**
     * The selected index is passed as it stands, so the order of the spinner's entries decides
     * what is requested.
     */
    fun loadData() {
        val spinner = requireView().findViewById<Spinner>(R.id.spinner_status)
        viewModel.getAdminSalaryAdvance(spinner.selectedItemPosition)
    }

    private fun initializeObservers() {
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // re-added when onViewCreated runs again. The reload callback given to ViewUtils calls
        // loadData.
        viewModel.observeSalaryAdvanceRequests().observe(viewLifecycleOwner, Observer {
            ViewUtils.setStatus(activity, view, it.status, it.message, true, it.data?.requests?.size, ViewUtils.ErrorViewTypes.TOAST, it.exception, object : OnReloadClick { override fun onClickListener() { loadData() } })
            if (it.status == Status.SUCCESS) {
                // data or requests may be null. initializeView then replaces the null with an
                // empty list.
                this.salaryAdvanceRequest = it.data?.requests
                initializeView()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).let { CommonUtils.setSwipeRefreshing(it, show = false) }
            } else if (it.status == Status.LOADING) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).let { CommonUtils.setSwipeRefreshing(it, show = true) }
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE

            } else if (it.status == Status.ERROR) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).let { CommonUtils.setSwipeRefreshing(it, show = false) }
                // An Unauthorized error is an invalid token: the session is ended and the login
                // screen opened. Any other failure, such as no network, keeps the session.
                if (it.exception?.errorType != "Unauthorized") return@Observer
                authviewModel.logout()
                Toast.makeText(context,"Token Invalid, try logging in again",Toast.LENGTH_SHORT).show()
                startActivity(Intent(context, AuthActivity::class.java))
            }
        })

        // A pull to refresh repeats the request with the status spinner's current position.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).setOnRefreshListener {
            loadData()
        }
    }

    /**
     * Runs from onViewCreated and again on each successful load. Each run reassigns both spinner
     * listeners and builds a new adapter over the current list. The categories spinner is hidden
     * but keeps this fragment as its listener.
     */
    internal fun initializeView() {
        requireView().findViewById<Spinner>(R.id.spinner_categories).visibility = View.GONE
        requireView().findViewById<Spinner>(R.id.spinner_categories).onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinner_status).onItemSelectedListener = this
        if (context == null) return
        if (context == null) return
        // Replacing null with an empty list keeps the non-null assertion below from throwing when
        // a load returned no requests.
        if (this.salaryAdvanceRequest == null) this.salaryAdvanceRequest = ArrayList()
        this.baseAdapter = BaseRecyclerAdapter(requireContext(), this.salaryAdvanceRequest!!, object : OnRecyclerViewItemClick {
            override fun onClickListener(position: Int) {
                if (this@AdminSalaryAdvanceFragment.salaryAdvanceRequest != null) {
                    // position comes from the adapter built over this same list, so it indexes the
                    // list the user sees.
                    startSalaryAdvanceDetailFragment(this@AdminSalaryAdvanceFragment.salaryAdvanceRequest!![position])
                }
            }

            override fun onLongClickListener(position: Int) {

            }
        })
        // A grid with a span count of 1 lays the items out as a single column.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(context, 1)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = baseAdapter
        this.baseAdapter!!.notifyDataSetChanged()
    }

    /**
     * The timer is cancelled here. onPause also cancels it, and onResume restarts it when the user
     * returns.
     */
    private fun startSalaryAdvanceDetailFragment(salaryAdvanceRequest: SalaryAdvanceRequest) {
        timer?.cancel()
        if (activity != null) {
            activity!!.startActivity(context?.let { SalaryAdvanceDetails.getIntent(it, salaryAdvanceRequest) })
        }
    }

    private fun initializeViewModel() {
        // Scoped to the activity, so these view model instances are shared with anything else that
        // asks for them from the same activity. activity!! needs the fragment to be attached, as
        // it is during onViewCreated.
        val activit = activity!!
        viewModel = ViewModelProviders.of(activit).get(SalaryAdvanceViewModel::class.java)
        authviewModel = ViewModelProviders.of(activit).get(AuthViewModel::class.java)
    }
    /**
     * The fragment replaces whatever is in R.id.container and is added to the back stack under an
     * empty name. Going back recreates this fragment's view, and with it a new timer.
     */
    private fun startFragment(fragment: Fragment) {
        timer?.cancel()
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.container, fragment)?.addToBackStack("")
            ?.commit()
    }
    fun sessionTimer() {
        // Runs for 60,000 ms and ticks every 1,000 ms. It is only created here. onResume runs
        // after onViewCreated and starts it. start() on a running timer would add a second tick
        // chain and a second onFinish, so each restart cancels it first.
        timer = object : CountDownTimer(60000, 1000) {
            // Ticks only write to the log. The logout happens in onFinish.
            override fun onTick(millisUntilFinished: Long) {
                Log.d("tags", "Service Started")
            }
            // Runs only if 60 s pass without a restart. It logs out through AuthViewModel, clears
            // the admin flag and the stored user, finishes the activity and opens the login
            // screen.
            override fun onFinish() {
                Log.d("tags", "Call Logout by Service")
                Toast.makeText(this@AdminSalaryAdvanceFragment.context,"Session expired",Toast.LENGTH_SHORT).show()
                authviewModel.logout()
                context?.let { SharedPref(it).setIsAdminLoggedin(0) }
                context?.let { SharedPref(it).clearUser() }
                activity?.finish()
                startActivity(context?.let { AuthActivity.getLoginIntent(it) })
            }
        }
    }


    /**
     * Only list scrolls and toolbar clicks count as activity here. A tap on a list item cancels
     * the timer instead, through startSalaryAdvanceDetailFragment.
     */
    fun checkuserInteraction(){
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener( object:RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Log.v("tags", "onScrolled !!!!!")
                super.onScrolled(recyclerView, dx, dy)
               // onScrolled fires repeatedly during a drag or fling. Each call cancels before it
               // starts, so only one countdown runs.
               timer?.cancel(); timer?.start()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.v("scroll", "onScrollStateChanged newState "+newState )

            }
        })

        requireView().findViewById<Toolbar>(R.id.admin_advance_toolbar).setOnClickListener(){
            timer?.cancel(); timer?.start()
        }
    }

    /**
     * Cancelling on pause means the session cannot expire while the fragment is in the background.
     * The full 60 s start again in onResume.
     */
    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }
    /**
     * Cancelling here as well keeps onFinish from running after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        timer?.cancel(); timer?.start()
    }
}
