/*
 * Shows one salary advance request to an admin and lets them accept, reject or disburse it, or
 * call the employee. The request id comes from the "resource" argument or, without arguments, from
 * the hosting SalaryAdvanceDetails activity. loadData asks SalaryAdvanceViewModel for the request,
 * and the first observer in observeData fills the text views and picks the visible buttons through
 * setPendingTextStatus. Accept and reject send a SalaryAdvanceAction through the view model after
 * a confirm dialog, and the update observer then reloads the request. A one-minute CountDownTimer,
 * built in sessionTimer and started by those actions, logs the admin out when it runs out.
 */
package com.dev.common.view.salaryAdvance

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

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dev.common.R
import com.dev.common.data.SharedPref
import com.dev.common.listeners.OnViewItemClick
import com.dev.common.models.advance.SalaryAdvanceAction
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Constants
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.SimpleDialogModel
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.disburse.AdminCashDisburse
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

class AdminSalaryAdvanceDetailsFragment : DialogFragment() {
    /**
     * Last request delivered with SUCCESS status; it stays null until then, and the disburse
     * button refuses to navigate while it is null.
     */
    var salaryAdvanceRequest: SalaryAdvanceRequest? = null
    /**
     * Id of the request on screen; loadData does nothing while it is null.
     */
    private var resourceId: Int? = null
    /**
     * Copied from the loaded request and passed as the amount in the disburse action.
     */
    var requestedAmount: String? = null
    /**
     * Employee mobile from the loaded request; the call button does nothing while it is null.
     */
    var mobile: String? = null
    private lateinit var viewModel: SalaryAdvanceViewModel
    private lateinit var authviewModel: AuthViewModel

