/*
 * Shows one petty cash request and lets the user add spendings to it or return its remaining
 * balance. The request id comes from the fragment arguments or the hosting PettyCashDetails
 * activity, and loadData sends it to PettyCashViewModel. The observer in observeData then fills
 * the labels, status colours, dates and spending list, and uses the balance to decide whether the
 * Return and create buttons show. Answers to a balance return or a new spending both end in
 * loadData, so the screen is redrawn from the server's copy. A CountDownTimer, once sessionTimer
 * has built it, is restarted after successful actions, cancelled on pause and destroy, and logs
 * the user out when it runs out.
 */
package com.dev.common.view.pettycash

import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dev.common.R
import com.dev.common.common.ui.adapters.BaseRecyclerAdapter
import com.dev.common.data.SharedPref
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.listeners.OnViewItemClick
import com.dev.common.models.pettycash.PettyCashAction
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.models.pettycash.PettyCashSpending
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.Constants
import com.dev.common.utils.OnReloadClick
import com.dev.common.utils.OnRecyclerViewItemClick
import com.dev.common.utils.Validator
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.MaterialIntro
import com.dev.common.utils.viewUtils.SimpleDialogModel
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel
import com.dev.imagepicker.BottomSheetImagePicker
import com.dev.imagepicker.ButtonType
import com.facebook.shimmer.ShimmerFrameLayout
import com.getkeepsafe.taptargetview.TapTarget
import com.google.android.material.textfield.TextInputEditText
import com.wang.avi.AVLoadingIndicatorView
import java.math.BigDecimal

/**
 * Implements the image picker's listener so that a picked receipt image is handed to the view
 * model for upload.
 */
class PettyCashDetailsFragment : Fragment(), BottomSheetImagePicker.OnImagesSelectedListener {
    override fun onImagesSelected(uris: List<Uri>, tag: String?) {
        // Only the first URI is sent, matching the single-select picker opened by pickImage. The
        // upload answer arrives in the observeUploadImage observer.
        viewModel.uploadImage(uris[0])
    }

    /**
     * Replaced by the spending list of each successful load. initializeView turns null into an
     * empty list before building the adapter.
     */
    internal var pettyRequestSpendings: List<PettyCashSpending>? = ArrayList()
    private lateinit var viewModel: PettyCashViewModel
    private lateinit var authviewModel: AuthViewModel
    private var baseAdapter: BaseRecyclerAdapter<PettyCashSpending>? = null
    /**
     * Id of the request shown. While it is null, loadData and the spending submit in
     * CustomListener do nothing.
     */
    private var resourceId: Int? = null
    /**
     * Replaced by the first URL of a successful upload. It is sent as the receipt of the next
     * spending created in CustomListener.
     */
    private var receiptImageUrl: String? = "  "
    /**
     * Loading indicator for the spending dialog, shown and hidden by the create-spending observer.
     * Every call on it is null-safe, so nothing happens while it is unset.
     */
    internal var avi: AVLoadingIndicatorView? = null
    /**
     * Target for the uploaded receipt image. It is only loaded when it is non-null.
     */
    private var avatar: ImageView? = null
    /**
     * Stays null until sessionTimer builds it. Every start and cancel call is null-safe, so before
     * that they do nothing.
     */
    var timer: CountDownTimer? = null
    /**
     * Set only when a load returns a balance above zero. It is not cleared when a later load
     * reports zero; the Return and create buttons that read it are hidden instead. It keeps the
     * server's decimal value, so a return sends the whole balance.
     */
    var balance: BigDecimal? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.petty_cash_details_fragment, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Reloads each time the fragment starts, including on return from the spend screen opened
        // below.
        loadData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both view models are scoped to the fragment, not to its view, so they outlive a view
        // recreated from the back stack. The observers in observeData are bound to
        // viewLifecycleOwner instead.
        viewModel = ViewModelProviders.of(this).get(PettyCashViewModel::class.java)
        authviewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        // Arguments set by newInstance take priority. Without them the id is read from the host,
        // which must then be a PettyCashDetails activity. getInt returns 0 when the "resource" key
        // is absent.
        resourceId = if (arguments != null) arguments!!.getInt("resource") else (activity as PettyCashDetails).resourceId
        // The adapter is set before any data arrives, and observers are attached before the first
        // load so its answer is handled.
        initializeView()
        observeData()
        loadData()
        requireView().findViewById<Button>(R.id.fab_create_request)
                .setOnClickListener {
                    // Opens the spend screen only when the last positive balance is above zero;
                    // otherwise it shows the insufficient-balance toast.
                    if(balance != null && balance!!.signum() > 0){
                        val fragment = resourceId?.let { it1 -> PettyCashSpend.newInstance(it1) }
                        if (fragment != null) {
                            // Replacing the container and adding to the back stack lets Back
                            // return here, where the view is rebuilt and data is reloaded.
                            activity?.supportFragmentManager
                                ?.beginTransaction()
                                ?.replace(R.id.container, fragment)
                                ?.addToBackStack("")
                                ?.commit()
                        }
                    }else{
                        CommonUtils.toast(context,getString(R.string.balance_insuficient))
                    }
                }
        requireView().findViewById<LinearLayout>(R.id.linear_back)
                .setOnClickListener { activity?.onBackPressed() }

