package com.dev.common.repositories.auth

import com.dev.common.models.admin.BalanceResponse
import com.dev.common.repositories.auth.OauthRepository.Observable
import com.dev.common.utils.FailureUtils
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

/**
 *  Récupère la balance du client connecté Zalda
 *
 */
suspend fun OauthRepository.excuteGetBalanceZalda(observable: Observable) {
    // Like the other balance requests, this only enqueues. The balance arrives later through
    // onResponseZaldaBalance, tagged with the caller's observable.
    RequestService.getService(token, context).getZaldaBalance().enqueue(object : Callback<BalanceResponse> {

        override fun onFailure(call: retrofit2.Call<BalanceResponse>?, t: Throwable?) {
            onFailure(observable, t, FailureUtils().parseError(call, t))
        }

        override fun onResponse(call: retrofit2.Call<BalanceResponse>?, response: Response<BalanceResponse>?) {
            onResponseZaldaBalance(response, observable)
        }
    })
}
