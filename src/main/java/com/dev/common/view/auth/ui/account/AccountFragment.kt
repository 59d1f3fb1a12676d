/*
 * Lets a user edit their account profile (first and last name, email, phone and, for non-admin
 * roles, a department) and submit it through AuthViewModel. onActivityCreated wires the views,
 * fills the form from the view model's live profile and, for non-admins, fetches departments into
 * a spinner. The profile and the department list may arrive in either order, so both observers
 * call setDepartmentSpinner. Pressing next validates the fields, builds an Oauth from the form in
 * getOauth and sends it through updateProfile. The update result is shown either as a toast or as
 * a success dialog that finishes the activity.
 */
package com.dev.common.view.auth.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dev.common.R
import com.dev.common.listeners.OnViewItemClick
import com.dev.common.models.oauth.DepartmentsResponse
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Constants
import com.dev.common.utils.Validator
import com.dev.common.utils.custom.Resource
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.SimpleDialogModel
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.auth.AuthViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker

class AccountFragment : Fragment(), View.OnClickListener {

    /**
     * Null until a successful department fetch; after that it holds only named departments, in the
     * same order as the spinner entries after its title.
     */
    private var departmentsResponse: DepartmentsResponse? = null
    private lateinit var viewModel: AuthViewModel
    /**
     * Last non-null profile emitted by liveProfile, kept so the spinner selection can be restored
     * once departments load later.
     */
    private var lastProfile: Profile? = null

    override fun onClick(v: View?) {
        if (v == requireView().findViewById<LinearLayout>(R.id.linear_back)) {
            activity?.onBackPressed()
        }
        // Validation stops at the first failing field, checked in the order first name, email,
        // last name. Only non-admins must pick a department: position 0 or an unloaded list shows
        // a toast instead of updating.
        if (v == requireView().findViewById<MaterialButton>(R.id.btn_next)) {
            if (!Validator.isValidName(requireView().findViewById<TextInputEditText>(R.id.edt_first_name))) {
                return
            }
            if (!Validator.isValidEmail(requireView().findViewById<TextInputEditText>(R.id.edt_email))) {
                return
            }
            if (!Validator.isValidName(requireView().findViewById<TextInputEditText>(R.id.edt_last_name))) {
                return
            }
            if (getOauth().profile?.role != Constants.Admin.name) {
                if (departmentsResponse?.departments == null || requireView().findViewById<Spinner>(
                        R.id.spinner_departments).selectedItemPosition == 0
                )
                    CommonUtils.toast(context, getString(R.string.department_not_selected_msg))
                else
                    update()
            } else {
                update()
            }
        }
    }

