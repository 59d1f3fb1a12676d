/*
 * Gives the UI auth, profile, department, notification-count, account and app status, and balance
 * operations by forwarding each call to OauthRepository or NotificationsRepository. Results come
 * back asynchronously. In init, each private MediatorLiveData is wired to one repository LiveData
 * and copies every Resource it emits, so screens see repository updates only through the read-only
 * views returned here. Most operations come in pairs: observe the matching observeX() LiveData,
 * then call the trigger method. The balance getters do both at once by starting the request and
 * returning their mediator. The profile can be read synchronously through getProfile or watched
 * through liveProfile.
 */
package com.dev.common.view.auth

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.dev.common.models.admin.BalanceResponse
import com.dev.common.models.notifications.NotificationsCountResponse
import com.dev.common.models.oauth.AppVersionResponse
import com.dev.common.models.oauth.DepartmentsResponse
import com.dev.common.models.oauth.ImageUploadResponse
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.repositories.auth.OauthRepository
import com.dev.common.repositories.notifications.NotificationsRepository
import com.dev.common.utils.custom.Resource

class AuthViewModel(application: Application) : AndroidViewModel(application){
    private val oauthRepository: OauthRepository = OauthRepository(application)
    private val notificationRepository: NotificationsRepository = NotificationsRepository(application)

    /**
     * Each mediator is private and handed out only as LiveData, so callers cannot set values on
     * it.
     */
    private val signInObservable = MediatorLiveData<Resource<Oauth>>()

    private val accountStatusObserver = MediatorLiveData<Resource<Oauth>>()

    private val balanceObserver = MediatorLiveData<Resource<BalanceResponse>>()

    private val balanceObserverRenlarix = MediatorLiveData<Resource<BalanceResponse>>()

    private val balanceObserverZalda = MediatorLiveData<Resource<BalanceResponse>>()

    private val balanceObserverDaproim = MediatorLiveData<Resource<BalanceResponse>>()


    private val requestOtpObservable = MediatorLiveData<Resource<Oauth>>()
    private val createProfileObservable = MediatorLiveData<Resource<Oauth>>()
    private val departmentsObservable = MediatorLiveData<Resource<DepartmentsResponse>>()
    private val updateProfileObservable = MediatorLiveData<Resource<Oauth>>()
    private val updatePasswordObservable = MediatorLiveData<Resource<Oauth>>()
    private val notificationsCountObservable = MediatorLiveData<Resource<NotificationsCountResponse>>()
    private val appStatusObserver = MediatorLiveData<Resource<AppVersionResponse>>()
    private val uploadImageObservable = MediatorLiveData<Resource<ImageUploadResponse>>()

    init{

        // MediatorLiveData listens to a source only while the mediator has an active observer. A
        // value the repository emits earlier stays in the source and is copied over once a screen
        // starts observing. These callbacks run on the main thread, so a plain value assignment is
        // enough.
        uploadImageObservable.addSource(oauthRepository.uploadImageObservable){ resource ->
            uploadImageObservable.value = resource
        }

        signInObservable.addSource(oauthRepository.signInObserver) { resource ->
            signInObservable.value = resource
        }

        accountStatusObserver.addSource(oauthRepository.accountStatusObserver) { resource ->
            accountStatusObserver.value = resource
        }


        appStatusObserver.addSource(oauthRepository.appStatusObserver) { resource ->
            appStatusObserver.value = resource
        }

        balanceObserver.addSource(oauthRepository.balanceObserver) { resource ->
            balanceObserver.value = resource
        }
        balanceObserverZalda.addSource(oauthRepository.ZaldabalanceObserver) { resource ->
            balanceObserverZalda.value = resource
        }

        balanceObserverRenlarix.addSource(oauthRepository.ZalegobalanceObserver) { resource ->
            balanceObserverRenlarix.value = resource
        }


        balanceObserverDaproim.addSource(oauthRepository.DaproimbalanceObserver) { resource ->
            balanceObserverDaproim.value = resource
        }


        requestOtpObservable.addSource(oauthRepository.requestOtpObservable) { resource ->
            requestOtpObservable.value = resource
        }

        createProfileObservable.addSource(oauthRepository.createProfileObservable) { resource ->
            createProfileObservable.value = resource
        }

        updateProfileObservable.addSource(oauthRepository.updateProfileObservable) { resource ->
            updateProfileObservable.value = resource
        }

        updatePasswordObservable.addSource(oauthRepository.updatePasswordObservable) { resource ->
            updatePasswordObservable.value = resource
        }

        departmentsObservable.addSource(oauthRepository.departmentsObservable) { resource ->
            departmentsObservable.value = resource
        }

        // This is the only mediator fed by NotificationsRepository; all the others are fed by
        // oauthRepository.
        notificationsCountObservable.addSource(notificationRepository.notificationsCountObservable) { resource ->
            notificationsCountObservable.value = resource
        }

    }


