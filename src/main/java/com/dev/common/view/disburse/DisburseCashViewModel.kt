/*
 * Connects the disburse screen to the petty-cash and salary-advance repositories. Each update call
 * goes straight to its repository, and that repository's result LiveData is relayed through a
 * MediatorLiveData that the fragment observes. Requests are therefore fire-and-forget: the caller
 * learns the outcome only from the observed stream, never from a return value.
 */
package com.dev.common.view.disburse

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import com.dev.common.models.advance.SalaryAdvanceAction
import com.dev.common.models.advance.SalaryAdvanceRequestResponse
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.pettycash.PettyCashAction
import com.dev.common.models.pettycash.PettyCashRequestResponse
import com.dev.common.repositories.auth.OauthRepository
import com.dev.common.repositories.pettycash.PettyCashRepository
import com.dev.common.repositories.salaryAdvance.SalaryAdvanceRepository
import com.dev.common.utils.custom.Resource

class DisburseCashViewModel(application: Application) : AndroidViewModel(application) {
    private var oauthRepository = OauthRepository(application)
    private var pettyCashRepository = PettyCashRepository(application)
    private var salaryAdvanceRepository = SalaryAdvanceRepository(application)

    /**
     * Following MediatorLiveData rules, each mediator observes its repository source only while
     * the mediator itself has an active observer, and it re-emits each value it receives.
     */
    private val updatePettyCashRequest = MediatorLiveData<Resource<PettyCashRequestResponse>>()
    private val updateSalaryAdvanceRequest =
        MediatorLiveData<Resource<SalaryAdvanceRequestResponse>>()

    /**
     * Builds a new Oauth from the repository's stored profile on each call.
     */
    fun getProfile(): Oauth {
        return Oauth(oauthRepository.fetchProfile())
    }

    /**
     * The sources are attached once, at construction, so the mediators are already wired when the
     * fragment subscribes, and each Resource is forwarded unchanged.
     */
    init {
        updatePettyCashRequest.addSource(pettyCashRepository.updatePettyCashRequest) {
            updatePettyCashRequest.value = it
        }
        updateSalaryAdvanceRequest.addSource(salaryAdvanceRepository.updateSalaryAdvanceRequest) {
            updateSalaryAdvanceRequest.value = it
        }
    }

    fun observeUpdatePettyCashRequest(): MediatorLiveData<Resource<PettyCashRequestResponse>> {
        return updatePettyCashRequest
    }

    /**
     * Returns nothing; the outcome arrives through observeUpdatePettyCashRequest.
     */
    fun updatePettyCashRequest(pettyCashAction: PettyCashAction) {
        pettyCashRepository.updatePettyCashRequest(pettyCashAction)
    }

    fun observeUpdateSalaryAdvanceRequest(): MediatorLiveData<Resource<SalaryAdvanceRequestResponse>> {
        return updateSalaryAdvanceRequest
    }

    /**
     * Returns nothing; the outcome arrives through observeUpdateSalaryAdvanceRequest.
     */
    fun updateSalaryAdvanceRequest(salaryAdvanceAction: SalaryAdvanceAction) {
        salaryAdvanceRepository.updateSalaryAdvanceRequest(salaryAdvanceAction)
    }
}
