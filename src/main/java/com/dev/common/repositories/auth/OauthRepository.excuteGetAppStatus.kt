package com.dev.common.repositories.auth

import com.dev.common.models.oauth.AppVersionResponse
import com.dev.common.repositories.auth.OauthRepository.Observable
import com.dev.common.utils.FailureUtils
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

/**
 *  Récupère le status de l'application mobile
 *
 */
suspend fun OauthRepository.excuteGetAppStatus(observable: Observable) {
    RequestService.getService(token, context).appStatus().enqueue(object : Callback<AppVersionResponse> {

        override fun onFailure(call: retrofit2.Call<AppVersionResponse>?, t: Throwable?) {
            onFailure(observable, t, FailureUtils().parseError(call, t))
        }

        // The body is an AppVersionResponse, not an Oauth, so replies go to onResponseAppUpdate.
        // Failures still share the generic onFailure path.
        override fun onResponse(call: retrofit2.Call<AppVersionResponse>?, response: Response<AppVersionResponse>?) {
            onResponseAppUpdate(response, observable)
        }
    })
}
