package com.dev.common.repositories.auth

import com.dev.common.models.admin.BalanceResponse
import com.dev.common.repositories.auth.OauthRepository.Observable
import com.dev.common.utils.FailureUtils
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

suspend fun OauthRepository.excuteGetBalanceDaproim(observable: Observable) {
    // Same BalanceResponse type as the other balance calls, but its own endpoint and handler. Keep
    // the two paired or replies reach the wrong handler.
    RequestService.getService(token, context).getDaproimBalance().enqueue(object : Callback<BalanceResponse> {

        override fun onFailure(call: retrofit2.Call<BalanceResponse>?, t: Throwable?) {
            onFailure(observable, t, FailureUtils().parseError(call, t))
        }

        override fun onResponse(call: retrofit2.Call<BalanceResponse>?, response: Response<BalanceResponse>?) {
            onResponseDaproimBalance(response, observable)
        }
    })
}
