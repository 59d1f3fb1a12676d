/*
 * Shows one petty cash request to an admin user and lets them accept it, reject it or pass it on
 * to a disbursement screen. It also logs the user out after a minute without interaction. The
 * request id comes from the fragment arguments or the host activity, and loadData asks
 * PettyCashViewModel for that request. The observer for the load fills the text fields, the
 * spending list, the timestamp rows and the visible buttons. Accept and reject send a
 * PettyCashAction through the view model after a confirm dialog, and the update observer then
 * reloads the request. One CountDownTimer is used by the click, scroll and lifecycle handlers:
 * they restart it on activity and resume, and stop it on pause, back, leaving and destroy.
 */
package com.dev.common.view.pettycash

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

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
import com.dev.common.listeners.OnViewItemClick
import com.dev.common.models.pettycash.PettyCashAction
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.models.pettycash.PettyCashSpending
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Constants
import com.dev.common.utils.OnRecyclerViewItemClick
import com.dev.common.utils.OnReloadClick
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.SimpleDialogModel
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.disburse.AdminCashDisburse
import com.dev.imagepicker.BottomSheetImagePicker
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.button.MaterialButton
import kotlinx.android.synthetic.main.admin_petty_cash_details_fragment.*

class AdminPettyCashDetailsFragment : Fragment(),
    BottomSheetImagePicker.OnImagesSelectedListener {

    // Scoped to this fragment; it handles the request load, the accept and reject update, the
    // image upload and the logged-in profile used for role checks and action payloads.
    private lateinit var viewModel: PettyCashViewModel
    // Used here only for logout when the idle timer finishes.
    private lateinit var authviewModel: AuthViewModel

    // Id of the request on screen, set once in onActivityCreated; loadData and every action
    // payload read it, and while it is null nothing is loaded and disburse does nothing.
    private var resourceId: Int? = null
    // Recreated by each initializeView call around the current spending list.
    private var baseAdapter: BaseRecyclerAdapter<PettyCashSpending>? = null
    // Starts empty so the first initializeView shows an empty list; replaced by the loaded
    // request's spending after each successful load.
    private var pettyRequestSpendings: List<PettyCashSpending>? = ArrayList()
    // Parsed from the loaded request; keeps its previous value when parsing throws.
    var balance: Int? = null
    // Passed as the amount when opening the disbursement screen.
    var requestedAmount: String? = null
    // Employee number from the last successful load; the call button acts only when it is set.
    var mobile: String? = null
    // Last successfully loaded request; until it is set the disburse button only shows a toast.
    var pettyCashRequest: PettyCashRequest? = null
    // Created by sessionTimer and null before that, so the ?. calls on it do nothing until then.
    var timer: CountDownTimer? = null

    // Receives picks from BottomSheetImagePicker.
    override fun onImagesSelected(uris: List<Uri>, tag: String?) {
        // Only the first URI is uploaded; an empty list would throw here.
        viewModel.uploadImage(uris[0])

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Views are looked up later, in onActivityCreated and the observers, once this layout is
        // attached.
        return inflater.inflate(R.layout.admin_petty_cash_details_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        viewModel = ViewModelProviders.of(this).get(PettyCashViewModel::class.java)
        authviewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        // Arguments come from newInstance, and Bundle.getInt returns 0 when the "resource" key is
        // missing. Without arguments the host must be PettyCashDetails, because the cast throws
        // for any other activity.
        resourceId = if (arguments != null)
            arguments?.getInt("resource")
        else {

            (activity as PettyCashDetails).resourceId
        }

        // Order matters: the adapter is attached before data arrives, observers are registered
        // before the first load is requested, and the timer exists before it is started below.
        initializeView()
        observeData()
        loadData()
        sessionTimer()
        // Starts the idle countdown as soon as setup finishes; onResume restarts it again right
        // after.
        timer?.cancel(); timer?.start()

        // Going back also stops the timer so it cannot log out from a screen that is being left.
        linear_back.setOnClickListener {
            activity?.onBackPressed()
            timer?.cancel()
        }
        // Registers the listeners that restart the idle timer on taps and scrolls.
        checkuserInteraction()

        // The help icon is hidden on this screen.
        var img_help = requireView().findViewById(R.id.img_help) as ImageView
        img_help.visibility = View.GONE

        // Accept restarts the idle timer and then asks for confirmation; only the positive button
        // sends the update.
        btn_accept.setOnClickListener {
            timer?.cancel(); timer?.start()

            ViewUtils.simpleYesNoDialog(context, "Accept request","Confirm your action",
                SimpleDialogModel("Confirm", "Back", null),object :OnViewItemClick {
                    override fun onPositiveClick() {
                        // The accept button sends status 2 with an empty amount. The employee id
                        // comes from the last load, so it is null if the request never loaded.
                        viewModel.updatePettyCashRequest(
                            PettyCashAction(
                                viewModel.profile.profile?.id,
                                Constants.Admin.name,
                                2,
                                resourceId,
                                amount = "",
                                employee_id = pettyCashRequest?.employee?.id
                            )
                        )
                    }

                    override fun onNeutral() {
                        TODO("not implemented")
                    }

                    // Back closes the dialog without sending anything.
                    override fun onNegativeClick() {

                    }
                })



        }

        // Reject asks for confirmation first; the idle timer restarts only once the user confirms,
        // not when the dialog opens.
        btn_reject.setOnClickListener {
            ViewUtils.simpleYesNoDialog(context, "Reject request","Confirm your action",
                SimpleDialogModel("Confirm", "Back", null),object :OnViewItemClick {
                    override fun onPositiveClick() {
                        // Same payload as accept except for status 3.
                        viewModel.updatePettyCashRequest(
                            PettyCashAction(
                                viewModel.profile.profile?.id,
                                Constants.Admin.name,
                                3,
                                resourceId,
                                amount = "",
                                employee_id = pettyCashRequest?.employee?.id
                            )
                        )
                        timer?.cancel(); timer?.start()
                    }

                    override fun onNeutral() {
                        TODO("not implemented")
                    }

                    override fun onNegativeClick() {

                    }
                })




        }

        // The timer is stopped before leaving; onResume restarts it when this fragment comes back
        // from the back stack.
        btn_disburse.setOnClickListener {
            timer?.cancel()

            // Disbursement needs a loaded request for the employee details.
            if (pettyCashRequest != null) {
                val f: Fragment? = if (resourceId != null) {
                    // Status 4 with the requested amount and the employee's id, first name and
                    // mobile, all taken from the last load.
                    AdminCashDisburse.newInstance(
                        PettyCashAction(
                            viewModel.profile.profile?.id,
                            Constants.Admin.name,
                            4,
                            resourceId,
                            amount = requestedAmount,
                            employee_id = pettyCashRequest?.employee?.id,
                            employeeName = pettyCashRequest?.employee?.first_name,
                            employeeMobile = pettyCashRequest?.employee?.mobile
                        )
                    )
                } else {
                    null
                }
                // The disburse fragment replaces the container and goes on the back stack, so back
                // returns to this screen.
                f?.let { activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container, it)?.addToBackStack("")?.commit() }
            } else {
                CommonUtils.toast(context, "Request not loaded")
            }
        }

        // This listener replaces the one checkuserInteraction set on btn_call, since a view holds
        // a single click listener; without a loaded mobile number the tap does nothing.
        btn_call.setOnClickListener {
            if (mobile != null) {

                // Dialing leaves the app, so the timer is stopped here; onPause and onResume take
                // over from there.
                timer?.cancel()
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:$mobile")
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }



    }

    // Treats taps on the totals area and any scroll of the spending list as user activity by
    // restarting the idle timer.
    private fun checkuserInteraction(){

        totals.setOnClickListener{
            timer?.cancel(); timer?.start()
        }

        btn_call.setOnClickListener{
            timer?.cancel(); timer?.start()

        }

        // newState is only logged; the restart happens in onScrolled, which runs for each scroll
        // step.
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

    }

    private fun observeData() {
        // Drives the screen from the load result. LOADING hides the buttons and shows shimmer and
        // the refresh spinner, and ERROR hides the buttons and stops both. SUCCESS fills every
        // field and shows the buttons allowed by status and role.
        viewModel.observeViewPettyCashRequest().observe(viewLifecycleOwner, Observer { resource ->

            ViewUtils.setStatus(activity, view, resource.status, resource.message, true,
                resource.data?.pettyCashRequest?.spending?.size, ViewUtils.ErrorViewTypes.TOAST,
                resource.exception, object : OnReloadClick {
                // Reload action handed to ViewUtils.setStatus, which reruns the same load.
                override fun onClickListener() {
                    loadData()
                }
            })

            if (resource.status == Status.SUCCESS) {
                val pcr = resource.data?.pettyCashRequest
                mobile = pcr?.employee?.mobile
                try {
                    // A null balance throws through !!; the catch logs it and balance keeps its
                    // previous value, so the rest of the screen still fills.
                    balance = pcr?.balance!!.toInt()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
                requestedAmount = pcr?.requestedAmount
                this.pettyCashRequest = pcr

                requireView().findViewById<TextView>(R.id.txt_category).text = pcr?.category?.category
                requireView().findViewById<TextView>(R.id.txt_request_description).text = pcr?.description

                // String templates print a missing name part as the text null.
                requireView().findViewById<TextView>(R.id.txt_employee_name).text = "${pcr?.employee?.first_name} ${pcr?.employee?.last_name}"

                requireView().findViewById<TextView>(R.id.txt_employee_mobile).text = pcr?.employee?.mobile
                requireView().findViewById<TextView>(R.id.txt_employee_department).text = "Dept : ${pcr?.employee?.department?.department}"

                requireView().findViewById<TextView>(R.id.txt_request_status).text = pcr?.statusName

                // Each amount is followed by the R.string.ksh text.
                requireView().findViewById<TextView>(R.id.txt_request_disbursed).text ="${pcr?.disbursedAmount} ${getString(R.string.ksh)}"
                requireView().findViewById<TextView>(R.id.txt_request_spent).text = "${pcr?.spentAmount} ${getString(R.string.ksh)}"
                requireView().findViewById<TextView>(R.id.txt_request_returned).text = "${pcr?.returned_amount} ${getString(R.string.ksh)}"
                requireView().findViewById<TextView>(R.id.txt_request_amount).text = "${pcr?.requestedAmount} ${getString(R.string.ksh)}"
                requireView().findViewById<TextView>(R.id.txt_request_date).text = CommonUtils().getDisplayDateTime(pcr?.createdAt)

                pettyRequestSpendings =  pcr?.spending
                // Rebuilds the adapter around the new spending list; initializeView turns a null
                // list into an empty one.
                initializeView()

                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), false)

                // setPendingTextStatus chooses buttons from the status name; with no status name
                // the buttons keep their earlier visibility.
                val status = pcr?.statusName
                status?.let {
                    setPendingTextStatus(status)
                }

                requireView().findViewById<LinearLayout>(R.id.buttons).visibility = View.VISIBLE

                // The role check runs after setPendingTextStatus and can only hide more buttons.
                // For example, a Pending request seen by a finance user gets accept and reject
                // from its status, then loses accept, leaving reject and call. An approver viewing
                // an Accepted request loses disburse, again leaving reject and call. Other access
                // levels keep what the status allowed.
                val profile = viewModel.profile.profile
                if (profile?.access_level.equals("approver", ignoreCase = true)) {
                    requireView().findViewById<LinearLayout>(R.id.buttons).visibility = View.VISIBLE
                    requireView().findViewById<MaterialButton>(R.id.btn_disburse).visibility = View.GONE
                } else if (profile?.access_level.equals("finance", ignoreCase = true)) {
                    requireView().findViewById<LinearLayout>(R.id.buttons).visibility = View.VISIBLE
                    requireView().findViewById<MaterialButton>(R.id.btn_accept).visibility = View.GONE
                }

                val createdAt = pcr?.createdAt
                val accepted_at = pcr?.acceptedAt
                val rejected_at = pcr?.rejectedAt
                var disbursed_at = pcr?.disbursedAt
                val returned_at = pcr?.returnedAt
                var status_code =  pcr?.statusCode

                // Timestamp rows build up with the status code: 1 fills only creation and 2 adds
                // accepted. 3 adds accepted and rejected, 4 adds accepted and disbursed, and 7
                // adds accepted, disbursed and returned. Any other code leaves the rows untouched,
                // and each missing timestamp shows a not-recorded text instead of a date.
                if (status_code != null && status_code == 1) {
                    if (createdAt != null) {
                        requireView().findViewById<TextView>(R.id.created_at_txt_admin).setText(CommonUtils().getDisplayDateTime(createdAt))
                    } else {
                        requireView().findViewById<TextView>(R.id.created_at_txt_admin).setText("not Recorded")
                    }
                } else if (status_code != null && status_code == 2) {
                    // when request is accepted
                    requireView().findViewById<TextView>(R.id.created_at_txt_admin).setText(CommonUtils().getDisplayDateTime(createdAt))
                    // From code 2 on, creation time is formatted without a null check.
                    if (accepted_at != null) {
                        requireView().findViewById<LinearLayout>(R.id.accepted_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.accepted_at_txt_admin).setText(CommonUtils().getDisplayDateTime(accepted_at))
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.accepted_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.accepted_at_txt_admin).setText(getString(R.string.not_recorded))
                    }
                } else if (status_code != null && status_code == 3) {
                    // when request is rejected
                    requireView().findViewById<TextView>(R.id.created_at_txt_admin).setText(CommonUtils().getDisplayDateTime(createdAt))
                    // Only here is the accepted row made visible just when a timestamp exists;
                    // without one, only its text is set.
                    if (accepted_at != null) {
                        requireView().findViewById<LinearLayout>(R.id.accepted_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.accepted_at_txt_admin).setText(CommonUtils().getDisplayDateTime(accepted_at))
                    } else {
                        requireView().findViewById<TextView>(R.id.accepted_at_txt_admin).setText(getString(R.string.not_recorded))
                    }
                    // The rejected row is always shown for code 3, with or without a timestamp.
                    requireView().findViewById<LinearLayout>(R.id.rejected_at_layout_admin).visibility = View.VISIBLE
                    if (rejected_at != null) {
                        requireView().findViewById<TextView>(R.id.rejected_at_txt_admin).setText(CommonUtils().getDisplayDateTime(rejected_at))
                    } else {
                        requireView().findViewById<TextView>(R.id.rejected_at_txt_admin).setText("not recorded")
                    }

                } else if (status_code != null && status_code == 4) {
                    // when request is disbursed
                    requireView().findViewById<TextView>(R.id.created_at_txt_admin).setText(CommonUtils().getDisplayDateTime(createdAt))
                    if (accepted_at != null) {
                        requireView().findViewById<LinearLayout>(R.id.accepted_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.accepted_at_txt_admin).setText(CommonUtils().getDisplayDateTime(accepted_at))
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.accepted_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.accepted_at_txt_admin).setText("not Recorded")
                    }
                    if (disbursed_at != null) {
                        requireView().findViewById<LinearLayout>(R.id.disbursed_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.disbursed_at_txt_admin).setText(CommonUtils().getDisplayDateTime(disbursed_at))
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.disbursed_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.disbursed_at_txt_admin).setText("not Recorded")
                    }
                } else if (status_code != null && status_code == 7) {
                    // Code 7 is the only branch that fills the returned row.
                    requireView().findViewById<TextView>(R.id.created_at_txt_admin).setText(CommonUtils().getDisplayDateTime(createdAt))
                    if (accepted_at != null) {
                        requireView().findViewById<LinearLayout>(R.id.accepted_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.accepted_at_txt_admin).setText(CommonUtils().getDisplayDateTime(accepted_at))
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.accepted_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.accepted_at_txt_admin).setText("not Recorded")
                    }
                    if (disbursed_at != null) {
                        requireView().findViewById<LinearLayout>(R.id.disbursed_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.disbursed_at_txt_admin).setText(CommonUtils().getDisplayDateTime(disbursed_at))
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.disbursed_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.disbursed_at_txt_admin).setText("not Recorded")
                    }
                    if (returned_at != null) {
                        requireView().findViewById<LinearLayout>(R.id.returned_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.returned_at_txt_admin).setText(CommonUtils().getDisplayDateTime(returned_at))
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.returned_at_layout_admin).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.returned_at_txt_admin).setText("Not Recorded")
                    }
                }

            } else if (resource.status == Status.LOADING) {
               // Buttons stay hidden from here until a successful load shows them again.
               requireView().findViewById<LinearLayout>(R.id.buttons).visibility = View.GONE

                CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), true)
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE

            } else if (resource.status == Status.ERROR) {
               requireView().findViewById<LinearLayout>(R.id.buttons).visibility = View.GONE
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), false)

            }

        })

        // Results of accept and reject. Both success and error reload the request, so the status
        // text and buttons show what the server now holds.
        viewModel.observeUpdatePettyCashRequest().observe(viewLifecycleOwner, Observer { resource ->

            ViewUtils.setStatus(activity,view, resource.status,resource.message,false, ViewUtils.ErrorViewTypes.TOAST)

            if (resource.status == Status.SUCCESS) {
                // Shows the message returned with the update.
                CommonUtils.toast(context, resource.data?.message)

                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), false)

                loadData()
            } else if (resource.status == Status.LOADING) {

                CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), true)
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE

            } else if (resource.status == Status.ERROR) {

                CommonUtils.toast(context, resource.data?.message)
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
                CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), false)

                loadData()

            }

        })

        // Pull-to-refresh reruns the same load.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).setOnRefreshListener {
            loadData()
        }

    }


    // Builds a new adapter on every call instead of updating the old one. It is called once before
    // any data and again after each successful load, and it returns early when detached because
    // requireContext would throw.
    internal fun initializeView() {
        context ?: return
        // Null becomes an empty list so the !! below cannot fail.
        if (pettyRequestSpendings ==null) pettyRequestSpendings = ArrayList()
        baseAdapter = BaseRecyclerAdapter(requireContext(), pettyRequestSpendings!!,
            object :OnRecyclerViewItemClick {
                // Taps and long presses on spending items do nothing.
                override fun onClickListener(position: Int) {

                }

                override fun onLongClickListener(position: Int) {

                }
            })

        // A one-column grid lays items out like a vertical list.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(requireContext(), 1)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = baseAdapter

        baseAdapter?.notifyDataSetChanged()
    }

    // Chooses the action buttons from the exact, case-sensitive status name. All three action
    // buttons are hidden first and call is always shown; then each matching name colours the
    // status text and shows its buttons again. A name matching none leaves only call. Example:
    // "Accepted" turns the text green and shows disburse and reject, while "Rejected" turns it red
    // and shows accept.
    fun setPendingTextStatus(status: String){

        // Skips the update when the fragment is detached, since requireContext would throw.
        context ?: return


       requireView().findViewById<MaterialButton>(R.id.btn_accept).visibility = View.GONE
       requireView().findViewById<MaterialButton>(R.id.btn_reject).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.btn_disburse).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.btn_call).visibility = View.VISIBLE

        if (status=="Pending") {
           requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(requireContext().resources.getColor(R.color.yellow))
            requireView().findViewById<MaterialButton>(R.id.btn_accept).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.btn_reject).visibility = View.VISIBLE
        }

        if (status=="Approved" || status=="Accepted") {
           requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(requireContext().resources.getColor(R.color.green))
            requireView().findViewById<MaterialButton>(R.id.btn_disburse).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.btn_reject).visibility = View.VISIBLE
        }

        if (status=="Disbursed") {
           requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(requireContext().resources.getColor(R.color.green))
        }

        if (status=="Rejected") {
           requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(requireContext().resources.getColor(R.color.red))
            requireView().findViewById<MaterialButton>(R.id.btn_accept).visibility = View.VISIBLE
        }

        if (status=="Cancelled") {
           requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(requireContext().resources.getColor(R.color.red))
            requireView().findViewById<MaterialButton>(R.id.btn_accept).visibility = View.VISIBLE
        }

    }


    // Does nothing while resourceId is null, so no loading state is shown then.
    fun loadData() {
        // Builds the request object for the view model from the id.
        val request = resourceId?.let { PettyCashRequest.view(it) }
        if (request != null) {
            viewModel.viewPettyCashRequest(request)
        }
    }


    fun sessionTimer(){
        // Idle-logout timer of 60 000 ms with a 1 000 ms tick, so it fires 60 seconds after the
        // last start(). Each start() call moves the deadline to 60 s from that call, which is how
        // the click and scroll handlers count as user activity. start() on a running timer would
        // add a second tick chain and a second onFinish, so each is preceded by cancel().
        timer = object : CountDownTimer(60000, 1000) {
            // Each tick only logs; the timer matters only for onFinish.
            override fun onTick(millisUntilFinished: Long) {
                Log.d("tags", "Service Started")
            }

            // Runs 60 seconds after the last restart. It ends the session in the auth view model,
            // clears the admin flag and stored user, finishes the host activity and opens the
            // login screen.
            override fun onFinish() {
                Log.d("tags", "Call Logout by Service")
                Toast.makeText(context, "Session expired", Toast.LENGTH_SHORT).show()
                authviewModel.logout()
                context?.let { it1 -> SharedPref(it1).setIsAdminLoggedin(0) }
                context?.let { it1 -> SharedPref(it1).clearUser() }
                activity?.finish()

                startActivity(context?.let { it1 -> AuthActivity.getLoginIntent(it1) })
            }


        }
    }

    // Gives a full minute again whenever the screen comes back to the front, including after the
    // dialer or the disbursement screen.
    override fun onResume() {
        super.onResume()
        timer?.cancel(); timer?.start()
    }

    // Stops counting while the screen is not in front, so logout cannot fire from the background.
    override fun onPause() {
        super.onPause()
        timer?.cancel()

    }

    // A final cancel so onFinish cannot run after the fragment is gone.
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    companion object {
        /**
         * Stores the id under "resource", the key onActivityCreated reads.
         */
        fun newInstance(resourceId: Int): AdminPettyCashDetailsFragment {
            val args = Bundle()

            args.putInt("resource", resourceId)
            val fragment = AdminPettyCashDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