    /**
     * No observable here exposes the outcome of this call.
     */
    fun updateFirebaseToken() = oauthRepository.updateFirebaseToken()

    fun signIn(parameters: Oauth) = oauthRepository.signIn(parameters)

    /**
     * signInAdmin and signInemployee have no mediator of their own in this class.
     */
    fun signInAdmin(parameters: Oauth) = oauthRepository.signInAdmin(parameters)

    fun signInemployee(parameters: Oauth) = oauthRepository.signInemployee(parameters)
    fun observeSignIn(): LiveData<Resource<Oauth>> {
        return signInObservable
    }

    fun requestOtp(parameters: Oauth) = oauthRepository.requestOtp(parameters)

    fun observeRequestOtp(): LiveData<Resource<Oauth>> {
        return requestOtpObservable
    }

    fun updateProfile(parameters: Oauth) = oauthRepository.updateProfile(parameters)

    fun observeUpdateProfile(): LiveData<Resource<Oauth>> {
        return updateProfileObservable
    }

    fun createProfile(parameters: Oauth) = oauthRepository.createAccount(parameters)

    fun observeCreateProfile(): LiveData<Resource<Oauth>> {
        return createProfileObservable
    }

    fun fetchDepartments( ) = oauthRepository.departments()

    fun observeFetchDepartments(): LiveData<Resource<DepartmentsResponse>> {
        return departmentsObservable
    }


    /**
     * Each call runs fetchProfile again and wraps the result in a new Oauth, so a caller that
     * reads it twice, as SplashActivity's login check does, fetches twice.
     */
    fun getProfile():Oauth{
        val profile = oauthRepository.fetchProfile()
        return Oauth(profile)
    }


    /**
     * Returned straight from the repository with no mediator in between; its values may be null.
     */
    fun liveProfile(): LiveData<Profile?> = oauthRepository.getProfile()

    fun saveProfile(oauth: Oauth){
        oauthRepository.saveProfile(oauth)
    }

    fun observeUpdatePassword(): LiveData<Resource<Oauth>>{
        return updatePasswordObservable
    }

    /**
     * The outcome arrives on observeUpdatePassword, so observe that before calling this.
     */
    fun updatePassword(oauth: Oauth){
        oauthRepository.updatePassword(oauth)
    }

    fun observeUploadImage(): LiveData<Resource<ImageUploadResponse>>{
        return uploadImageObservable
    }

    /**
     * The result arrives on observeUploadImage.
     */
    fun uploadImage(uri: Uri,type: String){
        oauthRepository.uploadImage(uri,type)
    }

    /**
     * Nothing here signals when logout has finished.
     */
    fun logout(){
        oauthRepository.logOut()

    }

    fun observeNotificationCount():LiveData<Resource<NotificationsCountResponse>>{
        return notificationsCountObservable
    }

    /**
     * The result arrives on observeNotificationCount.
     */
    fun notificationCount(){
        notificationRepository.getNotificationsCount()
    }


    /**
     * The result arrives on observeAccountStatus.
     */
    fun getAccountStatus(){
        oauthRepository.getAccountStatus()
    }
    fun observeAccountStatus():LiveData<Resource<Oauth>>{
        return accountStatusObserver
    }

    /**
     * The result arrives on observeAppStatus.
     */
    fun getAppStatus(){
        oauthRepository.getAppStatus()
    }

    fun observeAppStatus():LiveData<Resource<AppVersionResponse>>{
        return appStatusObserver
    }

    /**
     * Starts the request and returns the same mediator instance on every call. A screen that
     * observes the returned value on each call adds one more observer to the same LiveData each
     * time.
     */
    fun getBalance():LiveData<Resource<BalanceResponse>>{
        oauthRepository.getBalance()
        return balanceObserver
    }

    /**
     * Follows the same pattern as getBalance, through balanceObserverRenlarix.
     */
    fun getBalanceRenlarix():LiveData<Resource<BalanceResponse>>{
        oauthRepository.getBalanceRenlarix()
        return balanceObserverRenlarix
    }

    /**
     * Follows the same pattern as getBalance, through balanceObserverZalda.
     */
    fun getBalanceZalda():LiveData<Resource<BalanceResponse>>{
        oauthRepository.getBalanceZalda()
        return balanceObserverZalda
    }

    /**
     * Follows the same pattern as getBalance, through balanceObserverDaproim.
     */
    fun getBalanceDaproim():LiveData<Resource<BalanceResponse>>{
        oauthRepository.getBalanceDaproim()
        return balanceObserverDaproim
    }
}
