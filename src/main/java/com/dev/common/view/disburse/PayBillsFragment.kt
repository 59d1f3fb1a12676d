/*
 * Pays a bill from petty cash: it loads categories into a spinner, reads an amount, phone number
 * and description, and sends a payment request when the pay button passes validation.
 * onViewCreated gets the view models, wires the back and pay clicks and links the country picker
 * to the phone field, then starts the category fetch whose observer fills the shared categories
 * list and the spinner. validate relies on that list: until it holds data, a tap only asks for it
 * again. A separate countdown, built by sessionTimer and restarted by the clicks set in
 * checkuserInteraction, logs the user out when it runs out, and onDestroy cancels it.
 */
package com.dev.common.view.disburse

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dev.common.R
import com.dev.common.listeners.OnViewItemClick
import com.dev.common.models.pettycash.PettyCashCategory
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Validator
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.SimpleDialogModel
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.common.view.pettycash.PettyCashViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker

class PayBillsFragment : Fragment() {


    companion object {
        fun newInstance() = PayBillsFragment()
    }

    /**
     * Stays null until a SUCCESS response with a non-empty list arrives, and validate and
     * setCategories both check it before use.
     */
    private var categories: List<PettyCashCategory>? = null
    private lateinit var viewModel: PettyCashViewModel
    private lateinit var authviewModel: AuthViewModel
    private lateinit var pettyCashPay: PettyCashRequest
    /**
     * Null until sessionTimer runs; every use goes through a safe call, so an unbuilt timer is
     * ignored.
     */
    var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pay_bills, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both view models are scoped to this fragment with ViewModelProviders.of(this), not to
        // the activity.
        viewModel = ViewModelProviders.of(this).get(PettyCashViewModel::class.java)
        authviewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        val imageView = requireView().findViewById<ImageView>(R.id.img_help)
        imageView.visibility = View.GONE

        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener {
            activity?.onBackPressed()
        }
        viewModel.observePettyCashCategories().observe(viewLifecycleOwner, Observer {
            // The status is shown as a toast for every emission, before the SUCCESS check.
            ViewUtils.setStatus(
                activity, view, it.status, it.message, false, ViewUtils.ErrorViewTypes.TOAST
            )
            if (it.status == Status.SUCCESS) {
                // A missing or empty list shows the server message and leaves categories null, so
                // the next pay tap fetches again.
                if (it.data?.data != null && it.data!!.data!!.size > 0) {
                    categories = it.data!!.data
                    setCategories()
                } else
                    CommonUtils.toast(context, it.data?.message)
            }
        })
        viewModel.getPettyCashCategories()
        requireView().findViewById<MaterialButton>(R.id.btn_pay).setOnClickListener { validate() }

        // Linking the phone field lets fullNumber, read in validate, join the picked country code
        // with the typed number.
        requireView().findViewById<CountryCodePicker>(R.id.ccp)
            .registerCarrierNumberEditText(requireView().findViewById<TextInputEditText>(R.id.edt_phone))
    }

    fun validate() {
        // A tap while categories are missing only retries the fetch, so the user must tap again
        // once it succeeds.
        if (categories == null) {
            viewModel.getPettyCashCategories()
            return
        }
        // Only the amount is checked here; the description and phone go into the request as they
        // are.
        if (Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.edt_amount))) {
            return
        }
        // The observer is attached before createPettyCashRequest is called, so the result of the
        // request sent below reaches it. An earlier tap's observer is removed, and the answer
        // already held (an earlier payment's) is skipped, so only this payment's is handled.
        viewModel.observeCreatePettyCashRequest().removeObservers(viewLifecycleOwner)
        val earlier = viewModel.observeCreatePettyCashRequest().value
        viewModel.observeCreatePettyCashRequest().observe(viewLifecycleOwner, Observer {
            // The check is by identity, not equality, so a new response with the same contents as
            // the earlier one is still handled.
            if (it === earlier) return@Observer
            ViewUtils.setStatus(
                activity, view, it.status, it.message, false,
                ViewUtils.ErrorViewTypes.TOAST
            )
            if (it.status == Status.SUCCESS) {
                // "Ok" leaves the screen, and "Another" clears the form for a further payment.
                ViewUtils.simpleYesNoDialog(
                    context,
                    "PettyCash Payment ",
                    "Payment processed succesfully",
                    SimpleDialogModel("Ok", "Another", null),
                    object : OnViewItemClick {
                        override fun onPositiveClick() {
                            activity?.onBackPressed()
                        }

                        override fun onNegativeClick() {
                            // Clearing the fields and selecting the first category readies the
                            // form without fetching again.
                            requireView().findViewById<TextInputEditText>(R.id.edt_amount).setText("")
                            requireView().findViewById<TextInputEditText>(R.id.edt_description).setText("")
                            requireView().findViewById<Spinner>(R.id.spinner_category)
                                .setSelection(0)
                        }

                        override fun onNeutral() {
                            TODO("not implemented")
                        }
                    })
            }
        })
        // The nested let calls only name the amount, recipient and description, read in that
        // order. The category comes from the spinner position, and categories is non-null here
        // because of the check at the top.
        val request = Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_amount)).let { amount ->
            requireView().findViewById<CountryCodePicker>(R.id.ccp).fullNumber.let { recipient ->
                Validator.getText(
                    requireView().findViewById<TextInputEditText>(R.id.edt_description)
                ).let { description ->
                    PettyCashRequest.payBill(
                        amount,
                        recipient, 3, description,
                        getCategory(
                            requireView().findViewById<Spinner>(R.id.spinner_category)
                                ?.getSelectedItemPosition(), categories!!
                        )
                    )
                }

            }

        }
        viewModel.createPettyCashRequest(request)

    }

    private fun setCategories() {
        if (categories == null)
            return
        // A category with a null name is an empty entry, so a spinner position is always its index
        // in categories.
        val listItem = categories!!.map {
            it.category ?: ""
        }
        // With no context the spinner gets a null adapter and shows no items.
        var adapter = context?.let {
            ArrayAdapter<String>(
                it,
                R.layout.spinner_item,
                listItem
            )
        }
        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinner_category).adapter = adapter
    }

    /**
     * A null position gives a blank PettyCashCategory. Otherwise the position indexes the list
     * directly, so position 2 returns the third category.
     */
    fun getCategory(position: Int?, listCategories: List<PettyCashCategory>): PettyCashCategory {
        return if (position != null) listCategories[position] else PettyCashCategory()
    }

    fun sessionTimer() {
        // Runs for 60000 ms with a tick every 1000 ms. sessionTimer only builds the timer, and
        // only the click handlers set in checkuserInteraction start it.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d("tags", "Service Started")

            }

            // When the countdown ends, the user is logged out through the auth view model and
            // AuthActivity is opened.
            override fun onFinish() {
                Log.d("tags", "Call Logout by Service")
                Toast.makeText(context, "Session expired", Toast.LENGTH_SHORT).show()
                authviewModel.logout()
                startActivity(Intent(context, AuthActivity::class.java))
            }
        }
    }

    fun checkuserInteraction() {
        requireView().findViewById<LinearLayoutCompat>(R.id.admin_request_info)
            .setOnClickListener { timer?.start() }

        requireView().findViewById<Toolbar>(R.id.admin_request_toolbar)
            .setOnClickListener { timer?.start() }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops pending ticks and the logout once the fragment is destroyed.
        if (timer != null) {
            timer?.cancel()
        }
    }

}
