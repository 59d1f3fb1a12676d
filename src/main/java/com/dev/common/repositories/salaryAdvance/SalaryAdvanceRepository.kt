/*
 * Fetches, creates, updates and views salary advance requests over the network and publishes each
 * outcome through four MutableLiveData fields that callers observe. Each public entry point first
 * posts a loading state to the field its Observable constant selects. It then checks connectivity
 * and either posts a network error or hands off to a private excute method. Those methods launch a
 * coroutine on the main dispatcher, build the service with the stored token, enqueue the Retrofit
 * call, and route the callback to onFailure or one of the two onResponse handlers. Every handler
 * ends in setIsSuccesful or setIsError, which pick their field by the same Observable value, so
 * the constant chosen at the start decides where every later state for that call lands.
 */
package com.dev.common.repositories.salaryAdvance

import android.app.Application
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dev.common.R
import com.dev.common.data.local.AppDatabase
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.data.local.daos.ProfileDao
import com.dev.common.models.advance.SalaryAdvanceAction
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.models.advance.SalaryAdvanceRequestResponse
import com.dev.common.models.advance.SalaryAdvanceRequestsResponse
import com.dev.common.models.oauth.Profile
import com.dev.common.models.pettycash.PettyCashFilter
import com.dev.common.utils.AppException
import com.dev.common.utils.ErrorUtils
import com.dev.common.utils.FailureUtils
import com.dev.common.utils.custom.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.NetworkUtils
import unnamed.RequestService

/**
 * Keeps no request state beyond the four LiveData fields; each new call on a field overwrites
 * whatever the previous call posted there.
 */
class SalaryAdvanceRepository(application: Application) {

    /**
     * Forced non-null, so construction throws if getDatabase returns null; the database is used
     * here only to obtain profileDao.
     */
    private val db = AppDatabase.getDatabase(application)!!

    /**
     * Source of the token that getToken reads before every request.
     */
    private val prefrenceManager: PrefrenceManager = PrefrenceManager(application)

    /**
     * Shared by the employee list and the admin list fetches, so observers hold whichever of those
     * responses arrived last.
     */
    val salaryAdvanceRequests = MutableLiveData<Resource<SalaryAdvanceRequestsResponse>>()

    /**
     * Receives loading, success or error states from createSalaryAdvanceRequest.
     */
    val createSalaryAdvanceRequest = MutableLiveData<Resource<SalaryAdvanceRequestResponse>>()

    /**
     * Receives loading, success or error states from updateSalaryAdvanceRequest.
     */
    val updateSalaryAdvanceRequest = MutableLiveData<Resource<SalaryAdvanceRequestResponse>>()

    /**
     * Receives loading, success or error states from viewSalaryAdvanceRequest.
     */
    val viewSalaryAdvanceRequest = MutableLiveData<Resource<SalaryAdvanceRequestResponse>>()
    /**
     * Must stay below db: Kotlin runs property initializers in declaration order, so moving this
     * line above db would read it before it is set.
     */
    private val profileDao: ProfileDao = db.profileDao()
    /**
     * Application context used for connectivity checks, error strings and building the service.
     */
    val context: Context = application.applicationContext

    /**
     * Loading is posted before the connectivity check, so even an offline call passes through the
     * loading state before its network error.
     */
    fun getSalaryAdvanceRequests() {
        setIsLoading(Observable.SALARYADVANCES)
        if (NetworkUtils.isConnected(this.context)) {
            excuteRequests(Observable.SALARYADVANCES)
        } else {
            setNetworkError(Observable.SALARYADVANCES)
        }
    }

    /**
     * statusCode is passed through unchanged inside a PettyCashFilter, and the results land in the
     * same field as getSalaryAdvanceRequests.
     */
    fun getAdminSalaryAdvance(statusCode: Int) {
        setIsLoading(Observable.SALARYADVANCES)
        if (NetworkUtils.isConnected(this.context)) {
            excuteAdminRequests(Observable.SALARYADVANCES, statusCode)
        } else {
            setNetworkError(Observable.SALARYADVANCES)
        }
    }
    /**
     * Results go to updateSalaryAdvanceRequest through the UPDATESALARYADVANCE constant.
     */
    fun updateSalaryAdvanceRequest(salaryAdvanceAction: SalaryAdvanceAction) {
        setIsLoading(Observable.UPDATESALARYADVANCE)
        if (NetworkUtils.isConnected(this.context)) {
            excuteUpdateSalaryAdvanceRequests(Observable.UPDATESALARYADVANCE, salaryAdvanceAction)
        } else {
            setNetworkError(Observable.UPDATESALARYADVANCE)
        }
    }

