/*
 * Queues the admin sign-in call with the profile from an Oauth, authorized by getToken(), and
 * routes the Retrofit result to the repository's onResponse or onFailure tagged SIGNIN.
 */
package com.dev.common.repositories.auth

import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.utils.FailureUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import unnamed.RequestService

internal suspend fun OauthRepository.excuteAdminSignInCoroutine(parameters:Oauth){
    // The cast throws when parameters.profile is null, so callers must set it before calling this.
    RequestService.getService(getToken(),context
    ).adminSignIn(parameters.profile as Profile)
        .enqueue(object : Callback<Oauth> {
            override fun onResponse(
                call: Call<Oauth>?,
                response: Response<Oauth>?
            ) {
            onResponse(response, OauthRepository.Observable.SIGNIN)
            }
            override fun onFailure(
                call: Call<Oauth>?,
                t: Throwable?
            ) {
            onFailure(  OauthRepository.Observable.SIGNIN,t, FailureUtils().parseError(call,t))
        }
    })
}
