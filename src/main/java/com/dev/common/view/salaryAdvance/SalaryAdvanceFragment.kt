/*
 * Shows the user's salary advance balance and request list, opens one request's details in a
 * dialog, files new requests, and logs the user out after a minute with no activity. onViewCreated
 * wires everything in order: view models from the activity, the list adapter, observers on the
 * view model's LiveData, the session timer and its activity hooks, then the first load. A call
 * such as getSalaryAdvanceRequests publishes a Resource, and the observers turn its LOADING,
 * SUCCESS or ERROR status into shimmer, text, spinner and dialog updates. The shared timer field
 * is restarted by taps, scrolls and resumes and cancelled when the user leaves the screen. The
 * salaryAdvanceRequest list is replaced on each successful load and read by position when a row is
 * tapped.
 */
package com.dev.common.view.salaryAdvance

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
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
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.models.advance.SalaryAdvanceRequestResponse
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.OnRecyclerViewItemClick
import com.dev.common.utils.OnReloadClick
import com.dev.common.utils.Validator
import com.dev.common.utils.custom.Resource
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.MaterialIntro
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.main.MainMenuFragment
import com.dev.common.view.notifications.Notifications
import com.dev.common.view.pettycash.PettyCashFragment
import com.dev.common.view.profile.ProfileFragment
import com.getkeepsafe.taptargetview.TapTarget
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.wang.avi.AVLoadingIndicatorView
import kotlinx.android.synthetic.main.salary_advance_fragment.*
import kotlinx.android.synthetic.main.salary_advance_fragment.img_help
import kotlinx.android.synthetic.main.salary_advance_fragment.linear_back

class SalaryAdvanceFragment: Fragment() {

    /**
     * Set to the id of the most recently tapped request, after its detail dialog has been opened.
     */
    private var resourceId: Int? = null
    private var resourceIdnum: Int? = null
    /**
     * Stays null until sessionTimer runs in onViewCreated, and every use goes through ?. so calls
     * made before then do nothing.
     */
    var timer: CountDownTimer? = null

    /**
     * lateinit, assigned in initializeViewModel; the ERROR observer and the timer's onFinish both
     * call logout on it, so it must be set before either can run.
     */
    internal lateinit var authviewModel: AuthViewModel

    companion object {
        fun newInstance(): SalaryAdvanceFragment {
            return SalaryAdvanceFragment()
        }
    }

    /**
     * Obtained from the activity's ViewModelProvider, so its LiveData outlives this fragment's
     * view and may already hold a value when an observer attaches.
     */
    private lateinit var viewModel: SalaryAdvanceViewModel
    /**
     * Spinner inside the create-request dialog; reassigned each time that dialog is built, so it
     * always points at the newest dialog's indicator.
     */
    internal var avi: AVLoadingIndicatorView? = null
    private var baseAdapter: BaseRecyclerAdapter<SalaryAdvanceRequest>? = null
    /**
     * Backing list handed to the adapter; it is replaced with a new list on success rather than
     * changed in place, which is why initializeView builds a new adapter afterwards.
     */
    internal var salaryAdvanceRequest = ArrayList<SalaryAdvanceRequest>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.salary_advance_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before loadData so the LOADING state from the first request
        // reaches them and starts the shimmer.
        initializeViewModel()
        initializeView()
        initializeObservers()
        sessionTimer()
        checkuserInteraction()
        // The timer is cancelled first so the countdown cannot log the user out after leaving this
        // screen.
        linear_back.setOnClickListener{
              timer?.cancel()
              activity?.onBackPressed()
        }
        loadData()

        img_help.setOnClickListener { showIntro() }

        // The intro runs automatically only until showIntro stores the flag; after that only
        // img_help shows it.
        if (!PrefrenceManager(requireContext()).isSalaryAdvanceFragmentIntroStatus()){
            showIntro()
        }

