package com.dev.common.repositories.auth

import com.dev.common.models.admin.BalanceResponse
import com.dev.common.repositories.auth.OauthRepository.Observable
import com.dev.common.utils.FailureUtils
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

/**
 *  Récupère la balance du client connecté
 *
 */
suspend fun OauthRepository.excuteGetBalance(observable: Observable) {
    // Failures go to the shared onFailure with the caller's observable. Successes go to
    // onResponseBalance, which handles the BalanceResponse body.
    RequestService.getService(token, context).getBalance().enqueue(object : Callback<BalanceResponse> {

        override fun onFailure(call: retrofit2.Call<BalanceResponse>?, t: Throwable?) {
            onFailure(observable, t, FailureUtils().parseError(call, t))
        }

        override fun onResponse(call: retrofit2.Call<BalanceResponse>?, response: Response<BalanceResponse>?) {
            onResponseBalance(response, observable)
        }
    })
}
