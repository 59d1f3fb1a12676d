/*
 * Acts as the data layer for sign-in, OTP, account and app status, profile and password updates,
 * balances, departments and image upload. Each public request posts a loading Resource, checks
 * connectivity, then either posts a network error or launches a coroutine that enqueues a Retrofit
 * call built by RequestService. The callbacks hand the Response to one of the onResponse variants.
 * These decide success or failure from the HTTP status and the body's success flag, then post the
 * outcome through setIsSuccesful or setIsError. The Observable enum routes every state to one
 * MutableLiveData field, so callers observe fields instead of receiving return values. The stored
 * profile lives both in Room through ProfileDao and in PrefrenceManager; saveProfile writes both,
 * and getToken reads the token back from preferences.
 */
package com.dev.common.repositories.auth

import android.app.Application
import android.content.Context
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dev.common.R
import com.dev.common.data.local.AppDatabase
import com.dev.common.data.local.PrefrenceManager
import com.dev.common.data.local.daos.ProfileDao
import com.dev.common.models.admin.BalanceResponse
import com.dev.common.models.oauth.AppVersionResponse
import com.dev.common.models.oauth.DepartmentsResponse
import com.dev.common.models.oauth.ImageUploadResponse
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.AppException
import com.dev.common.utils.Constants
import com.dev.common.utils.ErrorUtils
import com.dev.common.utils.Logs
import com.dev.common.utils.custom.Resource

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

import unnamed.NetworkUtils
import com.dev.common.utils.FailureUtils
import retrofit2.Call
import retrofit2.Callback
import unnamed.RequestService

/**
 * Request methods return nothing, and each request kind writes only its own LiveData field. Two
 * overlapping calls of the same kind therefore share one field, and observers see whichever result
 * is posted last.
 */
class OauthRepository(application: Application) {
    /**
     * The nullable result of getDatabase is forced with !!, so constructing the repository throws
     * NullPointerException if that call returns null.
     */
    private val db: AppDatabase = AppDatabase.getDatabase(application)!!
    private val prefrenceManager = PrefrenceManager(application)
    /**
     * Each of these fields holds a Resource in the loading, success or error state for the
     * Observable constant mapped to it in setIsLoading, setIsSuccesful and setIsError. They are
     * public and mutable, so observers attach to them directly.
     */
    val updatePasswordObservable = MutableLiveData<Resource<Oauth>>()
    val updateFirebaseTokenObservable = MutableLiveData<Resource<Oauth>>()
    val signInObserver = MutableLiveData<Resource<Oauth>>()
    val accountStatusObserver = MutableLiveData<Resource<Oauth>>()
    val balanceObserver = MutableLiveData<Resource<BalanceResponse>>()
    /**
     * The balance fields are paired with enum constants as follows: BALANCE to balanceObserver,
     * DaproimBALANCE to DaproimbalanceObserver, ZaldaBALANCE to ZaldabalanceObserver, and
     * RenlarixBALANCE to ZalegobalanceObserver.
     */
    val DaproimbalanceObserver = MutableLiveData<Resource<BalanceResponse>>()
    val ZalegobalanceObserver = MutableLiveData<Resource<BalanceResponse>>()
    val ZaldabalanceObserver = MutableLiveData<Resource<BalanceResponse>>()
    val requestOtpObservable = MutableLiveData<Resource<Oauth>>()
    val updateProfileObservable = MutableLiveData<Resource<Oauth>>()
    val createProfileObservable = MutableLiveData<Resource<Oauth>>()
    val uploadImageObservable = MutableLiveData<Resource<ImageUploadResponse>>()
    val departmentsObservable = MutableLiveData<Resource<DepartmentsResponse>>()



    /**
     * This Room access object is used by saveProfile, getProfile, fetchProfile and logOut;
     * fetchProfile's result also drives the Firebase token update.
     */
    private val profileDao: ProfileDao = db.profileDao()
    /**
     * The application context is used for connectivity checks, for the network error strings, and
     * when RequestService builds each service.
     */
    val context: Context = application.applicationContext
    val appStatusObserver = MutableLiveData<Resource<AppVersionResponse>>()

    /**
     * This enum is the routing key for the three setIs methods, each constant selecting one
     * LiveData field. UPDATE_FIREBASETOKEN matches no branch in any of them, so its loading,
     * success and error states fall into else and are dropped.
     */
    enum class Observable {
        SIGNIN, BALANCE, ZaldaBALANCE, RenlarixBALANCE, DaproimBALANCE, ACCOUNT_STATUS, REQUEST_OTP, UPDATE_PROFILE, UPDATE_FIREBASETOKEN, UPDATE_PASSWORD, UPLOAD_IMAGE, CREATE_PROFILE, DEPARTMENT, APP_STATUS
    }


