/*
 * Fetches, creates and updates petty cash requests, spending entries and categories, and uploads
 * images over a network service, publishing every outcome as a Resource on one of several public
 * MutableLiveData fields. Each public entry point first posts a loading value and checks
 * connectivity. It then either posts a network error or hands off to a private execute method,
 * which launches a coroutine on the main dispatcher, builds a service with the token from getToken
 * and enqueues the call. The callbacks go to onFailure or to an onResponse handler, which turns
 * the reply into success or error and passes it, tagged with an Observable key, to setIsSuccesful
 * or setIsError. Those two methods and setIsLoading map the key to the matching LiveData, so the
 * key chosen at the entry point decides where every later value for that call lands. Create,
 * send-money, spending and update calls first read the stored profile through the profile DAO and
 * post an error instead of calling when the profile has no id.
 */
package com.dev.common.repositories.pettycash

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dev.common.R
import com.dev.common.data.local.AppDatabase
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.data.local.daos.ProfileDao
import com.dev.common.models.oauth.ImageUploadResponse
import com.dev.common.models.oauth.Profile
import com.dev.common.models.pettycash.PettyCashAction
import com.dev.common.models.pettycash.PettyCashCategoriesResponse
import com.dev.common.models.pettycash.PettyCashFilter
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.models.pettycash.PettyCashRequestResponse
import com.dev.common.models.pettycash.PettyCashRequestsResponse
import com.dev.common.models.pettycash.PettyCashSpending
import com.dev.common.models.pettycash.PettyCashSpendingResponse
import com.dev.common.utils.AppException
import com.dev.common.utils.ErrorUtils
import com.dev.common.utils.FailureUtils
import com.dev.common.utils.Logs
import com.dev.common.utils.custom.Resource
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.NetworkUtils
import unnamed.RequestService

/**
 * Holds no per-call state beyond the LiveData fields; each field keeps only its latest Resource,
 * so overlapping calls under the same key overwrite each other's values.
 */
class PettyCashRepository(application: Application) {

    /**
     * Set to the application's context in init, not an Activity's, and used for connectivity
     * checks, string resources and service construction.
     */
    private val context: Context
    /**
     * Comes from AppDatabase.getDatabase; the !! in init makes construction throw if that returns
     * null. Only its profile DAO is used here.
     */
    private val db: AppDatabase
    /**
     * Backs getProfile and fetchProfile; fetchProfile is what gates the write calls on a profile
     * id.
     */
    private val profileDao: ProfileDao
    /**
     * Source of the auth token that getToken reads each time a service is built.
     */
    private val prefrenceManager: PrefrenceManager
    /**
     * Receives loading, success or error for uploadImage; success carries the ImageUploadResponse
     * body and error carries null data.
     */
    val uploadImageObservable:MutableLiveData<Resource<ImageUploadResponse>> =
        MutableLiveData()
    /**
     * Shared by getPettyCash, getAdminPettyCash and getAdminPettyPayments, which all post under
     * the PETTYCASH key, so a value here does not tell which of them produced it.
     */
    val pettyCashRequests:MutableLiveData<Resource<PettyCashRequestsResponse>> =
        MutableLiveData()
    /**
     * Result of viewPettyCashRequest, posted under VIEWPETTYCASHREQUEST.
     */
    val viewPettyCashRequest:MutableLiveData<Resource<PettyCashRequestResponse>> =
        MutableLiveData()
    /**
     * Result of getPettyCashCategories, posted under PETTYCASHCATEGORIES.
     */
    val pettyCashCategories:MutableLiveData<Resource<PettyCashCategoriesResponse>> =
        MutableLiveData()
    /**
     * Receives the result of createPettyCashRequest whether it went to createPettyCash or to
     * sendMoney, since both post under CREATEREQUEST.
     */
    val createPettyCashRequest:MutableLiveData<Resource<PettyCashRequestResponse>> =
        MutableLiveData()
    /**
     * Result of createPettyCashRequestSpending, posted under CREATEREQUESTSPENDING.
     */
    val createPettyCashRequestSpending:MutableLiveData<Resource<PettyCashSpendingResponse>> =
        MutableLiveData()
    /**
     * Result of updatePettyCashRequest, posted under UPDATEREQUESR.
     */
    val updatePettyCashRequest:MutableLiveData<Resource<PettyCashRequestResponse>> =
        MutableLiveData()



