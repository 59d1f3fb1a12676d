/*
 * Shows a form for a new petty cash request: an amount, a description and a category picked from a
 * spinner. On start it asks the PettyCashViewModel for categories and, when a non-empty list
 * arrives, keeps it in categories and fills the spinner from it, so a spinner position can be
 * turned back into a category. Tapping the request button disables it and runs validate. Validate
 * checks the inputs, registers an observer for the create result, then asks the view model to send
 * the request built by PettyCashRequest.create. The button's enabled state limits taps to one
 * request at a time; a refused form, a failure or dismissing the success card turns it back on.
 */
package com.dev.common.view.pettycash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dev.common.R
import com.dev.common.models.pettycash.PettyCashCategory
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Validator
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.ViewUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class PettyCashCreate : Fragment() {
    companion object {
        /**
         * Takes no arguments; the form starts empty and loads its own categories.
         */
        fun newInstance() = PettyCashCreate()
    }

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so both LiveData streams
     * observed here belong to this fragment's view model.
     */
    private lateinit var viewModel: PettyCashViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.create_pettycash_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must be assigned before the observers below use it.
        viewModel = ViewModelProviders.of(this).get(PettyCashViewModel::class.java)

       val helpIcon =  requireView().findViewById<ImageView>(R.id.img_help)
        helpIcon.visibility = View.GONE

        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener {
            activity?.onBackPressed()
        }
        // Bound to viewLifecycleOwner, so the observer goes away with the view. Every status is
        // handed to ViewUtils.setStatus as a toast; only SUCCESS is looked at further.
        viewModel.observePettyCashCategories().observe(viewLifecycleOwner, androidx.lifecycle.Observer{

            ViewUtils.setStatus(
                    activity,
                    view,
                    it.status,
                    it.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST)
            if (it.status == Status.SUCCESS) {
                // A success with a null or empty list leaves categories as it was, and the
                // response's own message is shown as a toast instead.
                if (it.data?.data != null && it.data?.data!!.size > 0) {
                    categories = it.data?.data!!
                    setCategories()

                } else {
                    CommonUtils.toast(context, it.data?.message)
                }
            }
        })
        // Also called again from validate while categories is still null.
        viewModel.getPettyCashCategories()
        requireView().findViewById<MaterialButton>(R.id.btn_request).setOnClickListener {
            // Disabled before validating so repeated taps do not send duplicate requests. A refused
            // form or a failed request enables it again; after a success, the card's dismiss button.
            requireView().findViewById<MaterialButton>(R.id.btn_request).isEnabled = false
            validate()

        }
    }

    /**
     * Null until the first non-empty list arrives, and validate sends nothing while it is null.
     * Spinner entry i always matches categories[i].
     */
    private var categories: List<PettyCashCategory>? = null
    private fun setCategories() {
        if (categories == null) return
        // When the fragment has no context, no adapter is built and the spinner is given null.
        val adapter = context?.let { ctx ->
            ArrayAdapter(
                    ctx,
                    R.layout.spinner_item,
                    categories!!.map {
                        // A category with a null name is an empty entry, so spinner positions stay
                        // the indices of categories.
                        return@map it.category ?: ""
                    })
        }

        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        requireView().findViewById<Spinner>(R.id.spinner_category).adapter = adapter
    }


    /**
     * Runs on each request tap with the button already disabled. Each early return turns the
     * button back on. Otherwise it replaces the result observer and sends exactly one request.
     */
    private fun validate() {
            // Categories are not loaded yet, so they are fetched again and the user can retry; no
            // request is sent.
            if(categories == null){
                viewModel.getPettyCashCategories()
                requireView().findViewById<MaterialButton>(R.id.btn_request).isEnabled = true
                return
            }
            // The amount and then the description are checked with Validator.isNull; when either
            // is refused, the tap ends with no request sent.
            if (Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.edt_amount))) {
                requireView().findViewById<MaterialButton>(R.id.btn_request).isEnabled = true
                return
            }
            if (Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.edt_description))) {
                requireView().findViewById<MaterialButton>(R.id.btn_request).isEnabled = true
                return
            }
        // An earlier tap's observer is removed, and the answer already held (an earlier
        // request's) is skipped, so only this request's answer is handled.
        viewModel.observeCreatePettyCashRequest().removeObservers(viewLifecycleOwner)
        val earlier = viewModel.observeCreatePettyCashRequest().value
        // Registered before createPettyCashRequest is called, so the new result reaches this
        // observer.
        viewModel.observeCreatePettyCashRequest().observe(viewLifecycleOwner, Observer{
            if (it === earlier) return@Observer
            ViewUtils.setStatus(
                    activity,
                    view,
                    it.status,
                    it.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST
            )
            // On success the confirmation card is shown. Dismissing it clears both fields, resets
            // the spinner to its first entry and re-enables the request button. A failure
            // re-enables it at once.
            if (it.status == Status.ERROR) requireView().findViewById<MaterialButton>(R.id.btn_request).isEnabled = true
            if(it.status == Status.SUCCESS){ //SUCCESSFUL REQUEST
                requireView().findViewById<CardView>(R.id.successfulrequest).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.dismiss).setOnClickListener{v: View ->
                   requireView().findViewById<CardView>(R.id.successfulrequest).visibility = View.GONE

                    requireView().findViewById<TextInputEditText>(R.id.edt_amount).setText("")
                    requireView().findViewById<TextInputEditText>(R.id.edt_description).setText("")
                    requireView().findViewById<Spinner>(R.id.spinner_category).setSelection(0)
                    requireView().findViewById<MaterialButton>(R.id.btn_request).isEnabled = true
                }

            }

        })
            val  amount = Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_amount))
            val description = Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_description))
            // Because the spinner entries follow categories in order, this position indexes
            // categories directly.
            val selectedItemPos =
                    (requireView().findViewById<Spinner>(R.id.spinner_category))?.selectedItemPosition
            // The null-check at the top of validate returned early otherwise, so categories is
            // non-null here.
            val petty = PettyCashRequest.create(amount, description,
                            getCategory(selectedItemPos, categories!!))
             viewModel.createPettyCashRequest(petty)

    }


    /**
     * Turns a spinner position into its category. A non-null position indexes listCategories
     * directly; for example, position 1 of [A, B] gives B. A null position yields a
     * PettyCashCategory built with no arguments.
     */
    fun getCategory(selectedItemPos: Int?, listCategories: List<PettyCashCategory>): PettyCashCategory {
        if (selectedItemPos != null)
            return listCategories[selectedItemPos]
        else return PettyCashCategory()
    }
}
