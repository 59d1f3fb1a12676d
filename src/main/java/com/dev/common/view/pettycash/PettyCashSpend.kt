/*
 * A screen for recording a petty cash spending against the resource id it was created with. It
 * wires two view model streams: one reports the result of creating the spending, the other the
 * result of uploading a receipt image. Picking an image runs from the bottom sheet picker to
 * onImagesSelected, then to the upload call, and finally to the upload observer, which stores the
 * first returned URL in receiptImageUrl and shows it in the avatar view. The submit button checks
 * the amount and description fields and sends whatever receipt URL is held at that moment.
 */
package com.dev.common.view.pettycash

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dev.common.R
import com.dev.common.listeners.OnViewItemClick
import com.dev.common.models.pettycash.PettyCashSpending
import com.dev.common.utils.CircleImageView
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Validator
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.SimpleDialogModel
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.imagepicker.BottomSheetImagePicker
import com.dev.imagepicker.ButtonType
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class PettyCashSpend : Fragment(), BottomSheetImagePicker.OnImagesSelectedListener {

    companion object {
        /**
         * Puts the id under the "resource" key, which onActivityCreated reads back, so the
         * fragment must be created through this method for the id to be present.
         */
        fun newInstance(resourceId:Int) = PettyCashSpend().apply {
            arguments = bundleOf("resource" to resourceId)
        }
    }

    private lateinit var viewModel: PettyCashViewModel
    /**
     * Sent with every spending request. A successful upload replaces it, and it keeps its earlier
     * value until an upload succeeds.
     */
    private var receiptImageUrl: String? = "  "
    /**
     * Set in onActivityCreated. While it is null, validate sends no request.
     */
    private var resourceId:Int? = null
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.spend_pettycash_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same view model instance and its streams are returned
        // after a configuration change.
        viewModel = ViewModelProviders.of(this).get(PettyCashViewModel::class.java)

        val imgHelp = requireView().findViewById<ImageView>(R.id.img_help)
        imgHelp.visibility = View.GONE

        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener{
            activity?.onBackPressed()
        }

        // If arguments exist but lack the key, Bundle.getInt yields 0, not null, so the id becomes
        // 0 and requests still go out. It stays null only when arguments is null.
        resourceId = arguments?.getInt("resource")


        // Every emission, whether loading, error or success, is first shown as a toast. On success
        // a dialog offers "Ok", which leaves the screen, or "Another", which clears amount and
        // description but keeps the resource id and receipt URL for the next entry.
        viewModel.observeCreatePettyCashRequestSpending().observe(viewLifecycleOwner, {
            ViewUtils.setStatus(
                    activity,
                    requireView(),
                    it.status,
                    it.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST
            )

            if (it.status == Status.SUCCESS) {
                    ViewUtils.simpleYesNoDialog(
                            context,
                            "Petty Cash Spending ",
                            "Spending recorded successfully",

                            SimpleDialogModel("Ok" , "Another", null),

                                object  : OnViewItemClick{
                                    override fun onPositiveClick() {
                                        activity?.onBackPressed()
                                     }

                                    override fun onNegativeClick() {
                                       requireView().findViewById<TextInputEditText>(R.id.edt_amount).setText("")
                                        requireView().findViewById<TextInputEditText>(R.id.edt_description).setText("")
                                    }

                                override fun onNeutral() {
                                    TODO("not implemented")
                                }
                                }

                    )
            }
        })

        // Tied to the view lifecycle too, so the observer goes with the view it writes to.
        viewModel.observeUploadImage().observe(viewLifecycleOwner, Observer { response ->

            ViewUtils.setStatus(
                    activity,
                    requireView(),
                    response.status,
                    response.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST,
                    response.exception
            )

            // Only success needs extra work here. Other statuses are already reported by setStatus
            // above.
            when (response.status) {

                Status.SUCCESS -> {
                    response.data?.data?.let {
                        // Takes the hyperLinkUrl of the first URL. If urls is null,
                        // receiptImageUrl becomes null and the earlier URL is lost.
                        receiptImageUrl = response.data!!.data!!.urls?.get(0)?.hyperLinkUrl
                        val imgOne = requireView().findViewById<CircleImageView>(R.id.avatar)

                        imgOne?.let { img ->

                            CommonUtils().loadImage(context!!, receiptImageUrl, img)
                        }

                    }
                }
                else -> {}

            }

        })

        requireView().findViewById<MaterialButton>(R.id.btn_request).setOnClickListener {
            validate()
        }

        // Tapping the avatar field opens the image picker rather than text entry.
        requireView().findViewById<TextInputEditText>(R.id.edt_avatar).setOnClickListener {
            pickImage()
        }
    }

    /**
     * The authority comes from a string resource and is passed to the picker's builder. The
     * request tag is not read back in onImagesSelected.
     */
    private fun pickImage() {
        val authority = getString(R.string.file_provider)

         BottomSheetImagePicker.Builder(authority)
                .cameraButton(ButtonType.Button)
                .galleryButton(ButtonType.Button)
                .singleSelectTitle(R.string.pick_single)
                .peekHeight(R.dimen.peekHeight)
                .requestTag("single")
                .show(childFragmentManager)
    }

    /**
     * Checks amount before description and stops at the first empty one. For example, with an
     * amount filled and an empty description, it returns without sending anything.
     */
    private fun validate() {
        if (Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.edt_amount))) {
            return
        } else if (Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.edt_description))) {
            return
        } else {
            resourceId?.let {
                val request = PettyCashSpending.create(
                        resourceId!!,
                        Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_amount)),
                        Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_description)),
                        receiptImageUrl
                )
                viewModel.createPettyCashRequestSpending(request)
            }

        }
    }

    /**
     * Only the first selected image is uploaded. The result arrives later through
     * observeUploadImage, not from this call.
     */
    override fun onImagesSelected(uris: List<Uri>, tag: String?) {
        viewModel.uploadImage(uris[0])
    }

}
