/*
 * Shows one notification passed in as a fragment argument, with its title, date and message and an
 * optional action button. newInstance packs the notification into the arguments. onActivityCreated
 * reads it back once the view inflated by onCreateView exists. When the status is "un-read" it
 * passes the notification to NotificationsViewModel. It also wires the button to open petty cash
 * or salary advance details by the notification's resourceId.
 */
package com.dev.common.view.notifications.ui.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.dev.common.R
import com.dev.common.models.notifications.Notification
import com.dev.common.view.pettycash.PettyCashDetails
import com.dev.common.view.salaryAdvance.SalaryAdvanceDetails

class NotificationviewFragment : Fragment() {
    companion object {
        /**
         * The "notification" key must match the one onActivityCreated reads back.
         */
        fun newInstance(notification: Notification): NotificationviewFragment {
            val f = NotificationviewFragment()
            val args = Bundle()
            args.putSerializable("notification",notification)
            f.arguments = args
            return f
        }
    }
    private lateinit var viewModel: NotificationsViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_notification_view, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Because the ViewModel is keyed to this fragment, it lives only as long as this screen.
        viewModel = ViewModelProviders.of(this).get(NotificationsViewModel::class.java)
        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener { activity?.onBackPressed() }
        requireView().findViewById<ImageView>(R.id.img_help).visibility = View.GONE
        try {
            // If there are no arguments, this yields null and every field below is set to null. A
            // value that is not a Notification throws ClassCastException, which the catch below
            // handles.
            val notification = arguments?.getSerializable("notification") as Notification?
            requireView().findViewById<TextView>(R.id.title).text=notification?.title
            requireView().findViewById<TextView>(R.id.date).text=notification?.createdAt
            requireView().findViewById<TextView>(R.id.message).text=notification?.message

            //set notification as read
            if(notification?.status=="un-read"){
                // Inside this branch the equality check has already smart-cast notification to
                // non-null.
                viewModel.readNotification(notification)
            }
            // The button is hidden by default and shown only when intent is "OnPettyCash" or
            // "OnSalaryAdvance".
            requireView().findViewById<Button>(R.id.btn_action).visibility = View.GONE
            if(notification?.intent=="OnPettyCash"){
                requireView().findViewById<Button>(R.id.btn_action).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_action).text = getString(R.string.show_petty_cash_request)
                // resourceId is passed as it stands. Its null check happens in openPettyCash.
                requireView().findViewById<Button>(R.id.btn_action).setOnClickListener { openPettyCash(notification.resourceId) }
            }
            if(notification?.intent=="OnSalaryAdvance"){
                requireView().findViewById<Button>(R.id.btn_action).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_action).text = getString(R.string.show_salary_advance_request)
                requireView().findViewById<Button>(R.id.btn_action).setOnClickListener { openSalaryAdvance(notification.resourceId) }
            }
        }catch (e: Exception){
            // Any failure during binding is only printed, so fields set before it stay filled.
            e.printStackTrace()
        }

    }

    private fun openSalaryAdvance(resourceId: Int?){
        // The intent is built only when both a context and a resourceId exist, and is null
        // otherwise.
        val intent = if(context!=null && resourceId!=null) SalaryAdvanceDetails.getIntent(context!!,resourceId) else null
        startActivity(intent)
    }

    private fun openPettyCash(resourceId: Int?){
        // This follows the same rule as openSalaryAdvance, but targets PettyCashDetails.
        val intent = if(context!=null && resourceId!=null) PettyCashDetails.getIntent(context!!,resourceId) else null
        startActivity(intent)
    }
}
