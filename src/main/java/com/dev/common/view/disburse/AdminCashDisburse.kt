/*
 * Lets an admin confirm and submit a disbursement for either a petty-cash action or a
 * salary-advance action passed in through the fragment arguments. The newInstance factories store
 * the action under the "resource" key. onActivityCreated reads it back, prefills the name, mobile
 * and amount fields, and subscribes to the view model's two result streams. Pressing the disburse
 * button runs validate, which writes the edited amount back into whichever action was received and
 * asks the view model to send it. The result comes back through the observers, which toast the
 * server message and, on success, show a dialog that leaves the screen from any of its buttons.
 */
package com.dev.common.view.disburse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dev.common.R
import com.dev.common.listeners.OnViewItemClick
import com.dev.common.models.advance.SalaryAdvanceAction
import com.dev.common.models.advance.SalaryAdvanceRequestResponse
import com.dev.common.models.pettycash.PettyCashAction
import com.dev.common.models.pettycash.PettyCashRequestResponse
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Validator
import com.dev.common.utils.custom.Resource
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.SimpleDialogModel
import com.dev.common.utils.viewUtils.ViewUtils
import kotlinx.android.synthetic.main.disburse_pettycash_fragment.view.*

class AdminCashDisburse : Fragment() {

    // Assigned in onActivityCreated, which must run before validate or either observer uses it.
    private lateinit var viewModel: DisburseCashViewModel
    // At most one of these two fields is non-null, depending on which factory built the fragment,
    // and validate uses that to decide which request to send.
    private var pettyCashAction: PettyCashAction? = null
    private var salaryAdvanceAction: SalaryAdvanceAction? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.disburse_pettycash_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoping to this fragment keeps the same view model, and so the same result streams,
        // across configuration changes of this fragment.
        viewModel = ViewModelProviders.of(this).get(DisburseCashViewModel::class.java)

        requireView().img_help.visibility = View.GONE
        requireView().linear_back.setOnClickListener {
            activity?.onBackPressed()
        }

        // Both blocks read the same "resource" argument, but the type checks let only one of them
        // match, so only one action field and one set of prefilled values is ever applied.
        arguments?.getSerializable("resource")?.let {
            if (it is PettyCashAction) {
                pettyCashAction = it
                requireView().edt_name.setText(pettyCashAction?.employeeName)
                requireView().edt_mobile.setText(pettyCashAction?.employeeMobile)
                requireView().edt_amount.setText(pettyCashAction?.amount)
            }
        }

        arguments?.getSerializable("resource")?.let {
            if (it is SalaryAdvanceAction) {
                salaryAdvanceAction = it
                requireView().edt_name.setText(salaryAdvanceAction?.employeeName)
                requireView().edt_mobile.setText(salaryAdvanceAction?.employeeMobile)
                requireView().edt_amount.setText(salaryAdvanceAction?.amount)
            }
        }

        // Observing with viewLifecycleOwner detaches the observer when the view is destroyed, so a
        // late result never reaches a view that no longer exists.
        viewModel.observeUpdatePettyCashRequest()
            .observe(viewLifecycleOwner, Observer<Resource<PettyCashRequestResponse>> {
                ViewUtils.setStatus(
                    activity,
                    view,
                    it.status,
                    it.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST
                )
                when (it.status) {
                    Status.SUCCESS -> {
                        CommonUtils.toast(context, it.data?.message)
                        // All three dialog callbacks go back, so after a successful disbursement
                        // the user always leaves this screen whichever button is pressed.
                        ViewUtils.simpleYesNoDialog(context,
                            "Disbursement",
                            it.data?.message,
                            SimpleDialogModel("Okay", null, null),
                            object : OnViewItemClick {
                                override fun onPositiveClick() {
                                    activity?.onBackPressed()
                                }

                                override fun onNegativeClick() {
                                    activity?.onBackPressed()
                                }

                                override fun onNeutral() {
                                    activity?.onBackPressed()
                                }
                            }
                        )
                    }
                    // Nothing is done here beyond the setStatus call above.
                    Status.LOADING -> {

                    }
                    // The error toast reads the message from the response data, which is nullable
                    // and is passed on to the toast as is.
                    Status.ERROR -> {
                        CommonUtils.toast(context, it.data?.message)
                    }
                }
            })

        // Same handling as the petty-cash observer, applied to salary-advance results.
        viewModel.observeUpdateSalaryAdvanceRequest()
            .observe(viewLifecycleOwner, Observer<Resource<SalaryAdvanceRequestResponse>> {
                ViewUtils.setStatus(
                    activity,
                    view,
                    it.status,
                    it.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST
                )
                when (it.status) {
                    Status.SUCCESS -> {
                        CommonUtils.toast(context, it.data?.message)
                        ViewUtils.simpleYesNoDialog(context,
                            "Disbursement",
                            it.data?.message,
                            SimpleDialogModel("Okay", null, null),
                            object : OnViewItemClick {
                                override fun onPositiveClick() {
                                    activity?.onBackPressed()
                                }

                                override fun onNegativeClick() {
                                    activity?.onBackPressed()
                                }

                                override fun onNeutral() {
                                    activity?.onBackPressed()
                                }
                            }
                        )
                    }
                    Status.LOADING -> {

                    }
                    Status.ERROR -> {
                        CommonUtils.toast(context, it.data?.message)
                    }
                }
            })

        requireView().btn_disburse.setOnClickListener {
            validate()
        }

    }

    // Stops without a message when Validator.isNull flags the amount field, and otherwise parses
    // the text with toInt and rejects anything below 10. For example, an entry of 9 shows the
    // minimum-amount toast and sends nothing, while 10 passes.
    private fun validate() {
        if (Validator.isNull(requireView().edt_amount)) {
            return
        } else {
            if (requireView().edt_amount.text.toString()
                    .toInt() < 10
            ) {
                CommonUtils.toast(context, "Minimum transaction amount is 10 Ksh")
                return
            }
        }
        // The edited amount is written into the action object itself before sending, so the
        // request carries the admin's value instead of the prefilled one.
        pettyCashAction?.let {
            it.amount = requireView().edt_amount.text.toString()
            viewModel.updatePettyCashRequest(it)
        }
        salaryAdvanceAction?.let {
            it.amount = requireView().edt_amount.text.toString()
            viewModel.updateSalaryAdvanceRequest(it)
        }
    }

    companion object {
        /**
         * Both overloads store the action under the "resource" key that onActivityCreated reads,
         * so the overload picked by argument type decides which request the screen will send.
         */
        fun newInstance(pettyCashAction: PettyCashAction): AdminCashDisburse {
            val args = Bundle()
            args.putSerializable("resource", pettyCashAction)
            val fragment = AdminCashDisburse()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(salaryAdvanceAction: SalaryAdvanceAction): AdminCashDisburse {
            val args = Bundle()
            args.putSerializable("resource", salaryAdvanceAction)
            val fragment = AdminCashDisburse()
            fragment.arguments = args
            return fragment
        }
    }
}
