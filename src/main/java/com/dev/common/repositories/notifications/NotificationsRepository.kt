/*
 * Fetches notification lists, the notification count and read receipts from the network service,
 * and publishes the outcome through two LiveData holders as loading, success or error Resources.
 * Each public request method first posts loading, then checks connectivity. Offline, it posts a
 * network error; online, it hands off to a private executor that launches a coroutine on the main
 * dispatcher, reads the stored profile and enqueues a Retrofit call. The callbacks route responses
 * through onResponse or onResponseCount into setIsSuccesful or setIsError, which pick the LiveData
 * by the Observable tag. The profile and token come from the local profile table and the
 * preference manager, which saveProfile and logOut update.
 */
package com.dev.common.repositories.notifications

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dev.common.R
import com.dev.common.data.local.AppDatabase
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.data.local.daos.ProfileDao
import com.dev.common.models.notifications.Notification
import com.dev.common.models.notifications.NotificationsCountResponse
import com.dev.common.models.notifications.NotificationsResponse
import com.dev.common.models.notifications.ReadNotificationResponse
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.AppException
import com.dev.common.utils.ErrorUtils
import com.dev.common.utils.FailureUtils
import com.dev.common.utils.custom.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Response
import unnamed.NetworkUtils
import unnamed.RequestService

class NotificationsRepository(application: Application) {

    /**
     * Tags which request a result belongs to. NOTIFICATIONS and NOTIFICATIONSCOUNT each map to a
     * LiveData below, while READNOTIFICATION has none, so every setter ignores it.
     */
    enum class Observable {
        NOTIFICATIONS,
        READNOTIFICATION,
        NOTIFICATIONSCOUNT
    }


    /**
     * Shared by getNotifications and getadminNotifications, so an observer cannot tell which of
     * the two produced a value.
     */
    val notificationsObservable = MutableLiveData<Resource<NotificationsResponse>>()
    val notificationsCountObservable = MutableLiveData<Resource<NotificationsCountResponse>>()

    private val db: AppDatabase
    private val prefrenceManager: PrefrenceManager
    private val profileDao: ProfileDao
    private val context: Context
    init {
        // The !! throws at construction if getDatabase returns null.
        db = AppDatabase.getDatabase(application)!!
        prefrenceManager = PrefrenceManager(application)
        profileDao = db.profileDao()
        context = application.applicationContext
    }


    /**
     * Loading is posted before the connectivity check, so an offline call posts loading and then a
     * network error. Since postValue keeps only the last pending value, observers may see just the
     * error.
     */
    fun getNotifications() {

        setIsLoading(Observable.NOTIFICATIONS)
        if (NetworkUtils.isConnected(context)) {
            this.excuteNotifications(Observable.NOTIFICATIONS)
        } else {
            setNetworkError(Observable.NOTIFICATIONS)
        }

    }
    /**
     * Same flow as getNotifications, but it requests the admin list, and the result lands in the
     * same notificationsObservable.
     */
    fun getadminNotifications() {

        setIsLoading(Observable.NOTIFICATIONS)
        if (NetworkUtils.isConnected(context)) {
            this.excuteadminNotifications(Observable.NOTIFICATIONS)
        } else {
            setNetworkError(Observable.NOTIFICATIONS)
        }

    }

    /**
     * The setters drop every post tagged READNOTIFICATION, so neither the loading state nor a
     * network error reaches an observer.
     */
    fun readNotification(notification: Notification) {

        setIsLoading(Observable.READNOTIFICATION)
        if (NetworkUtils.isConnected(context)) {
            this.excuteReadNotifications(Observable.READNOTIFICATION, notification)
        } else {
            setNetworkError(Observable.READNOTIFICATION)
        }

    }

    /**
     * Results reach notificationsCountObservable through onResponseCount rather than onResponse.
     */
    fun getNotificationsCount() {

        setIsLoading(Observable.NOTIFICATIONSCOUNT)
        if (NetworkUtils.isConnected(context)) {
            this.excuteNotificationsCount(Observable.NOTIFICATIONSCOUNT)
        } else {
            setNetworkError(Observable.NOTIFICATIONSCOUNT)
        }

    }


