/*
 * Shows an administrator the petty cash requests for the status picked in a spinner, with a count
 * of pending ones. It guards the screen with a one-minute inactivity timer that logs the user out.
 * Each load goes from loadData to the activity-scoped view model, and the observer turns its
 * LiveData result into shimmer and refresh-indicator state and, on success, a new adapter over the
 * returned list. The timer is built once in onViewCreated, started on resume, restarted by
 * scrolling, taps and spinner changes, and cancelled on pause, on opening a request and on
 * destroy. Cards on the screen swap this fragment in the activity's container for other admin
 * screens.
 */
package com.dev.common.view.pettycash

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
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
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.OnRecyclerViewItemClick
import com.dev.common.utils.OnReloadClick
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.main.AdminMainMenuFragment
import com.dev.common.view.payments.AdminPayments
import com.dev.common.view.profile.ProfileFragment
import com.dev.common.view.salaryAdvance.AdminSalaryAdvanceFragment
import com.facebook.shimmer.ShimmerFrameLayout

@Suppress("DEPRECATION")
class AdminPettyCashFragment : Fragment(), AdapterView.OnItemSelectedListener {

    private lateinit var viewModel: PettyCashViewModel

    var _rootView : View?=null

    private var baseAdapter : BaseRecyclerAdapter<PettyCashRequest>? = null

    private lateinit var authviewModel: AuthViewModel

    var timer: CountDownTimer? = null

    /**
     * Counts selection callbacks from both spinners together, so only the very first one from
     * either spinner is skipped.
     */
    var check = 0

    var num_requests =0

    /**
     * Backs the adapter and the item clicks; it is replaced by the list from each successful load,
     * and an empty list takes its place when it is null before an adapter is built.
     */
    var pettyRequests: List<PettyCashRequest>? = ArrayList<PettyCashRequest>()


    /**
     * Any selection event counts as user activity and restarts the countdown from a full minute.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        timer?.start()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        check++
        // the first selection callback comes from the initial layout, not the user
        if (check>1){
            timer?.start()
            filterList()
        }

    }

    /**
     * Reloads with the newly selected status position; the category spinner is hidden, so only the
     * status choice reaches the query.
     */
    private fun filterList(){

            loadData()

    }
    /**
     * Runs after onViewCreated, so the view, view model and timer exist here; each return to the
     * screen refreshes the list and starts a fresh countdown.
     */
    override fun onResume() {
        super.onResume()
        loadData()
        timer?.start()
    }

    override fun onStart() {
        super.onStart()

    }