    /**
     * Session countdown; sessionTimer creates it without starting it, so it runs only after an
     * accept, reject or disburse tap.
     */
    var timer : CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.admin_salary_advance_details_fragment, container, false)
    }

    /**
     * All wiring happens here, after the view exists, because every step below goes through
     * requireView().
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both view models are scoped to this fragment, so they live as long as it does.
        viewModel = ViewModelProviders.of(this).get(SalaryAdvanceViewModel::class.java)
        authviewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        // Bundle.getInt returns 0 for a missing key, so the activity fallback is used only when no
        // arguments were set at all; in that case the host must be a SalaryAdvanceDetails or the
        // cast throws.
        resourceId = arguments?.getInt("resource") ?: (activity as SalaryAdvanceDetails).resourceId

        // Observers are attached before the first fetch so that its LOADING and result states
        // reach the screen.
        observeData()
        loadData()

        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<ImageView>(R.id.img_help).visibility = View.GONE

        // Only builds the timer; the action handlers below start it.
        sessionTimer()
        userInteraction()

        requireView().findViewById<MaterialButton>(R.id.btn_retry).setOnClickListener {
            loadData()
        }

        requireView().findViewById<MaterialButton>(R.id.btn_accept).setOnClickListener {

            ViewUtils.simpleYesNoDialog(
                context,
                title = "Accept request",
                message = "Confirm your action",
                positiveNegative = SimpleDialogModel("Confirm", "Back", null),
                onViewItemClick = object : OnViewItemClick {
                    override fun onPositiveClick() {
                            // Confirming starts the one-minute session countdown, cancelling a
                            // running one first. The disburse handler and onDestroy cancel it.
                            timer?.cancel(); timer?.start()
                            // Sends action code 2 with the admin's profile id, the request id and
                            // the employee id; the outcome arrives through the update observer in
                            // observeData, which reloads the request.
                            viewModel.updateSalaryAdvanceRequest(
                                SalaryAdvanceAction(
                                    viewModel.getProfile().profile?.id,
                                    Constants.Admin.name,
                                    2,
                                    resourceId,
                                    "",
                                    salaryAdvanceRequest?.employee?.id
                                )
                            )
                    }

                    override fun onNeutral() {
                        TODO("not implemented")
                    }

                    override fun onNegativeClick() {
                    }

                })

        }

        requireView().findViewById<MaterialButton>(R.id.btn_reject).setOnClickListener {
            ViewUtils.simpleYesNoDialog(
                context,
                title = "Reject request",
                message = "Confirm your action",
                positiveNegative = SimpleDialogModel("Confirm", "Back", null),
                onViewItemClick = object : OnViewItemClick {
                    override fun onPositiveClick() {
                        // Same flow as accept, but with action code 3.
                        timer?.cancel(); timer?.start()
                        viewModel.updateSalaryAdvanceRequest(
                            SalaryAdvanceAction(
                                viewModel.getProfile().profile?.id,
                                Constants.Admin.name,
                                3,
                                resourceId,
                                "",
                                salaryAdvanceRequest?.employee?.id
                            )
                        )
                    }

                    override fun onNeutral() {
                        TODO("not implemented")
                    }

                    override fun onNegativeClick() {
                    }

                })
        }

        requireView().findViewById<MaterialButton>(R.id.btn_disburse).setOnClickListener {
            // The disburse screen needs the employee details, so nothing happens until a load has
            // succeeded.
            if (salaryAdvanceRequest != null) {
                timer?.cancel(); timer?.start()
                // Action code 4 carries the requested amount and the employee's name and mobile to
                // AdminCashDisburse; the let yields null when resourceId is null.
                val fragment = resourceId?.let {
                    AdminCashDisburse.newInstance(
                        SalaryAdvanceAction(
                            viewModel.getProfile().profile?.id, Constants.Admin.name,
                            4,
                            resourceId, requestedAmount,
                            salaryAdvanceRequest?.employee?.id,
                            salaryAdvanceRequest?.employee?.first_name,
                            salaryAdvanceRequest?.employee?.mobile
                        )
                    )
                }

                if (fragment != null) {
                    // The timer restarted above is cancelled again once a fragment is built, so it
                    // keeps running only when resourceId was null and no navigation happens.
                    timer?.cancel()
                    // Replaces the activity's container and adds the transaction to the back
                    // stack, so back returns to this screen.
                    activity?.supportFragmentManager?.beginTransaction()
                        ?.replace(R.id.container, fragment)?.addToBackStack("")?.commit()
                }
            } else
                CommonUtils.toast(context, "Request not loaded")
        }

        requireView().findViewById<MaterialButton>(R.id.btn_call).setOnClickListener {
            if (mobile != null) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobile"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)

            }
        }

    }

    private fun observeData() {
        viewModel.observeViewSalaryAdvanceRequest()
            .observe(viewLifecycleOwner, Observer {
                // Shows loading and error states, with errors as a toast; this observer passes
                // true as the fourth argument, the update observer passes false.
                ViewUtils.setStatus(
                    activity,
                    this.view,
                    it.status,
                    it.message,
                    true,
                    ViewUtils.ErrorViewTypes.TOAST
                )

                // The request and the values used by the buttons are cached before the text views
                // are filled.
                if (it.status == Status.SUCCESS) {
                    mobile = it.data?.salaryAdvanceRequest?.employee?.mobile
                    requestedAmount = it.data?.salaryAdvanceRequest?.requestedAmount
                    salaryAdvanceRequest = it.data?.salaryAdvanceRequest

                    requireView().findViewById<TextView>(R.id.txt_employee_name).text =
                        it.data?.salaryAdvanceRequest?.employee?.first_name + " " + it.data?.salaryAdvanceRequest?.employee?.last_name

                    requireView().findViewById<TextView>(R.id.txt_employee_mobile).text =
                            it.data?.salaryAdvanceRequest?.employee?.mobile

                    // Amounts are shown as the raw strings from the response, followed by the
                    // currency string resource.
                    requireView().findViewById<TextView>(R.id.txt_request_balance).text =
                            it.data?.salaryAdvanceRequest?.balance + " " + getString(R.string.ksh)

                    requireView().findViewById<TextView>(R.id.txt_request_status).text =
                            it.data?.salaryAdvanceRequest?.statusName

                    requireView().findViewById<TextView>(R.id.txt_request_disbursed).text =
                            it.data?.salaryAdvanceRequest?.disbursedAmount + " " + getString(R.string.ksh)

                    requireView().findViewById<TextView>(R.id.txt_request_amount).text =
                            it.data?.salaryAdvanceRequest?.requestedAmount + " " + getString(R.string.ksh)

                    requireView().findViewById<TextView>(R.id.txt_request_date).text =
                            CommonUtils().getDisplayDateTime(it.data?.salaryAdvanceRequest?.createdAt)

                    // Button visibility depends on the status name, so it is set only when one is
                    // present.
                    it.data?.salaryAdvanceRequest?.statusName?.let { it1 ->
                        setPendingTextStatus(
                            it1
                        )
                    }

                } else if (it.status == Status.LOADING) {

                    // The balance field doubles as the loading indicator, and it shows "..." on
                    // error.
                    requireView().findViewById<TextView>(R.id.txt_request_balance).text =
                        getString(
                            R.string.loading
                        )

                } else if (it.status == Status.ERROR) {

                    requireView().findViewById<TextView>(R.id.txt_request_balance).text =
                        "..."

                }

            })

        viewModel.observeUpdateSalaryAdvanceRequest()
            .observe(viewLifecycleOwner, Observer {
                ViewUtils.setStatus(
                    activity,
                    this.view,
                    it.status,
                    it.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST
                )
                // Both outcomes toast the server message and reload, so the status and buttons
                // show what the server now holds rather than the action that was tapped.
                if (it.status == Status.SUCCESS) {
                    CommonUtils.toast(context, it.data?.message)
                    loadData()
                } else if (it.status == Status.ERROR) {
                    CommonUtils.toast(context, it.data?.message)
                    loadData()
                }


            })
    }

    /**
     * Hides the accept, reject and disburse buttons and shows call, then shows the ones allowed
     * for the status; matching is exact and case-sensitive. For "Accepted", disburse and reject
     * become visible and the status turns green; an unknown status leaves only call visible and
     * the text colour unchanged.
     */
    fun setPendingTextStatus(status: String) {

        // Returns when the fragment is detached, because requireContext below would throw.
        if (context == null) {
            return
        }

        requireView().findViewById<MaterialButton>(R.id.btn_accept).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.btn_reject).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.btn_disburse).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.btn_call).visibility = View.VISIBLE

        if (status.equals("Pending")) {
            requireView().findViewById<MaterialButton>(R.id.btn_accept).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.btn_reject).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txt_request_status)
                .setTextColor(requireContext().resources.getColor(R.color.yellow))
        }
        if (status.equals("Approved") || status.equals("Accepted")) {
            requireView().findViewById<MaterialButton>(R.id.btn_disburse).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.btn_reject).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txt_request_status)
                .setTextColor(requireContext().resources.getColor(R.color.green))
        }
        // A disbursed request keeps all three action buttons hidden; only the colour changes.
        if (status.equals("Disbursed")) {

            requireView().findViewById<TextView>(R.id.txt_request_status)
                .setTextColor(requireContext().resources.getColor(R.color.green))
        }
        // Rejected and cancelled requests show the accept button again.
        if (status.equals("Rejected")) {
            requireView().findViewById<MaterialButton>(R.id.btn_accept).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txt_request_status)
                .setTextColor(requireContext().resources.getColor(R.color.red))

        }
        if (status.equals("Cancelled")) {
            requireView().findViewById<MaterialButton>(R.id.btn_accept).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txt_request_status)
                .setTextColor(requireContext().resources.getColor(R.color.red))

        }

    }

    /**
     * Builds the query with SalaryAdvanceRequest.view and skips the fetch when that returns null;
     * the result comes back through the first observer in observeData.
     */
    fun loadData(){
        if (resourceId != null)
            SalaryAdvanceRequest.view(resourceId!!)?.let { viewModel.viewSalaryAdvanceRequest(it) }
    }


    /**
     * An empty listener makes the totals card clickable, so taps on it are consumed by the card.
     */
    fun userInteraction() {
        requireView().findViewById<MaterialCardView>(R.id.totals).setOnClickListener { }
    }

    fun sessionTimer(){
        // Create an instance of CountDownTimer for 1 minute with intervals of  1 second
         timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Called after every interval
                Log.d("tags", "Service Started")
            }

            override fun onFinish() {
                // Called when the timer is finished
                Log.d("tags", "Call Logout by Service")
                // On expiry, AuthViewModel logs out, the admin flag and the stored user are
                // cleared, the host activity is finished and the login screen is opened.
                Toast.makeText(context, "Session expired", Toast.LENGTH_SHORT).show()
                authviewModel.logout()
                context?.let { SharedPref(it).setIsAdminLoggedin(0) }
                context?.let { SharedPref(it).clearUser() }
                activity?.finish()
                startActivity(context?.let { AuthActivity.getLoginIntent(it) })

            }
        }
    }

    // The countdown is cancelled on destroy so onFinish does not run against a fragment that is
    // gone.
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    companion object {
        /**
         * Stores the id under the "resource" key that onActivityCreated reads.
         */
        fun newInstance(resourceId: Int): AdminSalaryAdvanceDetailsFragment {
            val fragment = AdminSalaryAdvanceDetailsFragment()
            val args = Bundle()
            args.putInt("resource", resourceId)
            fragment.arguments = args
            return fragment
        }
    }

}