        // Hidden until a load reports a balance above zero.
        requireView().findViewById<Button>(R.id.BTNreturn).visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.img_help)
            .setOnClickListener {
                showIntro()
        }
        PrefrenceManager(context!!).isPettyCashDetailsFragmentIntroStatus()

        requireView().findViewById<Button>(R.id.BTNreturn)
            .setOnClickListener {
                returnBalance()
            }
    }

    /**
     * Asks for confirmation, showing the balance followed by the currency label; for example, a
     * balance of 150.50 is shown as "150.50" with that label. On confirm, it sends a
     * PettyCashAction built from the profile id (passed twice), the Employee role name, the code
     * 7, the request id and the balance as text. The answer is handled by the
     * observeUpdatePettyCashRequest observer, which reloads the screen.
     */
    private fun returnBalance() {
        if (balance != null) {
            // Returns without a dialog when the fragment is detached.
            val ctx = context ?: return
            ViewUtils.simpleYesNoDialog(
                ctx,getString(R.string.return_balance),
                getString(R.string.return_balance_message) + " "+ balance +" " + getString(
                    R.string.ksh
                ),
                SimpleDialogModel(
                    getString(R.string.confirm_return_balance),
                    getString(R.string.dismiss_return_balance),
                    null
                ), object : OnViewItemClick {
                    override fun onPositiveClick() {
                        viewModel.updatePettyCashRequest(
                            PettyCashAction(
                                viewModel.profile.profile?.id,
                                Constants.Employee.name, 7,
                                resourceId,
                                balance.toString(),
                                viewModel.profile.profile?.id
                            )
                        )
                        // Each confirmed return restarts the session countdown.
                        timer?.start()
                    }

                    // Dismissing or choosing neutral sends nothing.
                    override fun onNegativeClick() {
                    }

                    override fun onNeutral() {

                    }

                })
        }
    }

    /**
     * Builds two non-cancelable tap targets, for the create button and the help icon, with ids 3
     * and 4. MaterialIntro plays them in order.
     */
    private fun showIntro() {
        val targets = ArrayList<TapTarget>()
        targets.add(
            TapTarget.forView(
                requireView().findViewById<Button>(R.id.fab_create_request),
                "Click the + button to add a spending record",
                context?.resources?.getString(R.string.dismiss_intro)
            ).cancelable(false).id(3).transparentTarget(true)
        )
        targets.add(
            TapTarget.forView(
                requireView().findViewById<ImageView>(R.id.img_help),
                "Click here to see this introduction again",
                context?.resources?.getString(R.string.dismiss_intro)
            ).cancelable(false).id(4).transparentTarget(true)
        )
        activity?.let {
            MaterialIntro.showIntroSequence(it, targets)
        }
        // The intro is marked as seen as soon as the sequence starts, not when the user finishes
        // it.
        PrefrenceManager(context!!).setPettyCashDetailsFragmentIntroStatus(true)

    }

    private fun pickImage() {
        // Offers camera and gallery buttons in single-select mode with the request tag "single".
        // The sheet is shown on the child fragment manager, and the chosen images come back
        // through onImagesSelected.
        BottomSheetImagePicker.Builder(getString(R.string.file_provider))
            .cameraButton(ButtonType.Button)
            .galleryButton(ButtonType.Button)
            .singleSelectTitle(R.string.pick_single)
            .peekHeight(R.dimen.peekHeight)
            .requestTag("single")
            .show(childFragmentManager)
    }

    /**
     * Attaches three view-model observers to the view lifecycle, for load, update and upload, and
     * wires pull-to-refresh to loadData.
     */
    private fun observeData() {

        // setStatus receives the spending count and a reload callback that calls loadData again.
        viewModel.observeViewPettyCashRequest().observe(viewLifecycleOwner, Observer { resource ->
            ViewUtils.setStatus(
                activity, view, resource.status, resource.message, true, resource.data?.pettyCashRequest?.spending?.size,
                ViewUtils.ErrorViewTypes.TOAST,
                resource.exception,
                object : OnReloadClick {
                    override fun onClickListener() {
                        loadData()
                    }

                })
            // Restarts the session countdown on every successful load.
            if (resource.status == Status.SUCCESS) {
                timer?.start()
                // The balance text is shown as the server sent it, followed by the currency label.
                requireView().findViewById<TextView>(R.id.txt_request_balance).text =
                    resource.data?.pettyCashRequest?.balance + " " + getString(R.string.ksh)
                val requestBalance = resource.data?.pettyCashRequest?.balance
                // Read as a decimal, so a balance such as "150.50" is kept whole.
                if (requestBalance != null && requestBalance.toBigDecimal().signum() > 0) {
                    // For example, "150.50" shows both buttons and "0.00" or "-5" hides them.
                    balance = requestBalance.toBigDecimal()
                    requireView().findViewById<Button>(R.id.BTNreturn).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.fab_create_request).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<Button>(R.id.BTNreturn).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.fab_create_request).visibility = View.GONE
                }
                // For status code 1, the disbursed, spent and returned amounts are drawn in gray.
                if (resource.data?.pettyCashRequest?.statusCode == 1) {
                    requireView().findViewById<TextView>(R.id.txt_request_disbursed).setTextColor(
                        context!!.resources.getColor(
                            R.color.gray
                        )
                    )
                    requireView().findViewById<TextView>(R.id.txt_request_spent).setTextColor(
                        context!!.resources.getColor(
                            R.color.gray
                        )
                    )
                    requireView().findViewById<TextView>(R.id.txt_request_returned).setTextColor(
                        context!!.resources.getColor(
                            R.color.gray
                        )
                    )
                }
                requireView().findViewById<TextView>(R.id.txt_category).text =
                    resource.data?.pettyCashRequest?.category?.category
                requireView().findViewById<TextView>(R.id.txt_request_status).text =
                    resource.data?.pettyCashRequest?.statusName
                // The amounts are shown as the server's strings followed by the currency label,
                // with no number formatting.
                requireView().findViewById<TextView>(R.id.txt_request_disbursed).text =
                    resource.data?.pettyCashRequest?.disbursedAmount + " " + getString(
                        R.string.ksh
                    )
                requireView().findViewById<TextView>(R.id.txt_request_spent).text =
                    resource.data?.pettyCashRequest?.spentAmount + " " + getString(
                        R.string.ksh
                    )
                requireView().findViewById<TextView>(R.id.txt_request_returned).text =
                    resource.data?.pettyCashRequest?.returned_amount + " " + getString(
                        R.string.ksh
                    )
                requireView().findViewById<TextView>(R.id.txt_request_amount).text =
                    resource.data?.pettyCashRequest?.requestedAmount + " " + getString(
                        R.string.ksh
                    )
                requireView().findViewById<TextView>(R.id.txt_request_date).text =
                    CommonUtils().getDisplayDateTime(resource.data?.pettyCashRequest?.createdAt)
                // A new adapter is built around the new list on each load, so the RecyclerView
                // always shows the latest spendings.
                pettyRequestSpendings = resource.data?.pettyCashRequest?.spending
                initializeView()
                // Once data is in, the shimmer placeholder is stopped and hidden and the swipe
                // spinner is turned off.
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                    .stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                    View.GONE
                CommonUtils.setSwipeRefreshing(requireView().findViewById(R.id.swipe_view), false)

                // Colours the status label by its name; see setPendingTextStatus.
                resource.data?.pettyCashRequest?.statusName?.let { setPendingTextStatus(it) }

                val createdAtDate = resource.data?.pettyCashRequest?.createdAt
                val acceptedDate = resource.data?.pettyCashRequest?.acceptedAt
                val rejectedDate = resource.data?.pettyCashRequest?.rejectedAt
                val disbursedDate = resource.data?.pettyCashRequest?.disbursedAt


                // Picks the date rows to fill from the status code. Code 1 fills only the created
                // time. Code 2 adds the accepted row. Code 3 adds the rejected row. Code 4 adds
                // the accepted and disbursed rows. Any other code leaves the rows as they were.
                when {
                    resource.data?.pettyCashRequest?.statusCode == 1 -> {
                        if (createdAtDate != null) {
                            requireView().findViewById<TextView>(R.id.created_at_txt).text =
                                CommonUtils().getDisplayDateTime(createdAtDate)

                        } else {
                            // A missing created date shows "not Recorded" instead of a time.
                            requireView().findViewById<TextView>(R.id.created_at_txt).text =
                                "not Recorded"
                        }
                    }

                    resource.data?.pettyCashRequest?.statusCode == 2 -> {

                        requireView().findViewById<TextView>(R.id.created_at_txt).text =
                            CommonUtils().getDisplayDateTime(createdAtDate)
                        // The accepted row is made visible for code 2 even when its date is
                        // missing.
                        requireView().findViewById<LinearLayout>(R.id.accepted_at_layout).visibility =
                            View.VISIBLE

                        // If either date is missing, the accepted text is left as it was.
                        if (createdAtDate == null || acceptedDate == null) {

                        } else {

                            requireView().findViewById<TextView>(R.id.accepted_at_txt).text =
                                CommonUtils().getDisplayDateTime(acceptedDate)
                        }
                    }

                    resource.data?.pettyCashRequest?.statusCode == 3 -> {

                        // The rejected row always shows for code 3, with "not recorded" when no
                        // date came back.
                        requireView().findViewById<LinearLayout>(R.id.rejected_at_layout).visibility =
                            View.VISIBLE

                        if (rejectedDate == null) {
                            requireView().findViewById<TextView>(R.id.rejected_at_txt).text =
                                "not recorded"
                        } else {
                            requireView().findViewById<TextView>(R.id.rejected_at_txt).text =
                                CommonUtils().getDisplayDateTime(rejectedDate)
                        }
                    }
                    resource.data?.pettyCashRequest?.statusCode == 4 -> {
                        requireView().findViewById<TextView>(R.id.created_at_txt).text =
                            CommonUtils().getDisplayDateTime(createdAtDate)

                        // With no accepted date, the text is set to "not Recorded" but the row's
                        // visibility is left unchanged; the row is only made visible when a date
                        // is present. The disbursed row below works the same way.
                        if (acceptedDate == null) {
                            requireView().findViewById<TextView>(R.id.accepted_at_txt).text =
                                "not Recorded"
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.accepted_at_layout).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.accepted_at_txt).text =
                                CommonUtils().getDisplayDateTime(acceptedDate)
                        }


                        if (disbursedDate == null) {
                            requireView().findViewById<TextView>(R.id.disbursed_at_txt).text =
                                "not Recorded"
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.disbursed_at_layout).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.disbursed_at_txt).text =
                                CommonUtils().getDisplayDateTime(disbursedDate)
                        }


                    }
                    else -> {
                    }
                }

            } else if (resource.status == Status.LOADING) {
                // While a load runs, both buttons are hidden, so neither can be pressed until the
                // answer decides their visibility again.
                requireView().findViewById<Button>(R.id.BTNreturn).visibility = View.GONE
                requireView().findViewById<Button>(R.id.fab_create_request).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.txt_request_balance).text =
                    getString(R.string.loading)
                CommonUtils.setSwipeRefreshing(requireView().findViewById(R.id.swipe_view), true)
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                    .startShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                    View.VISIBLE
            } else if (resource.status == Status.ERROR) {
                // On error, the buttons stay hidden and the balance shows "..." in place of an
                // amount.
                requireView().findViewById<Button>(R.id.BTNreturn).visibility = View.GONE
                requireView().findViewById<Button>(R.id.fab_create_request).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.txt_request_balance).text = "..."

                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                    .stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                    View.GONE
                CommonUtils.setSwipeRefreshing(requireView().findViewById(R.id.swipe_view), false)
            }
        })

        // Handles answers to the balance return. Both success and error reload the request, so the
        // screen reflects whatever the server now holds.
        viewModel.observeUpdatePettyCashRequest().observe(viewLifecycleOwner,
            Observer { resource ->
                ViewUtils.setStatus(
                    activity, view,
                    resource.status,
                    resource.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST
                )
                if (resource.status == Status.SUCCESS) {
                    CommonUtils.toast(context, resource.data?.message)
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                        .stopShimmer()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                        View.GONE
                    CommonUtils.setSwipeRefreshing(
                        requireView().findViewById(R.id.swipe_view),
                        false
                    )
                    loadData()
                } else if (resource.status == Status.LOADING) {
                    // While the return is in progress, only the Return button is hidden.
                    requireView().findViewById<Button>(R.id.BTNreturn).visibility = View.GONE
                    CommonUtils.setSwipeRefreshing(requireView().findViewById(R.id.swipe_view), true)
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                        .startShimmer()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                        View.VISIBLE
                } else if (resource.status == Status.ERROR) {
                    CommonUtils.toast(context, resource.data?.message)
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                        .stopShimmer()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                        View.GONE
                    CommonUtils.setSwipeRefreshing(
                        requireView().findViewById(R.id.swipe_view),
                        false
                    )
                    loadData()
                }

            })


        // Tied to the view lifecycle like the observers above, so the observer added each time the
        // view is created goes with that view.
        viewModel.observeUploadImage().observe(viewLifecycleOwner, Observer { resource ->
            ViewUtils.setStatus(
                activity,
                view,
                resource.status,
                resource.message,
                false,
                ViewUtils.ErrorViewTypes.TOAST,
                resource.exception
            )
            // On success with a payload, the first returned URL becomes the receipt URL used by
            // the next spending submit.
            if (resource.status == Status.SUCCESS) {
                resource.data?.let {
                    if (it.data != null) {
                        receiptImageUrl = resource.data?.data?.urls?.get(0)?.hyperLinkUrl

                        // The image is only shown when the avatar view has been set.
                        avatar?.let { it1 ->
                            CommonUtils().loadImage(context!!, receiptImageUrl, it1)
                        }

                    }
                }

            }

        })
        // Pull-to-refresh reloads the request; the load observer turns the spinner off when the
        // answer arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).setOnRefreshListener {
            loadData()
        }
    }


    /**
     * Returns without changes when the fragment is detached. Otherwise it builds an adapter whose
     * click and long-click callbacks do nothing, and installs it with a single-column grid, which
     * lays the items out as a plain vertical list.
     */
    internal fun initializeView() {
        val ctx = context ?: return
        if (pettyRequestSpendings == null) {
            pettyRequestSpendings = ArrayList()
        }
        baseAdapter = BaseRecyclerAdapter(ctx,
            this.pettyRequestSpendings!!, object : OnRecyclerViewItemClick {
                override fun onLongClickListener(position: Int) {

                }

                override fun onClickListener(position: Int) {
                }
            })

        val mLayoutManager = GridLayoutManager(ctx, 1)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = baseAdapter
        // Makes the RecyclerView redraw from the new adapter.
        baseAdapter!!.notifyDataSetChanged()

    }

    /**
     * Sets the status label colour by exact, case-sensitive name: "Pending" is blue, "Approved"
     * and "Disbursed" are green, "Rejected" and "Cancelled" are red. Any other name, including
     * "pending" in lower case, leaves the current colour as it is.
     */
    fun setPendingTextStatus(status: String) {
        if (context == null)  //Not attached to Activity
            return

        if (status == "Pending") {
            requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(
                context!!.resources.getColor(
                    R.color.blue
                )
            )
        }
        if (status == "Approved") {
            requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(
                context!!.resources.getColor(
                    R.color.green
                )
            )
        }
        if (status == "Disbursed") {
            requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(
                context!!.resources.getColor(
                    R.color.green
                )
            )
        }
        if (status == "Rejected") {
            requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(
                context!!.resources.getColor(
                    R.color.red
                )
            )
        }
        if (status == "Cancelled") {
            requireView().findViewById<TextView>(R.id.txt_request_status).setTextColor(
                context!!.resources.getColor(
                    R.color.red
                )
            )
        }
    }

    /**
     * Needs resourceId. PettyCashRequest.view builds the request object for that id, and a null
     * result skips the call. The answer is delivered to the observeViewPettyCashRequest observer
     * in observeData.
     */
    fun loadData() {
        resourceId?.let {
            PettyCashRequest.view(it)?.let { pettyCashRequest ->

                viewModel.viewPettyCashRequest(pettyCashRequest)
            }
        }

    }

    /**
     * Builds, but does not start, a 60000 ms countdown that ticks every 1000 ms and only logs on
     * each tick. Each start counts the full 60 seconds from that call.
     */
    fun sessionTimer() {
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                Log.d("tags", "Service Started")
            }

            // When the countdown runs out, the user is logged out through AuthViewModel, the admin
            // flag is set to 0, the stored user is cleared, the host activity is finished and the
            // login screen is opened.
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

    override fun onResume() {
        super.onResume()

        // Reloads and restarts the countdown each time the fragment comes to the foreground.
        loadData()
        timer?.start()
    }

    override fun onPause() {
        super.onPause()
        loadData()
        // Cancels the countdown so it does not finish while the fragment is paused.
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here keeps onFinish from running after the fragment has been destroyed.
        timer?.cancel()
    }

    companion object {

        /**
         * Stores the id under "resource", the key onActivityCreated reads first.
         */
        fun newInstance(resourceId: Int): PettyCashDetailsFragment {
            val args = Bundle()
            args.putInt("resource", resourceId)
            val fragment = PettyCashDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Click handler for a dialog that holds edt_amount and edt_description fields. It checks both
     * fields, creates a spending with the current receipt URL, and follows that spending's answer
     * through the view model.
     */
    inner class CustomListener constructor(internal var dialog: AlertDialog) : View.OnClickListener {

        override fun onClick(v: View) {
            val edtAmount = dialog.findViewById<TextInputEditText>(R.id.edt_amount)
            val edtDescription = dialog.findViewById<TextInputEditText>(R.id.edt_description)


            // If Validator.isNull flags either field, the indicator is hidden and nothing is sent.
            if (Validator.isNull(edtAmount)) {

                avi?.smoothToHide()
                return
            } else if (Validator.isNull(edtDescription)) {
                avi?.smoothToHide()
                return
            }
            // No spending is created while resourceId is null.
            resourceId?.let {
                PettyCashSpending.create(
                    it,
                    Validator.getText(edtAmount),
                    Validator.getText(edtDescription),
                    receiptImageUrl
                )
                    .let { spend ->
                    // An earlier submit's observer is removed, and the answer already held (an
                    // earlier spending's) is skipped, so only this spending's answer is handled.
                    viewModel.observeCreatePettyCashRequestSpending().removeObservers(viewLifecycleOwner)
                    // LiveData hands its current value to a newly added observer straight away, so
                    // that value is kept here for the identity check below.
                    val earlier = viewModel.observeCreatePettyCashRequestSpending().value
                    viewModel.observeCreatePettyCashRequestSpending()
                        .observe(viewLifecycleOwner, Observer { resource ->
                                if (resource === earlier) return@Observer
                                // On success the dialog is closed and the request reloaded. On
                                // error the dialog stays open with its entries, and the request is
                                // still reloaded.
                                if (resource.status == Status.SUCCESS) {
                                    timer?.start()
                                    avi?.smoothToHide()
                                    avi?.hide()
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
                    // The request is sent only after the observer is attached, so its LOADING and
                    // final answers are all received.
                    viewModel.createPettyCashRequestSpending(spend)
                }
            }

        }
    }

}