    /**
     * Takes the view model's Oauth and overwrites its profile fields with the current form values;
     * every write is skipped when profile is null.
     */
    private fun getOauth(): Oauth {
        val oauth: Oauth = viewModel.getProfile()
        oauth.profile?.first_name = Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_first_name))
        oauth.profile?.last_name = Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_last_name))
        oauth.profile?.email = Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_email))
        // The mobile number comes from the picker's full number, which it builds from the phone
        // field registered with it in onActivityCreated.
        oauth.profile?.mobile = requireView().findViewById<CountryCodePicker>(R.id.ccp).fullNumber
        if (oauth.profile?.role != Constants.Admin.name) {
            // Spinner position 0 holds the title entry, so departments start at position 1
            if (departmentsResponse?.departments != null && requireView().findViewById<Spinner>(
                    R.id.spinner_departments).selectedItemPosition > 0
            ) {
                // Spinner position minus one gives the list index, e.g. position 3 selects
                // departments[2], and its id is stored beside it. With nothing selected, the
                // profile's existing department is left unchanged.
                oauth.profile?.department =
                    (departmentsResponse!!.departments!!)[requireView().findViewById<Spinner>(
                        R.id.spinner_departments).selectedItemPosition - 1]
                oauth.profile?.departmentId =
                    (departmentsResponse!!.departments!!)[requireView().findViewById<Spinner>(
                        R.id.spinner_departments).selectedItemPosition - 1].id

            }
        }
        return oauth
    }

    /**
     * Sends the form's current state to the view model; the result arrives through the
     * observeUpdateProfile observer.
     */
    fun update() {
        viewModel.updateProfile(getOauth())
    }

    companion object {
        fun newInstance(): AccountFragment {
            return AccountFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.account_edit, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model must be set before any call below, since getOauth and every observer read
        // from it.
        viewModel = ViewModelProviders.of(this)[AuthViewModel::class.java]
        // Returns RESULT_OK to the calling activity and closes it, whether or not anything was
        // saved.
        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                activity?.setResult(Activity.RESULT_OK,Intent())
                activity?.finish()
            }
        })


        // The phone field is filled before it is registered with the picker, so the picker starts
        // from the stored number.
        requireView().findViewById<TextInputEditText>(R.id.edt_phone).setText(
            viewModel.getProfile().profile?.mobile
        )
        requireView().findViewById<CountryCodePicker>(R.id.ccp)
            .registerCarrierNumberEditText(requireView().findViewById(R.id.edt_phone))
        requireView().findViewById<CountryCodePicker>(R.id.ccp)
            .setPhoneNumberValidityChangeListener(object :
                CountryCodePicker.PhoneNumberValidityChangeListener {
                override fun onValidityChanged(isValidNumber: Boolean) {
                    if (!isValidNumber) {
                        // An error is set only when the number turns invalid; this listener never
                        // clears it.
                        requireView().findViewById<TextInputEditText>(R.id.edt_phone).error =
                            "Invalid Input"
                    }
                }
            })
        // Hidden by default and made visible only in the non-admin branch below, so admins never
        // see a department choice.
        requireView().findViewById<Spinner>(R.id.spinner_departments).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.btn_next).setOnClickListener(this)

        // The role read here comes from getOauth, so the form values are copied into the profile
        // before the check.
        if (getOauth().profile?.role != Constants.Admin.name) {
            // The observer is registered before fetchDepartments is called, so the fetch result is
            // not missed.
            viewModel.observeFetchDepartments().observe(this,
                Observer<Resource<DepartmentsResponse>> {
                    ViewUtils.setStatus(
                        activity, view, it.status, it.message, false,
                        ViewUtils.ErrorViewTypes.TOAST, it.exception
                    )
                    if (it.status == Status.SUCCESS) {
                        if (it.data != null) {
                            departmentsResponse = it.data!!
                            // Unnamed departments are dropped, so spinner positions match list indices.
                            departmentsResponse?.departments = departmentsResponse?.departments?.filter { it.department != null }
                            if (departmentsResponse?.departments != null) {
                                val list = ArrayList<String>()
                                list.add(getString(R.string.department_spinner_title))
                                for (i in departmentsResponse!!.departments!!) {
                                    val department = i.department
                                    if (department != null)
                                        list.add(department)
                                }
                                // The adapter is null when the fragment has no context, which
                                // leaves the spinner without entries.
                                val adapter: ArrayAdapter<String>? = context?.let { it1 ->
                                    ArrayAdapter(
                                        it1,
                                        android.R.layout.simple_spinner_item, list
                                    )
                                }
                                adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                requireView().findViewById<Spinner>(R.id.spinner_departments).adapter =
                                    adapter
                                // Restores the selection when the profile arrived before the
                                // departments.
                                lastProfile?.let { setDepartmentSpinner(it) }
                            }

                        }
                    }
                })
            // Starts the department request whose result the observer above handles.
            viewModel.fetchDepartments()
            requireView().findViewById<Spinner>(R.id.spinner_departments).visibility = View.VISIBLE
        }
        viewModel.observeUpdateProfile().observe(this,
            Observer<Resource<Oauth>> {
                ViewUtils.setStatus(
                    activity, view, it.status, it.message, false,
                    ViewUtils.ErrorViewTypes.TOAST, it.exception
                )
                if (it.status == Status.SUCCESS) {
                    // A SUCCESS status can still carry a non-zero statusCode; that case shows the
                    // message and the payload's message in a toast and keeps the screen open.
                    if (it.data?.statusCode != 0) {
                        CommonUtils.toast(context, "" + it.message + "\n" + it.data?.message)
                    } else {
                        // Only a zero statusCode counts as a completed update; confirming the
                        // dialog returns RESULT_OK and closes the activity.
                        context?.let { it1 ->
                            ViewUtils.simpleYesNoDialog(
                                it1,"Profile Update","Your profile was updated succesfully",
                                SimpleDialogModel("Okay", null, null),object :OnViewItemClick{
                                    override fun onPositiveClick() {
                                        activity?.setResult(Activity.RESULT_OK,Intent())
                                        activity?.finish()
                                    }

                                    // Only the positive button is given a label, so this and the
                                    // neutral callback do nothing.
                                    override fun onNegativeClick() {

                                    }

                                    override fun onNeutral() {

                                    }

                                })
                        }
                    }
                }
            })
        // Null emissions are ignored; each non-null profile refills every field and the department
        // selection.
        viewModel.liveProfile().observe(this, Observer {
            if (it != null) {
                lastProfile = it
                // Replaces the first occurrence of that prefix with a leading 0 before showing the
                // number; other numbers are shown unchanged.
                requireView().findViewById<TextInputEditText>(R.id.edt_phone).setText(
                    it.mobile?.replaceFirst("+254", "0")
                )

                requireView().findViewById<TextInputEditText>(R.id.edt_first_name).setText(
                    it.first_name
                )
                requireView().findViewById<TextInputEditText>(R.id.edt_last_name).setText(
                    it.last_name
                )
                requireView().findViewById<TextInputEditText>(R.id.edt_email).setText(
                    it.email
                )
                setDepartmentSpinner(lastProfile!!)
            }
        })
    }

    /**
     * Selects the spinner entry whose department id matches the profile's departmentId; does
     * nothing while departments are still unloaded.
     */
    private fun setDepartmentSpinner(profile: Profile){
        // Starts at 1 to skip the title entry, e.g. a match on the third department selects
        // position 3.
        var i = 1
        if (departmentsResponse != null && departmentsResponse?.departments != null)
            for (item in departmentsResponse!!.departments!!)
            {
                if (item.id == profile.departmentId) {
                    // Any exception from the selection is printed and swallowed, so the loop goes
                    // on through the rest of the list.
                    try {
                        requireView().findViewById<Spinner>(R.id.spinner_departments)
                            .setSelection(i)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
                i++

            }
    }
}
