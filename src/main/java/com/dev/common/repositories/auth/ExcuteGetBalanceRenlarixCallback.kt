/*
 * Relays the result of a Retrofit balance request to OauthRepository, always passing the
 * Observable supplied at construction so the repository knows whom to notify.
 */
package com.dev.common.repositories.auth

import com.dev.common.models.admin.BalanceResponse
import com.dev.common.repositories.auth.OauthRepository.Observable
import com.dev.common.utils.FailureUtils
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback Retrofit de la balance Renlarix
 */
class ExcuteGetBalanceRenlarixCallback(
    private val repository: OauthRepository,
    private val observable: Observable
) : Callback<BalanceResponse> {

    /**
     * Network or conversion errors arrive here, and the repository receives both the raw Throwable
     * and FailureUtils' parsed error for the call.
     */
    override fun onFailure(call: retrofit2.Call<BalanceResponse>?, t: Throwable?) {
        repository.onFailure(observable, t, FailureUtils().parseError(call, t))
    }

    /**
     * Retrofit calls this for any HTTP reply, including error status codes, so status checking is
     * left to the repository.
     */
    override fun onResponse(call: retrofit2.Call<BalanceResponse>?, response: Response<BalanceResponse>?) {
        repository.onResponseRenlarixBalance(response, observable)
    }

}