        cardPettyCash.setOnClickListener { pettyCash() }
        dashboard.setOnClickListener { Dashboard() }
        imgProfile_employee.setOnClickListener { myProfile() }
        imgNotifications.setOnClickListener { notifications() }
    }

    private fun pettyCash() {
        startFragment(PettyCashFragment.newInstance())
    }

    private fun Dashboard() {
        startFragment(MainMenuFragment.newInstance())
    }
    private fun myProfile() {
        startFragment(ProfileFragment.newInstance())
    }
    private fun notifications() {
        timer?.cancel()
        startActivity(Intent(activity,Notifications::class.java))
    }
    private fun startFragment(fragment: Fragment) {
          // Replacing this fragment tears down its view, so the countdown is stopped;
          // addToBackStack lets back navigation return here, where onResume starts it again.
          timer?.cancel()
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(R.id.container, fragment)
            ?.addToBackStack("")
            ?.commit()
    }

    private fun showIntro() {
        // Opening the intro counts as user activity and restarts the full 60 seconds.
        timer?.cancel(); timer?.start()
        val sequence = ArrayList<TapTarget>()

        sequence.add(
                TapTarget.forView(fab_create_request_advance, "Click the + button to create a new request",context?.resources?.getString(R.string.dismiss_intro))
                        .cancelable(false)
                        .id(5)
                        .transparentTarget(true))


        sequence.add(TapTarget.forView(img_help, "Click here to see this introduction again",context?.resources?.getString(R.string.dismiss_intro))
                .cancelable(false)
                .id(6)
                .transparentTarget(true))

        activity?.let { MaterialIntro.showIntroSequence(it, sequence) }
        // The flag is stored as soon as the sequence is started, not when the user finishes it.
        PrefrenceManager(requireContext()).setSalaryAdvanceFragmentIntroStatus(true)
    }

    /**
     * Load data
     */
    fun loadData() {
        viewModel.getSalaryAdvanceRequests()
    }

    /**
     * Initialize Observers
     */
    private fun initializeObservers() {
        // Bound to viewLifecycleOwner so the observer is removed with this view and never touches
        // destroyed widgets.
        viewModel.observeSalaryAdvanceRequests().observe(viewLifecycleOwner, Observer { resource ->

            var requestCount: Int? = null

            // requestCount is null when the response carries no list, otherwise its size, so an
            // empty list gives 0.
            if (resource.data?.salaryAdvance?.requests != null) {
                requestCount = resource.data?.salaryAdvance?.requests?.size

            } else {
                requestCount = null
            }

            ViewUtils.setStatus(activity, view, resource.status, resource.message, true,
                    requestCount, ViewUtils.ErrorViewTypes.TOAST, resource.exception, object : OnReloadClick { override fun onClickListener() { loadData() } })

            if (resource.status == Status.SUCCESS) {

                txt_total_balance.text = "${resource.data?.salaryAdvance?.totalBalance} ${getString(R.string.ksh)}"
                // A missing list becomes an empty one so the adapter is never built on null.
                salaryAdvanceRequest = resource.data?.salaryAdvance?.requests ?: ArrayList()
                // Rebuilds the adapter around the new list and re-sets the FAB listener.
                initializeView()

                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
                CommonUtils.setSwipeRefreshing(swipe_view, false)


                // The create button appears only when there is no positive balance: "1500" gives
                // signum 1 and hides it, "0" or "-20" gives 0 or -1 and shows it, and a null
                // balance shows it too.
                if(resource.data?.salaryAdvance?.totalBalance!=null){
                    if (resource.data!!.salaryAdvance?.totalBalance!!.toBigDecimal().signum()>0){
                        fab_create_request_advance.visibility = View.GONE

                    }else{
                        fab_create_request_advance.visibility = View.VISIBLE
                    }
                }else{
                    fab_create_request_advance.visibility = View.VISIBLE
                }


            } else if (resource.status == Status.LOADING) {

                // Placeholder text and shimmer stay until a SUCCESS or ERROR arrives.
                txt_total_balance.text = getString(R.string.loading)
                CommonUtils.setSwipeRefreshing(swipe_view, true)
                shimmer_view_container.startShimmer()
                shimmer_view_container.visibility = View.VISIBLE


            } else if (resource.status == Status.ERROR) {

                txt_total_balance.text = "..."
                shimmer_view_container.stopShimmer()
                shimmer_view_container.visibility = View.GONE
                CommonUtils.setSwipeRefreshing(swipe_view, false)
                // An Unauthorized error from the list request is an invalid session: the user is
                // logged out and sent to AuthActivity. Any other failure keeps the session.
                if (resource.exception?.errorType != "Unauthorized") return@Observer
                authviewModel.logout()
                Toast.makeText(context, "Token Invalid, try logging in again", Toast.LENGTH_SHORT).show()
                startActivity(Intent(context, AuthActivity::class.java))


            }
        })

        // Pull-to-refresh only re-requests; the observer above handles the result and stops the
        // refresh indicator.
        swipe_view.setOnRefreshListener { loadData() }
    }

    /**
     * Initialize view
     */
    internal fun initializeView() {
        // Set before the context check, so the FAB gets its listener even when the adapter cannot
        // be rebuilt.
        fab_create_request_advance.setOnClickListener { showNewSalaryAdvanceRequestDialog() }

        // With the fragment detached there is no context, and the list keeps its previous adapter.
        val context = context ?: return

        val onRecyclerViewItemClick = object : OnRecyclerViewItemClick {
            override fun onClickListener(position: Int) {
                // The click handler reads the field when tapped, so the position indexes whichever
                // list the current adapter was built with.
                startSalaryAdvanceDetailFragment(salaryAdvanceRequest[position])
                resourceId = salaryAdvanceRequest[position].id
            }

            override fun onLongClickListener(position: Int) {

            }
        }

        baseAdapter = BaseRecyclerAdapter(context, salaryAdvanceRequest, onRecyclerViewItemClick)
        // A span count of 1 gives a single-column list.
        val mLayoutManager = GridLayoutManager(context, 1)

        recycler_view.layoutManager = mLayoutManager
        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.adapter = baseAdapter
        baseAdapter?.notifyDataSetChanged()
    }

    /**
     * Start salary advance detail fragment
     */
    private fun startSalaryAdvanceDetailFragment(salaryAdvanceRequest: SalaryAdvanceRequest) {

        // Tapping a row counts as activity and restarts the countdown.
        timer?.cancel(); timer?.start()
        viewModel.viewSalaryAdvanceRequest(salaryAdvanceRequest)

        val context = context ?: return


        val view = LayoutInflater.from(context).inflate(R.layout.salary_advance_details_fragment, null)


        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        builder.setCancelable(false)
        val alertDialogAndroid = builder.create()
        // Called after the builder's setting, so this value wins: back press can close the detail
        // dialog.
        alertDialogAndroid.setCancelable(true)
        alertDialogAndroid.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The dialog is shown before any data is bound; its fields keep their layout text until
        // the observer below delivers a value.
        alertDialogAndroid.show()



        val reqStatus = view.findViewById<TextView>(R.id.txt_request_status)
        val reqamnt = view.findViewById<TextView>(R.id.txt_request_amount)
        val reqdisb = view.findViewById<TextView>(R.id.txt_request_disbursed)
        val reqbal = view.findViewById<TextView>(R.id.txt_request_balance)
        val reqdate = view.findViewById<TextView>(R.id.txt_request_date)

        // An earlier dialog's observer is removed, and the answer already held (an earlier
        // request's) is skipped, so this dialog shows only this request.
        viewModel.observeViewSalaryAdvanceRequest().removeObservers(viewLifecycleOwner)
        val earlier = viewModel.observeViewSalaryAdvanceRequest().value
        viewModel.observeViewSalaryAdvanceRequest().observe(viewLifecycleOwner, Observer<Resource<SalaryAdvanceRequestResponse>> { resource ->
            if (resource === earlier) return@Observer

            // Status is reported against the fragment's root view, because the local view here is
            // the dialog's inflated layout.
            ViewUtils.setStatus(activity, this@SalaryAdvanceFragment.view, resource.status, resource.message, true, ViewUtils.ErrorViewTypes.TOAST)

            if (resource.status == Status.SUCCESS) {

                timer?.cancel(); timer?.start()
                // Amounts are shown with the R.string.ksh suffix appended after the value.
                reqbal.text = "${resource.data?.salaryAdvanceRequest?.balance} ${getString(R.string.ksh)}"

                reqStatus.text = resource.data?.salaryAdvanceRequest?.statusName
                reqdisb.text = "${resource.data?.salaryAdvanceRequest?.disbursedAmount} ${getString(R.string.ksh)}"
                reqamnt.text = "${resource.data?.salaryAdvanceRequest?.requestedAmount} ${getString(R.string.ksh)}"

                // Formatting of createdAt is left to CommonUtils.getDisplayDateTime.
                reqdate.text = CommonUtils().getDisplayDateTime(resource.data?.salaryAdvanceRequest?.createdAt)


            } else if (resource.status == Status.LOADING) {


                reqbal.text = getString(R.string.loading)


            } else if (resource.status == Status.ERROR) {


                reqbal.text = "..."


            }
        })
    }

    private fun showNewSalaryAdvanceRequestDialog() {
        timer?.cancel(); timer?.start()
        createRequestDialog()
    }
    private fun createRequestDialog() {
        val context = context ?: return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_create_salary_advance_request, null)


        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        builder.setCancelable(false)
        val alertDialogAndroid = builder.create()
        // Not cancelable by back press or outside touch, so only the cancel button or a successful
        // create closes this dialog.
        alertDialogAndroid.setCancelable(false)
        alertDialogAndroid.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        alertDialogAndroid.show()


        val btnAccept = view.findViewById<MaterialButton>(R.id.btn_positive)
        val btnCancel = view.findViewById<MaterialButton>(R.id.btn_negative)
        val neutralBtn = view.findViewById<MaterialButton>(R.id.btn_neutral)
        val txtTitle = view.findViewById<TextView>(R.id.txt_title)
        val linearTitle = view.findViewById<LinearLayout>(R.id.linear_title)
        val imgIcon = view.findViewById<ImageView>(R.id.img_icon)
        // Stored in the field so CustomListener's observer can show and hide this dialog's
        // spinner.
        avi = view.findViewById(R.id.avi)

        neutralBtn.visibility = View.GONE
        linearTitle.visibility = View.VISIBLE
        txtTitle.visibility = View.VISIBLE
        imgIcon.visibility = View.VISIBLE
        imgIcon.setImageResource(R.drawable.ic_add_black_24dp)
        txtTitle.text = getString(R.string.petty_cash_request_dialog_title)
        // The listener is given the dialog so it can read the amount field from it and dismiss it
        // on success.
        btnAccept.setOnClickListener(CustomListener(alertDialogAndroid))
        btnCancel.setOnClickListener {
            timer?.cancel(); timer?.start()
            alertDialogAndroid.dismiss()
            }
    }

    /**
     * Initialize view model
     */
    private fun initializeViewModel() {
        // Both view models come from the activity, so other fragments of the same activity get the
        // same instances.
        viewModel = ViewModelProviders.of(requireActivity()).get(SalaryAdvanceViewModel::class.java)
        authviewModel = ViewModelProviders.of(requireActivity()).get(AuthViewModel::class.java)
    }

    /**
     * Inner so its observer can reach viewModel, avi and loadData of the enclosing fragment.
     */
    internal inner class CustomListener constructor(internal var dialog: AlertDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            // Looked up on each tap, so it reads whatever the user has typed at that moment.
            val edtAmount = dialog.findViewById<TextInputEditText>(R.id.edt_amount)


            // When Validator.isNull flags the amount field, the spinner is hidden and no request
            // is sent.
            if (Validator.isNull(edtAmount)) {
                avi?.smoothToHide()

                return
            }

            // The amount text goes to SalaryAdvanceRequest.create as-is.
            val createSalaryAdvanceRequest = SalaryAdvanceRequest.create(Validator.getText(edtAmount))

            // The observer is attached before the create call so the LOADING state that shows the
            // spinner is received. An earlier tap's observer is removed, and the answer already
            // held (an earlier request's) is skipped, so only this request's answer is handled.
            viewModel.observeCreateSalaryAdvanceRequest().removeObservers(viewLifecycleOwner)
            val earlier = viewModel.observeCreateSalaryAdvanceRequest().value
            viewModel.observeCreateSalaryAdvanceRequest().observe(viewLifecycleOwner, Observer<Resource<SalaryAdvanceRequestResponse>> { resource ->
                if (resource === earlier) return@Observer
                if (resource.status == Status.SUCCESS) {

                    avi?.smoothToHide()
                    avi?.hide()

                    // The dialog closes only on success; on ERROR it stays open for another try,
                    // and both outcomes reload the list.
                    dialog.dismiss()

                    CommonUtils.toast(context, resource.data?.message)
                    loadData()



                } else if (resource.status == Status.LOADING) {



                    avi?.smoothToShow()
                    avi?.show()

                } else if (resource.status == Status.ERROR) {

                    avi?.smoothToHide()
                    avi?.hide()

                    CommonUtils.toast(context, resource.data?.message)
                    loadData()


                }
            })
            // Sent only after the observer is attached, so its LOADING state shows the spinner.
            viewModel.createSalaryAdvanceRequest(createSalaryAdvanceRequest)
        }
    }

    /* Expires the session after 60 seconds of inactivity */

      fun sessionTimer(){

          // Sixty-second countdown ticking every 1000 ms, so onTick runs about once a second and
          // onFinish only after 60000 ms with no call to start(). Every timer?.start() in this
          // class restarts the full 60 seconds, so it serves as the inactivity reset; each is
          // preceded by cancel(), as start() on a running timer would add a second onFinish.
          timer = object : CountDownTimer(60000, 1000) {
            // Ticks only log; the logout work is all in onFinish.
            override fun onTick(millisUntilFinished: Long) {
                Log.d("tags", "Service Started")
            }

            // Runs after 60000 ms with no restart: logs out through the view model, resets the
            // stored admin flag, clears the stored user, closes the activity and opens the login
            // screen.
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
    fun checkuserInteraction(){

        // Scrolling counts as activity; onScrolled fires many times during one scroll, and each
        // call restarts the 60 seconds.
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.v("scroll","onScrollStateChanged newState "+newState)

            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Log.v("tags","onScrolled !!!!!")
                super.onScrolled(recyclerView, dx, dy)
                timer?.cancel(); timer?.start()
            }
        })
        // A tap on toolbar_back only restarts the countdown.
        toolbar_back.setOnClickListener { timer?.cancel(); timer?.start() }
    }
    /**
     * The countdown stops while the fragment is not in the foreground, and onResume gives it a
     * full 60 seconds again, so time spent away is never counted.
     */
    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Repeats the onPause cancel in case the fragment is destroyed without passing through it.
        timer?.cancel()
    }
    override fun onResume() {
        super.onResume()
        // Each return to the foreground, including the first display after onViewCreated, starts a
        // fresh 60-second countdown.
        timer?.cancel(); timer?.start()
    }

}
