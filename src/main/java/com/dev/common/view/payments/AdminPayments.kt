/*
 * Shows an admin list of payment requests filtered by a status spinner, and links to the
 * salary-advance, petty-cash, main-menu and pay-bills screens. Each load passes the spinner
 * position to PettyCashViewModel.getAdminPayments. A LiveData observer then switches the shimmer
 * placeholder and the swipe-refresh spinner and rebuilds the RecyclerView adapter on success.
 * onViewCreated wires the clicks, registers the observer, builds the session timer and then
 * attaches the listeners that restart it. Every screen change replaces R.id.container and cancels
 * the timer first.
 */
package com.dev.common.view.payments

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
import com.dev.common.adapters.PaymentsAdapter
import com.dev.common.data.SharedPref
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.OnRecyclerViewItemClick
import com.dev.common.utils.OnReloadClick
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.disburse.PayBillsFragment
import com.dev.common.view.main.AdminMainMenuFragment
import com.dev.common.view.pettycash.AdminPettyCashFragment
import com.dev.common.view.pettycash.PettyCashViewModel
import com.dev.common.view.salaryAdvance.AdminSalaryAdvanceFragment
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

class AdminPayments : Fragment(), AdapterView.OnItemSelectedListener{

    /**
     * Replaced by a new adapter on every successful load; it stays null if the fragment has no
     * context at that moment.
     */
    private var paymentAdapter: PaymentsAdapter? = null
    private lateinit var viewModel :PettyCashViewModel
    /**
     * Keeps the request list from the latest SUCCESS result.
     */
    private var pettyRequests: List<PettyCashRequest>? = ArrayList()
    /**
     * Built by sessionTimer and only started by user interaction, so it is null until
     * onViewCreated has run.
     */
    var timer: CountDownTimer?=null
    /**
     * Counts spinner selection callbacks. The spinner reports its initial selection once after the
     * listener is attached, so only the second and later calls reload; the initial list comes from
     * onResume.
     */
    var check = 0
    private lateinit var authviewModel: AuthViewModel