    /**
     * Every public request below has this shape: loading is posted first, then either the network
     * error or the asynchronous call. Because postValue dispatches only the last of several values
     * posted before the main thread runs them, an offline call may reach observers as the error
     * alone, without the loading state in between.
     */
    fun uploadImage(uri: Uri, type: String) {
        setIsLoading(Observable.UPLOAD_IMAGE)
        if (NetworkUtils.isConnected(context))
            excuteUpLoadImage(uri, type)
        else
            setNetworkError(Observable.UPLOAD_IMAGE)
    }

    fun getAccountStatus() {
        setIsLoading(Observable.ACCOUNT_STATUS)
        if (NetworkUtils.isConnected(context))
            excuteGetAccountStatus(Observable.ACCOUNT_STATUS)
        else
            setNetworkError(Observable.ACCOUNT_STATUS)
    }
    fun getAppStatus() {
        setIsLoading(Observable.APP_STATUS)
        if (NetworkUtils.isConnected(context))
            excuteGetAppStatus(Observable.APP_STATUS)
        else
            setNetworkError(Observable.APP_STATUS)
    }

    /**
     * The four balance getters differ only in the endpoint and the Observable used. Each reads the
     * token through getToken when its coroutine runs, not when the getter is called.
     */
    fun getBalance() {
        setIsLoading(Observable.BALANCE)
        if (NetworkUtils.isConnected(context))
            excuteGetBalance(Observable.BALANCE)
        else
            setNetworkError(Observable.BALANCE)
    }
    fun getBalanceRenlarix() {
        setIsLoading(Observable.RenlarixBALANCE)
        if (NetworkUtils.isConnected(context))
            excuteGetBalanceRenlarix(Observable.RenlarixBALANCE)
        else
            setNetworkError(Observable.RenlarixBALANCE)
    }
    fun getBalanceZalda() {
        setIsLoading(Observable.ZaldaBALANCE)
        if (NetworkUtils.isConnected(context))
            excuteGetBalanceZalda(Observable.ZaldaBALANCE)
        else
            setNetworkError(Observable.ZaldaBALANCE)
    }
    fun getBalanceDaproim() {
        setIsLoading(Observable.DaproimBALANCE)
        if (NetworkUtils.isConnected(context))
            excuteGetBalanceDaproim(Observable.DaproimBALANCE)
        else
            setNetworkError(Observable.DaproimBALANCE)
    }

    /**
     * Only a profile whose role equals Constants.Admin.name goes to the admin call. A null profile
     * or any other role takes the employee path; for example, a role of Constants.Employee.name
     * and a missing profile both reach excuteSignIn.
     */
    fun signIn(parameters: Oauth) {
        setIsLoading(Observable.SIGNIN)
        if (NetworkUtils.isConnected(context)) {
            if (parameters.profile?.role == Constants.Admin.name) excuteAdminSignIn(parameters)
            else excuteSignIn(parameters)
        } else
            setNetworkError(Observable.SIGNIN)
    }
    /**
     * Skips the role check and always uses the admin call, whatever role the profile carries;
     * signInemployee below does the same for the employee call.
     */
    fun signInAdmin(parameters: Oauth) {
        setIsLoading(Observable.SIGNIN)
        if (NetworkUtils.isConnected(context)) {
            excuteAdminSignIn(parameters)
        } else
            setNetworkError(Observable.SIGNIN)
    }
    fun signInemployee(parameters: Oauth) {
        setIsLoading(Observable.SIGNIN)
        if (NetworkUtils.isConnected(context)) {
            excuteSignIn(parameters)
        } else
            setNetworkError(Observable.SIGNIN)
    }

    /**
     * Uses the same role rule as signIn: only an exact Constants.Admin.name match selects the
     * admin OTP call.
     */
    fun requestOtp(parameters: Oauth) {
        setIsLoading(Observable.REQUEST_OTP)
        if (NetworkUtils.isConnected(context)) {
            if (parameters.profile?.role == Constants.Admin.name)
                excuteAdminRequestOtp(parameters)
            else
                excuteRequestOtp(parameters)
        } else
            setNetworkError(Observable.REQUEST_OTP)
    }

    /**
     * There is no role branch here. The token comes from the submitted profile rather than from
     * preferences, as excuteCreateAccountCoroutine shows.
     */
    fun createAccount(parameters: Oauth) {
        setIsLoading(Observable.CREATE_PROFILE)
        if (NetworkUtils.isConnected(context))
            excuteCreateAccount(parameters)
        else
            setNetworkError(Observable.CREATE_PROFILE)
    }

    fun departments() {
        setIsLoading(Observable.DEPARTMENT)
        if (NetworkUtils.isConnected(context))
            excuteDepartments()
        else
            setNetworkError(Observable.DEPARTMENT)
    }

    /**
     * Uses the same Admin-only rule as signIn, so a profile with a null role updates through the
     * employee call; updateProfile below branches the same way.
     */
    fun updatePassword(oauth: Oauth) {
        setIsLoading(Observable.UPDATE_PASSWORD)
        if (NetworkUtils.isConnected(context)) {
            if (oauth.profile?.role == Constants.Admin.name)
                excuteAdminUpdatePassword(oauth)
            else
                excuteUpdatePassword(oauth)
        } else
            setNetworkError(Observable.UPDATE_PASSWORD)
    }