    /**
     * db must be assigned before profileDao, which is read from it; all four private vals are set
     * here because none has an initializer.
     */
    init {
        db = AppDatabase.getDatabase(application)!!
        profileDao = db.profileDao()
        prefrenceManager = PrefrenceManager(application!!)
        context = application!!.applicationContext
    }

    /**
     * Posts loading, then either starts the upload or posts the network message as the error.
     * Because postValue is used, LiveData may merge a loading value followed at once by an error,
     * and observers may see only the error.
     */
    fun uploadImage(uri: Uri) {
        setIsLoading(Observable.UPLOAD_IMAGE)
        if (NetworkUtils.isConnected(context!!)) {
            excuteUpLoadImage(uri)
        } else {
            setNetworkError(Observable.UPLOAD_IMAGE)
        }
    }


    /**
     * Returns the Uri's path component unchanged; it is null when the Uri has no path, and
     * excuteUpLoadImage then throws on its !!.
     */
    fun getPath(uri: Uri): String? {
        return uri.path
    }

    /**
     * statusCode is wrapped in a PettyCashFilter and sent as the body of the admin request-list
     * call; the result goes to pettyCashRequests.
     */
    fun getAdminPettyCash(statusCode: Int) {
        setIsLoading(Observable.PETTYCASH)
        if (NetworkUtils.isConnected(context!!)) {
            excuteRequestsAdmin(Observable.PETTYCASH,statusCode)

        } else {
            setNetworkError(Observable.PETTYCASH)
        }
    }

    /**
     * Same flow as getAdminPettyCash but calls the admin payments endpoint; both write to
     * pettyCashRequests, so a later reply from one replaces the other's value.
     */
    fun getAdminPettyPayments(statusCode: Int) {
        setIsLoading(Observable.PETTYCASH)
        if (NetworkUtils.isConnected(context!!)) {
            excutePaymentsAdmin(Observable.PETTYCASH,statusCode)

        } else {
            setNetworkError(Observable.PETTYCASH)
        }
    }


    /**
     * Lists requests with no filter, again into pettyCashRequests.
     */
    fun getPettyCash() {
        setIsLoading(Observable.PETTYCASH)
        if (NetworkUtils.isConnected(context!!)) {
            excuteRequests(Observable.PETTYCASH)

        } else {
            setNetworkError(Observable.PETTYCASH)
        }
    }


    /**
     * Loads the category list into pettyCashCategories.
     */
    fun getPettyCashCategories() {
        setIsLoading(Observable.PETTYCASHCATEGORIES)
        if (NetworkUtils.isConnected(context!!)) {
            excutePettyCashCategories(Observable.PETTYCASHCATEGORIES)

        } else {
            setNetworkError(Observable.PETTYCASHCATEGORIES)
        }
    }

    /**
     * Sends pettyCashAction to the update endpoint; the call goes out only after a profile with an
     * id is found.
     */
    fun updatePettyCashRequest(pettyCashAction: PettyCashAction) {
        setIsLoading(Observable.UPDATEREQUESR)
        if (NetworkUtils.isConnected(context!!)) {
            excuteUpdatePettyCashRequests(Observable.UPDATEREQUESR,pettyCashAction)

        } else {
            setNetworkError(Observable.UPDATEREQUESR)
        }
    }

    /**
     * Sends the whole PettyCashRequest as the body of the view call; the single-request reply
     * lands in viewPettyCashRequest.
     */
    fun viewPettyCashRequest(pettyCashRequest: PettyCashRequest) {
        setIsLoading(Observable.VIEWPETTYCASHREQUEST)
        if (NetworkUtils.isConnected(context!!)) {
            excuteViewPettyCash(Observable.VIEWPETTYCASHREQUEST,pettyCashRequest)

        } else {
            setNetworkError(Observable.VIEWPETTYCASHREQUEST)
        }
    }


