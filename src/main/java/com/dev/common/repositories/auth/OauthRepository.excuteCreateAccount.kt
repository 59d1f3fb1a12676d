package com.dev.common.repositories.auth

import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.repositories.auth.OauthRepository.Observable
import com.dev.common.utils.FailureUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

suspend fun OauthRepository.excuteCreateAccount(parameters: Oauth) {
    // The token comes from the submitted profile, not the repository. A null profile makes the
    // cast below throw, so nothing is enqueued.
    RequestService.getService(parameters.profile?.token, context)
        .createAccount(parameters.profile as Profile)
        .enqueue(object : Callback<Oauth> {

            override fun onFailure(call: Call<Oauth>, t: Throwable) {
                onFailure(Observable.CREATE_ACCOUNT, t, FailureUtils().parseError(call, t))
            }

            override fun onResponse(call: Call<Oauth>, response: Response<Oauth>) {
                onResponse(response, Observable.CREATE_ACCOUNT)
            }
        })
}