    fun updateProfile(oauth: Oauth) {
        setIsLoading(Observable.UPDATE_PROFILE)
        if (NetworkUtils.isConnected(context)) {
            if (oauth.profile?.role == Constants.Admin.name)
                excuteAdminUpdateProfile(oauth)
            else
                excuteUpdateProfile(oauth)
        } else
            setNetworkError(Observable.UPDATE_PROFILE)
    }

    /**
     * Runs only while getFirebaseFcmStatus() is false; when it is true the method just logs the
     * stored token. The role test is inverted compared with the other methods: anything not equal
     * to Constants.Employee.name, including a null profile, goes to the admin path. When offline,
     * nothing happens after the loading call, and that call posts nothing for
     * UPDATE_FIREBASETOKEN.
     */
    fun updateFirebaseToken() {
        if (!prefrenceManager.getFirebaseFcmStatus()) {
            setIsLoading(Observable.UPDATE_FIREBASETOKEN)
            // fetchProfile is a direct, non-suspending DAO read on the calling thread. Both token
            // helpers read the profile again before changing it, so this copy only chooses the
            // path.
            val profile = fetchProfile()
            if (NetworkUtils.isConnected(context)) {
                if (profile?.role != Constants.Employee.name)
                    excuteAdminUpdateFirebaseToken(prefrenceManager.getFirebaseFCM())
                else
                    excuteUpdateFirebaseToken(prefrenceManager.getFirebaseFCM())
            }
        } else {
            Logs.d("FirebaseFcmHasBeenUpdated", prefrenceManager.getFirebaseFCM())
        }

    }