    /**
     * Stops the countdown while the screen is not in front, so logout fires only for inactivity on
     * this screen.
     */
    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }

    companion object {
        fun newInstance() : AdminPettyCashFragment{
            return AdminPettyCashFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.admin_petty_cash_fragment,container,false)

    }

    /**
     * View models are set up first because the observers read them; sessionTimer only builds the
     * timer, which onResume starts afterwards.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeViewModel()
        initializeView()
        initializeObservers()
        sessionTimer()
        checkuserInteraction()
        view.findViewById<LinearLayoutCompat>(R.id.cardSalaryAdvance).setOnClickListener {
            startFragment(AdminSalaryAdvanceFragment.newInstance())
        }

        view.findViewById<LinearLayoutCompat>(R.id.zalegopay).setOnClickListener {
            startFragment(AdminPayments.newInstance())
        }

        view.findViewById<LinearLayoutCompat>(R.id.imgProfile_admin).setOnClickListener {
            startFragment(ProfileFragment.newInstance())
        }

        requireView().findViewById<LinearLayoutCompat>(R.id.admindashboardlayout).setOnClickListener {
            startFragment(AdminMainMenuFragment.newInstance())
        }
    }

    /**
     * The status spinner's position is passed as is to the view model; results come back through
     * the observer set up in initializeObservers, not as a return value.
     */
    fun loadData(){
        val statusPosition = requireView().findViewById<Spinner>(R.id.spinner_status).selectedItemPosition

        viewModel.getAdminPettyCash(statusPosition)
    }

    private fun initializeObservers() {
        // The observer is bound to viewLifecycleOwner so it stops when the view is destroyed; the
        // reload callback handed to ViewUtils calls loadData again.
        viewModel.observePettyCashRequests().observe(viewLifecycleOwner, Observer { response ->
             ViewUtils.setStatus(activity,view,response.status,response.message,true,response.data?.requests?.size,ViewUtils.ErrorViewTypes.TOAST,response.exception, object : OnReloadClick {
                override fun onClickListener() {
                    loadData()
                }
            })
            when (response.status) {
                Status.SUCCESS -> {
                    pettyRequests = response.data?.requests

                    // Counts requests whose statusCode is 1; for codes 1, 2 and 1 the label says 2
                    // requests are pending.
                    var pending = 0
                    pettyRequests!!.forEach{
                        if(it.statusCode == 1){
                            pending++
                        }
                    }
                    requireView().findViewById<TextView>(R.id.requestpending).text = " You have $pending Requests Pending approval"
                    // Rebuilds the adapter so the list shows the newly assigned pettyRequests
                    // rather than the previous list object.
                    initializeView()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                    CommonUtils.setSwipeRefreshing(requireView().findViewById(R.id.swipe_view),false)
                }
                // Shows the shimmer placeholder and the swipe refresh indicator while the request
                // is in flight.
                Status.LOADING -> {
                    CommonUtils.setSwipeRefreshing(requireView().findViewById(R.id.swipe_view),true)
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE
                    if (requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility == View.VISIBLE && requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container) != null){
                        try {
                            requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).postDelayed({
                            }, 3000)

                        }
                        catch (exp : Exception){
                            loadData()
                        }
                    }
                }

                // On failure the shimmer and refresh indicator are cleared, but the last shown
                // list stays in place.
                Status.ERROR -> {
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                    CommonUtils.setSwipeRefreshing(requireView().findViewById(R.id.swipe_view), false)
                }
            }
        })

        // Pull-to-refresh reloads with the current status selection.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).setOnRefreshListener {
            loadData()
        }
    }
    /**
     * Called on creation and again after each successful load, so the adapter always wraps
     * whatever pettyRequests holds at that moment.
     */
    fun initializeView(){
        requireView().findViewById<Spinner>(R.id.spinner_categories).visibility = View.GONE
        requireView().findViewById<Spinner>(R.id.spinner_categories).onItemSelectedListener = this
        requireView().findViewById<Spinner>(R.id.spinner_status).onItemSelectedListener = this
        // Stops before the adapter is built if the fragment is no longer attached to a context.
        context?:return
        if (pettyRequests == null) pettyRequests = arrayListOf()

        baseAdapter = BaseRecyclerAdapter(context!!,pettyRequests!!, object : OnRecyclerViewItemClick {

            // Looks up the position in the current pettyRequests, which is the same list the
            // adapter was built over.
            override fun onClickListener(position: Int) {
                if (pettyRequests != null) {
                    startPettyCashDetailFragment(pettyRequests!![position])
                }
            }

            override fun onLongClickListener(position: Int) {

            }
        })

        val layoutManager = GridLayoutManager(context,1)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = baseAdapter


        baseAdapter!!.notifyDataSetChanged()
    }


    /**
     * The countdown is cancelled so the session cannot expire while the detail screen is open;
     * onResume restarts it on return.
     */
    private fun startPettyCashDetailFragment(pettyCashRequest: PettyCashRequest){
        timer?.cancel()
        activity?.startActivity(context?.let { PettyCashDetails.getIntent(it,pettyCashRequest) })
    }


    /**
     * Both view models are scoped to the activity, so other fragments of the same activity share
     * the same instances; the !! throws if the fragment is not attached.
     */
    private fun initializeViewModel() {
        viewModel = activity?.let { ViewModelProviders.of(it).get(PettyCashViewModel::class.java) }!!
        authviewModel = activity?.let { ViewModelProviders.of(it).get(AuthViewModel::class.java) }!!
    }


    /**
     * Adding to the back stack lets the back button return to this screen.
     */
    private fun startFragment(fragment: Fragment) {
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.container, fragment)
            ?.addToBackStack("")
            ?.commit()
    }


    fun sessionTimer (){
        // One minute in total with one-second ticks; each start() call sets the deadline a full
        // minute from that moment.
        timer = object : CountDownTimer(1000*60,1000){
            override fun onTick(millsecs: Long) {
                Log.d("tags","Service Started")
            }

            // On expiry the user is logged out, the admin flag and stored user are cleared, the
            // current activity is finished and the login screen is opened.
            override fun onFinish() {
                Log.d("tags","Call Logout by Service")

                Toast.makeText(context, "Session expired", Toast.LENGTH_SHORT).show()

                authviewModel.logout()
                context?.let { SharedPref(it).setIsAdminLoggedin(0) }
                context?.let { SharedPref(it).clearUser() }
                // session expired
                activity?.finish()
                startActivity(context?.let { AuthActivity.getLoginIntent(it) })
            }
        }

    }

    /**
     * Treats scrolling and taps on the info card and toolbar as activity, each restarting the
     * countdown.
     */
    fun checkuserInteraction(){

        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.v("scroll","onScrollStateChanged newState "+newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Log.v("tags","onScrolled !!!!!")
                super.onScrolled(recyclerView, dx, dy)
                timer?.start()
            }
        })

        requireView().findViewById<LinearLayoutCompat>(R.id.admin_request_info).setOnClickListener {
            timer?.start()
        }

        requireView().findViewById<Toolbar>(R.id.admin_request_toolbar).setOnClickListener {
            timer?.start()
        }

    }

    /**
     * Cancels the countdown when the fragment is destroyed, so onFinish cannot run afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timer != null){

            // cancel timer
            timer!!.cancel()
        }
    }


}
