/*
 * Connects a screen to the salary-advance repository. Each action method only forwards its
 * argument to the repository. Results come back through four MediatorLiveData fields, each of
 * which relays one of the repository's LiveData streams. A caller observes the matching observe
 * stream and then triggers the action. The outcome arrives later as a Resource value on that
 * stream, not as a return value of the call.
 */
package com.dev.common.view.salaryAdvance

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData

import com.dev.common.models.advance.SalaryAdvanceAction
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.models.advance.SalaryAdvanceRequestResponse
import com.dev.common.models.advance.SalaryAdvanceRequestsResponse
import com.dev.common.models.oauth.Oauth
import com.dev.common.repositories.auth.OauthRepository
import com.dev.common.repositories.salaryAdvance.SalaryAdvanceRepository
import com.dev.common.utils.custom.Resource

class SalaryAdvanceViewModel (application: Application) : AndroidViewModel(application) {
    private var oauthRepository: OauthRepository = OauthRepository(application)

    private var salaryAdvanceRepository: SalaryAdvanceRepository = SalaryAdvanceRepository(application)
    /**
     * Each mediator gets exactly one source in init and copies every emitted value through
     * unchanged. A MediatorLiveData only listens to its source while it has an active observer.
     */
    private val salaryAdvanceRequests = MediatorLiveData<Resource<SalaryAdvanceRequestsResponse>>()
    private val createSalaryAdvanceRequest = MediatorLiveData<Resource<SalaryAdvanceRequestResponse>>()
    private val viewSalaryAdvanceRequest = MediatorLiveData<Resource<SalaryAdvanceRequestResponse>>()
    private val updateSalaryAdvanceRequest = MediatorLiveData<Resource<SalaryAdvanceRequestResponse>>()

    /**
     * The mediator fields are declared above this block, so they already exist when their sources
     * are attached here.
     */
    init {
        salaryAdvanceRequests.addSource(salaryAdvanceRepository.salaryAdvanceRequests) {
            salaryAdvanceRequests.value = it
        }
        createSalaryAdvanceRequest.addSource(salaryAdvanceRepository.createSalaryAdvanceRequest) {
            createSalaryAdvanceRequest.value = it
        }
        viewSalaryAdvanceRequest.addSource(salaryAdvanceRepository.viewSalaryAdvanceRequest) {
            viewSalaryAdvanceRequest.value = it
        }
        updateSalaryAdvanceRequest.addSource(salaryAdvanceRepository.updateSalaryAdvanceRequest) {
            updateSalaryAdvanceRequest.value = it
        }
    }
    /**
     * Returns the mediator itself rather than its current value, so an observer keeps receiving
     * every later relayed result.
     */
    fun observeSalaryAdvanceRequests() = salaryAdvanceRequests

    fun getSalaryAdvanceRequests() {
        salaryAdvanceRepository.getSalaryAdvanceRequests()
    }

    fun getAdminSalaryAdvance(statusCode: Int) {
        salaryAdvanceRepository.getAdminSalaryAdvance(statusCode)
    }

    fun observeUpdateSalaryAdvanceRequest() = updateSalaryAdvanceRequest
    fun updateSalaryAdvanceRequest(salaryAdvanceAction: SalaryAdvanceAction) {
        salaryAdvanceRepository.updateSalaryAdvanceRequest(salaryAdvanceAction)
    }

    fun observeCreateSalaryAdvanceRequest() = createSalaryAdvanceRequest
    fun createSalaryAdvanceRequest(salaryAdvanceRequest: SalaryAdvanceRequest) {
        salaryAdvanceRepository.createSalaryAdvanceRequest(salaryAdvanceRequest)
    }

    fun observeViewSalaryAdvanceRequest() = viewSalaryAdvanceRequest
    fun viewSalaryAdvanceRequest(salaryAdvanceRequest: SalaryAdvanceRequest) {
        salaryAdvanceRepository.viewSalaryAdvanceRequest(salaryAdvanceRequest)
    }

    /**
     * Wraps the repository's stored profile in a new Oauth object on every call; nothing is cached
     * here.
     */
    fun getProfile() = Oauth(oauthRepository.fetchProfile())
}