    /**
     * The excute* launchers only start a coroutine on Dispatchers.Main in GlobalScope, which is
     * tied to no lifecycle. The suspend functions they call only enqueue a Retrofit call, so each
     * coroutine ends once the request is queued, and the result arrives later through the
     * callback.
     */
    private fun excuteSignIn(parameters: Oauth) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteSignInCoroutine(parameters)
        }
    }

    private fun excuteGetAccountStatus(observable: Observable) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteGetAccountStatusCoroutine(observable)
        }
    }
    private fun excuteGetAppStatus(observable: Observable) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteGetAppStatusCoroutine(observable)
        }
    }
    private fun excuteGetBalance(observable: Observable) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteGetBalanceCoroutine(observable)
        }
    }
    private fun excuteGetBalanceRenlarix(observable: Observable) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteGetBalanceRenlarixCoroutine(observable)
        }
    }
    private fun excuteGetBalanceZalda(observable: Observable) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteGetBalanceZaldaCoroutine(observable)
        }
    }
    private fun excuteGetBalanceDaproim(observable: Observable) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteGetBalanceDaproimCoroutine(observable)
        }
    }

    private fun excuteAdminSignIn(parameters: Oauth) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteAdminSignInCoroutine(parameters)
        }
    }


    private fun excuteRequestOtp(parameters: Oauth) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteRequestOtpCoroutine(parameters)
        }
    }

    private fun excuteAdminRequestOtp(parameters: Oauth) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteAdminRequestOtpCoroutine(parameters)
        }
    }

    private fun excuteCreateAccount(parameters: Oauth) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteCreateAccountCoroutine(parameters)
        }
    }

    private fun excuteDepartments() {
        GlobalScope.launch(Dispatchers.Main) {
            excuteDepartmentsCoroutine()
        }
    }

    /**
     * Only password and mobile are copied into a fresh Profile, so no other field of the caller's
     * profile is sent with the password update; the admin variant below builds the same object.
     */
    private fun excuteUpdatePassword(parameters: Oauth) {
        val profile = Profile().apply {
            password = parameters.profile?.password
            mobile = parameters.profile?.mobile
        }
        GlobalScope.launch(Dispatchers.Main) {
            excuteUpdatePasswordCoroutine(profile)
        }
    }

    private fun excuteAdminUpdatePassword(parameters: Oauth) {
        val profile = Profile().apply {
            password = parameters.profile?.password
            mobile = parameters.profile?.mobile
        }
        GlobalScope.launch(Dispatchers.Main) {
            excuteAdminUpdatePasswordCoroutine(profile)
        }
    }

    /**
     * The new token is stored locally through saveProfile before the request is sent, so Room and
     * preferences hold it even if the server call later fails. When no profile is stored, the
     * method returns early and sends nothing.
     */
    private fun excuteUpdateFirebaseToken(firebaseToken: String) {
        val parameters = fetchProfile() ?: return
        parameters.firebaseToken = firebaseToken
        saveProfile(Oauth(parameters))
        GlobalScope.launch(Dispatchers.Main) {
            excuteUpdateFirebaseTokenCoroutine(parameters)
        }
    }

    private fun excuteAdminUpdateFirebaseToken(firebaseToken: String) {
        val parameters = fetchProfile() ?: return
        parameters.firebaseToken = firebaseToken
        saveProfile(Oauth(parameters))
        GlobalScope.launch(Dispatchers.Main) {
            excuteAdminUpdateFirebaseTokenCoroutine(parameters)
        }
    }

    private fun excuteUpdateProfile(parameters: Oauth) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteUpdateProfileCoroutine(parameters)
        }
    }

    private fun excuteAdminUpdateProfile(parameters: Oauth) {
        GlobalScope.launch(Dispatchers.Main) {
            excuteAdminUpdateProfileCoroutine(parameters)
        }
    }

    /**
     * The network_issue_message string is loaded twice, once as the message and once inside the
     * AppException, so both carry the same text.
     */
    private fun setNetworkError(observable: Observable) {
        setIsError(observable,
            context.getString(R.string.network_issue_message),
            AppException(context.getString(R.string.network_issue_message))
        )
    }

    /**
     * Shared by every callback's onFailure. The message is t.toString(), which becomes the text
     * null when t is null, while the exception passed in comes from FailureUtils.
     */
    internal fun onFailure(observable: Observable, t: Throwable?, exception: AppException) {
        Logs.d("CallOnFailure", "${observable.name}", t)
        setIsError(observable, t.toString(), exception)
    }

    /**
     * Decides the outcome for every Oauth-typed call in four cases. A null response posts message
     * DD with an AppException reading Error Loading Data. A non-2xx status posts Failed with the
     * ErrorUtils parse. A 2xx response whose body lacks success true posts the body's message,
     * which is null when there is no body. Otherwise the call succeeds. For example, HTTP 200 with
     * success false posts an error carrying that body's message.
     */
    internal fun onResponse(response: Response<Oauth>?, observable: Observable) {
        response?.let {
            if (it.isSuccessful()) {
                // A successful HTTP response without a body or success flag is reported as an
                // error below.
                if (response.body()?.success == true) {
                    // A password update only counts as successful when the profile comes back
                    if (observable == Observable.UPDATE_PASSWORD) {
                        if (response.body() != null && response.body()?.profile != null) {
                            setIsSuccesful(observable, response.body()!!)
                        } else {
                            // The body cannot be null here, because success was read as true from
                            // it, so !! holds and the exception wraps the body's own message.
                            setIsError(
                                observable, "Failed", AppException(response.body()!!.message)
                            )
                        }
                    } else {
                        // The non-null assertion holds for the same reason: success == true can
                        // only be true on a non-null body.
                        setIsSuccesful(observable, it.body()!!)
                    }

                    // Only profile creation and profile update persist the returned Oauth here.
                    // Sign-in, password, OTP and status responses leave Room and preferences
                    // untouched in this method.
                    if (observable == Observable.CREATE_PROFILE || observable == Observable.UPDATE_PROFILE)
                        saveProfile(it.body()!!)
                } else {
                    setIsError(
                        observable,
                        response.body()?.message,
                        ErrorUtils().parseError(response)
                    )
                }
            } else
            {
                // A non-2xx status never reads the success flag; the exception comes from
                // ErrorUtils parsing the raw response.
                setIsError(observable, "Failed", ErrorUtils().parseError(response))
            }
        } ?: setIsError(observable, "DD", AppException("Error Loading Data"))


    }
    /**
     * Applies the same four-way decision as onResponse to AppVersionResponse, with no profile
     * check and no saving.
     */
    internal fun onResponseAppUpdate(response: Response<AppVersionResponse>?, observable: Observable) {
        response?.let {
            if (it.isSuccessful()) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, it.body()!!)

                } else {
                    setIsError(
                        observable,
                        response.body()?.message,
                        ErrorUtils().parseError(response)
                    )
                }
            } else
            {
                setIsError(observable, "Failed", ErrorUtils().parseError(response))
            }
        } ?: setIsError(observable, "DD", AppException("Error Loading Data"))


    }

    /**
     * The four balance handlers share this exact logic and differ only in name. Each posts through
     * the Observable it was given, so the field that receives the result depends on the caller's
     * constant.
     */
    internal fun onResponseBalance(response: Response<BalanceResponse>?, observable: Observable) {
        response?.let {
            if (it.isSuccessful()) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, it.body()!!)

                } else {
                    setIsError(
                        observable,
                        response.body()?.message,
                        ErrorUtils().parseError(response)
                    )
                }
            } else
            {
                setIsError(observable, "Failed", ErrorUtils().parseError(response))
            }
        } ?: setIsError(observable, "DD", AppException("Error Loading Data"))


    }

    internal fun onResponseDaproimBalance(response: Response<BalanceResponse>?, observable: Observable) {
        response?.let {
            if (it.isSuccessful()) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, it.body()!!)

                } else {
                    setIsError(
                        observable,
                        response.body()?.message,
                        ErrorUtils().parseError(response)
                    )
                }
            } else
            {
                setIsError(observable, "Failed", ErrorUtils().parseError(response))
            }
        } ?: setIsError(observable, "DD", AppException("Error Loading Data"))


    }

    internal fun onResponseZaldaBalance(response: Response<BalanceResponse>?, observable: Observable) {
        response?.let {
            if (it.isSuccessful()) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, it.body()!!)

                } else {
                    setIsError(
                        observable,
                        response.body()?.message,
                        ErrorUtils().parseError(response)
                    )
                }
            } else
            {
                setIsError(observable, "Failed", ErrorUtils().parseError(response))
            }
        } ?: setIsError(observable, "DD", AppException("Error Loading Data"))


    }

    internal fun onResponseRenlarixBalance(response: Response<BalanceResponse>?, observable: Observable) {
        response?.let {
            if (it.isSuccessful()) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, it.body()!!)

                } else {
                    setIsError(
                        observable,
                        response.body()?.message,
                        ErrorUtils().parseError(response)
                    )
                }
            } else
            {
                setIsError(observable, "Failed", ErrorUtils().parseError(response))
            }
        } ?: setIsError(observable, "DD", AppException("Error Loading Data"))


    }

    /**
     * Null and non-2xx responses are handled as in onResponse; only the failed-body branch
     * differs.
     */
    internal fun onResponseDepartments(response: Response<DepartmentsResponse>?, observable: Observable) {
        response?.let {
            if (it.isSuccessful()) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, it.body()!!)
                } else {
                    // The error carries statusMessage, or the body's message when it has none.
                    response.body()?.statusMessage?.let { it1 ->
                        setIsError(
                            observable,
                            it1, ErrorUtils().parseError(response)
                        )
                    } ?: setIsError(observable, response.body()?.message, ErrorUtils().parseError(response))
                }
            } else
            {
                setIsError(observable, "Failed", ErrorUtils().parseError(response))
            }
        } ?: setIsError(observable, "DD", AppException("Error Loading Data"))
    }


    /**
     * Unlike the other handlers, every error message here is empty text rather than Failed or DD.
     * A 2xx body with success true posts the whole ImageUploadResponse to uploadImageObservable.
     */
    internal fun onResponseImage(response: Response<ImageUploadResponse>?, observable: Observable) {
        response?.let {
            if (it.isSuccessful()) {
                if (response.body()?.success == true) {
                    setIsSuccesful(observable, it.body()!!)

                } else {
                    // The error here is built from the body's own statusMessage and errors, not
                    // from ErrorUtils. As with departments, a body without statusMessage gives
                    // the parsed error instead.
                    response.body()?.statusMessage?.let { it1 ->
                        setIsError(
                            observable,
                            it1,
                            AppException(
                                it1,
                                it1, response.body()?.errors)
                        )
                    } ?: setIsError(observable, "", ErrorUtils().parseError(response))
                }
            } else
            {
                setIsError(observable, "", ErrorUtils().parseError(response))
            }
        } ?:  setIsError(observable, "", AppException("Error Loading Data"))
    }

    /**
     * The Uri's path component is used directly as a filesystem path. A Uri whose path is null
     * throws NullPointerException here, after loading was posted and before any request starts.
     */
    private fun getPath(uri: Uri): String {
        return uri.path!!
    }



    private fun excuteUpLoadImage(parameters: Uri, type: String) {
        // RequestBody.create with a File reads the file only when OkHttp writes the body, so a
        // path that does not exist surfaces later through the call's failure, not in this method.
        val file = File(getPath(parameters))

        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val photoParts = MultipartBody.Part.createFormData("methodName[headerData][relation][relative_image]", file.name, requestFile)
        val fileReqBody = RequestBody.create(MediaType.parse("*/*"), file)
        val imagePart = MultipartBody.Part.createFormData("image", file.name, fileReqBody)
        val formData = RequestBody.create(MediaType.parse("text/plain"), file.name)
        // A login status of 0, the value logOut sets, sends the upload with a null token; any
        // other status uses getToken.
        val token: String? = if (prefrenceManager.getLoginStatus() != 0) getToken() else null
        GlobalScope.launch(Dispatchers.Main) {
            excuteUpLoadImageCoroutine(token, formData, imagePart)
        }


    }

    /**
     * postValue may be called from any thread and delivers on the main thread, which is why the
     * public methods and the Retrofit callbacks can all post through these setters.
     */
    private fun setIsLoading(observable: Observable) {

        when (observable) {
            Observable.SIGNIN -> signInObserver.postValue(Resource.loading(null))
            Observable.ACCOUNT_STATUS -> accountStatusObserver.postValue(Resource.loading(null))
            Observable.REQUEST_OTP -> {
                requestOtpObservable.postValue(Resource.loading(null))
            }
            Observable.UPDATE_PROFILE -> {
                updateProfileObservable.postValue(Resource.loading(null))
            }
            Observable.CREATE_PROFILE -> {
                createProfileObservable.postValue(Resource.loading(null))
            }
            Observable.UPDATE_PASSWORD -> {
                updatePasswordObservable.postValue(Resource.loading(null))
            }
            Observable.UPLOAD_IMAGE -> {
                uploadImageObservable.postValue(Resource.loading(null))
            }
            Observable.DEPARTMENT -> {
                departmentsObservable.postValue(Resource.loading(null))
            }
            Observable.BALANCE -> {
                balanceObserver.postValue(Resource.loading(null))
            }
            Observable.RenlarixBALANCE -> {
                ZalegobalanceObserver.postValue(Resource.loading(null))
            }
            Observable.ZaldaBALANCE -> {
                ZaldabalanceObserver.postValue(Resource.loading(null))
            }
            Observable.DaproimBALANCE -> {
                DaproimbalanceObserver.postValue(Resource.loading(null))
            }

            Observable.APP_STATUS -> {
                appStatusObserver.postValue(Resource.loading(null))
            }

            else -> {}
        }
    }

    /**
     * data is cast to the type held by the selected field, so the caller must pair them. Passing
     * an Oauth with Observable.BALANCE, for instance, throws ClassCastException.
     */
    private fun setIsSuccesful(observable: Observable, data: Any) {

        when (observable) {
            Observable.SIGNIN -> signInObserver.postValue(Resource.success(data as Oauth))
            Observable.ACCOUNT_STATUS -> accountStatusObserver.postValue(Resource.success(data as Oauth))
            Observable.REQUEST_OTP -> {
                requestOtpObservable.postValue(Resource.success(data as Oauth))
            }
            Observable.UPDATE_PROFILE -> {
                updateProfileObservable.postValue(Resource.success(data as Oauth))
            }
            Observable.CREATE_PROFILE -> {
                createProfileObservable.postValue(Resource.success(data as Oauth))
            }
            Observable.UPDATE_PASSWORD -> {
                updatePasswordObservable.postValue(Resource.success(data as Oauth))
            }
            Observable.UPLOAD_IMAGE -> {
                uploadImageObservable.postValue(Resource.success(data as ImageUploadResponse))
            }
            Observable.DEPARTMENT -> {
                departmentsObservable.postValue(Resource.success(data as DepartmentsResponse))
            }
            Observable.BALANCE -> {
                balanceObserver.postValue(Resource.success(data as BalanceResponse))
            }
            Observable.RenlarixBALANCE -> {
                ZalegobalanceObserver.postValue(Resource.success(data as BalanceResponse))
            }
            Observable.ZaldaBALANCE -> {
                ZaldabalanceObserver.postValue(Resource.success(data as BalanceResponse))
            }
            Observable.DaproimBALANCE -> {
                DaproimbalanceObserver.postValue(Resource.success(data as BalanceResponse))
            }
            Observable.APP_STATUS -> {
                appStatusObserver.postValue(Resource.success(data as AppVersionResponse))
            }
            else -> {}
        }
    }

    /**
     * message may be null, for example when a 2xx response has no body; it is passed on unchanged
     * together with the exception.
     */
    private fun setIsError(observable: Observable, message: String?, exception: AppException) {
        when (observable) {
            Observable.SIGNIN -> signInObserver.postValue(
                Resource.error(message, data = null, exception = exception)
            )
            Observable.DEPARTMENT -> {
                departmentsObservable.postValue(Resource.error(message, data = null, exception = exception))
            }
            Observable.BALANCE -> {
                balanceObserver.postValue(Resource.error(message, data = null, exception = exception))
            }
            Observable.RenlarixBALANCE -> {
                ZalegobalanceObserver.postValue(Resource.error(message, data = null, exception = exception))
            }
            Observable.ZaldaBALANCE -> {
                ZaldabalanceObserver.postValue(Resource.error(message, data = null, exception = exception))
            }
            Observable.DaproimBALANCE -> {
                DaproimbalanceObserver.postValue(Resource.error(message, data = null, exception = exception))
            }
            Observable.REQUEST_OTP -> {
                requestOtpObservable.postValue(Resource.error(message, data = null, exception = exception))
            }
            Observable.UPDATE_PROFILE -> {
                updateProfileObservable.postValue(Resource.error(message, data = null, exception = exception))
            }
            Observable.CREATE_PROFILE -> {
                createProfileObservable.postValue(Resource.error(message, data = null, exception = exception))
            }
            Observable.UPDATE_PASSWORD -> {
                updatePasswordObservable.postValue(Resource.error(message, data = null, exception = exception))
            }
            Observable.UPLOAD_IMAGE -> {
                uploadImageObservable.postValue(Resource.error(message, data = null, exception = exception))
            }
            Observable.ACCOUNT_STATUS -> {
                accountStatusObserver.postValue(Resource.error(message, data = null, exception = exception))
            }
            Observable.APP_STATUS -> {
                appStatusObserver.postValue(Resource.error(message, data = null, exception = exception))
            }
            else -> {}
        }
    }


    /**
     * delete() runs before the insert. When data carries no profile, Room only sees the delete,
     * while PrefrenceManager still saves the whole Oauth. Both writes run on the calling thread,
     * which is a Retrofit callback when reached from onResponse.
     */
    fun saveProfile(data: Oauth) {
        profileDao.delete()
        data?.profile?.let {
            profileDao.insertProfile(it)
        }
        prefrenceManager.saveProfile(data)
    }


    /**
     * Returns the Room query as LiveData for the UI; fetchProfile is the one-shot read that this
     * class uses internally.
     */
    fun getProfile(): LiveData<Profile?> {
        return profileDao.getProfile()
    }

    fun fetchProfile(): Profile? {
        return profileDao.fetch()
    }

    /**
     * Setting the login status to 0 is what makes excuteUpLoadImage send a null token. The Room
     * profile is removed as well, so fetchProfile returns null afterwards unless something is
     * saved again.
     */
    fun logOut() {
        prefrenceManager.setLoginStatus(0)
        prefrenceManager.clearUser()
        profileDao.delete()
    }

    /**
     * A missing profile or token yields the text null, because toString on a null value gives that
     * string. The value is read from preferences on every call, so a token written by saveProfile
     * applies to the next request.
     */
    fun getToken(): String {
        return prefrenceManager.getProfile().profile?.token.toString() + ""
    }

    fun redirectlogout() {}

    /**
     * Authenticates with the token inside the submitted profile, not the stored one. Casting a
     * null profile to Profile throws inside the launched coroutine, so no error state is posted
     * for CREATE_PROFILE.
     */
    private suspend fun excuteCreateAccountCoroutine(parameters: Oauth) {
        RequestService.getService(parameters.profile?.token, context)
            .createAccount(parameters.profile as Profile)
            .enqueue(object : Callback<Oauth> {

                override fun onFailure(call: Call<Oauth>, t: Throwable) {
                    onFailure(Observable.CREATE_PROFILE, t, FailureUtils().parseError(call, t))
                }

                override fun onResponse(call: Call<Oauth>, response: Response<Oauth>) {
                    onResponse(response, Observable.CREATE_PROFILE)
                }
            })
    }
    /**
     * Unlike the other handlers, departments failures and responses use onResponseDepartments,
     * which adds the statusMessage preference.
     */
    private suspend fun excuteDepartmentsCoroutine() {
        RequestService.getService(getToken(), context).departments().enqueue(object : Callback<DepartmentsResponse> {

            override fun onFailure(call: Call<DepartmentsResponse>?, t: Throwable?) {
                onFailure(Observable.DEPARTMENT, t, FailureUtils().parseError(call, t))
            }

            override fun onResponse(call: Call<DepartmentsResponse>?, response: Response<DepartmentsResponse>?) {
                onResponseDepartments(response, Observable.DEPARTMENT)
            }
        })
    }
    /**
     *  Récupère le statut du compte
     *
     */
    private suspend fun excuteGetAccountStatusCoroutine(observable: Observable) {
        // Account status reuses the generic Oauth handler, so a success here posts to
        // accountStatusObserver and is not saved locally.
        RequestService.getService(getToken(), context).accountStatus().enqueue(object : Callback<Oauth> {

            override fun onFailure(call: retrofit2.Call<Oauth>?, t: Throwable?) {
                onFailure(observable, t, FailureUtils().parseError(call, t))
            }

            override fun onResponse(call: retrofit2.Call<Oauth>?, response: Response<Oauth>?) {
                onResponse(response, observable)
            }
        })
    }
    /**
     *  Récupère le status de l'application mobile
     *
     */
    private suspend fun excuteGetAppStatusCoroutine(observable: Observable) {
        RequestService.getService(getToken(), context).appStatus().enqueue(object : Callback<AppVersionResponse> {

            override fun onFailure(call: retrofit2.Call<AppVersionResponse>?, t: Throwable?) {
                onFailure(observable, t, FailureUtils().parseError(call, t))
            }

            override fun onResponse(call: retrofit2.Call<AppVersionResponse>?, response: Response<AppVersionResponse>?) {
                onResponseAppUpdate(response, observable)
            }
        })
    }
    /**
     *  Récupère la balance du client connecté
     *
     */
    private suspend fun excuteGetBalanceCoroutine(observable: Observable) {
        RequestService.getService(getToken(), context).getBalance().enqueue(object : Callback<BalanceResponse> {

            override fun onFailure(call: retrofit2.Call<BalanceResponse>?, t: Throwable?) {
                onFailure(observable, t, FailureUtils().parseError(call, t))
            }

            override fun onResponse(call: retrofit2.Call<BalanceResponse>?, response: Response<BalanceResponse>?) {
                onResponseBalance(response, observable)
            }
        })
    }
    private suspend fun excuteGetBalanceDaproimCoroutine(observable: Observable) {
        RequestService.getService(getToken(), context).getDaproimBalance().enqueue(object : Callback<BalanceResponse> {

            override fun onFailure(call: retrofit2.Call<BalanceResponse>?, t: Throwable?) {
                onFailure(observable, t, FailureUtils().parseError(call, t))
            }

            override fun onResponse(call: retrofit2.Call<BalanceResponse>?, response: Response<BalanceResponse>?) {
                onResponseDaproimBalance(response, observable)
            }
        })
    }
    /**
     *  Récupère la balance du client connecté Zalda
     *
     */
    private suspend fun excuteGetBalanceZaldaCoroutine(observable: Observable) {
        RequestService.getService(getToken(), context).getZaldaBalance().enqueue(object : Callback<BalanceResponse> {

            override fun onFailure(call: retrofit2.Call<BalanceResponse>?, t: Throwable?) {
                onFailure(observable, t, FailureUtils().parseError(call, t))
            }

            override fun onResponse(call: retrofit2.Call<BalanceResponse>?, response: Response<BalanceResponse>?) {
                onResponseZaldaBalance(response, observable)
            }
        })
    }

    // The employee twins of the admin calls in excuteAdmin*.kt, on the employee endpoints.
    private suspend fun excuteSignInCoroutine(parameters: Oauth) {
        // Sends whatever token is currently stored, which before any sign-in is the text produced
        // by getToken for a missing token. A null profile throws in the cast.
        RequestService.getService(getToken(), context).signIn(parameters.profile as Profile)
            .enqueue(oauthCallback(Observable.SIGNIN))
    }

    private suspend fun excuteRequestOtpCoroutine(parameters: Oauth) {
        // Like account creation, the OTP request authenticates with the token carried in the
        // submitted profile.
        RequestService.getService(parameters.profile?.token, context).requestOtp(parameters.profile as Profile)
            .enqueue(oauthCallback(Observable.REQUEST_OTP))
    }

    private suspend fun excuteUpdatePasswordCoroutine(outh: Profile) {
        RequestService.getService(getToken(), context).updatePassword(outh)
            .enqueue(oauthCallback(Observable.UPDATE_PASSWORD))
    }

    /**
     * The callback posts through UPDATE_FIREBASETOKEN, which no setIs branch handles, so the
     * server's answer reaches no observer. The local profile was already saved by the caller.
     */
    private suspend fun excuteUpdateFirebaseTokenCoroutine(profile: Profile) {
        RequestService.getService(getToken(), context).updateFirebaseToken(profile)
            .enqueue(oauthCallback(Observable.UPDATE_FIREBASETOKEN))
    }

    private suspend fun excuteUpdateProfileCoroutine(parameters: Oauth) {
        // profile!! throws if the caller passed an Oauth without a profile, and it does so inside
        // the coroutine rather than posting an error.
        RequestService.getService(getToken(), context).updateProfile(parameters.profile!!)
            .enqueue(oauthCallback(Observable.UPDATE_PROFILE))
    }

    /**
     * Builds the one callback shape shared by the Oauth calls above. Inside the anonymous object,
     * onResponse(response, observable) matches the repository's two-argument method by parameter
     * types, not this override, so it does not recurse; onFailure resolves the same way.
     */
    private fun oauthCallback(observable: Observable) = object : Callback<Oauth> {
        override fun onResponse(call: Call<Oauth>?, response: Response<Oauth>?) {
            onResponse(response, observable)
        }

        override fun onFailure(call: Call<Oauth>?, t: Throwable?) {
            onFailure(observable, t, FailureUtils().parseError(call, t))
        }
    }

    /**
     * This is the only balance request whose callback is a separate class, given this repository
     * and the observable instead of an inline object.
     */
    private suspend fun excuteGetBalanceRenlarixCoroutine(observable: Observable) {
        RequestService.getService(getToken(), context).getRenlarixBalance()
            .enqueue(ExcuteGetBalanceRenlarixCallback(this, observable))
    }

    private suspend fun excuteUpLoadImageCoroutine(token: String?, formData: RequestBody, file: MultipartBody.Part) {
        // Uses getImageService with the token chosen when the upload was launched and the fixed
        // first argument helper. The name and file parts come from excuteUpLoadImage, and the
        // response goes through onResponseImage.
        RequestService.getImageService(token, context).upload("helper", formData, file)
            .enqueue(object : Callback<ImageUploadResponse> {
                override fun onResponse(call: Call<ImageUploadResponse>?, response: Response<ImageUploadResponse>?) {
                    onResponseImage(response, Observable.UPLOAD_IMAGE)
                }

                override fun onFailure(call: Call<ImageUploadResponse>?, t: Throwable?) {
                    onFailure(Observable.UPLOAD_IMAGE, t, FailureUtils().parseError(call, t))
                }
            })
    }
}
