/*
 * A view model that sits between petty cash screens and PettyCashRepository. It holds seven
 * MediatorLiveData streams, and each one re-emits the matching repository LiveData. Screens
 * observe a stream through its observe method and start work through the paired trigger method,
 * which only forwards to the repository. Results therefore come back asynchronously on the stream,
 * never as return values, so a screen should observe before it triggers. The admin fetch methods
 * have no stream of their own here.
 */
package com.dev.common.view.pettycash

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dev.common.models.oauth.ImageUploadResponse
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.pettycash.PettyCashAction
import com.dev.common.models.pettycash.PettyCashCategoriesResponse
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.models.pettycash.PettyCashRequestResponse
import com.dev.common.models.pettycash.PettyCashRequestsResponse
import com.dev.common.models.pettycash.PettyCashSpending
import com.dev.common.models.pettycash.PettyCashSpendingResponse
import com.dev.common.repositories.auth.OauthRepository
import com.dev.common.repositories.pettycash.PettyCashRepository
import com.dev.common.utils.custom.Resource

class PettyCashViewModel(application: Application) : AndroidViewModel(application) {

    private var oauthRepository: OauthRepository = OauthRepository(application)
    private var pettyCashRepository: PettyCashRepository = PettyCashRepository(application)
    private val pettyCashRequests = MediatorLiveData<Resource<PettyCashRequestsResponse>>()
    private val createPettyCashRequest = MediatorLiveData<Resource<PettyCashRequestResponse>>()
    private val createPettyCashRequestSpending =
        MediatorLiveData<Resource<PettyCashSpendingResponse>>()
    private val updatePettyCashRequest = MediatorLiveData<Resource<PettyCashRequestResponse>>()
    private val viewPettyCashRequest = MediatorLiveData<Resource<PettyCashRequestResponse>>()
    private val pettyCashCategories = MediatorLiveData<Resource<PettyCashCategoriesResponse>>()
    private val uploadImageObservable = MediatorLiveData<Resource<ImageUploadResponse>>()

    /**
     * Each mediator gets exactly one source, registered once at construction, and its observer
     * copies every value unchanged. The repository sources are observed only while the mediator
     * itself has an active observer.
     */
    init {
        pettyCashCategories.addSource(
            pettyCashRepository.pettyCashCategories,
            Observer { pettyCashCategories.setValue(it) })

        pettyCashRequests.addSource(
            pettyCashRepository.pettyCashRequests,
            Observer { pettyCashRequests.setValue(it) })

        createPettyCashRequest.addSource(
            pettyCashRepository.createPettyCashRequest,
            Observer { createPettyCashRequest.setValue(it) })

        createPettyCashRequestSpending.addSource(
            pettyCashRepository.createPettyCashRequestSpending,
            Observer { createPettyCashRequestSpending.setValue(it) })

        updatePettyCashRequest.addSource(
            pettyCashRepository.updatePettyCashRequest,
            Observer { updatePettyCashRequest.setValue(it) })

        viewPettyCashRequest.addSource(
            pettyCashRepository.viewPettyCashRequest,
            Observer { viewPettyCashRequest.setValue(it) })

        uploadImageObservable.addSource(
            pettyCashRepository.uploadImageObservable,
            Observer { uploadImageObservable.setValue(it) })
    }

    fun observePettyCashCategories(): MediatorLiveData<Resource<PettyCashCategoriesResponse>> {
        return pettyCashCategories
    }

    /**
     * Results appear on observePettyCashCategories.
     */
    fun getPettyCashCategories() {
        pettyCashRepository.getPettyCashCategories()
    }


    fun observePettyCashRequests(): MediatorLiveData<Resource<PettyCashRequestsResponse>> {
        return pettyCashRequests
    }

    fun getPettyCashRequests() {
        // Calls the repository's getPettyCash, whose results feed pettyCashRequests through the
        // mediator set up in init.
        pettyCashRepository.getPettyCash()
    }

    /**
     * The status code is passed through unchanged, and nothing here filters on it.
     */
    fun getAdminPettyCash(statusCode: Int) {
        pettyCashRepository.getAdminPettyCash(statusCode)
    }

    /**
     * Forwards to getAdminPettyPayments, with the status code passed through unchanged.
     */
    fun getAdminPayments(statusCode: Int) {
        pettyCashRepository.getAdminPettyPayments(statusCode)
    }

    fun observeUpdatePettyCashRequest(): MediatorLiveData<Resource<PettyCashRequestResponse>> {
        return updatePettyCashRequest
    }


    /**
     * The outcome is published on observeUpdatePettyCashRequest.
     */
    fun updatePettyCashRequest(pettyCashAction: PettyCashAction) {
        pettyCashRepository.updatePettyCashRequest(pettyCashAction)
    }

    fun observeCreatePettyCashRequest(): MediatorLiveData<Resource<PettyCashRequestResponse>> {
        return createPettyCashRequest
    }

    fun createPettyCashRequest(pettyCashRequest: PettyCashRequest) {
        pettyCashRepository.createPettyCashRequest(pettyCashRequest)
    }

    fun observeCreatePettyCashRequestSpending(): MediatorLiveData<Resource<PettyCashSpendingResponse>> {
        return createPettyCashRequestSpending
    }

    /**
     * PettyCashSpend calls this from validate and watches observeCreatePettyCashRequestSpending
     * for the result.
     */
    fun createPettyCashRequestSpending(pettyCashSpending: PettyCashSpending) {
        pettyCashRepository.createPettyCashRequestSpending(pettyCashSpending)
    }

    /**
     * Unlike the other observe methods, this returns the read-only LiveData type, so callers
     * cannot post values into it.
     */
    fun observeUploadImage(): LiveData<Resource<ImageUploadResponse>> {
        return uploadImageObservable
    }

    /**
     * The upload response, including the returned URLs, is delivered on observeUploadImage.
     */
    fun uploadImage(uri: Uri) {
        pettyCashRepository.uploadImage(uri)
    }

    fun observeViewPettyCashRequest(): MediatorLiveData<Resource<PettyCashRequestResponse>> {
        return viewPettyCashRequest
    }

    fun viewPettyCashRequest(pettyCashRequest: PettyCashRequest) {
        pettyCashRepository.viewPettyCashRequest(pettyCashRequest)
    }

    /**
     * Builds a new Oauth from fetchProfile on every read. No value is cached in this class.
     */
    val profile: Oauth
        get() = Oauth(oauthRepository.fetchProfile())

    /**
     * Hands out the repository's own LiveData directly, bypassing the mediator, so it carries the
     * same values as observePettyCashRequests but as a mutable type.
     */
    val pettycashRequest: MutableLiveData<Resource<PettyCashRequestsResponse>>
        get() = pettyCashRepository.pettyCashRequests

}
