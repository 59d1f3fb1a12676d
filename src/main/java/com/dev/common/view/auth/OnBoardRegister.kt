/*
 * Runs the registration step of onboarding: it collects name, email, password, phone and
 * department, validates them, and asks AuthViewModel to create a profile. onActivityCreated gets
 * the view model, wires the widgets and subscribes to two LiveData streams. The departments stream
 * fills the spinner and stores departmentsResponse. The create-profile stream, on success, asks
 * the host activity to switch to the login screen. Pressing Next validates the fields, checks that
 * departments are loaded, then builds an Oauth from the fields in getOauth and submits it.
 */
package com.dev.common.view.auth

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.dev.common.R
import com.dev.common.data.FragmentNavKeys
import com.dev.common.listeners.ReplaceFragmentListener
import com.dev.common.models.oauth.DepartmentsResponse
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Validator
import com.dev.common.utils.custom.Resource
import com.dev.common.utils.custom.Status
import com.dev.common.utils.textWatchers.NameTextWatcher
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.imagepicker.BottomSheetImagePicker
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker

class OnBoardRegister : Fragment(), View.OnClickListener, BottomSheetImagePicker.OnImagesSelectedListener,
    AdapterView.OnItemSelectedListener {

    /**
     * Set in onAttach by casting the host activity, so any activity hosting this fragment must
     * implement ReplaceFragmentListener or attaching throws ClassCastException.
     */
    private lateinit var replaceFragmentListener: ReplaceFragmentListener
    private lateinit var viewModel: AuthViewModel
    /**
     * Assigned only when a departments fetch succeeds with data; until then it is uninitialized,
     * which the Next handler checks with isInitialized.
     */
    private lateinit var departmentsResponse: DepartmentsResponse

    companion object {
        fun newInstance(): OnBoardRegister {
            return OnBoardRegister()
        }
    }

    /**
     * Only the first picked image is passed to the view model.
     */
    override fun onImagesSelected(uris: List<Uri>, tag: String?) {
        this.viewModel.uploadImage(uris[0], "")
    }

    override fun onClick(v: View?) {
        // Views are looked up again on each click and matched against the clicked view; clicks
        // from any other view fall through and do nothing.
        when (v) {
            requireView().findViewById<LinearLayout>(R.id.linear_back) -> {
                activity?.onBackPressed()
            }

            requireView().findViewById<MaterialButton>(R.id.btn_next) -> {
                // The checks short-circuit, so once one field fails, the later fields are not
                // validated on that click.
                if (Validator.isValidName(this.requireView().findViewById<TextInputEditText>(R.id.edt_first_name))
                    && Validator.isValidEmail(this.requireView().findViewById<TextInputEditText>(R.id.edt_email))
                    && Validator.isValidName(this.requireView().findViewById<TextInputEditText>(R.id.edt_last_name))
                    && Validator.isValidPassword(this.requireView().findViewById<TextInputEditText>(R.id.edt_password))
                ) {
                    // Departments may not have been loaded yet
                    if (::departmentsResponse.isInitialized
                        && departmentsResponse.departments != null
                        && requireView().findViewById<Spinner>(R.id.spinner_departments).selectedItemPosition != 0
                    ) {
                        // Reached only when departments are loaded and non-null and the spinner is
                        // not at position 0.
                        verify()
                    } else {
                        CommonUtils.toast(context, getString(R.string.department_not_selected_msg))
                    }
                }
            }
        }
    }

    private fun verify() {
        this.viewModel.createProfile(getOauth())
    }

    /**
     * Starts from the view model's current profile so fields already set there are kept; if it has
     * no profile, a fresh Oauth(Profile()) is used so the ?. assignments below actually apply.
     */
    private fun getOauth(): Oauth {
        var oauth = this.viewModel.getProfile()
        if (oauth.profile == null) {
            oauth = Oauth(Profile())
        }
        oauth.profile?.first_name = Validator.getText(this.requireView().findViewById<TextInputEditText>(R.id.edt_first_name))
        oauth.profile?.last_name = Validator.getText(this.requireView().findViewById<TextInputEditText>(R.id.edt_last_name))
        oauth.profile?.email = Validator.getText(this.requireView().findViewById<TextInputEditText>(R.id.edt_email))
        oauth.profile?.password = Validator.getText(this.requireView().findViewById<TextInputEditText>(R.id.edt_password))
        // fullNumber combines the picker's country code with the number typed in edt_phone, which
        // initWidgets registered as the carrier field.
        oauth.profile?.mobile = this.requireView().findViewById<CountryCodePicker>(R.id.ccp).fullNumber
        // Reads departmentsResponse without an isInitialized check, so callers must only reach
        // this after a successful departments fetch, as onClick ensures before verify.
        if (departmentsResponse.departments != null
            && departmentsResponse.departments!!.isNotEmpty()
        ) {
            // The spinner position indexes the departments list directly; for example, position 2
            // stores departments[2] and its id. This relies on the spinner entries being built
            // from the same filtered list in the same order.
            oauth.profile?.department = departmentsResponse.departments!![requireView().findViewById<Spinner>(R.id.spinner_departments).selectedItemPosition]
            oauth.profile?.departmentId = departmentsResponse.departments!![requireView().findViewById<Spinner>(R.id.spinner_departments).selectedItemPosition].id
        }
        return oauth
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.replaceFragmentListener = activity as ReplaceFragmentListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.onboard_register, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model survives configuration changes but is not
        // shared with other fragments.
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        // Must run after onCreateView, since initWidgets uses requireView, which throws while no
        // view exists.
        initWidgets()
        // Each status change is shown through setStatus, with errors as toasts; only SUCCESS
        // triggers navigation.
        this.viewModel.observeCreateProfile().observe(this, Observer<Resource<Oauth>>() { res ->
            ViewUtils.setStatus(
                activity,
                view,
                res!!.status,
                res!!.message,
                false,
                ViewUtils.ErrorViewTypes.TOAST,
                res!!.exception
            )
            if (res!!.status === Status.SUCCESS) {
                CommonUtils.toast(
                    getContext(),
                    getString(R.string.registered_successfully)
                )
                // Rebuilds the Oauth from the current field values, not from res.data, and hands
                // it to the login screen.
                this.replaceFragmentListener.replace(
                    FragmentNavKeys.ONBOARD_REGISTER,
                    FragmentNavKeys.ONBOARD_LOGIN,
                    this.getOauth()
                )
            }
        })

        viewModel.observeFetchDepartments().observe(this, Observer<Resource<DepartmentsResponse>>() { res ->
            ViewUtils.setStatus(activity, view, res!!.status, res!!.message, false, ViewUtils.ErrorViewTypes.TOAST, res!!.exception)
            if (res!!.status === Status.SUCCESS) {
                // Stays null when the fragment has no context, in which case the spinner is given
                // a null adapter.
                var adapter : ArrayAdapter<String>? = null
                if (res!!.data != null) {
                    departmentsResponse = (res!!.data!!)
                    // Unnamed departments are dropped, so spinner positions match list indices.
                    departmentsResponse.departments = departmentsResponse.departments?.filter { it.department != null }
                    if (departmentsResponse.departments != null) {
                        val dep : ArrayList<String> = ArrayList<String>()
                        // Names are added in list order, so adapter position i shows
                        // departments[i].
                        for (i in departmentsResponse.departments!!) {
                            if (i.department != null) {
                                dep.add(i.department!!)
                            }
                        }
                        if(context != null) {
                            adapter = ArrayAdapter<String>(
                                context!!,
                                android.R.layout.simple_spinner_item,
                                dep
                            )
                        }
                        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        requireView().findViewById<Spinner>(R.id.spinner_departments).setAdapter(adapter)
                    }
                }
            }
        })

        // The listener callbacks are empty; the selection is read from selectedItemPosition when
        // Next is pressed.
        this.requireView().findViewById<Spinner>(R.id.spinner_departments).onItemSelectedListener = this
        // Fetching starts after both observers are attached, so the result reaches the departments
        // observer.
        viewModel.fetchDepartments()

        // The title string is formatted with a fixed app name as its argument.
        requireView().findViewById<TextView>(R.id.txt_password_view_title).text = getString(R.string.welcome_login_page, "Petty Cash Employee App")
    }

    /**
     * Registering edt_phone with the country picker is what lets getOauth read the full number
     * from the picker.
     */
    private fun initWidgets() {
        val carrierEditText: TextInputEditText =
            requireView().findViewById<TextInputEditText>(R.id.edt_phone)
        this.requireView().findViewById<CountryCodePicker>(R.id.ccp).registerCarrierNumberEditText(carrierEditText)
        this.requireView().findViewById<TextInputEditText>(R.id.edt_first_name).requestFocus()
        this.requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener(this)
        // The same NameTextWatcher type is attached to both name fields, each watcher bound to its
        // own field.
        this.requireView().findViewById<TextInputEditText>(R.id.edt_first_name).addTextChangedListener(
            NameTextWatcher(this.requireView().findViewById<TextInputEditText>(R.id.edt_first_name))
        )
        this.requireView().findViewById<TextInputEditText>(R.id.edt_last_name).addTextChangedListener(
            NameTextWatcher(this.requireView().findViewById<TextInputEditText>(R.id.edt_last_name))
        )
        this.requireView().findViewById<MaterialButton>(R.id.btn_next).setOnClickListener(this)
    }

    /**
     * Left empty on purpose; the department is only read when Next is pressed.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