    /**
     * Loading is posted before this runs; when the profile has no id, an error follows it.
     */
    private fun excuteNotifications(observable: Observable) {
        // fetchProfile runs inside this coroutine and never returns null, because it falls back to
        // an empty Profile, so the id check below is the only guard before the request.
        GlobalScope.launch(Dispatchers.Main) {
            val mProfile = fetchProfile()
            // No request is made while no stored profile has an id
            val call =
                    if (mProfile.id != null)
                        RequestService.getService(
                                getToken(),
                                context
                        )
                                .notifications()
                    else
                        null
            // enqueue returns Unit, so the elvis branch runs only when call is null, that is, when
            // the profile had no id.
            call?.enqueue(object : retrofit2.Callback<NotificationsResponse> {



                override fun onFailure(call: Call<NotificationsResponse>?, t: Throwable?) {
                    // FailureUtils builds the AppException from the call and throwable, while the
                    // throwable's toString becomes the Resource message.
                    onFailure(
                            observable,
                            t,
                            FailureUtils().parseError(
                                    call, t
                            )
                    )
                }

                override fun onResponse(
                    call: Call<NotificationsResponse>?,
                    response: Response<NotificationsResponse>?
                ) {
                    onResponse(response, observable)
                }


            }) ?: setIsError(observable, "", AppException("Error Loading Data"))

        }
    }
    private fun excuteadminNotifications(observable: Observable) {
        // Mirrors excuteNotifications, calling the Adminnotifications endpoint instead.
        GlobalScope.launch(Dispatchers.Main) {
            val mProfile = fetchProfile()
            val call =
                if (mProfile.id != null)
                    RequestService.getService(
                        getToken(),
                        context
                    )
                        .Adminnotifications()
                else
                    null
            call?.enqueue(object : retrofit2.Callback<NotificationsResponse> {



                override fun onFailure(call: Call<NotificationsResponse>?, t: Throwable?) {
                    onFailure(
                        observable,
                        t,
                        FailureUtils().parseError(
                            call, t
                        )
                    )
                }

                override fun onResponse(
                    call: Call<NotificationsResponse>?,
                    response: Response<NotificationsResponse>?
                ) {
                    onResponse(response, observable)
                }


            }) ?: setIsError(observable, "", AppException("Error Loading Data"))

        }
    }


    private fun excuteReadNotifications(observable: Observable, notification: Notification) {
        GlobalScope.launch(Dispatchers.Main) {
            // Unlike the other executors, no profile id check precedes this request, so the token
            // from getToken is used directly.
            RequestService.getService(
                getToken(),
                context
            )
                    .readNotification(notification)
                    .enqueue(object : retrofit2.Callback<ReadNotificationResponse> {

                        override fun onResponse(
                            call: Call<ReadNotificationResponse>?,
                            response: Response<ReadNotificationResponse>?
                        ) {

                        }


                        override fun onFailure(call: Call<ReadNotificationResponse>?, t: Throwable?) {

                        }


                    })
        }
    }

    private fun excuteNotificationsCount(observable: Observable) {
        // Mirrors excuteNotifications, but it parses the count body through onResponseCount.
        GlobalScope.launch(Dispatchers.Main) {
            val mProfile = fetchProfile()
            val call =
                if (mProfile.id != null)
                    RequestService.getService(
                        getToken(),
                        context
                    )
                        .notificationsCount()
                else
                    null
            call?.enqueue(object : retrofit2.Callback<NotificationsCountResponse> {

                override fun onFailure(call: Call<NotificationsCountResponse>?, t: Throwable?) {
                    onFailure(
                        observable,
                        t,
                        FailureUtils().parseError(call, t)
                    )
                }

                override fun onResponse(
                    call: Call<NotificationsCountResponse>?,
                    response: Response<NotificationsCountResponse>?
                ) {
                    onResponseCount(response, observable)
                }


            }) ?: setIsError(observable, "", AppException("Error Loading Data"))

        }
    }

