package com.dev.common.repositories.auth

import com.dev.common.models.oauth.Oauth
import com.dev.common.repositories.auth.OauthRepository.Observable
import com.dev.common.utils.FailureUtils
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

/**
 *  Récupère le statut du compte
 *
 */
suspend fun OauthRepository.excuteGetAccountStatus(observable: Observable) {
    // The caller's observable tags both outcomes, so one status request can serve several
    // listeners. The function returns before the response arrives.
    RequestService.getService(token, context).accountStatus().enqueue(object : Callback<Oauth> {

        override fun onFailure(call: retrofit2.Call<Oauth>?, t: Throwable?) {
            onFailure(observable, t, FailureUtils().parseError(call, t))
        }

        override fun onResponse(call: retrofit2.Call<Oauth>?, response: Response<Oauth>?) {
            onResponse(response, observable)
        }
    })
}