    companion object {

        fun newInstance() = AdminPayments()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ):
            View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_admin_payments, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both view models are scoped to this fragment, so a new fragment instance gets fresh
        // ones.
        viewModel = ViewModelProviders.of(this).get(PettyCashViewModel::class.java)
        authviewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        // Floating Button to Make Payment Request
        view.findViewById<FloatingActionButton>(R.id.fab_make_payment).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showNewPettyCashPaymentsDialog()
            }
        })

        view.findViewById<LinearLayoutCompat>(R.id.cardSalaryAdvance).setOnClickListener (object :View.OnClickListener{
            override fun onClick(v: View?) {
                startFragment(AdminSalaryAdvanceFragment.newInstance())
            }
        })

        view.findViewById<LinearLayoutCompat>(R.id.cardPettyCash).setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                startFragment(AdminPettyCashFragment.newInstance())
            }
        })

        view.findViewById<LinearLayoutCompat>(R.id.admindashboard).setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                startFragment(AdminMainMenuFragment.newInstance())
            }
        })
        view.findViewById<Spinner>(R.id.spinner_status).onItemSelectedListener = this
        // The first load is not started here; onResume runs after onViewCreated and calls
        // loadData.
        initializeObservers()
        sessionTimer()
        checkuserInteraction()
    }
    /**
     * With check at 1 (the initial callback) nothing happens; a user pick makes it 2 and reloads
     * with the new status.
     */
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
        check++
        if (check >1){
            filterList()
        }
    }
    private fun filterList() {
        loadData()
    }
    override fun onNothingSelected(p0: AdapterView<*>?) {

    }
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Uses the spinner's position as the status code, so the first entry sends 0, the second 1,
     * and so on. requireView throws if this runs while no view exists.
     */
    public fun loadData(){
        val spinner = requireView().findViewById<Spinner>(R.id.spinner_status)
        val statusCode = spinner.selectedItemPosition
        viewModel.getAdminPayments(statusCode)
    }


    private fun initializeObservers() {
        // Tied to the view's lifecycle, so updates stop when the view is destroyed, for example
        // when this fragment is replaced. setStatus receives the request count and shows errors as
        // a toast; its reload callback does nothing.
        viewModel.observePettyCashRequests().observe(viewLifecycleOwner, Observer {
            ViewUtils.setStatus(
                activity,
                view,
                it.status,
                it.message,
                true,
                it.data?.requests?.size,
                ViewUtils.ErrorViewTypes.TOAST,
                it.exception,
                object : OnReloadClick {
                    override fun onClickListener() {
                    }
                })
            // On success the list is stored, the adapter is rebuilt and both loading indicators
            // are hidden.
            if (it.status == Status.SUCCESS) {
                pettyRequests = it.data?.requests
                initViewPayments(it.data?.requests)
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                CommonUtils.setSwipeRefreshing(requireView().findViewById(R.id.swipe_view), false)

            }else if (it.status == Status.LOADING) {
                CommonUtils.setSwipeRefreshing(requireView().findViewById(R.id.swipe_view), true)
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE
                if (requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility == View.VISIBLE && requireView().findViewById<ShimmerFrameLayout>(
                        R.id.shimmer_view_container) != null) {
                    // Posts an empty Runnable with a 3000 ms delay; if posting throws, the load is
                    // requested again.
                    try {
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).postDelayed(Runnable {
                        }, 3000)
                    }catch (error : Exception){
                        loadData()
                    }
                }
            } else if (it.status == Status.ERROR) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                CommonUtils.setSwipeRefreshing(requireView().findViewById(R.id.swipe_view), false)
            }
        })
        // A pull to refresh reloads with whatever status the spinner currently shows.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                loadData()
            }
        })
    }

    private fun showNewPettyCashPaymentsDialog() {
        // The replace keeps this fragment on the back stack and destroys only its view, so
        // onDestroy does not run. The timer has to be cancelled here or it could log the user out
        // from another screen.
        timer?.cancel()
       val newFragment = PayBillsFragment.newInstance();
        // Pressing back recreates this view, which builds a new timer and reloads the list through
        // onResume.
        activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container,newFragment)?.addToBackStack("") ?.commit()
    }

    /**
     * A new adapter is built on each success with mode 0, and both item click handlers do nothing.
     */
    private fun initViewPayments(payments: List<PettyCashRequest>?) {

        paymentAdapter = context?.let {
            PaymentsAdapter(it, 0,payments, object : OnRecyclerViewItemClick {
                override fun onClickListener(position: Int) {
                }

                override fun onLongClickListener(position: Int) {
                }

            })
        }
        // A span count of 1 lays the items out as a single-column list.
        val layoutManager = GridLayoutManager(context, 1)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = paymentAdapter
        paymentAdapter!!.notifyDataSetChanged()
    }

        /**
         * Shares the rule from showNewPettyCashPaymentsDialog: cancel the timer, replace the
         * container and keep this screen on the back stack.
         */
        private fun startFragment(newFragment:Fragment) {
            timer?.cancel()
           activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container, newFragment) ?.addToBackStack("") ?.commit()
        }

    /**
     * Builds the 60-second session timer but does not start it. Scrolling the list or tapping the
     * toolbar starts it, and each start restarts the full countdown (cancelling first, as start()
     * on a running timer would add a second onFinish). The one-second ticks only log.
     */
    fun sessionTimer() {
        // 60000 ms total with a tick every 1000 ms, so onTick logs about 60 times per run.
        timer = object: CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d("tags", "Service Started")
            }

            // Logs out through AuthViewModel, resets the admin flag to 0, clears the stored user,
            // finishes the host activity and opens the login screen.
            override fun onFinish() {
                Log.d("tags", "Call Logout by Service")
                Toast.makeText(context, "Session expired", Toast.LENGTH_SHORT).show()
                authviewModel.logout()
                context?.let { SharedPref(it).setIsAdminLoggedin(0) }
                context?.let { SharedPref(it).clearUser() }
                activity?.finish()
                startActivity(context?.let { AuthActivity.getLoginIntent(it) })
            }
        }
    }
    fun checkuserInteraction () {
        // RecyclerView also calls onScrolled with dx and dy of 0 when a layout changes the visible
        // range. Showing a newly loaded list can therefore start the countdown without the user
        // scrolling.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(
            object  : RecyclerView.OnScrollListener(){
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int){
                    Log.v("tags", "onScrolled !!!!!")
                    super.onScrolled(recyclerView, dx, dy)
                    // Each scroll step restarts the full 60 seconds, so steady scrolling keeps the
                    // session alive.
                    timer?.cancel(); timer?.start()
                }

                // Only logs the new scroll state; it has no effect on the timer.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    Log.v("scroll", "onScrollStateChanged newState $newState")
                }
            }
        )
        // A tap on the toolbar is the other action that restarts the countdown.
        requireView().findViewById<Toolbar>(R.id.wallet_toolbar).setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View?) {
                timer?.cancel(); timer?.start()
            }
        })

    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops a running countdown so onFinish cannot log out after the fragment is gone.
        timer?.cancel()
    }



}