    private fun setNetworkError(observable: Observable) {
        // The localized network message serves as both the Resource message and the exception
        // text.
        setIsError(observable,
                context.getString(R.string.network_issue_message),
                AppException(context.getString(R.string.network_issue_message))
        )
    }

    internal fun onFailure(observable: Observable, t: Throwable?, exception: AppException) {
        // When t is null, Kotlin's nullable toString yields the text "null" as the message.
        setIsError(observable, t.toString(), exception)
    }

    internal fun onResponse(response: Response<NotificationsResponse>?, observable: Observable) {
        // For example, HTTP 200 with success false posts an error carrying the body's message;
        // HTTP 500 posts an error with an empty message and ErrorUtils' parsed exception; and a
        // null response posts the generic "Error Loading Data" exception.
        if (response != null) {

            if (response.isSuccessful) {
                // A successful response without a body or success flag is reported as an error.
                if (response.body()?.success == true) {
                    // body() is non-null here because the success check above only passes on a
                    // body whose flag is true.
                    setIsSuccesful(observable, response.body()!!)
                } else {
                    setIsError(observable, response.body()?.message, ErrorUtils().parseError(response))

                }

            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))
            }

        } else {
            setIsError(observable, "", AppException("Error Loading Data"))
        }
    }

    /**
     * Same branching as onResponse, kept separate because the body type is
     * NotificationsCountResponse.
     */
    internal fun onResponseCount(response: Response<NotificationsCountResponse>?, observable: Observable) {
        if (response != null) {

            if (response.isSuccessful) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, response.body()!!)
                } else {
                    setIsError(observable, response.body()?.message, ErrorUtils().parseError(response))

                }

            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))
            }

        } else {
            setIsError(observable, "", AppException("Error Loading Data"))
        }
    }


    private fun setIsLoading(observable: Observable) {
        when (observable) {
            // Loading carries null data, so this Resource holds no earlier payload for observers.
            Observable.NOTIFICATIONS -> notificationsObservable.postValue(Resource.loading(null))
            Observable.NOTIFICATIONSCOUNT -> notificationsCountObservable.postValue(Resource.loading(null))
            else -> {}
        }
    }

    /**
     * The cast follows the tag. Passing a NotificationsResponse with NOTIFICATIONSCOUNT, for
     * instance, throws ClassCastException at the cast.
     */
    private fun <T> setIsSuccesful(observable: Observable, data: T) {
        when (observable) {
            Observable.NOTIFICATIONS -> notificationsObservable.postValue(Resource.success(data as NotificationsResponse))
            Observable.NOTIFICATIONSCOUNT -> notificationsCountObservable.postValue(Resource.success(data as NotificationsCountResponse))
            else -> {}
        }
    }

    private fun setIsError(observable: Observable, message: String?, exception: AppException) {
        when (observable) {
            Observable.NOTIFICATIONS -> notificationsObservable.postValue(Resource.error(message, null, exception))
            Observable.NOTIFICATIONSCOUNT -> notificationsCountObservable.postValue(Resource.error(message, null, exception))
            else -> {}
        }
    }


    /**
     * delete() runs before the insert. When data.profile is null, no row is inserted after the
     * delete, yet the preferences still save data.
     */
    fun saveProfile(data: Oauth) {
        profileDao.delete()
        if (data.profile != null) profileDao.insertProfile(data.profile!!)
        prefrenceManager.saveProfile(data)
    }

    fun getProfile(): LiveData<Profile?> {
        return profileDao.getProfile()
    }

    /**
     * Returns an empty Profile when none is stored, which the executors then treat as having no
     * id.
     */
    fun fetchProfile(): Profile {
        return profileDao.fetch() ?: Profile()
    }

    fun logOut() {
        // Resets the login status to 0 before clearing the stored user and the profile table.
        prefrenceManager.setLoginStatus(0)
        prefrenceManager.clearUser()
        profileDao.delete()
    }

    fun getToken(): String {
        // Reads the token from the preferences rather than the profile table. The !! throws
        // NullPointerException when that stored profile or its token is null.
        return prefrenceManager.getProfile().profile?.token!!
    }

}
