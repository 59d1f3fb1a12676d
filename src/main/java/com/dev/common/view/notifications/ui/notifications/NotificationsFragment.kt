/*
 * Shows the notification list and logs the user out after a minute without activity.
 * onActivityCreated gets the view models, starts the first load, creates the countdown, hooks the
 * scroll, swipe and back listeners and observes the list, rebuilding the adapter on each
 * successful result. The single timer field is restarted on every load, scroll and resume, and
 * cancelled on pause, destroy, back and when a notification is opened. When it runs out, onFinish
 * clears the stored user and opens the login screen.
 */
package com.dev.common.view.notifications.ui.notifications

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.common.R
import com.dev.common.adapters.NotificationAdapter
import com.dev.common.data.SharedPref
import com.dev.common.models.notifications.Notification
import com.dev.common.models.notifications.NotificationsResponse
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.CommonUtils
import com.dev.common.utils.OnRecyclerViewItemClick
import com.dev.common.utils.OnReloadClick
import com.dev.common.utils.custom.Resource
import com.dev.common.utils.custom.Status
import com.dev.common.utils.viewUtils.ViewUtils
import com.dev.common.view.AuthActivity
import com.dev.common.view.auth.AuthViewModel

class NotificationsFragment : Fragment() {

    companion object {
        fun newInstance() = NotificationsFragment()
    }

    private lateinit var viewModel: NotificationsViewModel
    private lateinit var authViewModel: AuthViewModel
    /**
     * Null until sessionTimer() assigns it, so every ?.cancel()/?.start() before that does
     * nothing.
     */
    var timer :CountDownTimer? = null
    private lateinit var notificationsAdapter: NotificationAdapter

    @Override
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.notifications_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both view models are scoped to this fragment, so this AuthViewModel is not the instance
        // held by the hosting activity.
        viewModel = ViewModelProviders.of(this).get(NotificationsViewModel::class.java)
        authViewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        // Runs before sessionTimer(), so this first load does not start the countdown (on a view
        // rebuilt from the back stack it starts the old one, which sessionTimer() cancels).
        // onResume, which comes later, starts it.
        loadNotifications()

        sessionTimer()
        checkuserInteraction()
        // Observed with viewLifecycleOwner so the observer goes away with the view and is
        // registered anew when the view is rebuilt from the back stack.
        viewModel.observeNotifications().observe(viewLifecycleOwner, Observer<Resource<NotificationsResponse>> { resource ->
            ViewUtils.setStatus(activity,
                    view,
                    resource.status,
                    resource.message,
                    true,
                    resource?.data?.data?.size,
                    ViewUtils.ErrorViewTypes.TOAST,
                    resource.exception,
                    object : OnReloadClick {
                        override fun onClickListener() {
                            loadNotifications()
                        }
                    })

            // The refresh spinner is stopped for every emitted status, not only when loading
            // completes.
            CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), false)
            // Only a successful result replaces the list; on error the previous adapter stays in
            // place.
            if (resource.status == Status.SUCCESS) {
                initViewNotifications(resource.data?.data)
            }
        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadNotifications()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Cancelled first so the countdown cannot log the user out after leaving this
                // screen.
                timer?.cancel()
                activity?.onBackPressed()
            }
        })
        requireView().findViewById<ImageView>(R.id.img_help).visibility = View.GONE

    }


    fun loadNotifications() {
        val profile: Profile? = authViewModel.getProfile().profile
        // Case-insensitive match on the stored role: "Employee" loads the employee list, while any
        // other role, or a null profile or role, loads the admin list.
        if (profile?.role.equals("employee", true)) {
            timer?.cancel(); timer?.start()
            viewModel.getNotifications()
        }else{
            timer?.cancel(); timer?.start()
            viewModel.getAdminNotifications()
        }
    }

    fun initViewNotifications(notifications: List<Notification>?) {
        // A fresh adapter is built for each result; the !! throws if the fragment has no context
        // at that moment.
        notificationsAdapter = context?.let {
            NotificationAdapter(it, 0, notifications, object : OnRecyclerViewItemClick {
                override fun onClickListener(position: Int) {
                    timer?.cancel()
                    // Position indexes the same list that was handed to this adapter.
                    openNotification(notifications!![position])
                }

                override fun onLongClickListener(position: Int) {
                }

            })
        }!!
        // A single-column grid lays items out as a plain vertical list.
        val layoutManager = GridLayoutManager(context, 1)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = notificationsAdapter
        notificationsAdapter.notifyDataSetChanged()
    }

    private fun openNotification(notification: Notification) {
        timer?.cancel()
        // Replaced with a back stack entry, so pressing back rebuilds this view and runs
        // onActivityCreated again.
        activity?.supportFragmentManager?.beginTransaction()
                ?.replace(R.id.container, NotificationviewFragment.newInstance(notification))
                ?.addToBackStack("notificationPage")
                ?.commit()
    }

    override fun onResume() {
        super.onResume()

    // Coming back to the screen grants a full new minute.
    timer?.cancel(); timer?.start()
    }

    override fun onPause() {
        super.onPause()
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    // Logs the user out when a minute passes without the countdown being restarted.
    fun sessionTimer(){
        timer?.cancel()
        // Runs 60000 ms with a tick every 1000 ms; onTick only logs, so only onFinish has an
        // effect.
        timer  = object : CountDownTimer(60000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                Log.d("tags", "Service Started")
            }

            // Logs out, resets the admin flag to 0 and clears the stored user before closing the
            // activity and opening the login screen.
            override fun onFinish() {
                Log.d("tags", "Call Logout by Service")
                Toast.makeText(context, "Session expired", Toast.LENGTH_SHORT).show();
                authViewModel.logout()
                context?.let { SharedPref(it).setIsAdminLoggedin(0) }
                context?.let { SharedPref(it).clearUser() }
                activity?.finish()
                startActivity(context?.let { AuthActivity.getLoginIntent(it) })
            }

        }
    }

    /**
     * Scrolling counts as user activity; scroll state changes are only logged.
     */
    fun checkuserInteraction(){
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.v("scroll", "onScrollStateChanged newState " + newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Log.v("tags", "onScrolled !!!!!")
                super.onScrolled(recyclerView, dx, dy)
                // Every onScrolled callback, however small the distance, restarts the countdown
                // from 60 seconds.
                timer?.cancel(); timer?.start()
            }
        })
    }
}