    /**
     * Results go to createSalaryAdvanceRequest through the CREATESALARYADVANCE constant.
     */
    fun createSalaryAdvanceRequest(salaryAdvanceRequest: SalaryAdvanceRequest) {
        setIsLoading(Observable.CREATESALARYADVANCE)
        if (NetworkUtils.isConnected(this.context)) {
            excuteCreateSalaryAdvanceRequest(Observable.CREATESALARYADVANCE, salaryAdvanceRequest)
        } else {
            setNetworkError(Observable.CREATESALARYADVANCE)
        }
    }

    /**
     * Unlike create and update, the view path sends the request without looking up the profile
     * first.
     */
    fun viewSalaryAdvanceRequest(salaryAdvanceRequest: SalaryAdvanceRequest) {
        setIsLoading(Observable.VIEWSALARYADVANCE)
        if (NetworkUtils.isConnected(this.context)) {
            excuteViewSalaryAdvance(Observable.VIEWSALARYADVANCE, salaryAdvanceRequest)
        } else {
            setNetworkError(Observable.VIEWSALARYADVANCE)
        }
    }

    /**
     * The coroutine only starts the call: enqueue returns at once and the Retrofit callback posts
     * the outcome later.
     */
    private fun excuteRequests(observable: Observable) {
        GlobalScope.launch(Dispatchers.Main) {
            // getToken is evaluated inside the coroutine, so a missing token throws there rather
            // than in the public method that was called.
            unnamed.RequestService.getService(getToken(), this@SalaryAdvanceRepository.context).salaryAdvances()
                .enqueue(object : Callback<SalaryAdvanceRequestsResponse> {
                    // Transport failures reach onFailure with the throwable and the exception
                    // FailureUtils parses from the call.
                    override fun onFailure(call: Call<SalaryAdvanceRequestsResponse>?, t: Throwable?) {
                        this@SalaryAdvanceRepository.onFailure(
                            observable,
                            t,
                            FailureUtils().parseError(call, t)
                        )
                    }

                    override fun onResponse(
                        call: Call<SalaryAdvanceRequestsResponse>?,
                        response: Response<SalaryAdvanceRequestsResponse>?
                    ) {
                        this@SalaryAdvanceRepository.onResponseSalaryAdvanceRequests(response, observable)
                    }
                })
        }
    }