    /**
     * A request without num is created as a new request, and one with num goes through sendMoney.
     * For example, num null goes to excuteCreatePettyCashRequest and any non-null num goes to
     * excuteSendMoney; both outcomes land in createPettyCashRequest.
     */
    fun createPettyCashRequest(pettyCashRequest: PettyCashRequest) {
        setIsLoading(Observable.CREATEREQUEST)
        if (NetworkUtils.isConnected(context!!)) {

            if(pettyCashRequest.num==null)
                excuteCreatePettyCashRequest(Observable.CREATEREQUEST,pettyCashRequest)
            else
                excuteSendMoney(Observable.CREATEREQUEST,pettyCashRequest)

        } else {
            setNetworkError(Observable.CREATEREQUEST)
        }
    }


    /**
     * Posts a spending entry; like the other writes, it depends on a stored profile id.
     */
    fun createPettyCashRequestSpending(pettyCashSpending: PettyCashSpending) {
        setIsLoading(Observable.CREATEREQUESTSPENDING)
        if (NetworkUtils.isConnected(context!!)) {
            excuteCreatePettyCashRequestSpending(Observable.CREATEREQUESTSPENDING,pettyCashSpending)

        } else {
            setNetworkError(Observable.CREATEREQUESTSPENDING)
        }
    }


    /**
     * Each execute method follows one pattern: inside a main-dispatcher coroutine it builds a
     * service with the current token, enqueues the call, and routes failure to onFailure and any
     * reply to a type-matched onResponse handler with the same key. The token is read when the
     * coroutine runs, not when the entry point was called.
     */
    private fun excuteRequestsAdmin(
        observable: Observable,
        statusCode: Int
    ) {
        // enqueue returns at once, so the coroutine ends before the reply arrives and the result
        // reaches the LiveData only through the callback.
        GlobalScope.launch(Dispatchers.Main) {
            val dataService = RequestService.getService(getToken(), context!!)
            dataService.adminPettyCash(PettyCashFilter(statusCode)).enqueue(object :
                Callback<PettyCashRequestsResponse> {
                // FailureUtils turns the call and throwable into an AppException; onFailure pairs
                // it with the throwable's text as the message.
                override fun onFailure(call: Call<PettyCashRequestsResponse>?, t: Throwable?) {
                    onFailure(
                        observable,
                        t,
                        FailureUtils().parseError(call, t)
                    )
                }

                override fun onResponse(call: Call<PettyCashRequestsResponse>?, response: Response<PettyCashRequestsResponse>?) {
                    onResponsePettyCashRequests(response, observable)
                }

            })
        }
    }

