/*
 * Shows the details of one salary advance request. The request id comes from the fragment's
 * arguments, or from the hosting SalaryAdvanceDetails activity when there are no arguments.
 * onActivityCreated wires things in a fixed order: it gets the SalaryAdvanceViewModel, reads the
 * id, registers the observer and then asks the view model to load the request. The observer writes
 * balance, status, amounts and date into the layout as the load moves through LOADING, SUCCESS or
 * ERROR. setPendingTextStatus then colours the status text by its name.
 */
package com.dev.common.view.salaryAdvance

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dev.common.R
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.models.advance.SalaryAdvanceRequestResponse
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.custom.Resource
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.ViewUtils

class SalaryAdvanceDetailsFragment : Fragment() {

    /**
     * Null until onActivityCreated sets it; loadData does nothing while it stays null.
     */
    private var resourceId: Int? = null
    private lateinit var viewModel: SalaryAdvanceViewModel
    var timer: CountDownTimer? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.salary_advance_details_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SalaryAdvanceViewModel::class.java)
        // Falls back to the activity only when arguments is null. A bundle without the "resource"
        // key makes getInt return 0, not null. Without arguments, the host must be a
        // SalaryAdvanceDetails or the cast throws.
        resourceId = arguments?.getInt("resource")
                ?: (activity as SalaryAdvanceDetails).resourceId
        // The observer is tied to viewLifecycleOwner, so it is removed when the fragment's view is
        // destroyed.
        observeData()
        loadData()

        val linear = requireView().findViewById<LinearLayout>(R.id.linear_back)
        linear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
               activity?.onBackPressed()
            }
        })

        val helpBtn = requireView().findViewById<ImageView>(R.id.img_help)
        // This screen never shows the help icon.
        helpBtn.visibility = View.GONE

    }


    private fun observeData() {
        viewModel.observeViewSalaryAdvanceRequest().observe(
                viewLifecycleOwner,
                object : Observer<Resource<SalaryAdvanceRequestResponse>> {
                    override fun onChanged(resource: Resource<SalaryAdvanceRequestResponse>) {
                        // Every status, with its message, is passed to ViewUtils.setStatus, and
                        // errors are shown as a toast. The branches below only change the text
                        // fields.
                        ViewUtils.setStatus(activity, view, resource.status,
                                resource.message, true,
                                ViewUtils.ErrorViewTypes.TOAST)

                        if (resource.status == Status.SUCCESS) {
                            // Amounts are shown as value, space, currency string. For example, a
                            // balance of 500 becomes "500 " followed by the R.string.ksh text. A
                            // null value is printed as the word null by the string template.
                            requireView().findViewById<TextView>(R.id.txt_request_balance).text = "${resource.data?.salaryAdvanceRequest?.balance} ${getString(R.string.ksh)}"
                            requireView().findViewById<TextView>(R.id.txt_request_status).text = resource.data?.salaryAdvanceRequest?.statusName
                            requireView().findViewById<TextView>(R.id.txt_request_disbursed).text = "${resource.data?.salaryAdvanceRequest?.disbursedAmount} ${getString(R.string.ksh)}"
                            requireView().findViewById<TextView>(R.id.txt_request_amount).text = "${resource.data?.salaryAdvanceRequest?.requestedAmount} ${getString(R.string.ksh)}"
                            requireView().findViewById<TextView>(R.id.txt_request_date).text = CommonUtils().getDisplayDateTime(resource.data?.salaryAdvanceRequest?.createdAt)
                            // The colour is only applied when a status name is present. A null
                            // statusName leaves the previous colour.
                            resource.data?.salaryAdvanceRequest?.statusName?.let {
                                setPendingTextStatus(it)
                            }

                        } else if (resource.status == Status.LOADING) {
                            // Only the balance field shows the loading text; the other fields keep
                            // whatever they held before.
                            requireView().findViewById<TextView>(R.id.txt_request_balance).text = getString(R.string.loading)
                        } else if (resource.status == Status.ERROR) {
                            requireView().findViewById<TextView>(R.id.txt_request_balance).text = "..."
                        }

                    }
                }
        )
    }

    /**
     * Matching uses case-sensitive String.equals. Any name other than the five listed leaves the
     * text colour unchanged. Pending is yellow here, while the list row uses blue.
     */
    fun setPendingTextStatus(status: String) {
        // Returns early once the fragment is detached, so the context!! calls below always have a
        // context.
        if (context == null) return
        when {
            status.equals("Pending") -> {
                requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(context!!.resources.getColor(R.color.yellow))
            }
        }

        when {
            status.equals("Approved") -> {
                requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(context!!.resources.getColor(R.color.green))
            }
        }

        when {
            status.equals("Disbursed") -> {
                requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(context!!.resources.getColor(R.color.green))
            }
        }


        when {
            status.equals("Rejected") -> {
                requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(context!!.resources.getColor(R.color.red))
            }
        }

        when {
            status.equals("Cancelled") -> {
                requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(context!!.resources.getColor(R.color.red))
            }
        }

    }


    /**
     * Nothing is requested when resourceId is null or when SalaryAdvanceRequest.view returns null
     * for the id.
     */
    fun loadData() {
        resourceId?.let { id ->
            SalaryAdvanceRequest.view(id)?.let {
                viewModel.viewSalaryAdvanceRequest(it)
            }
        }
    }

    companion object {

        /**
         * Stores the id under the same "resource" key that onActivityCreated reads. Fragments
         * created this way never fall back to the activity's resourceId.
         */
        fun newInstance(resourceId: Int): SalaryAdvanceDetailsFragment {
            val fragment = SalaryAdvanceDetailsFragment()

            fragment.arguments = Bundle().apply {
                putInt("resource", resourceId)
            }

            return fragment

        }
    }

}