    /**
     * Same flow as excuteRequests, but it calls the admin endpoint with the status filter.
     */
    private fun excuteAdminRequests(observable: Observable, statusCode: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            unnamed.RequestService.getService(getToken(), this@SalaryAdvanceRepository.context).adminSalaryAdvances(
                PettyCashFilter(statusCode)
            )
                .enqueue(object : Callback<SalaryAdvanceRequestsResponse> {
                    override fun onFailure(call: Call<SalaryAdvanceRequestsResponse>?, t: Throwable?) {
                        this@SalaryAdvanceRepository.onFailure(
                            observable,
                            t,
                            FailureUtils().parseError(call, t)
                        )
                    }

                    override fun onResponse(
                        call: Call<SalaryAdvanceRequestsResponse>?,
                        response: Response<SalaryAdvanceRequestsResponse>?
                    ) {
                        // Routed through the list handler because the admin endpoint returns the
                        // same list response type.
                        this@SalaryAdvanceRepository.onResponseSalaryAdvanceRequests(response, observable)
                    }
                })
        }
    }

    private fun excuteUpdateSalaryAdvanceRequests(
        observable: Observable,
        salaryAdvanceAction: SalaryAdvanceAction
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            // fetchProfile never returns null because it falls back to a fresh Profile, so only
            // the id decides the branch.
            val id = fetchProfile().id
            // When there is no profile id, no request is sent and an error follows the loading
            // state posted earlier.
            if (id != null) {
                unnamed.RequestService.getService(getToken(), this@SalaryAdvanceRepository.context).updateSalaryAdvance(
                    salaryAdvanceAction
                ).enqueue(object : Callback<SalaryAdvanceRequestResponse> {
                    override fun onFailure(
                        call: Call<SalaryAdvanceRequestResponse>?,
                        t: Throwable?
                    ) {
                        this@SalaryAdvanceRepository.onFailure(
                            observable,
                            t,
                            FailureUtils().parseError(call, t)
                        )
                    }

                    override fun onResponse(
                        call: Call<SalaryAdvanceRequestResponse>?,
                        response: Response<SalaryAdvanceRequestResponse>?
                    ) {
                        this@SalaryAdvanceRepository.onResponseSalaryAdvanceRequest(
                            response,
                            observable
                        )
                    }
                })
            } else setIsError(observable, "", AppException("Error Loading Data"))
        }
    }
    /**
     * Same profile check as the update path; with no id the CREATESALARYADVANCE field gets the
     * fixed error and no network call is made.
     */
    private fun excuteCreateSalaryAdvanceRequest(
        observable: Observable,
        salaryAdvanceRequest: SalaryAdvanceRequest
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val id = fetchProfile().id
            if (id != null) {
                unnamed.RequestService.getService(getToken(), this@SalaryAdvanceRepository.context).createSalaryAdvance(
                    salaryAdvanceRequest
                ).enqueue(object : Callback<SalaryAdvanceRequestResponse> {
                    override fun onFailure(
                        call: Call<SalaryAdvanceRequestResponse>?,
                        t: Throwable?
                    ) {
                        this@SalaryAdvanceRepository.onFailure(
                            observable,
                            t,
                            FailureUtils().parseError(call, t)
                        )
                    }

                    override fun onResponse(
                        call: Call<SalaryAdvanceRequestResponse>?,
                        response: Response<SalaryAdvanceRequestResponse>?
                    ) {
                        this@SalaryAdvanceRepository.onResponseSalaryAdvanceRequest(
                            response,
                            observable
                        )
                    }
                })
            } else setIsError(observable, "", AppException("Error Loading Data"))
        }
    }

    /**
     * Sends the request object itself to viewAdvanceCash and routes the reply through the
     * single-request handler.
     */
    private fun excuteViewSalaryAdvance(
        observable: Observable,
        salaryAdvanceRequest: SalaryAdvanceRequest
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            unnamed.RequestService.getService(getToken(), this@SalaryAdvanceRepository.context).viewAdvanceCash(
                salaryAdvanceRequest
            )
                .enqueue(object : Callback<SalaryAdvanceRequestResponse> {
                    override fun onFailure(
                        call: Call<SalaryAdvanceRequestResponse>?,
                        t: Throwable?
                    ) {
                        this@SalaryAdvanceRepository.onFailure(
                            observable,
                            t,
                            FailureUtils().parseError(call, t)
                        )
                    }

                    override fun onResponse(
                        call: Call<SalaryAdvanceRequestResponse>?,
                        response: Response<SalaryAdvanceRequestResponse>?
                    ) {
                        this@SalaryAdvanceRepository.onResponseSalaryAdvanceRequest(
                            response,
                            observable
                        )
                    }
                })
        }
    }

    /**
     * The same localized string serves as both the message and the exception text.
     */
    private fun setNetworkError(observable: Observable) {
        setIsError(
            observable,
            context.getString(R.string.network_issue_message),
            AppException(context.getString(R.string.network_issue_message))
        )
    }

    /**
     * Public so the anonymous callbacks can reach it; the message is t.toString(), for example
     * "java.net.SocketTimeoutException: timeout", or "null" when t is null.
     */
    fun onFailure(observable: Observable, t: Throwable?, exception: AppException?) {
        setIsError(observable, t.toString(), exception)
    }

    /**
     * Outcomes: 2xx with success true posts the body; 2xx with success false or no body posts the
     * server message; non-2xx posts an empty message with the parsed error body; a null response
     * posts a fixed "Error Loading Data" exception.
     */
    fun onResponseSalaryAdvanceRequests(
        response: Response<SalaryAdvanceRequestsResponse>?,
        observable: Observable
    ) {
        if (response != null) {

            if (response.isSuccessful) {

                // Comparing to true treats a missing body and a null success flag the same as
                // false.
                if (response.body()?.success == true) {
                    // The !! holds because the check above just saw a non-null body with success
                    // true.
                    setIsSuccesful(observable, response.body()!!)
                } else {

                    setIsError(
                        observable,
                        response.body()?.message,
                        ErrorUtils().parseError(response)
                    )
                }

            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))
            }
        } else {
            setIsError(observable, "", AppException("Error Loading Data"))
        }

    }

    /**
     * Mirrors the list handler for single-request responses and must only be paired with the
     * create, update and view constants, since setIsSuccesful casts to
     * SalaryAdvanceRequestResponse for those.
     */
    fun onResponseSalaryAdvanceRequest(
        response: Response<SalaryAdvanceRequestResponse>?,
        observable: Observable
    ) {
        if (response != null) {

            if (response.isSuccessful) {

                if (response.body()?.success == true) {
                    setIsSuccesful(observable, response.body()!!)
                } else {

                    setIsError(
                        observable,
                        response.body()?.message,
                        ErrorUtils().parseError(response)
                    )
                }

            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))
            }
        } else {
            setIsError(observable, "", AppException("Error Loading Data"))
        }

    }

    /**
     * postValue lets this run from any thread; the value reaches observers later on the main
     * thread.
     */
    private fun setIsLoading(observable: Observable) {
        when (observable) {
            Observable.SALARYADVANCES -> {
                salaryAdvanceRequests.postValue(Resource.loading(null))
            }
            Observable.CREATESALARYADVANCE -> {
                createSalaryAdvanceRequest.postValue(Resource.loading(null))
            }
            Observable.UPDATESALARYADVANCE -> {
                updateSalaryAdvanceRequest.postValue(Resource.loading(null))
            }
            Observable.VIEWSALARYADVANCE -> {
                viewSalaryAdvanceRequest.postValue(Resource.loading(null))
            }
        }
    }

    /**
     * The unchecked casts tie each constant to one response type: a list response sent with a
     * single-request constant, or the reverse, throws ClassCastException at the cast.
     */
    private fun <T : Any?> setIsSuccesful(observable: Observable, data: T) {
        when (observable) {
            Observable.SALARYADVANCES -> {
                salaryAdvanceRequests.postValue(Resource.success(data as SalaryAdvanceRequestsResponse))
            }
            Observable.CREATESALARYADVANCE -> {
                createSalaryAdvanceRequest.postValue(Resource.success(data as SalaryAdvanceRequestResponse))
            }
            Observable.UPDATESALARYADVANCE -> {
                updateSalaryAdvanceRequest.postValue(
                    Resource.success(
                        data as SalaryAdvanceRequestResponse
                    )
                )
            }
            Observable.VIEWSALARYADVANCE -> {
                viewSalaryAdvanceRequest.postValue(Resource.success(data as SalaryAdvanceRequestResponse))
            }
        }
    }

    /**
     * Data is always null in an error Resource; message may be empty or null while exception
     * carries the detail.
     */
    private fun setIsError(observable: Observable, message: String?, exception: AppException?) {
        when (observable) {
            Observable.SALARYADVANCES -> {
                salaryAdvanceRequests.postValue(Resource.error(message, null, exception))
            }
            Observable.CREATESALARYADVANCE -> {
                createSalaryAdvanceRequest.postValue(Resource.error(message, null, exception))
            }
            Observable.UPDATESALARYADVANCE -> {
                updateSalaryAdvanceRequest.postValue(Resource.error(message, null, exception))
            }
            Observable.VIEWSALARYADVANCE -> {
                viewSalaryAdvanceRequest.postValue(Resource.error(message, null, exception))
            }
        }

    }


    /**
     * Observable profile taken straight from the DAO, for callers that want updates rather than a
     * one-off read.
     */
    fun getProfile(): LiveData<Profile?> {
        return profileDao.getProfile()
    }

    /**
     * One-off read that returns a default Profile when none is stored, so callers test its fields
     * instead of testing for null.
     */
    fun fetchProfile(): Profile {
        return profileDao.fetch() ?: Profile()
    }

    /**
     * Precondition: a stored profile with a non-null token, or the !! throws NullPointerException.
     */
    fun getToken(): String {
        return prefrenceManager.getProfile().profile?.token!!
    }

    /**
     * Each constant selects one LiveData field in setIsLoading, setIsSuccesful and setIsError; a
     * new constant needs a new field and a branch in all three.
     */
    enum class Observable {
        /**
         * Used by both list fetches, the employee list and the admin list.
         */
        SALARYADVANCES,
        CREATESALARYADVANCE,
        VIEWSALARYADVANCE,
        UPDATESALARYADVANCE
    }
}