    /**
     * Differs from excuteRequestsAdmin only in the endpoint, and shares its response handler.
     */
    private fun excutePaymentsAdmin(
        observable: Observable,
        statusCode: Int
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val dataService = RequestService.getService(getToken(), context!!)
            dataService.adminPettyPaymentss(PettyCashFilter(statusCode)).enqueue(object :
                Callback<PettyCashRequestsResponse> {
                override fun onFailure(call: Call<PettyCashRequestsResponse>?, t: Throwable?) {
                    onFailure(
                        observable,
                        t,
                        FailureUtils().parseError(call, t)
                    )
                }

                override fun onResponse(call: Call<PettyCashRequestsResponse>?, response: Response<PettyCashRequestsResponse>?) {
                    onResponsePettyCashRequests(response, observable)
                }

            })
        }
    }

    /**
     * The unfiltered list call; its replies use the same handler as the admin lists.
     */
    private fun excuteRequests(
        observable: Observable
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val dataService = RequestService.getService(getToken(), context!!)
            dataService.pettyCash().enqueue(object : Callback<PettyCashRequestsResponse> {
                override fun onFailure(call: Call<PettyCashRequestsResponse>?, t: Throwable?) {
                    onFailure(
                        observable,
                        t,
                        FailureUtils().parseError(call, t)
                    )
                }

                override fun onResponse(call: Call<PettyCashRequestsResponse>?, response: Response<PettyCashRequestsResponse>?) {
                    onResponsePettyCashRequests(response, observable)
                }

            })
        }
    }


    /**
     * Categories reply type differs, so it has its own handler, which still follows the same
     * success and error rules.
     */
    private fun excutePettyCashCategories(
        observable: Observable
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val dataService = RequestService.getService(getToken(), context!!)
            dataService.pettyCashCategories().enqueue(object : Callback<PettyCashCategoriesResponse> {
                override fun onFailure(call: Call<PettyCashCategoriesResponse>?, t: Throwable?) {
                    onFailure(
                        observable,
                        t,
                        FailureUtils().parseError(call, t)
                    )
                }

                override fun onResponse(call: Call<PettyCashCategoriesResponse>?, response: Response<PettyCashCategoriesResponse>?) {
                    onResponsePettyCashCategories(response, observable)
                }

            })
        }
    }

    /**
     * The reply is a single request and goes to onResponsePettyCashRequest with the
     * VIEWPETTYCASHREQUEST key.
     */
    private fun excuteViewPettyCash(
        observable: Observable,
        pettyCashRequest:PettyCashRequest
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val dataService = RequestService.getService(getToken(), context!!)
            dataService.viewPettyCash(pettyCashRequest).enqueue(object : Callback<PettyCashRequestResponse> {
                override fun onFailure(call: Call<PettyCashRequestResponse>?, t: Throwable?) {
                    onFailure(
                        observable,
                        t,
                        FailureUtils().parseError(call, t)
                    )
                }

                override fun onResponse(call: Call<PettyCashRequestResponse>?, response: Response<PettyCashRequestResponse>?) {
                    onResponsePettyCashRequest(response, observable)
                }

            })
        }
    }


    /**
     * Requires a stored profile with an id before calling updatePettyCash; the id is only checked
     * here and is not added to the action.
     */
    private fun excuteUpdatePettyCashRequests(
        observable: Observable,
        pettyCashAction: PettyCashAction
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            // Stays null unless the profile check passes; the elvis after enqueue relies on that
            // to post the error.
            var call: Call<PettyCashRequestResponse>? = null
            val profile = fetchProfile()
            // fetchProfile returns a Profile even when the DAO finds none, so the id check, not
            // the !!, decides whether the call goes out.
            if (profile!!.id != null) {
                val dataService = RequestService.getService(getToken(), context!!)
                call = dataService.updatePettyCash(pettyCashAction)
            }
            // The safe call skips enqueue when no id was found, and an error follows the loading
            // value posted earlier.
            call?.enqueue(object : Callback<PettyCashRequestResponse> {
                override fun onFailure(call: Call<PettyCashRequestResponse>?, t: Throwable?) {
                    onFailure(
                        observable,
                        t,
                        FailureUtils().parseError(call, t)
                    )
                }

                override fun onResponse(call: Call<PettyCashRequestResponse>?, response: Response<PettyCashRequestResponse>?) {
                    onResponsePettyCashRequest(response, observable)
                }

            }) ?: setIsError(observable, "", AppException("Error Loading Data"))
        }
    }


    /**
     * Uses the same profile gate as the update path, then posts the new request to
     * createPettyCash; with no id, the elvis after enqueue posts the generic error to
     * createPettyCashRequest.
     */
    private fun excuteCreatePettyCashRequest(
        observable: Observable,
        pettyCashRequest:PettyCashRequest
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            var call: Call<PettyCashRequestResponse>? = null
            val profile = fetchProfile()
            if (profile!!.id != null) {
                val dataService = RequestService.getService(getToken(), context!!)
                call = dataService.createPettyCash(pettyCashRequest)
            }
            call?.enqueue(object : Callback<PettyCashRequestResponse> {
                override fun onFailure(call: Call<PettyCashRequestResponse>?, t: Throwable?) {
                    onFailure(
                        observable,
                        t,
                        FailureUtils().parseError(call, t)
                    )
                }

                override fun onResponse(call: Call<PettyCashRequestResponse>?, response: Response<PettyCashRequestResponse>?) {
                    onResponsePettyCashRequest(response, observable)
                }

            }) ?: setIsError(observable, "", AppException("Error Loading Data"))
        }
    }

    /**
     * Uses the same profile gate, then calls sendMoney; its reply is handled exactly like a
     * created request and lands under CREATEREQUEST.
     */
    private fun excuteSendMoney(
        observable: Observable,
        pettyCashRequest:PettyCashRequest
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            var call: Call<PettyCashRequestResponse>? = null
            val profile = fetchProfile()
            if (profile!!.id != null) {
                val dataService = RequestService.getService(getToken(), context!!)
                call = dataService.sendMoney(pettyCashRequest)
            }
            call?.enqueue(object : Callback<PettyCashRequestResponse> {
                override fun onFailure(call: Call<PettyCashRequestResponse>?, t: Throwable?) {
                    onFailure(
                        observable,
                        t,
                        FailureUtils().parseError(call, t)
                    )
                }

                override fun onResponse(call: Call<PettyCashRequestResponse>?, response: Response<PettyCashRequestResponse>?) {
                    onResponsePettyCashRequest(response, observable)
                }

            }) ?: setIsError(observable, "", AppException("Error Loading Data"))
        }
    }

    /**
     * Uses the same profile gate for spending entries; the reply type is
     * PettyCashSpendingResponse, so onResponsePettyCashSpending handles it.
     */
    private fun excuteCreatePettyCashRequestSpending(
        observable: Observable,
        pettyCashSpending: PettyCashSpending
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            var call: Call<PettyCashSpendingResponse>? = null
            val profile = fetchProfile()
            if (profile!!.id != null) {
                val dataService = RequestService.getService(getToken(), context!!)
                call = dataService.createPettyCashSpending(pettyCashSpending)
            }
            call?.enqueue(object : Callback<PettyCashSpendingResponse> {
                override fun onFailure(call: Call<PettyCashSpendingResponse>?, t: Throwable?) {
                    onFailure(
                        observable,
                        t,
                        FailureUtils().parseError(call, t)
                    )
                }

                override fun onResponse(call: Call<PettyCashSpendingResponse>?, response: Response<PettyCashSpendingResponse>?) {
                    onResponsePettyCashSpending(response, observable)
                }

            }) ?: setIsError(observable, "", AppException("Error Loading Data"))
        }
    }

    private fun excuteUpLoadImage(parameters: Uri) {
        val file = File(getPath(parameters)!!)
        val requestFile = RequestBody.create(
            MediaType.parse("multipart/form-data"),
            file
        )
        val imageToUpload = MultipartBody.Part.createFormData(
            "methodName[headerData][relation][relative_image]", file.getName(),
            requestFile
        )
        val filePart = RequestBody.create(MediaType.parse("image/*"), file)
        val fileToUpload =
            MultipartBody.Part.createFormData("file", file.getName(), filePart)
        val filename =
            RequestBody.create(MediaType.parse("text/plain"), file.getName())
        // Uses getImageService instead of getService, with the same token, and passes the fixed
        // first argument "helper" with the name and file parts.
        GlobalScope.launch(Dispatchers.Main) {

            val imageUploadService = RequestService.getImageService(getToken(), context!!)
            imageUploadService.upload("helper", filename, fileToUpload)
                .enqueue(object : Callback<ImageUploadResponse> {
                    // Unlike the other callbacks, these parameters are non-null, and the key is
                    // fixed to UPLOAD_IMAGE instead of being passed in.
                    override fun onFailure(
                        call: Call<ImageUploadResponse>,
                        t: Throwable
                    ) {
                        onFailure(
                            Observable.UPLOAD_IMAGE,
                            t,
                            FailureUtils().parseError(call, t)
                        )
                    }


                    override fun onResponse(
                        call: Call<ImageUploadResponse>,
                        response: Response<ImageUploadResponse>
                    ) {
                        onResponseImage(response, Observable.UPLOAD_IMAGE)
                    }

                })
        }
    }


    /**
     * Uses the same localized string as both the message and the exception text.
     */
    private fun setNetworkError(observable: Observable) {
        setIsError(
            observable,
            context!!.getString(R.string.network_issue_message),
            AppException(context!!.getString(R.string.network_issue_message))
        )
    }

    /**
     * t.toString() on a null throwable gives the text null, so the message is never a Kotlin null
     * here; the parsed exception is passed through unchanged.
     */
    private fun onFailure(observable: Observable?, t: Throwable?, exception: AppException?) {
        setIsError(observable, t.toString(), exception)
    }

    /**
     * Logs any non-null reply, then posts success only when the HTTP status is successful and the
     * body's success flag is true. On a successful status with success false or no body, the
     * message is response.message(), the HTTP reason phrase, whereas the other handlers use the
     * body's message.
     */
    private fun onResponseImage(
        response: Response<ImageUploadResponse>?,
        observable: Observable
    ) {
        if (response != null) Logs.d(
            "CallOnResponse",
            observable.name + " ----- ",
            response
        )
        if (response != null) {
            if (response.isSuccessful) {
                // A successful HTTP response without a body or success flag is reported as an
                // error.
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, response.body()!!)
                } else {
                    setIsError(
                        observable,
                        response.message(),
                        ErrorUtils().parseError(response)
                    )
                }
            } else {
                // Non-2xx status: the message is empty and ErrorUtils builds the exception from
                // the response.
                setIsError(observable, "", ErrorUtils().parseError(response))
            }
        } else {
            // A null response posts a generic AppException.
            setIsError(observable, "", AppException("Error Loading Data"))
        }
    }

    /**
     * Has three outcomes: a 2xx reply whose body has success true posts that body as success; any
     * other 2xx reply posts the body's message, null when there is no body, with an ErrorUtils
     * exception; and a non-2xx reply posts an empty message. For example, a 200 reply whose body
     * has success false and a message set posts an error with that message.
     */
    private fun onResponsePettyCashRequests(
        response: Response<PettyCashRequestsResponse>?,
        observable: Observable
    ) {
        // Logs the body, which may be null.
        Logs.d("resfsdfsd", response?.body() )
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, response.body()!!)
                } else {
                    setIsError(observable, response.body()?.message,  ErrorUtils().parseError(response))
                }
            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))
            }
        } else {
            setIsError(observable, "", AppException("Error Loading Data"))
        }
    }

    /**
     * Uses the same three-way split for single-request replies. It is shared by the view, create,
     * send-money and update paths, so the key passed in picks the target LiveData.
     */
    private fun onResponsePettyCashRequest(
        response: Response<PettyCashRequestResponse>?,
        observable: Observable?
    ) {
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, response.body()!!)
                } else {
                    setIsError(observable, response?.body()?.message, ErrorUtils().parseError(response))
                }
            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))
            }
        } else {
            setIsError(observable, "", AppException("Error Loading Data"))
        }
    }


    /**
     * Uses the same success and error rules, typed for the categories reply.
     */
    private fun onResponsePettyCashCategories(
        response: Response<PettyCashCategoriesResponse>?,
        observable: Observable
    ) {
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, response.body()!!)
                } else {
                    setIsError(observable, response?.body()?.message, ErrorUtils().parseError(response))
                }
            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))
            }
        } else {
            setIsError(observable, "", AppException("Error Loading Data"))
        }
    }

    /**
     * Uses the same success and error rules, typed for the spending reply.
     */
    private fun onResponsePettyCashSpending(
        response: Response<PettyCashSpendingResponse>?,
        observable: Observable?
    ) {
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, response.body()!!)
                } else {
                    setIsError(observable, response?.body()?.message, ErrorUtils().parseError(response))
                }
            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))
            }
        } else {
            setIsError(observable, "", AppException("Error Loading Data"))
        }
    }

    /**
     * Maps each key to its LiveData and posts loading with no data; postValue may be called from
     * any thread. A null key matches the else branch and posts nothing.
     */
    private fun setIsLoading(observable: Observable?) {
        when (observable) {
            Observable.PETTYCASH -> pettyCashRequests?.postValue(Resource.loading(null))
            Observable.CREATEREQUEST -> createPettyCashRequest?.postValue(Resource.loading(null))
            Observable.UPDATEREQUESR -> updatePettyCashRequest?.postValue(Resource.loading(null))
            Observable.PETTYCASHCATEGORIES -> pettyCashCategories?.postValue(Resource.loading(null))
            Observable.VIEWPETTYCASHREQUEST -> viewPettyCashRequest?.postValue(Resource.loading(null))
            Observable.CREATEREQUESTSPENDING -> createPettyCashRequestSpending?.postValue(Resource.loading(null))
            Observable.UPLOAD_IMAGE -> uploadImageObservable?.postValue(Resource.loading(null))
            else -> {}
        }
    }

    /**
     * The cast must agree with the key: PETTYCASH casts to PettyCashRequestsResponse, so passing
     * it a PettyCashRequestResponse would throw ClassCastException. Each handler passes only
     * bodies of the type its keys expect.
     */
    private fun <T> setIsSuccesful(observable: Observable?, data: T) {
        when (observable) {
            Observable.PETTYCASH -> pettyCashRequests?.postValue(Resource.success(data as PettyCashRequestsResponse))
            Observable.CREATEREQUEST -> createPettyCashRequest?.postValue(Resource.success(data as PettyCashRequestResponse))
            Observable.UPDATEREQUESR -> updatePettyCashRequest?.postValue(Resource.success(data as PettyCashRequestResponse))
            Observable.PETTYCASHCATEGORIES -> pettyCashCategories?.postValue(Resource.success(data as PettyCashCategoriesResponse))
            Observable.VIEWPETTYCASHREQUEST -> viewPettyCashRequest?.postValue(Resource.success(data as PettyCashRequestResponse))
            Observable.CREATEREQUESTSPENDING -> createPettyCashRequestSpending?.postValue(Resource.success(data as PettyCashSpendingResponse))
            Observable.UPLOAD_IMAGE -> uploadImageObservable?.postValue(Resource.success(data as ImageUploadResponse))
            else -> {}
        }
    }

    /**
     * Posts an error Resource with null data, so any earlier success data on that field is
     * replaced by an error without data.
     */
    private fun setIsError(
        observable: Observable?,
        message: String?,
        exception: AppException?
    ) {
        when (observable) {
            Observable.PETTYCASH -> pettyCashRequests?.postValue(
                Resource.error(
                    message,
                    null,
                    exception
                )
            )
            Observable.CREATEREQUEST -> createPettyCashRequest?.postValue(
                Resource.error(
                    message,
                    null,
                    exception
                )
            )
            Observable.UPDATEREQUESR -> updatePettyCashRequest?.postValue(
                Resource.error(message, null, exception)
            )
            Observable.PETTYCASHCATEGORIES -> pettyCashCategories?.postValue(
                Resource.error(message, null, exception)
            )
            Observable.VIEWPETTYCASHREQUEST -> viewPettyCashRequest?.postValue(
                Resource.error(message, null, exception)
            )
            Observable.CREATEREQUESTSPENDING -> createPettyCashRequestSpending?.postValue(
                Resource.error(message, null, exception)
            )
            Observable.UPLOAD_IMAGE -> uploadImageObservable?.postValue(
                Resource.error(message, null, exception)
            )
            else -> {}
        }
    }

    /**
     * Returns the DAO's LiveData directly, so callers observe profile changes without this class
     * reposting them.
     */
    fun getProfile(): LiveData<Profile?> {
        return profileDao.getProfile()
    }

    /**
     * Never returns null: a new Profile() is returned when the DAO finds none, and the execute
     * methods then check its id.
     */
    fun fetchProfile(): Profile {
        return profileDao.fetch() ?: Profile()
    }

    // Falls back to a default token when no stored profile token exists
    fun getToken(): String {
        // Reads getProfile twice; the !! on its result throws if the preference manager holds no
        // profile, before the fallback can apply.
        return if (prefrenceManager!!.getProfile()!!
                .profile?.token != null
        ) prefrenceManager!!.getProfile()!!
            .profile?.token!! else "YOUR_DEFAULT_API_TOKEN"
    }

    /**
     * Keys that route a result to one LiveData field in setIsLoading, setIsSuccesful and
     * setIsError; PETTYCASH serves three entry points.
     */
    enum class Observable {
        PETTYCASH,VIEWPETTYCASHREQUEST,PETTYCASHCATEGORIES, CREATEREQUEST,CREATEREQUESTSPENDING,UPDATEREQUESR,UPLOAD_IMAGE
    }
}
